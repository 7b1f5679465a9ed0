/*
 * Dismisses the text dialog on OK, then calls the listener with the dialog and index 0; the
 * listener is read at click time, so later setOkListener calls apply.
 */
package com.torvonix;

import android.view.View;

final class OkClickListener
    implements android.view.View.OnClickListener
{

    final TextDialog dialog;

    OkClickListener(TextDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view)
    {
        dialog.dialog.dismiss();
        if (dialog.clickListener != null)
        {
            dialog.clickListener.onClick(dialog.dialog, 0);
        }
    }
}
