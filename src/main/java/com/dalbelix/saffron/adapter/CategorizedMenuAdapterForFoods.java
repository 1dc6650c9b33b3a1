/*
 * Expandable-list adapter with one header per food category and, under an expanded header, one
 * child row holding a grid of that category's items. The grid is filled by a
 * CategorizedMenuItemAdapterForFoods built from the group's items, and clicks on it go to the
 * group's own listener. selectedItem picks one header to highlight and scroll to, and
 * setSelectedItem changes it and redraws.
 */
package com.dalbelix.saffron.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalbelix.saffron.R;
import com.dalbelix.saffron.model.CategorizedMenuModelForFoods;
import com.dalbelix.saffron.model.ExpandableHeightGridView;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

@SuppressWarnings({"WeakerAccess", "SimplifiableIfStatement"})
public class CategorizedMenuAdapterForFoods extends BaseExpandableListAdapter {
    // Static, so one inflater is shared by all instances, and each constructor replaces it with
    // one from its own context.
    private static LayoutInflater inflater = null;
    private Context context;
    private List<CategorizedMenuModelForFoods.CategorizedItems> dataList;
    // Index of the group drawn with the selected background; -1 means no group is selected.
    private int selectedItem = -1;
    private boolean autoFit = false;

    public CategorizedMenuAdapterForFoods(List<CategorizedMenuModelForFoods.CategorizedItems> dataList, Context context, boolean autoFit) {
        this.dataList = dataList;
        this.context = context;
        this.autoFit = autoFit;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getGroupCount() {
        return dataList != null ? dataList.size() : 0;
    }

    // A group has exactly one child, the grid, when the list is non-empty and the group's item
    // list is not null; otherwise it has zero and expanding it shows nothing.
    @Override
    public int getChildrenCount(int groupPosition) {
        return (dataList != null && dataList.size() > 0 && dataList.get(groupPosition).getItems() != null) ? 1 : 0;
    }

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
        View v;

        // convertView is not reused: a new header view is inflated on every call, from the
        // expanded or collapsed layout to match the group's state.
        v = (isExpanded) ? inflater.inflate(R.layout.categorized_menu_title_updated_expanded, parent, false) :
                inflater.inflate(R.layout.categorized_menu_title_updated_collapsed, parent, false);
        Holder holder = new Holder();
        holder.txtCategoryTitle = v.findViewById(R.id.txtTitle);

        holder.txtCategoryTitle.setText(dataList.get(groupPosition).getTitle());

        v.setTag(holder);
        // For the selected group the list is also scrolled. top is read from a view that was just
        // inflated and not yet laid out, so it is normally 0, which places the header at the top
        // of the list.
        if (groupPosition == selectedItem) {
            v.setBackgroundResource(R.drawable.menu_item_background_selected_befor);
            int top = (v == null) ? 0 : v.getTop();
            // Inside an ExpandableListView the group index must be turned into a flat row index
            // that counts the rows of expanded groups. For example, with group 0 expanded and
            // holding one child, group 1 sits at flat position 2.
            int flatPosition = (parent instanceof ExpandableListView)
                    ? ((ExpandableListView) parent).getFlatListPosition(ExpandableListView.getPackedPositionForGroup(groupPosition))
                    : groupPosition;
            ((ListView) parent).setSelectionFromTop(flatPosition, top);
        } else {
            v.setBackgroundResource(R.drawable.menu_item_background_deselector);
        }

        return v;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View v = convertView;
        Holder holder;
        if (v == null) {
            v = inflater.inflate(R.layout.categorized_menu_items, parent, false);
            holder = new Holder();
            holder.grdItems = v.findViewById(R.id.grdItems);
            v.setTag(holder);
        } else {
            holder = (Holder) v.getTag();
        }
        // A new item adapter and the group's click listener are attached on every bind, so a
        // recycled child view always shows the current group's items.
        CategorizedMenuItemAdapterForFoods categorizedMenuItemAdapter = new CategorizedMenuItemAdapterForFoods(dataList.get(groupPosition).getItems(), context);
        holder.grdItems.setAdapter(categorizedMenuItemAdapter);
        holder.grdItems.setOnItemClickListener(dataList.get(groupPosition).getListener());

        holder.grdItems.setExpanded(true);

        if (autoFit) {
            // -1 is GridView.AUTO_FIT, which lets the grid fit as many columns as its width
            // allows.
            holder.grdItems.setNumColumns(-1);
        }


        return v;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    // A dummy group is appended and then removed, with a notify after each step, so the list must
    // be mutable; it ends as it was, and the redraw shows the new selection.
    public void setSelectedItem(int position) {
        selectedItem = position;

        dataList.add(new CategorizedMenuModelForFoods.CategorizedItems(null, null, null));
        this.notifyDataSetChanged();
        dataList.remove(dataList.size() - 1);
        this.notifyDataSetChanged();
    }

    // Returns each item that appears more than once, judged by the item type's equals and
    // hashCode. For example, [A, B, A, A] gives {A}, and an empty list gives an empty set.
    public Set<CategorizedMenuModelForFoods.CategorizedItems> findDuplicates(List<CategorizedMenuModelForFoods.CategorizedItems> listContainingDuplicates) {
        final Set<CategorizedMenuModelForFoods.CategorizedItems> setToReturn = new HashSet<>();
        final Set<CategorizedMenuModelForFoods.CategorizedItems> seenItems = new HashSet<>();

        for (CategorizedMenuModelForFoods.CategorizedItems item : listContainingDuplicates) {
            if (!seenItems.add(item)) {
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
