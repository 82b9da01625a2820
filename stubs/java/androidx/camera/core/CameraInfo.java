// Stand-in for CameraX's androidx.camera.core.CameraInfo.
package androidx.camera.core;

import androidx.lifecycle.LiveData;

/**
 * CameraX's CameraInfo also reports torch state and sensor rotation.
 */
public interface CameraInfo {

    boolean hasFlashUnit();

    LiveData<ZoomState> getZoomState();
}
