/*
 * Turns touch positions on the view into two drive-channel values, using differential mixing. On a
 * touch down or move, onTouch stores the touch point and drawThat normalizes its offset from the
 * view centre to -1..1 with y pointing up. Mix then turns that offset into left and right values
 * in 0..1024 and sends them through BaitBoatComHelper.SetChannel. On release or cancel, both
 * channels are sent the neutral value 512 directly. RecalcMix and scale are static helpers;
 * RecalcMix maps an angle and a magnitude onto a 0..1024 x/y pair.
 */
package de.dorvoria.baitboatremotev3.joystick;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import de.dorvoria.baitboatremotev3.Helper.BaitBoatCom.BaitBoatComHelper;
import de.dorvoria.baitboatremotev3.Helper.BaitBoatCom.ChannelHelper;
import de.dorvoria.baitboatremotev3.Helper.FileHelper.PreferencesHelper;
import de.dorvoria.baitboatremotev3.Helper.Navigation.ApNewLib;

import java.util.Date;

public class PaintSurface extends SurfaceView implements View.OnTouchListener {
    MotionEvent lastEvent;
    /**
     * Angle threshold in degrees: in RecalcMix's inverted branch, an input below -60 gets a
     * negated result.
     */
    static double rad1 = 60;

    public PaintSurface(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private boolean mFlag = false;
    private SurfaceHolder mHolder = getHolder();
    private Paint mPaint;
    /**
     * Last touch position in view pixels; onTouch puts it back at the view centre on release.
     */
    private float mX = getCenterX(), mY = getCenterY();

    private float getCenterX() {
        return (float) getWidth() / 2;
    }

    private float getCenterY() {
        return (float) getHeight() / 2;
    }

    {
        mPaint = new Paint();
    }

    public void resume() {
        mFlag = true;
    }

    public void pause() {
        mFlag = false;
    }

    /**
     * Truncates mX to whole pixels, takes the offset from the centre and clamps it to ±half the
     * width; for example, with width 400, a touch at 350.7 gives 150 and a touch at -30 gives
     * -200.
     */
    private float getDeltaX() {
        final float half = getCenterX();
        float ret = ((int) mX) - half;
        if (ret < -half) ret = -half;
        else if (ret > half) ret = half;
        return ret;
    }

    private float getDeltaY() {
        final float half = getCenterY();
        float ret = ((int) mY) - half;
        if (ret < -half) ret = -half;
        else if (ret > half) ret = half;
        return ret;
    }

    public static class RecalcMixResult {
        public double newDeg;
        public int sendX, sendY;
    }

    /**
     * Scales deg1 by rad, or in inverted mode scales its distance from 90 instead. It then places
     * a point of radius 512*p2 at newDeg+270 degrees around the centre 512 and clamps each axis to
     * ±512. For example, deg1=0, rad=1, p2=1 and no inversion give angle 270°, so x=0 and y=-512;
     * that returns sendX=512, sendY=0 and newDeg=0.
     */
    public static RecalcMixResult RecalcMix(double deg1, double p2, double rad, boolean invertVtail) {
        RecalcMixResult retVal = new RecalcMixResult();
        double newDeg;
        if (invertVtail) {
            double deg2 = (90 - Math.abs(deg1)) * rad;
            newDeg = 90 - deg2;
            if (deg1 < -rad1) {
                newDeg *= -1D;
            }
        } else {
            newDeg = deg1 * rad;
        }

        float p2x = 512.0F * (float) p2;
        double angle = (newDeg + 270.0) * (Math.PI / 180.0);
        float mY1 = (float) Math.sin(angle) * p2x + 512.0F;
        float mX1 = (float) Math.cos(angle) * p2x + 512.0F;
        int xValue = (int) mX1 - 512;
        int yValue = (int) mY1 - 512;

        if (xValue < -512) xValue = -512;
        else if (xValue > 512) xValue = 512;
        if (yValue < -512) yValue = -512;
        else if (yValue > 512) yValue = 512;

        // Recovers the angle of the clamped point in degrees, shifted by 90 so that straight up
        // (y=-512, x=0) reads as 0.
        double newAngle = Math.atan2(yValue, xValue) * (180.0D / Math.PI) + 90.0D;
        retVal.newDeg = newAngle;
        retVal.sendX = xValue + 512;
        retVal.sendY = yValue + 512;
        return retVal;
    }

    /**
     * Maps valueIn from the base range onto the limit range, truncating to an int before limitMin
     * is added; scale(512, 0, 1024, 0, 100) gives 50.
     */
    static double scale(final double valueIn, final double baseMin, final double baseMax, final double limitMin, final double limitMax) {
        return (int) ((valueIn - baseMin) / ((baseMax - baseMin) / (limitMax - limitMin))) + limitMin;
    }

    private void drawThat() {
        // Returns before any touch has been recorded, or while the surface is not ready.
        if (lastEvent == null) return;
        if (!mHolder.getSurface().isValid()) return;
        final float deltaX = getDeltaX();
        final float deltaY = getDeltaY();
        // normalize the stick deflection to -1..1, y pointing up
        double stickX = deltaX / getCenterX();
        double stickY = deltaY / getCenterY() * -1.0F;

        Log.d("Joystick", "x:" + String.valueOf(stickX) + "\ty:" + String.valueOf(stickY));

        Mix(stickX, stickY);

    }

    /**
     * Differential mix: the scaled y deflection, centred on 512, minus the scaled x gives Drive1,
     * and plus it gives Drive2. With both mix settings at 100: full forward gives 1024 on both;
     * full right gives Drive1 0 and Drive2 1024; full left gives the reverse.
     */
    public void Mix(double stickX, double stickY) {
        if (PreferencesHelper.isReady()) {

            // The low-noise offset is added before clamping, so a centred stick gives stickY 0.2
            // and yValue about 614, while full forward still clamps to 1.
            if (PreferencesHelper.EngineSettings.getHasLowNoise())
                stickY += 0.2F;
        }

        float clampedX = ApNewLib.constrain_float((float) stickX, -1.0F, 1.0F);
        float clampedY = ApNewLib.constrain_float((float) stickY, -1.0F, 1.0F);

        double xValue = clampedX * 512D * (PreferencesHelper.EngineSettings.getVtailCH4Mix() / 100.0F);
        double yValue = clampedY * 512D * (PreferencesHelper.EngineSettings.getVtailCH2Mix() / 100.0F);

        yValue += 512F;

        double val1 = yValue - xValue;
        double val2 = yValue + xValue;

        Log.d("Joystick", "x:" + String.valueOf(val1) + "\ty:" + String.valueOf(val2));
        // The clamp keeps each channel inside 0..1024 even when combined x and y deflection exceed
        // it, for example 1024+512.
        BaitBoatComHelper.SetChannel(ChannelHelper.ChannelConfig.Drive2, ApNewLib.constrain_int((int) val2, 0, 1024));
        BaitBoatComHelper.SetChannel(ChannelHelper.ChannelConfig.Drive1, ApNewLib.constrain_int((int) val1, 0, 1024));

    }


    public static Date timestampLastTouchOrMove = new Date();

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            // On release, or when the system cancels the gesture, 512 is sent directly without Mix,
            // so the low-noise offset does not apply.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                BaitBoatComHelper.TouchPadActive = false;
                mX = getCenterX();
                mY = getCenterY();
                BaitBoatComHelper.SetChannel(ChannelHelper.ChannelConfig.Drive2, 512);
                BaitBoatComHelper.SetChannel(ChannelHelper.ChannelConfig.Drive1, 512);
                break;
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                BaitBoatComHelper.TouchPadActive = true;
                mX = event.getX();
                // Storing the event lets the null guard in drawThat pass from the first touch on.
                lastEvent = event;
                mY = event.getY();
                drawThat();
                break;
        }
        // Consuming every event keeps the following move and up events of the gesture coming to
        // this listener.
        return true;
    }

    public IPaintSurfaceValueChanged valueChanged;

    public interface IPaintSurfaceValueChanged {
        void valueChanged(int x, int y);
    }
}
