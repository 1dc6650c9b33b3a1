/*
 * Stand-in for HostApp of the hybrid terminal SDK, which the tree lacks and no registry serves:
 * written from what the tree's code calls.
 */
package com.lanmedor.sdk.hybrid.api;

/**
 * The acquirer payment app found on the terminal by SDKManager.init.
 */
public enum HostApp {
    FANAVA, IKC, PEC, NAVACO, SEP, SEPEHR, UNKNOWN
}
