/*
 * Prints a bill bitmap through the Sytadex printer SDK and reports failures to the rest of the
 * app. The constructor starts SDK initialization once per process, and a static flag is set from
 * the init callback. print converts the bitmap to a fixed-width black-and-white image, queues it
 * with a paper feed, and returns a static result string. That string is empty on success, or holds
 * the failure text when preparing the job throws. Errors reported later by the printer listener
 * also broadcast the failure text under SP580_ERROR_RESULT_KEY, so callers can listen for
 * BROADCAST_ACTION.
 */
package com.dalbelix.saffron.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

import com.dalbelix.saffron.R;
import com.sytadex.sdk.SdkManager;
import com.sytadex.sdk.api.IPrinterApi;
import com.sytadex.sdk.api.PrinterListener;
import com.sytadex.sdk.api.SdkListener;
import com.sytadex.sdk.constant.Alignment;
import com.sytadex.sdk.constant.SdkResultCode;
import com.sytadex.sdk.entity.PrintData;
import com.sytadex.sdk.entity.SdkResult;

public class PrinterMaiaSP580 {
    public static String BROADCAST_ACTION = "com.dalbelix.sp580cast";
    public static final String SP580_ERROR_RESULT_KEY = "SP580_ERRROR";
    private static final int MAX_WIDTH = 382;
    /**
     * Stays false until the init callback reports success, so constructing another instance before
     * that callback arrives calls init again.
     */
    public static boolean isInitialized = false;
    public static final int DEFAULT_FEED = 69;
    /**
     * Shared across all instances and reset at the start of every print; the empty string means no
     * failure has been recorded.
     */
    static String SP580PrintResult = "";

    public PrinterMaiaSP580(Context ctx) {
        if (!isInitialized) {
            SdkManager.getInstance().init(ctx, new SdkListener() {
                @Override
                public void onResult(SdkResult result) {
                    // Runs in the SDK callback, so the flag may change after the constructor has
                    // already returned.
                    isInitialized = result.isSuccess();
                }
            });
        }
    }

    public String print(Context ctx, Bitmap billBitmap) {
        return printInternal(ctx, billBitmap);
    }

    private String printInternal(final Context ctx, Bitmap billBitmap) {
        try {
            SP580PrintResult = "";
            // With optimization on, the result is always a newly created bitmap, which is why the
            // input can be recycled right after; callers must not use their bitmap once print is
            // called.
            final Bitmap printableBitmap = makeBitmapPrintable(billBitmap, true);
            billBitmap.recycle();
            IPrinterApi printerManager = SdkManager.getInstance().getPrinterManager();
            printerManager.initPrinter();

            PrintData printData = new PrintData();
            printData.addBitmap(Alignment.CENTER, printableBitmap);
            // Feeds 2 × 69 = 138 units after the image.
            printData.feedLine(2 * DEFAULT_FEED);
            printerManager.startPrint(printData, new PrinterListener() {
                @Override
                public void onError(SdkResultCode code) {
                    // The printable bitmap is recycled only here and in onComplete, because the
                    // printer may still be reading it after startPrint returns.
                    printableBitmap.recycle();
                    SdkManager.getInstance().getPrinterManager().closePrinter();
                    try {
                        Intent in = new Intent();
                        in.putExtra(SP580_ERROR_RESULT_KEY, ctx.getString(R.string.print_failed));
                        in.setAction(BROADCAST_ACTION);
                        ctx.sendBroadcast(in);
                    } catch (Exception ex) {
                    }
                    SP580PrintResult = ctx.getString(R.string.print_failed);
                }

                @Override
                public void onComplete() {
                    printableBitmap.recycle();
                    SdkManager.getInstance().getPrinterManager().closePrinter();
                }
            });
        } catch (Exception ex) {
            Log.v("VHB_TAG", "Message: " + ex.getMessage());
            try {
                Intent in = new Intent();
                in.putExtra(SP580_ERROR_RESULT_KEY, ctx.getString(R.string.print_failed));
                in.setAction(BROADCAST_ACTION);
                ctx.sendBroadcast(in);
            } catch (Exception toastException) {
            }
            SP580PrintResult = ctx.getString(R.string.print_failed);
        }
        // Read right after startPrint returns, so a failure delivered later through onError
        // updates the field but is not part of this return value unless the listener ran first.
        return SP580PrintResult;
    }

    public Bitmap makeBitmapPrintable(Bitmap bitmap, boolean enableBitmapOptimization) {

        Bitmap output;
        // Only the width is forced to 382 and the height is kept, so the aspect ratio is not
        // preserved; for example, 576×1000 becomes 382×1000.
        if (bitmap.getWidth() != MAX_WIDTH) {
            output = Bitmap.createScaledBitmap(bitmap, MAX_WIDTH, bitmap.getHeight(), false);
        } else {
            output = bitmap;
        }

        if (enableBitmapOptimization) {
            Bitmap newImage = Bitmap.createBitmap(output.getWidth(), output.getHeight(), Bitmap.Config.ARGB_8888);
            // Every pixel starts white, so only the dark pixels found below need to be written.
            newImage.eraseColor(Color.WHITE); //white background
            // iterate over every pixel
            for (int x = 0; x < newImage.getWidth(); x++) {
                for (int y = 0; y < newImage.getHeight(); y++) {
                    int pixel = output.getPixel(x, y);
                    int red = (pixel >> 16) & 0xff;
                    int green = (pixel >> 8) & 0xff;
                    int blue = (pixel) & 0xff;

                    // A pixel stays white if any one channel is above 217; for example, (230, 10,
                    // 10) stays white, while (200, 200, 200) turns black. Alpha is ignored.
                    if (red > 217 || green > 217 || blue > 217) {

                    } else {
                        newImage.setPixel(x, y, Color.BLACK);
                    }
                }
            }
            output = newImage;
        }
        return output;
    }
}
