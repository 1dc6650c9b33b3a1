/*
 * Shows a preview of an invoice passed in as a Parceler-wrapped extra, and offers printing through
 * the device printer SDK and starting a payment through PosUtils. onCreate reads the extras,
 * builds the printable data and fills the preview. The two buttons then act on that same model.
 * onResume checks the battery level and sets the static lowBattery flag, which blocks both
 * printing and payment below 20 percent. onStop closes the printer.
 */
package com.dalbelix.saffron.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.BatteryManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalbelix.saffron.R;
import com.dalbelix.saffron.databinding.ActivityPosPrintBinding;
import com.lanmedor.sdk.hybrid.api.SDKManager;
import com.dalbelix.saffron.Helper.FormatHelper;
import com.dalbelix.saffron.Helper.SaffaronPrintableData;
import com.dalbelix.saffron.adapter.FactorPreviewRowAdapter;
import com.dalbelix.saffron.constants.SaffaronConstants;
import com.dalbelix.saffron.data.DataCenter;
import com.dalbelix.saffron.model.FactorDetailModel;
import com.dalbelix.saffron.model.FactorModelExtended;
import com.dalbelix.saffron.model.FactorRowModel;
import com.dalbelix.saffron.utils.PosUtils;
import com.dalbelix.saffron.utils.PreferencesUtils;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import leo.utils.MainApplication;
import leo.utils.StringUtils;

import org.parceler.Parcels;

public class PosPrintActivity extends AppCompatActivity {
        private FactorModelExtended factorModel;
        private String positionTitle;
        private String positionId;
        private SaffaronPrintableData saffaronPrintable;
        /**
         * Static, so every instance shares it; it is refreshed on each onResume before the buttons
         * can be used.
         */
        public static boolean lowBattery;
        private ActivityPosPrintBinding binding;

        @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
            if (android.os.Build.VERSION.SDK_INT >= 17) {
                Configuration config = getResources().getConfiguration();
                Locale loc = new Locale("en");
                config.setLayoutDirection(loc);
                getResources().updateConfiguration(config, getResources().getDisplayMetrics());
            }
        binding = ActivityPosPrintBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // The buttons are declared further down but must be assigned here, before their listeners
        // are attached below.
        btn_print = binding.btnPrint;
        btn_pay = binding.btnPay;
        binding.progressBarPrinting.setVisibility(View.INVISIBLE);
        // The pay button is hidden entirely when the caller says the position may not be settled,
        // or, without that extra, for users without the "settlement" permission.
        if(!getIntent().getBooleanExtra("PAYMENT_BUTTON_ENABLED", DataCenter.hasPermission("settlement")))
            btn_pay.setVisibility(View.GONE);
        // The model must be unwrapped before the printable data is built and before showPreview,
        // since both read it directly.
        factorModel = Parcels.unwrap(getIntent().getParcelableExtra("factorModel"));
        positionTitle = getIntent().getStringExtra(SaffaronConstants.ActivityKeys.POSITION_TITLE);
        positionId = getIntent().getStringExtra(SaffaronConstants.ActivityKeys.POSITION_ID);

        saffaronPrintable = new SaffaronPrintableData(positionTitle, factorModel);
        showPreview();

        btn_print.setOnClickListener(v->{
            if (lowBattery) {
                Toast.makeText(PosPrintActivity.this, "شارژ دستگاه کمتر از حد مجاز است،امکان چاپ وجود ندارد", Toast.LENGTH_SHORT).show();
                return;
            }
            // Printing starts only when getPrinterStatus returns 1; any other status makes the
            // click do nothing, with no message.
            if(SDKManager.getPrinterStatus() == 1)
                SDKManager.print(PosPrintActivity.this, saffaronPrintable, null);
        });
        btn_pay.setOnClickListener(v -> {
            startPayment();

        });
    }

        private Button btn_pay;
        private Button btn_print;

        private void startPayment() {

            // A stored bank id of -12 stops payment with the no-bank-selected message before the
            // battery check.
            if(PreferencesUtils.readBankIDFromPreferences()==-12) {
                Toast.makeText(PosPrintActivity.this, getString(R.string.no_bank_selected_in_settings), Toast.LENGTH_SHORT).show();
                return;
            }
            if (lowBattery) {
                Toast.makeText(PosPrintActivity.this, "شارژ دستگاه کمتر از حد مجاز است،امکان تسویه حساب وجود ندارد", Toast.LENGTH_SHORT).show();
                return;
            }

            // Removes ".0" from the total's text, so a total shown as 125000.0 is sent as
            // "125000".
            String str = String.valueOf(factorModel.getSfcTotal()).replace(".0","");
            Log.d("PosPrintActivity", "onCreate: amount=" + str);
            Intent intent = new Intent(PosPrintActivity.this, ResultActivity.class);
            intent.putExtra(SaffaronConstants.ActivityKeys.POSITION_TITLE,positionTitle);
            intent.putExtra("factorModel", Parcels.wrap(factorModel));
            // The amount, model, position title and id are passed on to PosUtils, which starts the
            // payment flow.
            PosUtils.startPayment(PosPrintActivity.this,
                    str,
                    factorModel,
                    positionTitle,
                    positionId, true);
    }


        private void showPreview(){
            TextView companyName = findViewById(R.id.txt_company_name);
            TextView txt_sumItem = findViewById(R.id.txt_sum_item);
            TextView txt_service = findViewById(R.id.txt_service);
            TextView txt_discount = findViewById(R.id.txt_discount);
            TextView txt_tax = findViewById(R.id.txt_tax);
            TextView txt_position = findViewById(R.id.txt_position);
            TextView txt_tax_percent = findViewById(R.id.txt_tax_percent);
            TextView txt_total = findViewById(R.id.txt_total);
            TextView txt_sub_add = findViewById(R.id.txt_sub_add);
            TextView txt_sub_add_text = findViewById(R.id.txt_sub_add_text);
            TextView txt_user = findViewById(R.id.txt_user);

            ImageView img_logo = findViewById(R.id.img_logo);
            RecyclerView recyclerView = findViewById(R.id.recycler);
            LinearLayout layout_service = findViewById(R.id.layout_service);
            LinearLayout layout_discount = findViewById(R.id.layout_discount);
            LinearLayout layout_tax = findViewById(R.id.layout_tax);
            LinearLayout layout_sub_add = findViewById(R.id.layout_sub_add);


            companyName.setText(factorModel.getCompanyName());
            // When the logo file is missing or cannot be decoded, getBitmap returns null and the
            // image view shows no picture.
            img_logo.setImageBitmap(getBitmap(MainApplication.gContext.getFilesDir().getPath()+"/savedImage/logo.jpg"));
            txt_position.setText(positionTitle);
            txt_user.setText(factorModel.getUserName());

            txt_sumItem.setText(FormatHelper.toPersianNumber(StringUtils.formatSimpleMoney(""+factorModel.getSumItem())));
            // Service, discount and tax rows are shown only when their value is above zero, so a
            // zero or negative amount keeps its row at its layout default.
            if(factorModel.getService()>0) {
                layout_service.setVisibility(View.VISIBLE);
                txt_service.setText(FormatHelper.toPersianNumber(StringUtils.formatSimpleMoney(""+factorModel.getService())+""));
            }
            if(factorModel.getDiscount().signum()>0) {
                layout_discount.setVisibility(View.VISIBLE);
                txt_discount.setText(FormatHelper.toPersianNumber(StringUtils.formatSimpleMoney(""+factorModel.getDiscount())));
            }
            if(factorModel.getTaxPercent().signum()>0) {
                layout_tax.setVisibility(View.VISIBLE);
                // Stripping trailing zeros turns 9.00 into "9"; a value like 9.5 shows as is.
                String tax_percent = FormatHelper.toPersianNumber(factorModel.getTaxPercent().stripTrailingZeros().toPlainString());
                txt_tax.setText(FormatHelper.toPersianNumber(StringUtils.formatSimpleMoney(""+factorModel.getTax())));
                txt_tax_percent.setText("%"+tax_percent+"مالیات بر ارزش افزوده:");
            }
            // Any nonzero rounding adjustment is shown, and its sign picks the label: a negative
            // amount gets the deduction label and a positive one the addition label.
            if(factorModel.getSubAddMoney().signum()!=0) {
                layout_sub_add.setVisibility(View.VISIBLE);
                if(factorModel.getSubAddMoney().signum()<0) {
                    txt_sub_add_text.setText("کسر خرده:");
                    txt_sub_add.setText(StringUtils.formatSimpleMoney("" + factorModel.getSubAddMoney() ));
                }else{
                    txt_sub_add_text.setText("اضافه خرده:");
                    txt_sub_add.setText(StringUtils.formatSimpleMoney("" + factorModel.getSubAddMoney() ));
                }

            }
            txt_total.setText(FormatHelper.toPersianNumber(StringUtils.formatSimpleMoney(""+factorModel.getSfcTotal())));

            // Each invoice detail becomes one preview row with its name, count and total before
            // discount.
            List<FactorRowModel> rows = new ArrayList<>();

            for(FactorDetailModel factorDetail: factorModel.getList()){
                FactorRowModel rowModel = new FactorRowModel();
                rowModel.setName(factorDetail.getCmdName());
                rowModel.setCount(factorDetail.getSfiCount());
                rowModel.setTotal(factorDetail.getSfiTotalWithoutDiscount());

                rows.add(rowModel);
            }

            FactorPreviewRowAdapter factorRowAdapter = new FactorPreviewRowAdapter(rows, MainApplication.gContext);
            recyclerView.setLayoutManager(new LinearLayoutManager(MainApplication.gContext));
            recyclerView.setAdapter(factorRowAdapter);



        }



        /**
         * Decodes the file at full ARGB_8888 quality, and returns null if the file cannot be
         * opened, decoding fails, or BitmapFactory yields no bitmap.
         */
        public Bitmap getBitmap(String path){
                try{
                    File f= new File(path);
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    Bitmap b= BitmapFactory.decodeStream(new FileInputStream(f),null,options);
                    return b;
                }catch (Exception e){
                    e.printStackTrace();
                }
                return null;
        }
    @Override
    protected void onResume() {
        super.onResume();
        // Passing a null receiver returns the last sticky battery broadcast without registering
        // anything.
        Intent batteryStatus = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        // The raw level is compared with no scaling, and a missing extra gives -1, which counts as
        // low. For example, 19 sets lowBattery and 20 clears it.
        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        if(level<20) {
            lowBattery = true;
        }
        else
            lowBattery = false;
    }

    @Override
    protected void onStop() {
        // Printer close errors are caught so that super.onStop always runs.
        try {
            SDKManager.closePrinter();
        }catch(Exception e){
            e.printStackTrace();
        }
        super.onStop();
    }
}
