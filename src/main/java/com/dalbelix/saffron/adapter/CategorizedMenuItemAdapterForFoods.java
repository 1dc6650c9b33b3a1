/*
 * Grid adapter that shows each food item's title and remaining count. Items with no stock are
 * greyed out when DataCenter.DISABLE_FINISHED_FOODS is 1, and rows that carry their own color are
 * tinted with it. Row views are recycled through a Holder stored as the view tag.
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
import com.dalbelix.saffron.data.DataCenter;
import com.dalbelix.saffron.model.CategorizedMenuModelForFoods;

import java.util.List;

@SuppressWarnings("FieldCanBeLocal")
public class CategorizedMenuItemAdapterForFoods extends BaseAdapter {

    /**
     * Static and shared by all instances; each constructor replaces it.
     */
    private static LayoutInflater inflater = null;
    private Context context;
    private List<CategorizedMenuModelForFoods.Item> dataList;
    private int selectedItem = -1;

    public CategorizedMenuItemAdapterForFoods(List<CategorizedMenuModelForFoods.Item> dataList, Context context) {
        this.dataList = dataList;
        this.context = context;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Replaces the list reference and redraws; a null list shows no rows.
     */
    public void setDataList(List<CategorizedMenuModelForFoods.Item> dataList) {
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
            v = inflater.inflate(R.layout.categorized_menu_items_food_details, parent, false);
            holder = new Holder();
            holder.txtTitle = v.findViewById(R.id.txtItemTitle);
            holder.txtDescription = v.findViewById(R.id.txtItemDescription);
            holder.buttonBackground = v.findViewById(R.id.itemBackground);
            holder.linBackground = v.findViewById(R.id.linBackground);
            v.setTag(holder);
        } else {
            holder = (Holder) v.getTag();
        }
        holder.txtTitle.setText(dataList.get(position).getTitle());
        // The count is shown through string concatenation, so a null count appears as the text
        // "null", while the check below treats it as 0.
        holder.txtDescription.setText(dataList.get(position).getRemainingCount() + "");

        // Set the background to disabled color if we're supposed to disable the food
        Integer remainingCount = dataList.get(position).getRemainingCount();
        // A null count is treated as sold out. For example, null becomes 0, and with the flag at 1
        // the disabled background and the error-colored count are used.
        if (remainingCount == null)
            remainingCount = 0;
        // Both branches set the background and the text color, so a recycled view never keeps the
        // styling of the row it showed before.
        if (remainingCount <= 0 && DataCenter.DISABLE_FINISHED_FOODS == 1) {
            holder.buttonBackground.setBackgroundResource(R.drawable.background_rounded_for_food_item_disabled);
            holder.txtDescription.setTextColor(context.getResources().getColor(R.color.design_default_color_error));
        } else {
            holder.buttonBackground.setBackgroundResource(R.drawable.background_rounded_for_food_item);
            holder.txtDescription.setTextColor(Color.parseColor("#858585"));
        }


        // Color.parseColor takes strings such as "#RRGGBB" and throws IllegalArgumentException for
        // a string it cannot parse.
        if (dataList.get(position).getColor() != null) {
            holder.linBackground.setBackgroundColor(Color.parseColor(dataList.get(position).getColor()));
        }

        return v;
    }

    /**
     * The dummy item is added and then removed, with a notify after each, so the list must be
     * mutable and the grid redraws twice.
     */
    public void setSelectedItem(int position) {
        selectedItem = position;
        dataList.add(new CategorizedMenuModelForFoods.Item(null, null, null, null, false));
        this.notifyDataSetChanged();
        dataList.remove(dataList.size() - 1);
        this.notifyDataSetChanged();
    }

    private class Holder {
        TextView txtTitle, txtDescription;
        View buttonBackground;
        LinearLayout linBackground;
    }
}
