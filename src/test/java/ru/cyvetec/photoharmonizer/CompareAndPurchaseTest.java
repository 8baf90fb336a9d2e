/*
 * Drives the dress-comparison panel and the purchase offer through the running activity. Dresses
 * are picked from the gallery into style1 and style2, and a face is loaded where a test needs one.
 * The tests then check the advice button's progress bar, the checkmarks and the toasts. The
 * purchase tests first set the stored free-load count to zero, so any load tap opens the limit
 * dialog instead of the gallery. They then press the dialog's positive button and read the message
 * of the dialog that answers.
 */
package ru.cyvetec.photoharmonizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import ru.cyvetec.photoharmonizer.util.IabHelper;

public class CompareAndPurchaseTest extends AppTestBase {
    void pickDresses(int dress1, int dress2) {
        // Each dress photo is a single colour, since its middle equals its background, and each
        // pick uses one free load.
        tapAndPick(R.id.style1, galleryUri(photo(dress1, dress1), "dress1"));
        tapAndPick(R.id.style2, galleryUri(photo(dress2, dress2), "dress2"));
    }

    /**
     * The advice button is found by position, as the second child of the compare layout.
     */
    void askAdvice() {
        ((ViewGroup) activity.findViewById(R.id.compare_layout)).getChildAt(1).performClick();
    }

    void assertAdvice(int toast) {
        // Progress is read before the looper idles, so an invisible bar here means the advice was
        // refused at once, not started.
        askAdvice();
        assertEquals(activity.getString(toast), ShadowToast.getTextOfLatestToast());
        assertEquals(INVISIBLE, visibility(R.id.progress));
    }

    @Test
    public void theDressCloserToTheFaceIsMarked() {
        loadFace(photo(BLUE, SKIN));
        activity.OnMenuCompareClick(null);
        pickDresses(SKIN, GREEN);
        assertSame(activity.style1, ((BitmapDrawable) activity.findViewById(R.id.style1).getBackground()).getBitmap());
        // One face and two dresses have each used one load, three in all.
        assertEquals(Utils.DEFAULT_FREE_IMAGES - 3, freeLoads());

        askAdvice();
        assertEquals(VISIBLE, visibility(R.id.progress));
        // Idling lets the queued advice run to its end and hide the progress bar again.
        ShadowLooper.idleMainLooper();
        assertEquals(INVISIBLE, visibility(R.id.progress));
        // The face's middle is SKIN, so the SKIN dress in style1 gets the mark; swapping the
        // dresses below moves the mark to style2.
        assertEquals(VISIBLE, visibility(R.id.bt_checkmark1));
        assertEquals(INVISIBLE, visibility(R.id.bt_checkmark2));

        pickDresses(GREEN, SKIN);
        askAdvice();
        ShadowLooper.idleMainLooper();
        assertEquals(INVISIBLE, visibility(R.id.bt_checkmark1));
        assertEquals(VISIBLE, visibility(R.id.bt_checkmark2));
    }

    @Test
    public void adviceNeedsTwoDifferentDressesAndAFace() {
        tapAndPick(R.id.style1, galleryUri(photo(SKIN, SKIN), "dress1"));
        // One dress, then two dresses of the same colour, both give the two-dress message; the
        // missing face becomes the reason only once the second dress differs.
        assertAdvice(R.string.load_two_dress);
        tapAndPick(R.id.style2, galleryUri(photo(SKIN, SKIN), "dress2"));
        assertAdvice(R.string.load_two_dress);
        tapAndPick(R.id.style2, galleryUri(photo(GREEN, GREEN), "dress3"));
        assertAdvice(R.string.face_absent);
    }

    @Test
    public void aDressWhoseRowTheMediaStoreLacksStillLoads() {
        for (int id : new int[]{R.id.style1, R.id.style2}) {
            Uri uri = galleryUri(photo(GREEN, GREEN), "dress" + id);
            // The row is deleted but the registered stream stays, so the load must work from the
            // stream alone; a width of 200 shows the full photo came through.
            activity.getContentResolver().delete(uri, null, null);
            tapAndPick(id, uri);
        }
        assertEquals(200, activity.style1.getWidth());
        assertEquals(200, activity.style2.getWidth());
    }

    AlertDialog purchaseDialog(int viewId) {
        // commit writes at once, so the click below already sees no free loads.
        activity.getSharedPreferences("style_assist", 0).edit().putInt("billing_compare", 0).commit();
        grantStorage();
        activity.findViewById(viewId).performClick();
        // No gallery request may start while the limit dialog is shown.
        assertNull(shadowOf(activity).peekNextStartedActivityForResult());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.in_app__google_free_limit_msg),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        return dialog;
    }

    String buy(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the purchase answer post its dialog before it is read.
        ShadowLooper.idleMainLooper();
        AlertDialog answer = (AlertDialog) ShadowDialog.getLatestDialog();
        return ((TextView) answer.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void withoutFreeLoadsEachLoadOffersThePurchase() {
        for (int id : new int[]{R.id.bt_load2, R.id.style1, R.id.style2})
            purchaseDialog(id).dismiss();
    }

    @Test
    public void anUnpaidPurchaseShowsTheErrorAndAddsNoLoads() {
        assertEquals("The purchase was not paid.", buy(purchaseDialog(R.id.bt_load2)));
        // An unpaid answer leaves the count at zero.
        assertEquals(0, freeLoads());
    }

    @Test
    public void aPaidPurchaseAddsAHundredLoads() {
        IabHelper.answerNextPurchasePaid();
        assertEquals(activity.getString(R.string.in_app__thanks_dialog_msg), buy(purchaseDialog(R.id.style1)));
        assertEquals(Utils.USER_SET_IMAGES, freeLoads());
    }
}
