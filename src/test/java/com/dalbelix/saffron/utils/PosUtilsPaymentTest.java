package com.dalbelix.saffron.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dalbelix.saffron.activity.ResultActivity;
import com.dalbelix.saffron.constants.SaffaronConstants;
import com.dalbelix.saffron.model.FactorModelExtended;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.HashMap;

import leo.utils.MainApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * A card payment on the Sadad PAX A910: PosUtils starts the acquirer's application for request
 * 2599, its answer comes back as an activity result, and the result screen is started with the
 * extras ResultActivity reads.
 */
@RunWith(RobolectricTestRunner.class)
public class PosUtilsPaymentTest {

    /** Joins the 2599 answer as MainActivity.onActivityResult does. */
    public static class PayingActivity extends Activity {
        final PosUtils.SadadPaxA910PosUtils sadadPaxA910PosUtils = new PosUtils.SadadPaxA910PosUtils();

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            if (requestCode == 2599) {
                if (resultCode == 0 || resultCode == 400)
                    sadadPaxA910PosUtils.onPaymentCanceled();
                else if (data != null && data.getExtras() != null)
                    sadadPaxA910PosUtils.onPaymentResult(data.getExtras());
                else
                    sadadPaxA910PosUtils.onPaymentResult(null);
            }
        }
    }

    private PayingActivity activity;
    private ShadowActivity shadowActivity;

    @Before
    public void setUp() {
        MainApplication.gContext = RuntimeEnvironment.getApplication();
        PreferencesUtils.saveAndroidPosEnabledIntoPreferences(true);
        PreferencesUtils.saveAndroidPosType(PreferencesUtils.AndroidPosType.SADAD_PAX_A910);
        activity = Robolectric.buildActivity(PayingActivity.class).setup().get();
        shadowActivity = shadowOf(activity);
    }

    private ShadowActivity.IntentForResult pay() {
        FactorModelExtended factorModel = new FactorModelExtended();
        factorModel.setSfcNo(57);
        PosUtils.startPayment(activity, 1250000L, 901L, factorModel, "Table 4", "12", false,
                new PosUtils.PardakhtNovinPosUtils(), new PosUtils.TotanPosUtils(), new PosUtils.PECP1000PosUtils(),
                new PosUtils.SZZTPMDPosUtils(), new PosUtils.MaiaSP580PosUtils(), activity.sadadPaxA910PosUtils,
                new PosUtils.NewlandN910PosUtils(), new PosUtils.UrovoI9100OmidpayPosUtils(), new PosUtils.P10BehPardakhtPosUtils());
        ShadowActivity.IntentForResult request = shadowActivity.getNextStartedActivityForResult();
        assertNotNull(request);
        assertEquals(PosUtils.SADAD_PAX_A910_REQUEST_CODE, request.requestCode);
        assertEquals("1250000", request.intent.getStringExtra("amount"));
        return request;
    }

    @Test
    public void paidAnswerReachesResultActivityExtras() {
        ShadowActivity.IntentForResult request = pay();

        Bundle answer = new Bundle();
        answer.putInt("result", 0);
        answer.putString("rrn", "730012345678");
        answer.putString("totalAmount", "1250000");
        shadowActivity.receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtras(answer));

        Intent result = shadowActivity.getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(ResultActivity.PaymentSucceed, result.getIntExtra("paymentStatus", -1));
        assertEquals(901L, result.getLongExtra("factorID", -1));
        assertEquals(PreferencesUtils.AndroidPosType.SADAD_PAX_A910.ordinal(), result.getIntExtra("pspId", -1));
        assertEquals("Table 4", result.getStringExtra(SaffaronConstants.ActivityKeys.POSITION_TITLE));
        assertEquals("12", result.getStringExtra(SaffaronConstants.ActivityKeys.POSITION_ID));
        HashMap<String, String> paymentMsg = (HashMap<String, String>) result.getSerializableExtra("paymentMsg");
        assertEquals("730012345678", paymentMsg.get("reserveNumber"));
        assertEquals("1250000", paymentMsg.get("amount"));
        assertEquals("12", paymentMsg.get("deskId"));
        assertEquals("901", paymentMsg.get("FactorIdTag"));
        FactorModelExtended factorModel = (FactorModelExtended) Parcels.unwrap(result.getParcelableExtra("factorModel"));
        assertEquals(57, factorModel.getSfcNo());
    }

    @Test
    public void cancelledAnswerReachesResultActivityAsCancelled() {
        ShadowActivity.IntentForResult request = pay();

        shadowActivity.receiveResult(request.intent, 0, null);

        Intent result = shadowActivity.getNextStartedActivity();
        assertEquals(ResultActivity.PaymentCancelled, result.getIntExtra("paymentStatus", -1));
        HashMap<String, String> paymentMsg = (HashMap<String, String>) result.getSerializableExtra("paymentMsg");
        assertEquals("57", paymentMsg.get("reserveNumber"));
        assertEquals("1250000", paymentMsg.get("amount"));
    }
}
