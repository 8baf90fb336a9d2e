/*
 * Holds shared helpers and mutable static settings for a color-palette app. The helpers convert
 * hues between HSV and an RYB wheel by piecewise linear mapping, measure how far apart two colors
 * look, pack RGB triples, draw a palette as a row of non-clickable colored buttons labeled in hex,
 * RGB or HSV, and decode downsampled images. Image loading always makes two passes: a bounds-only
 * decode fills outWidth/outHeight, calculateInSampleSize turns them into a power-of-two factor,
 * and a second decode uses that factor. The static speed flag feeds getPreferredWidth/Height,
 * which createPreview reads, so changing it changes the size of every later preview.
 */
package ru.cyvetec.photoharmonizer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Environment;
import android.widget.Button;
import android.widget.LinearLayout;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public class Utils {
    public static final int COLORS_MAX = 10;
    public static final int COLORS_DEFAULT = 6;
    public static final int RESULT_LOAD_IMAGE = 1000;
    public static final int REQUEST_10_PICTURE = 7001;
    public static final int REQUEST_100_PICTURE = 7111;
    public static int RESULT_ERROR = 1001;
    public static final String APP_PREFERENCES="style_assist";
    public static int preferredWidth = 64; //pixels
    public static int preferredHeight = 32;
    public static int filterMode = 0;
    public static long colorspace = 0;
    public static int colors_number = 6;
    static public Vector<Integer> gScheme= new Vector<Integer>();
    public static Integer colorScheme=0;
    /**
     * When true, getPreferredWidth/Height return half-size targets, for example 32x16 instead of
     * 64x32 for a landscape image.
     */
    public static boolean speed=true;
    public static boolean favorite_should_enable = true;
    public static boolean palettes_should_enable = true;
    public static boolean flickr_should_enable = true;

    /**
     * A landscape image (w > h) gets the longer side. A square image counts as portrait because
     * the test is strict. For example, 4000x3000 with speed on gives 32.
     */
    static public int getPreferredWidth(int w, int h){
        if(w>h) return speed?32:64;
        else return speed?16:32;
    }

    /**
     * Mirrors getPreferredWidth, so the target pair is always 2:1 for landscape and 1:2 otherwise,
     * for example 32x16 or 16x32 with speed on.
     */
    static public int getPreferredHeight(int w, int h){
        if(w>h) return speed?16:32;
        else return speed?32:64;
    }

    public static int DEFAULT_FREE_IMAGES = 7;
    public static int USER_SET_IMAGES = 100;
    /**
     * Pairs a layout with the colors shown in it. Both fields start null until a caller fills
     * them.
     */
    static public class PaletteParam{
        LinearLayout view=null;
        int [] colors=null;
    }

    //переводит оттенок HSV в оттенок круга RYB
    static float hsvToRyb(double hue) {
        // Each branch stretches one uneven HSV segment onto a 15-degree RYB segment, so 24
        // segments cover 0 to 360. Example: hue 30 lies in [26,35) and becomes 45 + (30-26)*15/9 ≈
        // 51.67. A negative hue falls into the first branch and is extrapolated. A hue of 360 or
        // more matches no branch and is returned unchanged.
        if (hue < 9.0) {
            hue = mapRange(hue, 0.0, 9.0, 0.0, 15.0);
        } else if (hue < 18.0) {
            hue = mapRange(hue, 9.0, 18.0, 15.0, 30.0);
        } else if (hue < 26.0) {
            hue = mapRange(hue, 18.0, 26.0, 30.0, 45.0);
        } else if (hue < 35.0) {
            hue = mapRange(hue, 26.0, 35.0, 45.0, 60.0);
        } else if (hue < 41.0) {
            hue = mapRange(hue, 35.0, 41.0, 60.0, 75.0);
        } else if (hue < 47.0) {
            hue = mapRange(hue, 41.0, 47.0, 75.0, 90.0);
        } else if (hue < 54.0) {
            hue = mapRange(hue, 47.0, 54.0, 90.0, 105.0);
        } else if (hue < 60.0) {
            hue = mapRange(hue, 54.0, 60.0, 105.0, 120.0);
        } else if (hue < 81.0) {
            hue = mapRange(hue, 60.0, 81.0, 120.0, 135.0);
        } else if (hue < 99.0) {
            hue = mapRange(hue, 81.0, 99.0, 135.0, 150.0);
        } else if (hue < 123.0) {
            hue = mapRange(hue, 99.0, 123.0, 150.0, 165.0);
        } else if (hue < 138.0) {
            hue = mapRange(hue, 123.0, 138.0, 165.0, 180.0);
        } else if (hue < 155.0) {
            hue = mapRange(hue, 138.0, 155.0, 180.0, 195.0);
        } else if (hue < 170.0) {
            hue = mapRange(hue, 155.0, 170.0, 195.0, 210.0);
        } else if (hue < 187.0) {
            hue = mapRange(hue, 170.0, 187.0, 210.0, 225.0);
        } else if (hue < 204.0) {
            hue = mapRange(hue, 187.0, 204.0, 225.0, 240.0);
        } else if (hue < 219.0) {
            hue = mapRange(hue, 204.0, 219.0, 240.0, 255.0);
        } else if (hue < 234.0) {
            hue = mapRange(hue, 219.0, 234.0, 255.0, 270.0);
        } else if (hue < 251.0) {
            hue = mapRange(hue, 234.0, 251.0, 270.0, 285.0);
        } else if (hue < 267.0) {
            hue = mapRange(hue, 251.0, 267.0, 285.0, 300.0);
        } else if (hue < 282.0) {
            hue = mapRange(hue, 267.0, 282.0, 300.0, 315.0);
        } else if (hue < 300.0) {
            hue = mapRange(hue, 282.0, 300.0, 315.0, 330.0);
        } else if (hue < 329.0) {
            hue = mapRange(hue, 300.0, 329.0, 330.0, 345.0);
        } else if (hue < 360.0) {
            hue = mapRange(hue, 329.0, 360.0, 345.0, 360.0);
        }
        return (float) hue;
    }

    /**
     * Uses the same breakpoints as hsvToRyb with source and target swapped, so a round trip
     * returns the input up to float precision for 0 ≤ hue < 360. Example: 51.67 lies in [45,60)
     * and becomes 26 + 6.67*9/15 ≈ 30. Out-of-range inputs behave as in hsvToRyb.
     */
    static float rybToHsv(double hue){
        if(hue<15.0){
            hue= mapRange(hue, 0.0, 15.0, 0.0, 9.0);
        } else if(hue<30.0) {
            hue = mapRange(hue, 15.0, 30.0, 9.0, 18.0);
        } else if(hue<45.0) {
            hue = mapRange(hue, 30.0, 45.0, 18.0, 26.0);
        } else if(hue<60.0) {
            hue = mapRange(hue, 45.0, 60.0, 26.0, 35.0);
        } else if(hue<75.0) {
            hue = mapRange(hue, 60.0, 75.0, 35.0, 41.0);
        } else if(hue<90.0) {
            hue = mapRange(hue, 75.0, 90.0, 41.0, 47.0);
        } else if(hue<105.0){
            hue= mapRange(hue, 90.0, 105.0, 47.0, 54.0);
        } else if(hue<120.0){
            hue= mapRange(hue, 105.0, 120.0, 54.0, 60.0);
        } else if(hue<135.0){
            hue= mapRange(hue, 120.0, 135.0, 60.0, 81.0);
        } else if(hue<150.0){
            hue= mapRange(hue, 135.0, 150.0, 81.0, 99.0);
        } else if(hue<165.0){
            hue= mapRange(hue, 150.0, 165.0, 99.0, 123.0);
        } else if(hue<180.0){
            hue= mapRange(hue, 165.0, 180.0, 123.0, 138.0);
        } else if(hue<195.0){
            hue= mapRange(hue, 180.0, 195.0, 138.0, 155.0);
        } else if(hue<210.0){
            hue= mapRange(hue, 195.0, 210.0, 155.0, 170.0);
        } else if(hue<225.0){
            hue= mapRange(hue, 210.0, 225.0, 170.0, 187.0);
        } else if(hue<240.0){
            hue= mapRange(hue, 225.0, 240.0, 187.0, 204.0);
        } else if(hue<255.0){
            hue= mapRange(hue, 240.0, 255.0, 204.0, 219.0);
        } else if(hue<270.0){
            hue= mapRange(hue, 255.0, 270.0, 219.0, 234.0);
        } else if(hue<285.0){
            hue= mapRange(hue, 270.0, 285.0, 234.0, 251.0);
        } else if(hue<300.0){
            hue= mapRange(hue, 285.0, 300.0, 251.0, 267.0);
        } else if(hue<315.0){
            hue= mapRange(hue, 300.0, 315.0, 267.0, 282.0);
        } else if(hue<330.0){
            hue= mapRange(hue, 315.0, 330.0, 282.0, 300.0);
        } else if(hue<345.0){
            hue= mapRange(hue, 330.0, 345.0, 300.0, 329.0);
        } else if(hue<360.0){
            hue= mapRange(hue, 345.0, 360.0, 329.0, 360.0);
        }
        return (float)hue;
    }

    /**
     * Linear interpolation from [a1,a2] onto [b1,b2] with no clamping, so values outside the
     * source range are extrapolated. Example: mapRange(5, 0, 10, 100, 200) = 150. If a1 equals a2,
     * the division gives Infinity or NaN.
     */
    static double mapRange(double value, double a1, double a2, double b1, double b2) {
        return (value - a1) * ((b2 - b1) / (a2 - a1)) + b1;
    }

    /**
     * Weighted RGB distance in which the red and blue weights shift with the mean red, and the >>8
     * shifts divide by 256. Alpha is ignored. Identical colors give 0. Example: pure red against
     * black gives rmean 127 and r 255, so (639*65025)>>8 = 162308 and the square root is about
     * 402.9.
     */
    public static double colorDifference(int c1, int c2){
        long rmean = ( (long) Color.red(c1) + (long) Color.red(c2))/2; //red means
        long r = (long)Color.red(c1) - (long)Color.red(c2);
        long g = (long)Color.green(c1) - (long)Color.green(c2);
        long b = (long)Color.blue(c1) - (long)Color.blue(c2);
        return Math.sqrt((((512+rmean)*r*r)>>8) + 4*g*g + (((767-rmean)*b*b)>>8) );
    }

    /**
     * Needs at least three elements and masks each channel to 8 bits. Alpha stays 0, so as an
     * Android ARGB color the result is fully transparent. Example: {255,128,0} gives 0x00FF8000.
     */
    static public int RGBtoInt( int[] p ){
        int Alpha, Red, Green,Blue;
        Alpha=0;
        Red=(p[0]<<16)&0x00ff0000;
        Green=(p[1]<<8)&0x0000ff00;
        Blue=p[2]&0x000000ff;
        return (Alpha|Red|Green|Blue);
    }

    /**
     * Clears the layout first and labels the buttons in hex.
     */
    static public LinearLayout addPalette(Context c, int[] p, LinearLayout v){
        return addPalette(c, p, v, true, 0);
    }

    static public LinearLayout addPalette(Context c, int[] p, LinearLayout v, boolean doClear){
        return addPalette(c, p, v, doClear, 0);
    }

    /**
     * Adds one button per color. MATCH_PARENT with weight 1 makes the buttons share the layout
     * equally. as_text 0 gives hex labels, 1 gives "R,G,B" and 2 gives "H:S:V". Any other value
     * leaves the labels empty. With doClear false, the new buttons are appended after the existing
     * children, and the same layout is returned.
     */
    static public LinearLayout addPalette(Context c, int[] p, LinearLayout v, boolean doClear, int as_text){
        int i;
        String t="";
        float[] hsv = new float[3];
        if(doClear) v.removeAllViews();
        for(i=0;i<p.length;i++){
            Button but = new Button(c);
            but.setDuplicateParentStateEnabled(true);
            but.setClickable(false);
            but.setLongClickable(false);
            int color=p[i];
            if(as_text==0) {
                // %03X prints the whole 32-bit int, so an opaque color gives "#FF" plus six
                // digits, and the replace leaves only the RGB digits. Example: 0xFF336699 becomes
                // "#FF336699" and then "336699". A color that is not fully opaque keeps its '#'
                // and alpha digits.
                t = String.format("#%03X", color);
                t = t.replace("#FF", "");
            }
            else if(as_text==1) {
                // The shifts and masks drop alpha. Example: 0xFF336699 gives "51,102,153".
                long red = ((color>> 16) & 0xFF);
                long green = ((color>> 8) & 0xFF);
                long blue = ((color) & 0xFF);
                t = new StringBuilder().append(red).append(",").append(green).append(",").append(blue).toString();
            }
            else if(as_text==2) {
                // colorToHSV fills hue in degrees (0 to 360) and saturation and value in 0 to 1.
                // String.format uses the default locale, so the decimal separator can be a comma.
                hsv[0] = 0;
                hsv[1] = 0;
                hsv[2] = 0;
                Color.colorToHSV(color, hsv);
                t= String.format("%.2f", hsv[0]);
                t= t + ":" + String.format("%.2f", hsv[1]);
                t= t + ":" + String.format("%.2f", hsv[2]);
            }
            but.setBackgroundColor(color);
            but.setSingleLine();
            but.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
            hsv[0] = 0;
            hsv[1] = 0;
            hsv[2] = 0;
            Color.colorToHSV(color, hsv);
            // Text color is chosen for contrast with the background. Colors with value below 0.5
            // get white text. Brighter colors with saturation above 0.5 get dark gray, and the
            // rest get black.
            if (hsv[2] < 0.5) {
                but.setTextColor(Color.WHITE);
            }
            else
            if (hsv[2] >= 0.05 && hsv[1] > 0.5) {
                but.setTextColor(Color.DKGRAY);
            }
            else{
                but.setTextColor(Color.BLACK);}
            but.setTextSize(10);
            but.setGravity(2);
            but.setText(t);
            LinearLayout.LayoutParams p1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);

            but.setLayoutParams(p1);

            but.invalidate();
            but.requestLayout();
            but.setPadding(2,0,0,0);
            v.addView(but);
        }
        return v;
    }


    /**
     * Instance method that draws the source into a new ARGB_8888 bitmap of the requested size. The
     * source is placed centered on the target's midpoint, and the matrix scales about that same
     * point, so the source edges land on the target edges and the image stretches if the aspect
     * ratios differ. FILTER_BITMAP_FLAG smooths the scaled pixels.
     */
    public Bitmap BITMAP_RESIZER(Bitmap bitmap,int newWidth,int newHeight) {
        Bitmap scaledBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);

        float ratioX = newWidth / (float) bitmap.getWidth();
        float ratioY = newHeight / (float) bitmap.getHeight();
        float middleX = newWidth / 2.0f;
        float middleY = newHeight / 2.0f;

        Matrix scaleMatrix = new Matrix();
        scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);

        Canvas canvas = new Canvas(scaledBitmap);
        canvas.setMatrix(scaleMatrix);
        canvas.drawBitmap(bitmap, middleX - bitmap.getWidth() / 2, middleY - bitmap.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));

        return scaledBitmap;

    }

    /**
     * Makes sure a Camera folder exists under DCIM on external storage. mkdir creates only the
     * last directory level, so it has an effect only when DCIM already exists.
     */
    static public void fixMediaDir(){
        File sdcard = Environment.getExternalStorageDirectory();
        if (sdcard != null) {
            File mediaDir = new File(sdcard, "DCIM");
            if (mediaDir!=null) {
                mediaDir = new File(mediaDir, "Camera");
                if (!mediaDir.exists()) {
                    mediaDir.mkdir();
                }
            }
        }
    }

    /**
     * Needs outWidth/outHeight from an earlier bounds-only decode. Starting from half the size, it
     * doubles the factor while both halves divided by it stay at or above the request, so the
     * result is a power of two and the decoded image stays at least as large as requested. An
     * image already within the request gives 1. Example: 4000x3000 with a 32x16 target gives 64, a
     * decode of about 62x46.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        int height = options.outHeight;
        int width = options.outWidth;
        if (height > reqHeight || width > reqWidth) {
            int halfHeight= height/2;
            int halfWidth = width/2;
            while ((halfHeight/inSampleSize)>=reqHeight && (halfWidth/inSampleSize)>=reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Shrinks the vw x vh box to the image's aspect ratio before sampling. When the image is
     * relatively wider than the view, the height is cut; otherwise the width is. Example: a
     * 1080x1920 view (ratio 0.5625) and a 4000x3000 image (ratio 1.333) give a 1080x810 target.
     * The sample size is then 2, so the decode is 2000x1500.
     */
    public static Bitmap reduceResolution(String fn, int vw, int vh){
        int rh= vh;
        int rw= vw;
        // Так как мы хотим получить только размер, устанавливаем в true
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // получаем размеры
        BitmapFactory.decodeFile(fn, options);
        double ivh = 1.0*vw/vh; //соотношение размеров изображения на экране
        double irh = 1.0*options.outWidth/options.outHeight; //соотношение сторон у самого изображения
        if (irh > ivh) {
            rh = (int) (vw / irh);
        } else {
            rw = (int) (vh * irh);
        }
        options.inSampleSize = Utils.calculateInSampleSize(options, rw, rh);
        options.inJustDecodeBounds = false;
        // Asks for a garbage collection before the full-size allocation. The VM may ignore the
        // request.
        System.gc();
        return BitmapFactory.decodeFile(fn, options);
    }

    /**
     * Fits the image to the view the same way as the file-path version, but reads the Uri through
     * the content resolver. Each pass opens a fresh stream because the bounds pass consumes the
     * first one. An IOException from either pass is swallowed, and the method returns null.
     */
    public static Bitmap reduceResolution(Uri fn, int viewWidth, int viewHeight, Context act){
        Bitmap v=null;
        try {
            int vh = viewHeight;
            int vw = viewWidth;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;

            decodeStream(fn, options, act);
            double ivh = 1.0*vw/vh;
            double irh = 1.0*options.outWidth/options.outHeight;
            if (irh > ivh) {
                vh = (int) (vw / irh);
            } else {
                vw = (int) (vh * irh);
            }
            options.inSampleSize = Utils.calculateInSampleSize(options, vw, vh);
            options.inJustDecodeBounds = false;
            System.gc();
            v=decodeStream(fn, options, act);
        } catch (IOException e) {
        }
        return v;
    }

    // Each decode opens its own stream and closes it after use.
    private static Bitmap decodeStream(Uri fn, BitmapFactory.Options options, Context act) throws IOException {
        InputStream stream = act.getContentResolver().openInputStream(fn);
        // When inJustDecodeBounds is set, this returns null and only fills the out fields of
        // options.
        Bitmap v = BitmapFactory.decodeStream(stream, null, options);
        stream.close();
        return v;
    }

    /**
     * Decodes a tiny thumbnail sized by the speed-dependent targets. Because the factor is a power
     * of two that keeps the image at or above the target, the preview is usually larger than the
     * target. Example: a 4000x3000 image with speed on gets factor 64, about 62x46. An IOException
     * gives null.
     */
    public static Bitmap createPreview(Uri fn, Context act){
        Bitmap v=null;
        BitmapFactory.Options options;
        try {
            options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;

            decodeStream(fn, options, act);
            // The bounds decode supplies the orientation, which picks the preview target.
            int reqWidth = Utils.getPreferredWidth(options.outWidth, options.outHeight);
            int reqHeight = Utils.getPreferredHeight(options.outWidth, options.outHeight);
            options.inSampleSize = Utils.calculateInSampleSize(options, reqWidth, reqHeight);
            options.inJustDecodeBounds = false;
            v = decodeStream(fn, options, act);
        } catch (IOException e) {
        }
        return v;
    }

}
