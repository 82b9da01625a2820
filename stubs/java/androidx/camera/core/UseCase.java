// Stand-in for CameraX's androidx.camera.core.UseCase: told by the bound camera when it runs.
package androidx.camera.core;

public abstract class UseCase {

    /** The camera is open for this use case (owner started). */
    public void onStateAttached() {
    }

    /** The camera is closed for this use case (owner stopped or destroyed, or unbound). */
    public void onStateDetached() {
    }
}
