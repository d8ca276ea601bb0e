/*
 * Ignores every click, so a dialog button only dismisses its dialog.
 */
package app.search;

import android.content.DialogInterface;

public final class EmptyDialogClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
