/*
 * Lets the user choose six depth colors and a major-contour count, then turns the selected track
 * files into a depth-map image. Every color or count change rebuilds a legend and pushes
 * interpolated major and minor color arrays into the host MGFragmentContainer activity, which the
 * generator later reads back. On generate, points are loaded from .log and .csv tracks on a
 * background thread, triangulated, rendered by MapGenerationFilterList and stored as a zip. The
 * zip's path then becomes the only entry in GoogleMapAP.selectedGeneratedImages and the activity
 * finishes. onCreateView must run before the other methods, since they work through rootView and
 * the casts require the host activity to be an MGFragmentContainer.
 */
package de.dorvoria.baitboatremotev3.Tabs.MappingController.Fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;
import com.flask.colorpicker.builder.ColorPickerClickListener;

import de.dorvoria.baitboatremotev3.Helper.Comperator.RunnableWithArg;
import de.dorvoria.baitboatremotev3.Helper.DepthMap.BarycentricMap.MapGenerationFilter.MapGenerationFilterList;
import de.dorvoria.baitboatremotev3.Helper.DepthMap.BarycentricMap.MapGenerationFilter.MapGenerationOptions;
import de.dorvoria.baitboatremotev3.Helper.DepthMap.ColorInterpolator;
import de.dorvoria.baitboatremotev3.Helper.FileHelper.KMLHelper.GeneratedDepthMapStorage;
import de.dorvoria.baitboatremotev3.Helper.FileHelper.KMLHelper.TrackRecorder;
import de.dorvoria.baitboatremotev3.Helper.GoogleMap.GoogleMapAP;
import de.dorvoria.baitboatremotev3.Helper.GoogleMap.GoogleMapColorLegendLayout;
import de.dorvoria.baitboatremotev3.Helper.test.ColorPickerDialogBuilder;
import de.dorvoria.baitboatremotev3.R;
import de.dorvoria.baitboatremotev3.Tabs.Settings.NumberSelectionFragment;

import io.github.jdiemke.triangulation.DelaunayTriangulator;
import io.github.jdiemke.triangulation.Vector2D;

import java.io.File;
import java.util.Vector;

public class MGStep3Fragment extends Fragment {
    /**
     * Inflated layout, set in onCreateView and null before then; generateColorLegend and
     * bindColorPicker do nothing while it is null.
     */
    ViewGroup rootView;

    /**
     * Static result slot shared with the generation thread: reset to null before each run and set
     * only when the zip is stored, so the final UI callback treats non-null as success.
     */
    public static String genZipPath;

    /**
     * Six base depth colors, one per swatch bound in onCreateView (indices 0 to 5); the zeros are
     * overwritten with each swatch's default before the first legend is built.
     */
    public int []colorRanges = new int[] { 0, 0, 0, 0, 0, 0 };
    /**
     * Number of minor palette entries; the major palette gets majorContours/6 entries, so the
     * default 36 yields 6 major colors.
     */
    public int majorContours = 36;

    public MGStep3Fragment()
    {
    }

    /**
     * Shows a flower-wheel picker starting at initialColor; only the positive button passes the
     * choice to listener, while live selection and cancel do nothing, so cancelling leaves the
     * color unchanged.
     */
    public void depthColorPicker( int initialColor, ColorPickerClickListener listener )
    {
        ColorPickerDialogBuilder.with(getActivity())
            .setTitle("Choose color")
            .initialColor(initialColor)
            .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
            .density(12)
            .setOnColorSelectedListener(new OnColorSelectedListener() {
                @Override
                public void onColorSelected(int selectedColor) {
                }
            })
            .setPositiveButton("ok", listener)
            .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            })
            .build()
            .show();
    }

    /**
     * Rebuilds the palettes from colorRanges and hands both to the activity, which the generator
     * reads when the map is built. Integer division sets the major count, so 51 contours give 51
     * minor and 8 major colors.
     */
    public void generateColorLegend()
    {
        if( rootView != null ) {
            RelativeLayout rl = (RelativeLayout)rootView.findViewById(R.id.colorLegend);
            // Old legend views are removed first so repeated calls do not stack legends.
            rl.removeAllViews();
            int [] minorColors  = ColorInterpolator.buildFromColorList(colorRanges, majorContours);
            int [] majorColors  = ColorInterpolator.buildFromColorList(colorRanges, majorContours/6);

            ((MGFragmentContainer)getActivity()).setColorArray(majorColors, minorColors);
            // In barycentric mode the arrays just stored are replaced by the 1x2 builder's output,
            // so the activity ends up holding only the set that matches the mode.
            if( ((MGFragmentContainer)getActivity()).getIsBarycentric() )
            {
                minorColors  = ColorInterpolator.buildFromColorList1x2(colorRanges, majorContours);
                majorColors  = ColorInterpolator.buildFromColorList1x2(colorRanges, majorContours/6);
                ((MGFragmentContainer)getActivity()).setColorArray(majorColors, minorColors);
            }

            GoogleMapColorLegendLayout legend = new GoogleMapColorLegendLayout(getActivity());
            legend.setColorPalette(minorColors);
            // The legend is a fixed 520 by 85 pixel strip, shifted 10 pixels right on a dark gray
            // background, and shows the minor palette.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(520, 85);
            legend.setBackgroundColor(Color.argb(255, 68, 68, 68));
            legend.setLayoutParams(params);
            legend.setX(10);
            rl.addView(legend);
        }
    }

    /**
     * Binds the contour selector with the label, the values 18, 51 and 6, and the current count;
     * its callback takes the first argument as the new count and rebuilds the legend so the
     * palettes follow it.
     */
    public void bindNumberSelections()
    {
        NumberSelectionFragment nsf1 = (NumberSelectionFragment)rootView.findViewById(R.id.mgSettingMajorContours);
        nsf1.bind("Major cont.", 18, 51, 6, majorContours, new RunnableWithArg() {
            @Override
            public void run() {
                majorContours = (Integer)this.getArgs()[0];
                generateColorLegend();
            }
        });
    }

    /**
     * Lists the selected tracks by file name only, one per line, and enables the generate button;
     * with null or no paths it shows a notice and disables the button, which keeps the click
     * handler from reading selTrackFiles[0] of an empty selection.
     */
    public void updateTrackList()
    {
        String [] paths = ((MGFragmentContainer)getActivity()).getMappingTrackFiles();
        TextView txtChoosenTracks = (TextView)rootView.findViewById(R.id.txtChoosenTracks);
        Button generate = (Button)(rootView.findViewById(R.id.button3));

        if( paths != null && paths.length > 0 ) {
            String result = "";
            for (String p : paths) {
                String filename = (new File(p)).getName();
                result += filename + "\n";
            }

            txtChoosenTracks.setText(result);
            generate.setEnabled(true);
        }
        else if( txtChoosenTracks != null )
        {
            txtChoosenTracks.setText("No Tracks selected!");
            generate.setEnabled(false);
        }
    }

    public void handleUIMapType()
    {
        // Barycentric mode hides swatches 2 to 5 and their labels, leaving only indices 0 and 1
        // visible; INVISIBLE keeps their layout space, and colorRanges still holds values for the
        // hidden slots.
        if( ((MGFragmentContainer)getActivity()).getIsBarycentric() )
        {
            ((ImageView)rootView.findViewById(R.id.imgViewColorRange2)).setVisibility(View.INVISIBLE);
            ((ImageView)rootView.findViewById(R.id.imgViewColorRange22)).setVisibility(View.INVISIBLE);
            ((ImageView)rootView.findViewById(R.id.imgViewColorRange3)).setVisibility(View.INVISIBLE);
            ((ImageView)rootView.findViewById(R.id.imgViewColorRange33)).setVisibility(View.INVISIBLE);
            ((TextView)rootView.findViewById(R.id.textView43)).setVisibility(View.INVISIBLE);
            ((TextView)rootView.findViewById(R.id.textView433)).setVisibility(View.INVISIBLE);
            ((TextView)rootView.findViewById(R.id.textView44)).setVisibility(View.INVISIBLE);
            ((TextView)rootView.findViewById(R.id.textView444)).setVisibility(View.INVISIBLE);
        }
        else
        {
            ((ImageView)rootView.findViewById(R.id.imgViewColorRange2)).setVisibility(View.VISIBLE);
            ((ImageView)rootView.findViewById(R.id.imgViewColorRange22)).setVisibility(View.VISIBLE);
            ((ImageView)rootView.findViewById(R.id.imgViewColorRange3)).setVisibility(View.VISIBLE);
            ((ImageView)rootView.findViewById(R.id.imgViewColorRange33)).setVisibility(View.VISIBLE);
            ((TextView)rootView.findViewById(R.id.textView43)).setVisibility(View.VISIBLE);
            ((TextView)rootView.findViewById(R.id.textView433)).setVisibility(View.VISIBLE);
            ((TextView)rootView.findViewById(R.id.textView44)).setVisibility(View.VISIBLE);
            ((TextView)rootView.findViewById(R.id.textView444)).setVisibility(View.VISIBLE);
        }

        // The legend is rebuilt here because the palette builder depends on the map type just
        // applied.
        generateColorLegend();
    }

    /**
     * Seeds colorRanges[arrayindex] and paints the swatch, then opens the picker on click. The
     * dialog always starts at the captured initialColor, not the last picked color; a confirmed
     * pick updates the slot, the swatch and the legend.
     */
    public void bindColorPicker(final ImageView elem, final int arrayindex, final int initialColor)
    {
        if( rootView != null )
        {
            colorRanges[arrayindex] = initialColor;
            elem.setBackgroundColor(initialColor);

            elem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                   depthColorPicker(initialColor, new ColorPickerClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                            colorRanges[arrayindex] = selectedColor;
                            elem.setBackgroundColor(selectedColor);
                            generateColorLegend();
                        }
                    });

                }
            });
        }
    }

    /**
     * Asks for a map name, prefilled with defaultName. Submit passes the text, empty or not, as
     * the runnable's only argument and runs it on the UI thread; Cancel closes without calling it.
     */
    public void showNamePrompt( final String defaultName, final RunnableWithArg runnable ) {

        AlertDialog.Builder builder = new AlertDialog.Builder( getContext() );
        builder.setTitle("Mapname");
        builder.setMessage( "Please enter a name for your map" );

        // Set up the input
        final EditText userInput = new EditText( getContext());
        builder.setView(userInput);
        userInput.setText(defaultName);
        // Set up the buttons
        builder.setPositiveButton("Submit", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                String input = userInput.getText().toString();
                if( runnable != null ) {
                    runnable.setArgs(input);
                    runnable.run();
                }
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which)  { dialog.dismiss();
            }
        });
        builder.create().show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup root, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        rootView = (ViewGroup)inflater.inflate(R.layout._mg_step3, root, false);

        // All six swatches are bound before generateColorLegend so the first palette uses these
        // defaults rather than zeros; slots 3 and 4 both default to blue.
        bindColorPicker((ImageView)rootView.findViewById(R.id.imgViewColorRange1), 0, Color.rgb(255, 0, 0));
        bindColorPicker((ImageView)rootView.findViewById(R.id.imgViewColorRange11), 1,Color.rgb(255, 255, 0));
        bindColorPicker((ImageView)rootView.findViewById(R.id.imgViewColorRange2), 2,Color.rgb(0, 255, 255));
        bindColorPicker((ImageView)rootView.findViewById(R.id.imgViewColorRange22), 3,Color.rgb(0, 0, 255));
        bindColorPicker((ImageView)rootView.findViewById(R.id.imgViewColorRange3), 4,Color.rgb(0, 0, 255));
        bindColorPicker((ImageView)rootView.findViewById(R.id.imgViewColorRange33), 5,Color.rgb(255, 0, 255));

        generateColorLegend();

        bindNumberSelections();

        rootView.findViewById(R.id.button3).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final String [] selTrackFiles = ((MGFragmentContainer) getActivity()).getMappingTrackFiles();
                // The default name is the first track's file name with ".log" removed wherever it
                // occurs; a .csv name keeps its extension.
                String defaultFName = (new File(selTrackFiles[0])).getName().replace(".log", "");


                showNamePrompt(defaultFName, new RunnableWithArg() {
                    @Override
                    public void run() {
                        final String genMapName = (String)getArgs()[0];


                        final ProgressDialog progress = new ProgressDialog(getActivity());
                        progress.setMessage("Generating Map, this can take a while...");
                        progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                        progress.setIndeterminate(true);
                        // The dialog cannot be dismissed while the generation thread runs. It is
                        // dismissed only in the final UI callback.
                        progress.setCancelable(false);
                        progress.setProgress(0);
                        progress.show();

                        // Loading, triangulation and rendering run off the UI thread; every UI
                        // change from here goes through runOnUiThread.
                        Thread thread = new Thread() {
                            @Override
                            public void run() {
                                Vector<Vector2D> vect = new Vector<Vector2D>();
                                for (String path : selTrackFiles) {
                                    // Paths ending in neither extension contribute no points.
                                    if( path.endsWith(".log"))
                                        vect.addAll(TrackRecorder.loadFromNMEALog(getActivity(), path));

                                    if( path.endsWith(".csv"))
                                        vect.addAll(TrackRecorder.loadFromCsv(getActivity(), path));
                                }
                                progress.setProgress(10);

                                genZipPath = null;
                                // Triangulation needs more than two points; with fewer, the run
                                // skips generation, genZipPath stays null and the dialog is just
                                // dismissed with no message.
                                if( vect.size() > 2 ) {
                                    try {
                                        DelaunayTriangulator triangulator = new DelaunayTriangulator(vect);
                                        progress.setProgress(20);
                                        // ProcessMap receives the progress dialog so it can
                                        // advance it, plus the color arrays last stored in the
                                        // activity by generateColorLegend and the current map
                                        // type.
                                        MapGenerationOptions mgo = MapGenerationFilterList.ProcessMap(triangulator, progress, getActivity(), ((MGFragmentContainer)getActivity()).getMajorColorArray(), ((MGFragmentContainer)getActivity()).getMinorColorArray(), ((MGFragmentContainer)getActivity()).getIsBarycentric() );

                                        Bitmap bm = mgo._mapImage;
                                        // Stores the rendered bitmap under the chosen name
                                        // together with the metadata bytes; the returned path
                                        // marks success.
                                        genZipPath = GeneratedDepthMapStorage.StoreBitmapAsZip(getActivity(), bm, genMapName, mgo._metaInfo.getByteStream());
                                        progress.setProgress(100);
                                    }
                                    catch(Exception e)
                                    {
                                        // A failure shows its toast on the UI thread; the shared
                                        // completion callback below still runs afterwards to
                                        // dismiss the dialog.
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(getActivity(), "Error while generating map.", Toast.LENGTH_LONG).show();
                                            }
                                         });
                                    }
                                }

                                // Posted after every run, including the too-few-points and error
                                // cases, because this is the only place the non-cancelable dialog
                                // is dismissed.
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        progress.dismiss();
                                        // Only on success is the toast shown, the selection replaced
                                        // by the new zip alone and the activity closed.
                                        if( genZipPath != null ) {
                                            Toast.makeText(getActivity(), "Map generated", Toast.LENGTH_LONG).show();
                                            // Clearing before adding leaves the new zip as the
                                            // only selected generated image.
                                            GoogleMapAP.selectedGeneratedImages.clear();
                                            GoogleMapAP.selectedGeneratedImages.add(genZipPath);
                                            getActivity().finish();
                                        }
                                    }
                                });
                            }
                        };

                        thread.start();
                    }
                });
            }
        });

        // Back delegates to the activity so the container handles moving to the previous step.
        rootView.findViewById(R.id.btnBack).setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((MGFragmentContainer) getActivity()).onBackPressed();
            }
        });

        return rootView;
    }

    /**
     * Each time this page becomes visible the track list and map-type controls are refreshed,
     * since the selection and mode can change on earlier steps.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if( isVisibleToUser ) {
            updateTrackList();
            handleUIMapType();
        }
    }
}
