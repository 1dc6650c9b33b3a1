/*
 * Builds an HTML receipt from the FactorModel passed in the intent, renders it in a WebView,
 * captures the rendered page as a bitmap, and then swaps the WebView for a native preview filled
 * from the same model. Pressing print writes that bitmap to savedImage/image.jpg in the app's
 * files directory, reads it back, turns it into raw printer bytes with PrintPic, and sends them to
 * the paired Bluetooth printer through Printooth; with no paired printer it opens the scanning
 * screen instead. The bitmap field is the state shared between the page-finished capture, the
 * print button and the success callback, which recycles it and closes the screen. Connection and
 * printing errors drop the current printer, so the next press takes the pairing path again. The
 * company logo is read from savedImage/logo.jpg, both for the HTML and for the preview.
 */
package com.dalbelix.saffron.activity;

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
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Base64;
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
import com.mazenrashed.printooth.data.printable.Printable;
import com.mazenrashed.printooth.data.printable.RawPrintable;
import com.mazenrashed.printooth.ui.ScanningActivity;
import com.mazenrashed.printooth.utilities.Printing;
import com.mazenrashed.printooth.utilities.PrintingCallback;
import com.dalbelix.saffron.Helper.FormatHelper;
import com.dalbelix.saffron.Helper.GPrinterCommand;
import com.dalbelix.saffron.Helper.PrintPic;
import com.dalbelix.saffron.R;
import com.dalbelix.saffron.adapter.FactorPreviewRowAdapter;
import com.dalbelix.saffron.constants.SaffaronConstants;
import com.dalbelix.saffron.model.FactorDetailModel;
import com.dalbelix.saffron.model.FactorModel;
import com.dalbelix.saffron.model.FactorRowModel;
import com.dalbelix.saffron.model.OrderHolderModel;
import com.dalbelix.saffron.model.SubFactorModel;
import com.dalbelix.saffron.utils.FireBaseUtils;

import java.io.BufferedInputStream;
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
 * The activity is its own PrintingCallback, so Printooth reports connection, error and success
 * events to the overrides at the end of this class.
 */
public class WebPrintActivity extends AppCompatActivity implements PrintingCallback {

    private static final String TAG = "WebPrintActivity";
    /**
     * web_view renders the receipt HTML and is the view the capture is drawn from.
     */
    private WebView mWebView, web_view;
    /**
     * Printooth printer handle. It is null when no printer was paired at creation, and it is
     * fetched again on every print press.
     */
    private Printing printing;
    private Button btn_print;
    /**
     * Unwrapped with Parceler from the "factorModel" extra. Both createFactor and showPreview read
     * every amount and label from it.
     */
    private FactorModel factorModel;
    /**
     * Shown under the company name in the HTML and in the preview.
     */
    private String positionTitle;
    private List<OrderHolderModel> orderHolderModelList;
    /**
     * The captured receipt image. It stays null until the timer started in onPageFinished fires,
     * and the print button checks it for null before printing.
     */
    private Bitmap bitmap;
    private ScrollView scroll_view;
    private SubFactorModel subFactor;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reports the activity's simple class name through FireBaseUtils before any layout work.
        FireBaseUtils.logActivityName(getClass().getSimpleName());

        // On API 17 and later the layout direction is set from an English locale, which is
        // left-to-right, and the resources are updated before setContentView. The preview layout
        // is then inflated left-to-right whatever the device locale is.
        if (Build.VERSION.SDK_INT >= 17) {
            Configuration conf = getResources().getConfiguration();
            conf.setLayoutDirection(new Locale("en"));
            getResources().updateConfiguration(conf, getResources().getDisplayMetrics());
        }
        setContentView(R.layout.activity_web_print);

        btn_print = findViewById(R.id.btn_print);

        web_view = findViewById(R.id.web_view);
        scroll_view = findViewById(R.id.scroll_view);

        // The unwrapped model must be set before createFactor runs below, because the HTML is
        // built from it right away.
        factorModel = Parcels.unwrap(getIntent().getParcelableExtra("factorModel"));
        positionTitle = getIntent().getStringExtra(SaffaronConstants.ActivityKeys.POSITION_TITLE);

        // A printer that is already paired is picked up here so its callbacks reach this activity
        // even before the button is pressed.
        if (Printooth.INSTANCE.hasPairedPrinter())
            printing = Printooth.INSTANCE.printer();
        if (printing != null)
            printing.setPrintingCallback(this);

        String html = createFactor(factorModel);
        WebSettings webSettings = web_view.getSettings();

        webSettings.setAppCacheEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setJavaScriptEnabled(true);
        web_view.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", null);

        // Client used to handle rendering and loading callbacks
        web_view.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageCommitVisible(WebView view, String url) {
                super.onPageCommitVisible(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false keeps any navigation inside this WebView instead of handing the
                // URL to another app.
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.i(TAG, "page finished loading " + url);

                // capture the rendered page shortly after loading, then show the native preview
                CountDownTimer countDownTimer = new CountDownTimer(200, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                    }

                    // Runs once, 200 ms after the page finishes, and the 100 ms ticks do nothing.
                    // The capture is taken while the WebView is still visible, and only after that
                    // is the WebView set to GONE and the scroll view with the native preview
                    // shown.
                    @Override
                    public void onFinish() {
                        bitmap = captureWebViewNew(web_view);

                        scroll_view.setVisibility(View.VISIBLE);
                        showPreview();
                        web_view.setVisibility(View.GONE);
                    }
                };
                countDownTimer.start();

            }
        });

        // The current capture is written to savedImage/image.jpg first, because printBitmap reads
        // the image from that file and not from the field.
        btn_print.setOnClickListener(v -> {
            saveToMemory(bitmap);
            Log.d(TAG, "onCreate: print");
            // The printer is fetched again on each press, so a printer paired through the scanning
            // screen after onCreate is used, and its callback is set to this activity again.
            if (Printooth.INSTANCE.hasPairedPrinter()) {
                printing = Printooth.INSTANCE.printer();
                printing.setPrintingCallback(this);
                if (bitmap != null) {
                    printBitmap();
                }
            } else {
                // With no paired printer, Printooth's scanning screen opens under request code
                // 115, the code onActivityResult checks. Printing does not resume after pairing,
                // so the user has to press print again.
                startActivityForResult(new Intent(this, ScanningActivity.class),
                        115);
            }


        });
    }

    /**
     * Fills the native preview from factorModel with the same optional rows and conditions as
     * createFactor. Optional sections are only ever switched to VISIBLE here, never hidden, so
     * their starting visibility comes from the layout.
     */
    private void showPreview() {
        TextView txtCompanyName, txtSumItem, txtService, txtDiscount, txtTax, txtPosition, txtTaxPercent,
                txtTotal, sub_add_text, sub_add_money, txtUser;
        ImageView img_logo;
        RecyclerView recycler;
        LinearLayout layout_service, layout_discount, layout_tax, layout_sub_add;

        txtCompanyName = findViewById(R.id.txt_company_name);
        txtSumItem = findViewById(R.id.txt_sum_item);
        txtService = findViewById(R.id.txt_service);
        txtDiscount = findViewById(R.id.txt_discount);
        txtTax = findViewById(R.id.txt_tax);
        txtPosition = findViewById(R.id.txt_position);
        txtTaxPercent = findViewById(R.id.txt_tax_percent);
        txtTotal = findViewById(R.id.txt_total);
        sub_add_money = findViewById(R.id.txt_sub_add);
        sub_add_text = findViewById(R.id.txt_sub_add_text);
        txtUser = findViewById(R.id.txt_user);

        img_logo = findViewById(R.id.img_logo);

        recycler = findViewById(R.id.recycler);
        layout_service = findViewById(R.id.layout_service);
        layout_discount = findViewById(R.id.layout_discount);
        layout_tax = findViewById(R.id.layout_tax);
        layout_sub_add = findViewById(R.id.layout_sub_add);

        txtCompanyName.setText(factorModel.getCompanyName());
        // getBitmap returns null when logo.jpg is missing or unreadable, and setImageBitmap(null)
        // then leaves the logo view empty instead of failing.
        img_logo.setImageBitmap(getBitmap(MainApplication.gContext.getFilesDir().getPath() + "/savedImage/logo.jpg"));
        txtPosition.setText(positionTitle);
        txtSumItem.setText("" + factorModel.getSumItem());
        txtUser.setText(factorModel.getUserName());

        // Service is compared as a plain number, while the other optional amounts are BigDecimal
        // and use compareTo, so 5.00 and 5 count the same.
        if (factorModel.getService() > 0) {
            layout_service.setVisibility(View.VISIBLE);
            // Each money value is formatted by StringUtils.formatSimpleMoney and then passed
            // through FormatHelper.toPersianNumber before it is shown.
            txtService.setText(FormatHelper.toPersianNumber(StringUtils.formatSimpleMoney("" + factorModel.getService())));
        }
        if (factorModel.getDiscount().compareTo(BigDecimal.ZERO) > 0) {
            layout_discount.setVisibility(View.VISIBLE);
            txtDiscount.setText(FormatHelper.toPersianNumber(StringUtils.formatSimpleMoney("" + factorModel.getDiscount())));
        }
        // The tax row appears only when both the percent and the amount are positive. Trailing
        // zeros are dropped, so 9.00 prints as 9.
        if (factorModel.getTaxPercent().compareTo(BigDecimal.ZERO) > 0 && factorModel.getTax().compareTo(BigDecimal.ZERO) > 0) {
            layout_tax.setVisibility(View.VISIBLE);
            String tax_percent = FormatHelper.toPersianNumber(factorModel.getTaxPercent().stripTrailingZeros().toPlainString());
            txtTax.setText(FormatHelper.toPersianNumber(StringUtils.formatSimpleMoney("" + factorModel.getTax())));
            txtTaxPercent.setText("%" + tax_percent + "مالیات و عوارض:");
        }

        // The rounding adjustment row appears for any non-zero value. A negative amount, for
        // example -500, gets the first label, and a positive amount gets the second. Zero skips
        // the row entirely.
        if (factorModel.getSubAddMoney().compareTo(BigDecimal.ZERO) != 0) {
            layout_sub_add.setVisibility(View.VISIBLE);
            sub_add_money.setText(StringUtils.formatSimpleMoney("" + factorModel.getSubAddMoney()));

            if (factorModel.getSubAddMoney().compareTo(BigDecimal.ZERO) < 0)
                sub_add_text.setText("کسر خرده:");
            else sub_add_text.setText("اضافه خرده:");

        }

        txtTotal.setText(FormatHelper.toPersianNumber(StringUtils.formatSimpleMoney("" + factorModel.getSfcTotal())));

        // Each detail becomes one preview row holding the name, the count and the total before
        // discount, in the model's list order. The adapter and the layout manager get the
        // application context from MainApplication.gContext.
        List<FactorRowModel> factorRowList = new ArrayList<>();
        for (FactorDetailModel factorDetail : factorModel.getList()
        ) {
            FactorRowModel factorRowModel = new FactorRowModel();
            factorRowModel.setName(factorDetail.getCmdName());
            factorRowModel.setCount(factorDetail.getSfiCount());
            factorRowModel.setTotal(factorDetail.getSfiTotalWithoutDiscount());
            factorRowList.add(factorRowModel);
        }
        FactorPreviewRowAdapter adapter = new FactorPreviewRowAdapter(factorRowList, (MainApplication.gContext));
        recycler.setLayoutManager(new LinearLayoutManager(MainApplication.gContext));
        recycler.setAdapter(adapter);


    }

    /**
     * Opens the capture saved by the print button, decodes it and has PrintPic convert it into
     * printer bytes. If the file cannot be opened, the error is reported and the method returns
     * without sending anything.
     */
    private void printBitmap() {
        Log.d(TAG, "printBitmap");
        BufferedInputStream buf = null;
        PrintPic pg;
        try {
            buf = new BufferedInputStream(new FileInputStream(getFilesDir().getPath() + "/savedImage/image.jpg"));
        } catch (Exception e) {
            FireBaseUtils.reportNonFatalCrash(e);
            e.printStackTrace();
            Log.d(TAG, "printBitmap: error=" + e.getMessage());
            return;
        }
        Bitmap inBitmap = BitmapFactory.decodeStream(buf);
        Log.d(TAG, "printBitmap: bitmap size=" + inBitmap.getByteCount());
        pg = new PrintPic();
        // inBitmap is recycled between PrintPic.init and printDraw. Any new use of inBitmap must
        // stay above the recycle call, since a recycled bitmap can no longer be read or drawn.
        pg.init(inBitmap);
        if (inBitmap != null && !inBitmap.isRecycled()) {
            inBitmap.recycle();
        }
        byte[] bs = pg.printDraw();
        ArrayList<byte[]> bytes = new ArrayList<>();
        bytes.add(GPrinterCommand.reset);
        bytes.add(GPrinterCommand.print);
        bytes.add(bs);
        Log.e(TAG, (new StringBuilder()).append("image bytes size is =").append(bs.length).toString());
        bytes.add(GPrinterCommand.print);
        ArrayList<Printable> printableList = new ArrayList<>();
        // The PrintPic output is wrapped in a single RawPrintable and handed to Printooth. The
        // result arrives asynchronously through the PrintingCallback methods below.
        printableList.add(new RawPrintable.Builder(bs).build());
        Log.d(TAG, "printBitmap: print");
        printing.print(printableList);

    }

    /**
     * Decodes the file at path into an ARGB_8888 bitmap. Any exception, such as a missing file, is
     * reported and gives null, and data BitmapFactory cannot decode also gives null.
     */
    public Bitmap getBitmap(String path) {
        Bitmap bitmap = null;
        try {
            File f = new File(path);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            bitmap = BitmapFactory.decodeStream(new FileInputStream(f), null, options);
        } catch (Exception e) {
            FireBaseUtils.reportNonFatalCrash(e);
            e.printStackTrace();
            return null;
        }
        return bitmap;
    }

    /**
     * Decodes a bitmap from an app asset. On success the decoded asset is returned and also
     * written through saveToMemory, which replaces any earlier savedImage/image.jpg. On an
     * IOException the error is reported and the placeholder created below is returned.
     */
    private Bitmap getBitmapFromAsset(Context context, String strName) {

        AssetManager assetManager = context.getAssets();

        InputStream istr = null;
        Bitmap bitmap = null;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // 1x1 placeholder returned when the asset cannot be read
        int mHeight = 1;
        int mWidth = 1;
        bitmap = Bitmap.createBitmap(mHeight, mWidth, Bitmap.Config.ARGB_8888);
        try {
            istr = assetManager.open(strName);
            bitmap = BitmapFactory.decodeStream(istr);

            saveToMemory(bitmap);


        } catch (IOException e) {
            FireBaseUtils.reportNonFatalCrash(e);
        }

        return bitmap;
    }

    /**
     * The bitmap is as wide as the view and as tall as the content height times the scale, rounded
     * to nearest by adding .5 before the int cast. For example, a content height of 801 at scale
     * 1.5 gives 1201.5 + .5 = 1202. The result is also saved as image.jpg, and any exception is
     * reported and gives null.
     */
    public Bitmap screenshot(WebView webview, float heightPx) {
        try {
            float mScale = webview.getScale();
            int height = (int) ((webview.getContentHeight() * mScale) + .5);
            Bitmap bitmap = Bitmap.createBitmap(webview.getWidth(), height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            webview.draw(canvas);

            saveToMemory(bitmap);
            return bitmap;

        } catch (Exception e) {
            FireBaseUtils.reportNonFatalCrash(e);
            e.printStackTrace();
            return null;
        }
    }

    // stores the captured screen as image.jpg in the app's savedImage folder
    public void saveToMemory(Bitmap bitmap) {
        // mkdirs creates savedImage when it is missing and does nothing when it already exists. If
        // the directory cannot be created, the failure shows up when the output stream opens, and
        // the catch below reports it.
        File myDir = new File(getFilesDir().getPath() + "/savedImage/");
        Log.d(TAG, "saveToMemory: dir=" + myDir);
        myDir.mkdirs();
        Random generator = new Random();
        String fname = "image.jpg";
        File file = new File(myDir, fname);
        // The single fixed name image.jpg means each call replaces the previous capture. This is
        // the file printBitmap reads back.
        if (file.exists())
            file.delete();
        Log.d(TAG, "screenshot:begin save...");

        try {
            FileOutputStream out = new FileOutputStream(file);
            // Compressed as PNG, for which the quality argument has no effect. BitmapFactory
            // detects the format from the file contents, so printBitmap decodes the file whatever
            // its extension.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
            Log.d(TAG, "screenshot saved!");
        } catch (Exception e) {
            FireBaseUtils.reportNonFatalCrash(e);
            e.printStackTrace();
        }
    }

    /**
     * Works like the one-argument version, except that it writes JPEG at quality 100 under the
     * given name inside savedImage and replaces any file of that name.
     */
    public void saveToMemory(Bitmap bitmap, String fname) {
        File myDir = new File(getFilesDir().getPath() + "/savedImage/");
        Log.d(TAG, "saveToMemory: dir=" + myDir);
        myDir.mkdirs();
        Random generator = new Random();



        File file = new File(myDir, fname);
        if (file.exists())
            file.delete();
        Log.d(TAG, "screenshot:begin save...");

        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            Log.d(TAG, "screenshot saved!");
        } catch (Exception e) {
            FireBaseUtils.reportNonFatalCrash(e);
            e.printStackTrace();
        }
    }

    /**
     * Encodes to JPEG at quality 70 in memory, which gives smaller output than the quality-100
     * encoding in captureWebViewScreen.
     */
    public byte[] getBytesFromBitmap(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, stream);
        return stream.toByteArray();
    }

    /**
     * Lays the WebView out at its measured size, builds its drawing cache, draws it into a bitmap
     * of the measured width and height, and saves the result as image.jpg before returning it.
     */
    public Bitmap screenshot2(WebView webView) {
        Log.d(TAG, "screenshot web W/H: " + webView.getMeasuredWidth() + "/" + webView.getMeasuredHeight());
        // enableSlowWholeDocumentDraw exists only from API 21, which is why the call is guarded by
        // a version check.
        if (android.os.Build.VERSION.SDK_INT >= 21)
            WebView.enableSlowWholeDocumentDraw();
        Log.d(TAG, "screenshot web W/H: " + webView.getMeasuredWidth() + "/" + webView.getMeasuredHeight());

        webView.layout(0, 0, webView.getMeasuredWidth(),
                webView.getMeasuredHeight());
        Log.d(TAG, "screenshot web W/H: " + webView.getMeasuredWidth() + "/" + webView.getMeasuredHeight());


        webView.setDrawingCacheEnabled(true);
        webView.buildDrawingCache();
        Log.d(TAG, "screenshot web W/H: " + webView.getMeasuredWidth() + "/" + webView.getMeasuredHeight());


        Bitmap bitmap = Bitmap.createBitmap(webView.getMeasuredWidth(),
                webView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);

        Paint paint = new Paint();
        int iHeight = bitmap.getHeight();
        canvas.drawBitmap(bitmap, 0, iHeight, paint);
        webView.draw(canvas);

        saveToMemory(bitmap);
        return bitmap;
    }

    /**
     * capturePicture records the page content, but the target bitmap is only the size of the view,
     * so anything beyond the view's width and height is clipped.
     */
    private Bitmap getBitmapOfWebView(WebView webView) {
        Picture picture = webView.capturePicture();
        Bitmap bitmap = Bitmap.createBitmap(webView.getWidth(),
                webView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        picture.draw(canvas);
        return bitmap;
    }

    /**
     * Returns null for a null WebView. Otherwise it paints the view's background, scaled to the
     * picture's size, and then the captured picture on top, into a bitmap the size of the view. A
     * background that is not a BitmapDrawable throws ClassCastException, and a huge scale can
     * throw OutOfMemoryError. Both are reported, and the capture then continues without a
     * background.
     */
    public static Bitmap captureWebView1(WebView webView) {

        if (webView == null) return null;

        Picture picture = webView.capturePicture();
        Bitmap bitmap = Bitmap.createBitmap(webView.getWidth(),
                webView.getHeight(), Bitmap.Config.ARGB_8888);
        Bitmap bg = null;
        try {
            bg = Bitmap.createScaledBitmap(((BitmapDrawable) webView
                            .getBackground()).getBitmap(), picture.getWidth(),
                    picture.getHeight(), true);
        } catch (Exception | OutOfMemoryError error) {
            FireBaseUtils.reportNonFatalCrash(error);
        }
        Canvas canvas = new Canvas(bitmap);

        if (bg != null) {
            canvas.drawBitmap(bg, 0, 0, new Paint());
        }
        picture.draw(canvas);

        return bitmap;
    }

    /**
     * Returns the current view-sized capture as JPEG bytes at quality 100. Through captureWebView
     * it also replaces the bitmap field that the print button uses.
     */
    public byte[] captureWebViewScreen() {
        if (web_view == null) {
            return null; // avoid null exception
        }
        Bitmap bitmap = captureWebView(web_view);

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        return stream.toByteArray();

    }

    /**
     * Draws only the measured area of the view, and stores the result in the bitmap field as well
     * as returning it.
     */
    private Bitmap captureWebView(WebView webView) {
        Bitmap bitmap = Bitmap.createBitmap(webView.getMeasuredWidth(),
                webView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        webView.draw(canvas);
        this.bitmap = bitmap;
        return bitmap;
    }

    /**
     * Used by the page-finished timer. The height is the content height times the scale,
     * truncated; for example 640 at scale 2.0 gives 1280. The width is a fixed 372 pixels whatever
     * the view's width, so content to the right of that is cut off. A content height of 0 gives a
     * height of 0, and createBitmap rejects that with IllegalArgumentException.
     */
    private Bitmap captureWebViewNew(WebView webView) {
        float scale = webView.getScale();
        int height = (int)(webView.getContentHeight() * scale);
        Log.d(TAG, "captureWebViewNew: getContentHeight=" + webView.getContentHeight());
        Log.d(TAG, "captureWebViewNew: height=" + height);
        Bitmap bitmap = Bitmap.createBitmap(372, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        webView.draw(canvas);
        return bitmap;
    }

    @Override
    public void connectingWithPrinter() {

    }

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

    @Override
    public void printingOrderSentSuccessfully() {
        Log.d(TAG, "printingOrderSentSuccessfully");
        bitmap.recycle();
        finish();

    }


    /**
     * Builds the whole receipt page as one string. It has a table of item rows (amount, count,
     * name), a second table of totals using the same optional-row rules as showPreview, and then
     * the issuing user. Text from the model goes through escapeHtml. Numbers are formatted with
     * formatSimpleMoney only, without the toPersianNumber step the preview applies.
     */
    private String createFactor(FactorModel factorModel) {
        StringBuilder factorDetails = new StringBuilder();
        StringBuilder factorDetails2 = new StringBuilder();

        for (FactorDetailModel factorDetail : factorModel.getList()
        ) {
            // Cells appear in source order as amount, count and name, with widths of 30, 10 and 60
            // percent to match the header row built in the page template below.
            factorDetails.append("  <tr class=\"rows\" align=\"center\">\n" +
                    "<td class=\"rows\" align=\"left\" width=\"30%\">" + StringUtils.formatSimpleMoney("" + factorDetail.getSfiTotalWithoutDiscount()) + "</td>\n" +
                    "        <td class=\"rows\" width=\"10%\" >" + StringUtils.formatSimpleMoney("" + factorDetail.getSfiCount()) + "</td>\n" +
                    "        <td class=\"rows\" align=\"right\" width=\"60%\">" + escapeHtml(factorDetail.getCmdName()) + "</td>\n" +
                    "  </tr>\n");
        }

        // The item-sum row always comes first in the totals table, and the payable total is always
        // last.
        factorDetails2.append("    <tr class=\"rows\" align=\"center\" >\n" +
                "      <td  class=\"rows\" style=\"border: none;\">" + StringUtils.formatSimpleMoney("" + factorModel.getSumItem()) + "</td>\n" +
                "      <td  class=\"rows\" align=\"left\" style=\"border: none\">جمع اقلام:</td>\n" +
                "    </tr>\n");

        if (factorModel.getService() > 0)
            factorDetails2.append("    <tr class=\"rows\" align=\"center\">\n" +
                    "      <td  class=\"rows\" style=\"border: none\">" + StringUtils.formatSimpleMoney("" + factorModel.getService()) + "</td>\n" +
                    "      <td  class=\"rows\" align=\"left\" style=\"border: none\">سرویس:</td>\n" +
                    "    </tr>\n");


        Log.d(TAG, "createFactor: قابل پرداخت " + factorModel.getSfcTotal());
        Log.d(TAG, "createFactor: قابل پرداخت " + StringUtils.formatSimpleMoney("" + factorModel.getSumItem()));

        if (factorModel.getDiscount().compareTo(BigDecimal.ZERO) > 0)
            factorDetails2.append("    <tr class=\"rows\" align=\"center\">\n" +
                    "      <td  class=\"rows\" style=\"border: none\">" + StringUtils.formatSimpleMoney("" + factorModel.getDiscount()) + "</td>\n" +
                    "      <td  class=\"rows\" align=\"left\" style=\"border: none\">تخفیف کل:</td>\n" +
                    "    </tr>\n");

        if (factorModel.getTaxPercent().compareTo(BigDecimal.ZERO) > 0 && factorModel.getTax().compareTo(BigDecimal.ZERO) > 0) {

            // stripTrailingZeros followed by toPlainString avoids exponent notation. For example,
            // 10.00 strips to 1E+1, which toPlainString prints as 10, and 9.50 prints as 9.5.
            String tax_percent = factorModel.getTaxPercent().stripTrailingZeros().toPlainString();
            Log.d(TAG, "createFactor: taxPercent=" + tax_percent);

            factorDetails2.append("    <tr class=\"rows\" align=\"center\">\n" +
                    "      <td  class=\"rows\" style=\"border: none\">" + StringUtils.formatSimpleMoney("" + factorModel.getTax()) + "</td>\n" +
                    "      <td  class=\"rows\" align=\"left\" style=\"border: none\">%" + tax_percent + "مالیات و عوارض:   </td>\n" +
                    "    </tr>\n");

        }

        // The rounding adjustment row uses the same sign rule as the preview: a negative value
        // gets the first label and a positive value the second, and zero adds no row.
        if (factorModel.getSubAddMoney().compareTo(BigDecimal.ZERO) != 0) {
            if (factorModel.getSubAddMoney().compareTo(BigDecimal.ZERO) < 0)
                factorDetails2.append("    <tr class=\"rows\" align=\"center\">\n" +
                        "      <td  class=\"rows\" style=\"border: none\">" + StringUtils.formatSimpleMoney("" + factorModel.getSubAddMoney()) + "</td>\n" +
                        "      <td  class=\"rows\" align=\"left\" style=\"border: none\">کسر خرده:</td>\n" +
                        "    </tr>\n");
            else factorDetails2.append("    <tr class=\"rows\" align=\"center\">\n" +
                    "      <td  class=\"rows\" style=\"border: none\">" + StringUtils.formatSimpleMoney("" + factorModel.getSubAddMoney()) + "</td>\n" +
                    "      <td  class=\"rows\" align=\"left\" style=\"border: none\">اضافه خرده:</td>\n" +
                    "    </tr>\n");
        }

        factorDetails2.append("    <tr class=\"rows\" align=\"center\">\n" +
                "      <td  class=\"rows\" style=\"border: none\">" + StringUtils.formatSimpleMoney("" + factorModel.getSfcTotal()) + "</td>\n" +
                "      <td  class=\"rows\" align=\"left\" style=\"border: none\">قابل پرداخت:</td>\n" +
                "    </tr>\n");


        // Body and tables are capped at 320px wide. The logo img points at the absolute
        // files-directory path of logo.jpg, and the two built row strings are inserted into the
        // first and second tables.
        String factor = "\n" +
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
                " max-width: 320px;  }\n" +
                "  body{\n" +
                "    font-family: 'myface',Tahoma, 'Helvetica Neue', 'Helvetica', Helvetica, Arial, sans-serif;\n" +
                " max-width:320px;  }\n" +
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
                "    font-size: 15px;<!--40px-->\n" +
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
                "  <img class=\"centerImg\" src=\" " + (new File(getFilesDir().getPath() + "/savedImage/logo.jpg")).getPath() + "  \" alt=\" \" width=40%>\n" +
                "\n" +
                "  <h3 style=\"text-align: center;\" >" + escapeHtml(factorModel.getCompanyName()) + "</h3>\n" +
                "  <div style=\"text-align: center;margin-bottom:2px; \"   \">" + escapeHtml(positionTitle) + " </div>\n" +
                "  <div style=\"text-align: left;margin-bottom:2px; \"   \">" + escapeHtml(factorModel.getSfcDate()) + " " + escapeHtml(factorModel.getSfcTime()) + " </div>\n" +
                "\n" +
                "\n" +
                "\n" +
                "\n" +
                "</div>\n" +
                "\n" +
                "<a1 class=\"fontMedium\">\n" +
                "  <!--تیبل ۱-->\n" +
                "<table class=\"rows\" style=\"width: 100%;margin-top: 2px\" >\n" +
                "\n" +
                "  <tr class=\"rows\" align=\"center\" >\n" +
                "    <th class=\"rows\" width=\"30%\">مبلغ</th>\n" +
                "    <th  class=\"rows\" width=\"10%\">تعداد</th>\n" +
                "    <th  class=\"rows\" width=\"60%\">عنوان</th>\n" +
                "  </tr>\n" +

                factorDetails.toString() +
                "</table>\n" +
                "<!--تیبل ۲-->\n" +
                "  <table  class=\"rows\" style=\"width: 100%; margin-top: 10px;  \" >\n" +
                "\n" +
                "\n" +
                factorDetails2.toString() +
                "  </table>\n" +
                "  <p style=\"margin-top: 10px;\" class=\"borderRadius\">کاربر صادر کننده : "+escapeHtml(factorModel.getUserName())+"</p>\n" +
                "</a1>\n" +
                "<br><br>\n" +
                "\n" +
                "</body>\n" +
                "</html>\n";
        return factor;
    }

    /**
     * String.valueOf turns a null value into the text "null", so a missing name prints as that
     * word rather than throwing. htmlEncode escapes characters such as <, > and & so that model
     * text cannot change the page structure.
     */
    private static String escapeHtml(Object value) {
        return TextUtils.htmlEncode(String.valueOf(value));
    }

    private void getBitampFromBase64(byte[] bytes) {
        byte[] encodeByte = Base64.decode(bytes, Base64.DEFAULT);
        Bitmap bitmap = BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
    }

    /**
     * On a successful pairing with request code 115, the method only logs. Printing does not start
     * here; the next print press finds the new printer through hasPairedPrinter.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 115 && resultCode == RESULT_OK) {
            Log.d(TAG, "onActivityResult: printer successfully added");
        }
    }
}
