// Stand-in for CameraX's androidx.camera.core.ImageCapture (bound by the scan screen, never used to take a picture).
package androidx.camera.core;

public final class ImageCapture extends UseCase {

    private ImageCapture() {
    }

    public static final class Builder {
        public ImageCapture build() {
            return new ImageCapture();
        }
    }
}
