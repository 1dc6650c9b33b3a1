/*
 * Binds a list of positions to list rows, showing each one's title and status and, when options
 * are enabled, six action buttons whose visibility follows PositionModel's status checks. The row
 * buttons do one of four things: start PositionSelectorActivity for a result, open
 * OrderNewActivity for a new or edited order, unlink through DataCenter, or show a settlement
 * MenuDialog. Click handlers look the row up again by index through
 * PositionModel.getPositionList(categoryId) rather than through dataList, so both lists are
 * expected to share the same order. The highlighted row is tracked by index in selectedItem and
 * applied on every bind.
 */
package com.dalbelix.saffron.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalbelix.saffron.MainActivity;
import com.dalbelix.saffron.OrderNewActivity;
import com.dalbelix.saffron.PositionSelectorActivity;
import com.dalbelix.saffron.R;
import com.dalbelix.saffron.component.menu.MenuDialog;
import com.dalbelix.saffron.constants.SaffaronConstants;
import com.dalbelix.saffron.data.DataCenter;
import com.dalbelix.saffron.model.FoodModel;
import com.dalbelix.saffron.model.MenuModel;
import com.dalbelix.saffron.model.OrderHolderModel;
import com.dalbelix.saffron.model.PositionModel;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import leo.utils.SafeBox;
import leo.utils.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PositionListAdaptor extends BaseAdapter {

    /**
     * Static, so it is shared by every instance; each constructor replaces it with an inflater
     * from its own context.
     */
    private static LayoutInflater inflater = null;
    private List<PositionModel.Position> dataList;
    private Context context;

    /**
     * -1 means no row is highlighted, because getView compares this against row indices, which
     * start at 0.
     */
    private int selectedItem = -1;
    /**
     * When false, getView hides every action button with GONE and attaches no click listeners.
     */
    private Boolean showOptions = true;
    private Boolean statusSensitive = false;
    /**
     * Passed to PositionModel.getPositionList in every click handler and at bind time, and
     * forwarded to OrderNewActivity.
     */
    private String categoryId;

    /**
     * Leaves showOptions true and statusSensitive false.
     */
    public PositionListAdaptor(List<PositionModel.Position> _dataList, Context context,String categoryId) {
        dataList = _dataList;
        this.context = context;
        this.categoryId=categoryId;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public PositionListAdaptor(List<PositionModel.Position> _dataList, Context context,String categoryId, Boolean _statusSensitive) {
        dataList = _dataList;
        this.context = context;
        this.categoryId=categoryId;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        statusSensitive = _statusSensitive;
    }

    public void setShowOptions(Boolean _showOptions) {
        showOptions = _showOptions;
    }

    /**
     * Only the reference is replaced. A null list is tolerated by getCount, which then reports 0.
     */
    public void setDataList(List<PositionModel.Position> _dataList) {
        dataList = _dataList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public Object getItem(int position) {
        // There is no bounds or null check, so this relies on the list view only asking for
        // indices below getCount.
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row index doubles as the id, so ids shift whenever items are added or removed.
        return position;
    }

    /**
     * Caches the views found in one row, stored as the row's tag, so recycled rows skip
     * findViewById.
     */
    private class Holder {
        TextView txtTitle,txtStatus;
        ImageView imgStatus;
        Button btnEdit, btnLink, btnUnlink, btnRelocation, btnOrder, btnRelease;
    }


    /**
     * dataList must be non-null and modifiable, since an element is appended and then the last one
     * removed; an unmodifiable list throws on add.
     */
    public void setSelectedItem(int _selectedItem) {
        selectedItem = _selectedItem;

        // add and remove a placeholder item so the list is redrawn with the new selection
        dataList.add(new PositionModel.Position(null, null, null, null, 0,null, 0, 0, null, 0));
        notifyDataSetChanged();

        dataList.remove(dataList.size() - 1);
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        final Holder holder;

        if (view == null) {
            view = inflater.inflate(R.layout.position_list, viewGroup, false);
            holder = new Holder();

            holder.txtTitle = (TextView) view.findViewById(R.id.txtPositionTitle);
            holder.txtStatus=(TextView) view.findViewById(R.id.txtStatus);
            holder.imgStatus=(ImageView) view.findViewById(R.id.imgStatus);
            holder.btnLink = (Button) view.findViewById(R.id.btnLink);
            holder.btnUnlink = (Button) view.findViewById(R.id.btnUnlink);
            holder.btnRelocation = (Button) view.findViewById(R.id.btnRelocation);
            holder.btnOrder = (Button) view.findViewById(R.id.btnOrder);
            holder.btnRelease = (Button) view.findViewById(R.id.btnRelease);
            holder.btnEdit = (Button) view.findViewById(R.id.btnEdit);
            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();
        }
        // Text is set on every call, recycled rows included, so a reused row never keeps its
        // previous title or status.
        holder.txtTitle.setText(dataList.get(i).getTitle());
        holder.txtStatus.setText(dataList.get(i).getStatus());
        if (!showOptions) {
            holder.btnLink.setVisibility(View.GONE);
            holder.btnUnlink.setVisibility(View.GONE);
            holder.btnRelocation.setVisibility(View.GONE);
            holder.btnOrder.setVisibility(View.GONE);
            holder.btnRelease.setVisibility(View.GONE);
            holder.btnEdit.setVisibility(View.GONE);
        } else {

            // Listeners are reattached on every bind because each one captures i. A recycled row
            // would otherwise act on the index it showed before.
            holder.btnLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent goToPosLinker = new Intent(v.getContext(), PositionSelectorActivity.class);
                    // Request code 1 lets the calling activity tell a link result apart from a
                    // relocation, which sends the same extras with code 3.
                    goToPosLinker.putExtra(SaffaronConstants.ActivityKeys.SOURCE_POSITION_ID, PositionModel.getPositionList(categoryId).get(i).getId());
                    goToPosLinker.putExtra(SaffaronConstants.ActivityKeys.SPECIAL_CONDITION, "آزاد,*ادغام شده*");
                    ((AppCompatActivity) context).startActivityForResult(goToPosLinker, 1);
                }
            });

            holder.btnUnlink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The list is refreshed through MainActivity right after unlinking, so context
                    // must be a MainActivity here.
                    DataCenter.unlinkLinked(PositionModel.getPositionList(categoryId).get(i).getId());
                    ((MainActivity) context).updatePositions();
                }
            });

            holder.btnRelocation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent goToPosSetv = new Intent(v.getContext(), PositionSelectorActivity.class);
                    goToPosSetv.putExtra(SaffaronConstants.ActivityKeys.SOURCE_POSITION_ID, PositionModel.getPositionList(categoryId).get(i).getId());
                    goToPosSetv.putExtra(SaffaronConstants.ActivityKeys.SPECIAL_CONDITION, "آزاد,*ادغام شده*");
                    ((AppCompatActivity) context).startActivityForResult(goToPosSetv, 3);
                }
            });

            holder.btnOrder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Status is checked again at click time from the PositionModel list; if it is
                    // not orderable, a short toast is shown and nothing opens.
                    if(PositionModel.isValidToOrder(PositionModel.getPositionList(categoryId).get(i).getStatus()))
                    {
                        String posId = PositionModel.getPositionList(categoryId).get(i).getId();

                        Intent goToOrderNew = new Intent(v.getContext(), OrderNewActivity.class);
                        goToOrderNew.putExtra(SaffaronConstants.ActivityKeys.POSITION_ID, posId);
                        goToOrderNew.putExtra(SaffaronConstants.ActivityKeys.CATEGORY_ID, categoryId);
                        // IS_EDIT false opens a fresh order; the edit handler sends true together
                        // with the order key, customer count and order id.
                        goToOrderNew.putExtra(SaffaronConstants.ActivityKeys.IS_EDIT, false);
                        v.getContext().startActivity(goToOrderNew);
                    }
                    else
                    {
                        Toast.makeText(v.getContext(),"این مکان قابل سفارش گیری نیست",Toast.LENGTH_SHORT).show();
                    }
                }
            });

            holder.btnEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PositionModel.Position pos1 = PositionModel.getPositionList(categoryId).get(i);
                    // When no order exists, the edit screen still opens, with an empty item list,
                    // a null customer count and an empty order id.
                    JSONObject orderObj = DataCenter.getOrder(pos1.getId());
                    String orderId = "";
                    Integer customerCount = null;
                    List<OrderHolderModel> orderHolderList = new ArrayList<>();

                    if (orderObj != null) {
                        // If a JSONException is thrown partway through, the edit screen is not
                        // opened, so a partial item list is never sent.
                        try {
                            customerCount = orderObj.getInt("CustomerCount");
                            orderId = orderObj.getString("FctNO");
                            JSONArray orderArray = orderObj.getJSONArray("Order");

                            for (int j = 0; j < orderArray.length(); j++) {
                                // Every entry must have FoodId, Count and Description. A missing
                                // key throws JSONException, which aborts the whole edit.
                                // FoodModel.getFood resolves the id into the item's food.
                                OrderHolderModel orderHolder = new OrderHolderModel(FoodModel.getFood(orderArray.getJSONObject(j).getString("FoodId")),
                                        orderArray.getJSONObject(j).getInt("Count"));
                                orderHolder.setDescription(orderArray.getJSONObject(j).getString("Description"));
                                orderHolderList.add(orderHolder);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(v.getContext(),"خطا در خواندن اطلاعات سفارش",Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }

                    Intent goToOrderNew = new Intent(v.getContext(), OrderNewActivity.class);
                    // The item list is not placed in the intent; only the string key returned by
                    // SafeBox.put travels as an extra.
                    String orderHandlerKey= SafeBox.put(orderHolderList);
                    goToOrderNew.putExtra(SaffaronConstants.ActivityKeys.ORDER_KEY, orderHandlerKey);
                    goToOrderNew.putExtra(SaffaronConstants.ActivityKeys.CUSTOMER_COUNT, customerCount);
                    goToOrderNew.putExtra(SaffaronConstants.ActivityKeys.POSITION_ID, pos1.getId());
                    goToOrderNew.putExtra(SaffaronConstants.ActivityKeys.CATEGORY_ID,categoryId);
                    goToOrderNew.putExtra(SaffaronConstants.ActivityKeys.ORDER_ID, orderId);
                    goToOrderNew.putExtra(SaffaronConstants.ActivityKeys.IS_EDIT, true);
                    v.getContext().startActivity(goToOrderNew);
                }
            });

            // This cast runs on every bind with options shown, not only on click, so any
            // non-MainActivity context fails here.
            MainActivity mainActivity = (MainActivity) context;
            holder.btnRelease.setOnClickListener(v -> {
                PositionModel.Position pos = PositionModel.getPositionList(categoryId).get(i);

                ArrayList<MenuModel> settlementList = new ArrayList<>();
                // A null sum shows a toast and no dialog. Otherwise the dialog lists the bill
                // total first, then the settlement choices.
                BigDecimal amount = DataCenter.getOrderSum(pos.getId(), false);
                if(amount == null)
                {
                    Toast.makeText(v.getContext(),"لطفا جهت تسویه حساب به صندوق مراجعه فرمائید",Toast.LENGTH_SHORT).show();
                }
                else
                {
                    // The total entry carries "-1" and the position id as its payload, while each
                    // settlement entry carries its mapped value and the Position object.
                    settlementList.add(new MenuModel("مبلغ صورت حساب : " + StringUtils.formatSimpleMoney(amount.toPlainString())
                            , "مشاهده جزئیات فاکتور", "#ffffff", "-1", null, pos.getId()));

                    // One menu entry is added per settlement-type key, grey, with the mapped
                    // value's toString as its value; with no keys, only the total entry is shown.
                    for (String key : DataCenter.getSettlementType().keySet()) {
                        settlementList.add(new MenuModel(key,
                                null,
                                "#BDBDBD",
                                DataCenter.getSettlementType().get(key).toString(),
                                null,
                                pos));
                    }

                    // "SETTLEMENT-TYPE" is passed to MenuDialog as a tag alongside the title and
                    // entries.
                    MenuDialog dialog = new MenuDialog(mainActivity, "نحوه تسویه حساب", settlementList, "SETTLEMENT-TYPE");
                    dialog.show();
                }

            });

            // Each button is set explicitly to VISIBLE or INVISIBLE, so a recycled row hidden by
            // an earlier status is restored. INVISIBLE keeps the button's space, so the other
            // buttons stay in place.
            PositionModel.Position pos = PositionModel.getPositionList(categoryId).get(i);

            if (!PositionModel.isValidToRelease(pos.getStatus()))
                holder.btnRelease.setVisibility(View.INVISIBLE);
            else
                holder.btnRelease.setVisibility(View.VISIBLE);

            if (!PositionModel.isValidToLink(pos.getStatus()))
                holder.btnLink.setVisibility(View.INVISIBLE);
            else
                holder.btnLink.setVisibility(View.VISIBLE);

            if (!PositionModel.isValidToOrder(pos.getStatus()))
                holder.btnOrder.setVisibility(View.INVISIBLE);
            else
                holder.btnOrder.setVisibility(View.VISIBLE);

            if (!PositionModel.isValidToEdit(pos.getStatus()))
                holder.btnEdit.setVisibility(View.INVISIBLE);
            else
                holder.btnEdit.setVisibility(View.VISIBLE);

            if (!PositionModel.isValidToRelocation(pos.getStatus()))
                holder.btnRelocation.setVisibility(View.INVISIBLE);
            else
                holder.btnRelocation.setVisibility(View.VISIBLE);

            if (!PositionModel.isValidToUnlink(pos.getStatus()))
                holder.btnUnlink.setVisibility(View.INVISIBLE);
            else
                holder.btnUnlink.setVisibility(View.VISIBLE);
        }

        // Runs for every row, so a recycled view that was highlighted before loses the highlight
        // when bound to another index.
        if (i == selectedItem)
            view.setBackgroundResource(R.drawable.menu_item_background_selected_befor);
        else
            view.setBackgroundResource(R.drawable.menu_item_background_deselector);

        return view;
    }
}
