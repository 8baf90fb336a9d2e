// Stand-in for the vision SDK's face detector. It reports as the one face the bounding box of the
// photo's skin-toned pixels, and no face where there are none.
package com.google.android.gms.vision.face;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.util.SparseArray;

import com.google.android.gms.vision.Frame;

public class FaceDetector {
    public boolean isOperational() {
        return true;
    }

    // This detector holds nothing between calls, so there is nothing to release.
    public void release() {
    }

    public SparseArray<Face> detect(Frame frame) {
        Bitmap bitmap = frame.getBitmap();
        int left = Integer.MAX_VALUE, top = Integer.MAX_VALUE, right = -1, bottom = -1;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                if (isSkin(bitmap.getPixel(x, y))) {
                    left = Math.min(left, x);
                    top = Math.min(top, y);
                    right = Math.max(right, x);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        SparseArray<Face> faces = new SparseArray<Face>();
        if (right >= 0)
            faces.put(0, new Face(new PointF(left, top), right - left + 1, bottom - top + 1));
        return faces;
    }

    // Skin in daylight: reddish, with red above green above blue by clear margins.
    static boolean isSkin(int color) {
        int r = Color.red(color), g = Color.green(color), b = Color.blue(color);
        return r > 95 && g > 40 && b > 20 && r - g > 15 && g > b
                && Math.max(r, Math.max(g, b)) - Math.min(r, Math.min(g, b)) > 15;
    }

    public static class Builder {
        public Builder(Context context) {
        }

        public Builder setTrackingEnabled(boolean tracking) {
            return this;
        }

        public FaceDetector build() {
            return new FaceDetector();
        }
    }
}
