/*
 * Lazily created process-wide singleton keeping one Bluetooth address in memory; the address is
 * null until setBluetoothAddress is first called.
 */
package com.dalbelix.saffron.printer;

/**
 * Holds the Bluetooth address of the receipt printer chosen in PrinterBluetoothSearchActivity.
 */
public class AddressRepo {

    private static AddressRepo instance;
    private String bluetoothAddress;

    private AddressRepo() {
    }

    /**
     * Synchronized so that two threads calling it for the first time cannot each create their own
     * instance.
     */
    public static synchronized AddressRepo getInstance() {
        if (instance == null) {
            instance = new AddressRepo();
        }
        return instance;
    }

    public String getBluetoothAddress() {
        return bluetoothAddress;
    }

    public void setBluetoothAddress(String bluetoothAddress) {
        this.bluetoothAddress = bluetoothAddress;
    }
}
