/*
 * Runs the main activity through loading a face, permission handling, the options menu, the drawer
 * and a restart. Each test checks which panels show, the statistic text, toasts, saved preferences
 * and the free-load count. The face photos are the 200 by 300 base photo, mostly blue with a skin
 * block in the middle. description() reads the shown statistic text, and lines() builds the
 * numbered text it must equal. theDescriptionFollowsItsBands skips image loading and writes
 * faceStat fields directly before formatting.
 */
package ru.cyvetec.photoharmonizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.GridLayout;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

public class MainActivityTest extends AppTestBase {
    static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    String description() {
        return ((TextView) activity.findViewById(R.id.statistic)).getText().toString();
    }

    String lines(int... ids) {
        // Each id becomes a numbered paragraph followed by a blank line, so two ids give "1. A", a
        // blank line, "2. B" and a blank line.
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < ids.length; i++)
            text.append(i + 1).append(". ").append(activity.getString(ids[i])).append("\n\n");
        return text.toString();
    }

    @Test
    public void startsOnTheStartPanel() {
        assertEquals(VISIBLE, visibility(R.id.start_layout));
        assertEquals(VISIBLE, visibility(R.id.bt_load2));
        assertEquals(INVISIBLE, visibility(R.id.bt_nav));
        assertEquals(GONE, visibility(R.id.text_layout));
        assertEquals(GONE, visibility(R.id.compare_layout));
    }

    @Test
    public void loadingAFacePhotoDescribesItsColours() {
        activity.findViewById(R.id.bt_load2).performClick();
        // Without the storage grant, the tap requests permission under RESULT_LOAD_IMAGE and
        // starts no gallery yet.
        assertEquals(activity.RESULT_LOAD_IMAGE, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(activity).getNextStartedActivityForResult(); // the permission prompt
        assertNull(shadowOf(activity).peekNextStartedActivityForResult());
        grantStorage();
        // The gallery request appears for pick to answer only after the grant reaches
        // onRequestPermissionsResult.
        activity.onRequestPermissionsResult(activity.RESULT_LOAD_IMAGE, STORAGE,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        pick(galleryUri(photo(BLUE, SKIN), "face"));

        // The 200x300 photo is reduced to 100x150 and cropped to its 50x75 skin-toned middle.
        assertEquals(50, activity.scaled.getWidth());
        assertEquals(75, activity.scaled.getHeight());
        // The crop's top-left pixel is skin, so none of the blue background is kept.
        assertEquals(SKIN, activity.scaled.getPixel(0, 0));
        assertEquals(lines(R.string.clear_warm_colortype, R.string.most_light, R.string.low_value_contrast,
                R.string.safe_rule_low_color_contrast, R.string.most_bright, R.string.colour_wheel_description),
                description());
        assertEquals(VISIBLE, visibility(R.id.text_layout));
        assertEquals(GONE, visibility(R.id.start_layout));
        assertEquals(VISIBLE, visibility(R.id.bt_nav));
        GridLayout palette = (GridLayout) activity.navigationView.getHeaderView(0).findViewById(R.id.palette);
        // At least twelve swatches are required; the exact count is left open.
        assertTrue(palette.getChildCount() >= 12);
        // After loading, the value, saturation and hue bars stand at 9, 3 and 0.
        assertEquals(9, ((SeekBar) activity.findViewById(R.id.seekBarValue)).getProgress());
        assertEquals(3, ((SeekBar) activity.findViewById(R.id.seekBarSaturation)).getProgress());
        assertEquals(0, ((SeekBar) activity.findViewById(R.id.seekBarHue)).getProgress());
        // A non-empty face_bitmap_0 shows that the face was stored.
        assertFalse(activity.getSharedPreferences("style_assist", 0).getString("face_bitmap_0", "").isEmpty());
        assertEquals(Utils.DEFAULT_FREE_IMAGES - 1, freeLoads());
        // Every stream the gallery handed out has been closed again.
        assertEquals(0, openStreams);
    }

    @Test
    public void aPhotoWithoutSkinIsKeptWholeAndReadCold() {
        loadFace(photo(BLUE, BLUE));
        // An all-blue photo has no skin: the detector error toast appears, the reduced photo stays
        // uncropped at 100 by 150, and it is read as clear cold.
        assertEquals(activity.getString(R.string.face_detector_error), ShadowToast.getTextOfLatestToast());
        assertEquals(100, activity.scaled.getWidth());
        assertEquals(150, activity.scaled.getHeight());
        assertTrue(description().startsWith(lines(R.string.clear_cold_colortype)));
    }

    @Test
    public void aFaceAtThePhotosEdgeIsCroppedInsideIt() {
        Bitmap photo = photo(BLUE, BLUE);
        Paint skin = new Paint();
        skin.setColor(SKIN);
        // The skin covers the bottom-right quarter, from (100, 150) to the corner; after halving,
        // the 50 by 75 crop must still fit inside the 100 by 150 image.
        new Canvas(photo).drawRect(100, 150, 200, 300, skin);
        loadFace(photo);
        assertEquals(50, activity.scaled.getWidth());
        assertEquals(75, activity.scaled.getHeight());
    }

    @Test
    public void aFaceWithVariedSaturationGetsTheLowerSaturationSwatch() {
        Bitmap photo = photo(BLUE, SKIN);
        Paint tanned = new Paint();
        tanned.setColor(0xFFC87828);
        // The lower half of the skin block, rows 150 to 225, is painted a more saturated tan,
        // which widens the face's saturation spread.
        new Canvas(photo).drawRect(50, 150, 150, 225, tanned);
        loadFace(photo);
        ColorPicker.PhotoStat stat = activity.colorPickerView.faceStat;
        assertTrue(stat.varation_delta_sat > 0.1f);
        // The expected swatch has hue 0, the average saturation less its spread, and the average
        // value.
        int lower = Color.HSVToColor(new float[]{0, stat.varation_avg_sat - stat.varation_delta_sat, stat.varation_avg_value});
        GridLayout palette = (GridLayout) activity.navigationView.getHeaderView(0).findViewById(R.id.palette);
        boolean shown = false;
        for (int i = 0; i < palette.getChildCount(); i++)
            shown |= ((ColorDrawable) palette.getChildAt(i).getBackground()).getColor() == lower;
        assertTrue(shown);
    }

    @Test
    public void aUriThatIsNoImageShowsTheErrorAndUsesNoLoad() {
        // Bytes that decode to no image give the error toast, store no face and leave the
        // free-load count unchanged.
        tapAndPick(R.id.bt_load2, galleryUri("not an image".getBytes(), "text"));
        assertEquals(activity.getString(R.string.error), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.getSharedPreferences("style_assist", 0).getString("face_bitmap_0", "").isEmpty());
        assertEquals(Utils.DEFAULT_FREE_IMAGES, freeLoads());
    }

    @Test
    public void aDeniedPermissionShowsWhyLoadingNeedsIt() {
        activity.findViewById(R.id.bt_load2).performClick();
        shadowOf(activity).getNextStartedActivityForResult(); // the permission prompt
        // With both permissions denied, the user is told why they are needed and no gallery opens.
        activity.onRequestPermissionsResult(activity.RESULT_LOAD_IMAGE, STORAGE,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.load_image_permission), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).peekNextStartedActivityForResult());
    }

    @Test
    public void theOptionsMenuAndTheDrawerLeadToLoading() {
        grantStorage();
        // A PopupMenu only supplies a Menu instance for onCreateOptionsMenu to fill.
        Menu menu = new PopupMenu(activity, activity.findViewById(R.id.bt_load2)).getMenu();
        activity.onCreateOptionsMenu(menu);
        activity.onOptionsItemSelected(menu.findItem(R.id.action_load));
        assertEquals(activity.RESULT_LOAD_IMAGE, shadowOf(activity).getNextStartedActivityForResult().requestCode);

        loadFace(photo(BLUE, SKIN));
        // Once a face is shown, the drawer's load item returns to the start panel, whose button
        // then starts a new gallery request.
        activity.navigationView.getMenu().performIdentifierAction(R.id.action_load, 0);
        assertEquals(VISIBLE, visibility(R.id.start_layout));
        activity.findViewById(R.id.bt_load2).performClick();
        assertEquals(activity.RESULT_LOAD_IMAGE, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void aRestartRestoresTheFaceAndTheDresses() {
        loadFace(photo(BLUE, SKIN));
        tapAndPick(R.id.style1, galleryUri(photo(SKIN, SKIN), "dress1"));
        tapAndPick(R.id.style2, galleryUri(photo(GREEN, GREEN), "dress2"));
        String before = description();

        // restart builds a new activity in the same application, so the stored preferences carry
        // over.
        activity = restart();
        assertEquals(VISIBLE, visibility(R.id.text_layout));
        assertEquals(GONE, visibility(R.id.start_layout));
        assertEquals(GONE, visibility(R.id.compare_layout));
        // The statistic text and both dress backgrounds come back identical, and the restored
        // style2 is still 200 wide.
        assertEquals(before, description());
        assertSame(activity.style1, ((BitmapDrawable) activity.findViewById(R.id.style1).getBackground()).getBitmap());
        assertSame(activity.style2, ((BitmapDrawable) activity.findViewById(R.id.style2).getBackground()).getBitmap());
        assertEquals(200, activity.style2.getWidth());
    }

    @Test
    public void theDrawerShowsTheFaceAndSwitchesPanels() {
        NavigationView nav = activity.navigationView;
        nav.getMenu().performIdentifierAction(R.id.action_compare, 0);
        // Before any face is loaded, compare only gives the load-image toast and the compare panel
        // stays hidden.
        assertEquals(activity.getString(R.string.load_image), ShadowToast.getTextOfLatestToast());
        assertEquals(GONE, visibility(R.id.compare_layout));

        loadFace(photo(BLUE, SKIN));
        activity.findViewById(R.id.bt_nav).performClick();
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        // Each step advances the clock by 16 ms and lets the drawer scroll, 1.6 seconds in all,
        // before the drawer is required to be open.
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            drawer.computeScroll();
        }
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        ImageView mask = (ImageView) nav.getHeaderView(0).findViewById(R.id.mask);
        assertSame(activity.scaled, ((BitmapDrawable) mask.getDrawable()).getBitmap());

        // The header's buttons: load, description, wheel, compare.
        ViewGroup header = (ViewGroup) nav.getHeaderView(0);
        int[] panels = {R.id.start_layout, R.id.text_layout, R.id.work_layout, R.id.compare_layout};
        for (int b = 0; b < 4; b++) {
            // Header children 2 to 5 are the four buttons, and each must leave exactly its own
            // panel visible.
            header.getChildAt(2 + b).performClick();
            for (int panel : panels)
                assertEquals(panel == panels[b], visibility(panel) == VISIBLE);
        }

        // After the header's Compare button the items switch back and forth.
        nav.getMenu().performIdentifierAction(R.id.action_description, 0);
        assertEquals(GONE, visibility(R.id.compare_layout));
        assertEquals(VISIBLE, visibility(R.id.text_layout));
        nav.getMenu().performIdentifierAction(R.id.action_compare, 0);
        assertEquals(VISIBLE, visibility(R.id.compare_layout));
    }

    @Test
    public void theDescriptionFollowsItsBands() {
        // The statistics are written directly, so formatParameters is tested without loading a
        // photo.
        ColorPicker.PhotoStat stat = activity.colorPickerView.faceStat;
        // {cold, warm, value, value contrast, saturation contrast, saturation} and the lines they give.
        float[][] cases = {
                {5, 95, 0.5f, 0.09375f, 0.0625f, 0.0625f},
                {1, 99, 0.625f, 0.1875f, 0.125f, 0.25f},
                {0, 0, 0.5625f, 0.25f, 0.25f, 0.125f},
                {1, 199, 0.75f, 0, 0.1875f, 0.1875f}};
        // Each expected row gives the first five lines; the wheel description is appended as the
        // sixth.
        int[][] expected = {
                {R.string.clear_cold_colortype, R.string.most_dark, R.string.low_value_contrast,
                        R.string.safe_rule_low_color_contrast, R.string.most_soft},
                {R.string.normal_colortype, R.string.most_light, R.string.medium_value_contrast,
                        R.string.safe_rule_medium_color_contrast, R.string.most_bright},
                {R.string.clear_warm_colortype, R.string.most_medium, R.string.high_value_contrast,
                        R.string.safe_rule_high_color_contrast, R.string.most_medium_saturated},
                {R.string.clear_warm_colortype, R.string.most_light, R.string.low_value_contrast,
                        R.string.safe_rule_medium_color_contrast, R.string.most_medium_saturated}};
        // The case values are exact binary fractions, such as 0.09375 = 3/32, so storing them as
        // floats does not move any value across a band edge.
        for (int c = 0; c < cases.length; c++) {
            stat.cold_count = cases[c][0];
            stat.warm_count = cases[c][1];
            stat.varation_avg_value = cases[c][2];
            stat.varation_delta_value = cases[c][3];
            stat.varation_delta_sat = cases[c][4];
            stat.varation_avg_sat = cases[c][5];
            int[] ids = new int[6];
            System.arraycopy(expected[c], 0, ids, 0, 5);
            ids[5] = R.string.colour_wheel_description;
            // The case index in the message names the row that failed.
            assertEquals("case " + c, lines(ids), activity.formatParameters());
        }
    }
}
