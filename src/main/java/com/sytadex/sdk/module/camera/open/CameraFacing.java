package com.sytadex.sdk.module.camera.open;

/**
 * Represents the physical camera facing.
 */
public enum CameraFacing {
    /**
     * Two values only; code reading a facing should expect either BACK or FRONT.
     */
    BACK,
    FRONT
}
