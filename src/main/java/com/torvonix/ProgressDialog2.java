/*
 * Progress dialog with three layouts chosen by style: 1 shows a bar with a "progress/max" label
 * and pause and stop buttons, 2 a recording layout with a clean-noise checkbox, and any other
 * value a spinner layout. Setters called before onCreate keep their values in fields, and onCreate
 * later applies them to the bar. In style 1 each change posts a message to ProgressHandler, which
 * redraws the label in tenths. The back key is consumed, so it does not close the dialog.
 */
package com.torvonix;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvonix.voice_changer.R;

import java.text.NumberFormat;

public final class ProgressDialog2 extends AlertDialog {
    /**
     * Decimal strings for 0 to 99, so appendTenths can append them without formatting each time;
     * the entries are null until a dialog has been constructed.
     */
    private static String[] digits = new String[100];

	static int pendingCount = 0;
    CheckBox cleanNoiseBox;
    ProgressListener cleanNoiseListener;
    ProgressBar progressBar;
    private TextView infoText;
    TextView progressNumberText;
    private NumberFormat percentFormat;
    private ImageButton pauseButton;
    private Drawable progressDrawable;
    private ImageButton stopButton;
    private Drawable indeterminateDrawable;
    private boolean seekBarMode;
    private CharSequence message;
    private int style;
    private boolean showing;
    private int max;
    private int progress;
    private int secondaryProgress;
    private int progressIncrement;
    private int secondaryIncrement;
    private boolean indeterminate;
    private String progressFormat;

    private TextView percentText;

    private Handler handler;
    
    // Appends the value in tenths as "whole.tenth", e.g. 123 -> "12.3"
    protected static void appendTenths(StringBuilder b, int pos){
           
    	// Splits the value into wholes and tenths; a whole part above 99 is appended as an int,
    	// e.g. 1234 gives d=123 and r=4, so "123.4". The shown caller passes bar progress and max,
    	// which are not negative.
    	int d = pos/10;
    	int r = pos%10;
    	
    	if(d < digits.length){
    		b.append(digits[d]);
        }else{
        	b.append(d);
        }
    	
        b.append(".");
 
        if(r<digits.length){
        	b.append(digits[r]);
           
        }else{
       
        	b.append(r);
        }
       
    }
    private ProgressDialog2(Context context,int theme) {
        super(context, android.R.style.Theme_Panel);

        // Refills the shared table on every construction.
        for(int idx = 0;idx<digits.length ;idx++){
            digits[idx] = String.valueOf(idx);
        }
    }

    public ProgressDialog2(Context context, boolean seekBarMode, int style) {
        this(context, android.R.style.Theme_Panel);
        this.seekBarMode = seekBarMode;
        this.style = style;
        // Styles 0 and 2 use an indeterminate bar; style 1 and any other value start determinate.
        if (style == 0 || style == 2){
            indeterminate = true;
        } else {
            indeterminate = false;
        }
    }
    public final CheckBox getCleanNoiseBox()
    {
        return cleanNoiseBox;
    }
    /**
     * The last values drawn by ProgressHandler; starting at -1 makes the first message always
     * redraw, because bar progress and max are never negative.
     */
    int lastProgress = -1;
	int lastMax = -1;
	
	/**
	 * Reused by ProgressHandler for every label, so no new builder is made per update.
	 */
	StringBuilder progressText = new StringBuilder(); 
    public final TextView getInfoText()
    {
        return infoText;
    }
    public final ImageButton getPauseButton()
    {
        return pauseButton;
    }
    public final ImageButton getStopButton()
    {
        return stopButton;
    }
    @Override
    protected final void onCreate(Bundle bundle)
    {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        if (style == 1)
        {
        	// Created only for style 1, which is why sendUpdate checks the style before using it;
        	// built on the thread running onCreate, so its messages are handled on that thread's
        	// looper.
        	handler = new ProgressHandler(this);
        	
            View view;
            if (seekBarMode)
            {
                view = inflater.inflate(R.layout.alert_dialog_seekbar, null);
            } else
            {
                view = inflater.inflate(R.layout.alert_dialog_progress, null);
            }
            progressBar = (ProgressBar)view.findViewById(R.id.progress);
            progressNumberText = (TextView)view.findViewById(R.id.progress_number);
            progressFormat = "%d/%d";
            percentText = (TextView)view.findViewById(R.id.progress_percent);
            percentFormat = NumberFormat.getPercentInstance();
            percentFormat.setMaximumFractionDigits(0);
            infoText = (TextView)view.findViewById(R.id.infotext);
            pauseButton = (ImageButton)view.findViewById(R.id.pause_button);
            stopButton = (ImageButton)view.findViewById(R.id.stop_button);
            // setView must come before super.onCreate at the end of this method, which is where
            // AlertDialog builds its content from the view.
            setView(view);
        } else
        {
            View view;
            if (style == 2)
            {
                view = inflater.inflate(R.layout.alert_record_dialog_progress, null);
                cleanNoiseBox = (CheckBox)view.findViewById(R.id.cleanNoise);
                cleanNoiseBox.setOnClickListener(new CleanNoiseClickListener(this));
            } else
            {
                view = inflater.inflate(R.layout.spinner_dialog_progress, null);
            }
            progressBar = (ProgressBar)view.findViewById(R.id.progress);
            infoText = (TextView)view.findViewById(R.id.infotext);
            pauseButton = (ImageButton)view.findViewById(R.id.pause_button);
            stopButton = (ImageButton)view.findViewById(R.id.stop_button);
            progressNumberText = (TextView)view.findViewById(R.id.progress_number);
            percentText = (TextView)view.findViewById(R.id.progress_percent);
            // The spinner and recording layouts hide the number and percent labels.
            progressNumberText.setVisibility(View.GONE);
            percentText.setVisibility(View.GONE);
            setView(view);
        }
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Dims what lies behind the dialog by half. Without FLAG_DIM_BEHIND, dimAmount has no
        // effect.
        params.dimAmount = 0.5F;
        window.setAttributes(params);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // Replays values set before the bar existed; only positive values are replayed, so a
        // stored zero leaves the bar's default.
        if (max > 0)
        {
            setDialogMax(max);
        }
        if (progress > 0)
        {
            setDialogProgress(progress);
        }
        if (secondaryProgress > 0)
        {
            int secondary = secondaryProgress;
            if (progressBar != null)
            {
                progressBar.setSecondaryProgress(secondary);
                sendUpdate();
            } else
            {
                secondaryProgress = secondary;
            }
        }
        if (progressIncrement > 0)
        {
            int increment = progressIncrement;
            if (progressBar != null)
            {
                progressBar.incrementProgressBy(increment);
                sendUpdate();
            } else
            {
                progressIncrement = increment + progressIncrement;
            }
        }
        if (secondaryIncrement > 0)
        {
            int increment = secondaryIncrement;
            if (progressBar != null)
            {
                progressBar.incrementSecondaryProgressBy(increment);
                sendUpdate();
            } else
            {
                secondaryIncrement = increment + secondaryIncrement;
            }
        }
        if (progressDrawable != null)
        {
            Drawable drawable = progressDrawable;
            if (progressBar != null)
            {
                progressBar.setProgressDrawable(drawable);
            } else
            {
                progressDrawable = drawable;
            }
        }
        if (indeterminateDrawable != null)
        {
            setIndeterminateDrawable(indeterminateDrawable);
        }
        if (message != null)
        {
            setMessage(message);
        }
        boolean indeterminateMode = indeterminate;
        if (progressBar != null)
        {
            progressBar.setIndeterminate(indeterminateMode);
        } else
        {
            indeterminate = indeterminateMode;
        }
        // One final update so the label shows the replayed values.
        sendUpdate();
        super.onCreate(bundle);
    }
    
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Returning true consumes the back key, so it cannot cancel the dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK){
        return true;
        
        }
        return super.onKeyDown(keyCode, event);
    }

    private void sendUpdate()
    {
        // Only style 1 has a handler and a visible number label.
        if (style == 1)
        {
            handler.sendEmptyMessage(0);
        }
    }

    @Override
    public final void onStart()
    {
        super.onStart();
        // setProgress applies values to the bar only while this is true. The last value set
        // while hidden is applied now, since onCreate runs only on the first show.
        showing = true;
        setDialogProgress(progress);
    }

    @Override
    protected final void onStop()
    {
        super.onStop();
        // From here setDialogProgress only stores the value until the next onStart.
        showing = false;
    }
    public final void setCleanNoiseListener(ProgressListener listener)
    {
        cleanNoiseListener = listener;
    }
    public final void setIndeterminateDrawable(Drawable drawable)
    {
        if (progressBar != null)
        {
            progressBar.setIndeterminateDrawable(drawable);
            return;
        } else
        {
            indeterminateDrawable = drawable;
            return;
        }
    }
    public final void setDialogMax(int max)
    {
        // Once the bar exists the value goes straight to it; before onCreate it is kept in max for
        // onCreate to apply.
        if (progressBar != null)
        {
            progressBar.setMax(max);
            sendUpdate();
            return;
        } else
        {
            this.max = max;
            return;
        }
    }

    @Override
    public final void setMessage(CharSequence text)
    {
        // Before onCreate the text is kept in message and set on infoText when onCreate replays
        // it; both styles write to the same view.
        if (progressBar != null)
        {
            if (style == 1)
            {
                infoText.setText(text);
                return;
            } else
            {
                infoText.setText(text);
                return;
            }
        } else
        {
            message = text;
            return;
        }
    }
    
    public final void setDialogProgress(int value)
    {
        // Gated on showing rather than on progressBar. Before onStart or after onStop, the value
        // only goes to the field, which onStart replays.
        if (showing)
        {
            progress = value;
            // progressBar is set here, because Dialog runs onCreate before the first onStart.
            progressBar.setProgress(value);
            sendUpdate();
            return;
        } else
        {
            progress = value;
            return;
        }
    }
}
