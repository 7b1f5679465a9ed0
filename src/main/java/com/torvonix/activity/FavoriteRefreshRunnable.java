package com.torvonix.activity;

final class FavoriteRefreshRunnable implements Runnable
{
	final FavoriteNameClickListener owner;
	
	FavoriteRefreshRunnable(final FavoriteNameClickListener inOwner)
	{
		owner = inOwner;
	}
	
	@Override
	public final void run()
	{
		owner.owner.activity.refreshList();
	}
}
