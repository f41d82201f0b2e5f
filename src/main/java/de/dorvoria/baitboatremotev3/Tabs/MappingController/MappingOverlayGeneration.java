/*
 * Full-screen activity that lists the generated depth-map images as a multiple-choice list and
 * passes the checked ones to GoogleMapAP.selectedGeneratedImages. The select button is enabled
 * only while at least one item is checked. Pressing it turns the checked names into full paths,
 * replaces the shared list's contents and finishes the activity. A long press offers to delete
 * that image file after confirmation and then rebuilds the list and the button state.
 */
package de.dorvoria.baitboatremotev3.Tabs.MappingController;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import de.dorvoria.baitboatremotev3.Helper.FileHelper.KMLHelper.GeneratedDepthMapStorage;
import de.dorvoria.baitboatremotev3.Helper.GoogleMap.GoogleMapAP;
import de.dorvoria.baitboatremotev3.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MappingOverlayGeneration extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
        // Keep the device from going to sleep while this screen is open.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Must come before setContentView, which runs next.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.mapping_overlay_generation);

        // put already generated bitmaps to selection
        updateGeneratedBitmaps();

        // hand the selected overlays over to the map
        final Button useMaps = (Button) findViewById(R.id.btnSelectOverlays);
        // The list is looked up again here and is the same view that updateGeneratedBitmaps fills.
        useMaps.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        ListView listViewTrackSelection = (ListView)findViewById(R.id.bmp_list);

                        // For example, with map folder /m and "a" and "c" checked, files becomes
                        // ["/m/a", "/m/c"].
                        String[] files = getSelectedItems(listViewTrackSelection, GeneratedDepthMapStorage.getMapFolderStorageDirectory(MappingOverlayGeneration.this).getAbsolutePath()+"/");

                        // Clearing first means the new choice replaces the earlier one instead of
                        // being added to it.
                        GoogleMapAP.selectedGeneratedImages.clear();
                        for(String f : files)
                        {
                            GoogleMapAP.selectedGeneratedImages.add(f);
                        }

                        // Ends this activity once the selection has been handed over.
                        MappingOverlayGeneration.this.finish();
                    }
                }
        );
    }

    /**
     * Called from onCreate and after each deletion; each call sets a new adapter, reapplies the
     * button state and registers both listeners again.
     */
    private void updateGeneratedBitmaps()
    {
        // update generated bitmaps
        // getting all bitmaps generated.
        String[] kmlFiles = GeneratedDepthMapStorage.GetGeneratedMaps(this);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, kmlFiles);

        final ListView lstBmp = (ListView) findViewById(R.id.bmp_list);
        // set the choice mode to multiple choice
        lstBmp.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        // set the array adapter to display the elements.
        lstBmp.setAdapter(adapter);

        final Button useMaps = (Button) findViewById(R.id.btnSelectOverlays);
        // The prefix is empty here because only the number of checked items matters.
        String[] selectedFiles = getSelectedItems(lstBmp, "");

        // Enabled exactly when something is checked: 0 checked disables the button, 1 or more
        // enables it.
        useMaps.setEnabled(selectedFiles.length > 0);

        // capture list view intereactions
        lstBmp.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                // Re-evaluated on every tap, so unchecking the last checked item disables the
                // button again.
                String[] selectedFiles = getSelectedItems(lstBmp, "");

                useMaps.setEnabled(selectedFiles.length > 0);
            }
        });

        // long item click for deleting!
        lstBmp.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                // Uses the same folder prefix as the select button, so the path points at the
                // listed file.
                final String mappingFolder = GeneratedDepthMapStorage.getMapFolderStorageDirectory(MappingOverlayGeneration.this).getAbsolutePath() + "/";
                final String filename = (String)lstBmp.getAdapter().getItem(position);

                AlertDialog.Builder mappingDeletionCheck = new AlertDialog.Builder(MappingOverlayGeneration.this);
                mappingDeletionCheck.setTitle("Delete Overlay?")
                        .setMessage(String.format(getString(R.string.step2_track_deletion_hint), filename))
                        .setPositiveButton(R.string.global_yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                final String fullFileName = mappingFolder + filename;
                                File kmlFile = new File(fullFileName);

                                // A missing file is skipped without notice, and a failed delete
                                // shows a toast; the list is rebuilt either way.
                                if(kmlFile.exists()){
                                    if(!kmlFile.delete()){
                                        Toast.makeText(MappingOverlayGeneration.this,"Error!", Toast.LENGTH_SHORT).show();
                                    }
                                }

                                // Rebuilding the list also recomputes the button state from the
                                // new list.
                                updateGeneratedBitmaps();
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(R.string.global_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                AlertDialog alert = mappingDeletionCheck.create();
                alert.show();
                // Returning true consumes the long press, so it does not also count as a tap.
                return true;
            }
        });
    }

    /**
     * Collects the checked entries of any multiple-choice list, each prefixed with toAppend.
     * Positions whose value is false are skipped, and results follow ascending position. For
     * example, {1:true, 4:false, 5:true} with prefix "/m/" gives ["/m/item1", "/m/item5"]. If
     * nothing is checked, it returns an empty array.
     */
    private static String[] getSelectedItems(ListView lstBmp, String toAppend)
    {
        SparseBooleanArray checkedPositions = lstBmp.getCheckedItemPositions();
        List<String> valueList = new ArrayList<String>();
        for(int i=0; i < checkedPositions.size();i++)
        {
            int pos = checkedPositions.keyAt(i);
            boolean val = checkedPositions.valueAt(i);
            if(val)
            {
                String strVal = toAppend +  lstBmp.getAdapter().getItem(pos);
                valueList.add(strVal);
            }
        }

        // Copies the collected strings into an array of exactly that size.
        String[] retVal = new String[valueList.size()];
        for(int i=0; i < valueList.size();i++)
        {
            retVal[i] = valueList.get(i);
        }
        return retVal;

    }
}
