/*
 * Binds MessageModel entries to a ListView through the message_list layout, filling the title,
 * sender, date and message text on each row. getView makes the message text bold when the entry's
 * tag equals "NEW", ignoring case. setDataList replaces the backing list, and setSelectedItem
 * stores an index and forces a rebind through a placeholder add and remove. Rows are recycled, and
 * getView finds each row's views through a Holder kept in the view's tag.
 */
package com.dalbelix.saffron.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalbelix.saffron.R;
import com.dalbelix.saffron.model.MessageModel;

import java.util.List;

public class MessageListAdaptor extends BaseAdapter {

    private Context context;
    private int selectedItem = -1;
    private List<MessageModel> dataList;
    /**
     * Static, so the inflater that all instances use is whichever one the latest constructor
     * stored.
     */
    private static LayoutInflater inflater = null;

    public MessageListAdaptor(List<MessageModel> _dataList,
                                 Context _context) {
        dataList = _dataList;
        context = _context;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Keeps a reference to the caller's list, so later changes to that list show after the next
     * notifyDataSetChanged.
     */
    public void setDataList(List<MessageModel> dataList){
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list yields no rows, so getView is never called until data is set.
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

        // Inflation and the findViewById lookups happen only for new rows. Recycled rows reuse the
        // Holder from their tag.
        if (vi == null) {
            vi = inflater.inflate(R.layout.message_list, parent, false);
            holder = new Holder();
            holder.txtTitle = (TextView) vi.findViewById(R.id.txtTitle);
            holder.txtMessage = (TextView) vi.findViewById(R.id.txtMessage);
            holder.txtDate = (TextView) vi.findViewById(R.id.txtDate);
            holder.txtSender = (TextView) vi.findViewById(R.id.txtSender);
            holder.linBackground = (LinearLayout)vi.findViewById(R.id.linBackground);

            vi.setTag(holder);

        } else {
            holder = (Holder) vi.getTag();
        }

        holder.txtTitle.setText(dataList.get(position).getTitle());
        holder.txtSender.setText(dataList.get(position).getSender());
        holder.txtDate.setText(dataList.get(position).getDate());
        holder.txtMessage.setText(dataList.get(position).getMessage());

        // getTag must be non-null or equalsIgnoreCase throws. For example, "new" and "NEW" both
        // give bold text, while "READ" gives normal text.
        if(dataList.get(position).getTag().equalsIgnoreCase("NEW")){
            holder.txtMessage.setTypeface(null, Typeface.BOLD);
        }else {
            // Setting NORMAL explicitly clears the bold style a recycled row may carry from an
            // earlier "NEW" message.
            holder.txtMessage.setTypeface(null, Typeface.NORMAL);
        }

        return vi;
    }

    /**
     * dataList must be non-null and resizable. The placeholder MessageModel is appended to the
     * shared list and removed right after the first notify.
     */
    public void setSelectedItem(int menuItemSelected) {
        this.selectedItem = menuItemSelected;
        // add and remove a placeholder item to force the list to redraw
        dataList.add(new MessageModel(null, null, null, null, null, null));
        notifyDataSetChanged();
        dataList.remove(dataList.size() - 1);
        notifyDataSetChanged();
    }

    private class Holder {
        TextView txtTitle;
        TextView txtMessage;
        TextView txtDate;
        TextView txtSender;
        LinearLayout linBackground;
    }
}
