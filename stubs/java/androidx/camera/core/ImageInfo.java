// Stand-in for CameraX's androidx.camera.core.ImageInfo.
package androidx.camera.core;

public interface ImageInfo {

    int getRotationDegrees();
}
