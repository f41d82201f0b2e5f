/*
 * Static helpers for signed heading differences in degrees and for clamping values.
 */
package de.dorvoria.baitboatremotev3.Helper.Navigation;

public class MathHelper {

   /**
    * Example: head 350 and target 10 give 340, so the result becomes -20; head 10 and target 350
    * give -340, which becomes 20.
    */
   public static float GetCompassBearing(int head, int target) {
        float result = head - target;

        // e.g. bearing 350 target 10 u-turn = true
        if(Math.abs(result) > 180){

            if(result < -180){
                result =  head + 360 - target;
            }
            else{
                result =  head - 360  - target;
            }
        }

       return result;
   }


    public static double AngleDifference(double a, double b){
        // Java's % keeps the sign of the dividend, so a=10, b=350 gives -340, and the next line
        // lifts it to 20.
        double result = ((a - b + 180) % 360) - 180;

        if (result < -180) result = result + 360.0f;
        return result;
    }


    public static  float ClampFloat(float x, float lowerlimit, float upperlimit) {
        if (x < lowerlimit) x = lowerlimit;
        if (x > upperlimit) x = upperlimit;
        return x;
    }

    public static  int ClampInt(int x, int lowerlimit, int upperlimit) {
        if (x < lowerlimit) x = lowerlimit;
        if (x > upperlimit) x = upperlimit;
        return x;
    }

    /**
     * Wraps ie-ia into -180 to 180 and negates it; for example, ia=10, ie=350 gives r=340, then
     * -20, and the method returns 20.
     */
    public static float difangdeg(double ia, double ie) {
        double r = ie - ia;
        r %= 360.0;
        if (r < 0.0)
            r += 360.0;
        if (r > 180.0)
            r -= 360.0;
        return -(float) r;
    }
}
