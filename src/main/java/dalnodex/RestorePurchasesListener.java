/*
 * Restore listener for an inventory query: on success it passes the inventory to
 * handleRestoredPurchases, on failure it only logs, and in both cases it then clears the restoring
 * state.
 */
package dalnodex;

import com.store.billing.util.BillingResult;
import com.store.billing.util.Inventory;
import com.store.billing.util.OnQueryInventoryFinishedListener;

class RestorePurchasesListener implements OnQueryInventoryFinishedListener
{
	final GameManager activity;
	
	RestorePurchasesListener(GameManager activity)
	{
		this.activity = activity;
	}

	@Override
	public void onQueryInventoryFinished(BillingResult result, Inventory inventory)
	{
		if(result.isFailure())
			activity.logMessage("Failed to restore purchases");
		else
			activity.handleRestoredPurchases(inventory);
		
		activity.clearRestoring();
	}

}
