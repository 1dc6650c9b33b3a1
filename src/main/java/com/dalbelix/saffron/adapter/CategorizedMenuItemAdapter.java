/*
 * Feeds a category's item grid. Each cell shows an item's title and description, and when the item
 * has a color string its background is painted with that color. Cells are recycled through a
 * Holder kept in the view's tag.
 */
package com.dalbelix.saffron.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalbelix.saffron.R;
import com.dalbelix.saffron.model.CategorizedMenuModel;

import java.util.List;

public class CategorizedMenuItemAdapter extends BaseAdapter {

    private List<CategorizedMenuModel.Item> dataList;
    /**
     * Static, so every instance shares one inflater, and each constructor replaces it.
     */
    private static LayoutInflater inflater;
    private Context context;
    private int selectedItem = -1;

    public CategorizedMenuItemAdapter(List<CategorizedMenuModel.Item> dataList, Context context) {
        this.dataList = dataList;
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    /**
     * Swaps in a new list and refreshes the grid; a null list shows no cells, because getCount
     * then returns 0.
     */
    public void setDataList(List<CategorizedMenuModel.Item> dataList) {
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, but getItem and getView still expect a non-null list.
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
        Holder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.categorized_menu_items_details, parent, false);
            holder = new Holder();
            holder.txtTitle = (TextView) convertView.findViewById(R.id.txtItemTitle);
            holder.txtDescription = (TextView) convertView.findViewById(R.id.txtItemDescription);
            holder.linBackground = (LinearLayout)convertView.findViewById(R.id.linBackground);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        holder.txtTitle.setText(dataList.get(position).getTitle());
        holder.txtDescription.setText(dataList.get(position).getDescription());
        if(dataList.get(position).getColor() != null)
            holder.linBackground.setBackgroundColor(Color.parseColor(dataList.get(position).getColor()));
        return convertView;

    }

    private class Holder {
        TextView txtTitle;
        TextView txtDescription;
        LinearLayout linBackground;
    }
    /**
     * Records the index, then adds and removes a blank item with a refresh after each change, so
     * the grid redraws its cells; the list must be modifiable.
     */
    public void setSelectedItem(int selected) {
        selectedItem = selected;
        dataList.add(new CategorizedMenuModel.Item(null, null, null,null,false));
        notifyDataSetChanged();
        dataList.remove(dataList.size()-1);
        notifyDataSetChanged();
    }

}
