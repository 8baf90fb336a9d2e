/*
 * A square Android view that shows a photo's colors as dots on a hue wheel, inside a hue ring with
 * a draggable pointer. onSizeChanged derives every radius from the width and builds the wheel
 * bitmap. Without a photo it is a gradient wheel. Once setBitmap supplies a photo, it draws one
 * dot per pixel, placed by hue (converted with Utils.hsvToRyb) and saturation, while
 * wheelFromBitmap and getDeltas fill PhotoStat with averages, mean deviations and warm and cold
 * counts. Touches on the ring store the picked hue and pointer angle in colorHSV, redraw the view
 * and report getColorAverage, which joins that hue with the saturation and value derived from the
 * photo. onDraw paints the wheel, ring, pointer line, arrow and a palette of variations, while
 * createMaskWheelBitmap renders the wheel clipped to a polygon traced from a ColorScheme's
 * offsets.
 */
package ru.cyvetec.photoharmonizer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ColorPicker
        extends View {

    /**
     * Percentages of the view width; onSizeChanged turns these four into pixel sizes, so the ring
     * layout scales with the view.
     */
    private final int paramOuterPadding = 2;
    private final int paramInnerPadding = 2;
    private final int paramValueSliderWidth = 9;
    private final int paramArrowPointerSize = 4;
    private Paint colorWheelPaint;
    private Paint valueSliderPaint;
    SweepGradient sweepGradientWheel = null;
    private Path colorViewPath;
    private Path valueSliderPath;
    private Path arrowPointerPath;
    private Paint colorViewPaint;
    private Paint colorPointerPaint;
    private Paint valuePointerPaint;
    private Paint valuePointerArrowPaint;
    private RectF outerWheelRect;
    private RectF innerWheelRect;
    private RectF colorPointerCoords;
    private Matrix gradientRotationMatrix;
    private Bitmap colorWheelBitmap;
    /**
     * Mean HSV value over all photo pixels, set by wheelFromBitmap alongside
     * faceStat.varation_avg_value.
     */
    float avg_value = 0;
    private int colorWheelRadius;
    private int outerWheelRadius;
    private int innerWheelRadius;
    private int outerPadding;
    private int innerPadding;
    private int arrowPointerSize;
    private int valueSliderWidth;
    private float pointerRadius;
    /**
     * Index 0 is the wheel hue in degrees picked by a touch, index 1 the fraction of
     * colorWheelRadius used by createMaskWheelBitmap, and index 2 the pointer's screen angle in
     * radians, which onDraw and drawPointerArrow read only through cos and sin.
     */
    private float[] colorHSV = new float[]{0f, 0f, 1f};
    ColorScheme scheme = null;
    Bitmap scaled = null;
    /**
     * Indices 1 and 2 hold the saturation and value that getDeltas derives from the photo, which
     * getColorAverage pairs with the picked hue; index 0 is rewritten in every onDraw.
     */
    float[] hsv_avg = new float[]{0f,1f,1f};

    public PhotoStat faceStat = new PhotoStat();

    /**
     * Readable summary built by wheelFromBitmap and extended by getDeltas.
     */
    public String statistic;
    PickCallback callback = null;

    /**
     * clearFocus fires on every down or move touch anywhere in the view; onPickValue fires only
     * for ring touches and receives the ARGB color from getColorAverage.
     */
    public interface PickCallback {
        void onPickValue(int value);
        void clearFocus();
    }

    public ColorPicker(final Context context) {
        super(context);
        init();
    }

    public ColorPicker(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ColorPicker(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Only allocates paints, paths and rectangles; radii and colorWheelBitmap stay unset until
     * onSizeChanged runs.
     */
    private void init() {
        colorPointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        colorPointerPaint.setStyle(Paint.Style.STROKE);
        colorPointerPaint.setStrokeWidth(2);
        colorPointerPaint.setARGB(128, 0, 0, 0);
        valuePointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        valuePointerPaint.setStyle(Paint.Style.STROKE);
        valuePointerPaint.setStrokeWidth(2);
        valuePointerArrowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        valuePointerArrowPaint.setAntiAlias(true);
        colorWheelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        colorWheelPaint.setAntiAlias(true);
        colorWheelPaint.setDither(true);
        valueSliderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        valueSliderPaint.setAntiAlias(true);
        valueSliderPaint.setDither(true);
        colorViewPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        colorViewPaint.setAntiAlias(true);
        colorViewPath = new Path();
        valueSliderPath = new Path();
        arrowPointerPath = new Path();
        outerWheelRect = new RectF();
        innerWheelRect = new RectF();
        colorPointerCoords = new RectF();
    }

    /**
     * Ignores the measure modes and takes the smaller offered size for both sides, e.g. 1080 by
     * 800 gives 800 by 800, so later code can treat the horizontal and vertical centers alike.
     */
    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        final int size = Math.min(widthSize, heightSize);
        setMeasuredDimension(size, size);
    }

    int centerX = 0;
    int centerY = 0;

    /**
     * Relies on onSizeChanged having built colorWheelBitmap. The bitmap's top-left goes at the
     * center minus colorWheelRadius, which lands the wheel's center on the view center for both
     * bitmap builders.
     */
    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(final Canvas canvas) {
        centerX = getWidth() / 2;
        centerY = getHeight() / 2;
        canvas.drawBitmap(colorWheelBitmap, centerX - colorWheelRadius, centerY - colorWheelRadius, null);
        // Builds 25 stops 15 degrees apart. Stop i is wheel hue i*15+180 (mod 360) converted by
        // Utils.rybToHsv, so stop 0 is hue 180 at the gradient's zero angle. The last stop copies
        // the first so the sweep closes without a seam.
        int pace = 360 / 24;
        int[] colors = new int[25];
        float[] hsv_wheel = new float[]{0, 1f, 1f};
        for (int i = 0; i < colors.length; i++) {
            hsv_avg[0] = (i * pace + 180) % 360;
            hsv_avg[0] = Utils.rybToHsv(hsv_avg[0]);
            hsv_wheel[0] = (i * pace + 180) % 360;
            hsv_wheel[0] = Utils.rybToHsv(hsv_wheel[0]);
            colors[i] = Color.HSVToColor(hsv_wheel);
        }
        colors[colors.length - 1] = colors[0];
        sweepGradientWheel = new SweepGradient(getWidth() / 2, getHeight() / 2, colors, null);

        //Color Circle & wheel
        valueSliderPaint.setShader(sweepGradientWheel);
        // The sweep starts on the positive x axis and turns clockwise on screen, which matches the
        // 180 degree offset used when a touch angle becomes a hue.
        canvas.drawPath(valueSliderPath, valueSliderPaint);

        // Black radial line across the ring at the pointer angle, from the inner to the outer
        // radius.
        valuePointerPaint.setColor(Color.HSVToColor(new float[]{0f, 0f, 0f}));
        final double value_angle = colorHSV[2];
        final float xInner = centerX + (float) Math.cos(value_angle) * innerWheelRadius;
        final float yInner = centerY + (float) Math.sin(value_angle) * innerWheelRadius;
        final float xOuter = centerX + (float) Math.cos(value_angle) * outerWheelRadius;
        final float yOuter = centerY + (float) Math.sin(value_angle) * outerWheelRadius;
        canvas.drawLine(xInner, yInner, xOuter, yOuter, valuePointerPaint);
        if (arrowPointerSize > 0)
            drawPointerArrow(canvas);
    }

    /**
     * Draws five swatches in the picked hue from the photo statistics. A column at x = 2*radius
     * shows the average, then saturation plus the deviation, then saturation minus it. A top row
     * then shows value plus and minus the deviation. Each circle is 2*radius wide, e.g.
     * colorWheelRadius 200 gives radius 15, column tops at y 15, 45, 75 and row swatches at x 60
     * and 90.
     */
    private void drawPalette(Canvas canvas) {
        Paint point = new Paint(Paint.ANTI_ALIAS_FLAG);
        point.setStyle(Paint.Style.FILL);
        final float radius = colorWheelRadius * 0.075f;
        int startX = (int) (radius) * 2;
        int startY = (int) radius;
        float[] hsv_rgb = new float[]{0f, 0f, 0f};
        hsv_rgb[0] = Utils.rybToHsv(colorHSV[0]);

        //      ORIGINAL COLOR
        hsv_rgb[1] = faceStat.varation_avg_sat;
        hsv_rgb[2] = faceStat.varation_avg_value;
        point.setColor(Color.HSVToColor(hsv_rgb));
        colorPointerCoords.set(startX,startY,startX + radius*2,startY + radius*2);
        canvas.drawOval(colorPointerCoords, point);
        //SATURATION + DELTA
        startY+=radius*2;
        hsv_rgb[1] = faceStat.varation_avg_sat + faceStat.varation_delta_sat;
        hsv_rgb[2] = faceStat.varation_avg_value;
        point.setColor(Color.HSVToColor(hsv_rgb));
        colorPointerCoords.set(startX,startY,startX + radius*2,startY + radius*2);
        canvas.drawOval(colorPointerCoords, point);
        //SATURATION - DELTA
        startY+=radius*2;
        hsv_rgb[1] = faceStat.varation_avg_sat - faceStat.varation_delta_sat;
        hsv_rgb[2] = faceStat.varation_avg_value;
        point.setColor(Color.HSVToColor(hsv_rgb));
        colorPointerCoords.set(startX,startY,startX + radius*2,startY + radius*2);
        canvas.drawOval(colorPointerCoords, point);
        //      VALUE + DELTA

        startY=(int) radius;
        startX=(int) radius*2 + (int) radius*2;
        hsv_rgb[1] = faceStat.varation_avg_sat;
        hsv_rgb[2] = faceStat.varation_avg_value + faceStat.varation_delta_value;
        point.setColor(Color.HSVToColor(hsv_rgb));
        colorPointerCoords.set(startX,startY,startX + radius*2,startY + radius*2);
        canvas.drawOval(colorPointerCoords, point);
        //VALUE - DELTA
        startX+=(int) (radius*2);
        hsv_rgb[1] = faceStat.varation_avg_sat;
        hsv_rgb[2] = faceStat.varation_avg_value - faceStat.varation_delta_value;
        point.setColor(Color.HSVToColor(hsv_rgb));
        colorPointerCoords.set(startX,startY,startX + radius*2,startY + radius*2);
        canvas.drawOval(colorPointerCoords, point);
    }

    /**
     * Builds a triangle whose tip sits on the outer ring at the pointer angle and whose base lies
     * arrowPointerSize further out, spread plus and minus pi/96 radians (1.875 degrees). It is
     * filled with getColorAverage, then outlined in black with round joins; the palette is drawn
     * between these steps and reuses colorPointerCoords.
     */
    private void drawPointerArrow(final Canvas canvas) {
        final int xCenter = getWidth() / 2;
        final int yCenter = getHeight() / 2;
        final double angle = colorHSV[2];
        final double angle_plus = colorHSV[2] + Math.PI / 96;
        final double angle_minus = colorHSV[2] - Math.PI / 96;
        double x_head = Math.cos(angle) * outerWheelRadius;
        double y_head = Math.sin(angle) * outerWheelRadius;
        double x_plus = Math.cos(angle_plus) * (outerWheelRadius + arrowPointerSize);
        double y_plus = Math.sin(angle_plus) * (outerWheelRadius + arrowPointerSize);
        double x_minus = Math.cos(angle_minus) * (outerWheelRadius + arrowPointerSize);
        double y_minus = Math.sin(angle_minus) * (outerWheelRadius + arrowPointerSize);
        arrowPointerPath.reset();
        arrowPointerPath.moveTo((float) x_head + xCenter, (float) y_head + yCenter);
        arrowPointerPath.lineTo((float) x_plus + xCenter, (float) y_plus + yCenter);
        arrowPointerPath.lineTo((float) x_minus + xCenter, (float) y_minus + yCenter);
        arrowPointerPath.lineTo((float) x_head + xCenter, (float) y_head + yCenter);

        valuePointerArrowPaint.setColor(getColorAverage());
        drawPalette(canvas);
        valuePointerArrowPaint.setStyle(Paint.Style.FILL);
        canvas.drawPath(arrowPointerPath, valuePointerArrowPaint);
        valuePointerArrowPaint.setStyle(Paint.Style.STROKE);
        valuePointerArrowPaint.setStrokeJoin(Paint.Join.ROUND);
        valuePointerArrowPaint.setColor(Color.BLACK);
        canvas.drawPath(arrowPointerPath, valuePointerArrowPaint);
    }

    /**
     * Derives the geometry from the width alone, e.g. w = 400 gives paddings of 8, arrow 16,
     * slider 36, outer radius 200-8-16 = 176, inner 140, wheel 132 and dot size 9.9. The wheel
     * bitmap is then rebuilt from the stored photo if there is one, otherwise as a gradient wheel.
     */
    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        centerX = w / 2;
        centerY = h / 2;
        innerPadding = (w * paramInnerPadding) / 100;
        outerPadding = (w * paramOuterPadding) / 100;
        arrowPointerSize = (w * paramArrowPointerSize) / 100;
        valueSliderWidth = (w * paramValueSliderWidth) / 100;
        outerWheelRadius = w / 2 - outerPadding - arrowPointerSize;
        innerWheelRadius = outerWheelRadius - valueSliderWidth;
        colorWheelRadius = innerWheelRadius - innerPadding;

        //pointer size
        pointerRadius = colorWheelRadius * 0.075f;
        outerWheelRect.set(
                (float) (centerX - outerWheelRadius), (float) (centerY - outerWheelRadius),
                (float) (centerX + outerWheelRadius), (float) (centerY + outerWheelRadius));
        innerWheelRect.set(
                (float) (centerX - innerWheelRadius), (float) (centerY - innerWheelRadius),
                (float) (centerX + innerWheelRadius), (float) (centerY + innerWheelRadius));
        if (scaled == null)
            colorWheelBitmap = createColorWheelBitmap(colorWheelRadius * 2, colorWheelRadius * 2);
        else
            colorWheelBitmap = wheelFromBitmap(scaled, colorWheelRadius * 2, colorWheelRadius * 2);

        gradientRotationMatrix = new Matrix();
        gradientRotationMatrix.preRotate(270, w / 2, h / 2);
        // colorViewPath covers only the left half of the ring.
        colorViewPath.reset();
        colorViewPath.arcTo(outerWheelRect, 270, -180);
        colorViewPath.arcTo(innerWheelRect, 90, 180);
        // The left and right half-ring outlines, each made of an outer and an inner arc joined by
        // arcTo's connecting lines, together enclose the whole ring that onDraw fills.
        valueSliderPath.reset();
        valueSliderPath.arcTo(outerWheelRect, 270, -180);
        valueSliderPath.arcTo(innerWheelRect, 90, 180);
        valueSliderPath.arcTo(outerWheelRect, 270, 180);
        valueSliderPath.arcTo(innerWheelRect, 90, -180);
    }

    /**
     * Stores the photo. If the view is already sized (nonzero radius), the wheel is rebuilt now
     * and the hue becomes Utils.hsvToRyb(180.0); otherwise onSizeChanged builds it later from the
     * stored photo. The pointer angle in colorHSV[2] is left as it was.
     */
    void setBitmap(Bitmap scaled) {
        this.scaled = scaled;
        if (colorWheelRadius != 0) {
            colorWheelBitmap = wheelFromBitmap(scaled, colorWheelRadius * 2, colorWheelRadius * 2);
            colorHSV[0] = Utils.hsvToRyb(180.0);
        }
    }

    /**
     * Paints a disc of colorWheelRadius with the ring's 25-stop sweep. A radial gradient on top
     * runs from opaque white at the center to transparent at the edge, so color strength grows
     * with distance, as saturation does in wheelFromBitmap. It replaces the shader of the shared
     * colorWheelPaint.
     */
    private Bitmap createColorWheelBitmap(final int width, final int height) {
        final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        int pace = 360 / 24;
        int[] colors = new int[25];
        float[] hsv_wheel = new float[]{0, 1f, 1f};
        for (int i = 0; i < colors.length; i++) {
            hsv_wheel[0] = (i * pace + 180) % 360;
            hsv_wheel[0] = Utils.rybToHsv(hsv_wheel[0]);
            colors[i] = Color.HSVToColor(hsv_wheel);
        }
        colors[colors.length - 1] = colors[0];
        SweepGradient sweepGradient = new SweepGradient(width / 2, height / 2, colors, null);
        // Radial Gradient
        RadialGradient radialGradient = new RadialGradient(width / 2, height / 2, colorWheelRadius, 0xFFFFFFFF, 0x00FFFFFF, Shader.TileMode.CLAMP);

        ComposeShader composeShader = new ComposeShader(sweepGradient, radialGradient, PorterDuff.Mode.SRC_OVER);
        colorWheelPaint.setShader(composeShader);

        final Canvas canvas = new Canvas(bitmap);
        canvas.drawCircle(width / 2, height / 2, colorWheelRadius, colorWheelPaint);
        return bitmap;
    }

    /**
     * Needs scheme set and the view sized. It resets scheme.activeNum and places one point per
     * offset from scheme.createTransform, at the current hue plus that offset and at colorHSV[1]
     * times colorWheelRadius from the center. The closed polygon is filled black, then a full
     * gradient wheel drawn with SRC_IN keeps only the wheel pixels inside it.
     */
    public Bitmap createMaskWheelBitmap() {
        int w = getWidth();
        int h = getHeight();
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        pathPaint.setAntiAlias(true);
        pathPaint.setStyle(Paint.Style.FILL);
        pathPaint.setColor(Color.BLACK);
        scheme.activeNum = 0;
        double[] pos = scheme.createTransform();
        float hue = colorHSV[0];

        Path rulePath = new Path();
        int firstX = 0;
        int firstY = 0;
        for (int i = 0; i < pos.length; i++) {
            float angle = hue + (float) pos[i];
            // A sum of 360 or more loses one 360, e.g. hue 350 plus offset 30 becomes 20.
            if (angle >= 360) {
                angle = angle - 360;
            }

            float rad_angle = (float) Math.toRadians(angle);

            float saturation = colorHSV[1];

            // The minus signs put angle 0 left of the center and angle 90 above it, the same
            // placement wheelFromBitmap uses.
            int colorPointX = (int) (-Math.cos(rad_angle) * saturation * colorWheelRadius) + centerX;
            int colorPointY = (int) (-Math.sin(rad_angle) * saturation * colorWheelRadius) + centerY;


            if (i == 0) {
                firstX = colorPointX;
                firstY = colorPointY;
                rulePath.moveTo(colorPointX, colorPointY);
                rulePath.lineTo(colorPointX, colorPointY);
            } else {
                rulePath.lineTo(colorPointX, colorPointY);
            }
        }
        rulePath.lineTo(firstX, firstY);
        canvas.drawPath(rulePath, pathPaint);
        // SRC_IN keeps the wheel drawn next only where the polygon already has alpha.
        pathPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        Bitmap bitmapC = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvasC = new Canvas(bitmapC);
        int pace = 360 / 24;
        int[] colors = new int[25];
        float[] hsv_wheel = new float[]{0, 1f, 1f};
        for (int i = 0; i < colors.length; i++) {
            hsv_wheel[0] = (i * pace + 180) % 360;
            hsv_wheel[0] = Utils.rybToHsv(hsv_wheel[0]);
            colors[i] = Color.HSVToColor(hsv_wheel);
        }
        colors[colors.length - 1] = colors[0];
        SweepGradient sweepGradient = new SweepGradient(w / 2, h / 2, colors, null);
        RadialGradient radialGradient = new RadialGradient(w / 2, h / 2, colorWheelRadius, 0xFFFFFFFF, 0x00FFFFFF, Shader.TileMode.CLAMP);

        ComposeShader composeShader = new ComposeShader(sweepGradient, radialGradient, PorterDuff.Mode.SRC_OVER);
        colorWheelPaint.setShader(composeShader);

        // Uses w / 2 for both coordinates, which matches the vertical center because onMeasure
        // requests a square.
        canvasC.drawCircle(w / 2, w / 2, colorWheelRadius, colorWheelPaint);
        canvas.drawBitmap(bitmapC, 0, 0, pathPaint);

        return bitmap;
    }


    /**
     * One pass over every photo pixel. Each pixel adds to the value and saturation sums, counts as
     * warm when its converted hue lies in 0..180 and as cold otherwise, and is drawn as a dot of
     * its own color with size pointerRadius. The bitmap is 2*wi by 2*he with the wheel centered at
     * (wi/2, he/2), which is (colorWheelRadius, colorWheelRadius) for the sizes this class passes.
     */
    public Bitmap wheelFromBitmap(Bitmap scaled, int wi, int he) {
        faceStat.clear();
        final Bitmap bitmap = Bitmap.createBitmap(wi * 2, he * 2, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        // Shrinks the placement radius by the dot size so fully saturated dots stay inside the
        // disc.
        int colorWheelRadius = (int) (this.colorWheelRadius - pointerRadius);
        final  int w_center = wi/2;
        final int h_center = he/2;
        int h = scaled.getHeight();
        int w = scaled.getWidth();
        Paint point = new Paint(Paint.ANTI_ALIAS_FLAG);
        point.setStyle(Paint.Style.FILL);
        avg_value = 0;
        for (int i = 0; i < w; i++) {
            for (int j = 0; j < h; j++) {
                int c = scaled.getPixel(i, j);
                float[] hsv = new float[]{0f, 0f, 0f};
                Color.colorToHSV(c, hsv);
                avg_value+=hsv[2];
                faceStat.varation_avg_value += hsv[2];
                faceStat.varation_avg_sat += hsv[1];
                // e.g. a converted hue of 90 counts as warm and 200 as cold.
                float real_delta = Utils.hsvToRyb(hsv[0]);
                if(real_delta >= 0 && real_delta <= 180)
                    faceStat.warm_count++;
                else
                    faceStat.cold_count++;

                float angle = (float) Math.toRadians(real_delta);

                float saturation = hsv[1];


                // A pixel with converted hue 0 and saturation 1 lands one radius left of center
                // and hue 90 lands straight above; grey pixels (saturation 0) sit on the center
                // whatever their hue.
                int colorPointX = (int) (-Math.cos(angle) * saturation * colorWheelRadius) + w_center;
                int colorPointY = (int) (-Math.sin(angle) * saturation * colorWheelRadius) + h_center;


                point.setColor(c);
                int x = (int) (colorPointX - pointerRadius / 2);
                int y = (int) (colorPointY - pointerRadius / 2);
                colorPointerCoords.set(x, y, x + pointerRadius, y + pointerRadius);



                canvas.drawOval(colorPointerCoords, point);
            }
        }

        // Sums become means over the w*h pixels before getDeltas reads them.
        avg_value = avg_value / (w*h);
        faceStat.varation_avg_value = faceStat.varation_avg_value / (w*h);
        faceStat.varation_avg_sat = faceStat.varation_avg_sat / (w*h);
        statistic = "AVG VALUE:"+String.valueOf(faceStat.varation_avg_value)+" , AVG SATURATION: "+String.valueOf(faceStat.varation_avg_sat
        )+" , COLD: "+String.valueOf(faceStat.cold_count)+" , WARM: "+String.valueOf(faceStat.warm_count);
        // Must come after the averages are final, since the deviations are measured from them.
        getDeltas();
        return bitmap;
    }

    /**
     * A second pass that computes the mean absolute deviation of value and saturation from the
     * averages. It reads the field scaled, not wheelFromBitmap's parameter, and adds onto the
     * deltas zeroed by faceStat.clear. Its numbers therefore only match when it runs right after
     * wheelFromBitmap on that same bitmap.
     */
    public void getDeltas(){
        int h = scaled.getHeight();
        int w = scaled.getWidth();
        int area = w*h;
        for (int i = 0; i < w; i++) {
            for (int j = 0; j < h; j++) {
                int c = scaled.getPixel(i, j);
                float[] hsv = new float[]{0f, 0f, 0f};
                Color.colorToHSV(c, hsv);
                faceStat.varation_delta_value+=  Math.abs(hsv[2] - faceStat.varation_avg_value);
                faceStat.varation_delta_sat+= Math.abs(hsv[1] - faceStat.varation_avg_sat);

            }
        }
        faceStat.varation_delta_value = faceStat.varation_delta_value/area;
        faceStat.varation_delta_sat = faceStat.varation_delta_sat/area;
        statistic+=" CONTART VALUE:"+String.valueOf(faceStat.varation_delta_value)+" , CONTRAST SATURATION: "+String.valueOf(faceStat.varation_delta_sat);

        // Low averages are pushed down and high ones up by the mean deviation; the middle range is kept
        if(faceStat.varation_avg_value*100 <= 50){
            hsv_avg[2] = faceStat.varation_avg_value - faceStat.varation_delta_value;
        }else{
            if(faceStat.varation_avg_value*100 >= 60){
                hsv_avg[2] = faceStat.varation_avg_value + faceStat.varation_delta_value;
            }else
            hsv_avg[2] = faceStat.varation_avg_value;
        }

        if(faceStat.varation_avg_sat*100 <= 10){
            hsv_avg[1] = faceStat.varation_avg_sat - faceStat.varation_delta_sat;
        }else{
            if(faceStat.varation_avg_sat*100 >= 20){
                hsv_avg[1] = faceStat.varation_avg_sat + faceStat.varation_delta_sat;
            }else
                hsv_avg[1] = faceStat.varation_avg_sat;
        }

    }

    /**
     * Handles only down and move; other actions go to View. The touch is measured from the view
     * center and clearFocus is sent first. Only a distance at or beyond the inner ring radius
     * moves the pointer, triggers a redraw and reports the color.
     */
    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        final boolean result;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                int x = (int) event.getX();
                int y = (int) event.getY();
                int cx = x - getWidth() / 2;
                int cy = y - getHeight() / 2;
                double d = Math.sqrt(cx * cx + cy * cy);
                if(callback!=null) callback.clearFocus();
                // Only touches on the outer ring move the pointer
                if (d > colorWheelRadius && d >= innerWheelRadius) {
                    // Hue is the screen angle plus 180, e.g. a touch right of center gives 180 and
                    // one below gives 270, matching the sweep color drawn at that angle.
                    colorHSV[0] = (float) (Math.toDegrees(Math.atan2(cy, cx)) + 180f);
                    colorHSV[2] = (float) (Math.atan2(cy, cx));
                    // Adding 2 pi for left-side touches changes the stored number but not the
                    // drawn position, because the angle is used only through cos and sin.
                    if(cx<0)
                        colorHSV[2]= (float) (colorHSV[2]+Math.PI*2);
                    invalidate();
                    if(callback!=null) callback.onPickValue(getColorAverage());
                }
                result = true;
                break;
            default:
                result = super.onTouchEvent(event);
                break;
        }
        return result;
    }
    /**
     * Converts the picked hue with Utils.rybToHsv and pairs it with hsv_avg's saturation and
     * value; before any photo is processed, those are the initial 1 and 1.
     */
    public int getColorAverage() {
        final float[] hsv_rgb = new float[]{0f, 0f, 0f};
        hsv_rgb[0] = Utils.rybToHsv(colorHSV[0]);
        hsv_rgb[1] = hsv_avg[1];
        hsv_rgb[2] = hsv_avg[2];
        return Color.HSVToColor(hsv_rgb);
    }

    /**
     * Saves only colorHSV and the superclass state; the photo, faceStat and hsv_avg are not part
     * of the bundle.
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        final Bundle state = new Bundle();
        state.putFloatArray("color", colorHSV);
        state.putParcelable("super", super.onSaveInstanceState());
        return state;
    }

    @Override
    protected void onRestoreInstanceState(final Parcelable state) {
        if (state instanceof Bundle) {
            final Bundle bundle = (Bundle) state;
            // Replaces the whole array, restoring hue, saturation and pointer angle together.
            colorHSV = bundle.getFloatArray("color");
            super.onRestoreInstanceState(bundle.getParcelable("super"));
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    /**
     * Accumulators for one photo: wheelFromBitmap turns the first two into averages and fills the
     * counts, and getDeltas fills the deviations. The counts are stored as floats.
     */
    class PhotoStat {
        float varation_avg_value = 0;
        float varation_avg_sat = 0;
        float warm_count= 0;
        float cold_count = 0;
        float varation_delta_value = 0;
        float varation_delta_sat = 0;

        /**
         * Must run before each new photo pass, since both passes add onto these fields.
         */
        public void clear() {
            varation_avg_value = 0;
            varation_avg_sat = 0;
            warm_count= 0;
            cold_count = 0;
            varation_delta_value = 0;
            varation_delta_sat = 0;
        }


    }
}
