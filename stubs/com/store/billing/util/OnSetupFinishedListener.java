// Stand-in for com.store.billing.util.OnSetupFinishedListener: told when BillingHelper setup ends.
package com.store.billing.util;

public interface OnSetupFinishedListener
{
	void onSetupFinished(BillingResult result);
}
