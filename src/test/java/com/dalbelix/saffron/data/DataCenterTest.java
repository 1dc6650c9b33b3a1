/*
 * Calls DataCenter directly against a StandInServer on a port the OS picks, with no activities.
 * setUp rebuilds the state a login leaves, by setting the host and port, device id, user id,
 * SRE_ID, additional info, item type and priced comments. It also picks table1 out of area "1" of
 * getAllPosition. newOrder builds the order, serverTotal asks the server for its price through
 * fetchFactorAmount, and submitOrder must be sent that exact total. A null from submitOrder means
 * accepted, while the tests check the two refusal codes "UPDATE" and "UPDATE-FACTOR".
 */
package com.dalbelix.saffron.data;

import com.dalbelix.saffron.model.CommentModel;
import com.dalbelix.saffron.model.FoodModel;
import com.dalbelix.saffron.model.InvoiceHeadings;
import com.dalbelix.saffron.model.OrderHolderModel;
import com.dalbelix.saffron.model.PositionModel.Position;
import com.dalbelix.saffron.model.WebServiceResult;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import leo.utils.MainApplication;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The rules DataCenter carries, through the web-service stand-in on a free port. Each test starts
 * behind the login (the stand-in refuses Validate), with the state a login leaves: user, device id,
 * permissions, menu and priced comments.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DataCenterTest {

    private StandInServer standIn;
    private Position table1;

    @Before
    public void setUp() throws Exception {
        // DataCenter gets its context from this static, so it is set before any other call.
        MainApplication.gContext = RuntimeEnvironment.getApplication();
        // Port 0 lets the server take any free port, and getPort reads the chosen one back.
        standIn = new StandInServer(0);
        standIn.start();
        DataCenter.setHostPort("127.0.0.1", String.valueOf(standIn.getPort()));
        DataCenter.setUniqueId("test-device");
        DataCenter.setUserId(1);
        // SRE_ID is static, so each test sets it instead of inheriting another test's value.
        DataCenter.SRE_ID = 0;
        assertTrue(DataCenter.getAdditionalInfo());
        DataCenter.updateAddItemType();
        DataCenter.getPricedComments();
        // table1 stays null unless area "1" holds a position with id 1.
        for (Position position : DataCenter.getAllPosition().get("1"))
            if (position.getId() == 1)
                table1 = position;
    }

    @After
    public void tearDown() {
        standIn.stop();
    }

    /** Two kebabs with extra bread and a note, and a salad, as the ordering screen holds them. */
    private List<OrderHolderModel> newOrder() {
        OrderHolderModel kebab = new OrderHolderModel(FoodModel.getFood("101"), 2);
        for (CommentModel comment : DataCenter.commentModelList)
            if (comment.getComment().equals("نان اضافه"))
                kebab.setPricedComment(comment);
        kebab.setDescription("بدون پیاز");
        List<OrderHolderModel> order = new ArrayList<>();
        order.add(kebab);
        order.add(new OrderHolderModel(FoodModel.getFood("201"), 1));
        return order;
    }

    private BigDecimal serverTotal(List<OrderHolderModel> order, boolean isAdd) {
        // Desk "1" and two customers, the same values submitOrder is later given.
        WebServiceResult<InvoiceHeadings> headings = DataCenter.fetchFactorAmount(order, isAdd, "1", 2, -1, 0, 0);
        assertEquals(0, headings.getErrorCode());
        return headings.getResult().Total;
    }

    @Test
    public void staleTotalAsksToReprice() {
        BigDecimal total = serverTotal(newOrder(), true);
        // A total one below the server's price is answered with "UPDATE".
        assertEquals("UPDATE", DataCenter.submitOrder(table1, -1, newOrder(), 2, false, total.subtract(BigDecimal.ONE), null, 0, 0, true));
    }

    @Test
    public void invoiceChangedMeanwhileAsksToReload() throws Exception {
        BigDecimal total = serverTotal(newOrder(), true);
        assertNull(DataCenter.submitOrder(table1, -1, newOrder(), 2, false, total, null, 0, 0, true));
        // The first submit is accepted, and the invoice's LastEditedTime is read back for the
        // edit.
        String lastEditedTime = new JSONObject(DataCenter.getOrder("1").result).getString("LastEditedTime");

        List<OrderHolderModel> edited = newOrder();
        // Raising the second item's count changes the price. The edit is then priced with isAdd
        // false.
        edited.get(1).setCount(3);
        BigDecimal editedTotal = serverTotal(edited, false);
        // The edit sent with the current LastEditedTime is accepted. Sending the old order again
        // with that same, now outdated, time is answered with "UPDATE-FACTOR".
        assertNull(DataCenter.submitOrder(table1, -1, edited, 2, true, editedTotal, lastEditedTime, 0, 0, true));
        // a second terminal still holding the first version of the invoice
        assertEquals("UPDATE-FACTOR", DataCenter.submitOrder(table1, -1, newOrder(), 2, true, total, lastEditedTime, 0, 0, true));
    }}
