// Stand-in for CameraX's androidx.camera.core.Camera (a camera bound by ProcessCameraProvider).
package androidx.camera.core;

public interface Camera {

    CameraControl getCameraControl();

    CameraInfo getCameraInfo();
}
