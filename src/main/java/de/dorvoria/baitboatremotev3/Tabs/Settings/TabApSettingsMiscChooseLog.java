/*
 * Lets the user pick several stored track logs and hands their full paths back to the activity
 * that started it. updateList fills a multiple-choice ListView with the file names from
 * KMLStorage.GetInternalKMLFiles. The confirm button collects the checked names, prefixes each
 * with the KML storage directory and returns them as "selected_items" with RESULT_OK. The back
 * button leaves through onBackPressed without setting a result. onCreate must run updateList
 * before any click can reach getSelectedItems, because that is where the list field is assigned.
 */
package de.dorvoria.baitboatremotev3.Tabs.Settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import de.dorvoria.baitboatremotev3.Helper.FileHelper.KMLHelper.KMLStorage;
import de.dorvoria.baitboatremotev3.R;

import java.util.ArrayList;

public class TabApSettingsMiscChooseLog extends Activity {

    /**
     * Remains null until updateList runs, so getSelectedItems must not be called before then.
     */
    ListView listViewTrackSelection = null;


    private String[] getSelectedItems(String aPrependDirectory) {
        // The returned array can still hold entries for rows that were checked and then unchecked,
        // with the value false. That is why valueAt is tested below. For example, check rows 0 and
        // 2 and then uncheck 0: the array holds {0:false, 2:true}, and only row 2 is returned.
        SparseBooleanArray checked = listViewTrackSelection.getCheckedItemPositions();
        ArrayList<String> selectedItems = new ArrayList<String>();
        for (int i = 0; i < checked.size(); i++) {
            // Item position in adapter
            int position = checked.keyAt(i);
            // Add the item if it is checked
            if (checked.valueAt(i))
                selectedItems.add(aPrependDirectory + listViewTrackSelection.getAdapter().getItem(position));
        }

        // The list is copied into a plain array because the result extra is read back with
        // getStringArrayExtra. Its order follows ascending row positions.
        String[] outputStrArr = new String[selectedItems.size()];

        for (int i = 0; i < selectedItems.size(); i++) {
            outputStrArr[i] = selectedItems.get(i);
        }
        return outputStrArr;
    }

    private void setActivityResult() {
        // The directory prefix turns bare file names into absolute paths, so the receiver can open
        // them without knowing the storage location.
        String[] selectedItems = getSelectedItems(KMLStorage.getKMLStorageDir(this).getAbsolutePath() + "/");

        Intent result = new Intent();
        result.putExtra("selected_items", selectedItems);

        // The result has to be set before finish() so it reaches the caller's onActivityResult.
        setResult(Activity.RESULT_OK, result);
        finish();
    }

    private void updateList() {

        String[] trackFiles = KMLStorage.GetInternalKMLFiles(this);

        // Setup Array Adapter for the track selection
        ArrayAdapter<String> adapterTrackSelect = new ArrayAdapter<String>(
                this,
                android.R.layout.simple_list_item_multiple_choice, trackFiles);

        // Setup ListView
        listViewTrackSelection = (ListView) findViewById(R.id.kml_list);
        // Multiple-choice mode is what makes the list track checked positions for
        // getSelectedItems.
        listViewTrackSelection.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listViewTrackSelection.setAdapter(adapterTrackSelect);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must provide kml_list, button3 and btnBack, because each is looked up by id
        // below.
        setContentView(R.layout._mg_step2);

        updateList();

        findViewById(R.id.button3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setActivityResult();
            }
        });

        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }
}
