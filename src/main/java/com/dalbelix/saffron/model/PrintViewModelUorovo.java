/*
 * Exposes the shared PrintService to the UI as a ViewModel. bindService must run and its
 * connection must complete before print returns anything but UNKNOWN.
 */
package com.dalbelix.saffron.model;

import android.app.Activity;
import android.os.RemoteException;

import androidx.lifecycle.ViewModel;

import com.dalbelix.saffron.service.PrintResult;
import com.dalbelix.saffron.service.PrintService;

public class PrintViewModelUorovo extends ViewModel {

    private final PrintService printService;

    /**
     * A ViewModel whose constructor takes an argument needs a ViewModelProvider factory to be
     * created.
     */
    public PrintViewModelUorovo(PrintService printService) {
        this.printService = printService;
    }

    /**
     * A RemoteException from the bound service is rethrown unchecked, so callers get a
     * RuntimeException instead of a PrintResult.
     */
    public PrintResult print(byte[] content) {
        try {
            return printService.print(content);
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }

    public void bindService(Activity activity) {
        printService.bindService(activity);
    }

}
