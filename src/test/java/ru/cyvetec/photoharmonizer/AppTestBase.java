package ru.cyvetec.photoharmonizer;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/** Starts MainActivity as the launcher does and acts for the user and the gallery. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    static final int SKIN = 0xFFE6B496;
    static final int BLUE = 0xFF3C5AC8;
    static final int GREEN = 0xFF20A020;
    MainActivity activity;
    /** Streams that the gallery has handed out and that are not closed yet. */
    static int openStreams;

    @Before
    public void startApp() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        openStreams = 0;
        activity = restart();
    }

    MainActivity restart() {
        MainActivity started = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return started;
    }

    /** A photo of one colour with a block of another in its middle. */
    static Bitmap photo(int background, int middle) {
        Bitmap bitmap = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(background);
        Paint paint = new Paint();
        paint.setColor(middle);
        new Canvas(bitmap).drawRect(50, 75, 150, 225, paint);
        return bitmap;
    }

    /** A content Uri that the gallery hands back for the photo. */
    static Uri galleryUri(Bitmap photo, String name) {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.PNG, 100, png);
        return galleryUri(png.toByteArray(), name);
    }

    /** Puts the photo into the media store, as the camera does, and returns its Uri. */
    static Uri galleryUri(byte[] content, String name) {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DISPLAY_NAME, name + ".png");
        row.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        shadowOf(resolver).registerInputStreamSupplier(uri, () -> {
            openStreams++;
            return new ByteArrayInputStream(content) {
                @Override
                public void close() {
                    openStreams--;
                }
            };
        });
        return uri;
    }

    void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Taps the view, then the gallery returns the Uri for the pick that the tap started. */
    void tapAndPick(int viewId, Uri uri) {
        grantStorage();
        activity.findViewById(viewId).performClick();
        pick(uri);
    }

    void pick(Uri uri) {
        Intent gallery = shadowOf(activity).peekNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(uri));
        ShadowLooper.idleMainLooper();
    }

    void loadFace(Bitmap photo) {
        tapAndPick(R.id.bt_load2, galleryUri(photo, "face" + photo.hashCode()));
    }

    int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    int freeLoads() {
        return activity.getSharedPreferences("style_assist", 0).getInt("billing_compare", Utils.DEFAULT_FREE_IMAGES);
    }

    static final int VISIBLE = View.VISIBLE, INVISIBLE = View.INVISIBLE, GONE = View.GONE;
}
