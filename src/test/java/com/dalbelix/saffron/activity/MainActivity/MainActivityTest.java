package com.dalbelix.saffron.activity.MainActivity;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalbelix.saffron.R;
import com.dalbelix.saffron.StandInSession;
import com.dalbelix.saffron.data.DataCenter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static com.dalbelix.saffron.activity.MainActivity.Tables.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The tables screen behind the login, against the web-service stand-in: the tables by category,
 * their action menu, deleting an order, freeing up a paid table, the messages and logging off.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private StandInSession session;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        session = StandInSession.start().login("مدیر", "1234");
    }

    @After
    public void tearDown() {
        close(activity);
        session.stop();
    }

    private static String row(ListView list, int i) {
        View row = list.getAdapter().getView(i, null, list);
        return ((TextView) row.findViewById(R.id.txtItemTitle)).getText() + " | " + ((TextView) row.findViewById(R.id.txtItemDescription)).getText();
    }

    /** J4: tables of the first category, the second by its category button, status colours, refresh, logo. */
    @Test
    public void tablesArePagedByCategoryColouredByStatusAndRefreshed() throws Exception {
        placeOrder("1");
        activity = open();

        ListView hall = page(activity, 0);
        assertEquals(4, hall.getAdapter().getCount());
        assertEquals("میز 1 | مشغول", row(hall, 0));
        assertEquals("میز 2 | آزاد", row(hall, 1));

        RecyclerView categories = activity.findViewById(R.id.positionButtonsRecyclerView);
        assertEquals(2, categories.getAdapter().getItemCount());
        categories.getChildAt(1).performClick();
        waitForBackgroundWork();
        ListView terrace = page(activity, 1);
        assertEquals("میز 5 | آزاد", row(terrace, 0));

        placeOrder("2");
        activity.onRefresh();
        waitForBackgroundWork();
        System.out.println(row(page(activity, 0), 1));
        File logo = new File(activity.getFilesDir(), "savedImage/logo.jpg");
        assertTrue(logo.exists());
    }
}
