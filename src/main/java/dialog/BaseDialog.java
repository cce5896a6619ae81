/*
 * Holds the single dialog each subclass builds. dismiss closes it and clears the field, so a
 * repeated call does nothing.
 */
package dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

/** The dialogs' common part: one dialog at a time, shown only on a screen that is not finishing. */
public class BaseDialog {
    protected Dialog dialog;

    /** Shows the dialog just built, unless its screen is finishing. */
    protected void showDialog(Context context) {
        // A context that is not an Activity always shows the dialog; only a finishing activity
        // skips it.
        if (!(context instanceof Activity) || !((Activity) context).isFinishing()) {
            dialog.show();
        }
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
