package de.lordetor.panel;

import de.lordetor.location.LastLordetor;

/**
 * Holds the mobile camera that a panel started directly asks the user to confirm. The panel sets
 * it before it shows its confirm view; the confirm buttons (LordetorApplication.onClickConfirm*)
 * read its id.
 */
public final class PanelLastLordetorToConfirmHolder {
    public static PanelLastLordetorToConfirmHolder instance = new PanelLastLordetorToConfirmHolder();

    public LastLordetor lastLordetorForConfirmView;
}
