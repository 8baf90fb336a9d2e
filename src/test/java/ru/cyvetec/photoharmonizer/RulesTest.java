/*
 * Checks the pure colour rules: the HSV and RYB hue maps, the decode sample size, the weighted
 * colour distance, and how each colour scheme places its hues around a base colour. The scheme
 * tests set a base with setColorBalance and read colors. Their expected colours are built through
 * rybToHsv, so the hue map and the scheme offsets are checked together.
 */
package ru.cyvetec.photoharmonizer;

import static org.junit.Assert.assertEquals;

import android.graphics.BitmapFactory;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.cyvetec.photoharmonizer.ColorSchemeFabric.Scheme;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    static float hue(int color) {
        // Only the hue is returned, in degrees from 0 up to 360.
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        return hsv[0];
    }

    @Test
    public void theHueMapsMeetAtTheirBreakpointsAndInvertEachOther() {
        // Fixed points: HSV 30 maps to RYB 51.667, HSV 60 to 120, 204 to 240 and 329 to 345; going
        // back, RYB 120 maps to HSV 60 and RYB 180 to HSV 138.
        assertEquals(51.667, Utils.hsvToRyb(30), 1e-3);
        assertEquals(120, Utils.hsvToRyb(60), 1e-4);
        assertEquals(240, Utils.hsvToRyb(204), 1e-4);
        assertEquals(345, Utils.hsvToRyb(329), 1e-4);
        assertEquals(60, Utils.rybToHsv(120), 1e-4);
        assertEquals(138, Utils.rybToHsv(180), 1e-4);
        // Every half degree must survive the round trip to within 0.001.
        for (double h = 0; h < 360; h += 0.5)
            assertEquals(h, Utils.rybToHsv(Utils.hsvToRyb(h)), 1e-3);
        // In these two cases, values of 360 and above come back unchanged.
        assertEquals(360, Utils.hsvToRyb(360), 0);
        assertEquals(400, Utils.rybToHsv(400), 0);
    }

    static int sampleSize(int width, int height, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the stored bounds are set, as after a bounds-only decode, so no image is read.
        options.outWidth = width;
        options.outHeight = height;
        return Utils.calculateInSampleSize(options, reqWidth, reqHeight);
    }

    @Test
    public void theSampleSizeKeepsBothSidesAtLeastTheRequest() {
        // 4000 by 3000 divided by 8 is 500 by 375, exactly the request, so the result is 8; a
        // photo already smaller than the request gets 1.
        assertEquals(8, sampleSize(4000, 3000, 500, 375));
        assertEquals(1, sampleSize(400, 300, 500, 375));
        // For 1000 by 1000, factor 2 gives 500 on each side, still at least 500 and 100, while
        // factor 4 would give 250; a request of 501 makes even factor 2 too small, so the result
        // is 1.
        assertEquals(2, sampleSize(1000, 1000, 500, 100));
        assertEquals(2, sampleSize(1000, 1000, 100, 500));
        assertEquals(1, sampleSize(1000, 1000, 501, 100));
    }

    @Test
    public void colourDistanceWeighsTheChannels() {
        assertEquals(764.83, Utils.colorDifference(Color.BLACK, Color.WHITE), 0.01);
        assertEquals(0, Utils.colorDifference(0xFF3366CC, 0xFF3366CC), 0);
        // 767 * 255 * 255 >> 8 is 194820, whose root is about 441.4, the expected black-to-blue
        // distance within 0.5.
        assertEquals(Math.sqrt(767 * 255 * 255 >> 8), Utils.colorDifference(Color.BLACK, Color.BLUE), 0.5);
    }

    @Test
    public void eachSchemeSpreadsItsHuesOnTheRybWheel() {
        Object[][] schemes = {
                {Scheme.TRIADE, new double[]{0, 120, 240}},
                {Scheme.TETRADIC, new double[]{0, 90, 180, 270}},
                {Scheme.TERTIARY, new double[]{0, 60, 120, 180, 240, 300}},
                {Scheme.COMPLEMENTARY, new double[]{0, 180}},
                {Scheme.SPLIT_COMPLEMENTARY, new double[]{0, 150, 210}},
                {Scheme.DOUBLE_COMPLEMENTARY, new double[]{0, 60, 180, 240}},
                {Scheme.ANALOGOUS, new double[]{0, 30, 60}}};
        for (Object[] s : schemes) {
            // Red is RYB 0, so each expected hue is the offset itself, converted to HSV at full
            // saturation and value.
            ColorScheme scheme = ColorSchemeFabric.createScheme((Scheme) s[0]);
            scheme.setColorBalance(Color.RED);
            double[] offsets = (double[]) s[1];
            assertEquals(s[0].toString(), offsets.length, scheme.colors.length);
            for (int i = 0; i < offsets.length; i++)
                assertEquals(s[0] + " " + i, Color.HSVToColor(new float[]{Utils.rybToHsv(offsets[i]), 1, 1}), scheme.colors[i]);
        }
        // Another active vertex turns the scheme so that the base colour lies on it.
        ColorScheme split = ColorSchemeFabric.createScheme(Scheme.SPLIT_COMPLEMENTARY);
        // Making vertex 2 active puts red at its offset of 210; vertex 0 then falls at 0 - 210 =
        // 150, and vertex 1 at 150 + 150 = 300.
        split.activeNum = 2;
        split.setColorBalance(Color.RED);
        assertEquals(Utils.rybToHsv(150), hue(split.colors[0]), 0.5);
        assertEquals(Utils.rybToHsv(300), hue(split.colors[1]), 0.5);
        assertEquals(Color.RED, split.colors[2]);
    }

    @Test
    public void schemeHuesWrapPast360() {
        ColorScheme triade = ColorSchemeFabric.createScheme(Scheme.TRIADE);
        triade.setColorBalance(Color.HSVToColor(new float[]{Utils.rybToHsv(300), 1, 1}));
        // A base at RYB 300 gives 300 + 120 = 420, wrapped to 60, and 300 + 240 = 540, wrapped to
        // 180.
        assertEquals(Utils.rybToHsv(60), hue(triade.colors[1]), 0.5);
        assertEquals(Utils.rybToHsv(180), hue(triade.colors[2]), 0.5);
    }

    @Test
    public void harmonyScalesSaturationFromTheActiveColour() {
        ColorScheme harmony = ColorSchemeFabric.createScheme(Scheme.HARMONY);
        int base = Color.HSVToColor(new float[]{200, 0.6f, 0.8f});
        // The saturations keep a 3:2:1 ratio, and the active colour holds the base 0.6: active 0
        // gives 0.6, 0.4, 0.2 and active 1 gives 0.9, 0.6, 0.3, while hue and value stay 200 and
        // 0.8.
        float[][] expected = {{0.6f, 0.4f, 0.2f}, {0.9f, 0.6f, 0.3f}};
        for (int active = 0; active < 2; active++) {
            harmony.activeNum = active;
            harmony.setColorBalance(base);
            for (int i = 0; i < 3; i++) {
                float[] hsv = new float[3];
                Color.colorToHSV(harmony.colors[i], hsv);
                assertEquals(200, hsv[0], 1);
                assertEquals(expected[active][i], hsv[1], 0.01);
                assertEquals(0.8f, hsv[2], 0.01);
            }
        }
    }
}
