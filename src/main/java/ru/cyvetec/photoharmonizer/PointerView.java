/*
 * Draws a two-ring color wheel for the scheme set through setScheme, sized from the view's
 * measured size on every draw. Each scheme color gets an equal arc of the inner ring. The outer
 * ring splits that same angular span into eight narrower arcs: four at fixed saturations from
 * varySaturation, then four at fixed brightness values from varyValue. A disc in the first scheme
 * color fills the center, and until a non-null scheme is set only the base View drawing happens.
 * formatText separately writes a color's code along a path the caller supplies.
 */
package ru.cyvetec.photoharmonizer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

public class PointerView extends View {
    Context ctx = null;
    /**
     * Scheme whose colors array drives the rings; while it is null, draw skips every ring and the
     * center disc.
     */
    ColorScheme mScheme = null;
    /** The Paint class holds the style and color information about how to draw
     * geometries, text and bitmaps.
     */
    private Paint mDegreesPaint;
    private Paint mCenterPaint;
    private Paint mBasePaint;
    private Paint mRectPaint;

    RectF mRect = null;

    /** The radius of the outer ring, reduced by half the stroke width when drawing.
     */
    private int radius;

    /** The center coordinates of the View, computed from its measured size when drawing.
     */
    private int centerX;
    private int centerY;

    public PointerView(Context context) {
        super(context);
        ctx = context;
    }
    public PointerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ctx = context;
    }
    public PointerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ctx = context;
    }
    public void setScheme(ColorScheme scheme) {
        mScheme = scheme;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        centerX = getMeasuredWidth() / 2;
        centerY = getMeasuredHeight() / 2;
        // Half the smaller dimension, so the wheel fits the view; a 600x400 view gives center
        // (300,200) and radius 200.
        radius = Math.min(centerX, centerY);

        // radius / 6 is integer division before widening, so radius 200 gives a 33 pixel stroke.
        final float STROKE_WIDTH  = radius / 6;

        Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(Color.GREEN);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(STROKE_WIDTH);

        // A stroke is centered on its arc, so pulling the radius in by half a stroke keeps the
        // outer ring inside the view; the int compound assignment truncates 200 - 16.5 to 183.
        radius -= STROKE_WIDTH / 2.0f;
        int startTop = centerY - radius;
        int startLeft = centerX - radius;
        int endRight = centerX + radius;
        int endBottom = centerY + radius;

        mRect = new RectF(startLeft, startTop, endRight, endBottom);
        RectF mInnerRect = new RectF(startLeft, startTop, endRight, endBottom);

        // Shrinking by one full stroke width on each side puts the inner ring just inside the
        // outer one.
        mInnerRect.inset(STROKE_WIDTH, STROKE_WIDTH);

        if (mScheme != null) {
            // Each color's share of the circle; three colors give 120 degrees, which the outer
            // ring splits into eight 15 degree arcs.
            float step = 360 / mScheme.colors.length;
            float start = 0.0f;

            float sector = step / 8.0f;
            // sectorS keeps running across colors, and eight arcs of step/8 add up to step, so
            // each color's outer arcs line up with its inner arc.
            float sectorS = 0.0f;

            for (int i = 0; i < mScheme.colors.length; i++) {
                mPaint.setColor(mScheme.colors[i]);
                // drawArc angles start at the three o'clock position and run clockwise.
                canvas.drawArc(mInnerRect, start, step, false, mPaint);

                // Saturation 0.8 down to 0.2 with hue and value kept, then the value arcs below
                // with hue and saturation kept.
                int gc = varySaturation(mScheme.colors[i], 0.8f);
                mPaint.setColor(gc);
                canvas.drawArc(mRect, sectorS, sector, false, mPaint);
                sectorS += sector;

                gc = varySaturation(mScheme.colors[i], 0.6f);
                mPaint.setColor(gc);
                canvas.drawArc(mRect, sectorS, sector, false, mPaint);
                sectorS += sector;

                gc = varySaturation(mScheme.colors[i], 0.4f);
                mPaint.setColor(gc);
                canvas.drawArc(mRect, sectorS, sector, false, mPaint);
                sectorS += sector;

                gc = varySaturation(mScheme.colors[i], 0.2f);
                mPaint.setColor(gc);
                canvas.drawArc(mRect, sectorS, sector, false, mPaint);
                sectorS += sector;


                gc = varyValue(mScheme.colors[i], 0.8f);
                mPaint.setColor(gc);
                canvas.drawArc(mRect, sectorS, sector, false, mPaint);
                sectorS += sector;

                gc = varyValue(mScheme.colors[i], 0.6f);
                mPaint.setColor(gc);
                canvas.drawArc(mRect, sectorS, sector, false, mPaint);
                sectorS += sector;

                gc = varyValue(mScheme.colors[i], 0.4f);
                mPaint.setColor(gc);
                canvas.drawArc(mRect, sectorS, sector, false, mPaint);
                sectorS += sector;

                gc = varyValue(mScheme.colors[i], 0.2f);
                mPaint.setColor(gc);
                canvas.drawArc(mRect, sectorS, sector, false, mPaint);
                sectorS += sector;

                start += step;
            }
            mPaint.setColor(mScheme.colors[0]);
            // Only the bitmap's width is used: the center disc's radius is one third of the
            // launcher icon's width.
            Bitmap bm = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);

            mPaint.setStyle(Paint.Style.FILL);

            canvas.drawCircle(centerX, centerY, bm.getWidth() / 3, mPaint);
        }
    }

    // colorspace: 0 = hex, 1 = decimal RGB, 2 = HSV
    public String formatText(int color, Canvas canvas, Path path) {
        // The static Utils.colorspace picks the format; any other value leaves the label empty.
        String title = "";
        if (Utils.colorspace == 0) {
            // Formats all 32 ARGB bits, so opaque 0xFF336699 becomes "#FF336699" and the replace
            // yields "336699"; a non-opaque color keeps its '#' prefix.
            title = String.format("#%03X", color);
            title = title.replace("#FF", "");
        } else if (Utils.colorspace == 1) {
            // Shifts and masks take the 8-bit red, green and blue and drop alpha; 0xFF336699 gives
            // "51,102,153".
            long rr = ((color >> 16) & 0xFF);
            long gg = ((color >> 8) & 0xFF);
            long bb = ((color) & 0xFF);
            title = rr + "," + gg + "," + bb;
        } else if (Utils.colorspace == 2) {
            float[] hsv = {0f, 0f, 0f};
            Color.colorToHSV(color, hsv);
            // Hue prints in degrees, saturation and value as fractions of 1, each with two
            // decimals in the default locale's format.
            title = String.format("%.2f", hsv[0]) + ":" + String.format("%.2f", hsv[1]) + ":" + String.format("%.2f", hsv[2]);
        }

        Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setColor(Color.parseColor("#ffffff"));
        mTextPaint.setAntiAlias(true);
        mTextPaint.setTypeface(Typeface.MONOSPACE);
        mTextPaint.setTextAlign(Paint.Align.CENTER);

        // Text is centered along the path and offset 8 pixels from it; the paint keeps its default
        // text size.
        canvas.drawTextOnPath(title, path, 0, 8, mTextPaint);
        return title;
    }

    /**
     * Replaces the saturation with sat and keeps hue and value; HSVToColor returns an opaque
     * color, so any input alpha is lost.
     */
    public int varySaturation(int color, float sat){
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[1] = sat;
        return Color.HSVToColor(hsv);
    }
    /**
     * Like varySaturation, but replaces the HSV value (brightness) with val.
     */
    public int varyValue(int color, float val){
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] = val;
        return Color.HSVToColor(hsv);
    }
}
