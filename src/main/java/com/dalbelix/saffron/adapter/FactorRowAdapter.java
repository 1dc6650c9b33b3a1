/*
 * Binds FactorRowModel rows to a RecyclerView using the factor_food_item layout, and supplies the
 * item list of the printable receipt built in SaffaronPrintableData. The holder finds the title,
 * count and total text views once per created row. Each bind applies the vazir font and writes the
 * name, count and total in Persian digits.
 */
package com.dalbelix.saffron.adapter;

import android.content.Context;
import android.graphics.Typeface;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalbelix.saffron.Helper.FormatHelper;
import com.dalbelix.saffron.R;
import com.dalbelix.saffron.model.FactorRowModel;

import java.util.List;

import leo.utils.StringUtils;

public class FactorRowAdapter extends RecyclerView.Adapter<FactorRowAdapter.FactorRowViewHolder> {

    List<FactorRowModel> list;

    Context context;

    public FactorRowAdapter(List<FactorRowModel> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @NonNull
    @Override
    public FactorRowViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View icu_cl_row = LayoutInflater.from(context).inflate(R.layout.factor_food_item, parent, false);

        FactorRowViewHolder vh = new FactorRowViewHolder(icu_cl_row);

        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull FactorRowViewHolder holder, int position) {
        FactorRowModel factorRowModel = list.get(position);

        // Loaded from the app's assets on each bind; createFromAsset throws if the font file is
        // absent.
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/vazir.ttf");

        holder.txt_title.setTypeface(typeface);
        holder.txt_count.setTypeface(typeface);
        holder.txt_total.setTypeface(typeface);

        holder.txt_title.setText(FormatHelper.toPersianNumber(factorRowModel.getName()));
        // Count and total go through StringUtils.formatSimpleMoney and then
        // FormatHelper.toPersianNumber, while the name only gets the digit conversion.
        holder.txt_count.setText(FormatHelper.toPersianNumber(StringUtils.formatSimpleMoney("" + factorRowModel.getCount())));
        holder.txt_total.setText(FormatHelper.toPersianNumber(StringUtils.formatSimpleMoney("" + factorRowModel.getTotal())));

    }

    @Override
    public int getItemCount() {
        // The row count is the list size, so the list must not be null.
        return list.size();
    }

    class FactorRowViewHolder extends RecyclerView.ViewHolder {
        TextView txt_title;
        TextView txt_count;
        TextView txt_total;


        public FactorRowViewHolder(@NonNull View itemView) {
            super(itemView);

            txt_title = itemView.findViewById(R.id.txt_title);
            txt_count = itemView.findViewById(R.id.txt_count);
            txt_total = itemView.findViewById(R.id.txt_total);

        }
    }
}
