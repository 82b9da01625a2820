// Stand-in for CameraX's androidx.camera.core.ImageAnalysis. The stand-in camera's frames are the
// pictures in the folder named by the system property qrapp.cameraDir (none if unset): each one,
// in name order, is handed once to the analyzer on its executor as a YUV_420_888 Image whose Y plane
// is the picture's luminance; the next follows when the analyzer closes the frame, while the camera
// runs for this use case (bound and its owner started).
package androidx.camera.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.media.Image;
import android.util.Size;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.Executor;

public final class ImageAnalysis extends UseCase {

    public static final int STRATEGY_KEEP_ONLY_LATEST = 0;
    public static final int STRATEGY_BLOCK_PRODUCER = 1;

    private Executor executor;
    private Analyzer analyzer;
    private File[] pictures;
    private int next;
    private boolean running, frameOpen;

    private ImageAnalysis() {
    }

    public synchronized void setAnalyzer(Executor executor, Analyzer analyzer) {
        this.executor = executor;
        this.analyzer = analyzer;
        deliverNext();
    }

    @Override
    public synchronized void onStateAttached() {
        // The folder is listed only on the first attach and next is never reset, so a later attach
        // resumes where frames stopped and never sees files added since.
        if (pictures == null) {
            String dir = System.getProperty("qrapp.cameraDir");
            File[] files = dir == null ? null : new File(dir).listFiles(File::isFile);
            pictures = files == null ? new File[0] : files;
            Arrays.sort(pictures);
        }
        running = true;
        deliverNext();
    }

    @Override
    public synchronized void onStateDetached() {
        running = false;
    }

    private synchronized void deliverNext() {
        if (!running || frameOpen || analyzer == null || next >= pictures.length) {
            return;
        }
        frameOpen = true;
        File picture = pictures[next++];
        Analyzer target = analyzer;
        executor.execute(() -> {
            Bitmap bitmap = BitmapFactory.decodeFile(picture.getPath());
            if (bitmap == null) {
                closed();   // not a picture: the camera moves on
            } else {
                target.analyze(new Frame(bitmap));
            }
        });
    }

    private synchronized void closed() {
        frameOpen = false;
        deliverNext();
    }

    public interface Analyzer {
        void analyze(ImageProxy image);
    }

    public static final class Builder {
        /**
         * Ignores the resolution: frames keep each picture's own size, while CameraX picks an
         * analysis size near the target.
         */
        public Builder setTargetResolution(Size resolution) {
            return this;
        }

        /**
         * Ignores the strategy: no frame is ever dropped, whereas CameraX's
         * STRATEGY_KEEP_ONLY_LATEST discards frames arriving while one is open.
         */
        public Builder setBackpressureStrategy(int strategy) {
            return this;
        }

        public ImageAnalysis build() {
            return new ImageAnalysis();
        }
    }

    private final class Frame implements ImageProxy, ImageInfo {
        private final YuvImage image;
        private boolean closed;

        Frame(Bitmap bitmap) {
            image = new YuvImage(bitmap);
        }

        @Override
        public Image getImage() {
            return image;
        }

        @Override
        public ImageInfo getImageInfo() {
            return this;
        }

        @Override
        public int getRotationDegrees() {
            // Always 0 here; CameraX reports the rotation that would turn the frame upright.
            return 0;
        }

        @Override
        public void close() {
            synchronized (ImageAnalysis.this) {
                if (closed) {
                    return;
                }
                closed = true;
            }
            closed();
        }
    }

    /** A YUV_420_888 image of a picture: Y = luminance, U and V neutral. */
    private static final class YuvImage extends Image {
        private final int width, height;
        private final long timestamp = System.nanoTime();
        private final Plane[] planes;

        YuvImage(Bitmap bitmap) {
            width = bitmap.getWidth();
            height = bitmap.getHeight();
            int[] argb = new int[width * height];
            bitmap.getPixels(argb, 0, width, 0, 0, width, height);
            byte[] y = new byte[width * height];
            for (int i = 0; i < argb.length; i++) {
                int c = argb[i];
                y[i] = (byte) ((77 * ((c >> 16) & 0xff) + 150 * ((c >> 8) & 0xff) + 29 * (c & 0xff)) >> 8);
            }
            int cw = (width + 1) / 2, ch = (height + 1) / 2;
            byte[] chroma = new byte[cw * ch];
            Arrays.fill(chroma, (byte) 128);
            planes = new Plane[]{new YuvPlane(y, width), new YuvPlane(chroma, cw), new YuvPlane(chroma.clone(), cw)};
        }

        @Override
        public int getFormat() {
            return ImageFormat.YUV_420_888;
        }

        @Override
        public int getWidth() {
            return width;
        }

        @Override
        public int getHeight() {
            return height;
        }

        @Override
        public long getTimestamp() {
            return timestamp;
        }

        @Override
        public int getTransform() {
            return 0;
        }

        @Override
        public int getScalingMode() {
            return 0;
        }

        @Override
        public Plane[] getPlanes() {
            return planes;
        }

        @Override
        public void close() {
        }
    }

    private static final class YuvPlane extends Image.Plane {
        private final ByteBuffer buffer;
        private final int rowStride;

        YuvPlane(byte[] data, int rowStride) {
            this.buffer = ByteBuffer.wrap(data);
            this.rowStride = rowStride;
        }

        @Override
        public int getRowStride() {
            return rowStride;
        }

        @Override
        public int getPixelStride() {
            return 1;
        }

        @Override
        public ByteBuffer getBuffer() {
            return buffer;
        }
    }
}
