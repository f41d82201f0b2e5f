/*
 * Fills a list with the bonded devices, keeping the device objects in a parallel list. A tap looks
 * up the device by the tapped row's position and returns its address to the caller.
 */
package de.dorvoria.baitboatremotev3.BluethoothConnection;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

import de.dorvoria.baitboatremotev3.R;

/**
 * Lists the paired devices. Choosing one returns RESULT_OK with its address in
 * EXTRA_DEVICE_ADDRESS.
 */
public class DeviceListActivity extends Activity {
    public static final String EXTRA_DEVICE_ADDRESS = "device_address";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_list);
        // Set first so that leaving with Back, or with no device chosen, returns RESULT_CANCELED.
        setResult(Activity.RESULT_CANCELED);

        // Filled in the same loop as the names adapter, so a list position indexes the matching
        // device.
        final ArrayList<BluetoothDevice> devices = new ArrayList<>();
        ArrayAdapter<String> names = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Without a Bluetooth adapter the list stays empty and only Back leaves the screen.
        if (adapter != null) {
            for (BluetoothDevice device : adapter.getBondedDevices()) {
                devices.add(device);
                names.add(device.getName() + "\n" + device.getAddress());
            }
        }

        ListView list = (ListView) findViewById(R.id.paired_devices);
        list.setAdapter(names);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // The address, not the display name, is returned, since names can repeat or be
                // null.
                intent.putExtra(EXTRA_DEVICE_ADDRESS, devices.get(position).getAddress());
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }
}
