/*
 * Paired devices are listed at start, and the search button registers discoveryReceiver and starts
 * discovery, whose finds arrive through the same addDevice path. A tap looks up the address at the
 * row's position, stops discovery and finishes with RESULT_OK. onDestroy stops discovery and
 * unregisters the receiver.
 */
package com.dalbelix.saffron.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dalbelix.saffron.databinding.ActivityPrinterBluetoothSearchBinding;
import com.dalbelix.saffron.utils.FireBaseUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the paired Bluetooth devices, and those found by a search, and returns the address of
 * the tapped one in EXTRA_DEVICE_ADDRESS.
 */
public class PrinterBluetoothSearchActivity extends AppCompatActivity {

    public static final String EXTRA_DEVICE_ADDRESS = "device_address";
    private static final String TAG = "PrinterBTSearch";

    private ActivityPrinterBluetoothSearchBinding binding;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Runs parallel to the adapter's rows: addDevice appends to both together, so a clicked
     * position indexes the right address.
     */
    private final List<String> addresses = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    /**
     * Guards both calls. startSearch may run many times but registers only once, and onDestroy
     * unregisters only what was registered, since unregistering a receiver that was never
     * registered throws IllegalArgumentException.
     */
    private boolean receiverRegistered = false;

    private final BroadcastReceiver discoveryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only ACTION_FOUND is handled; a find without a device extra is skipped.
            if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (device != null) {
                    addDevice(device);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FireBaseUtils.logActivityName(getClass().getSimpleName());
        binding = ActivityPrinterBluetoothSearchBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // Set first, so leaving by back, or after the no-Bluetooth exit, returns RESULT_CANCELED
        // with no address.
        setResult(RESULT_CANCELED);

        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        binding.ListView02.setAdapter(adapter);
        binding.ListView02.setOnItemClickListener((parent, view, position, id) -> {
            // Stopped before returning, so the search does not keep running after a device is
            // chosen.
            cancelDiscovery();
            Intent data = new Intent();
            data.putExtra(EXTRA_DEVICE_ADDRESS, addresses.get(position));
            setResult(RESULT_OK, data);
            finish();
        });

        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // On a device without Bluetooth, the button is disabled and gets no listener, the list
        // stays empty, and bluetoothAdapter remains null, which cancelDiscovery checks for when
        // onDestroy calls it.
        if (bluetoothAdapter == null) {
            Toast.makeText(this, "بلوتوث در دسترس نیست", Toast.LENGTH_SHORT).show();
            binding.ButtonSearchBT.setEnabled(false);
            return;
        }
        binding.ButtonSearchBT.setOnClickListener(view -> startSearch());
        showPairedDevices();
    }

    private void showPairedDevices() {
        // Without Bluetooth permission, getBondedDevices throws SecurityException; it is reported
        // and logged, and the list starts empty.
        try {
            for (BluetoothDevice device : bluetoothAdapter.getBondedDevices()) {
                addDevice(device);
            }
        } catch (SecurityException e) {
            FireBaseUtils.reportNonFatalCrash(e);
            Log.e(TAG, "showPairedDevices: " + e.getMessage());
        }
    }

    private void startSearch() {
        try {
            // The receiver is registered before discovery starts, so no find is missed.
            if (!receiverRegistered) {
                registerReceiver(discoveryReceiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
                receiverRegistered = true;
            }
            // A running discovery is cancelled first, so another tap restarts it.
            cancelDiscovery();
            bluetoothAdapter.startDiscovery();
        } catch (SecurityException e) {
            FireBaseUtils.reportNonFatalCrash(e);
            Toast.makeText(this, "دسترسی بلوتوث داده نشده است", Toast.LENGTH_SHORT).show();
        }
    }

    private void cancelDiscovery() {
        try {
            if (bluetoothAdapter != null && bluetoothAdapter.isDiscovering()) {
                bluetoothAdapter.cancelDiscovery();
            }
        } catch (SecurityException e) {
            Log.e(TAG, "cancelDiscovery: " + e.getMessage());
        }
    }

    private void addDevice(BluetoothDevice device) {
        String address = device.getAddress();
        // One row per address: a paired device that discovery finds again, or a device found
        // twice, is not added again; a null address is skipped.
        if (address == null || addresses.contains(address)) {
            return;
        }
        String name = null;
        try {
            name = device.getName();
        } catch (SecurityException e) {
            Log.e(TAG, "addDevice: " + e.getMessage());
        }
        addresses.add(address);
        // A missing or unreadable name leaves an empty first line above the address.
        adapter.add((name != null ? name : "") + "\n" + address);
    }

    @Override
    protected void onDestroy() {
        cancelDiscovery();
        if (receiverRegistered) {
            unregisterReceiver(discoveryReceiver);
            receiverRegistered = false;
        }
        super.onDestroy();
    }
}
