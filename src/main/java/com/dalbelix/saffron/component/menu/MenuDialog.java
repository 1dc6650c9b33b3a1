/*
 * Shows a titled grid of MenuModel items and reports the tapped item's unique id and data
 * container to the CEO. The dialog itself is passed as the source, and a tap does not dismiss it
 * here. The five-argument constructor runs the four-argument one first, so the views already exist
 * when it may add a hint line to the title.
 */
package com.dalbelix.saffron.component.menu;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.dalbelix.saffron.R;
import com.dalbelix.saffron.adapter.MenuListAdaptor;
import com.dalbelix.saffron.interfaces.CEO;
import com.dalbelix.saffron.model.MenuModel;

import java.util.ArrayList;

import leo.utils.StringUtils;

public class MenuDialog extends Dialog {
    CEO ceo;
    String title, reporterId;
    ArrayList<MenuModel> menuList;

    TextView txtTitle;
    GridView grdMenu;


    public MenuDialog(CEO Ceo, String Title, ArrayList<MenuModel> menuList, String reporterId) {
        super(Ceo.getContext());
        // This captures the dialog because inside the anonymous listener below, this refers to the
        // listener, not the dialog.
        final MenuDialog menu = this;

        ceo = Ceo;
        title = Title;
        this.menuList = menuList;
        this.reporterId = reporterId;

        // Android requires window features to be requested before content is set, so this call
        // must come ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.menu_dialog);


        txtTitle = findViewById(R.id.txtTitle);
        txtTitle.setText(Title);

        grdMenu = findViewById(R.id.grdMenu);
        // The adaptor is built from the same list that the click handler indexes, so a grid
        // position maps straight to a menuList entry.
        MenuListAdaptor adaptor = new MenuListAdaptor(menuList, ceo.getContext());
        grdMenu.setAdapter(adaptor);

        grdMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is looked up twice by position, so the list must not change between
                // showing the grid and the tap.
                ceo.jobDone(reporterId, menuList.get(position).getUniqueId(), menuList.get(position).getDataContainer(), menu);
            }
        });
    }

    /**
     * The hint (e.g. the customer's previous debt) is shown under the title; null shows none.
     */
    public MenuDialog(CEO Ceo, String Title, ArrayList<MenuModel> menuList, String reporterId, String hint) {
        this(Ceo, Title, menuList, reporterId);
        // With a non-blank hint, a null title shows only the hint; otherwise the hint goes on a
        // second line, as in "Pay" with "Debt 500" giving "Pay\nDebt 500".
        if (!StringUtils.isNullOrWhiteSpace(hint))
            txtTitle.setText(Title == null ? hint : Title + "\n" + hint);
    }
}
