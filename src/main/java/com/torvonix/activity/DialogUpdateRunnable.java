package com.torvonix.activity;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

final class DialogUpdateRunnable implements Runnable
{
	final MainActivity activity;
	final int max;
	final String title;
	final String message;

	DialogUpdateRunnable(final MainActivity inActivity,
                final int inMax, final String inTitle, final String inMessage)
	{
		activity = inActivity;
		max = inMax;
		title = inTitle;
		message = inMessage;
	}

	@Override
	public final void run()
	{
		if (activity.pendingAction != null)
		{
			activity.pendingAction.run();
			activity.acquireWakeLock();
			activity.pendingAction = null;
		}
		final com.torvonix.ProgressDialog2 dialog = activity.getShowingDialog();
		if (dialog != null)
		{
			if (activity.dialogMax != max)
			{
				dialog.setDialogMax(max);
				activity.dialogMax = max;
			}
			if ((title != null)
					&& (!title.equalsIgnoreCase(activity.dialogTitle)))
			{
				final SpannableString colorTitle = new SpannableString(
						title);
				colorTitle.setSpan(
						new ForegroundColorSpan(
								-6490188), 0,
						title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				dialog.setTitle(colorTitle);
				activity.dialogTitle = title;
			}
			if ((message != null)
					&& (!message.equals(activity.dialogMessage)))
			{
				dialog.setMessage(message);
				activity.dialogMessage = message;
			}
			dialog.setDialogProgress(activity.dialogProgress);
		}
	}
}
