/*
 * Turns an invoice passed in the launching intent into a printable receipt image and sends it to a
 * paired Bluetooth printer through Printooth. onCreate builds an HTML page with createFactor and
 * loads it into a WebView. When the page finishes, a short timer captures the WebView into the
 * shared bitmap field, shows a native preview built by showPreview, and hides the WebView. The
 * print button writes that bitmap to savedImage/image.jpg; printBitmap then reads the file back,
 * converts it with PrintPic and sends the bytes through the shared printing field. If no printer
 * is paired, the button opens the scanning screen instead. The PrintingCallback methods drop the
 * printer on failure and close the screen once the job is sent.
 */
package com.dalbelix.saffron;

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
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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

import com.mazenrashed.printooth.Printooth;
import com.mazenrashed.printooth.data.printable.Printable;
import com.mazenrashed.printooth.data.printable.RawPrintable;
import com.mazenrashed.printooth.ui.ScanningActivity;
import com.mazenrashed.printooth.utilities.Printing;
import com.mazenrashed.printooth.utilities.PrintingCallback;
import com.dalbelix.saffron.Helper.FormatHelper;
import com.dalbelix.saffron.Helper.GPrinterCommand;
import com.dalbelix.saffron.Helper.PrintPic;
import com.dalbelix.saffron.adapter.FactorPreviewRowAdapter;
import com.dalbelix.saffron.constants.SaffaronConstants;
import com.dalbelix.saffron.model.FactorDetailModel;
import com.dalbelix.saffron.model.FactorModel;
import com.dalbelix.saffron.model.FactorRowModel;
import com.dalbelix.saffron.model.OrderHolderModel;
import com.dalbelix.saffron.model.SubFactorModel;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import leo.utils.MainApplication;
import leo.utils.StringUtils;

import org.jetbrains.annotations.NotNull;
import org.parceler.Parcels;



public class WebPrintActivity extends AppCompatActivity implements PrintingCallback{

    /**
     * Log tag used by every log call in this activity.
     */
    private static final String TAG = "WebPrintActivity";
    /**
     * Printooth handle shared by onCreate, the print button and printBitmap; it stays null until a
     * paired printer is found.
     */
    private Printing printing;
    private WebView web_view,mWebView;
    /**
     * Invoice data unwrapped from the "factorModel" extra; both createFactor and showPreview read
     * it.
     */
    private FactorModel factorModel;
    private List<OrderHolderModel> orderHolderModelList;
    private SubFactorModel subFactor;
    /**
     * Caption text from the intent, shown under the company name in the HTML page and in the
     * native preview.
     */
    private String positionTitle ;
    private Button btn_print;
    /**
     * Receipt image captured from the WebView after loading; the print button saves it and
     * printingOrderSentSuccessfully recycles it.
     */
    private Bitmap bitmap;
    private ScrollView scroll_view;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Forces a layout direction taken from an English locale on API 17 and up. The screen
        // therefore keeps that direction while its texts are Persian.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Configuration configuration = getResources().getConfiguration();
            Locale locale = new Locale("en");
            configuration.setLayoutDirection(locale);
            getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
        }

        setContentView(R.layout.activity_web_print);
        btn_print=findViewById(R.id.btn_print);
        web_view=findViewById(R.id.web_view);
        scroll_view=findViewById(R.id.scroll_view);

        // Parcels.unwrap rebuilds the FactorModel from the Parcelable extra; the rest of onCreate
        // reads it without a null check.
        factorModel= Parcels.unwrap(getIntent().getParcelableExtra("factorModel"));
        positionTitle= getIntent().getStringExtra(SaffaronConstants.ActivityKeys.POSITION_TITLE);
        // Here the callback is only attached when a printer is already paired when the activity starts.
        if (Printooth.INSTANCE.hasPairedPrinter()){
            printing = Printooth.INSTANCE.printer();
        }
        if (printing != null){
            printing.setPrintingCallback(this);
        }

        // The HTML is built before the WebView is configured, because loadDataWithBaseURL below
        // needs the finished string.
        String localvalue = createFactor(factorModel);

        WebSettings webSettings = web_view.getSettings();
        webSettings.setAppCacheEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        // JavaScript is turned on, but the page built by createFactor contains only markup and
        // CSS.
        webSettings.setJavaScriptEnabled(true);

        web_view.loadDataWithBaseURL("file:///android_asset/", localvalue, "text/html", "utf-8", null);
        web_view.setWebViewClient(new WebViewClient(){

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView follow any link itself instead of handing it to
                // another app.
                return false;
            }

            @Override
            public void onPageCommitVisible(WebView view, String url) {
                super.onPageCommitVisible(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.i(TAG, "page finished loading " + url);



                // Give the page a moment to render before capturing it
                new CountDownTimer(200,100) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                    }

                    @Override
                    public void onFinish() {
                        // Captures into the field that the print button later saves. Hiding the
                        // WebView only after the capture keeps it drawable while the canvas is
                        // filled.
                        bitmap = captureWebViewNew(web_view);
                        scroll_view.setVisibility(View.VISIBLE);

                        showPreview();
                        web_view.setVisibility(View.GONE);
                    }
                }.start();

            }


        });


        // The bitmap is saved to image.jpg first because printBitmap reads the image from that
        // file, not from the field. If the click comes before the capture, bitmap is null.
        // compress then throws inside saveToMemory's try block, the exception is caught, and
        // printBitmap is skipped.
        btn_print.setOnClickListener(v -> {
            saveToMemory(bitmap);
            Log.d(TAG, "onCreate: print");
            if (Printooth.INSTANCE.hasPairedPrinter()){
                // The printer and callback are fetched again on every click, so a printer paired
                // through ScanningActivity after onCreate is picked up here.
                printing = Printooth.INSTANCE.printer();
                printing.setPrintingCallback(this);
                if (bitmap!=null)
                    printBitmap();
            }else{
                // Request code 115 matches the check in onActivityResult. After pairing, the user
                // has to press print again, because onActivityResult only logs the result.
                startActivityForResult(new Intent(WebPrintActivity.this , ScanningActivity.class), 115);
            }
        });

    }

    /**
     * Fills the native preview views from factorModel, mirroring the rows and totals that
     * createFactor writes into the HTML page. The service, discount, tax and rounding sections are
     * only switched to VISIBLE here when their amount qualifies; otherwise they keep the
     * visibility set in the layout.
     */
    private void showPreview() {
        TextView txtCompanyName=findViewById(R.id.txt_company_name);

        TextView txtSumItem=findViewById(R.id.txt_sum_item);
        TextView txtService=findViewById(R.id.txt_service);
        TextView txtDiscount=findViewById(R.id.txt_discount);
        TextView txtTax=findViewById(R.id.txt_tax);
        TextView txtPosition=findViewById(R.id.txt_position);
        TextView txtTaxPercent=findViewById(R.id.txt_tax_percent);
        TextView txtTotal=findViewById(R.id.txt_total);
        TextView txtSubAdd=findViewById(R.id.txt_sub_add);
        TextView txtSubAddText=findViewById(R.id.txt_sub_add_text);
        TextView txtUser=findViewById(R.id.txt_user);

        ImageView imgLogo=findViewById(R.id.img_logo);

        RecyclerView recycler=findViewById(R.id.recycler);

        LinearLayout layoutService=findViewById(R.id.layout_service);
        LinearLayout layoutDiscount=findViewById(R.id.layout_discount);
        LinearLayout layoutTax=findViewById(R.id.layout_tax);
        LinearLayout layoutSubAdd=findViewById(R.id.layout_sub_add);

        txtCompanyName.setText(factorModel.getCompanyName());
        // The logo is read from files/savedImage/logo.jpg. If that file is missing, getBitmap
        // returns null and the ImageView is left without an image.
        imgLogo.setImageBitmap(getBitmap(MainApplication.gContext.getFilesDir().getPath()
                                         + "/savedImage/" + "logo.jpg"));


        String taxPercent;
        txtPosition.setText(positionTitle);
        // Sum of items is shown raw, without money formatting or Persian digits, unlike the
        // amounts below.
        txtSumItem.setText(""+ factorModel.getSumItem());
        txtUser.setText(factorModel.getUserName());

        if (factorModel.getService() > 0){
            layoutService.setVisibility(View.VISIBLE);
            txtService.setText(FormatHelper.toPersianNumber(StringUtils.formatSimpleMoney(""+factorModel.getService())));
        }

        if (factorModel.getDiscount() > 0){
            layoutDiscount.setVisibility(View.VISIBLE);
            txtDiscount.setText(FormatHelper.toPersianNumber(StringUtils.formatSimpleMoney(""+factorModel.getDiscount())));
        }

        if (factorModel.getTaxPercent()>0 ){
            layoutTax.setVisibility(View.VISIBLE);
            taxPercent = ""+factorModel.getTaxPercent();
            // Strips ".0" from the float text so a whole percent prints without decimals, e.g. 9.0
            // becomes "9" and the label reads "%۹" after digit conversion.
            taxPercent = taxPercent.replace(".0","");
            taxPercent = FormatHelper.toPersianNumber(taxPercent);
            txtTax.setText(FormatHelper.toPersianNumber(StringUtils.formatSimpleMoney(""+factorModel.getTax())));
            txtTaxPercent.setText("%" + taxPercent +"مالیات بر ارزش افزوده:");
        }

        // Any nonzero rounding amount is shown. A negative value gets the deduction label and a
        // positive one the addition label, matching createFactor's choice.
        if (factorModel.getSubAddMoney()!=0 ){
            layoutSubAdd.setVisibility(View.VISIBLE);
            txtSubAdd.setText(StringUtils.formatSimpleMoney(""+factorModel.getSubAddMoney()));
            if (factorModel.getSubAddMoney() < 0){
                txtSubAddText.setText("کسر خرده:");
            }else{
                txtSubAddText.setText("اضافه خرده:");
            }
        }

        txtTotal.setText(FormatHelper.toPersianNumber(StringUtils.formatSimpleMoney(""+factorModel.getSfcTotal())));

        // Each invoice detail becomes one FactorRowModel holding name, count and the total before
        // discount; the adapter lists them in the model's order.
        List<FactorRowModel> rowList=new ArrayList<>();
        for (FactorDetailModel detail:factorModel.getList()){
            FactorRowModel rowModel=new FactorRowModel();
            rowModel.setName(detail.getCmdName());
            rowModel.setCount(detail.getSfiCount());
            rowModel.setTotal(detail.getSfiTotalWithoutDiscount());
            rowList.add(rowModel);
        }

        FactorPreviewRowAdapter adapter = new FactorPreviewRowAdapter(rowList,MainApplication.gContext);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(MainApplication.gContext);
        recycler.setLayoutManager(layoutManager);
        recycler.setAdapter(adapter);


    }

    /**
     * Reads the saved image.jpg back, turns it into printer bytes with PrintPic, and sends them to
     * the shared printing handle. The click handler must call saveToMemory first so the file holds
     * the current receipt. If the file cannot be opened, the method logs the error and returns
     * without printing.
     */
    private void printBitmap() {
        Log.d(TAG, "printBitmap");
        BufferedInputStream inputStream = null;

        try {
            inputStream = new BufferedInputStream(new FileInputStream(getFilesDir().getPath()+ "/savedImage/"+ "image.jpg"));
        }catch (Exception e){
            e.printStackTrace();
            Log.d(TAG, "printBitmap: error=" + e.getMessage());
            return;
        }
        // This local bitmap shadows the field, so recycling it below leaves the field bitmap
        // intact for printingOrderSentSuccessfully.
        Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
        Log.d(TAG, "printBitmap: bitmap size="+ bitmap.getByteCount());

        PrintPic pg = new PrintPic();
        pg.init(bitmap);
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }

        // printDraw yields the raster bytes that are wrapped below as the single RawPrintable sent
        // to the printer.
        byte[] buffer =  pg.printDraw();
        List<byte[]> list = new ArrayList<>();
        list.add(GPrinterCommand.reset);
        list.add( GPrinterCommand.print);
        list.add(buffer);
        Log.e(TAG, "image bytes size is =" + buffer.length);
        list.add( GPrinterCommand.print);
        final ArrayList<Printable> printables = new ArrayList<>();

        printables.add(new RawPrintable.Builder(buffer).build());


        Log.d(TAG, "printBitmap: print");
        // Sending is asynchronous; the outcome comes back through the PrintingCallback methods of
        // this activity.
        printing.print(printables);
    }

    /**
     * Decodes the file at the given path as ARGB_8888. Any failure, such as a missing file, is
     * printed and yields null, so callers must accept a null bitmap.
     */
    public Bitmap getBitmap(String uri) {



        try {
            File f = new File(uri);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            Bitmap b = BitmapFactory.decodeStream(new FileInputStream(f), null, options);
            return  b;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Decodes an image from the app's assets and also writes it to savedImage/image.jpg through
     * saveToMemory. If opening the asset throws an IOException, it returns the 1x1 placeholder
     * created at the start.
     */
    private Bitmap getBitmapFromAsset(Context context,String filePath) {
        AssetManager assetManager = context.getAssets();

        InputStream istr;
        Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        try {
            istr = assetManager.open(filePath);
            bitmap = BitmapFactory.decodeStream(istr);
            saveToMemory(bitmap);


        } catch (IOException e) {
        }

        return bitmap;
    }

    /**
     * Draws the whole WebView content, not just the visible part, into a bitmap and saves it as
     * image.jpg. The height is content height times scale, rounded by adding 0.5 before the cast:
     * 701 times 1.5 gives 1051.5, plus 0.5 gives 1052. Any exception returns null.
     */
    public Bitmap screenshot(WebView view,float otherSizes) {
        Bitmap bitmap =null;
        try{
            float scale = view.getScale();
            int height = (int)(view.getContentHeight() * scale + 0.5);
            bitmap = Bitmap.createBitmap(view.getWidth(), height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            view.draw(canvas);

            saveToMemory(bitmap);

        }catch(Exception e){
            e.printStackTrace();
            return null;
        }
        return bitmap;
    }

    //Save bitmap to memory
    public void saveToMemory(Bitmap bitmap)
    {
        // Creates files/savedImage if needed; mkdirs does nothing when the folder already exists.
        File folder =  new File(getFilesDir().getPath()+ "/savedImage/");
        Log.d(TAG, "saveToMemory: dir="+ folder);
        folder.mkdirs();

        new Random();
        // Every call overwrites the same file name, so only the latest saved bitmap survives;
        // printBitmap depends on this fixed name.
        String fname = "image.jpg";

        File myDir = new File(folder,fname);
        // The old file is deleted before rewriting; FileOutputStream would also truncate it.
        if (myDir.exists())
            myDir.delete();

        Log.d(TAG,"screenshot:begin save...");

        try {
            FileOutputStream out = new FileOutputStream(myDir);
            // The data is PNG-encoded even though the file is named image.jpg. BitmapFactory
            // detects the format from the content, so printBitmap decodes it either way.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
            Log.d(TAG,"screenshot saved!");
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Same as the single-argument saveToMemory, except the file name is supplied by the caller and
     * the data is JPEG at quality 100.
     */
    public void saveToMemory(Bitmap bitmap,String fileName)
    {

        File folder =  new File(getFilesDir().getPath()+ "/savedImage/");
        Log.d(TAG, "saveToMemory: dir="+ folder);
        folder.mkdirs();

        new Random();

        File myDir = new File(folder,fileName);
        if (myDir.exists())
            myDir.delete();

        Log.d(TAG,"screenshot:begin save...");

        try {
            FileOutputStream out = new FileOutputStream(myDir);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            Log.d(TAG,"screenshot saved!");
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Encodes the bitmap as JPEG at quality 70 in memory and returns the bytes.
     */
    public byte[] getBytesFromBitmap(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, stream);
        return stream.toByteArray();
    }

    /**
     * Captures the WebView at its measured size, using the drawing cache, and saves the result as
     * image.jpg. On Lollipop and later it first asks WebView to draw the whole document, so parts
     * outside the viewport are not cut off.
     */
    public Bitmap screenshot2(WebView webview)
    {
        Log.d(TAG, "screenshot web W/H: "+ webview.getMeasuredWidth()+ "/"+ webview.getMeasuredHeight());
        //Avoid cutting of image
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            WebView.enableSlowWholeDocumentDraw();
        }

        Log.d(TAG, "screenshot web W/H: "+ webview.getMeasuredWidth()+ "/"+ webview.getMeasuredHeight());
        webview.layout(0, 0, webview.getMeasuredWidth(), webview.getMeasuredHeight());
        Log.d(TAG, "screenshot web W/H: "+ webview.getMeasuredWidth()+ "/"+ webview.getMeasuredHeight());

        webview.setDrawingCacheEnabled(true);
        webview.buildDrawingCache();
        Log.d(TAG, "screenshot web W/H: "+ webview.getMeasuredWidth()+ "/"+ webview.getMeasuredHeight());
        Bitmap bmp = Bitmap.createBitmap(webview.getMeasuredWidth(), webview.getMeasuredHeight(),
                                         Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);

        Paint paint = new Paint();
        int iHeight = bmp.getHeight();
        canvas.drawBitmap(bmp, 0, iHeight, paint);
        webview.draw(canvas);


        saveToMemory(bmp);

        return bmp;
    }

    /**
     * Draws the WebView's captured Picture into a bitmap the size of the view, so content below
     * the visible height is not included.
     */
    private Bitmap getBitmapOfWebView(WebView webView) {

        Picture picture = webView.capturePicture();
        Bitmap bitmap = Bitmap.createBitmap(webView.getWidth(), webView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        picture.draw(canvas);



        return bitmap;
    }

    /** Draws the WebView's picture on top of its scaled background bitmap, if any. */
    public static Bitmap captureWebView1(WebView mwebView) {
        // Returns null for a null view; otherwise it always returns a bitmap the size of the view.
        if (mwebView == null)
            return null;
        Picture snapShot = mwebView.capturePicture();
        Bitmap bmp = Bitmap.createBitmap(mwebView.getWidth(), mwebView.getHeight(), Bitmap.Config.ARGB_8888);
        Bitmap oBitmap = null;
        try {
            // The background is only used when it is a BitmapDrawable. Another drawable type or a
            // null background throws, and an out-of-memory error while scaling is also caught. In
            // those cases the snapshot is drawn on a transparent bitmap.
            oBitmap = Bitmap.createScaledBitmap(((BitmapDrawable) mwebView.getBackground()).getBitmap(),
                                                snapShot.getWidth(), snapShot.getHeight(), true);
        }catch( Exception e){}
                catch (OutOfMemoryError e){}

        Canvas canvas = new Canvas(bmp);
        if(oBitmap!=null)
            canvas.drawBitmap(oBitmap, 0, 0, new Paint());
        snapShot.draw(canvas);
        return bmp;
    }

    /**
     * Captures the WebView at its measured size and returns it as JPEG bytes at quality 100. As a
     * side effect it replaces the bitmap field through captureWebView. Returns null only when the
     * WebView has not been looked up yet.
     */
    public byte[] captureWebViewScreen() {
        if (web_view== null)
            return null;
        final Bitmap bmp = captureWebView(web_view);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] result = baos.toByteArray();
        return result;
    }

    private Bitmap captureWebView(WebView webView) {

        Bitmap bitmap= Bitmap.createBitmap(webView.getMeasuredWidth(), webView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);

        webView.draw(canvas);
        // Overwrites the shared field, so a later print click saves this capture instead of the
        // one taken after page load.
        this.bitmap=bitmap;
        return bitmap;
    }

    /**
     * Builds the receipt image at a fixed width of 384 - 12 = 372 pixels and a height of content
     * height times scale, truncated. For example, 900 times 1.5 gives 1350 pixels. Anything wider
     * than 372 px is clipped, which is why the page CSS caps body and tables at 320px.
     */
    private Bitmap captureWebViewNew(WebView webView) {

        float scale = webView.getScale();
        int height = (int)(webView.getContentHeight() * scale);
        Log.d(TAG, "captureWebViewNew: getContentHeight="+ webView.getContentHeight());
        Log.d(TAG, "captureWebViewNew: height="+ height);
        Bitmap bitmap = Bitmap.createBitmap(384-12, height, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        webView.draw(canvas);


        return bitmap;
    }


    @Override
    public void connectingWithPrinter() {

    }

    @Override
    public void connectionFailed(@NotNull String s) {
        // Removing the stored printer makes the next print click fall into the branch that opens
        // ScanningActivity.
        Printooth.INSTANCE.removeCurrentPrinter();
    }

    @Override
    public void onError(@NotNull String s) {
        // Same as connectionFailed: any printing error forgets the printer, so the user has to
        // pair again.
        Printooth.INSTANCE.removeCurrentPrinter();
    }

    @Override
    public void onMessage(@NotNull String s) {

    }

    @Override
    public void printingOrderSentSuccessfully() {
        Log.d(TAG, "printingOrderSentSuccessfully");

        // The bitmap is recycled only here, after the job is sent. The activity finishes right
        // away, so nothing draws or saves the recycled field again.
        bitmap.recycle();
        finish();
    }


    /**
     * Builds the full HTML receipt. One item row is added per invoice detail with amount, count
     * and title. A totals table follows: sum of items always, service, discount and tax only when
     * positive, rounding when nonzero, and the payable total always. All of this goes into a page
     * styled for a narrow printer width. Text fields pass through htmlText; numbers go through
     * formatSimpleMoney.
     */
    private String createFactor(FactorModel model){
        StringBuilder rowsContent=new StringBuilder();
        StringBuilder factorContent=new StringBuilder();
        for (FactorDetailModel detail:model.getList()){
            // Columns run amount, count, title from left to right at 30/10/60 percent, matching
            // the header row in the page template. The title is the only column that is
            // HTML-escaped.
            rowsContent.append("  <tr class=\"rows\" align=\"center\">\n" +
                               "<td class=\"rows\" align=\"left\" width=\"30%\">"+ StringUtils.formatSimpleMoney(""+detail.getSfiTotalWithoutDiscount()) +"</td>\n" +
                               "        <td class=\"rows\" width=\"10%\" >"+ StringUtils.formatSimpleMoney(""+detail.getSfiCount())+"</td>\n" +
                               "        <td class=\"rows\" align=\"right\" width=\"60%\">"+ htmlText(detail.getCmdName()) +"</td>\n" +
                               "  </tr>\n");
        }

        factorContent.append("    <tr class=\"rows\" align=\"center\" >\n" +
                             "      <td  class=\"rows\" style=\"border: none;\">"+StringUtils.formatSimpleMoney(""+model.getSumItem())+"</td>\n" +
                             "      <td  class=\"rows\" align=\"left\" style=\"border: none\">جمع اقلام:</td>\n" +
                             "    </tr>\n");

        if (model.getService() > 0){
            factorContent.append("    <tr class=\"rows\" align=\"center\">\n" +
                                 "      <td  class=\"rows\" style=\"border: none\">"+StringUtils.formatSimpleMoney(""+model.getService())+"</td>\n" +
                                 "      <td  class=\"rows\" align=\"left\" style=\"border: none\">سرویس:</td>\n" +
                                 "    </tr>\n");
        }

        Log.d(TAG, "createFactor: قابل پرداخت "+ model.getSfcTotal());
        Log.d(TAG, "createFactor: قابل پرداخت "+ StringUtils.formatSimpleMoney(""+model.getSumItem()));
        if (model.getDiscount() >0 ){
            factorContent.append("    <tr class=\"rows\" align=\"center\">\n" +
                                 "      <td  class=\"rows\" style=\"border: none\">"+StringUtils.formatSimpleMoney(""+model.getDiscount())+"</td>\n" +
                                 "      <td  class=\"rows\" align=\"left\" style=\"border: none\">تخفیف کل:</td>\n" +
                                 "    </tr>\n");
        }

        // The ".0" stripping turns a whole percent like 9.0 into "9" for the label, as showPreview
        // does.
        if (model.getTaxPercent()>0 ){
            String taxPercentStr=""+ model.getTaxPercent();
            Log.d(TAG, "createFactor: taxPercent="+ taxPercentStr);
            taxPercentStr=taxPercentStr.replace(".0","");
            factorContent.append("    <tr class=\"rows\" align=\"center\">\n" +
                                 "      <td  class=\"rows\" style=\"border: none\">"+StringUtils.formatSimpleMoney(""+model.getTax())+"</td>\n" +
                                 "      <td  class=\"rows\" align=\"left\" style=\"border: none\">%"+taxPercentStr+"مالیات بر ارزش افزوده:   </td>\n" +
                                 "    </tr>\n");
        }

        // Zero adds no row; a negative value adds a deduction row and a positive value an addition
        // row, with the amount printed with its own sign.
        if (model.getSubAddMoney()!=0 ){
            if (model.getSubAddMoney()<0){
                factorContent.append("    <tr class=\"rows\" align=\"center\">\n" +
                                     "      <td  class=\"rows\" style=\"border: none\">"+StringUtils.formatSimpleMoney(""+model.getSubAddMoney())+"</td>\n" +
                                     "      <td  class=\"rows\" align=\"left\" style=\"border: none\">کسر خرده:</td>\n" +
                                     "    </tr>\n");
            }else{
                factorContent.append("    <tr class=\"rows\" align=\"center\">\n" +
                                     "      <td  class=\"rows\" style=\"border: none\">"+StringUtils.formatSimpleMoney(""+model.getSubAddMoney())+"</td>\n" +
                                     "      <td  class=\"rows\" align=\"left\" style=\"border: none\">اضافه خرده:</td>\n" +
                                     "    </tr>\n");
            }
        }

        factorContent.append("    <tr class=\"rows\" align=\"center\">\n" +
                             "      <td  class=\"rows\" style=\"border: none\">"+StringUtils.formatSimpleMoney(""+model.getSfcTotal())+"</td>\n" +
                             "      <td  class=\"rows\" align=\"left\" style=\"border: none\">قابل پرداخت:</td>\n" +
                             "    </tr>\n");

        // The logo is the same file that showPreview loads. Its absolute path is placed straight
        // into the img src, so the WebView reads it from app storage and not from assets.
        String logoPath = new File(getFilesDir().getPath()+ "/savedImage/"+ "logo.jpg").getPath();

        // The 320px max-width on body and tables keeps the layout inside the 372 px bitmap that
        // captureWebViewNew draws. The rtl direction on cells lays out the Persian labels right to
        // left.
        String htmlContent="\n" +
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
                           "    font-family: 'myface',Tahoma, 'Helvetica Neue', 'Helvetica', Helvetica, Arial, sans-serif;\n"+
                           " max-width: 320px;  }\n"+
                           "  body{\n" +
                           "    font-family: 'myface',Tahoma, 'Helvetica Neue', 'Helvetica', Helvetica, Arial, sans-serif;\n"+
                           " max-width:320px;  }\n"+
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
                           "  <img class=\"centerImg\" src=\" "+logoPath+"  \" alt=\" \" width=40%>\n" +
                           "\n" +
                           "  <h3 style=\"text-align: center;\" >"+htmlText(model.getCompanyName())+"</h3>\n" +
                           "  <div style=\"text-align: center;margin-bottom:2px; \"   \">"+ htmlText(positionTitle)+" </div>\n" +
                           "  <div style=\"text-align: left;margin-bottom:2px; \"   \">"+ htmlText(model.getSfcDate()) + " " + htmlText(model.getSfcTime())+" </div>\n" +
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
                           rowsContent.toString() +
                           "</table>\n" +
                           "<!--تیبل ۲-->\n" +
                           "  <table  class=\"rows\" style=\"width: 100%; margin-top: 10px;  \" >\n" +
                           "\n" +
                           "\n" +
                           factorContent.toString() +
                           "  </table>\n" +
                           "  <p style=\"margin-top: 10px;\" class=\"borderRadius\">کاربر صادر کننده : "+htmlText(model.getUserName())+"</p>\n" +
                           "</a1>\n" +
                           "<br><br>\n" +
                           "\n" +
                           "</body>\n" +
                           "</html>\n";
        return htmlContent;
    }

    /**
     * Escapes <, >, &, ' and " so model strings cannot break the markup. A null value becomes the
     * text "null" through String.valueOf.
     */
    private static String htmlText(Object value) {
        return TextUtils.htmlEncode(String.valueOf(value));
    }

    private void getBitampFromBase64(byte[] bytes) {
        bytes = Base64.decode(bytes, Base64.DEFAULT);
        Bitmap bm = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * Only request 115 from the print button is handled. A successful pairing is just logged, and
     * printing waits for the next button press.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode== 115){
            if (resultCode==RESULT_OK){
                Log.d(TAG, "onActivityResult: printer successfully added");
            }
        }
    }
}
