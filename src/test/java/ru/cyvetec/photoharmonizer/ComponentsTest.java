/*
 * Checks what the colour widgets draw and how they handle input, by reading pixels and text. The
 * widgets covered are the colour wheel in the activity and in the RGB dialog, the scheme pointer,
 * the labelled Rect and the swatches from Utils.addPalette. The ring's radii are computed from the
 * view width by integer percentages. touchRingBelow and the wheel assertions repeat the same
 * arithmetic, so both must change together.
 */
package ru.cyvetec.photoharmonizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

public class ComponentsTest extends AppTestBase {
    static Bitmap draw(View view, int width, int height) {
        // A view that is not laid out yet is measured and laid out at exactly the given size; a
        // view the activity already laid out keeps its own size, so callers pass 0, 0 for the
        // wheel.
        if (view.getWidth() == 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, width, height);
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Touches the picker's ring straight below its centre, which picks RYB hue 270. */
    static void touchRingBelow(ColorPicker picker) {
        int w = picker.getWidth();
        // For a width of 400: outer = 200 - 8 - 16 = 176 and inner = 176 - 36 = 140, so the touch
        // lands 158 pixels below the centre, midway across the ring.
        int outer = w / 2 - w * 2 / 100 - w * 4 / 100;
        int inner = outer - w * 9 / 100;
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
                w / 2f, picker.getHeight() / 2f + (outer + inner) / 2f, 0));
    }

    static int hsv(float hue, float saturation, float value) {
        return Color.HSVToColor(new float[]{hue, saturation, value});
    }

    @Test
    public void touchingTheWheelsRingDrawsTheHueInTheFacesTones() {
        loadFace(photo(BLUE, SKIN));
        activity.OnMenuWheelClick(null);
        ShadowLooper.idleMainLooper();
        ColorPicker picker = activity.colorPickerView;
        touchRingBelow(picker);

        float hue = Utils.rybToHsv(270);
        // The expected colour takes the hue converted from RYB 270 and the wheel's hsv_avg
        // saturation and value.
        int picked = hsv(hue, picker.hsv_avg[1], picker.hsv_avg[2]);
        assertEquals(picked, picker.getColorAverage());
        Bitmap shown = draw(picker, 0, 0);
        int w = picker.getWidth();
        // With a width of 400 this is 176, so the arrow pixel is read 176 + 8 = 184 below the
        // centre.
        int outer = w / 2 - w * 2 / 100 - w * 4 / 100;
        // The arrow points down from the ring, filled with the picked colour.
        assertEquals(picked, shown.getPixel(w / 2, picker.getHeight() / 2 + outer + w * 4 / 100 / 2));
        // The first swatch, top left: the hue at the face's average saturation and value.
        int radius = (int) ((outer - w * 9 / 100 - w * 2 / 100) * 0.075f);
        // With a width of 400 the radius is (176 - 36 - 8) * 0.075 = 9.9, truncated to 9, so the
        // pixel read is (27, 18).
        assertEquals(hsv(hue, picker.faceStat.varation_avg_sat, picker.faceStat.varation_avg_value),
                shown.getPixel(3 * radius, 2 * radius));
    }

    @Test
    public void theRgbDialogShowsEditsAndHandsOnItsColour() {
        final int[] selected = {0};
        ColorPickerDialog dialog = new ColorPickerDialog(activity, 0xFF102030, color -> selected[0] = color);
        dialog.setColorScheme(ColorSchemeFabric.createScheme(ColorSchemeFabric.Scheme.TRIADE), photo(SKIN, SKIN));
        dialog.show();
        ShadowLooper.idleMainLooper();
        EditText rr = (EditText) dialog.findViewById(R.id.etRR);
        EditText gg = (EditText) dialog.findViewById(R.id.etGG);
        EditText bb = (EditText) dialog.findViewById(R.id.etBB);
        // 0xFF102030 shows as decimal 16, 32 and 48.
        assertEquals("16 32 48", rr.getText() + " " + gg.getText() + " " + bb.getText());

        // Appending 9 would make 489, above 255, so the text stays 48; 165 is in range and is
        // kept.
        bb.append("9");
        assertEquals("48", bb.getText().toString());
        rr.append("5");
        assertEquals("165", rr.getText().toString());
        gg.setText("");
        // An empty field becomes 0 once editing ends with Done.
        gg.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("0", gg.getText().toString());

        // The wheel shows the photo: all its pixels are warm skin.
        ColorPicker picker = (ColorPicker) dialog.findViewById(R.id.colorPicker);
        // 200 times 300 is 60000, every pixel of the photo, compared exactly with a delta of 0.
        assertEquals(200 * 300, picker.faceStat.warm_count, 0);

        touchRingBelow(picker);
        int picked = picker.getColorAverage();
        // A touch on the wheel writes the new colour into the three fields.
        assertEquals(Color.red(picked) + " " + Color.green(picked) + " " + Color.blue(picked),
                rr.getText() + " " + gg.getText() + " " + bb.getText());

        dialog.findViewById(R.id.bt_ok).performClick();
        assertEquals(picked, selected[0]);
        assertFalse(dialog.isShowing());

        // This listener would set 0, so the unchanged value after the close button shows that
        // closing does not call it.
        ColorPickerDialog closed = new ColorPickerDialog(activity, Color.RED, color -> selected[0] = 0);
        closed.show();
        closed.findViewById(R.id.bt_close).performClick();
        assertFalse(closed.isShowing());
        assertEquals(picked, selected[0]);
    }

    @Test
    public void thePointerViewDrawsTheSchemeAsRings() {
        ColorScheme scheme = ColorSchemeFabric.createScheme(ColorSchemeFabric.Scheme.TRIADE);
        scheme.setColorBalance(Color.RED);
        PointerView view = new PointerView(activity);
        view.setScheme(scheme);
        // Centre (100, 100): (138, 166) lies 76 away at 60 degrees, (24, 100) at 180 and (138, 34)
        // at 300, one point inside each arc.
        Bitmap shown = draw(view, 200, 200);
        // Inner ring, radius 76: one arc of 120 degrees per colour, clockwise from 3 o'clock.
        assertEquals(scheme.colors[0], shown.getPixel(138, 166));
        assertEquals(scheme.colors[1], shown.getPixel(24, 100));
        assertEquals(scheme.colors[2], shown.getPixel(138, 34));
        // Outer ring, radius 92: the first colour's tints, starting at saturation 0.8.
        assertEquals(view.varySaturation(Color.RED, 0.8f), shown.getPixel(191, 112));
        // (191, 112) lies about 92 from the centre at about 7 degrees, inside the first outer
        // segment; the centre pixel itself carries the first colour.
        assertEquals(scheme.colors[0], shown.getPixel(100, 100));
    }

    @Test
    public void aRectDrawsItsBoxAndALabelThatStandsOut() {
        for (int fill : new int[]{0xFF3366CC, 0xFF202020}) {
            Bitmap[] modes = new Bitmap[3];
            for (int mode = 0; mode < 3; mode++) {
                modes[mode] = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
                Rect rect = new Rect(10, 10, 80, 30);
                rect.setColor(fill);
                rect.setTextSize(12);
                rect.drawRect(new Canvas(modes[mode]), mode);
                // The pixel at (85, 35) must carry the fill in every mode.
                assertEquals(fill, modes[mode].getPixel(85, 35));
                // The label is dark gray on a bright fill and white on a dark one.
                int extreme = fill == 0xFF202020 ? 0 : 765;
                // The scan starts at the opposite end of the channel-sum range, 0 for the dark
                // fill and 765 for the bright one, and keeps the extreme over columns 10 to 89 and
                // rows 10 to 21.
                for (int x = 10; x < 90; x++)
                    for (int y = 10; y < 22; y++) {
                        int c = modes[mode].getPixel(x, y), sum = Color.red(c) + Color.green(c) + Color.blue(c);
                        extreme = fill == 0xFF202020 ? Math.max(extreme, sum) : Math.min(extreme, sum);
                    }
                // A bright fill must hold some pixel with a channel sum below 300, and a dark fill
                // some pixel above 400.
                assertTrue(fill == 0xFF202020 ? extreme > 400 : extreme < 300);
            }
            // Modes 0 and 1, and modes 1 and 2, must draw differently.
            assertFalse(modes[0].sameAs(modes[1]) || modes[1].sameAs(modes[2]));
        }
    }

    @Test
    public void addPaletteAddsALabelledSwatchForEachColour() {
        LinearLayout layout = new LinearLayout(activity);
        int[] colors = {0xFF3A7BC2, 0xFF202020, 0xFFEEEEEE};
        Utils.addPalette(activity, colors, layout);
        Utils.addPalette(activity, colors, layout, true, 1);
        // Adding the same three colours twice leaves three children, not six.
        assertEquals(3, layout.getChildCount());
        String[] labels = {"58,123,194", "32,32,32", "238,238,238"};
        // The label colour follows the fill: dark gray on the mid blue, white on near-black, black
        // on near-white.
        int[] textColors = {0xFF444444, Color.WHITE, Color.BLACK};
        for (int i = 0; i < 3; i++) {
            Button swatch = (Button) layout.getChildAt(i);
            assertEquals(labels[i], swatch.getText().toString());
            assertEquals(textColors[i], swatch.getCurrentTextColor());
        }
        // With false the label is the hex code without a hash, and the swatch is added as a fourth
        // child.
        Utils.addPalette(activity, new int[]{0xFF3A7BC2}, layout, false);
        assertEquals(4, layout.getChildCount());
        assertEquals("3A7BC2", ((Button) layout.getChildAt(3)).getText().toString());
    }
}
