package com.dalbelix.saffron.model;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The position status rules the position menus are built from.
 */
@RunWith(RobolectricTestRunner.class)
public class PositionModelStatusTest {

    private static PositionModel.Position position(String persianStatus, String englishStatus) {
        PositionModel.Position position = new PositionModel.Position("7", "T7", persianStatus, null, 0, null, 0, 0, null, 0);
        if (englishStatus != null)
            position.setEnglishStatus(englishStatus);
        return position;
    }

    @Test
    public void freePositionTakesOrdersAndLinksOnly() {
        String[] status = position("\u0622\u0632\u0627\u062f", null).getEnglishStatusArray();

        assertTrue(PositionModel.isValidToOrder(status));
        assertTrue(PositionModel.isValidToLink(status));
        assertFalse(PositionModel.isValidToEdit(status));
        assertFalse(PositionModel.isValidToRelease(status));
        assertFalse(PositionModel.isValidToDelete(status));
        assertFalse(PositionModel.isValidToFreeUpTable(status));
        assertFalse(PositionModel.isMerged(status));
    }

    @Test
    public void busyMergedPositionIsEditedSettledAndUnlinkedButNotOrdered() {
        // "busy" on one line, "has been merged" on the next, read from the Persian text
        String[] status = position("\u0645\u0634\u063a\u0648\u0644\n\u0627\u062f\u063a\u0627\u0645 \u0634\u062f\u0647 \u0627\u0633\u062a", null).getEnglishStatusArray();

        assertTrue(PositionModel.isValidToRelease(status));
        assertTrue(PositionModel.isValidToEdit(status));
        assertTrue(PositionModel.isValidToRelocation(status));
        assertTrue(PositionModel.isMerged(status));
        assertTrue(PositionModel.isEdgham(status));
        assertFalse(PositionModel.isValidToOrder(status));
        assertFalse(PositionModel.isPaidButNotFreedUp(status));
    }

    @Test
    public void paidPositionIsOnlyFreedUpAndTheEnglishStatusWinsOverThePersianText() {
        // the Persian text is stale (still "busy"); the English status from the server is used
        String[] status = position("\u0645\u0634\u063a\u0648\u0644", "Paid").getEnglishStatusArray();

        assertTrue(PositionModel.isPaidButNotFreedUp(status));
        assertTrue(PositionModel.isValidToFreeUpTable(status));
        assertFalse(PositionModel.isValidToRelease(status));
        assertFalse(PositionModel.isValidToOrder(status));
        assertFalse(PositionModel.isValidToDelete(status));
    }
}
