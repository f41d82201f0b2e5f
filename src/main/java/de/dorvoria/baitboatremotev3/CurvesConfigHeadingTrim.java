/*
 * Runs a heading-trim calibration screen for the bait boat. Buttons move the stored trim by 25,
 * stop the drive channels, close the screen, or start an automatic trim run once the start-info
 * dialog's callback fires. During a run a static Timer ticks every 200 ms and posts each tick to
 * the UI thread, which reads the turn rate, corrects the trim, and averages it once the turn rate
 * stays within the allowed error. The trim lives in PreferencesHelper.EngineSettings, so every
 * handler reads and writes it there and refreshes the text field from it. createGraph builds the
 * two series that the static addData appends to.
 */
package de.dorvoria.baitboatremotev3;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.GraphView.GraphViewData;
import com.jjoe64.graphview.GraphViewSeries;
import com.jjoe64.graphview.GraphViewSeries.GraphViewSeriesStyle;
import com.jjoe64.graphview.LineGraphView;

import de.dorvoria.baitboatremotev3.CustomDialogs.AutoHeadingCorrectStartInfoDialog;
import de.dorvoria.baitboatremotev3.CustomDialogs.AutoHeadingTrimFinishedDialog;
import de.dorvoria.baitboatremotev3.Helper.BaitBoatCom.BaitBoatComHelper;
import de.dorvoria.baitboatremotev3.Helper.BaitBoatCom.ChannelHelper;
import de.dorvoria.baitboatremotev3.Helper.FileHelper.PreferencesHelper;
import de.dorvoria.baitboatremotev3.Helper.Navigation.ApNewLib;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class CurvesConfigHeadingTrim extends Activity {


    /**
     * Static, so it outlives this Activity instance; null means no run is active, and
     * StartGraphTimer creates a new timer only while it is null.
     */
    private static Timer headingCalibrationTimer;

    /**
     * Static so addData can be called without a reference to the Activity; both stay null until
     * createGraph runs.
     */
    public static GraphViewSeries seriesSetpoint;
	public static GraphViewSeries seriesCurCurve;

    /**
     * X position of the next point addData appends; it starts at 1 and is shared by both series.
     */
    public static int curIndex = 1;

    /**
     * This does nothing until createGraph has created the series. The index wraps at 1000, and
     * only seriesSetpoint is cleared then.
     */
    public static void addData(double value) {
        if (seriesSetpoint != null) {
            // Each call adds one point to each series at the same x: the value on the setpoint
            // series and 0 on the current-curve series; passing true asks GraphView to scroll to
            // the newest point.
            seriesSetpoint.appendData(new GraphViewData(curIndex, value), true);
            seriesCurCurve.appendData(new GraphViewData(curIndex, 0), true);
            curIndex++;
            if (curIndex == 1000) {
                seriesSetpoint.resetData(new GraphViewData[]{});
                // Example: after the point at x 999 is added the counter reaches 1000, so the next
                // point lands at x 0.
                curIndex = 0;
            }
        }
    }

    /**
     * Both series are built from this one array, which holds the two starting points set in
     * createGraph.
     */
    GraphViewData[] data = new GraphViewData[2];

	public void createGraph() {
        // Two points at x 0 that span the full -180 to 180 range.
        data[0] = new GraphViewData(0.0, 180.0);
        data[1] = new GraphViewData(0.0, -180.0);
        GraphViewSeriesStyle styleSetpoint = new GraphViewSeriesStyle();
        styleSetpoint.color = Color.rgb(0,0,200);
        seriesSetpoint = new GraphViewSeries("Setpoint", styleSetpoint, data);

        GraphViewSeriesStyle styleCurCurve = new GraphViewSeriesStyle();
        styleCurCurve.color = Color.rgb(200,200,0);
        seriesCurCurve = new GraphViewSeries("Current Curve", styleCurCurve, data);

		GraphView graphView = new LineGraphView(this, "GraphViewDemo");
		graphView.addSeries(seriesSetpoint);
        graphView.addSeries(seriesCurCurve);

		// The viewport starts at x 2 and shows 40 units along x; the Y axis is fixed to -180..180
		// instead of scaling to the data.
		graphView.setViewPort(2, 40);
		graphView.setScalable(true);
		graphView.setShowLegend(true);
		graphView.setManualYAxisBounds(180, -180);
		LinearLayout layout = (LinearLayout) findViewById(R.id.layoutGraphViewHeadingTrim);

		layout.addView(graphView);
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Requested before setContentView, because Android only accepts window features before the
        // content is set.
        this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.curves_config_heading_trim);

        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// A caller waiting for a result sees RESULT_CANCELED unless it is changed later.
		this.setResult(Activity.RESULT_CANCELED);

        ((EditText)findViewById(R.id.heading_trim_cur_Value)).setEnabled(false);
        ((EditText)findViewById(R.id.heading_trim_cur_Value)).setText(String.valueOf(PreferencesHelper.EngineSettings.getAutoHeadingTrimValue()));


        ((Button)findViewById(R.id.heading_trim_stop_driving)).setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				// Writes 512 to both drive channels and ends any running automatic trim run, but
				// leaves the screen open, unlike StopAndClose.
				BaitBoatComHelper.SetChannel(ChannelHelper.ChannelConfig.Drive1, 512);
				BaitBoatComHelper.SetChannel(ChannelHelper.ChannelConfig.Drive2, 512);
                StopTimer();
			}
		});

        ((Button)findViewById(R.id.btnDecAutoHeading)).setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                // Lowers the stored trim by 25, so 40 becomes 15, then calls output_skid_steering
                // with the engine max throttle after the change.
                PreferencesHelper.EngineSettings.setAutoHeadingTrimValue(PreferencesHelper.EngineSettings.getAutoHeadingTrimValue() - 25);
                ApNewLib.output_skid_steering(0, PreferencesHelper.EngineSettings.getEngineMaxThrottle(), 1);

                ((EditText)findViewById(R.id.heading_trim_cur_Value)).setText(String.valueOf(PreferencesHelper.EngineSettings.getAutoHeadingTrimValue()));

            }
        });
        ((Button)findViewById(R.id.btnIncAutoHeading)).setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {

                // Mirrors the decrease button: raises the stored trim by 25 before the
                // skid-steering output is issued again.
                int newTrimValue = PreferencesHelper.EngineSettings.getAutoHeadingTrimValue() + 25;

                PreferencesHelper.EngineSettings.setAutoHeadingTrimValue(newTrimValue);

                ApNewLib.output_skid_steering(0, PreferencesHelper.EngineSettings.getEngineMaxThrottle(), 1);

                PreferencesHelper.EngineSettings.setAutoHeadingTrimValue(newTrimValue);

                ((EditText)findViewById(R.id.heading_trim_cur_Value)).setText(String.valueOf(PreferencesHelper.EngineSettings.getAutoHeadingTrimValue()));

            }
        });


        ((Button)findViewById(R.id.heading_start_autotrim)).setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {

                AutoHeadingCorrectStartInfoDialog dlg = new AutoHeadingCorrectStartInfoDialog();
                dlg.setCallbacks(new Runnable() {
                    @Override
                    public void run() {
                        // Posting to the UI thread puts the start on the same thread that the
                        // button handlers and the timer ticks use.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                StartGraphTimer();

                            }
                        });
                    }
                });
                dlg.show(getFragmentManager(), "AHCSID");
            }
        });
        ((Button)findViewById(R.id.btnHeadingTrimCloseVIew)).setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {

                StopAndClose();

            }
        });



        // Called after setContentView, because createGraph looks up its layout with findViewById.
        createGraph();

    }

    /**
     * Used by the close button and by the finished dialog's callback; it writes 512 to both drive
     * channels, stops the timer, then finishes the Activity.
     */
    public void StopAndClose(){
        BaitBoatComHelper.SetChannel(ChannelHelper.ChannelConfig.Drive1, 512);
        BaitBoatComHelper.SetChannel(ChannelHelper.ChannelConfig.Drive2, 512);
        StopTimer();
        finish();
    }

    private void StartGraphTimer() {
        // Runs even when a run is already active; only the timer creation below is guarded.
        ApNewLib.output_skid_steering(0, PreferencesHelper.EngineSettings.getEngineMaxThrottle(), 1);

        if(headingCalibrationTimer == null) {
            headingCalibrationTimer = new Timer();
            // The first tick comes 2000 ms after scheduling, then one every 200 ms until StopTimer
            // cancels the timer.
            headingCalibrationTimer.schedule(new TimerTask() {
                // These fields belong to the task, so each run starts from the trim stored when
                // the run starts and with an empty average.
                float curTrimValue = PreferencesHelper.EngineSettings.getAutoHeadingTrimValue();
                int medianOffsetCtr = 0;
                float medianTrimValue = 0;
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A tick posted before the timer was stopped does nothing.
                            if (headingCalibrationTimer == null) return;

                            // Correct the trim while the turn rate exceeds the allowed error,
                            // then average the trim value over the configured number of cycles
                            double currentCompassError = BaitBoatComHelper.getTurnRateDegSec();
                            Log.d("HEADINTRIM", "Current Error: " + String.valueOf(currentCompassError) + "\t Trim Value: " + String.valueOf(curTrimValue));

                            // Stamped on every tick, whether or not the trim changed.
                            ChannelHelper._lastTrimSettingsChanged = new Date();

                            if (Math.abs(currentCompassError) > PreferencesHelper.EngineSettings.getTrimMaxError()) {
                                // The trim moves against the turn rate by half its value: +10
                                // deg/s lowers the trim by 5, and -6 deg/s raises it by 3.
                                // curTrimValue starts at the stored trim.
                                curTrimValue = (float) (curTrimValue - currentCompassError / 2);
                                // The stored value is truncated toward zero while curTrimValue
                                // keeps the fraction: 37.5 is stored as 37, -2.5 as -2, and the
                                // next correction still starts from 37.5.
                                PreferencesHelper.EngineSettings.setAutoHeadingTrimValue((int) curTrimValue);
                                ((EditText) findViewById(R.id.heading_trim_cur_Value)).setText(String.valueOf(PreferencesHelper.EngineSettings.getAutoHeadingTrimValue()));
                                ApNewLib.output_skid_steering(0, PreferencesHelper.EngineSettings.getEngineMaxThrottle(), 1);

                                // Any out-of-range reading discards the partial average, so the
                                // final value comes only from consecutive in-range ticks.
                                medianOffsetCtr = 0;
                                medianTrimValue = 0;
                            } else {
                                if (medianOffsetCtr < PreferencesHelper.EngineSettings.getTrimCycles()) {
                                    // curTrimValue cannot change between in-range ticks, so with
                                    // 10 cycles and a trim of 40 each tick adds 4 and the sum
                                    // reaches 40 after 10 ticks. The finish branch runs on the
                                    // following tick, so 11 in-range ticks, about 2.2 s, are
                                    // needed. With 0 cycles the first in-range tick finishes and
                                    // stores 0.
                                    medianTrimValue = medianTrimValue + (curTrimValue / PreferencesHelper.EngineSettings.getTrimCycles());
                                    medianOffsetCtr++;
                                } else {
                                    Log.d("HEADINTRIM", "Trim done. \tMedian Trim Value:" + String.valueOf(medianTrimValue));

                                    BaitBoatComHelper.SetChannel(ChannelHelper.ChannelConfig.Drive1, 512);
                                    BaitBoatComHelper.SetChannel(ChannelHelper.ChannelConfig.Drive2, 512);
                                    // Stores the averaged trim, truncated to int like the
                                    // corrections.
                                    PreferencesHelper.EngineSettings.setAutoHeadingTrimValue((int) medianTrimValue);
                                    ((EditText) findViewById(R.id.heading_trim_cur_Value)).setText(String.valueOf(PreferencesHelper.EngineSettings.getAutoHeadingTrimValue()));

                                    // Stopped before the dialog is shown, so ticks already queued
                                    // return early instead of averaging again.
                                    StopTimer();
                                    AutoHeadingTrimFinishedDialog dlg = new AutoHeadingTrimFinishedDialog();
                                    dlg.setCallbacks(new Runnable() {
                                        @Override
                                        public void run() {
                                            // When the finished dialog runs its callback, the
                                            // drive channels are reset and the screen closes.
                                            StopAndClose();
                                        }
                                    });
                                        dlg.show(getFragmentManager(), "TrimDone");

                                    }
                                }
                        }
                    });
                }
            }, 2000, 200);
        }
    }

    /**
     * cancel stops future ticks. Setting the field to null lets a later StartGraphTimer create a
     * new Timer, since a cancelled Timer cannot be scheduled again.
     */
    private void StopTimer() {
        if (headingCalibrationTimer != null) {
            headingCalibrationTimer.cancel();
            headingCalibrationTimer.purge();
            headingCalibrationTimer = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the run when the Activity leaves the foreground; unlike the stop and close
        // buttons, it does not reset the drive channels.
        StopTimer();
    }
};
