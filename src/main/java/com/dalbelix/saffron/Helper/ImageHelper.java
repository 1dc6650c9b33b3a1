/*
 * Renders a web page into a bitmap through an off-screen WebView. The constructor must run first:
 * it turns on whole-document drawing and gives the WebView a fixed size, so it can draw without
 * being attached to a window. loadWeb then configures the view and starts loading a fixed page.
 * renderBitmap draws whatever the WebView holds at that moment.
 */
package com.dalbelix.saffron.Helper;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

public class ImageHelper {

    private WebView webview ;



    public ImageHelper(Activity activity ) {

        // On Lollipop and later, this static switch lets the WebView draw the full document rather
        // than only its visible part, and Android requires it before any WebView is created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            WebView.enableSlowWholeDocumentDraw();

        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
        // The width is 384 dp converted to pixels, so at density 2.0 it is 768.
        int width = Math.round(384 * displayMetrics.density);

        webview = new WebView(activity);
        FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(width, 10);
        layout.width = width;
        layout.height = 10;

        webview.setLayoutParams(layout);

        webview.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        webview.layout(0, 0, width, 10);

    }


    public void loadWeb(){
        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link loads inside this same WebView, and returning true keeps any other
                // app from handling it.
                view.loadUrl(url);
                return true;
            }

            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

            }
        });

        webview.loadUrl("http://google.com");

    }


    public Bitmap renderBitmap(){

        float densityDpi = (webview.getScale());
        // Scale times content height gives the page height in pixels, e.g. 2.0 × 500 = 1000; this
        // value is only logged, and the bitmap stays 400 by 200.
        int contentHeight =Math.round(densityDpi * webview.getContentHeight());
        Bitmap screenshot = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screenshot);
        webview.draw(canvas);
        Log.d("Web to image:",Integer.toString(contentHeight));
        return screenshot;



    }

}
