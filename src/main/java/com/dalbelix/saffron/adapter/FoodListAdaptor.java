/*
 * Binds FoodModel.Food items to a ListView, one row per food, using the food_list layout. Each row
 * shows the title and a single labelled line built from the price, the remaining count and the
 * unit. The row at selectedItem gets the selected background. setDataList swaps the whole list,
 * and setSelectedItem stores the index and forces a rebind. In both cases the ListView calls
 * getView again, and each call reuses the Holder cached in the recycled view's tag.
 */
package com.dalbelix.saffron.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalbelix.saffron.R;
import com.dalbelix.saffron.model.FoodModel;

import java.util.List;

public class FoodListAdaptor extends BaseAdapter {

    private Context context;
    private int selectedItem = -1;
    private List<FoodModel.Food> dataList;
    /**
     * Static and overwritten by every constructor, so all instances share the inflater from the
     * most recently constructed one.
     */
    private static LayoutInflater inflater = null;

    public FoodListAdaptor(List<FoodModel.Food> _dataList,
                               Context _context) {
        dataList = _dataList;
        context = _context;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Replaces the reference rather than copying it, so later changes the caller makes to this
     * list show up after the next notify.
     */
    public void setDataList(List<FoodModel.Food> dataList){
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Treats a null list as zero rows. The other methods still expect a non-null list.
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
            vi = inflater.inflate(R.layout.food_list, parent, false);
            holder = new Holder();
            holder.txtTitle = (TextView) vi.findViewById(R.id.txtFoodTitle);
            holder.txtAmount = (TextView) vi.findViewById(R.id.txtFoodAmount);

            vi.setTag(holder);

        } else {
            holder = (Holder) vi.getTag();
        }

        holder.txtTitle.setText(dataList.get(position).getTitle());
        // The remaining count is concatenated straight onto the unit with no separator.
        // getRemainingCount must be non-null or toString throws, and a null amount or unit appears
        // as the text "null".
        holder.txtAmount.setText("قیمت : " + dataList.get(position).getAmount() + "  موجودی باقیمانده : " + dataList.get(position).getRemainingCount().toString() + dataList.get(position).getUnit());

        // Setting the background in both branches resets recycled rows. A row is highlighted only
        // when its position exactly equals selectedItem, so the initial -1 highlights nothing.
        if (position == selectedItem) {
            vi.setBackgroundResource(R.drawable.menu_item_background_selected_befor);
        } else {
            vi.setBackgroundResource(R.drawable.menu_item_background_deselector);
        }
        return vi;
    }

    /**
     * dataList must be non-null and resizable, since the placeholder Food is appended and then
     * removed from the caller's own list.
     */
    public void setSelectedItem(int menuItemSelected) {
        this.selectedItem = menuItemSelected;
        // add and remove a placeholder item to force the list to redraw
        dataList.add(new FoodModel.Food(null, null, null, null, null, null, 0, 0.0));
        notifyDataSetChanged();
        dataList.remove(dataList.size() - 1);
        notifyDataSetChanged();
    }

    private class Holder {
        TextView txtTitle;
        TextView txtAmount;
    }
}
