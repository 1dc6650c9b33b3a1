// Stand-in for the printer SDK's Bluetooth (SPP) printer port, which is not served: no Bluetooth
// printer can be reached here, so connect reports "not connected" with an IOException.
package com.dravalor.port.android;

import android.bluetooth.BluetoothAdapter;

import com.mimevo.port.android.PortInterface;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BluetoothPort implements PortInterface {

    private static BluetoothPort instance;

    public static synchronized BluetoothPort getInstance() {
        if (instance == null) {
            instance = new BluetoothPort();
        }
        return instance;
    }

    public boolean isValidAddress(String address) {
        return address != null && BluetoothAdapter.checkBluetoothAddress(address);
    }

    @Override
    public void connect(String address) throws IOException {
        throw new IOException("Bluetooth printer not connected: " + address);
    }

    @Override
    public void disconnect() throws IOException, InterruptedException {
    }

    @Override
    public boolean isConnected() {
        return false;
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        throw new IOException("Bluetooth printer not connected");
    }

    @Override
    public InputStream getInputStream() throws IOException {
        throw new IOException("Bluetooth printer not connected");
    }
}
