package com.ixrivel.travel.journey;

import android.widget.ZoomButtonsController;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowZoomButtonsController;

/**
 * Robolectric builds android.widget.ZoomButtonsController without its buttons, so the osmdroid
 * map view, which enables and disables them on every zoom, fails on them. Here the buttons are
 * left as they are (registered for all tests in robolectric.properties).
 */
@Implements(ZoomButtonsController.class)
public class MapZoomShadow extends ShadowZoomButtonsController {

    @Implementation
    protected void setZoomInEnabled(boolean enabled) {
    }

    @Implementation
    protected void setZoomOutEnabled(boolean enabled) {
    }

    @Implementation
    protected void setVisible(boolean visible) {
    }
}
