package com.lanmedor.sdk.hybrid.api;

/**
 * The acquirer payment app found on the terminal by SDKManager.init.
 */
public enum HostApp {
    FANAVA, IKC, PEC, NAVACO, SEP, SEPEHR, UNKNOWN
}
