/*
 * Binds invoice rows to a RecyclerView using the preview row layout. The view holder looks up the
 * title, count and total text views once per created row. Each bind sets the vazir font on them
 * and fills in the row's name, count and total in Persian digits. Binding works exactly as in
 * FactorRowAdapter; only the inflated layout differs.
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

public class FactorPreviewRowAdapter extends RecyclerView.Adapter<FactorPreviewRowAdapter.FactorPreviewRowViewHolder> {
    List<FactorRowModel> list;

    Context context;

    public FactorPreviewRowAdapter(List<FactorRowModel> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @NonNull
    @Override
    public FactorPreviewRowAdapter.FactorPreviewRowViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View icu_cl_row = LayoutInflater.from(context).inflate(R.layout.factor_food_item_preview, parent, false);

        FactorPreviewRowAdapter.FactorPreviewRowViewHolder vh = new FactorPreviewRowAdapter.FactorPreviewRowViewHolder(icu_cl_row);

        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull FactorPreviewRowAdapter.FactorPreviewRowViewHolder holder, int position) {
        FactorRowModel factorRowModel = list.get(position);

        // The font is loaded from assets on every bind, and createFromAsset throws if the font
        // file is missing.
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/vazir.ttf");

        holder.txt_title.setTypeface(typeface);
        holder.txt_count.setTypeface(typeface);
        holder.txt_total.setTypeface(typeface);

        holder.txt_title.setText(FormatHelper.toPersianNumber(factorRowModel.getName()));
        // Count and total are turned into strings, formatted by StringUtils.formatSimpleMoney and
        // then converted by FormatHelper.toPersianNumber, while the name only gets the digit
        // conversion.
        holder.txt_count.setText(FormatHelper.toPersianNumber(StringUtils.formatSimpleMoney("" + factorRowModel.getCount())));
        holder.txt_total.setText(FormatHelper.toPersianNumber(StringUtils.formatSimpleMoney("" + factorRowModel.getTotal())));

    }

    @Override
    public int getItemCount() {
        // The list must be non-null, and its size is the row count.
        return list.size();
    }

    class FactorPreviewRowViewHolder extends RecyclerView.ViewHolder {
        TextView txt_title;
        TextView txt_count;
        TextView txt_total;


        public FactorPreviewRowViewHolder(@NonNull View itemView) {
            super(itemView);

            txt_title = itemView.findViewById(R.id.txt_title);
            txt_count = itemView.findViewById(R.id.txt_count);
            txt_total = itemView.findViewById(R.id.txt_total);

        }
    }
}
