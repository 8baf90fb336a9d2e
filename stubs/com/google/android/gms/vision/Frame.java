// Stand-in for the vision SDK's frame: it holds the bitmap handed to the face detector.
package com.google.android.gms.vision;

import android.graphics.Bitmap;

public class Frame {
    private Bitmap bitmap;

    public Bitmap getBitmap() {
        return bitmap;
    }

    public static class Builder {
        private final Frame frame = new Frame();

        public Builder setBitmap(Bitmap bitmap) {
            frame.bitmap = bitmap;
            return this;
        }

        public Frame build() {
            if (frame.bitmap == null)
                throw new IllegalStateException("Missing image data: call setBitmap");
            return frame;
        }
    }
}
