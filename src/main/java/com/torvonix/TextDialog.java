/*
 * Dialog without a window title that shows its own title line, a message and one OK button, all
 * loaded from a layout in the constructor. OkClickListener dismisses the dialog and then calls
 * whatever listener setOkListener stored. The back key is consumed, so it does not close the
 * dialog.
 */
package com.torvonix;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.torvonix.voice_changer.R;

public final class TextDialog extends Dialog
{

    public TextDialog(Context context)
    {
        super(context);
        // Must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.text_dialog);
        okButton = (Button)findViewById(R.id.okButton);
        titleText = (TextView)findViewById(R.id.titleText);
        messageText = (TextView)findViewById(R.id.textMessage);
        // Self reference through which OkClickListener reaches both the dialog and the stored
        // listener.
        dialog = this;
        // Installs the OK handler with no listener, so OK dismisses the dialog even if
        // setOkListener is never called.
        setOkListener(null);
    }

    DialogInterface.OnClickListener clickListener;
    Button okButton;
    TextDialog dialog;
    TextView titleText;
    TextView messageText;

    
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event)
    {
    	 // Returning true consumes the back key, so it cannot cancel the dialog.
    	 if(keyCode == KeyEvent.KEYCODE_BACK)
    	 {
    	 return true;
    	 }
    
    	return super.onKeyDown(keyCode, event);
    }

    public final void setMessageText(CharSequence text)
    {
        messageText.setText(text);
    }

    public final void setOkListener(DialogInterface.OnClickListener listener)
    {
        clickListener = listener;
        okButton.setOnClickListener(new OkClickListener(this));
    }

    @Override
    public final void setTitle(CharSequence text)
    {
        // Writes to the layout's own title view, because the window title feature is turned off.
        titleText.setText(text);
    }
}
