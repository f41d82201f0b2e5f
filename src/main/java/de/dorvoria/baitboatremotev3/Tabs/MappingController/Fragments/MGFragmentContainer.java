/*
 * Runs a full-screen, three-page wizard in a ViewPager and holds the mapping choices that its
 * pages share. The step fragments reach this activity through getActivity() and write their
 * choices into currentMappingOptions through the setters; the getters read those choices back.
 * Pages are created on demand by the inner adapter from their position. The Back key steps one
 * page backwards and only leaves the activity from the first page.
 */
package de.dorvoria.baitboatremotev3.Tabs.MappingController.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Window;
import android.view.WindowManager;

import de.dorvoria.baitboatremotev3.R;

public class MGFragmentContainer extends FragmentActivity {

    /**
     * Must match the number of cases in getItem; any position without its own case falls back to
     * step 1.
     */
    private static final int NUM_PAGES = 3;

    private ViewPager mPager;

    private PagerAdapter mPagerAdapter;

    /**
     * Plain holder: arrays start null and the flag starts false until a page sets them.
     */
    private class MappingOptionsContainer
    {
        public int[] colorArray;
        public int[] colorArrayMinor;
        public String[] KMLFiles;
        public boolean isBarycentric;
    }

    /**
     * One instance for the activity's lifetime, so a choice made on one page is still there when
     * another page is shown or recreated.
     */
    MappingOptionsContainer currentMappingOptions = new MappingOptionsContainer();

    /**
     * Stores the caller's array references directly, so later changes the caller makes to those
     * arrays are visible through the getters.
     */
    public void setColorArray(int[] majColors, int[] minorColors) {
        this.currentMappingOptions.colorArray = majColors;
        this.currentMappingOptions.colorArrayMinor = minorColors;
    }

    public int[] getMajorColorArray()
    {
        return currentMappingOptions.colorArray;
    }

    public int[] getMinorColorArray()
    {
        return currentMappingOptions.colorArrayMinor;
    }

    /**
     * Returns false until a page has called setIsBarycentric.
     */
    public boolean getIsBarycentric()
    {
        return this.currentMappingOptions.isBarycentric;
    }

    public void setSelectedKMLFiles(String[] files)
    {
        this.currentMappingOptions.KMLFiles = files;
    }

    public void setIsBarycentric(boolean b)
    {
        this.currentMappingOptions.isBarycentric = b;
    }

    /**
     * Holds full paths as set by step 2; null until step 2 has stored a selection.
     */
    public String[] getMappingTrackFiles()
    {
        return currentMappingOptions.KMLFiles;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keep the device from going to sleep while this screen is open.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // requestWindowFeature has to run before setContentView, otherwise Android throws because
        // content already exists.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout._mg_container);

        // Instantiate a ViewPager and a PagerAdapter.
        mPager = (ViewPager) findViewById(R.id.mgContainer);
        // FragmentStatePagerAdapter may destroy off-screen pages and rebuild them later, but
        // currentMappingOptions is unaffected by that.
        mPagerAdapter = new MGFragmentContainerAdapter(getSupportFragmentManager());
        mPager.setAdapter(mPagerAdapter);
    }

    @Override
    public void onBackPressed() {
        // On page 0 the default handler finishes the activity; on page 2, for example, the pager
        // moves to page 1 instead.
        if (mPager.getCurrentItem() == 0) {
            // If the user is currently looking at the first step, allow the system to handle the
            // Back button. This calls finish() on this activity and pops the back stack.
            super.onBackPressed();
        } else {
            // Otherwise, select the previous step.
            mPager.setCurrentItem(mPager.getCurrentItem() - 1);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    /**
     * Called by the steps' Next buttons; there is no range check here, and ViewPager clamps the
     * index into 0..count-1.
     */
    public void setCurrentItem(int currentItem, boolean smoothScroll)
    {
        this.mPager.setCurrentItem(currentItem, smoothScroll);
    }

    private class MGFragmentContainerAdapter extends FragmentStatePagerAdapter {
        public MGFragmentContainerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Each call builds a new fragment instance; positions other than 0–2 get step 1.
         */
        @Override
        public Fragment getItem(int position) {
            switch(position){
                case 0:
                    return new MGStep1Fragment();
                case 1:
                    return new MGStep2Fragment();
                case 2:
                    return new MGStep3Fragment();
            }

            return new MGStep1Fragment();
        }

        @Override
        public int getCount() {
            return NUM_PAGES;
        }
    }
}
