package com.dalbelix.saffron.utils;

import android.app.Activity;

import com.dalbelix.saffron.model.FactorDetailModel;
import com.dalbelix.saffron.model.FactorModelExtended;
import com.sytadex.sdk.SdkManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;
import java.util.ArrayList;

import leo.utils.MainApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * The invoice printed on a MAIA SP580 through PosUtils reaches the terminal's printer stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PosUtilsPrintTest {

    @Before
    public void setUp() {
        MainApplication.gContext = RuntimeEnvironment.getApplication();
    }

    @Test
    public void maiaSP580ReceiptReachesThePrinter() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FactorModelExtended factorModel = new FactorModelExtended("1403/02/11", "13:40", 0, BigDecimal.ZERO, BigDecimal.ZERO,
                BigDecimal.ZERO, 250000, BigDecimal.ZERO, 250000, "waiter", "restaurant", new ArrayList<FactorDetailModel>(), 57, false);
        SdkManager.StandInPrinter printer = (SdkManager.StandInPrinter) SdkManager.getInstance().getPrinterManager();
        int printedBefore = printer.printed.size();

        String result = PosUtils.printMaiaSP580(activity, "Table 4", factorModel);

        assertEquals("", result);
        assertEquals(printedBefore + 1, printer.printed.size());
        assertNotNull(printer.printed.get(printedBefore).getBitmap());
    }
}
