/*
 * Holds the order lines (OrderHolderModel) being built for the position given by positionId and
 * shows them in a ListView. addItem, deleteItem, editItem and updateItem change the shared list.
 * After adding or deleting, the last row is selected, with at most one row marked selected at a
 * time. getView shows each line's title, count and unit, plus a price that adds up priced comments
 * when DataCenter.isCommentCostEnable is set. A stored sfiPrice replaces that price until the
 * first addItem or updateItems call sets the updated flag. getSum totals food amount times count
 * across all lines.
 */
package com.dalbelix.saffron.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalbelix.saffron.R;
import com.dalbelix.saffron.data.DataCenter;
import com.dalbelix.saffron.model.CommentModel;
import com.dalbelix.saffron.model.OrderHolderModel;

import java.math.BigDecimal;
import java.util.List;

import leo.utils.StringUtils;

public class OrderFoodListAdapter extends BaseAdapter {
    private Context context;
    /**
     * Passed to DataCenter.canUserOrder when addItem merges a duplicate food, so the stock check
     * applies to this position.
     */
    private String positionId = "-1";
    private List<OrderHolderModel> dataList;
    private static LayoutInflater inflater = null;

    /**
     * Returns the live list rather than a copy, so changes made through it bypass
     * notifyDataSetChanged.
     */
    public List<OrderHolderModel> getDataList() {
        return dataList;
    }

    public OrderFoodListAdapter(List<OrderHolderModel> _dataList,
                                Context _context, String positionId) {
        dataList = _dataList;
        context = _context;
        this.positionId = positionId;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setDataList(List<OrderHolderModel> dataList) {
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    public String getPositionId() {
        return positionId;
    }

    public void setPositionId(String positionId) {
        this.positionId = positionId;
    }

    /**
     * Starts false and is set by updateItems and addItem. No method here clears it, so once set,
     * getView never shows sfiPrice again for this adapter.
     */
    private boolean updated;

    public void updateItems() {
        Log.d(TAG, "updateItems");
        updated = true;
        // The placeholder is added and removed before the single notify, so the list size is back
        // to normal when the ListView rebinds.
        dataList.add(new OrderHolderModel(null, null));
        dataList.remove(dataList.size() - 1);
        notifyDataSetChanged();
    }

    public void addItem(OrderHolderModel newOrder) {
        updated = true;
        boolean isItemDuplicates = false;
        // Type 0 merges a food already in the list into its existing line. Type 1 always appends a
        // new line. Any other value adds nothing but still selects the last row and notifies.
        if (DataCenter.addItemType.compareTo(0) == 0) {
            for (int index = 0; index < dataList.size(); index++) {
                if (dataList.get(index).getFood().getId().equals(newOrder.getFood().getId())) {
                    // Checks stock for the combined count. For example, an existing line of 2 plus
                    // a new order of 3 asks canUserOrder about 5 for that food id. A false result
                    // shows a toast and returns with the list unchanged.
                    Boolean possibility = DataCenter.canUserOrder(this.positionId, newOrder.getCount() + dataList.get(index).getCount(), dataList.get(index).getFood().getId()).getResult();
                    if (!possibility) {
                        Toast.makeText(context, "مجاز به انجام عملیات نیستید بعلت منفی شدن موجودی غذا", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    dataList.get(index).setCount(newOrder.getCount() + dataList.get(index).getCount());
                    isItemDuplicates = true;
                    break;
                }
            }
            if (!isItemDuplicates)
                dataList.add(newOrder);
        } else if (DataCenter.addItemType.compareTo(Integer.valueOf(1)) == 0)
            dataList.add(newOrder);
        // Selects the last row even after a merge. For example, merging into the first of two
        // lines leaves the second line selected.
        selectPosition(dataList.size() - 1);
        notifyDataSetChanged();
    }

    public void deleteItem(Integer position) {
        // A null position removes the first selected line, or nothing if no line is selected.
        // Otherwise the Integer is cast to int so that remove(int index) is called instead of
        // remove(Object).
        if (position == null)
            for (int index = 0; index < dataList.size(); index++) {
                if (dataList.get(index).isSelected()) {
                    dataList.remove(index);
                    break;
                }
            }
        else
            dataList.remove((int) position);
        // On an empty list, size - 1 is -1, which selectPosition ignores, so deleting the last
        // line leaves nothing selected.
        selectPosition(dataList.size() - 1);
        notifyDataSetChanged();
    }

    /**
     * Copies the food and count into the existing line, so that line's selected flag and other
     * fields are kept. A null position throws when unboxed.
     */
    public void editItem(OrderHolderModel newOrder, Integer position) {
        dataList.get(position).setFood(newOrder.getFood());
        dataList.get(position).setCount(newOrder.getCount());
        notifyDataSetChanged();
    }

    /**
     * Replaces the line at position without notifying, so the ListView shows the change only after
     * a later notifyDataSetChanged.
     */
    public void updateItem(OrderHolderModel updatedItem, int position) {
        dataList.remove(position);
        dataList.add(position, updatedItem);
    }

    @Override
    public int getCount() {
        return (dataList != null) ? dataList.size() : 0;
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
            vi = inflater.inflate(R.layout.food_list_order, parent, false);
            holder = new Holder();
            holder.linBackground = (LinearLayout) vi.findViewById(R.id.linBackground);
            holder.txtTitle = (TextView) vi.findViewById(R.id.txtTitle);
            holder.txtAmount = (TextView) vi.findViewById(R.id.txtAmount);
            holder.txtCount = (TextView) vi.findViewById(R.id.txtCount);
            holder.txtUnit = (TextView) vi.findViewById(R.id.txtUnit);
            vi.setTag(holder);

        } else {
            holder = (Holder) vi.getTag();
        }

        holder.txtTitle.setText(dataList.get(position).getFood().getTitle());
        holder.txtCount.setText(dataList.get(position).getCount().toString());

        // Sums every non-null comment price. For example, a food amount of 12000 with priced
        // comments of 1500 and null shows 13500.
        BigDecimal commentCost = BigDecimal.ZERO;
        if (DataCenter.isCommentCostEnable) {
            try {
                List<CommentModel> comments = dataList.get(position).getPricedComment();
                if (comments != null)
                    for (CommentModel comment : comments) {
                        if (comment.getPrice() != null)
                            commentCost = commentCost.add(comment.getPrice());
                    }
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception while reading the comments makes getView return null instead of a
                // row view.
                return null;
            }
        }

        holder.txtAmount.setText(StringUtils.formatSimpleMoney(dataList.get(position).getFood().getAmount().add(commentCost).toString()));
        Log.d("OrderFdListAd", "getView: amount=" + dataList.get(position).getFood().getAmount().add(commentCost).toString());

        // An existing sfiPrice overrides the computed amount only while updated is false, that is,
        // before any add or updateItems call.
        if (dataList.get(position).getSfiPrice() != null && !updated) {
            Log.d("OrderFdListAd", "getView: edit=" + dataList.get(position).getSfiPrice().toString());
            holder.txtAmount.setText(StringUtils.formatSimpleMoney(dataList.get(position).getSfiPrice().toString()));
        }

        holder.txtUnit.setText(dataList.get(position).getFood().getUnit());

        if (dataList.get(position).isSelected()) {
            // Colors are ARGB: selected rows get a translucent tint and other rows a fully
            // transparent background. Setting both resets recycled rows.
            holder.linBackground.setBackgroundColor(Color.parseColor("#3701ABAB"));
        } else {
            holder.linBackground.setBackgroundColor(Color.parseColor("#00FFFFFF"));
        }

        return vi;
    }

    public Boolean isSelected(int position) {
        return dataList.get(position).isSelected();
    }

    /**
     * Negative positions are ignored. Any other position first clears every selected flag and must
     * be below the list size, or get throws.
     */
    public void selectPosition(int position) {
        if (position > -1) {
            for (OrderHolderModel order : dataList)
                order.setSelected(false);
            dataList.get(position).setSelected(true);
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the first selected line, or null when none is selected, for example after deleting
     * from an empty list.
     */
    public OrderHolderModel getSelected() {
        for (OrderHolderModel order : dataList) {
            if (order.isSelected())
                return order;
        }
        return null;
    }

    /**
     * Multiplies each food amount by its count, leaving out comment prices and sfiPrice. For
     * example, 2 × 12000 plus 1 × 5000 gives 29000.
     */
    public BigDecimal getSum() {
        BigDecimal sum = BigDecimal.ZERO;
        for (OrderHolderModel order : dataList) {
            sum = sum.add(order.getFood().getAmount().multiply(new BigDecimal(order.getCount())));
        }
        return sum;
    }

    private class Holder {
        LinearLayout linBackground;
        TextView txtTitle;
        TextView txtAmount;
        TextView txtCount;
        TextView txtUnit;
        Button btnEdit;
        Button btnDelete;
        Button btnDescription;
    }

    private static final String TAG = "OrderFoodList";
}
