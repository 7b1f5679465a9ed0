package com.torvonix.activity;

import android.view.View;

final class PlayToggleClickListener implements View.OnClickListener
{
	final MainActivity activity;
	
	PlayToggleClickListener(final MainActivity activity)
  {
    this.activity = activity;
  }

  @Override
	public final void onClick(View v)
	{
		if (!activity.recordedFileExists())
		{
      activity.showRecordingRequired();
		} else
		{
      activity.doPlay(null,
					false, null);
		}
	}
}
