/*
 * Renders a receipt as a monochrome image by drawing text, CODE_128 barcodes, QR codes, bitmaps,
 * dashed rules and blank feeds onto a 384 by 3000 white bitmap. dy_now is the shared vertical
 * cursor: each add method draws at it and moves it down, so calls go in print order, except
 * addText with isLine false, which steps back onto the previous row. getBitmap and getBytes export
 * only the rows above the cursor.
 */
package com.sytadex.sdk.entity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sytadex.sdk.constant.Alignment;
import com.sytadex.sdk.utils.SdkLog;

import java.util.HashMap;
import java.util.Map;

public class PrintData {

    private static String TAG = "PrintData";
    /**
     * Used only by addTextLine1: each of R, G and B becomes 0.8R + 1.6G + 0.2B - 163.9, alpha
     * kept, clamped to 0..255. White gives about 499 and clamps to 255, black gives -163.9 and
     * clamps to 0, mid grey 128 gives about 169, pushing colours hard toward black or white.
     */
    private static final float colormatrix_heibai[]={
        0.8f,1.6f,0.2f,0,-163.9f,
        0.8f,1.6f,0.2f,0,-163.9f,
        0.8f,1.6f,0.2f,0,-163.9f,
        0,   0,   0,   1,0
    };

    /**
     * Two pixels narrower than the 384-wide backing bitmap; centring uses 384/2 = 192 while right
     * alignment and export use 382, so columns 382 and 383 are never exported.
     */
    private final int MAX_WIDTH = 382;
    private final int MAX_HEIGHT = 3000;
    private final int LINE_SPACE = 5;                 // 行间距
    private Bitmap bitmap;
    private Canvas canvas;
    /**
     * StaticLayout text treats the cursor as the top of the next block, while addTextLine1 and the
     * barcode caption first add the text size and then use it as the baseline; it starts at 20, a
     * top margin.
     */
    private int dy_now = 0;
    private Typeface mFont;

    public PrintData() {
        dy_now = 0;
        dy_now += 20;

        bitmap = Bitmap.createBitmap(384, MAX_HEIGHT, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
    }

    /**
     * Draws one unwrapped line after moving the cursor down by the text size (floored at 20), so
     * the baseline lands on the new cursor and no LINE_SPACE is added. A 100-pixel line centred
     * gets dx = 192 - 50 = 142, right-aligned 382 - 100 = 282.
     */
    private void addTextLine1(int textSize, Alignment alignment, String text, boolean isBold) {

        int dx = 0;

        if (textSize < 20) {
            textSize = 20;
        }

        dy_now += textSize;

        Paint paint = new Paint();

        paint.setColorFilter(new ColorMatrixColorFilter(colormatrix_heibai));

        if (mFont != null) {
            Log.i(TAG,"set font write");
            paint.setTypeface(mFont);
        }

        paint.setColor(Color.BLACK);

        paint.setARGB(255, 0, 0, 0);
        paint.setAntiAlias(false);
        paint.setAlpha(255);
        paint.setTextSize(textSize);

        if (isBold) {
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setStrokeWidth(1.2f);
        } else {
            paint.setStyle(Paint.Style.FILL);
            paint.setStrokeWidth(3);
        }

        float len = paint.measureText(text);
        if (alignment.getAlign() == 1) {
            dx = (384/2) - ((int)len / 2);
        } else if (alignment.getAlign() == 2) {
            dx = MAX_WIDTH - (int)len;
        } else {
            dx = 0;
        }

        canvas.drawText(text, dx, dy_now, paint);
    }

    /**
     * Encodes text as CODE_128 with zero margin, at most 382 wide, copies the matrix pixel by
     * pixel onto the page at the cursor, then advances by the matrix height. Placement uses the
     * matrix's actual width: 300 wide centred gives dx = (382 - 300) / 2 = 41.
     */
    public void addBarCode(int height, int width, Alignment alignment, String text) {
        int nWidth = width > MAX_WIDTH ? MAX_WIDTH : width;

        MultiFormatWriter writer = new MultiFormatWriter(); //生成条形码的类
        try {

            Map<EncodeHintType, String> hints = new HashMap<>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            hints.put(EncodeHintType.MARGIN, "0");

            BitMatrix bitMatrix = writer.encode(text, BarcodeFormat.CODE_128, nWidth, height, hints);

            int srcWidth = bitMatrix.getWidth();
            int srcHeight = bitMatrix.getHeight();

            Log.i(TAG, "bitMatrix.getWidth() = " + srcWidth);
            Log.i(TAG, "bitMatrix.getHeight() = " + srcHeight);

            int[] pixels = new int[srcWidth * srcHeight];

            for (int j = 0; j < srcHeight; j++) {
                int offset = j * srcWidth;
                for (int i = 0; i < srcWidth; i++) {
                    pixels[offset + i] = bitMatrix.get(i, j) ? Color.BLACK: Color.WHITE;
                }
            }

            Log.i(TAG, "bitmap.getWidth() = " + bitmap.getWidth());
            Log.i(TAG, "bitmap.getHeight() = " + bitmap.getHeight());
            Log.i(TAG, "dy_now = " + dy_now);

            int dx = 0;
            if (alignment.getAlign() == 1) {
                dx = (MAX_WIDTH - srcWidth)/2;
            } else if (alignment.getAlign() == 2) {
                dx = MAX_WIDTH - srcWidth;
            } else {
                dx = 0;
            }

            Log.i(TAG, "dx = " + dx);
            bitmap.setPixels(pixels, 0, srcWidth, dx, dy_now, srcWidth, srcHeight);

            dy_now += srcHeight;

        } catch (WriterException | IllegalArgumentException e) {
            // If encoding or setPixels throws either caught exception, only the stack trace is
            // printed and the cursor is not advanced.
            e.printStackTrace();
        }
    }

    /**
     * Returns false without drawing when bmp is null or wider than 382, otherwise stamps it at the
     * cursor and advances by its height. Only pixels exactly equal to the int value of Color.BLACK
     * are copied, so grey, coloured or semi-transparent pixels leave the white page showing.
     */
    public boolean addBitmap(Alignment alignment, Bitmap bmp) {

        if (bmp == null) return false;

        // srcHeight holds the bitmap's width, as does srcWeight; srcH is the real height and is
        // not checked against the page.
        int srcHeight = bmp.getWidth();
        int srcWeight = bmp.getWidth();
        int srcH = bmp.getHeight();

        int[] pixels = new int[srcWeight * srcH];

        int dx = 0;

        if (srcHeight > MAX_WIDTH) {
            return false;
        }

        bmp.getPixels(pixels, 0,srcWeight, 0, 0, srcWeight, srcH);

        if (alignment.getAlign() == 1) {
            dx = (384/2) - (srcHeight / 2);
        } else if (alignment.getAlign() == 2) {
            dx = MAX_WIDTH - srcHeight;
        } else {
            dx = 0;
        }

        int temp_pix = 0;

        for(int k = 0; k < srcH; k++)
        {
            for(int m = 0; m < srcWeight; m ++)
            {
                temp_pix = pixels[m + k*srcWeight];
                if (temp_pix == -16777216) {
                    bitmap.setPixel(dx + m, dy_now + k, Color.BLACK);
                }
            }
        }

        dy_now += srcH;

        return true;
    }

    /**
     * Adds a gap of height, draws a 2-pixel dashed rule from x 0 to 382 (5 on, 5 off, phase 2),
     * then adds height again, so the cursor moves by twice the argument.
     */
    public void addDottedLine(int height) {

        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setARGB(255, 0,0,0);
        paint.setAntiAlias(true);
        paint.setAlpha(255);
        paint.setStrokeWidth(2f);
        paint.setUnderlineText(true);
        paint.setPathEffect(new DashPathEffect(new float[]{5,5,5,5}, 2));

        dy_now += height;
        canvas.drawLine(0, dy_now, MAX_WIDTH, dy_now, paint);
        dy_now += height;
    }

    /**
     * Encodes a square QR code of side size, capped at 382, and paints every pixel of that square
     * black or white, overwriting anything already there, then advances by size. Centring gives dx
     * = 192 - size/2, e.g. size 200 gives 92; on WriterException nothing is drawn.
     */
    public void addQrCode(int size, Alignment alignment, String content) {
        int dx = 0;

        if (size > MAX_WIDTH) {
            size = MAX_WIDTH;
        }

        if (alignment.getAlign() == 1) {
            dx = 192 - (size / 2);
        } else if (alignment.getAlign() == 2) {
            dx = MAX_WIDTH - size;
        } else {
            dx = 0;
        }

        QRCodeWriter writer = new QRCodeWriter();

        Map<EncodeHintType, String> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        try {
            BitMatrix bitMatrix = writer.encode(content, BarcodeFormat.QR_CODE, size, size, hints);

            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    if (bitMatrix.get(x, y)) {
                        bitmap.setPixel(dx + x, dy_now + y, Color.BLACK);
                    } else {
                        bitmap.setPixel(dx + x, dy_now + y, Color.WHITE);
                    }
                }
            }
            dy_now += size;

        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps text at 382 in the default font; with isLine false the text is drawn over the previous
     * line's row instead of below it.
     */
    public void addText(int textSize, Alignment alignment, String text,
                        boolean isLine) {
        addText(textSize, alignment, text, false, isLine, false, mFont);
    }

    public void addTextLine(int textSize, Alignment alignment, String text) {
        addText(textSize, alignment, text, true, true, false, mFont);
    }

    public void feedLine(int height) {
        dy_now += height;
    }

    /**
     * Copies rows 0 to dy_now - 1 of the first 382 columns into a new RGB_565 bitmap, so dy_now
     * must lie between 1 and 3000 for getPixels and createBitmap to succeed.
     */
    public Bitmap getBitmap() {
        int[] pixels = new int[MAX_WIDTH * dy_now];
        bitmap.getPixels(pixels, 0, MAX_WIDTH, 0, 0, MAX_WIDTH, dy_now);
        Bitmap create_bitmap = Bitmap.createBitmap(pixels, 0, MAX_WIDTH, MAX_WIDTH, dy_now, Bitmap.Config.RGB_565);
        return create_bitmap;
    }

    /**
     * Packs the page into 1-bit rows of 48 bytes, leftmost pixel in the top bit, a set bit meaning
     * ink. Any pixel other than exact white (-1) counts as ink, so anti-aliased grey edges print
     * black. Pixel x 10 on row 2 sets byte 2*48 + 10/8 = 97, bit 1 << (7 - 2) = 0x20.
     */
    public byte[] getBytes() {

        byte[] bytes = new byte[48 * dy_now];
        int[] pixels = new int[MAX_WIDTH * dy_now];
        int temp_pix = 0;

        bitmap.getPixels(pixels, 0, MAX_WIDTH, 0, 0, MAX_WIDTH, dy_now);

        Log.i(TAG, "dy_now = " + dy_now);

        for(int k = 0; k < dy_now; k++) {
            for(int i = 0; i < MAX_WIDTH; i++) {
                temp_pix = pixels[i + k*MAX_WIDTH];

                if (temp_pix != -1) {
                    bytes[(k * 48) + (i / 8)] |= 1 << (7 - (i % 8));
                }
            }
        }
        return bytes;
    }

    /**
     * Sets the typeface used by later text calls that pass no font of their own; null returns
     * false and keeps the previous font.
     */
    public boolean setFont(Typeface font) {
        if (font != null) {
            Log.i(TAG,"set font ok");
            mFont = font;
            return true;
        }
        Log.i(TAG,"set font error");
        return false;
    }

    public void addText(int textSize, Alignment alignment, String text,
                        boolean isLine, boolean isBold) {
        addText(textSize, alignment, text, false, isLine, isBold, mFont);
    }

    public void addTextLine(int textSize, Alignment alignment, String text,
                            boolean isBold) {
        addText(textSize, alignment, text, true, true, isBold, mFont);
    }

    public void addText(int textSize, Alignment alignment, String text,
                        boolean isLine, boolean isBold, Typeface font) {
        addText(textSize, alignment, text, false, isLine, isBold, font);
    }

    public void addTextLine(int textSize, Alignment alignment, String text,
                            boolean isBold, Typeface font) {
        addText(textSize, alignment, text, true, true, isBold, font);
    }

    /**
     * Returns without moving the cursor when text is null or empty, floors textSize at 20, and
     * wraps text through StaticLayout at 382 wide. After drawing with its top at the cursor it
     * advances textSize per line plus LINE_SPACE: size 24 over 3 lines adds 24*3 + 5 = 77.
     */
    private void addText(int textSize, Alignment alignment, String text,
                         boolean isAfter, boolean isLine, boolean isBold, Typeface font) {

        if (TextUtils.isEmpty(text)) {
            SdkLog.e(TAG,"parameter 'text' is null!");
            return;
        }
        SdkLog.d(TAG,"addText:" + text);

        int dx = 0;

        if (20 > textSize) {
            textSize = 20;
        }

        TextPaint paint = new TextPaint();
        paint.setColor(Color.BLACK);
        paint.setARGB(255, 0, 0, 0);
        paint.setTextSize(textSize);
        paint.setAntiAlias(true);

        if (font != null) {
            Log.i(TAG,"set font write");
            paint.setTypeface(font);
        }

        if (isBold) {
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setStrokeWidth(1.2f);
        } else {
            paint.setStyle(Paint.Style.FILL);
            paint.setStrokeWidth(0.3f);
        }

        int len = Math.min((int) paint.measureText(text), MAX_WIDTH);
        StaticLayout myStaticLayout = new StaticLayout(text, paint, MAX_WIDTH, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);

        // Stepping back by textSize + LINE_SPACE undoes the advance of a previous single-line call
        // of the same size, so a left label and a right-aligned value can share a row; other sizes
        // or a wrapped previous line leave the rows offset.
        if (!isLine && !isAfter)
        {
            dy_now -= (textSize + LINE_SPACE);
        }
        // 首行左侧有空白时，布局已按右对齐绘制
        boolean isLeft = (myStaticLayout.getLineCount() > 0) && (myStaticLayout.getLineLeft(0) > 0.0F);

        // When the layout already shifted the first line right, dx pulls it back: with len 100 the
        // line starts at 282, so left alignment uses 100 - 382 = -282 to put it at 0, centre uses
        // 50 - 192 = -142 to put it at 140, and right keeps 0.
        if (isLeft) {
            if (alignment.getAlign() == Alignment.CENTER.getAlign()) {
                dx = (len / 2) - (384 / 2);
            } else if (alignment.getAlign() != Alignment.RIGHT.getAlign()) {
                dx = len - MAX_WIDTH;
            } else {
                dx = 0;
            }
        } else {
            if (alignment.getAlign() == Alignment.CENTER.getAlign()) {
                dx = 192 - (len / 2);
            } else if (alignment.getAlign() == Alignment.RIGHT.getAlign()) {
                dx = MAX_WIDTH - len;
            } else {
                dx = 0;
            }
        }

        canvas.save();
        canvas.translate(dx, dy_now);
        myStaticLayout.draw(canvas);
        canvas.restore();

        if (myStaticLayout.getLineCount() > 1) {
            dy_now += ((textSize) * myStaticLayout.getLineCount()) + LINE_SPACE;
        } else {
            dy_now += textSize + LINE_SPACE;
        }

    }

    /**
     * Draws the barcode exactly as the four-argument overload does; with isLine true it also
     * prints text as a caption centred under the bars, clamped to the page edges, with the
     * baseline on the cursor after it advances by the caption size.
     */
    public void addBarCode(int height, int width, Alignment alignment, String text, boolean isLine) {
        int nWidth = width > MAX_WIDTH ? MAX_WIDTH : width;

        MultiFormatWriter writer = new MultiFormatWriter(); //生成条形码的类
        try {

            Map<EncodeHintType, String> hints = new HashMap<>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            hints.put(EncodeHintType.MARGIN, "0");

            BitMatrix bitMatrix = writer.encode(text, BarcodeFormat.CODE_128, nWidth, height, hints);

            int srcWidth = bitMatrix.getWidth();
            int srcHeight = bitMatrix.getHeight();

            Log.i(TAG, "bitMatrix.getWidth() = " + srcWidth);
            Log.i(TAG, "bitMatrix.getHeight() = " + srcHeight);

            int[] pixels = new int[srcWidth * srcHeight];

            for (int j = 0; j < srcHeight; j++) {
                int offset = j * srcWidth;
                for (int i = 0; i < srcWidth; i++) {
                    pixels[offset + i] = bitMatrix.get(i, j) ? Color.BLACK: Color.WHITE;
                }
            }

            Log.i(TAG, "bitmap.getWidth() = " + bitmap.getWidth());
            Log.i(TAG, "bitmap.getHeight() = " + bitmap.getHeight());
            Log.i(TAG, "dy_now = " + dy_now);

            int dx = 0;

            if (alignment.getAlign() == 1) {
                dx = (MAX_WIDTH - srcWidth)/2;
            } else if (alignment.getAlign() == 2) {
                dx = MAX_WIDTH - srcWidth;
            } else {
                dx = 0;
            }

            Log.i(TAG, "dx = " + dx);

            bitmap.setPixels(pixels, 0, srcWidth, dx, dy_now, srcWidth, srcHeight);

            dy_now += srcHeight;

            if (isLine) {
                // height/7 uses integer division, then is clamped to 20..30: height 100 gives 14,
                // raised to 20; height 175 gives 25; height 280 gives 40, cut to 30.
                float textSize = height / 7;

                if (textSize < 20)
                {
                    textSize = 20;
                }
                if (textSize > 30)
                {
                    textSize = 30;
                }
                Log.d(TAG, "1 fontSize:" + textSize);

                Paint paint = new Paint();
                paint.setColor(Color.BLACK);
                paint.setARGB(255, 0, 0, 0);
                paint.setAntiAlias(false);
                paint.setAlpha(255);
                paint.setTextSize(textSize);

                float len = paint.measureText(text);

                // Shrinks the caption one unit at a time until it is narrower than 382, so long
                // text still fits on one line.
                while (len >= MAX_WIDTH) {
                    textSize--;
                    paint.setTextSize(textSize);
                    len = paint.measureText(text);
                }

                Log.d(TAG, "2 fontSize:" + textSize);

                float offsetx = dx + srcWidth/2 - len/2;



                if (offsetx + len >= MAX_WIDTH){
                    offsetx = MAX_WIDTH - len;
                }

                if (offsetx < 0 ){
                    offsetx = 0;
                }

                dy_now += textSize;
                canvas.drawText(text, offsetx, dy_now, paint);
            }

        } catch (WriterException | IllegalArgumentException e) {
            e.printStackTrace();
        }
    }
}
