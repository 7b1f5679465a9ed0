package com.torvonix.activity;

import android.widget.CheckBox;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

final class UiUpdateRunnable implements Runnable
{
	final MainActivity activity;
	final boolean showPauseButton;
	final com.torvonix.ProgressListener progressListener;
	final int iconRes;
	final boolean alternateMode;
	final boolean showInfo;

	UiUpdateRunnable(final MainActivity inActivity, final boolean inAlternateMode,
                final com.torvonix.ProgressListener inProgressListener, final int inIconRes,
                final boolean inShowPauseButton, final boolean inShowInfo)
	{
		activity = inActivity;
		alternateMode = inAlternateMode;
		progressListener = inProgressListener;
		iconRes = inIconRes;
		showPauseButton = inShowPauseButton;
		showInfo = inShowInfo;
	}

	@Override
	public final void run()
	{
		if (alternateMode)
		{
			activity.showDialogSafe(6);
		} else
		{
			activity.showDialogSafe(5);
		}
		activity.prepareProgressDialog();
		final CheckBox cleanNoiseBox = activity.progressDialog.getCleanNoiseBox();
		if (cleanNoiseBox != null)
		{
			cleanNoiseBox.setChecked(activity.cleanNoise);
			activity.progressDialog.setCleanNoiseListener(progressListener);
		}
		final ImageButton stopButton = activity.progressDialog.getStopButton();
		final TextView playbackInfo = activity.progressDialog.getInfoText();
		if (iconRes > 0)
		{
			activity.progressDialog.setIndeterminateDrawable(activity.getResources()
					.getDrawable(iconRes));
		}
		stopButton.setOnClickListener(new UiPrimaryClickListener(this));
		final ImageButton pauseButton = activity.progressDialog.getPauseButton();
		pauseButton.setOnClickListener(new UiSecondaryClickListener(this));
		if (showPauseButton)
		{
			pauseButton.setVisibility(View.VISIBLE);
		} else
		{
			pauseButton.setVisibility(View.GONE);
		}
		if (showInfo)
		{
			playbackInfo.setVisibility(View.VISIBLE);
		} else
		{
			playbackInfo.setVisibility(View.GONE);
		}
	}
}
