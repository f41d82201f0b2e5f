/*
 * Draws a distance bar graph of 15 blocks that rise left to right, plus a text label.
 * setSonicValue inverts the reading against a maximum of 150, so closer readings light more
 * blocks. It then rebuilds the label and calls drawThat. drawThat repaints the whole surface under
 * lockCanvas and unlockCanvasAndPost, but only once the surface is valid.
 */
package de.dorvoria.baitboatremotev3.joystick;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import de.dorvoria.baitboatremotev3.Helper.BaitBoatActionHelper.AutostopHelper;
import de.dorvoria.baitboatremotev3.Helper.FileHelper.PreferencesHelper;
import de.dorvoria.baitboatremotev3.Helper.Navigation.AutoPilotHelper;

public class UltraSonicIndicator extends SurfaceView implements View.OnTouchListener {

    private SurfaceHolder mHolder;
    private Paint mPaint;
    private final int MaxSonicValue = 150;
    private final  float numBlocks = 15;

    /**
     * Initial label for the maximum reading of 1.5, shown before the first setSonicValue call.
     */
    public String valueHolder = String.format("%.2f%s",AutoPilotHelper.convertToLocalUnits(1.5),(PreferencesHelper.EngineSettings.getIsMetricUnits() ? "m" : "ft"));
    public UltraSonicIndicator(Context context, AttributeSet attrs) {
        super(context,attrs);

        sonicValue = MaxSonicValue;
        p = new Paint();
        pBackground = new Paint();
        mHolder = getHolder();
        mPaint = new Paint();
        mPaint.setColor(0xFF0000FF);
        mPaint.setAlpha(0xFF);
        drawThat();
    }

    /**
     * A raw value of 40 gives sonicValue 110 and 12 blocks; 0 gives 150 and all 15; 150 or more
     * gives 0, which still draws block 0. The label shows the raw value divided by 100, in m or
     * ft, followed by the autostop warning.
     */
    public void setSonicValue(float rawSonic)
    {
        sonicValue = (int)rawSonic;
        if (sonicValue > MaxSonicValue)
        {
            sonicValue=0;
        }
        else
        {
            sonicValue = MaxSonicValue-sonicValue;
        }
        valueHolder = String.format("%.2f %s " + AutostopHelper.getWarning(),AutoPilotHelper.convertToLocalUnits(rawSonic/100),(PreferencesHelper.EngineSettings.getIsMetricUnits() ? "m" : "ft"));
        drawThat();
    }


    private int sonicValue;
    Paint p;
    Paint pBackground;

    /**
     * Hue is value*144 degrees, with saturation and brightness fixed at 0.9; value 1 gives hue 144
     * and value 0 gives hue 0 (red).
     */
    public static int getColorForSonic(double value)
    {
        float[] hsv = new float[3];
        hsv[0]= (float)(0.4 * value * 360);
        hsv[2]= hsv[1] = 0.9f;
        return Color.HSVToColor(hsv);
    }

    public void drawThat()
    {
        if (!mHolder.getSurface().isValid())
        {
            return;
        }
        // Every lockCanvas must be matched by the unlockCanvasAndPost at the end, or the surface
        // stays locked.
        Canvas canvas = mHolder.lockCanvas();

        canvas.drawRect(0,0,getWidth(),getHeight(),pBackground);

        double blockWidth = getWidth()/numBlocks;
        double blockHeight = getHeight()/numBlocks;
        float numberOfItems = numBlocks;

        p.setColor(Color.WHITE);

        p.setTextSize(20f);
        canvas.drawText(valueHolder,5,20,p);
        for (int i=0;i<numberOfItems;i++)
        {
           // Block i is drawn only while i*10 is at most sonicValue, so 150 allows i up to 14.
           if (i*10>sonicValue)
           {
               break;
           }
            Paint b = new Paint();
            // Runs from 0 for the first block to 1 for the fifteenth, so colours move from hue 144
            // to red as more blocks light.
            float indexNormalized = i * (1F / (numberOfItems - 1));
            b.setColor(getColorForSonic(1F-indexNormalized));

            float left = i*(float)blockWidth;
            // Block i is (i+1)/15 of the view height tall, which gives the rising staircase; top
            // and right are kept a pixel inside the view.
            float top = getHeight()-(float)((i+1)*blockHeight);
            float right = left+(float)blockWidth;
            if (top<=1)
            {
                top=1;
            }
            if (right>=getWidth())
            {
                right=getWidth()-1;
            }
            float bottom = getHeight()-1;
            canvas.drawRect(left,bottom,right,top,b);
        }
        mHolder.unlockCanvasAndPost(canvas);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Each handled touch action only repaints, and returning true consumes the gesture.
        switch (event.getAction())
        {
            case MotionEvent.ACTION_UP:
                drawThat();
                break;
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                drawThat();
                break;
        }
        return true;
    }


}
