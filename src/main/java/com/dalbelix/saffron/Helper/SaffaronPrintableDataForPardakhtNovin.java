/*
 * Builds a printable receipt for a factor model and renders it to a bitmap. toView inflates the
 * layout and fills the header, date and factor number, and converts money amounts to Persian
 * digits before display. Service, discount, tax and rounding rows appear only when their values
 * call for them, and item rows come from a FactorRowAdapter. toBitmap measures that view at a
 * fixed pixel width with unbounded height, lays it out and draws it onto an ARGB_8888 bitmap.
 * getBitmap loads the logo file and yields null on any failure.
 */
package com.dalbelix.saffron.Helper;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalbelix.saffron.R;
import com.dalbelix.saffron.adapter.FactorRowAdapter;
import com.dalbelix.saffron.data.DataCenter;
import com.dalbelix.saffron.model.FactorDetailModel;
import com.dalbelix.saffron.model.FactorModel;
import com.dalbelix.saffron.model.FactorRowModel;
import com.dalbelix.saffron.utils.GlobalUtils;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import leo.utils.MainApplication;
import leo.utils.StringUtils;

public class SaffaronPrintableDataForPardakhtNovin {
    private final FactorModel factorModel;
    private final String positionTitle;


    public SaffaronPrintableDataForPardakhtNovin(String positionTitle, FactorModel factorModel) {
        this.positionTitle = positionTitle;
        this.factorModel = factorModel;
    }

    public View toView(Context ctx) {

        View view = null;
        LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(ctx.LAYOUT_INFLATER_SERVICE);

        view = inflater.inflate(R.layout.saffaron_printable_data_pardakht_novin, null);


        TextView txt_company_name =  view.findViewById(R.id.txt_company_name);
        TextView txt_sum_item =  view.findViewById(R.id.txt_sum_item);
        TextView txt_position =  view.findViewById(R.id.txt_position);
        TextView txt_service =  view.findViewById(R.id.txt_service);
        TextView txt_discount =  view.findViewById(R.id.txt_discount);
        TextView txt_tax =  view.findViewById(R.id.txt_tax);
        TextView txt_tax_percent =  view.findViewById(R.id.txt_tax_percent);
        TextView txt_total =  view.findViewById(R.id.txt_total);
        TextView txt_sub_add =  view.findViewById(R.id.txt_sub_add);
        TextView txt_sub_add_text =  view.findViewById(R.id.txt_sub_add_text);
        TextView txt_user =  view.findViewById(R.id.txt_user);
        TextView txt_date =  view.findViewById(R.id.txt_date);
        ImageView img_logo =  view.findViewById(R.id.img_logo);
        RecyclerView recycler =  view.findViewById(R.id.recycler);
        LinearLayout layout_service =  view.findViewById(R.id.layout_service);
        LinearLayout layout_discount =  view.findViewById(R.id.layout_discount);
        LinearLayout layout_tax =  view.findViewById(R.id.layout_tax);
        LinearLayout layout_sub_add =  view.findViewById(R.id.layout_sub_add);
        TextView txt_factor_no =  view.findViewById(R.id.txt_factor_no);
        TextView txt_currency_label =  view.findViewById(R.id.txt_currency_label);

        txt_company_name.setText(factorModel.getCompanyName());

        // The logo comes from savedImage/logo.jpg under the app's files directory; if getBitmap
        // returns null the image view shows no bitmap.
        img_logo.setImageBitmap(getBitmap(MainApplication.gContext.getFilesDir().getPath() + "/savedImage/" + "logo.jpg"));

        txt_position.setText(positionTitle);

        txt_user.setText(factorModel.getUserName());
        // The date line appears only when both date and time exist, joined by a space; otherwise
        // GONE frees its space.
        if (factorModel.getSfcDate() != null && factorModel.getSfcTime() != null) {
            txt_date.setVisibility(View.VISIBLE);
            String dateLabel = FormatHelper.toPersianNumber(factorModel.getSfcDate()) + " " + FormatHelper.toPersianNumber(factorModel.getSfcTime());
            txt_date.setText(dateLabel);
        } else {
            txt_date.setVisibility(View.GONE);
        }
        // A factor number of zero or less is hidden with INVISIBLE, so unlike the date line it
        // still takes up its space.
        if(factorModel.getSfcNo() > 0) {
            txt_factor_no.setText("شماره فاکتور: "+ FormatHelper.toPersianNumber(factorModel.getSfcNo() + ""));
            txt_factor_no.setVisibility(View.VISIBLE);
        }else {
            txt_factor_no.setVisibility(View.INVISIBLE);
        }

        txt_sum_item.setText(FormatHelper.toPersianNumber(StringUtils.formatSimpleMoney(factorModel.getSumItem()+"")));

        // Service and discount rows are made visible only for positive values; otherwise they keep
        // whatever visibility the layout gives them.
        if(factorModel.getService()>0) {
            layout_service.setVisibility(View.VISIBLE);
        txt_service.setText(FormatHelper.toPersianNumber(StringUtils.formatSimpleMoney(factorModel.getService()+"")));
        }

        if(factorModel.getDiscount().compareTo(BigDecimal.ZERO)>0) {
            layout_discount.setVisibility(View.VISIBLE);
        txt_discount.setText(FormatHelper.toPersianNumber(StringUtils.formatSimpleMoney(factorModel.getDiscount()+"")));
        }

        // Needs both a positive percent and a positive amount. For example, a percent of 9.00
        // prints as 9.
        if(factorModel.getTaxPercent().compareTo(BigDecimal.ZERO)>0 && factorModel.getTax().compareTo(BigDecimal.ZERO)>0) {
            layout_tax.setVisibility(View.VISIBLE);
            // Strips trailing zeros so a whole percent prints without decimals, e.g. 9.0 becomes 9.
            String taxPercent = FormatHelper.toPersianNumber(factorModel.getTaxPercent().stripTrailingZeros().toPlainString());
        txt_tax.setText(FormatHelper.toPersianNumber(StringUtils.formatSimpleMoney(factorModel.getTax().toString()+"")));
            txt_tax_percent.setText("%"+taxPercent+ "مالیات بر ارزش افزوده:");
        }
        Log.d("SaffaronPrint","subadd= "+factorModel.getSubAddMoney());
        // Any nonzero rounding amount shows the row. A negative value such as -500 gets the
        // deduction label, and a positive one gets the addition label.
        if(factorModel.getSubAddMoney().compareTo(BigDecimal.ZERO)!=0) {
            layout_sub_add.setVisibility(View.VISIBLE);
            txt_sub_add.setText(StringUtils.formatSimpleMoney(factorModel.getSubAddMoney() + ""));
            if (factorModel.getSubAddMoney().compareTo(BigDecimal.ZERO) == -1) {
                txt_sub_add_text.setText("کسر خرده:");
            } else {
                txt_sub_add_text.setText("اضافه خرده:");
            }
        }
        txt_total.setText(FormatHelper.toPersianNumber(StringUtils.formatSimpleMoney(factorModel.getSfcTotal()+"")));

        // An unknown currency symbol gets a fixed "unknown" label instead of a symbol label.
        if (DataCenter.getCurrentCurrencySymbol() == GlobalUtils.CurrnecySymbol.UKNOWN) {
            txt_currency_label.setText("نامشخص");
        } else {
            txt_currency_label.setText(DataCenter.getCurrentCurrencySymbol().getLabel());
        }
        List<FactorRowModel> list=new ArrayList<>();
        // Each detail becomes a row of name, count and total before discount, so the discount
        // appears only in the summary row.
        for (FactorDetailModel items:factorModel.getList())
        {
            FactorRowModel factorRowModel=new FactorRowModel();
            factorRowModel.setName(items.getCmdName());
            factorRowModel.setCount(items.getSfiCount());
            factorRowModel.setTotal(items.getSfiTotalWithoutDiscount());
            list.add(factorRowModel);
        }
        // The adapter and the layout manager get the application context rather than ctx.
        FactorRowAdapter adapter = new FactorRowAdapter(list, MainApplication.gContext);
        recycler.setLayoutManager(new LinearLayoutManager(MainApplication.gContext));
        recycler.setAdapter(adapter);


        return view;
    }

    public Bitmap toBitmap(Context ctx) {
        // The default width is 380 pixels.
        return toBitmap(ctx, 380);
    }

    /**
     * The width is applied as an exact pixel width, while the height is left unspecified so the
     * bitmap takes the content's full height.
     */
    public Bitmap toBitmap(Context ctx, int width) {

        View view = toView(ctx);
        if(view == null){
            return null;
        }
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(layoutParams);

        Resources rsrc = ctx.getResources();
        DisplayMetrics displayMetrics = rsrc.getDisplayMetrics();

        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // View will not be drawn unless it is laid out. call layout after measure()
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        int measureWidth = view.getMeasuredWidth();
        int measuredHeight = view.getMeasuredHeight();
        // ARGB_8888 uses 4 bytes per pixel, so a 380 by 1000 receipt needs 380 * 1000 * 4 =
        // 1520000 bytes.
        Bitmap b = Bitmap.createBitmap(measureWidth, measuredHeight, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);

        // Lays the view out again at its current bounds before drawing onto the canvas.
        view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
        view.draw(c);
        return b;
    }

    /**
     * Returns null on any failure, such as a missing file or an undecodable image; the stack trace
     * is printed.
     */
    public Bitmap getBitmap(String path) {
        try {
            File f = new File(path);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            return BitmapFactory.decodeStream(new FileInputStream(f), null, options);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
