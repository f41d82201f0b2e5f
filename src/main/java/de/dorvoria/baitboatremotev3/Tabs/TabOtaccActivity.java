/*
 * Runs a four-step compass calibration. Each press of the start button records the current
 * heading, advances StepNumber and relabels the button for the next direction. After the fourth
 * press, four derived values are saved and the next press closes the screen. StepNumber is the
 * state every method shares: it runs from 0 to 4 and indexes calibrationValues. ChannelStates[1]
 * holds 100 while the screen is open and goes back to 512 when calibration completes or in
 * onDestroy. A second, timer-driven path instead asks the boat to confirm each step.
 */
package de.dorvoria.baitboatremotev3.Tabs;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import de.dorvoria.baitboatremotev3.CustomDialogs.WarningDialog;
import de.dorvoria.baitboatremotev3.Helper.BaitBoatCom.BaitBoatComHelper;
import de.dorvoria.baitboatremotev3.Helper.FileHelper.PreferencesHelper;
import de.dorvoria.baitboatremotev3.Helper.Navigation.MathHelper;
import de.dorvoria.baitboatremotev3.R;

import java.util.Timer;
import java.util.TimerTask;

public class TabOtaccActivity extends Activity
{

	/**
	 * Number of completed steps, from 0 to 4. It is the index for the next captured heading and
	 * selects the button label.
	 */
	private int StepNumber = 0;
	
	/**
	 * Set to true in onCreate, so clicks always go to CMPS11Calibration. The confirmation path runs
	 * only while this is false.
	 */
	private boolean isCMPS11 = false;
	
	/**
	 * Adds one dot per unanswered poll, so three unanswered polls turn the waiting text into the
	 * same text followed by three dots.
	 */
	private void AppendDot()
	{
		((TextView) findViewById(R.id.txtOtaccInfo)).setText(((TextView) findViewById(R.id.txtOtaccInfo)).getText() + ".");
	}
	
	/**
	 * Red marks a pending state; any other update resets the colour to white.
	 */
	private void UpdateInformation(String newValue, boolean markRed)
	{
		((TextView) findViewById(R.id.txtOtaccInfo)).setText(newValue);
		((TextView) findViewById(R.id.txtOtaccInfo)).setTextColor(markRed ? Color.RED : Color.WHITE);
				
	}
	
	private void UpdateButtonLabel()
	{		
		// StepNumber has already been advanced when this runs, so the label names the direction
		// for the next press, and 4 means every heading is in.
		switch(StepNumber)
		{
			case 0:
			((Button) findViewById(R.id.btnStartOtacc)).setText(getString(R.string.otacc_moved_to_south));
			break;
			
			case 1:
		   ((Button) findViewById(R.id.btnStartOtacc)).setText(getString(R.string.otacc_moved_to_west));
			break;
			
			case 2:
		   ((Button) findViewById(R.id.btnStartOtacc)).setText(getString(R.string.otacc_moved_to_north));
			break;
			
			case 3:
		   ((Button) findViewById(R.id.btnStartOtacc)).setText(getString(R.string.otacc_moved_to_east));
			break;
			
			case 4:
				// Sets channel 2 back from the 100 set in onCreate to 512 as soon as the last step
				// finishes, the same value onDestroy writes.
				BaitBoatComHelper.ChannelStates[1] = 512;
				((Button) findViewById(R.id.btnStartOtacc)).setText("Calibration completed. Close this view!");
			break;
			
			
			
			default:
		   ((Button) findViewById(R.id.btnStartOtacc)).setText("Don't click me.");
		}
	}
	
	public void WaitForConfirmation()
	{
		// Polls every 100 ms, starting 100 ms after the call, on the timer's own thread, which is
		// why each UI change is posted with runOnUiThread.
		final Timer confirmTimer = new Timer();
		
		confirmTimer.schedule(new TimerTask()
		{			
			@Override
			public void run()
			{
				if (BaitBoatComHelper.ReceivedOtaccConfirm())
				{
					// The step counter advances here, on the timer thread, before the UI update is
					// posted and the timer is cancelled, so a confirmed step is not polled again.
					StepNumber++;
					
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							UpdateInformation(getString(R.string.otacc_moved_90), false);
							UpdateButtonLabel();		
							((Button) findViewById(R.id.btnStartOtacc)).setEnabled(true);
						}
					});
					
					confirmTimer.cancel();
				}
				else
				{
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							AppendDot();														
						}
					});	
					
					// Resends the request on each unanswered tick. The code is the first byte of
					// the text of StepNumber plus one: for StepNumber 2 that is "3", sent as byte
					// 51.
					BaitBoatComHelper.SendOtacc(String.valueOf(StepNumber + 1).getBytes()[0]);
				}
			}
		}, 100, 100);
		
		
	}

	
    /**
     * Headings captured by CMPS11Calibration as whole degrees, index 0 for the first press through
     * 3 for the fourth.
     */
    private int[] calibrationValues = new int[4];

    private void UpdateCalibrationInfo()
    {
        ((TextView)findViewById(R.id.txtCalibrationInfo)).setText(String.format("Info: %d,%d,%d,%d",
                PreferencesHelper.EngineSettings.getCompassCalibrationValues(0),
                PreferencesHelper.EngineSettings.getCompassCalibrationValues(1),
                PreferencesHelper.EngineSettings.getCompassCalibrationValues(2),
                PreferencesHelper.EngineSettings.getCompassCalibrationValues(3)));

        // Shows the warning dialog when a calibration value is out of range. This runs on every refresh,
        // including the one in onCreate and after a reset.
        if (PreferencesHelper.Tests.isCompassCalibrationOutOfRange())
        {
            new WarningDialog().setText(
                    getString(R.string.otacc_calib_range_info),
                    "Otacc").show(getFragmentManager(), "OtaccCalibrError");
        }
    }
	
	/**
	 * Callers must keep StepNumber below 4, as the start button's handler does, because it indexes
	 * the four-element array. On the fourth call, each slot gets the absolute, int-truncated
	 * result of MathHelper.GetCompassBearing over two neighbouring readings: readings 1 and 0 go
	 * to slot 2, 2 and 1 to slot 3, 3 and 2 to slot 0, and 0 and 3 to slot 1.
	 */
	public void CMPS11Calibration()
	{
        calibrationValues[StepNumber] = (int) BaitBoatComHelper.getHeadingInDegrees(); 
    
		StepNumber++;
		
		// Update UI
	    UpdateInformation(getString(R.string.otacc_moved_90), false);
	    UpdateButtonLabel();		
		((Button) findViewById(R.id.btnStartOtacc)).setEnabled(true);
		
		if (StepNumber >= 4)
		{
		    PreferencesHelper.EngineSettings.setCompassCalibrationValues(Math.abs((int)MathHelper.GetCompassBearing(
                    calibrationValues[1], calibrationValues[0])), 2);
            PreferencesHelper.EngineSettings.setCompassCalibrationValues(Math.abs((int)MathHelper.GetCompassBearing(
                    calibrationValues[2], calibrationValues[1])), 3);
            PreferencesHelper.EngineSettings.setCompassCalibrationValues(Math.abs((int)MathHelper.GetCompassBearing(
                    calibrationValues[3], calibrationValues[2])), 0);
            PreferencesHelper.EngineSettings.setCompassCalibrationValues(Math.abs((int)MathHelper.GetCompassBearing(
                    calibrationValues[0], calibrationValues[3])), 1);

            // Refreshing also reruns the range check, so out-of-range results raise the warning at
            // once.
            UpdateCalibrationInfo();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_tablayout_otacc);
		
		final Button btnStartOtacc = (Button) findViewById(R.id.btnStartOtacc);
		btnStartOtacc.setEnabled(false);
		
		// The CMPS11 compass is always assumed
		isCMPS11 = true;
        // The button stays disabled until the stored values have been shown and checked.
        UpdateCalibrationInfo();
        btnStartOtacc.setEnabled(true);
		
		// We need to put this tab into the otacc controller mode
		BaitBoatComHelper.ChannelStates[1] = 100;
		
		
		((Button) findViewById(R.id.btnStartOtacc)).setOnClickListener(new View.OnClickListener()
		{			
			@Override
			public void onClick(View v)
			{				
				// After the fourth capture the button reads as finished, so this click closes the
				// screen instead.
				if (StepNumber < 4)
				{
					if (!isCMPS11)
					{
						// Get the next channel to confirm
						BaitBoatComHelper.SendOtacc(String.valueOf(StepNumber + 1).getBytes()[0]);
						UpdateInformation("Waiting for BaitBoat to confirm request.", true);
						
						((Button) findViewById(R.id.btnStartOtacc)).setEnabled(false);						
						// Wait for BB to confirm the requested channel
						WaitForConfirmation();
					}
					else
					{
						CMPS11Calibration();						
					}
				}
				else
				{
					// Close the Activity
					finish();
				}
			}
		});

        ((Button)findViewById(R.id.btnResetCalibrationValues)).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Writes 90 into all four slots; the refresh then shows "Info: 90,90,90,90" and
                // reruns the range check.
                PreferencesHelper.EngineSettings.setCompassCalibrationValues(90, 0);
                PreferencesHelper.EngineSettings.setCompassCalibrationValues(90, 1);
                PreferencesHelper.EngineSettings.setCompassCalibrationValues(90, 2);
                PreferencesHelper.EngineSettings.setCompassCalibrationValues(90, 3);

                UpdateCalibrationInfo();
            }
        });
	}

	/** Leaves the otacc controller mode that onCreate put channel 2 into. */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		BaitBoatComHelper.ChannelStates[1] = 512;
	}
}
