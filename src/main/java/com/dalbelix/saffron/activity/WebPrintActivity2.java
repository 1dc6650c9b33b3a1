/*
 * Turns the invoice data passed in the intent into an HTML receipt, renders it in a WebView,
 * captures it as a bitmap and sends that bitmap to a Bluetooth receipt printer. onCreate builds
 * the HTML with createFactor and loads it. When the page finishes, a short timer captures it into
 * the shared bitmap field, fills the native preview and hides the WebView. The print button saves
 * that bitmap, then either prints through BluetoothTask or first asks
 * PrinterBluetoothSearchActivity for an address, which onActivityResult stores before printing.
 * The bitmap field is recycled and cleared in onStop and onDestroy, so startPrintingFactor
 * recaptures it when it is missing.
 */
package com.dalbelix.saffron.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mazenrashed.printooth.Printooth;
import com.mazenrashed.printooth.utilities.Printing;
import com.mazenrashed.printooth.utilities.PrintingCallback;
import com.dalbelix.saffron.Helper.FormatHelper;
import com.dalbelix.saffron.R;
import com.dalbelix.saffron.adapter.FactorPreviewRowAdapter;
import com.dalbelix.saffron.constants.SaffaronConstants;
import com.dalbelix.saffron.model.FactorDetailModel;
import com.dalbelix.saffron.model.FactorModel;
import com.dalbelix.saffron.model.FactorRowModel;
import com.dalbelix.saffron.model.OrderHolderModel;
import com.dalbelix.saffron.model.SubFactorModel;
import com.dalbelix.saffron.printer.AddressRepo;
import com.dalbelix.saffron.printer.ESCPOSPrinterCustomized;
import com.dalbelix.saffron.utils.FireBaseUtils;
import com.dalbelix.saffron.utils.ToastUtils;
import com.dravalor.port.android.BluetoothPort;
import com.dravalor.request.android.RequestHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import leo.utils.MainApplication;
import leo.utils.StringUtils;

import org.jetbrains.annotations.NotNull;
import org.parceler.Parcels;

/**
 * Implements PrintingCallback so the Printooth printer object, when one is paired, reports
 * connection and printing outcomes back to this activity.
 */
public class WebPrintActivity2 extends AppCompatActivity implements PrintingCallback {
    /**
     * maxWidth is the CSS pixel width of the body and the item table in createFactor; maxWidth2 is
     * the fixed pixel width of the bitmap that captureWebView draws into.
     */
    int maxWidth = 400, maxWidth2 = 370;
    private static final String TAG = "WebPrintActivity";
    private List<OrderHolderModel> orderHolderModelList;
    private Button btn_print;
    private WebView web_view;
    private ScrollView scroll_view;
    private FactorModel factorModel;
    private String positionTitle;
    private SubFactorModel subFactor;
    private WebView mWebView;
    /**
     * Shared capture of the rendered receipt. It is written by the page-finished timer or
     * startPrintingFactor, read by the print button and BluetoothTask, and recycled by
     * printingOrderSentSuccessfully, onStop and onDestroy.
     */
    private Bitmap bitmap;
    /**
     * Stays null unless Printooth already has a paired printer, so every use must check for null.
     */
    private Printing printing;


    ImageView imageViewBitmap;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FireBaseUtils.logActivityName(this.getClass().getSimpleName());
        // Forces a left-to-right layout direction for the English locale before the layout is
        // inflated, so the inflated views pick it up; this needs API 17 or later.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Configuration configuration=getResources().getConfiguration();
            configuration.setLayoutDirection(new Locale("en"));
            getResources().updateConfiguration(configuration,getResources().getDisplayMetrics());
        }
        setContentView(R.layout.activity_web_print2);
        btn_print = (Button) findViewById(R.id.btn_print);
        web_view = (WebView) findViewById(R.id.web_view);
        scroll_view = (ScrollView) findViewById(R.id.scroll_view);
        imageViewBitmap = (ImageView) findViewById(R.id.imageViewBitmap);

        // Every later step reads factorModel without a null check, so the starting intent must
        // carry a parcel under this key.
        factorModel = Parcels.unwrap(getIntent().getParcelableExtra("factorModel"));
        positionTitle = getIntent().getStringExtra(SaffaronConstants.ActivityKeys.POSITION_TITLE);
        if (Printooth.INSTANCE.hasPairedPrinter())
            printing = Printooth.INSTANCE.printer();
        if (printing != null)
            printing.setPrintingCallback(this);

        // positionTitle is read inside createFactor, so it has to be loaded from the intent before
        // this call.
        String pdf = createFactor(factorModel);

        WebSettings webSettings = web_view.getSettings();
        // Wide viewport plus overview mode lets the page lay out at its CSS width and then be
        // scaled to fit the view.
        webSettings.setAppCacheEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setJavaScriptEnabled(true);

        // The asset base URL lets the relative url('fonts/vazir.ttf') in the stylesheet resolve to
        // the app's assets folder.
        web_view.loadDataWithBaseURL("file:///android_asset/", pdf, "text/html", "utf-8", null);

        web_view.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageCommitVisible(WebView view, String url) {
                super.onPageCommitVisible(view, url);
            }

            // Runs once the HTML is loaded. The capture is delayed and then swaps the WebView for
            // the native preview.
            public void onPageFinished(WebView view, String url) {
                Log.i(TAG, "page finished loading " + url);

                // short delay so the page is fully rendered before capturing it
                new CountDownTimer(200, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                    }

                    @Override
                    public void onFinish() {
                        // The capture reads the WebView's content height and draws it while the
                        // WebView is still shown. Only after that is it replaced by the preview in
                        // the scroll view.
                        bitmap = captureWebView(web_view);

                        scroll_view.setVisibility(View.VISIBLE);
                        showPreview();
                        web_view.setVisibility(View.GONE);


                    }
                }.start();

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load any navigated URL itself instead of
                // handing it to another app.
                return false;
            }

        });
        // The bitmap is saved before printing. If the page has not been captured yet, saveToMemory
        // fails inside its own try block, reports the error and printing still proceeds, because
        // startPrintingFactor recaptures.
        btn_print.setOnClickListener(view -> {

            saveToMemory(bitmap);

            Log.d(TAG, "onCreate: print");
            // With no stored printer address, the search screen is opened with request code 14893.
            // onActivityResult matches that code, stores the chosen address and prints. Once an
            // address is stored, later presses print directly.
            if (StringUtils.isNullOrWhiteSpace(AddressRepo.getInstance().getBluetoothAddress())) {
                Intent serverIntent = new Intent(this, PrinterBluetoothSearchActivity.class);
                startActivityForResult(serverIntent, 14893);
            } else {
                startPrintingFactor();

            }

        });
    }

    /**
     * Fills the native preview from factorModel. The optional rows (service, discount, tax,
     * rounding adjustment) use the same conditions as the matching rows in createFactor, so the
     * preview and the printed HTML show the same lines.
     */
    private void showPreview() {
        TextView txt_company_name = findViewById(R.id.txt_company_name);
        TextView txt_sum_item = findViewById(R.id.txt_sum_item);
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

        RecyclerView recycler = findViewById(R.id.recycler);

        LinearLayout layout_service = findViewById(R.id.layout_service);
        LinearLayout layout_discount = findViewById(R.id.layout_discount);
        LinearLayout layout_tax = findViewById(R.id.layout_tax);
        LinearLayout layout_sub_add = findViewById(R.id.layout_sub_add);

        txt_company_name.setText(factorModel.getCompanyName());
        // The logo is read from the same files-dir path that createFactor puts into the HTML img
        // tag. getBitmap returns null when that file can't be read.
        img_logo.setImageBitmap(getBitmap(MainApplication.gContext.getFilesDir().getPath() + "/savedImage/logo.jpg"));
        txt_position.setText(positionTitle);
        txt_sum_item.setText("" + factorModel.getSumItem());
        txt_user.setText(factorModel.getUserName());
        if (factorModel.getService() > 0) {
            layout_service.setVisibility(View.VISIBLE);
            txt_service.setText(FormatHelper.toPersianNumber(StringUtils.formatSimpleMoney("" + factorModel.getService())));
        }
        // compareTo ignores BigDecimal scale, so a discount of 0.00 counts as zero and the row
        // stays hidden, where equals would treat 0.00 and 0 as different.
        if (factorModel.getDiscount().compareTo(BigDecimal.ZERO) > 0) {
            layout_discount.setVisibility(View.VISIBLE);
            txt_discount.setText(FormatHelper.toPersianNumber(StringUtils.formatSimpleMoney("" + factorModel.getDiscount())));
        }
        // The tax row needs both a positive percent and a positive amount. For example, a percent
        // of 9.00 becomes "9" once trailing zeros are stripped, and the label reads "%۹…".
        if (factorModel.getTaxPercent().compareTo(BigDecimal.ZERO) > 0 && factorModel.getTax().compareTo(BigDecimal.ZERO) > 0) {
            layout_tax.setVisibility(View.VISIBLE);
            String temp_percent = factorModel.getTaxPercent().stripTrailingZeros().toPlainString();
            String percent = FormatHelper.toPersianNumber(temp_percent);
            txt_tax.setText(FormatHelper.toPersianNumber(StringUtils.formatSimpleMoney("" + factorModel.getTax())));
            txt_tax_percent.setText("%" + percent + "مالیات و عوارض:");
        }
        // Any nonzero adjustment shows the row. The sign picks the label: for example, -500 gets
        // the deduction label and 500 gets the addition label.
        if (factorModel.getSubAddMoney().compareTo(BigDecimal.ZERO) != 0) {
            layout_sub_add.setVisibility(View.VISIBLE);
            txt_sub_add.setText(StringUtils.formatSimpleMoney("" + factorModel.getSubAddMoney()));

            if (factorModel.getSubAddMoney().compareTo(BigDecimal.ZERO) < 0) {

                txt_sub_add_text.setText("کسر خرده:");
            } else {
                txt_sub_add_text.setText("اضافه خرده:");
            }

        }
        txt_total.setText(FormatHelper.toPersianNumber(StringUtils.formatSimpleMoney("" + factorModel.getSfcTotal())));

        // Each detail line becomes a preview row with the same three values the HTML item table
        // prints: name, count and total before discount.
        List<FactorRowModel> factorRowModelList = new ArrayList<>();
        for (FactorDetailModel item : factorModel.getList()) {
            FactorRowModel model = new FactorRowModel();
            model.setName(item.getCmdName());
            model.setCount(item.getSfiCount());
            model.setTotal(item.getSfiTotalWithoutDiscount());
            factorRowModelList.add(model);
        }

        FactorPreviewRowAdapter factorPreviewRowAdapter = new FactorPreviewRowAdapter(factorRowModelList, MainApplication.gContext);
        recycler.setLayoutManager(new LinearLayoutManager(MainApplication.gContext));
        recycler.setAdapter(factorPreviewRowAdapter);
    }

    /**
     * Runs the Bluetooth send on a background task with the stored address. With a null address it
     * does nothing and shows no message.
     */
    private void printBitmap() {
        BluetoothTask bluetoothTask = new BluetoothTask();
        if (AddressRepo.getInstance().getBluetoothAddress() != null)
            bluetoothTask.execute(AddressRepo.getInstance().getBluetoothAddress());

    }

    /**
     * Decodes the file at full ARGB_8888 quality. Any failure, such as a missing file, is reported
     * as a non-fatal crash and yields null instead of throwing.
     */
    public Bitmap getBitmap(String path) {
        try {
            File f = new File(path);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            return BitmapFactory.decodeStream(new FileInputStream(f), null, options);
        } catch (Exception ex) {
            FireBaseUtils.reportNonFatalCrash(ex);
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Starts from a 1x1 bitmap, so a failed asset open returns that tiny bitmap rather than null.
     * A successful decode is also written to savedImage/image.jpg through saveToMemory.
     */
    private Bitmap getBitmapFromAsset(Context context, String strName) {
        AssetManager assetManager = context.getAssets();
        InputStream istr;
        Bitmap bitmap;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        try {
            istr = assetManager.open(strName);
            bitmap = BitmapFactory.decodeStream(istr);
            saveToMemory(bitmap);
        } catch (IOException ioe) {
            FireBaseUtils.reportNonFatalCrash(ioe);
        }
        return bitmap;
    }

    /**
     * Captures the whole page at its scaled content height, rounded to the nearest pixel: a
     * content height of 833 at scale 1.5 gives 1249.5 + 0.5 = 1250. Any exception, including a
     * zero height rejected by createBitmap, is reported and returns null.
     */
    public Bitmap screenshot(WebView webView, float factor) {

        // create bitmap screen capture
        Bitmap bitmap;
        try {
            float scale = webView.getScale();
            int picHeight = (int) (webView.getContentHeight() * scale + 0.5);
            bitmap = Bitmap.createBitmap(
                    webView.getWidth(), picHeight,
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            webView.draw(canvas);
            // The capture is also written to savedImage/image.jpg, replacing the previous file.
            saveToMemory(bitmap);
        } catch (Exception e) {
        FireBaseUtils.reportNonFatalCrash(e);
            e.printStackTrace();
            return null;
        }


        return bitmap;
    }


    /**
     * Save bitmap as image.jpg (PNG data) in the app's savedImage directory
     *
     * @param b Bitmap : bitmap to save
     */
    public void saveToMemory(Bitmap b) {

        // Files go under the app's private files directory, so no storage permission is involved.
        String path = this.getFilesDir().getPath();
        File dir = new File(path + "/savedImage/");
        Log.d(TAG, "saveToMemory: dir=" + dir);
        // mkdirs creates savedImage on first use and does nothing if it already exists.
        dir.mkdirs();
        Random generator = new Random();
        String fname = "image.jpg";
        File file = new File(dir, fname);
        // Deleting first means each call leaves exactly one image.jpg holding the latest bitmap.
        if (file.exists())
            file.delete();

        Log.d(TAG, "screenshot:begin save...");
        try {
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so the quality argument has no effect here, even though the file
            // keeps its .jpg name. A null bitmap throws inside this try block and is only
            // reported.
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();

            Log.d(TAG, "screenshot saved!");
        } catch (Exception e) {
            FireBaseUtils.reportNonFatalCrash(e);
            e.printStackTrace();
        }

    }

    /**
     * Save bitmap as JPEG under the given name in the app's savedImage directory
     *
     * @param b Bitmap : bitmap to save
     */
    public void saveToMemory(Bitmap b, String name) {

        String path = this.getFilesDir().getPath();
        File dir = new File(path + "/savedImage/");
        Log.d(TAG, "saveToMemory: dir=" + dir);
        dir.mkdirs();
        Random generator = new Random();

        // The name is used as given inside savedImage, so callers pick both the file name and its
        // extension.
        File file = new File(dir, name);
        if (file.exists())
            file.delete();

        Log.d(TAG, "screenshot:begin save...");
        try {
            FileOutputStream out = new FileOutputStream(file);
            // Unlike the one-argument overload, this writes JPEG data at maximum quality.
            b.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();

            Log.d(TAG, "screenshot saved!");
        } catch (Exception e) {
            FireBaseUtils.reportNonFatalCrash(e);
            e.printStackTrace();
        }

    }


    /**
     * Encodes to JPEG at quality 70 in memory, trading detail for a smaller byte array than the
     * quality 100 files written by saveToMemory.
     */
    public byte[] getBytesFromBitmap(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, stream);
        return stream.toByteArray();
    }

    /**
     * Captures the WebView at its measured size, not its content height, and saves the result to
     * savedImage/image.jpg.
     */
    public Bitmap screenshot2(WebView webView) {

        Log.d(TAG, "screenshot web W/H: " + webView.getMeasuredWidth() + "/" + webView.getMeasuredHeight());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Whole-document drawing lets WebView draw content outside the visible area when asked
            // to draw onto a canvas; it exists only from Lollipop on.
            WebView.enableSlowWholeDocumentDraw();
        }


        Log.d(TAG, "screenshot web W/H: " + webView.getMeasuredWidth() + "/" + webView.getMeasuredHeight());
        // Lays the view out at its measured size so the following draw uses those bounds.
        webView.layout(0, 0, webView.getMeasuredWidth(), webView.getMeasuredHeight());

        Log.d(TAG, "screenshot web W/H: " + webView.getMeasuredWidth() + "/" + webView.getMeasuredHeight());

        webView.setDrawingCacheEnabled(true);
        webView.buildDrawingCache();


        Log.d(TAG, "screenshot web W/H: " + webView.getMeasuredWidth() + "/" + webView.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(webView.getMeasuredWidth(), webView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        int iHeight = bitmap.getHeight();
        canvas.drawBitmap(bitmap, 0, iHeight, paint);
        webView.draw(canvas);
        saveToMemory(bitmap);

        return bitmap;
    }


    /**
     * Replays the captured picture into a bitmap the size of the view, so content below the view's
     * current height does not fit into the result.
     */
    private Bitmap getBitmapOfWebView(WebView webView) {

        Picture picture = webView.capturePicture();

        Bitmap bitmap = Bitmap.createBitmap(webView.getWidth(), webView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        picture.draw(canvas);
        return bitmap;
    }

    /**
     * Draws the WebView's background bitmap, scaled to the picture's size, and then the page
     * picture over it. A null view gives null. A background that is missing or not a
     * BitmapDrawable, or an out-of-memory error while scaling, is reported, and only the picture
     * is drawn.
     */
    public static Bitmap captureWebView1(final WebView webView) {
        if (webView == null) {
            return null;
        }
        Picture picture = webView.capturePicture();
        Bitmap bitmap = Bitmap.createBitmap(webView.getWidth(), webView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Bitmap b = null;
        try {
            b = Bitmap.createScaledBitmap(
                    ((BitmapDrawable) webView.getBackground()).getBitmap(),
                    picture.getWidth(), picture.getHeight(), true);
        } catch (Exception e) {
            FireBaseUtils.reportNonFatalCrash(e);
        } catch (OutOfMemoryError e) {
            FireBaseUtils.reportNonFatalCrash(e);
        }
        if (b != null) {
            canvas.drawBitmap(b, 0, 0, new Paint());
        }
        picture.draw(canvas);
        return bitmap;
    }

    /**
     * Used by both capture paths. The height is the content height in CSS pixels times the current
     * scale, truncated, and the width is always maxWidth2. For example, content height 900 at
     * scale 2.0 gives a 370 x 1800 bitmap.
     */
    private Bitmap captureWebView(final WebView webView) {

        float scale = webView.getScale();
        int picHeight = (int) (webView.getContentHeight() * scale);
        Log.d(TAG, "captureWebViewNew: getContentHeight=" + webView.getContentHeight());
        Log.d(TAG, "captureWebViewNew: height=" + picHeight);

        Bitmap bitmap = Bitmap.createBitmap(
                maxWidth2, picHeight,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        webView.draw(canvas);
        return bitmap;
    }

    /**
     * Same calculation as captureWebView but with a fixed 200-pixel width.
     */
    private Bitmap captureWebViewNew(final WebView webView) {

        float scale = webView.getScale();
        int picHeight = (int) (webView.getContentHeight() * scale);
        Log.d(TAG, "captureWebViewNew: getContentHeight=" + webView.getContentHeight());
        Log.d(TAG, "captureWebViewNew: height=" + picHeight);

        Bitmap bitmap = Bitmap.createBitmap(
                200, picHeight,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        webView.draw(canvas);
        return bitmap;
    }

    @Override
    public void connectingWithPrinter() {
    }

    /**
     * Both connection failure and errors make Printooth forget the current printer, so that
     * printer has to be paired again before it is used next time.
     */
    @Override
    public void connectionFailed(@NotNull String s) {
        Printooth.INSTANCE.removeCurrentPrinter();


    }

    @Override
    public void onError(@NotNull String s) {
        Printooth.INSTANCE.removeCurrentPrinter();


    }

    @Override
    public void onMessage(@NotNull String s) {
    }

    /**
     * Recycles the capture and closes the screen. The field is not cleared here, which is why
     * onStop and onDestroy check isRecycled before recycling again.
     */
    @Override
    public void printingOrderSentSuccessfully() {
        Log.d(TAG, "printingOrderSentSuccessfully");
        bitmap.recycle();
        finish();
    }

    // escapes text before it is placed into the factor HTML
    private static String escapeHtml(Object value) {
        return TextUtils.htmlEncode(String.valueOf(value));
    }

    /**
     * Builds the full receipt page as one string: an item table of amount, count and name, then a
     * totals table. Names, title and user are escaped. Amounts go through formatSimpleMoney.
     */
    private String createFactor(FactorModel factorModel) {
        StringBuilder rows = new StringBuilder();
        StringBuilder total = new StringBuilder();

        // One table row per detail line. Cells are written amount first and name last, matching
        // the header order in the returned HTML.
        for (FactorDetailModel detailModel : factorModel.getList()) {
            String row = "  <tr class=\"rows\" align=\"center\" width=\"100%\">\n" +
                    "<td class=\"rows\" align=\"left\" width=\"30%\">" + StringUtils.formatSimpleMoney("" + detailModel.getSfiTotalWithoutDiscount()) + "</td>\n" +
                    "        <td class=\"rows\" width=\"10%\" >" + StringUtils.formatSimpleMoney("" + detailModel.getSfiCount()) + "</td>\n" +
                    "        <td class=\"rows\" align=\"right\" width=\"60%\">" + escapeHtml(detailModel.getCmdName()) + "</td>\n" +
                    "  </tr>\n";
            rows.append(row);
        }

        // The item count row is always first in the totals table. The rows appended after it
        // follow the order of the checks below: service, discount, tax, rounding adjustment, then
        // the payable total.
        String sumRow = "    <tr class=\"rows\" align=\"center\" width=\"100%\">\n" +
                "      <td  class=\"rows\" style=\"border: none;\">" + StringUtils.formatSimpleMoney("" + factorModel.getSumItem()) + "</td>\n" +
                "      <td  class=\"rows\" align=\"left\" style=\"border: none\">جمع اقلام:</td>\n" +
                "    </tr>\n";
        total.append(sumRow);

        // Service is a plain number here, so only values above zero add a row; zero or negative
        // service is left out.
        if (factorModel.getService() > 0) {
            String serviceRow = "    <tr class=\"rows\" align=\"center\" width=\"100%\">\n" +
                    "      <td  class=\"rows\" style=\"border: none\">" + StringUtils.formatSimpleMoney("" + factorModel.getService()) + "</td>\n" +
                    "      <td  class=\"rows\" align=\"left\" style=\"border: none\">سرویس:</td>\n" +
                    "    </tr>\n";
            total.append(serviceRow);

        }
        Log.d(TAG, "createFactor: قابل پرداخت " + factorModel.getSfcTotal());
        Log.d(TAG, "createFactor: قابل پرداخت " + StringUtils.formatSimpleMoney("" + factorModel.getSumItem()));


        if (factorModel.getDiscount().compareTo(BigDecimal.ZERO) > 0) {
            String discountRow = "    <tr class=\"rows\" align=\"center\" width=\"100%\">\n" +
                    "      <td  class=\"rows\" style=\"border: none\">" + StringUtils.formatSimpleMoney("" + factorModel.getDiscount()) + "</td>\n" +
                    "      <td  class=\"rows\" align=\"left\" style=\"border: none\">تخفیف کل:</td>\n" +
                    "    </tr>\n";
            total.append(discountRow);
        }
        // The percent and the tax amount must both be above zero, the same rule showPreview uses
        // for its tax row.
        if (factorModel.getTaxPercent().compareTo(BigDecimal.ZERO) > 0 && factorModel.getTax().compareTo(BigDecimal.ZERO) > 0) {
            // Trailing zeros are stripped, so "9.00" becomes "9", while "9.5" stays as it is.
            String percent = ("" + factorModel.getTaxPercent());
            Log.d(TAG, "createFactor: taxPercent=" + percent);
            String p = factorModel.getTaxPercent().stripTrailingZeros().toPlainString();
            String taxRow = "    <tr class=\"rows\" align=\"center\" width=\"100%\">\n" +
                    "      <td  class=\"rows\" style=\"border: none\">" + StringUtils.formatSimpleMoney("" + factorModel.getTax()) + "</td>\n" +
                    "      <td  class=\"rows\" align=\"left\" style=\"border: none\">%" + p + "مالیات و عوارض:   </td>\n" +
                    "    </tr>\n";
            total.append(taxRow);
        }
        // A zero adjustment adds no row. The sign selects between the deduction and addition
        // labels, as in showPreview.
        if (factorModel.getSubAddMoney().compareTo(BigDecimal.ZERO) != 0) {
            if (factorModel.getSubAddMoney().compareTo(BigDecimal.ZERO) < 0) {
                String subAddRow = "    <tr class=\"rows\" align=\"center\" width=\"100%\">\n" +
                        "      <td  class=\"rows\" style=\"border: none\">" + StringUtils.formatSimpleMoney("" + factorModel.getSubAddMoney()) + "</td>\n" +
                        "      <td  class=\"rows\" align=\"left\" style=\"border: none\">کسر خرده:</td>\n" +
                        "    </tr>\n";

                total.append(subAddRow);
            } else {
                String subAddRow = "    <tr class=\"rows\" align=\"center\" width=\"100%\">\n" +
                        "      <td  class=\"rows\" style=\"border: none\">" + StringUtils.formatSimpleMoney("" + factorModel.getSubAddMoney()) + "</td>\n" +
                        "      <td  class=\"rows\" align=\"left\" style=\"border: none\">اضافه خرده:</td>\n" +
                        "    </tr>\n";

                total.append(subAddRow);
            }
        }
        // The payable total is always the last row of the totals table, whatever optional rows
        // were added.
        String payRow = "    <tr class=\"rows\" align=\"center\" width=\"100%\">\n" +
                "      <td  class=\"rows\" style=\"border: none\">" + StringUtils.formatSimpleMoney("" + factorModel.getSfcTotal()) + "</td>\n" +
                "      <td  class=\"rows\" align=\"left\" style=\"border: none\">قابل پرداخت:</td>\n" +
                "    </tr>\n";
        total.append(payRow);
        // This absolute path starts with '/', so the img src resolves against the file: scheme to
        // the logo in app storage rather than to the asset base URL.
        File src = new File(this.getFilesDir().getPath() + "/savedImage/logo.jpg");
        // The body's max-width and the item table's width both come from maxWidth. The font face
        // loads from assets and falls back to the listed system fonts if it is missing.
        return "\n" +
                "<!DOCTYPE html>\n" +
                "<html>\n" +
                "\n" +
                "<head>\n" +
                "  <meta http-equiv=\"content-type\" content=\"text/html; charset=UTF-8\" >\n" +
                "  <meta charset=\"UTF-8\" >\n" +
                "<style>\n" +
                "\n" +
                "  @font-face {\n" +
                "    font-family: 'myface';\n" +
                "    src: url('fonts/vazir.ttf');\n" +
                "  }\n" +
                "  table{\n" +
                "    font-family: 'myface',Tahoma, 'Helvetica Neue', 'Helvetica', Helvetica, Arial, sans-serif;\n" +
                "  }\n" +
                "  body{\n" +
                "    font-family: 'myface',Tahoma, 'Helvetica Neue', 'Helvetica', Helvetica, Arial, sans-serif;\n" +
                "    font-size: 20px;\n" +
                " max-width:" + maxWidth + "px;" +
                "  }\n" +
                "table.rows {\n" +
                "  border-collapse:separate;\n" +
                "  border:1px solid black;\n" +
                "}\n" +
                "\n" +
                "td.rows, th.rows {\n" +
                "  border-left:1px solid black;\n" +
                "  border-top:1px solid black;\n" +
                "  direction: rtl;\n" +
                "}\n" +
                "\n" +
                "th.rows {\n" +
                "  border-top: none;\n" +
                "}\n" +
                "td.rows:first-child, th.rows:first-child {\n" +
                "  border-left: none;\n" +
                "}\n" +
                "  .borderRadius{\n" +
                "    border: 1px solid black;\n" +
                "    padding-right: 20px;\n" +
                "    padding-left: 20px;\n" +
                "    text-align: right;\n" +
                "  }\n" +
                "\n" +
                "  .fontMedium{\n" +
                "    font-size: 25px;<!--40px-->\n" +
                "  }\n" +
                ".fontSmall{\n" +
                "  font-size: 10px;\n" +
                "}\n" +
                ".centerImg {\n" +
                "  display: block;\n" +
                "  margin-left: auto;\n" +
                "  margin-right: auto;\n" +
                "  width: 40%;\n" +
                "}\n" +
                "\n" +
                "</style>\n" +
                "</head>\n" +
                "<body>\n" +
                "\n" +
                "\n" +
                "  <img class=\"centerImg\" src=\" " + src.getPath() + "  \" alt=\" \" width=40%>\n" +
                "\n" +
                "  <h3 style=\"text-align: center;\" >" + escapeHtml(factorModel.getCompanyName()) + "</h3>\n" +
                "  <div style=\"text-align: center;margin-bottom:2px; \"   \">" + escapeHtml(positionTitle) + " </div>\n" +
                "  <div style=\"text-align: left;margin-bottom:2px; \"   \">" + factorModel.getSfcDate() + " " + factorModel.getSfcTime() + " </div>\n" +
                "\n" +
                "\n" +
                "\n" +
                "\n" +
                "</div>\n" +
                "\n" +
                "<a1 class=\"fontMedium\">\n" +
                "  <!--تیبل ۱-->\n" +
                "<table class=\"rows\" style=\"width: " + maxWidth + "px;margin-top: 2px\" >\n" +
                "\n" +
                "  <tr class=\"rows\" align=\"center\" width=\"100%\">\n" +
                "    <th class=\"rows\" width=\"30%\">مبلغ</th>\n" +
                "    <th  class=\"rows\" width=\"10%\">تعداد</th>\n" +
                "    <th  class=\"rows\" width=\"60%\">عنوان</th>\n" +
                "  </tr>\n" +
                rows.toString() +
                "</table>\n" +
                "<!--تیبل ۲-->\n" +
                "  <table  class=\"rows\" style=\"width: 100%; margin-top: 10px;  \" >\n" +
                "\n" +
                "\n" +
                total.toString() +
                "  </table>\n" +
                "  <p style=\"margin-top: 10px;\" class=\"borderRadius\">کاربر صادر کننده : " + escapeHtml(factorModel.getUserName()) + "</p>\n" +
                "</a1>\n" +
                "<br><br>\n" +
                "\n" +
                "</body>\n" +
                "</html>\n";
    }

    private void getBitampFromBase64(byte[] imageAsBytes) {
        byte[] decodedString =
                android.util.Base64.decode(imageAsBytes, android.util.Base64.DEFAULT);
        Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
    }

    /**
     * Reacts only to the printer search request finishing with RESULT_OK. The returned address is
     * stored in AddressRepo, so later print presses skip the search, and then printing starts at
     * once.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 14893 && resultCode == RESULT_OK) {
            Log.d(TAG, "onActivityResult: printer successfully added");
            Bundle b = data.getExtras();
            String address = b.getString(PrinterBluetoothSearchActivity.EXTRA_DEVICE_ADDRESS);
            AddressRepo.getInstance().setBluetoothAddress(address);
            startPrintingFactor();

        }
    }

    /**
     * The bitmap can be null here. onStop recycles and clears it when another activity, such as
     * the printer search screen, hides this one, so it is recaptured from the WebView before
     * sending.
     */
    private void startPrintingFactor() {
        if (bitmap == null)
            bitmap = captureWebView(web_view);


        if (bitmap != null)
            printBitmap();
    }

    /**
     * Calls copyAssets on the asset manager with the target "temp" before sending the compressed
     * bitmap. An IOException from either step reaches BluetoothTask, which maps it to -1.
     */
    private void sendBitmapToPrinter(ESCPOSPrinterCustomized escPosPrinter, Bitmap bitmap)
            throws IOException {
        ResourceInstaller ins = new ResourceInstaller();
        ins.copyAssets(getAssets(), "temp");
        escPosPrinter.printBitmapCompressed(bitmap);
    }

    /**
     * Recycles the capture only when it has not already been recycled, since
     * printingOrderSentSuccessfully may have recycled it without clearing the field.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (bitmap != null)
                if (bitmap.isRecycled())
                    bitmap = null;
                else {
                    bitmap.recycle();
                    bitmap = null;
                }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Releasing the bitmap when the activity is no longer visible frees its memory, so
     * startPrintingFactor must recapture it on the next print.
     */
    @Override
    protected void onStop() {
        super.onStop();
        try {
            if (bitmap != null)
                if (bitmap.isRecycled())
                    bitmap = null;
                else {
                    bitmap.recycle();
                    bitmap = null;
                }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Sends the captured bitmap over the Bluetooth port off the main thread and reports failure
     * with a toast once it finishes.
     */
    class BluetoothTask extends AsyncTask<String, Void, Integer> {
        // Return value
        // 0:Success, -1:IOException, -2:InterruptedException, -3:Exception

        private BluetoothPort bluetoothPort;
        private Thread rThread;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Shown on the main thread before the background send begins.
            ToastUtils.showMagicShortToast(WebPrintActivity2.this, "در حال ارسال چاپ", ToastUtils.MagicToastType.Info);
        }

        /**
         * Each step is guarded by a state check, so this can run again after doInBackground has
         * already disconnected and stopped the thread.
         */
        public void closeConnection() throws InterruptedException, IOException {
            if (bluetoothPort != null && bluetoothPort.isConnected()) {
                bluetoothPort.disconnect();
            }
            if (rThread != null && rThread.isAlive()) {
                rThread.interrupt();
                rThread = null;

            }
        }

        @Override
        protected Integer doInBackground(String... target) {
            Integer errno = 0;
            // The address is checked before any connection. An invalid address skips everything
            // and leaves the result at 0, so no failure toast appears.
            bluetoothPort = BluetoothPort.getInstance();

            if (bluetoothPort.isValidAddress(target[0])) {
                try {
                    bluetoothPort.connect(target[0]);
                    // A RequestHandler thread is started after connecting and before sending. It
                    // is interrupted and cleared once the port is disconnected.
                    rThread = new Thread(new RequestHandler());
                    rThread.start();
                    sendBitmapToPrinter(new ESCPOSPrinterCustomized(), bitmap);
                    // Pauses one second between sending and disconnecting. An interrupt during
                    // this wait is mapped to -2.
                    Thread.sleep(1000);

                    bluetoothPort.disconnect();
                    if (rThread != null && rThread.isAlive()) {
                        rThread.interrupt();
                        rThread = null;

                    }
                } catch (IOException e) {
                    Log.e("WebPrintActivity", e.getMessage(), e);
                    errno = -1;
                } catch (InterruptedException e) {
                    Log.e("WebPrintActivity", e.getMessage(), e);
                    errno = -2;
                } catch (Exception e) {
                    Log.e("WebPrintActivity", e.getMessage(), e);
                    errno = -3;
                } finally {
                    try {
                        // Runs on every path, including after exceptions, so the port and the
                        // handler thread are released even when sending fails midway.
                        closeConnection();
                    } catch (Exception ex) {
                        Log.e("WebPrintActivity", ex.getMessage(), ex);
                    }
                }
            }
            return errno;
        }

        @Override
        protected void onPostExecute(Integer errno) {
            // Only negative codes produce the error toast. A successful send shows nothing extra
            // here and leaves the activity open.
            if (errno < 0) {
                ToastUtils.showMagicLongToast(WebPrintActivity2.this, "ارسال چاپ با شکست مواجه شد", ToastUtils.MagicToastType.Error);
            }

            super.onPostExecute(errno);
        }
    }
}
