// Stand-in for com.google.android.gms.ads.AdRequest: an ad request built by its Builder.
package com.google.android.gms.ads;

public class AdRequest
{
	AdRequest()
	{
	}

	public static class Builder
	{
		public Builder()
		{
		}

		public AdRequest build()
		{
			return new AdRequest();
		}
	}
}
