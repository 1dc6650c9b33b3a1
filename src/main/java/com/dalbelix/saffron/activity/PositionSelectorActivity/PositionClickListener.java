/*
 * Builds the action menu for one position when its view is clicked, and opens that menu in a
 * MenuDialog. The listener keeps the item and CEO handler given to its constructor. onClick reads
 * the item's data as a PositionModel.Position and asks PositionModel which actions the position's
 * English status array allows. It also checks DataCenter permissions and login mode, then appends
 * one MenuModel per allowed action, each carrying the position and a string action code. Offering
 * a customer assignment also writes that customer into the shared DataCenter.cpn_idName map, which
 * later clicks read back.
 */
package com.dalbelix.saffron.activity.PositionSelectorActivity;

import android.util.Log;
import android.view.View;

import com.dalbelix.saffron.R;
import com.dalbelix.saffron.activity.MainActivity.MainActivity;
import com.dalbelix.saffron.component.menu.MenuDialog;
import com.dalbelix.saffron.data.DataCenter;
import com.dalbelix.saffron.interfaces.CEO;
import com.dalbelix.saffron.model.CategorizedMenuModel;
import com.dalbelix.saffron.model.IdName;
import com.dalbelix.saffron.model.MenuModel;
import com.dalbelix.saffron.model.PositionModel;
import com.dalbelix.saffron.utils.GlobalValues;

import java.util.ArrayList;

import leo.utils.StringUtils;

public class PositionClickListener  implements View.OnClickListener {

    private final static String TAG = "PositionClickListener";

    /**
     * Passed unchanged to the MenuDialog opened at the end of onClick.
     */
    CEO eventHandlerCEO;
    /**
     * Its getData() must be a PositionModel.Position, because onClick casts it without a check;
     * any other data throws ClassCastException.
     */
    CategorizedMenuModel.Item positionItem;

    public PositionClickListener(CategorizedMenuModel.Item positionItem, CEO eventHandlerCEO) {
        this.positionItem = positionItem;
        this.eventHandlerCEO = eventHandlerCEO;
    }

    @Override
    public void onClick(View v) {
        Log.d(TAG, "onItemClick");
        ArrayList<MenuModel> menu = new ArrayList<>();
        CategorizedMenuModel.Item item = positionItem;
        PositionModel.Position position = (PositionModel.Position) item.getData();

        // The status row is always the first entry. It carries the status text as its second
        // argument and code "-1", and unlike the action entries it has no "#BDBDBD" colour.
        menu.add(new MenuModel("وضعیت", position.getStatus(), null, "-1", null, position));
        // Printing requires a non-zero MainActivity.printer and the "print" permission.
        if (MainActivity.printer != 0 && DataCenter.hasPermission("print")) {
            // The inner test negates the order condition checked below, so the print entry (code
            // "8") and the order entry (code "0") never appear together. Merged positions get no
            // print entry.
            if (!(PositionModel.isValidToOrder(position.getEnglishStatusArray()) && DataCenter.hasPermission("add")) && !PositionModel.isMerged(position.getEnglishStatusArray())) {
                menu.add(new MenuModel("چاپ فاکتور", null, "#BDBDBD", "8", null, position));
            }
        }
        if (PositionModel.isValidToOrder(position.getEnglishStatusArray()) && DataCenter.hasPermission("add")) {
            menu.add(new MenuModel("سفارش", null, "#BDBDBD", "0", null, position));
        }
        if (PositionModel.isValidToEdit(position.getEnglishStatusArray()) && DataCenter.hasPermission("edit")) {
            menu.add(new MenuModel("ویرایش", null, "#BDBDBD", "1", null, position));
        }
        // Link (code "2") is refused for positions where isEdgham holds, and unlink (code "3") is
        // added only where it holds, so at most one of the two appears.
        if (PositionModel.isValidToLink(position.getEnglishStatusArray()) && !PositionModel.isEdgham(position.getEnglishStatusArray())) {
            menu.add(new MenuModel("ادغام", null, "#BDBDBD", "2", null, position));
        }
        if (PositionModel.isEdgham(position.getEnglishStatusArray())) {
            menu.add(new MenuModel("حذف ادغام", null, "#BDBDBD", "3", null, position));
        }
        // A positive deposit cost adds a code "-1" row that shows the customer name.
        if (position.getDepositCost() > 0) {
            menu.add(new MenuModel("شخص", position.SFC_CPN_Name, null, "-1", null, position, position.SFC_CPN_Name));
        }
        if (GlobalValues.ALLOW_ASSIGN_PERSON_TO_FACTOR) {
            // The test comes down to isSaffron, or a deposit cost of zero or less. Outside Saffron
            // mode, a position that has a deposit therefore gets no assign-person entry.
            if ((!DataCenter.loginModel.isSaffron && position.getDepositCost() <= 0) || DataCenter.loginModel.isSaffron) {
                // Assign-person (code "7") is offered only for positions that cannot take an order
                // and are not in the paid-but-not-freed state.
                if (!PositionModel.isValidToOrder(position.getEnglishStatusArray())) {
                    if (!PositionModel.isPaidButNotFreedUp(position.getEnglishStatusArray())) {
                        // Needs a positive SFC_CPN_ID and a non-null name before the position's
                        // own customer is used.
                        if (position.SFC_CPN_ID != 0 && position.SFC_CPN_ID > 0 && position.SFC_CPN_Name != null) {
                            Log.d("MainAct", "onItemClick: assign person");
                            menu.add(new MenuModel("انتخاب شخص", null, "#BDBDBD", "7", null, position, position.SFC_CPN_Name));
                            // Stores the customer under the position id as text, for example key
                            // "12" for id 12. The else branch below reads this key on later clicks
                            // of the same position.
                            DataCenter.cpn_idName.put(position.getId() + "", new IdName(position.SFC_CPN_ID, position.SFC_CPN_Name));
                            Log.d("MainAct", "onItemClick: deposite cost=" + position.getDepositCost());
                            Log.d(TAG, "person: " + position.SFC_CPN_Name);
                        } else {
                            Log.d("MainAct", "onItemClick: is edgham" + PositionModel.isEdgham(position.getEnglishStatusArray()));
                            // A merged position with no customer of its own gets no assign-person
                            // entry.
                            if (!PositionModel.isEdgham(position.getEnglishStatusArray())) {
                                // The name shown falls back in this order: the stored DataCenter
                                // entry, used only when MainActivity.showSelectedPerson is 1; then
                                // a non-blank attendant name; then no name at all.
                                if (DataCenter.cpn_idName.get(position.getId() + "") != null && MainActivity.showSelectedPerson == 1) {
                                    menu.add(new MenuModel("انتخاب شخص", null, "#BDBDBD", "7",
                                            null, position, DataCenter.cpn_idName.get(position.getId() + "").name));
                                } else if (!StringUtils.isNullOrWhiteSpace(position.getAttendantName())) {
                                    menu.add(new MenuModel("انتخاب شخص", null, "#BDBDBD", "7",
                                            null, position, position.getAttendantName()));
                                } else {
                                    menu.add(new MenuModel("انتخاب شخص", null, "#BDBDBD", "7",
                                            null, position));
                                }
                            }
                        }
                    }
                }
            }
        }
        if (PositionModel.isValidToRelease(position.getEnglishStatusArray())) {
            menu.add(new MenuModel("تسویه", null, "#BDBDBD", "4", null, position));
        }
        if (PositionModel.isValidToFreeUpTable(position.getEnglishStatusArray())) {
            menu.add(new MenuModel("آزاد کردن میز", null, "#BDBDBD", "9", null, position));
        }
        if (PositionModel.isValidToRelocation(position.getEnglishStatusArray())) {
            menu.add(new MenuModel("جابجایی", null, "#BDBDBD", "5", null, position));
        }
        if (PositionModel.isValidToDelete(position.getEnglishStatusArray()) && DataCenter.hasPermission("delete")) {
            // Delete (code "6") also needs the "delete" permission. It passes the alert rounded
            // drawable resource as an extra argument.
            menu.add(new MenuModel("حذف سفارش", null, "#BDBDBD", "6", null, position, com.dalbelix.saffron.R.drawable.button_alert_rounded_background));
        }
        // Entries appear in the order they were added. The dialog is titled with the position
        // title, tagged "MENU-LOCATION", and given the constructor's CEO handler.
        new MenuDialog(eventHandlerCEO, position.getTitle(), menu, "MENU-LOCATION").show();
    }

}
