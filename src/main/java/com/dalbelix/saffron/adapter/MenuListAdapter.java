/*
 * List adapter for menu rows that shows an optional icon, a title, and a second line taken from
 * the description or, when that is blank, from the subtitle. A null color marks an item as
 * disabled, and it is drawn with grey text. Otherwise the item's own background resource or a
 * default one is used. Rows are recycled through a tagged Holder, so every visibility is set
 * afresh on each bind.
 */
package com.dalbelix.saffron.adapter;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalbelix.saffron.R;
import com.dalbelix.saffron.model.MenuModel;

import java.util.List;

@SuppressWarnings({"FieldCanBeLocal", "UnnecessaryInterfaceModifier"})
public class MenuListAdapter extends BaseAdapter {

    // Static and shared by all instances; each constructor replaces it.
    private static LayoutInflater inflater = null;
    private final int sdk = Build.VERSION.SDK_INT;
    private Context context;
    private List<MenuModel> dataList;
    private int selectedItem = -1;

    public MenuListAdapter(List<MenuModel> dataList, Context context) {
        this.dataList = dataList;
        this.context = context;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setDataList(List<MenuModel> dataList) {
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    public int getCount() {
        return dataList == null ? 0 : dataList.size();
    }

    public Object getItem(int position) {
        return dataList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        View v = convertView;
        Holder holder;

        if (v == null) {
            v = inflater.inflate(R.layout.menu_dialog_details, parent, false);
            holder = new Holder();
            holder.txtTitle = v.findViewById(R.id.txtTitle);
            holder.txtDescription = v.findViewById(R.id.txtDescription);
            holder.imgIcon = v.findViewById(R.id.imgIcon);
            holder.linBackground = v.findViewById(R.id.linBackground);
            v.setTag(holder);
        } else {
            holder = (Holder) v.getTag();
        }

        // Hidden first, then shown only when the item has an icon resource.
        holder.imgIcon.setVisibility(View.GONE);
        MenuModel menuModelDateItem = dataList.get(position);

        if (menuModelDateItem.getIcon() != null) {
            holder.imgIcon.setVisibility(View.VISIBLE);
            holder.imgIcon.setImageResource(menuModelDateItem.getIcon());
        } else {
            holder.imgIcon.setVisibility(View.GONE);

        }

        holder.txtTitle.setText(menuModelDateItem.getTitle());
        // Reset to visible because a recycled row may have been hidden; the checks below hide it
        // again when needed.
        holder.txtDescription.setVisibility(View.VISIBLE);

        if (menuModelDateItem.getDescription() != null)
            holder.txtDescription.setText(menuModelDateItem.getDescription());
        else
            holder.txtDescription.setVisibility(View.GONE);

        if (menuModelDateItem.getDescription() == null)
            holder.txtDescription.setVisibility(View.GONE);

        // Disabled style: both texts get the disabled color and the description is set again,
        // possibly to null, which the subtitle step below may still replace. For enabled items the
        // background falls back to menu_button_background.
        if (menuModelDateItem.getColor() == null) {

            holder.txtTitle.setTextColor(context.getResources().getColor(R.color.button_disabled_text_color));
            holder.txtDescription.setTextColor(context.getResources().getColor(R.color.button_disabled_text_color));
            holder.txtDescription.setText(menuModelDateItem.getDescription());
        } else {
            if (menuModelDateItem.getBackgroundResourceId() != null)
                holder.linBackground.setBackgroundResource(menuModelDateItem.getBackgroundResourceId());
            else
                holder.linBackground.setBackgroundResource(R.drawable.menu_button_background);
        }
        // When the description is null or blank, the subtitle takes its place; with neither
        // present, the text view is hidden. Visibility is reset to visible above for every row.
        if (menuModelDateItem.getDescription() == null || menuModelDateItem.getDescription().trim().equals("")) {
            // For example, a description of "  " with subtitle "Soup" shows "Soup", and a null
            // description with a null subtitle hides the second line.
            if (menuModelDateItem.getSubTitle() != null) {
                holder.txtDescription.setVisibility(View.VISIBLE);
                holder.txtDescription.setText(menuModelDateItem.getSubTitle());
            } else {
                holder.txtDescription.setVisibility(View.GONE);
            }
        }
        return v;
    }

    // The dummy MenuModel of six nulls is added and then removed, with a notify after each, so the
    // list must be mutable.
    public void setSelectedItem(int position) {
        selectedItem = position;
        dataList.add(new MenuModel(null, null, null, null, null, null));
        this.notifyDataSetChanged();
        dataList.remove(dataList.size() - 1);
        this.notifyDataSetChanged();
    }

    private class Holder {
        ImageView imgIcon;
        TextView txtTitle, txtDescription;
        LinearLayout linBackground;
    }
}
