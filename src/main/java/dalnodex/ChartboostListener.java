/*
 * Chartboost delegate that allows every interstitial and More Apps request and gates only
 * interstitial display, on GameManager.canShowBanner. A failed interstitial load calls
 * GameManager.loadInterstitialAd, and a dismissed one calls cacheInterstitial so another ad is
 * requested. The remaining callbacks do nothing, and the age-gate confirmation pause is declined.
 */
package dalnodex;

import com.chartboost.sdk.Chartboost.CBAgeGateConfirmation;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError.CBClickError;
import com.chartboost.sdk.Model.CBError.CBImpressionError;

class ChartboostListener implements ChartboostDelegate
{
	final GameManager activity;
	
	ChartboostListener(GameManager activity)
	{
		this.activity = activity;
	}
	
	@Override public boolean shouldRequestInterstitial(String location)
	{
		return true;
	}

	@Override
	public boolean shouldDisplayInterstitial(String location)
	{
		// When banners are not allowed the ad is suppressed, yet interstitialShown is still set,
		// as if it had been shown.
		if (!activity.canShowBanner())
		{
			activity.interstitialShown = true;
			return false;
		}
		
		return true;
	}
	
	@Override
	public boolean shouldRequestMoreApps()
	{
		return true;
	}

	@Override
	public boolean shouldDisplayMoreApps()
	{
		return true;
	}

	@Override
	public void didCacheInterstitial(String location)
	{
	}

	@Override
	public void didFailToLoadInterstitial(String location,
			CBImpressionError error)
	{
		// A failed load is handed to GameManager.loadInterstitialAd rather than retried here.
		activity.loadInterstitialAd();
	}

	@Override
	public void didDismissInterstitial(String location)
	{
		// Requests a fresh interstitial through GameManager once the shown one is dismissed.
		activity.cacheInterstitial();
	}

	@Override
	public void didCloseInterstitial(String location)
	{
	}

	@Override
	public void didClickInterstitial(String location)
	{
	}

	@Override
	public void didShowInterstitial(String location)
	{
	}

	@Override
	public void didCacheMoreApps()
	{
	}

	@Override
	public void didDismissMoreApps()
	{
	}

	@Override
	public void didCloseMoreApps()
	{
	}

	@Override
	public void didClickMoreApps()
	{
	}

	@Override
	public void didShowMoreApps()
	{
	}

	@Override
	public void didFailToLoadMoreApps(CBImpressionError error)
	{
	}
	
	@Override
	public void didFailToRecordClick(String location, CBClickError error) {
		
	}

	@Override
	public boolean shouldDisplayLoadingViewForMoreApps() {
		return true;
	}

	@Override
	public boolean shouldRequestInterstitialsInFirstSession() {
		return true;
	}

	@Override
	public boolean shouldPauseClickForConfirmation(
			CBAgeGateConfirmation howToProceed) {
		// False lets a click go ahead without pausing for age-gate confirmation.
		return false;
	}
}
