package de.dorvoria.baitboatremotev3.Helper.DepthMap;

import android.graphics.Color;

import de.dorvoria.baitboatremotev3.Helper.FileHelper.PreferencesHelper;

public class ColorInterpolator {
    /**
     * e.g. 240 -> 250 & 245 -> 0.5
     */
    public static float getProportionFromColor( int hueAtmap ){
        float a[] = new float[3];
        float b[] = new float[3];
        float c[] = new float[3];

        Color.colorToHSV(
                PreferencesHelper.EngineSettings.getMappingMinColor(),
                a
        );
        Color.colorToHSV(
                PreferencesHelper.EngineSettings.getMappingMaxColor(),
                b
        );
        Color.colorToHSV(
                hueAtmap,
                c
        );

        // Only hue is compared, e.g. min hue 240, max 250 and value 245 give (245-240)/(250-240) =
        // 0.5. Equal min and max hues divide by zero.
        float startHue  = a[0];
        float endHue    = b[0];
        float valHue    = c[0];
        float difTmp    = endHue - startHue;
        float valDif    = valHue - startHue;
        return valDif / difTmp;
    }

    /**
     * Interpolates a single color via a and b in HSV space, proportions above 1.0f are clamped.
     *
     * @param proportion 0 <= proportion <= 1
     */
    private static int interpolateColor(int a, int b, final float proportion) {
        // Proportions above 1 are clamped to 1. Smaller values, including negative ones, pass
        // through unchanged.
        if( proportion > 1.0f )
            return interpolateColor( a, b, 1.0f );
        final float[] hsva = new float[3];
        final float[] hsvb = new float[3];
        final float[] hsv = new float[3];
        Color.colorToHSV(a, hsva);
        Color.colorToHSV(b, hsvb);
        // Hue is interpolated linearly and does not wrap at 360, e.g. hues 350 and 10 at 0.5 give
        // 180.
        for (int i = 0; i < 3; i++) {
            hsv[i] = interpolate(hsva[i], hsvb[i], proportion);
        }

        // Alpha is interpolated separately because the HSV array holds no alpha.
        int aFinal = (int) interpolate( Color.alpha( a ), Color.alpha( b ), proportion );
        return Color.HSVToColor( aFinal, hsv );
    }

    /**
     * Calculates the color scale
     */
    private static float getColorScale() {
        return 1.0f / (0.0f + PreferencesHelper.EngineSettings.getMappingMaxDepth());
    }
    /**
     * Auto depth replaces the configured maximum with the map's own, e.g. depth 10 gives scale
     * 0.1, so depth 5 maps to proportion 0.5.
     */
    private static float getColorScale( int maxMapDepth) {
        int depth = PreferencesHelper.EngineSettings.getMappingMaxDepth();
        if (PreferencesHelper.EngineSettings.getMappingAutodepth())
            depth = maxMapDepth;
        return 1.0f / (0.0f + depth);
    }



    /**
     * Interpolates GPS depth into HSV Color Space
     *
     * @param GPSDepth depth at Position
     */
    public static int getInterpolatedColorForDepth(final float GPSDepth, final float maxMapDepth) {
        // Define targeted Mask Values
        final int maskA = PreferencesHelper.EngineSettings.getMappingMinColor();
        final int maskB = PreferencesHelper.EngineSettings.getMappingMaxColor();
        // With auto depth, e.g. maxMapDepth 9.7 truncates to 9 and becomes 10, so the deepest
        // point stays below proportion 1.
        final float colorScale = getColorScale((int) maxMapDepth + 1) ;
        return interpolateColor(maskA, maskB, colorScale * GPSDepth);
    }
    /**
     * Interpolates GPS depth into HSV Color Space
     *
     * @param GPSDepth depth at Position
     */
    public static int getInterpolatedColorForDepth(final float GPSDepth, final float maxMapDepth, int maskA, int maskB) {
        final float colorScale = getColorScale((int) maxMapDepth + 1);
        return interpolateColor(maskA, maskB, colorScale * GPSDepth);
    }
    private static float interpolate(float a, float b, final float proportion) {
        return a + (((b - a) * proportion));
    }
    /** Returns the linearly interpolated color between two colors.
     *  Components are normalised between 0 and 1 and clamped to that range.
     * @param c1 - The start color.
     * @param c2 - The end color.
     * @param t - the interval (from 0 - 1) to calculate the color at.
     * @return The calculated color.
     */
    private static int interpolatecolorBilinear(int c1, int c2, float t){
        t = Math.max(Math.min( t, 1.0f ), 0f );

        // normalised [R,G,B,A]
        float[] color1 = new float[]{ Color.red(c1) * 0.003921569f, Color.green(c1) * 0.003921569f, Color.blue(c1) * 0.003921569f, Color.alpha(c1) * 0.003921569f };
        // 0.003921569f is 1/255, mapping channels from 0..255 onto 0..1.
        float[] color2 = new float[]{ Color.red(c2) * 0.003921569f, Color.green(c2) * 0.003921569f, Color.blue(c2) * 0.003921569f, Color.alpha(c2) * 0.003921569f };

        float[] n = new float[4];
        // interpolate and limit to 0 -> 1
        for (int i = 0; i < 4; i++) {
            n[i] = Math.max( Math.min( color1[i] + (color2[i] - color1[i]) * t, 1.0f ), 0f );
        }

        // convert to 0 -> 255
        return Color.argb((int)(n[3]*255), (int)(n[0]*255), (int)(n[1]*255), (int)(n[2]*255));
    }

    public static int[] buildFromColorList1x2(int colors[], int steps){
        int cb[] = new int[ steps ];
        // Only colors[0] and colors[1] are used. steps must be at least 2, e.g. 5 steps give t =
        // 0, 0.25, 0.5, 0.75, 1.
        float pAStep = 1.0f / (cb.length - 1);
        for( int step = 0; step < cb.length; step++ ){
            int color = colors[0];
            int colorB = colors[1];
            int curCol  = interpolatecolorBilinear( color, colorB, step * pAStep );
            cb[ step ] = curCol;
        }
        return cb;
    }
    /**
     * colors holds three pairs (indices 0..5), each spread over steps/3 entries, so steps must be
     * at least 6. e.g. 10 steps give t = 0, 0.5, 1 per pair, and entry 9 repeats entry 8.
     */
    public static int[] buildFromColorList(int colors[], int steps) {
        int stepsPerColorset = steps / 3;
        float pStep = 1.0f / (stepsPerColorset - 1 );
        int cbLookup[] = new int[steps];
        int c = 0;
        for (int cOffset = 0; cOffset < 3; cOffset++) {
            for (int step = 0; step < stepsPerColorset; step++) {
                int color = colors[cOffset * 2 + 0];
                int colorB = colors[cOffset * 2 + 1];
                int curCol = interpolatecolorBilinear(color, colorB, step * pStep);
                cbLookup[(cOffset) * stepsPerColorset + step] = curCol;
                c++;
            }
        }
        // fill the remaining entries with the last color
        while (c < steps) {
            cbLookup[c] = cbLookup[c - 1];
            c++;
        }
        return cbLookup;
    }


}
