/*
 * Renders content into bitmaps and sends them to the printer through the Printooth Printing
 * object. Each print method builds a list of ImagePrintable pages, appends an empty RawPrintable,
 * and passes the whole list to printing.print in one call. printImage draws chunks of the given
 * strings onto copies of the page.jpg asset. drawPage and drawLayout render an inflated layout,
 * and printWeb prints a bitmap obtained through WebPrint. The isFirst flag is kept on the
 * instance, so its value carries over from one printImage call to the next.
 */
package com.dalbelix.saffron.Helper

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.os.Build
import android.support.v7.app.AppCompatActivity
import android.text.TextPaint
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TableLayout

import com.mazenrashed.printooth.data.printable.ImagePrintable
import com.mazenrashed.printooth.data.printable.Printable
import com.mazenrashed.printooth.data.printable.RawPrintable
import com.mazenrashed.printooth.utilities.Printing
import com.dalbelix.saffron.R

import java.io.IOException
import java.io.InputStream

class PrintHelper(val context: AppCompatActivity, val printing: Printing) {

    /**
     * Stays false once any row with index above 1 has been drawn, so from then on every row gets
     * side lines, including rows 0 and 1 of later chunks and later calls.
     */
    var isFirst = true

    fun printImage(list: MutableList<String>) {
        Log.d("Print Helper", "Print Image Kotlin")
        val printables = ArrayList<Printable>()
        var originalBitmap = getBitmapFromAsset(context, "page.jpg")
        val bmp = originalBitmap.copy(Bitmap.Config.ARGB_8888, true)

        val paint: Paint = Paint()
        paint.color = Color.BLACK

        val mPaint2 = TextPaint()
        mPaint2.color = Color.BLACK
        mPaint2.textSize = 22f
        mPaint2.flags = Paint.UNDERLINE_TEXT_FLAG

        val tf = Typeface.createFromAsset(context.assets, "vazir.ttf")


        // Each element of the partition becomes one printed page, and its rows are drawn by index.
        val listPartition = Partition.ofSize(list, 9)

        Log.d("Main", "list partition=" + listPartition.size)

        for (strings in listPartition) {

            // A fresh mutable copy is made for each page because Canvas throws when given an
            // immutable bitmap, and the decoded asset is immutable.
            val bitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true)
            val canvas = Canvas(bitmap)

            val mPaint = TextPaint()

            mPaint.color = Color.BLACK
            mPaint.textSize = 22f
            mPaint.textAlign = Paint.Align.CENTER
            mPaint.flags = Paint.UNDERLINE_TEXT_FLAG

            // The white fill covers the whole copied image, so the page.jpg pixels do not show on
            // the printed page.
            canvas.drawColor(Color.WHITE)

            for (j in strings.indices) {
                Log.d("Main", "text=" + FormatHelper.toPersianNumber(strings[j]))
                val text = FormatHelper.toPersianNumber(strings[j])
                // With center alignment, x is the page midpoint, and each row's baseline sits 26
                // pixels below the previous one, so row 0 is at 26 and row 2 at 78.
                canvas.drawText(text, canvas.width / 2f, (j + 1) * 26f, mPaint)

                // While isFirst is true, rows 0 and 1 get no side lines; the first row with index
                // 2 or more sets the flag false.
                if (!isFirst || j > 1) {
                    isFirst = false
                    // Draws vertical borders at both edges; for j = 2 they run from y 30 to y 88.
                    canvas.drawLine(0f, (j + 1) * 10f, 0f, (j + 1) * 26f + 10, paint)
                    canvas.drawLine(canvas.width - 2f, (j + 1) * 10f, canvas.width - 2f, (j + 1) * 26f + 10, paint)
                }
            }

            printables.add(ImagePrintable.Builder(bitmap).build())

        }

        // Every print method here ends its list with this empty raw item after the images.
        printables.add(RawPrintable.Builder(byteArrayOf()).build())
        printing.print(printables)
    }

    /**
     * Opens the asset and decodes it; on an IOException it logs the trace and returns a blank 1x1
     * bitmap instead of throwing.
     */
    fun getBitmapFromAsset(context: Context, filePath: String): Bitmap {
        val bitmap: Bitmap
        val assetManager = context.assets
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true

        val bmp: Bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
        var istr: InputStream

        try {
            istr = assetManager.open(filePath)
            bitmap = BitmapFactory.decodeStream(istr)
        } catch (e: IOException) {
            e.printStackTrace()
            return bmp
        }

        return bitmap
    }

    /**
     * Computes half the leftover width, minus half the font size; for a 300-wide area, text
     * measuring 100 and size 20, that is 100 - 10 = 90.
     */
    fun getApproxXToCenterText(text: String, typeface: Typeface, fontSize: Int, widthToFitStringInto: Int): Int {
        val paint = Paint()
        paint.typeface = typeface
        paint.textSize = fontSize.toFloat()

        val pt = paint.measureText(text)
        val x = ((widthToFitStringInto - pt) / 2f)

        return x.toInt() - (fontSize / 2f).toInt()
    }

    fun drawPage() {
        // The page is 300 by 250 pixels, while the layout drawn on it is only 200 by 200, offset
        // by 8 on each axis.
        val bitmap = Bitmap.createBitmap(300, 250, Bitmap.Config.ARGB_8888)

        //Get a canvas to paint over the bitmap
        val canvas = Canvas(bitmap)
        canvas.save()

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            TODO("VERSION.SDK_INT < KITKAT")
        } else {
            canvas.translate(8f, 8f)

            val width = 200
            val height = 200


            val relativeLayout = FrameLayout(context)
            relativeLayout.layoutParams = ViewGroup.LayoutParams(width, height)

            val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val view = inflater.inflate(R.layout.canvas_test_layout, null)
            view.layoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT)
            val table = view.findViewById<View>(R.id.payments_table_layout) as TableLayout

            relativeLayout.addView(view)
            // Exact measure specs force the layout to be exactly 200 by 200 regardless of its own
            // size rules.
            relativeLayout.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
            relativeLayout.layout(0, 0, width, height)
            relativeLayout.draw(canvas)

            val printables = ArrayList<Printable>()
            printables.add(ImagePrintable.Builder(bitmap).build())
            printables.add(RawPrintable.Builder(byteArrayOf()).build())
            printing.print(printables)
            // Matches the earlier save and undoes the translation, but only after the bitmap has
            // already been sent.
            canvas.restore()
        }
    }

    fun drawLayout() {
        val printables = ArrayList<Printable>()
        printables.add(ImagePrintable.Builder(getBitmapFromView(R.layout.canvas_test_layout)).build())
        printables.add(RawPrintable.Builder(byteArrayOf()).build())
        printing.print(printables)
    }

    fun getBitmapFromView(id: Int): Bitmap {
        val inflater = LayoutInflater.from(context)
        // The cast fails with ClassCastException unless the layout's root view is a FrameLayout.
        val customView = inflater.inflate(id, null) as FrameLayout
        // Unspecified specs let the view take its natural size, which then sets the bounds used
        // for layout and the drawing cache.
        customView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        customView.layout(0, 0, customView.measuredWidth, customView.measuredHeight)
        customView.isDrawingCacheEnabled = true
        customView.buildDrawingCache()


        val bitmap: Bitmap = customView.drawingCache

        return bitmap
    }

    fun printWeb() {
        Log.d("PrintHelper", "print web")
        val webPrint = WebPrint(context)
        // The result of doWebViewPrint is passed to screenshot2, and the bitmap it returns becomes
        // the single printed image.
        val bitmap = webPrint.screenshot2(webPrint.doWebViewPrint())
        val printables = ArrayList<Printable>()
        printables.add(ImagePrintable.Builder(bitmap).build())
        printables.add(RawPrintable.Builder(byteArrayOf()).build())
        printing.print(printables)
    }
}
