// Stand-in for com.google.android.gms.ads.InterstitialAd: loading always succeeds (reported on the main looper),
// showing opens the ad and closes it at once.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd
{
	private String adUnitId;
	private AdListener listener;
	private boolean loaded;

	public InterstitialAd(Context context)
	{
	}

	public void setAdUnitId(String adUnitId)
	{
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener listener)
	{
		this.listener = listener;
	}

	public void loadAd(AdRequest request)
	{
		loaded = true;
		final AdListener target = listener;
		if (target != null)
		{
			new Handler(Looper.getMainLooper()).post(new Runnable()
			{
				@Override
				public void run()
				{
					target.d();
				}
			});
		}
	}

	public boolean isLoaded()
	{
		return loaded;
	}

	public void show()
	{
		if (!loaded)
		{
			return;
		}
		loaded = false;
		if (listener != null)
		{
			listener.onAdOpened();
			listener.onAdClosed();
		}
	}
}
