/*
 * Holds a shared click listener that simply dismisses the dialog it is attached to.
 */
package app.analysis;

import android.content.DialogInterface;

public final class DialogConstants {
    /** Closes the error dialog. */
    public static final DialogInterface.OnClickListener OK_LISTENER = (dialog, which) -> dialog.dismiss();
}
