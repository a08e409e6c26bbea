package de.lordetor.common;

/**
 * Set while the question whether a mobile camera was really there is shown (MainScreen or the
 * panel); the warning end then keeps the screen on.
 */
public class ConfirmStateHolder {
    public static ConfirmStateHolder instance = new ConfirmStateHolder();

    public volatile boolean inConfirmMode = false;
}
