/*
 * Supplies a printable view that shows a list of strings. The constructor copies the items into
 * its own list, and toView inflates a layout, fills its ListView through an ArrayAdapter and sets
 * the list's height from the item count.
 */
package com.dalbelix.saffron.Helper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;

import com.lanmedor.sdk.hybrid.api.PrintableData;
import com.dalbelix.saffron.R;

import java.util.ArrayList;
import java.util.Arrays;

public class ListPrintableData implements PrintableData {

    private ArrayList<String> items = new ArrayList<>();

    /**
     *
     * @param items: ListInfo for print
     */
    public ListPrintableData(@NonNull String... items) {
        // Copies the varargs into a new mutable list, which replaces the empty initial one.
        this.items = new ArrayList<>(Arrays.asList(items));
    }

    /**
     *
     * @return view for print, a list of the items.
     */
    @Override
    public View toView(Context context) {
        View content = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.list_printable_data, null);

        ArrayAdapter<String> itemsAdapter =
                new ArrayAdapter<>(context, R.layout.list_item, items);
        ListView listView = (ListView) content.findViewById(R.id.lv_test);
        listView.setAdapter(itemsAdapter);

        //Set height of ListView
        ViewGroup.LayoutParams par = listView.getLayoutParams();
        // Uses a fixed 55 pixels per item, so 4 items give a height of 220 and an empty list gives
        // 0.
        par.height = (55) * items.size();
        listView.setLayoutParams(par);

        return content;
    }
}
