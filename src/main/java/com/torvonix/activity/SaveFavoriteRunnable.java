package com.torvonix.activity;

import android.app.AlertDialog;
import android.widget.EditText;

import com.torvonix.voice_changer.R;

final class SaveFavoriteRunnable implements Runnable
{
	final MainActivity activity;
	
	SaveFavoriteRunnable(final MainActivity inActivity)
	{
		activity = inActivity;
	}
	
	@Override
	public final void run()
	{
		final EditText editText = new EditText(
                activity.getHostActivity());
		editText.setSingleLine();
		final String currentDesc = activity.getFavoriteDescFull();
		editText.setText(currentDesc.toLowerCase() + " ");

		if (activity.checkReady(currentDesc))
		{
			final AlertDialog dialog = activity.createConfirmDialog(
					activity.getStringById(R.string.enter_name_for_favorite),
					new FavoriteNameClickListener(this, editText), null,
					activity
							.getStringById(R.string.save_favorite_title));
			dialog.setView(editText);
			dialog.show();
		}
	}
}
