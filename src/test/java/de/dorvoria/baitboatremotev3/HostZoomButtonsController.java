package de.dorvoria.baitboatremotev3;

import android.widget.ZoomButtonsController;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowZoomButtonsController;

/**
 * The host's part for osmdroid's zoom buttons: Robolectric's controller has no buttons, so
 * enabling them (as MapView does on every zoom change) is a no-op here.
 */
@Implements(ZoomButtonsController.class)
public class HostZoomButtonsController extends ShadowZoomButtonsController {

    @Implementation
    protected void setZoomInEnabled(boolean enabled) {
    }

    @Implementation
    protected void setZoomOutEnabled(boolean enabled) {
    }
}
