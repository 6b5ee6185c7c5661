package com.jalriza.vrplayerpro.vr;

/**
 * Holds whether VrVideoView draws the picture side by side (one copy per eye). It is set on the
 * UI thread and read on the GL thread, hence volatile.
 */
public class VrModeSettings {

    private static volatile boolean vrMode = false;

    public static void setVrMode(boolean enabled) {
        vrMode = enabled;
    }

    public static boolean isVrMode() {
        return vrMode;
    }
}
