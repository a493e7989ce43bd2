// Stand-in for com.store.billing.util.OnQueryInventoryFinishedListener: told when an inventory query ends.
package com.store.billing.util;

public interface OnQueryInventoryFinishedListener
{
	void onQueryInventoryFinished(BillingResult result, Inventory inventory);
}
