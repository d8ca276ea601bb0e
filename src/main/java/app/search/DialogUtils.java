/*
 * Builds and shows Android AlertDialogs whose two buttons both report to one caller-supplied
 * listener, which tells them apart by the `which` argument.
 */
package app.search;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import it.claudio.chimera.viaggiintrenofast.R;

public class DialogUtils {
    /**
     * Yes and No both call the same listener. The returned dialog is already showing. Because it
     * is cancelable, Back closes it without calling that listener.
     */
    public static Dialog showYesNoDialog(Context context, int title, int message, int icon, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message).setTitle(title).setIcon(icon).setPositiveButton(context.getString(R.string.yes), listener).setNegativeButton(context.getString(R.string.no), listener).setCancelable(true);
        AlertDialog create = builder.create();
        create.show();
        return create;
    }

    /**
     * Unlike showYesNoDialog, the icon is always the launcher icon, both button labels come from
     * string resource ids, and the dialog is not returned.
     */
    public static void showCustomDialog(Context context, int titleId, int msgId, int yesId, int noId, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(context).setMessage(msgId).setTitle(titleId).setIcon(R.drawable.ic_launcher).setPositiveButton(context.getString(yesId), listener).setNegativeButton(context.getString(noId), listener).show();
    }
}
