// Stand-in for com.chartboost.sdk.Model.CBError: the error kinds passed to the delegate.
package com.chartboost.sdk.Model;

public class CBError
{
	public enum CBImpressionError
	{
		INTERNAL,
		NO_AD_FOUND
	}

	public enum CBClickError
	{
		INTERNAL
	}
}
