/*
 * Traces contour lines through a rectangular grid of heights and appends each segment to an
 * Android Path as a separate moveTo/lineTo pair. Each grid cell is split into four triangles that
 * meet at the cell centre, whose height is the mean of the four corners. For each triangle, the
 * signs of its vertices relative to a level pick a case from a table, and the case says which
 * vertices or edge crossings the line joins. Edge crossings are found by linear interpolation in
 * xsect and ysect, which read the corner arrays that contour has just filled for the current cell
 * and level.
 */
package de.dorvoria.baitboatremotev3.Helper.DepthMap.Conrec;

import android.graphics.Path;

public class Conrec {

    /**
     * Index 0 is the cell centre and 1 to 4 are the corners; all four arrays are overwritten for
     * every cell and level and are read by xsect and ysect.
     */
    private double[] cornerHeights;            // Height (above lev) of corner
    private int[] cornerSigns;                  // Sign of Height - 0, +1 or -1

    private double[] cornerX;         // Absolute x coordinate of corner
    private double[] cornerY;         // Absolute y coordinate of corner

    private Path render = null;

    /**
     * The given Path receives every segment and is never reset, so repeated contour calls add to
     * it.
     */
    public Conrec(Path render) {
        this.cornerHeights = new double[5];
        this.cornerSigns = new int[5];
        this.cornerX = new double[5];
        this.cornerY = new double[5];
        this.render = render;
    }

    /**
     * mapdata is indexed [x][y]; the loops read index i+1 and j+1, so inomaxx and inomaxy must be
     * the last valid indices of mapdata, x and y, and zlev_lws must hold nc_lws levels in
     * ascending order.
     */
    public void contour(double[][] mapdata, int inominx, int inomaxx, int inominy, int inomaxy, double[] x, double[] y, int nc_lws, double[] zlev_lws) {
        // Corners 1 to 4 are (i,j), (i+1,j), (i+1,j+1), (i,j+1), going round the cell so that each
        // neighbouring pair forms a triangle with the centre.
        int[] xOffsets = new int[]{
                0, 1, 1, 0
        };
        int[] yOffsets = new int[]{
                0, 0, 1, 1
        };
        // Case table indexed by the signs (+1) of vertices m1, m2 (centre) and m3
        int[][][] castab = new int[][][]{
                {{0, 0, 8}, {0, 2, 5}, {7, 6, 9}},
                {{0, 3, 4}, {1, 3, 1}, {4, 3, 0}},
                {{9, 6, 7}, {5, 2, 0}, {8, 0, 0}}
        };

        int m1, m2, m3, case_value;
        double xs1 = 0.0, xs2 = 0.0, ys1 = 0.0, ys2 = 0.0;
        int i, j, k, m;

        for (j = inomaxy - 1; j >= inominy; j--) {
            for (i = inominx; i <= inomaxx - 1; i++) {
                double temp00, temp01;
                temp00 = Math.min(mapdata[i][j], mapdata[i][j + 1]);
                temp01 = Math.max(mapdata[i][j], mapdata[i][j + 1]);
                double temp0, temp1;
                // temp0 and temp1 end up as the lowest and highest of the four corner heights.
                temp0 = Math.min(temp00, Math.min(mapdata[i + 1][j], mapdata[i + 1][j + 1]));
                temp1 = Math.max(temp01, Math.max(mapdata[i + 1][j], mapdata[i + 1][j + 1]));

                // This skips the cell when it lies wholly below the first level or above the last,
                // which is only correct if the levels are ascending.
                if (temp1 < zlev_lws[0]
                        || temp0 > zlev_lws[nc_lws - 1]) {
                    continue;
                }

                for (k = 0; k < nc_lws; k++) {
                    // A level outside the cell's own height range cannot cross it.
                    if (zlev_lws[k] < temp0
                            || zlev_lws[k] > temp1) {
                        continue;
                    }

                    // m counts down so that corners 1 to 4 are filled before the centre averages
                    // them at m == 0.
                    for (m = 4; m >= 0; m--) {
                        if (m > 0) {
                            // Heights are taken relative to the level, so a sign change along an
                            // edge marks a crossing.
                            cornerHeights[m] = mapdata[i + xOffsets[m - 1]][j + yOffsets[m - 1]] - zlev_lws[k];
                            cornerX[m] = x[i + xOffsets[m - 1]];
                            cornerY[m] = y[j + yOffsets[m - 1]];
                        } else {
                            // Example: relative corner heights 1, -1, -1, 1 give a centre of 0, so
                            // the centre counts as lying on the level.
                            cornerHeights[0] = 0.25 * (cornerHeights[1] + cornerHeights[2] + cornerHeights[3] + cornerHeights[4]);
                            cornerX[0] = 0.5 * (x[i] + x[i + 1]);
                            cornerY[0] = 0.5 * (y[j] + y[j + 1]);
                        }

                        if (cornerHeights[m] > 0.0) {
                            cornerSigns[m] = 1;
                        } else if (cornerHeights[m] < 0.0) {
                            cornerSigns[m] = -1;
                        } else {
                            cornerSigns[m] = 0;
                        }

                    }

                    // Triangle m uses corner m, the centre and the next corner, with corner 4
                    // wrapping back to corner 1.
                    for (m = 1; m <= 4; m++) {
                        m1 = m;
                        m2 = 0;

                        if (m != 4) {
                            m3 = m + 1;
                        } else {
                            m3 = 1;
                        }

                        // Adding 1 maps the signs -1, 0 and +1 to indices 0 to 2; for example, m1
                        // above the level with the centre and m3 below gives castab[2][0][0] = 9.
                        case_value = castab[cornerSigns[m1] + 1][cornerSigns[m2] + 1][cornerSigns[m3] + 1];

                        switch (case_value) {
                            case 0:
                                // No line crosses this triangle
                                break;
                            case 1:
                                // Line between vertices 1 and 2
                                xs1 = cornerX[m1];
                                ys1 = cornerY[m1];
                                xs2 = cornerX[m2];
                                ys2 = cornerY[m2];
                                break;
                            case 2:
                                // Line between vertices 2 and 3
                                xs1 = cornerX[m2];
                                ys1 = cornerY[m2];
                                xs2 = cornerX[m3];
                                ys2 = cornerY[m3];
                                break;
                            case 3:
                                // Line between vertices 3 and 1
                                xs1 = cornerX[m3];
                                ys1 = cornerY[m3];
                                xs2 = cornerX[m1];
                                ys2 = cornerY[m1];
                                break;
                            case 4:
                                // Line between vertex 1 and side 2-3
                                xs1 = cornerX[m1];
                                ys1 = cornerY[m1];
                                xs2 = xsect(m2, m3);
                                ys2 = ysect(m2, m3);
                                break;
                            case 5:
                                // Line between vertex 2 and side 3-1
                                xs1 = cornerX[m2];
                                ys1 = cornerY[m2];
                                xs2 = xsect(m3, m1);
                                ys2 = ysect(m3, m1);
                                break;
                            case 6:
                                // Line between vertex 3 and side 1-2
                                xs1 = cornerX[m3];
                                ys1 = cornerY[m3];
                                xs2 = xsect(m1, m2);
                                ys2 = ysect(m1, m2);
                                break;
                            case 7:
                                // Line between sides 1-2 and 2-3
                                xs1 = xsect(m1, m2);
                                ys1 = ysect(m1, m2);
                                xs2 = xsect(m2, m3);
                                ys2 = ysect(m2, m3);
                                break;
                            case 8:
                                // Line between sides 2-3 and 3-1
                                xs1 = xsect(m2, m3);
                                ys1 = ysect(m2, m3);
                                xs2 = xsect(m3, m1);
                                ys2 = ysect(m3, m1);
                                break;
                            case 9:
                                // Line between sides 3-1 and 1-2
                                xs1 = xsect(m3, m1);
                                ys1 = ysect(m3, m1);
                                xs2 = xsect(m1, m2);
                                ys2 = ysect(m1, m2);
                                break;
                            default:
                                break;
                        }
                        // Write line
                        if (case_value != 0) {
                            render.moveTo((float) xs1, (float) ys1);
                            render.lineTo((float) xs2, (float) ys2);
                        }
                    }
                }
            }
        }
    }

    /**
     * This interpolates linearly to the point where the relative height is zero; for example,
     * heights -1 at x=0 and 3 at x=4 give (0+4)/4 = 1. The case table only asks for edges whose
     * ends have opposite signs, so the divisor is never zero.
     */
    private double xsect(int p1, int p2) {
        return (cornerHeights[p2] * cornerX[p1] - cornerHeights[p1] * cornerX[p2]) / (cornerHeights[p2] - cornerHeights[p1]);
    }

    /**
     * Same interpolation as xsect, applied to the y coordinates.
     */
    private double ysect(int p1, int p2) {
        return (cornerHeights[p2] * cornerY[p1] - cornerHeights[p1] * cornerY[p2]) / (cornerHeights[p2] - cornerHeights[p1]);
    }
}
