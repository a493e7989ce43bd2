// Stand-in for com.store.billing.util.OnPurchaseFinishedListener: told when a purchase flow ends.
package com.store.billing.util;

public interface OnPurchaseFinishedListener
{
	void onPurchaseFinished(BillingResult result, Purchase info);
}
