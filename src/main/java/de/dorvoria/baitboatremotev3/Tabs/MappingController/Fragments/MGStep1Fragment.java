/*
 * First wizard page: two image buttons pick between isobath and barycentric mode, highlight the
 * chosen one, and write the matching flag into the hosting MGFragmentContainer. Next moves the
 * pager to page 1, and Back goes through the host's back handling.
 */
package de.dorvoria.baitboatremotev3.Tabs.MappingController.Fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import de.dorvoria.baitboatremotev3.R;

public class MGStep1Fragment extends Fragment {

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout._mg_step1, container, false);

        final ImageView isoBath = (ImageView)rootView.findViewById(R.id.imgBtnIsobath);
        final ImageView baryCentric = (ImageView)rootView.findViewById(R.id.imgBtnBarycentric);

        // The highlight and the flag are set together; the other image gets a fully transparent
        // background. Casting getActivity() assumes the fragment sits inside MGFragmentContainer.
        isoBath.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isoBath.setBackgroundColor(Color.argb(0xff, 0x00, 0xdd, 0xff));
                baryCentric.setBackgroundColor(Color.argb(0, 0, 0, 0));

                ((MGFragmentContainer)getActivity()).setIsBarycentric(false);
            }
        });

        // Mirror of the isobath handler: it highlights this image, clears the other one, and sets
        // the flag to true.
        baryCentric.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                baryCentric.setBackgroundColor(Color.argb(0xff, 0x00, 0xdd, 0xff));
                isoBath.setBackgroundColor(Color.argb(0, 0, 0, 0));

                ((MGFragmentContainer)getActivity()).setIsBarycentric(true);
            }
        });

        // Smooth-scrolls to index 1, which is step 2.
        rootView.findViewById(R.id.button3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // next step
                ((MGFragmentContainer)getActivity()).setCurrentItem(1, true);
            }
        });

        // Because this is page 0, the host's onBackPressed here ends the activity.
        rootView.findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               ((MGFragmentContainer)getActivity()).onBackPressed();
            }
        });

        return rootView;
    }
}
