/*
 * Copies the manuals out of the assets when the view is created and lists them. A tap opens the
 * tapped manual through PDFStorage.
 */
package de.dorvoria.baitboatremotev3.Tabs.Howto;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import de.dorvoria.baitboatremotev3.Helper.FileHelper.PDFHelper.PDFStorage;

/**
 * How-to page: the PDF manuals shipped in the assets, copied out and opened in a PDF viewer.
 */
public class HowToTab3 extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs on every onCreateView, on the UI thread. The returned names serve both as list
        // labels and as keys to open.
        final String[] manuals = PDFStorage.CopyAssetsToPDFFolder(getActivity());
        ListView list = new ListView(getActivity());
        list.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, manuals));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Indexes the same array as the adapter, so the position always matches the shown
                // name.
                PDFStorage.StartPDFActivity(getActivity(), manuals[position]);
            }
        });
        return list;
    }
}
