/*
 * Passes each click on the recording dialog's clean-noise checkbox to the dialog's listener, with
 * the box's new checked state; with no listener set it does nothing.
 */
package com.torvonix;

import android.view.View;

final class CleanNoiseClickListener
    implements android.view.View.OnClickListener
{

    final ProgressDialog2 dialog;

    CleanNoiseClickListener(ProgressDialog2 dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view)
    {
        if (dialog.cleanNoiseListener != null)
        {
            dialog.cleanNoiseListener.onStateChanged(dialog.cleanNoiseBox.isChecked());
        }
    }
}
