// Stand-in for ML Kit's com.google.mlkit.vision.barcode.BarcodeScanning: the scanner hands decoding
// on to ZXing (MultiFormatReader, all formats, TRY_HARDER). Listeners of the returned Task run on
// the main thread, as with ML Kit.
package com.google.mlkit.vision.barcode;

import android.graphics.Bitmap;
import android.media.Image;

import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.mlkit.vision.common.InputImage;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class BarcodeScanning {

    public static BarcodeScanner getClient() {
        return image -> {
            try {
                return Tasks.forResult(decode(image));
            } catch (RuntimeException e) {
                return Tasks.forException(e);
            }
        };
    }

    private static List<Barcode> decode(InputImage image) {
        LuminanceSource source;
        Bitmap bitmap = image.getBitmapInternal();
        if (bitmap != null) {
            int w = bitmap.getWidth(), h = bitmap.getHeight();
            int[] pixels = new int[w * h];
            bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
            source = new RGBLuminanceSource(w, h, pixels);
        } else {
            Image frame = image.getMediaImage();
            Image.Plane y = frame.getPlanes()[0];
            ByteBuffer buffer = y.getBuffer().duplicate();
            buffer.rewind();
            byte[] data = new byte[buffer.remaining()];
            buffer.get(data);
            source = new PlanarYUVLuminanceSource(data, y.getRowStride(), frame.getHeight(),
                    0, 0, frame.getWidth(), frame.getHeight(), false);
        }
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            return Collections.singletonList(new Barcode(
                    new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints)));
        } catch (ReaderException e) {
            // No readable code in the picture: ML Kit answers an empty list.
            return new ArrayList<>();
        }
    }
}
