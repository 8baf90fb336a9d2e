/*
 * Three-slot scheme that keeps the hue and value of the input color and varies only saturation, in
 * the fixed proportions 1, 2/3 and 1/3 held in scale.
 */
package ru.cyvetec.photoharmonizer;

import android.graphics.Color;

import java.util.Vector;

public class Harmony extends ColorScheme {
    Harmony() {
        super();

        scale = new Vector<Double>();

        scale.add(1.0);

        scale.add(2.0/3.0);

        scale.add(1.0/3.0);

        init();
    }

    Vector<Double> scale = null;

    @Override
    public int numVertex() {
        return 3;
    }

    /**
     * Leaves colors filled with 0 instead of the base default until setColorBalance runs.
     */
    @Override
    public void init() {
        colors = new int[numVertex()];
    }

    @Override
    public void setColorBalance(int red, int green, int blue) {
        // насыщенность активного цвета задаёт масштаб, по которому
        // считается насыщенность остальных цветов
        if(activeNum < 0)
            activeNum = 0;

        float[] hsv_ret = new float[3];
        Color.RGBToHSV(red, green, blue, hsv_ret);
        // The active slot keeps its own saturation and the others follow the scale ratios. With
        // slot 1 active and saturation 0.5, the ratio is 0.5 / (2/3) = 0.75, giving saturations
        // 0.75, 0.5 and 0.25.
        float ratio = hsv_ret[1]/(float)scale.elementAt(activeNum).doubleValue();
        for(int i = 0; i < numVertex(); i++) {
            hsv_ret[1] = (float)scale.elementAt(i).doubleValue()*ratio;
            int newColor = Color.HSVToColor(hsv_ret);
            colors[i] = newColor;
        }
    }
};
