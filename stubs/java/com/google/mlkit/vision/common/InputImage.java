// Stand-in for ML Kit's com.google.mlkit.vision.common.InputImage: a picture to read codes from,
// either a decoded file (through ContentResolver and BitmapFactory) or a camera frame.
package com.google.mlkit.vision.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.Image;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public class InputImage {

    private final Bitmap bitmap;
    private final Image mediaImage;

    private InputImage(Bitmap bitmap, Image mediaImage) {
        this.bitmap = bitmap;
        this.mediaImage = mediaImage;
    }

    public static InputImage fromFilePath(Context context, Uri imageUri) throws IOException {
        try (InputStream in = context.getContentResolver().openInputStream(imageUri)) {
            Bitmap bitmap = in == null ? null : BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                throw new IOException("Could not decode image: " + imageUri);
            }
            return new InputImage(bitmap, null);
        }
    }

    /**
     * A YUV_420_888 frame; its Y plane (plane 0) is what the scanner reads. The rotation is not
     * used: ZXing reads 2D codes in any orientation and 1D codes upright or upside down (the
     * stand-in camera's frames come upright, rotation 0).
     */
    public static InputImage fromMediaImage(Image image, int rotationDegrees) {
        return new InputImage(null, image);
    }

    public Bitmap getBitmapInternal() {
        return bitmap;
    }

    public Image getMediaImage() {
        return mediaImage;
    }
}
