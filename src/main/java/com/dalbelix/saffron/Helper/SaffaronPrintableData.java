/*
 * Builds the printable receipt view for one invoice held in a FactorModel. toView inflates the
 * receipt layout and fills the header fields: company, logo, position title and user. It then
 * fills the money fields, showing the service, discount, tax and sub-add rows only when their
 * amounts call for them. The invoice's detail lines become FactorRowModel rows, which a
 * FactorRowAdapter shows in the layout's RecyclerView. getBitmap loads the logo image from the
 * app's files directory and yields null when the image cannot be read.
 */
package com.dalbelix.saffron.Helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmedor.sdk.hybrid.api.PrintableData;
import com.dalbelix.saffron.R;
import com.dalbelix.saffron.adapter.FactorRowAdapter;
import com.dalbelix.saffron.model.FactorDetailModel;
import com.dalbelix.saffron.model.FactorModel;
import com.dalbelix.saffron.model.FactorRowModel;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import leo.utils.MainApplication;
import leo.utils.StringUtils;

public class SaffaronPrintableData implements PrintableData {

    private final String positionTitle;
    private final FactorModel factorModel;

    public SaffaronPrintableData(String positionTitle, FactorModel _factorModel) {
        this.positionTitle = positionTitle;
        this.factorModel = _factorModel;
    }

    @Override
    public View toView(final Context context) {
        View content = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.saffaron_printable_data, null);

        TextView txt_company_name;

        TextView txt_sum_item;
        TextView txt_position;
        TextView txt_service;
        TextView txt_discount;
        TextView txt_tax;
        TextView txt_tax_percent;
        TextView txt_total;
        TextView txt_sub_add;
        TextView txt_sub_add_text;
        TextView txt_user;
        ImageView img_logo;
        RecyclerView recycler;

        LinearLayout layout_service;
        LinearLayout layout_discount;
        LinearLayout layout_tax;
        LinearLayout layout_sub_add;

        txt_company_name = content.findViewById(R.id.txt_company_name);
        txt_sum_item = content.findViewById(R.id.txt_sum_item);
        txt_position = content.findViewById(R.id.txt_position);
        txt_service = content.findViewById(R.id.txt_service);
        txt_discount = content.findViewById(R.id.txt_discount);
        txt_tax = content.findViewById(R.id.txt_tax);
        txt_tax_percent = content.findViewById(R.id.txt_tax_percent);
        txt_total = content.findViewById(R.id.txt_total);
        txt_sub_add = content.findViewById(R.id.txt_sub_add);
        txt_sub_add_text = content.findViewById(R.id.txt_sub_add_text);
        txt_user = content.findViewById(R.id.txt_user);
        img_logo = content.findViewById(R.id.img_logo);
        recycler = content.findViewById(R.id.recycler);

        layout_service = content.findViewById(R.id.layout_service);
        layout_discount = content.findViewById(R.id.layout_discount);
        layout_tax = content.findViewById(R.id.layout_tax);
        layout_sub_add = content.findViewById(R.id.layout_sub_add);

        txt_company_name.setText(factorModel.getCompanyName());

        // The logo is read from savedImage/logo.jpg under the files directory of
        // MainApplication.gContext, not of the passed context; when getBitmap returns null, the
        // image view shows nothing.
        img_logo.setImageBitmap(getBitmap(MainApplication.gContext.getFilesDir().getPath() + "/savedImage/" + "logo" + ".jpg"));

        txt_position.setText(positionTitle);
        txt_user.setText(factorModel.getUserName());
        // Each money value is turned into a string by concatenation, formatted with
        // StringUtils.formatSimpleMoney and then passed through FormatHelper.toPersianNumber
        // before display.
        txt_sum_item.setText(FormatHelper.toPersianNumber(StringUtils.formatSimpleMoney("" + factorModel.getSumItem())));

        // Service, discount and tax rows are made visible only for positive amounts; for zero or
        // negative values their layouts keep the visibility set in the layout file and their text
        // is not set.
        if (factorModel.getService() > 0) {
            layout_service.setVisibility(View.VISIBLE);
            txt_service.setText(FormatHelper.toPersianNumber(StringUtils.formatSimpleMoney("" + factorModel.getService())));
        }

        if (factorModel.getDiscount().signum() > 0) {
            layout_discount.setVisibility(View.VISIBLE);
            txt_discount.setText(FormatHelper.toPersianNumber(StringUtils.formatSimpleMoney("" + factorModel.getDiscount())));
        }

        if (factorModel.getTaxPercent().signum() > 0) {
            layout_tax.setVisibility(View.VISIBLE);
            // Drops trailing zeros so a whole percent such as 9.00 prints as 9; a value like 9.5 keeps its
            // decimals.
            String taTaxPercent = FormatHelper.toPersianNumber(factorModel.getTaxPercent().stripTrailingZeros().toPlainString());
            // The percent label joins a percent sign, the percent in Persian digits and a fixed
            // label text, so 9.00 shows as % then 9 then the label.
            txt_tax.setText(FormatHelper.toPersianNumber(StringUtils.formatSimpleMoney("" + factorModel.getTax())));
            txt_tax_percent.setText("%" + taTaxPercent + "مالیات بر ارزش افزوده:");
        }

        Log.d("SaffaronPrint", "subadd= " + factorModel.getSubAddMoney());
        // Any nonzero sub-add amount, positive or negative, shows its row, and the sign picks one
        // of two labels; zero leaves the row untouched.
        if (factorModel.getSubAddMoney().signum() != 0) {
            layout_sub_add.setVisibility(View.VISIBLE);
            txt_sub_add.setText(StringUtils.formatSimpleMoney("" + factorModel.getSubAddMoney()));
            if (factorModel.getSubAddMoney().signum() < 0)
                txt_sub_add_text.setText("کسر خرده:");
            else
                txt_sub_add_text.setText("اضافه خرده:");

        }

        // The total comes from getSfcTotal, not from summing the rows shown below it.
        txt_total.setText(FormatHelper.toPersianNumber(StringUtils.formatSimpleMoney("" + factorModel.getSfcTotal())));

        List<FactorRowModel> factorRowModelList = new ArrayList<>();

        // Each invoice detail becomes one printed row carrying its name, its count and its total
        // before discount; an empty detail list gives an empty RecyclerView.
        for (FactorDetailModel factorDetailModel : factorModel.getList()) {
            FactorRowModel factorRowModel = new FactorRowModel();

            factorRowModel.setName(factorDetailModel.getCmdName());
            factorRowModel.setCount(factorDetailModel.getSfiCount());
            factorRowModel.setTotal(factorDetailModel.getSfiTotalWithoutDiscount());

            factorRowModelList.add(factorRowModel);
        }

        // The adapter and the layout manager are built with MainApplication.gContext rather than
        // with the context passed to toView.
        FactorRowAdapter adapter = new FactorRowAdapter(factorRowModelList, MainApplication.gContext);
        recycler.setLayoutManager(new LinearLayoutManager(MainApplication.gContext));
        recycler.setAdapter(adapter);

        return content;
    }

    /**
     * Decodes the file at path as an ARGB_8888 bitmap. A missing or unreadable file throws inside
     * the try, prints the stack trace and yields null. A file that exists but cannot be decoded as
     * an image also yields null, since decodeStream returns null in that case.
     */
    public Bitmap getBitmap(String path) {

        try {
            File f = new File(path);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            Bitmap b = BitmapFactory.decodeStream(new FileInputStream(f), null, options);
            return b;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
