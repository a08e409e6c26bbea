package de.lordetor.common;

/**
 * The panels ask for their size mode by name.
 */
public final class StatsHolder$Mode$EnumUnboxingLocalUtility {
    public static boolean m(String modeName) {
        return StatsHolder.Mode.isMode(modeName);
    }
}
