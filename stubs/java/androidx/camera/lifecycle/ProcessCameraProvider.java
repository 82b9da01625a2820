// Stand-in for CameraX's androidx.camera.lifecycle.ProcessCameraProvider: one back camera (with a
// flash unit, zoom 1x to 8x) bound to a lifecycle. The camera runs its use cases while the owner is
// started; unbinding or the owner's destruction stops it for good. Frames: see ImageAnalysis.
package androidx.camera.lifecycle;

import android.content.Context;
import android.os.Looper;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraControl;
import androidx.camera.core.CameraInfo;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.UseCase;
import androidx.camera.core.ZoomState;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.ArrayList;
import java.util.List;

public final class ProcessCameraProvider {

    private static final float MIN_ZOOM = 1f, MAX_ZOOM = 8f;
    private static ProcessCameraProvider instance;

    private final Context appContext;
    private final List<LifecycleCamera> cameras = new ArrayList<>();

    private ProcessCameraProvider(Context appContext) {
        this.appContext = appContext;
    }

    /** One provider per process (per application context). */
    public static synchronized ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.appContext != app) {
            instance = new ProcessCameraProvider(app);
        }
        // The future is already complete here, whereas CameraX completes it only after the camera
        // service has initialised.
        return Futures.immediateFuture(instance);
    }

    /**
     * Unlike CameraX, this does not check that it is called on the main thread.
     */
    public Camera bindToLifecycle(LifecycleOwner owner, CameraSelector selector, UseCase... useCases) {
        Integer facing = selector.getLensFacing();
        if (facing != null && facing != CameraSelector.LENS_FACING_BACK) {
            throw new IllegalArgumentException("No available camera can be found");
        }
        LifecycleCamera camera = new LifecycleCamera(owner, useCases);
        cameras.add(camera);
        owner.getLifecycle().addObserver(camera);
        return camera;
    }

    public void unbindAll() {
        for (LifecycleCamera camera : new ArrayList<>(cameras)) {
            camera.release();
        }
    }

    private final class LifecycleCamera implements Camera, CameraInfo, CameraControl, LifecycleEventObserver {
        private final LifecycleOwner owner;
        private final UseCase[] useCases;
        private final MutableLiveData<ZoomState> zoomState = new MutableLiveData<>(new Zoom(MIN_ZOOM));
        private boolean torch;

        LifecycleCamera(LifecycleOwner owner, UseCase[] useCases) {
            this.owner = owner;
            this.useCases = useCases;
        }

        @Override
        public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
            if (event == Lifecycle.Event.ON_START) {
                for (UseCase useCase : useCases) useCase.onStateAttached();
            } else if (event == Lifecycle.Event.ON_STOP) {
                for (UseCase useCase : useCases) useCase.onStateDetached();
            } else if (event == Lifecycle.Event.ON_DESTROY) {
                release();
            }
        }

        void release() {
            owner.getLifecycle().removeObserver(this);
            cameras.remove(this);
            for (UseCase useCase : useCases) useCase.onStateDetached();
        }

        @Override
        public CameraControl getCameraControl() {
            return this;
        }

        @Override
        public CameraInfo getCameraInfo() {
            return this;
        }

        @Override
        public boolean hasFlashUnit() {
            return true;
        }

        @Override
        public LiveData<ZoomState> getZoomState() {
            return zoomState;
        }

        @Override
        public ListenableFuture<Void> enableTorch(boolean torch) {
            // Only records the flag and completes at once, whereas CameraX's future completes once
            // the camera has applied the torch state.
            this.torch = torch;
            return Futures.immediateFuture(null);
        }

        @Override
        public ListenableFuture<Void> setZoomRatio(float ratio) {
            // Out-of-range ratios fail the future with IllegalArgumentException as in CameraX, but
            // an in-range ratio succeeds even while the owner is not started, where CameraX fails
            // with OperationCanceledException.
            if (ratio < MIN_ZOOM || ratio > MAX_ZOOM) {
                return Futures.immediateFailedFuture(new IllegalArgumentException(
                        "Requested zoomRatio " + ratio + " is not within valid range [" + MIN_ZOOM + " , " + MAX_ZOOM + "]"));
            }
            if (Looper.myLooper() == Looper.getMainLooper()) {
                zoomState.setValue(new Zoom(ratio));
            } else {
                zoomState.postValue(new Zoom(ratio));
            }
            return Futures.immediateFuture(null);
        }
    }

    private static final class Zoom implements ZoomState {
        private final float ratio;

        Zoom(float ratio) {
            this.ratio = ratio;
        }

        @Override
        public float getZoomRatio() {
            return ratio;
        }

        @Override
        public float getMaxZoomRatio() {
            return MAX_ZOOM;
        }
    }
}
