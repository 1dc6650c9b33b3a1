/*
 * List adapter that shows each menu item's title and description in a recycled row, using a Holder
 * stored as the view tag. The list can be swapped with setDataList, and setSelectedItem forces a
 * redraw.
 */
package com.dalbelix.saffron.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalbelix.saffron.R;
import com.dalbelix.saffron.model.CategorizedMenuModel;

import java.util.List;

@SuppressWarnings("FieldCanBeLocal")
public class CategorizedMenuItemAdapterV2 extends BaseAdapter {

    /**
     * Static and shared by all instances; each constructor replaces it with one from its own
     * context.
     */
    private static LayoutInflater inflater = null;
    private Context context;
    private List<CategorizedMenuModel.Item> dataList;
    private int selectedItem = -1;

    public CategorizedMenuItemAdapterV2(List<CategorizedMenuModel.Item> dataList, Context context) {
        this.dataList = dataList;
        this.context = context;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * A null list is allowed and gives zero rows through getCount.
     */
    public void setDataList(List<CategorizedMenuModel.Item> dataList) {
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dataList == null ? 0 : dataList.size();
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

        View v = convertView;
        Holder holder;

        if (v == null) {
            v = inflater.inflate(R.layout.categorized_menu_items_details, parent, false);
            holder = new Holder();
            holder.txtTitle = v.findViewById(R.id.txtItemTitle);
            holder.txtDescription = v.findViewById(R.id.txtItemDescription);
            holder.linBackground = v.findViewById(R.id.linBackground);
            v.setTag(holder);
        } else {
            holder = (Holder) v.getTag();
        }
        holder.txtTitle.setText(dataList.get(position).getTitle());

        // A null description clears the text explicitly, so a recycled row does not keep the
        // previous item's description.
        if (dataList.get(position).getDescription() != null)
            holder.txtDescription.setText("" + dataList.get(position).getDescription());
        else
            holder.txtDescription.setText("");

        return v;
    }

    /**
     * Appending and then removing a dummy item, each followed by a notify, needs a mutable list
     * and leaves the list as it was.
     */
    public void setSelectedItem(int position) {
        selectedItem = position;
        dataList.add(new CategorizedMenuModel.Item(null, null, null, null, false));
        this.notifyDataSetChanged();
        dataList.remove(dataList.size() - 1);
        this.notifyDataSetChanged();
    }

    private class Holder {
        TextView txtTitle, txtDescription;
        LinearLayout linBackground;
    }
}
