/*
 * Feeds an ExpandableListView where each group is a menu category header and its one child row is
 * a grid of that category's items. Headers are inflated anew on each call and highlighted when
 * their index equals selectedItem. Child rows reuse a holder and get a new
 * CategorizedMenuItemAdapter and the category's own item-click listener on every bind.
 * setSelectedItem stores the index and sends two data-change notifications so the list redraws.
 * findDuplicates is a standalone helper over any list of categories.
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

public class PositionsListMenuAdapterV2 extends BaseExpandableListAdapter
{
    /**
     * Only the reference is stored, so setSelectedItem's temporary add and remove act on the
     * caller's list.
     */
    private List<CategorizedMenuModel.CategorizedItems> dataList;
    /**
     * Static, so each constructor call replaces it and every instance inflates with the inflater
     * from the most recently passed context.
     */
    private static LayoutInflater inflater = null;
    private Context context;

    /**
     * -1 matches no group, because group positions start at 0, so nothing is highlighted until
     * setSelectedItem is called.
     */
    private int selectedItem = -1;
    /**
     * When false, the grid keeps the column count from its layout.
     */
    private boolean autoFit = false;

    public PositionsListMenuAdapterV2(List<CategorizedMenuModel.CategorizedItems> data, Context context, boolean autoFit)
    {
        dataList = data;
        this.context = context;
        this.autoFit = autoFit;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    @Override
    public int getGroupCount() {
        // A null list is shown as having no groups.
        if (dataList != null)
        return dataList.size();
        else return 0;
    }

    @Override
    public int getChildrenCount(int groupPosition)
    {
        // A category with null items gets no child row; groupPosition must be in range once the
        // list is non-empty.
        if(dataList == null || dataList.size() <= 0 || dataList.get(groupPosition).getItems() == null)
        {

            return 0;
        }
        else
        {
            // each category shows all its items in a single grid child
            return 1;
        }


    }

    /**
     * Groups, children and ids are not exposed through the adapter; callers read dataList
     * directly, and hasStableIds returning false fits the constant ids.
     */
    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {


        // convertView is not used, so every header gets a new view and holder, and the holder tag
        // is never read back here.
        View vi = inflater.inflate(R.layout.categorized_menu_title, parent, false);

        Holder holder = new Holder();
        holder.txtCategoryTitle = vi.findViewById(R.id.txtTitle);
        holder.txtCategoryTitle.setText(dataList.get(groupPosition).getTitle());
        vi.setTag(holder);


        // The selected header is also scrolled to the top of the list; this casts parent to
        // ExpandableListView and fails for any other parent.
        if (groupPosition == selectedItem) {
            vi.setBackgroundResource(R.drawable.menu_item_background_selected_befor);
            int top = (vi == null) ? 0 : vi.getTop();
            ExpandableListView list = (ExpandableListView) parent;
            // The group's packed position is turned into a flat list position, which is then
            // scrolled to with the header's current top as the offset.
            list.setSelectionFromTop(list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(groupPosition)), top);

        } else
            vi.setBackgroundResource(R.drawable.menu_item_background_deselector);

        return vi;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        Holder holder = null;
        View rowView;
        rowView = convertView;


        // Recycled rows carry their holder in the tag, so only a new row looks up the grid view.
        if (rowView == null) {
            rowView = inflater.inflate(R.layout.categorized_menu_items, parent, false);
            holder = new Holder();
            holder.grdItems = (ExpandableHeightGridView) rowView.findViewById(R.id.grdItems);
            rowView.setTag(holder);
        } else {
            holder = (Holder) rowView.getTag();
        }


        // A new item adapter is built on every bind, so a recycled row always shows the items of
        // the group it is now bound to.
        CategorizedMenuItemAdapter adapter = new CategorizedMenuItemAdapter(dataList.get(groupPosition).getItems(), context);

        holder.grdItems.setAdapter(adapter);
        holder.grdItems.setOnItemClickListener(dataList.get(groupPosition).getListener());
        holder.grdItems.setExpanded(true);

        // Columns change only when autoFit is true, so a recycled row keeps whatever column count
        // it already had.
        if(autoFit)
        holder.grdItems.setNumColumns(ExpandableHeightGridView.AUTO_FIT);

        return rowView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // The grid row itself is not selectable; item taps go through the grid's own click
        // listener set above.
        return false;
    }


    // adding and removing a dummy item forces the list to redraw with the new selection
    public void setSelectedItem(int selectedItem) {
        // The index is stored before the first notification so the redraw highlights the new
        // group; between the two calls the list holds one extra category with null items, which
        // getChildrenCount reports as childless.
        this.selectedItem = selectedItem;
        dataList.add(new CategorizedMenuModel.CategorizedItems(null, null, null));
        notifyDataSetChanged();
        dataList.remove(dataList.size() - 1);
        notifyDataSetChanged();
    }

    /**
     * Returns each category that occurs more than once, once each, judged by its equals and
     * hashCode; for [A, B, A, A] the result is {A}, an empty list gives an empty set, and a null
     * list throws NullPointerException.
     */
    public  Set<CategorizedMenuModel.CategorizedItems>findDuplicates(List<CategorizedMenuModel.CategorizedItems> listContainingDuplicates)
    {
        final Set<CategorizedMenuModel.CategorizedItems> setToReturn = new HashSet<>();
        final Set<CategorizedMenuModel.CategorizedItems> seenItems = new HashSet<>();

        for (CategorizedMenuModel.CategorizedItems item : listContainingDuplicates)
        {
            // HashSet.add returns false for an item already seen, so the second and later copies
            // go into the result.
            if (!seenItems.add(item))
            {
                setToReturn.add(item);
            }
        }
        return setToReturn;
    }

    private class Holder {
        TextView txtCategoryTitle;
        ExpandableHeightGridView grdItems;
    }
}
