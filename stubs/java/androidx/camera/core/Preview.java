// Stand-in for CameraX's androidx.camera.core.Preview. The stand-in camera draws no preview.
package androidx.camera.core;

public final class Preview extends UseCase {

    private Preview() {
    }

    /** The stand-in camera has no live picture to draw, so it asks the provider for no surface. */
    public void setSurfaceProvider(SurfaceProvider surfaceProvider) {
    }

    public interface SurfaceProvider {
    }

    public static final class Builder {
        public Preview build() {
            return new Preview();
        }
    }
}
