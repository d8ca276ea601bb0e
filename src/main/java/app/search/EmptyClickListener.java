/*
 * Dialog button listener that does nothing; the dialog still closes on click.
 */
package app.search;

import android.content.DialogInterface;

public final class EmptyClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
