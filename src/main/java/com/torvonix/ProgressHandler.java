/*
 * Redraws the style-1 dialog's "progress/max" label from the bar's current values, written in
 * tenths; e.g. progress 45 and max 1200 give "4.5/120.0". The redraw is skipped when neither value
 * has changed since the last one.
 */
package com.torvonix;

import android.os.Handler;
import android.os.Message;

final class ProgressHandler extends Handler
{

    final ProgressDialog2 dialog;

    ProgressHandler(ProgressDialog2 dialog)
    {
        // The no-argument Handler constructor binds to the looper of the constructing thread,
        // which is the one running the dialog's onCreate.
        super();
        this.dialog = dialog;
    }

    
    @Override
    public final void handleMessage(Message message)	
    {
        super.handleMessage(message);
        int progress = dialog.progressBar.getProgress();
        int max = dialog.progressBar.getMax();
        if (progress != dialog.lastProgress || dialog.lastMax != max)
        {
        	dialog.progressText.setLength(0);
        	
        			ProgressDialog2.appendTenths(dialog.progressText,progress);
        	        dialog.progressText.append("/");
        	        ProgressDialog2.appendTenths(dialog.progressText, max);
        	        
            
            dialog.progressNumberText.setText(dialog.progressText.toString());
            dialog.lastProgress = progress;
            dialog.lastMax = max;
        }
       
    }
	
}
