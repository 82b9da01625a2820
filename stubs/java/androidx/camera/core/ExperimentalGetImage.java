// Stand-in for CameraX's androidx.camera.core.ExperimentalGetImage (opt-in marker of ImageProxy.getImage).
package androidx.camera.core;

import androidx.annotation.RequiresOptIn;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
@RequiresOptIn
public @interface ExperimentalGetImage {
}
