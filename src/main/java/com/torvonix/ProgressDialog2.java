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
     * Cached strings "0".."99" for appendTenths. They are shared by all instances and refilled by
     * every constructor call.
     */
    private static String[] digits = new String[100];

	static int pendingCount = 0;
    CheckBox cleanNoiseBox;
    ProgressListener cancelListener;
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
           
    	// Expects pos >= 0, because a negative remainder would index digits below zero. Quotients
    	// of 100 or more fall back to append(int).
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
    /**
     * The int argument is ignored; the theme is always Theme_Panel.
     */
    private ProgressDialog2(Context context,int i) {
        super(context, android.R.style.Theme_Panel);

        for(int idx = 0;idx<digits.length ;idx++){
            digits[idx] = String.valueOf(idx);
        }
    }

    public ProgressDialog2(Context context, boolean seekbarmode, int i) {
        this(context, android.R.style.Theme_Panel);
        seekBarMode = seekbarmode;
        style = i;
        // Styles 0 and 2 are spinners. Only style 1 shows progress numbers and gets a handler.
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
     * These start at -1 so the first handler message always writes the number text.
     */
    int lastProgress = -1;
	int lastMax = -1;
	
	/**
	 * One builder is reused for every update instead of building new text each time. Only
	 * ProgressHandler writes to it.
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
        LayoutInflater layoutinflater = LayoutInflater.from(getContext());
        // The handler exists only for style 1. sendUpdate tests the same condition, so it never
        // posts through a null handler.
        if (style == 1)
        {
        	handler = new ProgressHandler(this);
        	
            Object obj;
            if (seekBarMode)
            {
                obj = layoutinflater.inflate(R.layout.alert_dialog_seekbar, null);
            } else
            {
                obj = layoutinflater.inflate(R.layout.alert_dialog_progress, null);
            }
            progressBar = (ProgressBar)((View) (obj)).findViewById(R.id.progress);
            progressNumberText = (TextView)((View) (obj)).findViewById(R.id.progress_number);
            progressFormat = "%d/%d";
            percentText = (TextView)((View) (obj)).findViewById(R.id.progress_percent);
            percentFormat = NumberFormat.getPercentInstance();
            percentFormat.setMaximumFractionDigits(0);
            infoText = (TextView)((View) (obj)).findViewById(R.id.infotext);
            pauseButton = (ImageButton)((View) (obj)).findViewById(R.id.pause_button);
            stopButton = (ImageButton)((View) (obj)).findViewById(R.id.stop_button);
            setView(((View) (obj)));
        } else
        {
            Object obj1;
            if (style == 2)
            {
                obj1 = layoutinflater.inflate(R.layout.alert_record_dialog_progress, null);
                cleanNoiseBox = (CheckBox)((View) (obj1)).findViewById(R.id.cleanNoise);
                // Only style 2 has this box, so getCleanNoiseBox returns null for other styles.
                cleanNoiseBox.setOnClickListener(new CleanNoiseClickListener(this));
            } else
            {
                obj1 = layoutinflater.inflate(R.layout.spinner_dialog_progress, null);
            }
            progressBar = (ProgressBar)((View) (obj1)).findViewById(R.id.progress);
            infoText = (TextView)((View) (obj1)).findViewById(R.id.infotext);
            pauseButton = (ImageButton)((View) (obj1)).findViewById(R.id.pause_button);
            stopButton = (ImageButton)((View) (obj1)).findViewById(R.id.stop_button);
            progressNumberText = (TextView)((View) (obj1)).findViewById(R.id.progress_number);
            percentText = (TextView)((View) (obj1)).findViewById(R.id.progress_percent);
            // Styles 0 and 2 hide the number and percent views.
            progressNumberText.setVisibility(View.GONE);
            percentText.setVisibility(View.GONE);
            setView(((View) (obj1)));
        }
        Window window = getWindow();
        WindowManager.LayoutParams layoutparams = window.getAttributes();
        // Dims what lies behind the dialog by half. 2 is
        // WindowManager.LayoutParams.FLAG_DIM_BEHIND, without which dimAmount has no effect.
        layoutparams.dimAmount = 0.5F;
        window.setAttributes(layoutparams);
        window.addFlags(2);
        // Replays values set before the views existed. While progressBar is null, the setters keep
        // those values in fields.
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
        // Queued before super.onCreate. The handler runs it later on the looper, once the view is
        // set.
        sendUpdate();
        super.onCreate(bundle);
    }
    
    @Override
    public final boolean onKeyDown(int i, KeyEvent keyevent)
    {
        // Back is consumed so it cannot close the dialog; other keys get the default handling.
        if (i == KeyEvent.KEYCODE_BACK){
        return true;
        
        }
        return super.onKeyDown(i, keyevent);
    }

    /**
     * Only style 1 shows number text, so other styles post nothing.
     */
    private void sendUpdate()
    {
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
        showing = false;
    }
    public final void setCancelListener(ProgressListener cancellistener)
    {
        cancelListener = cancellistener;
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
    public final void setDialogMax(int i)
    {
        if (progressBar != null)
        {
            progressBar.setMax(i);
            sendUpdate();
            return;
        } else
        {
            max = i;
            return;
        }
    }

    @Override
    public final void setMessage(CharSequence charsequence)
    {
        // Before the views exist, the text is kept and applied in onCreate.
        if (progressBar != null)
        {
            if (style == 1)
            {
                infoText.setText(charsequence);
                return;
            } else
            {
                infoText.setText(charsequence);
                return;
            }
        } else
        {
            message = charsequence;
            return;
        }
    }
    
    public final void setDialogProgress(int i)
    {
        // Gated on showing rather than on progressBar. Before onStart or after onStop, the value
        // only goes to the field, which onStart replays.
        if (showing)
        {
            progress = i;
            progressBar.setProgress(i);
            sendUpdate();
            return;
        } else
        {
            progress = i;
            return;
        }
    }
}
