// Stand-in for com.google.android.gms.ads.AdListener: ad event hooks, all empty by default; d() is "ad loaded".
package com.google.android.gms.ads;

public abstract class AdListener
{
	public void onAdClosed()
	{
	}

	public void onAdFailedToLoad(int errorCode)
	{
	}

	public void onAdLeftApplication()
	{
	}

	public void onAdOpened()
	{
	}

	public void d()
	{
	}
}
