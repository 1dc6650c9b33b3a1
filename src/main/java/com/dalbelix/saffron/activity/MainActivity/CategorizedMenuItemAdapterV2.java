/*
 * Shows a list of categorized menu items, inflating one row per item, colouring its title,
 * description and rounded background from the item, and sending taps on any part of the row to one
 * click callback. The data list is kept by reference and can be replaced with setDataList.
 * setSelectedItem records a position and forces a redraw by briefly appending and then removing a
 * placeholder item, so any list given to this adapter must allow add and remove.
 */
package com.dalbelix.saffron.activity.MainActivity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalbelix.saffron.R;
import com.dalbelix.saffron.activity.PositionSelectorActivity.OnCategorizedItemClickListener;
import com.dalbelix.saffron.model.CategorizedMenuModel;

import java.util.List;

public class CategorizedMenuItemAdapterV2 extends BaseAdapter {
    /**
     * Static, so each new adapter replaces it with an inflater from its own context.
     */
    private static LayoutInflater inflater = null;
    /**
     * Last position passed to setSelectedItem; starts at -1.
     */
    private int selectedItem = -1;
    private List<CategorizedMenuModel.Item> dataList;
    private Context context;
    private OnCategorizedItemClickListener onCategorizedItemClickListener;

    public CategorizedMenuItemAdapterV2(List<CategorizedMenuModel.Item> categorizedMenuModelList, Context context, OnCategorizedItemClickListener listener) {
        super();
        dataList = categorizedMenuModelList;
        this.context = context;
        onCategorizedItemClickListener = listener;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setDataList(List<CategorizedMenuModel.Item> dataList) {
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows instead of throwing.
        int tmp = dataList == null ? 0 : dataList.size();
        Log.v("DBG_TAG", "CategorizedMenuItemAdapterV2- getCount - Size:" + tmp);
        return tmp;
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Log.v("DBG_TAG", "CategorizedMenuItemAdapterV2- getView - Index:" + position);
        final Holder holder;
        View vi = convertView;

        final CategorizedMenuModel.Item model = dataList.get(position);
        // A row is inflated only when no recycled view is offered; a recycled row reuses the
        // holder stored in its tag, so every field below must be set again for each position.
        if (vi == null) {
            vi = inflater.inflate(R.layout.categorized_menu_items_details, parent, false);
            holder = new Holder();
            holder.txtTitle = (TextView) vi.findViewById(R.id.txtItemTitle);
            holder.txtDescription = (TextView) vi.findViewById(R.id.txtItemDescription);
            holder.itemBackground = vi.findViewById(R.id.itemBackground);
            holder.linerLayoutParentBackground = (LinearLayout) vi.findViewById(R.id.linerLayoutParentBackground);
            vi.setTag(holder);

        } else {
            holder = (Holder) vi.getTag();
        }

        // set text and background colors
        int titleAndDescriptionTextColor = model.getTextColor();
        // mutate() gives this row its own drawable state, so the colour set on its background does
        // not spread to other rows sharing that drawable; the background must be a
        // GradientDrawable or the cast fails.
        holder.txtTitle.setTextColor(titleAndDescriptionTextColor);
        ((GradientDrawable) holder.itemBackground.getBackground().mutate()).setColor(model.getBackgroundColor());

        holder.txtDescription.setTextColor(titleAndDescriptionTextColor);

        holder.txtTitle.setText(model.getTitle());

        // A null description clears the field so a recycled row does not keep the previous item's
        // text.
        if (model.getDescription() != null)
            holder.txtDescription.setText(model.getDescription() + "");
        else
            holder.txtDescription.setText("");

        // Each bind creates a listener that holds this position's model, so a recycled row reports
        // the item it now shows; with no callback set, taps do nothing.
        final View.OnClickListener listener = v -> {
            if (onCategorizedItemClickListener != null)
                onCategorizedItemClickListener.categorizedItemClicked(model);
        };

        holder.txtDescription.setOnClickListener(listener);
        holder.txtTitle.setOnClickListener(listener);
        holder.linerLayoutParentBackground.setOnClickListener(listener);
        holder.itemBackground.setOnClickListener(listener);
        return vi;
    }

    public void setSelectedItem(int position) {
        selectedItem = position;
        // add and remove a placeholder item to force the list to redraw
        dataList.add(new CategorizedMenuModel.Item(null, null, null, null, false));
        // The extra item changes the reported count, so the first notification makes the list
        // redraw its rows; the item is then removed and the list notified again. An unmodifiable
        // list such as one from Arrays.asList would throw on add.
        notifyDataSetChanged();
        dataList.remove(dataList.size() - 1);
        notifyDataSetChanged();
    }

    /**
     * Caches a row's child views so getView skips findViewById on recycled rows.
     */
    private class Holder {
        TextView txtTitle;
        TextView txtDescription;
        public View itemBackground;
        LinearLayout linerLayoutParentBackground;
    }
}
