/*
 * Binds MenuModel entries to a ListView using the menu_dialog_details layout, filling a title, a
 * secondary text line and a background for each row. getView builds each row from the model's
 * title, description, subtitle and color fields. The icon is always hidden. setDataList replaces
 * the list, and setSelectedItem stores an index and forces a rebind. Row views are recycled
 * through a Holder kept in the view's tag, so every call to getView rewrites each field it sets.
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

public class MenuListAdaptor extends BaseAdapter {

    private Context context;
    private int selectedItem = -1;
    private List<MenuModel> dataList;
    /**
     * Captured once at construction, from the platform version the app runs on.
     */
    private final int sdk = Build.VERSION.SDK_INT;
    private static LayoutInflater inflater = null;

    public MenuListAdaptor(List<MenuModel> _dataList,
                                 Context _context) {
        dataList = _dataList;
        context = _context;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Stores the given list itself rather than a copy, then asks the ListView to rebind every
     * visible row.
     */
    public void setDataList(List<MenuModel> dataList){
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Returns 0 for a null list, which lets a ListView attach this adapter before any data
        // arrives.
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
            vi = inflater.inflate(R.layout.menu_dialog_details, parent, false);
            holder = new Holder();
            holder.txtTitle = (TextView) vi.findViewById(R.id.txtTitle);
            holder.txtDescription = (TextView) vi.findViewById(R.id.txtDescription);
            holder.imgIcon = (ImageView) vi.findViewById(R.id.imgIcon);
            holder.linBackground = (LinearLayout) vi.findViewById(R.id.linBackground);

            vi.setTag(holder);

        } else {
            holder = (Holder) vi.getTag();
        }

        // Hidden unconditionally on every bind, so no row ever shows the icon.
        holder.imgIcon.setVisibility(View.GONE);
        holder.txtTitle.setText(dataList.get(position).getTitle());

        // The text and visibility set by these description checks are provisional. The subtitle
        // check below runs last and decides what the description view finally shows.
        if (dataList.get(position).getDescription() != null) {
            holder.txtDescription.setText(dataList.get(position).getDescription());
        }else{
            holder.txtDescription.setVisibility(View.GONE);
        }

        if (dataList.get(position).getDescription() == null)
            holder.txtDescription.setVisibility(View.GONE);

        // The color field is only tested for null and its value is never applied. A null color
        // resets both text colors and clears the background. Any non-null color draws the button
        // image behind the row.
        if (dataList.get(position).getColor() == null) {
            holder.txtTitle.setTextColor(context.getResources().getColor(R.color.saffron_inside_title_text));
            holder.txtDescription.setTextColor(context.getResources().getColor(R.color.saffron_inside_title_text));
            holder.txtDescription.setText(dataList.get(position).getDescription());
            holder.linBackground.setBackgroundDrawable(null);
        } else {
            holder.linBackground.setBackgroundDrawable(context.getResources().getDrawable(R.mipmap.button));
        }

        // This decides the final state of txtDescription. For example, a row with description "A"
        // and subtitle null ends up hidden, while description null and subtitle "B" ends up
        // visible showing "B".
        if (dataList.get(position).getSubTitle() != null) {
            holder.txtDescription.setVisibility(View.VISIBLE);
            holder.txtDescription.setText(dataList.get(position).getSubTitle());
        } else {
            holder.txtDescription.setVisibility(View.GONE);
        }

        return vi;
    }

    /**
     * The stored index is not read by getView here. This call still needs a non-null, resizable
     * list for the placeholder add and remove.
     */
    public void setSelectedItem(int menuItemSelected) {
        this.selectedItem = menuItemSelected;
        // add and remove a placeholder item to force the list to redraw
        dataList.add(new MenuModel(null, null, null, null, null, null));
        notifyDataSetChanged();
        dataList.remove(dataList.size() - 1);
        notifyDataSetChanged();
    }

    private class Holder {
        TextView txtTitle;
        TextView txtDescription;
        ImageView imgIcon;
        LinearLayout linBackground;
    }
}
