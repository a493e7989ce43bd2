// Stand-in for com.chartboost.sdk.ChartboostDelegate: the callbacks the ad network makes to the game.
package com.chartboost.sdk;

import com.chartboost.sdk.Chartboost.CBAgeGateConfirmation;
import com.chartboost.sdk.Model.CBError.CBClickError;
import com.chartboost.sdk.Model.CBError.CBImpressionError;

/**
 * The Chartboost stub calls only the interstitial request, cache, fail, show, dismiss and close
 * methods, never the More Apps or click ones.
 */
public interface ChartboostDelegate
{
	boolean shouldRequestInterstitial(String location);

	boolean shouldDisplayInterstitial(String location);

	boolean shouldRequestMoreApps();

	boolean shouldDisplayMoreApps();

	void didCacheInterstitial(String location);

	void didFailToLoadInterstitial(String location, CBImpressionError error);

	void didDismissInterstitial(String location);

	void didCloseInterstitial(String location);

	void didClickInterstitial(String location);

	void didShowInterstitial(String location);

	void didCacheMoreApps();

	void didDismissMoreApps();

	void didCloseMoreApps();

	void didClickMoreApps();

	void didShowMoreApps();

	void didFailToLoadMoreApps(CBImpressionError error);

	void didFailToRecordClick(String location, CBClickError error);

	boolean shouldDisplayLoadingViewForMoreApps();

	boolean shouldRequestInterstitialsInFirstSession();

	boolean shouldPauseClickForConfirmation(CBAgeGateConfirmation howToProceed);
}
