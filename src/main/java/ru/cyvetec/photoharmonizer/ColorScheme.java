/*
 * Base type for color harmonies. A subclass gives its slot count in numVertex and, for the active
 * slot, the hue offset of every slot in createTransform. Each subclass calls init in its
 * constructor to size colors. setColorBalance then turns one chosen color into a full set of slot
 * colors.
 */
package ru.cyvetec.photoharmonizer;

import android.graphics.Color;

public class ColorScheme {
    // colors which photo should transformed
    int[] colors = null;

    // selected color for transform
    public int activeNum = -1;

    ColorScheme() {
        activeNum = 0; // first color as default
    }

    /**
     * Zero slots here, so for the base type init makes an empty array and setColorBalance never
     * reads the null transform.
     */
    public int numVertex() {
        return 0;
    }

    public double[] createTransform() {
        return null;
    }

    public void init() {
        colors = new int[numVertex()];
        for(int i = 0; i < colors.length; ++i)
            // set white by default
            colors[i] = 0xffffff;
    }

    public void setColorBalance(int color) {
        setColorBalance(Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * Keeps the saturation and value of the input and only moves the hue. The hue is mapped onto
     * the RYB wheel, each slot's offset is added, the sum is wrapped once past 360, and the result
     * is mapped back. For example, with Complementary, active slot 0 and RYB hue 200, the slots
     * get 200 and 380 - 360 = 20 before mapping back.
     */
    public void setColorBalance(int red, int green, int blue) {

        // set first color(0) as default
        if(activeNum < 0)
            activeNum = 0;

        float[] hsv_ret = new float[3];
        Color.RGBToHSV(red, green, blue, hsv_ret);
        double[] distance = createTransform();

        hsv_ret[0] = Utils.hsvToRyb(hsv_ret[0]);
        float hsv_base = hsv_ret[0];
        for(int i = 0; i < numVertex(); i++) {
            float result = (float)distance[i] + hsv_base;
            if(result >= 360.0f)
                result -= 360.0f;
            hsv_ret[0] = result;
            hsv_ret[0] = Utils.rybToHsv(hsv_ret[0]);
            int newColor = Color.HSVToColor(hsv_ret);
            colors[i] = newColor;
        }
    }

    /**
     * Leaves no slot active. createTransform then returns null, and the next setColorBalance call
     * selects slot 0 again.
     */
    public void resetColor() {
        activeNum = -1;
    }
};
