/*
 * Second wizard page: lists the stored KML tracks as a multiple-choice list and, after every tap,
 * writes the checked tracks as full paths into the hosting MGFragmentContainer. A long press
 * offers to delete that track file, then rebuilds the list and the stored selection. The list is
 * filled in onResume rather than in onCreateView, using the root view saved in onCreateView. Next
 * moves to page 2, and Back uses the host's back handling.
 */
package de.dorvoria.baitboatremotev3.Tabs.MappingController.Fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import de.dorvoria.baitboatremotev3.Helper.FileHelper.KMLHelper.KMLStorage;
import de.dorvoria.baitboatremotev3.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MGStep2Fragment extends Fragment {
    ArrayAdapter<String> adapter = null;
    ListView listViewTrackSelection = null;
    /**
     * Null until onCreateView runs; updateList does nothing while it is null.
     */
    ViewGroup view = null;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        final ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout._mg_step2, container, false);

        // Kept so that updateList, called from onResume, can find the list view.
        view = rootView;

        // Moves to index 2, the last step.
        rootView.findViewById(R.id.button3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MGFragmentContainer)getActivity()).setCurrentItem(2, true);
            }
        });

        rootView.findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MGFragmentContainer)getActivity()).onBackPressed();
            }
        });

        return rootView;
    }

    /**
     * Replaces the whole stored selection on every call. For example, with storage dir /x/kml and
     * "a" checked, the host receives ["/x/kml/a"].
     */
    private void updateMappingOptions()
    {
        String prefixPath = KMLStorage.getKMLStorageDir(getActivity()).getAbsolutePath() + "/";
        ((MGFragmentContainer)getActivity()).setSelectedKMLFiles(getSelectedItems(prefixPath));
    }

    /**
     * Relies on listViewTrackSelection being set by updateList first. getCheckedItemPositions can
     * keep positions that were unchecked with value false, so only true entries are taken, in
     * ascending position order. For example, with {0:true, 2:false, 3:true} and prefix "/d/", the
     * result is ["/d/item0", "/d/item3"]. An empty check state gives an empty array, not null.
     */
    private String[] getSelectedItems(String toAppend)
    {
        final ListView lstBmp = this.listViewTrackSelection;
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

        // Copies the list into an array of exactly the collected size.
        String[] retVal = new String[valueList.size()];
        for(int i=0; i < valueList.size();i++)
        {
            retVal[i] = valueList.get(i);
        }
        return retVal;

    }

    /**
     * Builds a new adapter and registers the listeners again on each call, both from onResume and
     * after a deletion.
     */
    private void updateList()
    {
        if(view != null){
            // getting all stored KML tracks.
            String[] kmlFiles = KMLStorage.GetInternalKMLFiles(getActivity());

            // The items are bare file names relative to the KML storage directory, which is why
            // the directory prefix is added when paths are built.
            adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_multiple_choice, kmlFiles);

            listViewTrackSelection = (ListView) view.findViewById(R.id.kml_list);
            // set the choice mode to multiple choice
            listViewTrackSelection.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

            // set the array adapter to display the elements.
            listViewTrackSelection.setAdapter(adapter);

            // capture list view intereactions
            listViewTrackSelection.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                        long arg3) {

                    // Checking and unchecking both trigger this, so the host always mirrors the
                    // current check state.
                    updateMappingOptions();
                }
            });

            // long item click for deleting!
            listViewTrackSelection.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                    // Uses the same directory prefix as updateMappingOptions, so the deleted path
                    // has the same form as the stored selection entries.
                    final String mappingFolder = KMLStorage.getKMLStorageDir(getActivity()).getAbsolutePath() + "/";
                    final String filename = (String)listViewTrackSelection.getAdapter().getItem(position);

                    AlertDialog.Builder mappingDeletionCheck = new AlertDialog.Builder(getContext());
                    mappingDeletionCheck.setTitle("Delete Track?")
                            .setMessage(String.format(getString(R.string.step2_track_deletion_hint), filename))
                            .setPositiveButton(R.string.global_yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    final String fullFileName = mappingFolder + filename;
                                    File kmlFile = new File(fullFileName);

                                    // A file that is already missing is skipped without notice,
                                    // and a failed delete only shows a toast; the list is
                                    // refreshed in both cases.
                                    if(kmlFile.exists()){
                                        if(!kmlFile.delete()){
                                            Toast.makeText(getContext(),"Error!", Toast.LENGTH_SHORT).show();
                                        }
                                    }

                                    // updateList runs before updateMappingOptions so the stored
                                    // selection is rebuilt from the new list and does not keep the
                                    // old selection with the deleted path.
                                    updateList();
                                    updateMappingOptions();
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
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the list each time the page resumes, so it shows the storage directory's
        // contents at that moment.
        updateList();
    }
}
