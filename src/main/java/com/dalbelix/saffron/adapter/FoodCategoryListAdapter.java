/*
 * Binds a list of FoodModel.FoodCategory items to a ListView, one name per row, and highlights the
 * row whose index equals selectedItem. getView inflates food_category_list only when the ListView
 * offers no recycled view, and keeps the row's TextView in a Holder stored as the view's tag.
 * setSelectedItem records the index and triggers a rebind through notifyDataSetChanged. The next
 * getView call for that index paints the row as selected and pins it in place with
 * setSelectionFromTop.
 */
package com.dalbelix.saffron.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalbelix.saffron.R;
import com.dalbelix.saffron.model.FoodModel;

import java.util.List;

public class FoodCategoryListAdapter extends BaseAdapter {

    private Context context;
    /**
     * -1 matches no position, so no row is highlighted until setSelectedItem is called.
     */
    private int selectedItem = -1;
    private List<FoodModel.FoodCategory> dataList;
    /**
     * Static, so each constructor call replaces the inflater that every instance of this adapter
     * uses.
     */
    private static LayoutInflater inflater = null;

    public FoodCategoryListAdapter(List<FoodModel.FoodCategory> _dataList,
                                 Context _context) {
        dataList = _dataList;
        context = _context;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // A null list counts as empty here, but getItem, getView and setSelectedItem all
        // dereference the list without this check.
        return (dataList == null) ? 0 : dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        Holder holder = null;

        if (vi == null) {
            vi = inflater.inflate(R.layout.food_category_list, parent, false);
            holder = new Holder();
            holder.txtCategoryName = (TextView) vi.findViewById(R.id.txtCategoryName);

            vi.setTag(holder);

        } else {
            holder = (Holder) vi.getTag();
        }

        holder.txtCategoryName.setText(dataList.get(position).getName());

        // Both branches set a background, so a recycled row never keeps the highlight of the row
        // it showed before.
        if (position == selectedItem) {
            vi.setBackgroundResource(R.drawable.menu_item_background_selected_befor);
            // Passing the row's current top offset re-selects the position without scrolling it.
            // This only works when parent is a ListView; any other parent makes the cast throw.
            int top = (vi == null) ? 0 : vi.getTop();
            ((ListView) parent).setSelectionFromTop(position, top);

        } else {
            vi.setBackgroundResource(R.drawable.menu_item_background_deselector);
        }

        return vi;
    }

    /**
     * dataList must be non-null and must support add and remove, because a fixed-size list throws
     * on the placeholder add.
     */
    public void setSelectedItem(int merchantSelectedItem) {
        this.selectedItem = merchantSelectedItem;
        // add and remove a placeholder item to force the list to redraw
        dataList.add(new FoodModel.FoodCategory(null, null));
        notifyDataSetChanged();
        dataList.remove(dataList.size() - 1);
        notifyDataSetChanged();
    }

    private class Holder {
        TextView txtCategoryName;
    }
}
