/*
 * Shows log lines in a list on this screen. AddLog may be called from any thread: it posts a
 * message to a handler created on the main thread in onCreate, and that handler appends the text
 * to the list adapter; calls made before the first onCreate are dropped.
 */
package de.dorvoria.baitboatremotev3.Tabs;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import de.dorvoria.baitboatremotev3.R;

public class TabDebugOutputActivity extends Activity {
	
	static ArrayAdapter<String> mDebugOutputAdapter;
	static Handler LogHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		//Pre Initialize
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_tablayout_debugoutput); 
		
		/////////////////////
		//DEBUG OUTPUT
		////////////////////////////////
		
		//Populate Debug Output
    	mDebugOutputAdapter = new ArrayAdapter<String>(this, R.layout.message);
    	 
    	// The handler is created only once, but it reads the static adapter when each message
    	// arrives, so lines go to the adapter from the latest onCreate.
    	if(LogHandler == null)
    	{
	    	LogHandler = new Handler() {
	    		  @Override
	              public void handleMessage(Message msg) {
	                  switch (msg.what) {
	                  case 0:
	                	  runOnUiThread(new Runnable() {
	      					 
	      		             @Override
	      		             public void run() {
	      		                 // UPDATE YOUR VIEW
	      		            	String m = (String) msg.obj;
	      		            	mDebugOutputAdapter.add(m);
	      		             }
	      		         });
	                	  break;
	                  }
	              }
	        };
    	}
        /* Bind the debug output list */
         ListView lstDebugOut = (ListView) findViewById(R.id.lstDebugOut);
         lstDebugOut.setAdapter(mDebugOutputAdapter);
        
        mDebugOutputAdapter.add("Setting up debug output.");

	}
	
	//Adds Log to Debug-Output
	public static void AddLog(String message) {
		//Write to debug output
		if(LogHandler != null) {
			// Message code 0 selects the append branch in handleMessage.
			Message msg = LogHandler.obtainMessage(0, message);
			msg.sendToTarget();
		}
	}

}
