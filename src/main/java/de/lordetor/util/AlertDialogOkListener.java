package de.lordetor.util;

import android.content.Intent;
import android.view.View;

import de.lordetor.activity.SplashScreen;
import de.lordetor.application.LordetorApplication;
import de.lordetor.dialog.LordetorAlertDialog;

/**
 * The OK button of a LordetorAlertDialog: id 2 (the language changed, LanguageRadiogroup) closes the
 * dialog and opens the app again from SplashScreen, so every screen is built in the new language;
 * any other id only closes the dialog.
 */
public final class AlertDialogOkListener implements View.OnClickListener {
    public final LordetorAlertDialog dialog;
    public final int id;

    public AlertDialogOkListener(final LordetorAlertDialog dialog, final int id) {
        this.dialog = dialog;
        this.id = id;
    }

    @Override
    public final void onClick(final View view) {
        LordetorApplication.dismissDialog(dialog);
        if (id == 2) {
            final LordetorApplication app = LordetorApplication.getInstance();
            final Intent restart = new Intent(app, SplashScreen.class);
            restart.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            app.startActivity(restart);
        }
    }
}
