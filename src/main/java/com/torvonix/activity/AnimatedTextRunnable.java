package com.torvonix.activity;

import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.torvonix.voice_changer.R;

final class AnimatedTextRunnable implements Runnable
{
	final MainActivity activity;
	final String text;

	AnimatedTextRunnable(final MainActivity inActivity,
                final String inText)
	{
		activity = inActivity;
		text = inText;
	}

	@Override
	public final void run()
	{
		activity.recordedDuration.setText(text);
		Animation growFadeIn = AnimationUtils.loadAnimation(
				activity.getApplicationContext(), R.anim.grow_fade_in);
		activity.recordedDuration.startAnimation(growFadeIn);
	}
}
