/*
 * Drives an ExpandableListView of menu categories. Each group is a title row, and each group that
 * has items gets exactly one child: a grid that lists the items through a
 * CategorizedMenuItemAdapter and passes clicks to the group's own listener. setSelectedItem marks
 * a group as selected; getGroupView then gives that group the selected background and scrolls the
 * list to it.
 */
package com.dalbelix.saffron.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.dalbelix.saffron.R;
import com.dalbelix.saffron.model.CategorizedMenuModel;
import com.dalbelix.saffron.model.ExpandableHeightGridView;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CategorizedMenuAdapter extends BaseExpandableListAdapter {

    private List<CategorizedMenuModel.CategorizedItems> dataList;
    /**
     * Static, so every instance shares one inflater, and each constructor reassigns it.
     */
    private static LayoutInflater inflater;
    private Context context;
    private int selectedItem = -1;
    private boolean autoFit = false;

    public CategorizedMenuAdapter(List<CategorizedMenuModel.CategorizedItems> dataList, Context context, boolean autoFit) {
        this.dataList = dataList;
        this.context = context;
        this.autoFit = autoFit;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Returns one child per group, holding the whole item grid, so a group with 12 items still
        // reports 1; it returns none when the list is empty or the group's item list is null.
        return dataList != null && dataList.size() > 0 && dataList.get(groupPosition).getItems() != null ? 1 : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }



    @Override
    public int getGroupCount() {
        return dataList != null ? dataList.size() : 0;
    }



    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Always inflates a fresh row and ignores convertView, so each bind sets the background
        // from scratch.
        convertView = inflater.inflate(R.layout.categorized_menu_title, parent, false);
        Holder holder = new Holder();
        holder.txtCategoryTitle = (TextView) convertView.findViewById(R.id.txtTitle);
        holder.txtCategoryTitle.setText(dataList.get(groupPosition).getTitle());
        convertView.setTag(holder);
        if (groupPosition == selectedItem) {
            convertView.setBackgroundResource(R.drawable.menu_item_background_selected_befor);
            // The offset comes from the row currently on screen for this group, if any.
            ExpandableListView list = (ExpandableListView) parent;
            int flatPosition = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(groupPosition));
            // getChildAt counts from the first visible row, so flat position 7 with first visible
            // row 5 gives child 2; a group that is off screen yields null and a top of 0.
            View current = list.getChildAt(flatPosition - list.getFirstVisiblePosition());
            int top = (current == null) ? 0 : current.getTop();
            // Scroll the list to the selected group
            list.setSelectionFromTop(flatPosition, top);
        } else {
            convertView.setBackgroundResource(R.drawable.menu_item_background_deselector);
        }
            return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.categorized_menu_items, parent, false);
            holder = new Holder();
            holder.grdItems = convertView.findViewById(R.id.grdItems);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        // A new item adapter is built on every bind, so a reused row always shows the current
        // group's items.
        CategorizedMenuItemAdapter itemAdapter = new CategorizedMenuItemAdapter(dataList.get(groupPosition).getItems(), context);
        holder.grdItems.setAdapter(itemAdapter);
        holder.grdItems.setOnItemClickListener(dataList.get(groupPosition).getListener());
        holder.grdItems.setExpanded(true);
        // With autoFit, the grid works out its column count from its width; otherwise the column
        // count already set on the view is left as it is.
        if(autoFit)
            holder.grdItems.setNumColumns(ExpandableHeightGridView.AUTO_FIT);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    private class Holder {

        TextView txtCategoryTitle;
        ExpandableHeightGridView grdItems;
    }

    /**
     * Stores the selection, then appends a blank group and removes it, calling
     * notifyDataSetChanged after each change so the list rebuilds its rows and getGroupView
     * applies the new background and scroll. dataList must be modifiable: a fixed-size list from
     * Arrays.asList would throw UnsupportedOperationException on add.
     */
    public void setSelectedItem(int selected) {
        selectedItem = selected;
        dataList.add(new CategorizedMenuModel.CategorizedItems(null, null, null));
        notifyDataSetChanged();
        dataList.remove(dataList.size()-1);
        notifyDataSetChanged();


    }
    /**
     * Returns each element that occurs more than once in the list, judged by equals and hashCode;
     * set1 records what has been seen, so [a, b, a, a] gives {a}.
     */
    public  Set<CategorizedMenuModel.CategorizedItems> findDuplicates(List<CategorizedMenuModel.CategorizedItems> listContainingDuplicates)
    {
        final Set<CategorizedMenuModel.CategorizedItems> setToReturn = new HashSet<>();
        final Set<CategorizedMenuModel.CategorizedItems> set1 = new HashSet<>();

        for (CategorizedMenuModel.CategorizedItems yourInt : listContainingDuplicates)
        {
            if (!set1.add(yourInt))
            {
                setToReturn.add(yourInt);
            }
        }
        return setToReturn;
    }

}
