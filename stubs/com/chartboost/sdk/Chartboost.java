// Stand-in for com.chartboost.sdk.Chartboost: a plain interstitial that "shows" and is dismissed at once,
// reporting each step to the game's delegate.
package com.chartboost.sdk;

import android.app.Activity;

import com.chartboost.sdk.Model.CBError.CBImpressionError;

public class Chartboost
{
	/** How to proceed after an age-gate question; nothing calls it here. */
	public interface CBAgeGateConfirmation
	{
	}

	private static final String LOCATION = "Default";
	private static Chartboost shared;

	private ChartboostDelegate delegate;
	private boolean cached;

	public static synchronized Chartboost sharedChartboost()
	{
		if (shared == null)
		{
			shared = new Chartboost();
		}
		return shared;
	}

	public void onCreate(Activity activity, String appId, String appSignature, ChartboostDelegate delegate)
	{
		this.delegate = delegate;
	}

	public void onStart(Activity activity)
	{
	}

	public void onStop(Activity activity)
	{
	}

	public void onDestroy(Activity activity)
	{
	}

	public void cacheInterstitial()
	{
		if (delegate.shouldRequestInterstitial(LOCATION))
		{
			cached = true;
			delegate.didCacheInterstitial(LOCATION);
		}
	}

	public boolean hasCachedInterstitial()
	{
		return cached;
	}

	public void showInterstitial()
	{
		if (!cached)
		{
			delegate.didFailToLoadInterstitial(LOCATION, CBImpressionError.NO_AD_FOUND);
			return;
		}
		if (delegate.shouldDisplayInterstitial(LOCATION))
		{
			cached = false;
			delegate.didShowInterstitial(LOCATION);
			delegate.didDismissInterstitial(LOCATION);
			delegate.didCloseInterstitial(LOCATION);
		}
	}

	public boolean onBackPressed()
	{
		return false;
	}
}
