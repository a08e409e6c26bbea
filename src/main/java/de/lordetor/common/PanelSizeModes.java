package de.lordetor.common;

/**
 * The panels ask for their size mode by name.
 */
public final class PanelSizeModes {
    public static boolean isMode(String modeName) {
        return StatsHolder.Mode.isMode(modeName);
    }
}
