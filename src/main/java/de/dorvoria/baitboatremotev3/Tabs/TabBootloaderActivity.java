package de.dorvoria.baitboatremotev3.Tabs;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.dorvoria.baitboatremotev3.BluethoothConnection.DeviceListActivity;
import de.dorvoria.baitboatremotev3.CustomDialogs.PowerOnBaitBoatDialog;
import de.dorvoria.baitboatremotev3.CustomDialogs.PowerOnBlackBoxDialog;
import de.dorvoria.baitboatremotev3.CustomDialogs.UpdateFinishedDialog;
import de.dorvoria.baitboatremotev3.Helper.BaitBoatBootloader.BootLoaderCom;
import de.dorvoria.baitboatremotev3.Helper.BaitBoatCom.BaitBoatComHelper;
import de.dorvoria.baitboatremotev3.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Bootloader tab. Helper classes reach the UI only through the static LogHandler, by message code:
 * 0 log line, 2 progress, 4 and 5 power-on dialogs, 6 update finished.
 */
public class TabBootloaderActivity extends Activity {
    //region Variables
	public final static int REQUEST_CONNECT_DEVICE = 1;
	static ArrayAdapter<String> mDebugOutputAdapter;
	/**
	 * Stays null until onCreate runs. Until then the static Show and Update methods drop their
	 * messages.
	 */
	static Handler LogHandler;
    DialogFragment _powerOnBaitBoatDialog = null;
    Timer waitForConnectedTimer = null;
    //endregion

    //region Default Event-Handler
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
        if (requestCode == REQUEST_CONNECT_DEVICE && resultCode == Activity.RESULT_OK)
        {
            BaitBoatComHelper.connect(data.getExtras().getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS));

            // The dialog is posted before the Bluetooth link is up, so the user can power the
            // device on while the timer waits.
            ShowStartBlackBoxDialog(); //Show Dialog, telling the user to power on his device

            // A wait left from an earlier pick is stopped first, so only the latest pick waits.
            if (waitForConnectedTimer != null)
                waitForConnectedTimer.cancel();
            final Timer _tmrWaitForConnected = waitForConnectedTimer = new Timer();
            // Polls every 10 ms on the timer thread, starting after 10 ms. The update starts on
            // the first tick that sees isConnected, and that tick stops the timer. A new pick or
            // leaving this screen cancels it too.
            _tmrWaitForConnected.schedule(new TimerTask() {
                @Override
                public void run() {
                    if(BaitBoatComHelper.isConnected) {
                        //Stop to wait for bluetooth connect
                        _tmrWaitForConnected.cancel();
                        _tmrWaitForConnected.purge();

                        //Initate Update Process
                        BootLoaderCom.StartUpdateAll();
                    }
                }
            },10, 10);
        }
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (waitForConnectedTimer != null)
            waitForConnectedTimer.cancel();
    }
    /**
     * When not connected, opens the device picker, and onActivityResult continues with the chosen
     * address. When already connected, the update starts at once without the power-on dialog.
     */
    void connectBlackbox() {
        //Connect
        if(!BaitBoatComHelper.isConnected) {
            Intent intent = new Intent(this, DeviceListActivity.class);
            startActivityForResult(intent, REQUEST_CONNECT_DEVICE);
        }
        //Already connected
        else {
            BootLoaderCom.StartUpdateAll();
        }
    }
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the screen on while the update runs.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.new_tablayout_bootloader);

		//region Setup Log-Part
        mDebugOutputAdapter = new ArrayAdapter<String>(this, R.layout.message);
        // Created in onCreate on the UI thread, so handleMessage runs there. Cases 2 to 6 touch
        // views and dialogs directly.
        LogHandler = new Handler(){
			@Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case 0:
                    runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mDebugOutputAdapter.add((String) msg.obj);
						}
					});
                    break;
                // The bar's maximum is the chunk count and its position is the current index, e.g.
                // 12 of 40 chunks gives the label "12/40".
                case 2: //Update Progress
                    ((ProgressBar)findViewById(R.id.bootloaderUpdateStatus)).setMax(BootLoaderCom._chunks.size());
                    ((ProgressBar)findViewById(R.id.bootloaderUpdateStatus)).setProgress(BootLoaderCom.getCurrentChunkIndex());

                    //Set Label
                    ((TextView)findViewById(R.id.lblUpdateProgress)).setText(String.format("%d/%d",
                            BootLoaderCom.getCurrentChunkIndex(),
                            BootLoaderCom._chunks.size()));

                    //Close Continue-Dialog
                    if(_powerOnBaitBoatDialog != null && BootLoaderCom.getCurrentChunkIndex() > 10) {
                        // Reached only once the chunk index passes 10, e.g. at 11. Clearing the
                        // field stops later progress messages from dismissing it again.
                        _powerOnBaitBoatDialog.dismiss();
                        _powerOnBaitBoatDialog = null;
                    }

                    break;
                case 4: //Start BaitBoat Updating
                    // Both dialog kinds share this field, so the progress branch dismisses
                    // whichever was shown last. A new dialog replaces the reference without
                    // dismissing the earlier one.
                    _powerOnBaitBoatDialog = new PowerOnBaitBoatDialog();
                    _powerOnBaitBoatDialog.show(getFragmentManager(), "PowerOnBaitBoat");
                    break;
                case 5: //Start BlackBox Updating
                    _powerOnBaitBoatDialog = new PowerOnBlackBoxDialog();
                    _powerOnBaitBoatDialog.show(getFragmentManager(), "PowerOnBaitBoat");
                    break;

                case 6: //Show, that the update was finished
                        //Show dialog
                    UpdateFinishedDialog dlg = (UpdateFinishedDialog) new UpdateFinishedDialog().
                            setCallbacks(new Runnable()
                            {
                                // Closing the finished dialog ends the bootloader tab.
                                @Override
                                public void run() {
                                    //Finish Activity
                                    finish();
                                }
                            });

                        dlg.show(getFragmentManager(), "UpdateFinished");


                    break;
                }
            }
		};
		ListView lstBootloaderOut = (ListView) findViewById(R.id.lstBootloaderOut);
		lstBootloaderOut.setAdapter(mDebugOutputAdapter);
        mDebugOutputAdapter.add("Setting up Bootloader output.");
        //endregion

        //region Button-Event-Handler

        ((Button)findViewById(R.id.btnBootloaderAutoConnect)).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                //Setup connection
                connectBlackbox();
            }
        });

        //endregion
	}
	//endregion

    //region Static Methods
    public static void ShowStartBaitBoatDialog() {
        //Send Message that Baitboat is ready to be updated
        if(LogHandler != null) {
            // Only the what code is read. The obj value 0 is ignored by the handler.
            Message msg = LogHandler.obtainMessage(4, 0);
            msg.sendToTarget();
        }
    }
    public static void ShowStartBlackBoxDialog() {
        //Send Message that BlackBox is ready to be updated
        if(LogHandler != null) {
            Message msg = LogHandler.obtainMessage(5, 0);
            msg.sendToTarget();
        }
    }
    public static void ShowUpdateFinishedPopup() {
        //Show the finished dialog, which closes the bootloader tab
        if(LogHandler != null) {
            Message msg = LogHandler.obtainMessage(6, 0);
            msg.sendToTarget();
        }
    }
    public static void UpdateUpdateProgress() {
        //Use Handler to update
        if(LogHandler != null) {
            Message msg = LogHandler.obtainMessage(2, 0);
            msg.sendToTarget();
        }
    }
	public static void AddLog(String message) {
		//Write to debug output
        if(LogHandler != null) {
            // The text travels in obj, and case 0 casts it back to String.
            Message msg = LogHandler.obtainMessage(0, message);
            msg.sendToTarget();
        }
    }
    //endregion
}
