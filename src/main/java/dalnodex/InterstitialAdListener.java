/*
 * Ad listener for GameManager's interstitial: a failed load clears interstitialAd, and the d
 * callback shows the loaded interstitial only when canShowBanner allows it.
 */
package dalnodex;

import com.google.android.gms.ads.AdListener;

class InterstitialAdListener extends AdListener
{
	final GameManager activity;

	InterstitialAdListener(GameManager activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onAdFailedToLoad(int error)
	{
		activity.interstitialAd = null;
	}
	
	@Override
	public void d()
	{
		if(activity.canShowBanner())
		{
			activity.showLoadedInterstitial();
		}
	}
}
