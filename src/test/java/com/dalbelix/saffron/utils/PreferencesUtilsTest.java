package com.dalbelix.saffron.utils;

import com.dalbelix.saffron.constants.SaffaronConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

import leo.utils.MainApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The retry list of failed card payments, kept by factor id, and the web-service host and port
 * kept in the offline database.
 */
@RunWith(RobolectricTestRunner.class)
public class PreferencesUtilsTest {

    @Before
    public void setUp() {
        MainApplication.gContext = RuntimeEnvironment.getApplication();
    }

    private static HashMap<String, String> payment(String factorId, String retryCount) {
        HashMap<String, String> item = new HashMap<>();
        item.put("FactorIdTag", factorId);
        item.put("ERROR_STAGE", "ERROR_WHILE_SETTLING_INVOICE");
        item.put("retry_count", retryCount);
        return item;
    }

    @Test
    public void retryListKeepsOneEntryPerFactorAndDropsItByFactorId() {
        assertTrue(PreferencesUtils.addOrUpdateItemIntoRertryList(payment("11", "0")));
        PreferencesUtils.addOrUpdateItemIntoRertryList(payment("12", "0"));
        // a second failure of factor 11 updates its entry in place
        PreferencesUtils.addOrUpdateItemIntoRertryListConsideringFactorIdIs(payment("11", "1"), "11");

        assertEquals(2, PreferencesUtils.getRetryListItemsCount());
        assertEquals("1", PreferencesUtils.getRetryListItemsByIndex(0).get("retry_count"));

        PreferencesUtils.removeItemsWithGivenFactorID(payment("11", "1"), "11");

        assertEquals(1, PreferencesUtils.getRetryListItemsCount());
        assertEquals("12", PreferencesUtils.getRetryListItems().get(0).get("FactorIdTag"));
        assertNull(PreferencesUtils.getRetryListItemsByIndex(1));
    }

    @Test
    public void hostAndPortSavedAreLoadedBack() {
        PreferencesUtils.saveHostPort("localhost", "8081");
        SaffaronConstants.Webservice.host = "";
        SaffaronConstants.Webservice.port = "";

        PreferencesUtils.loadNetworkingConfig();

        assertEquals("localhost", SaffaronConstants.Webservice.host);
        assertEquals("8081", SaffaronConstants.Webservice.port);
    }
}
