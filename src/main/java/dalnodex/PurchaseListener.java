/*
 * Purchase-finished listener. It reports a failure when the billing result fails or the purchase
 * payload is not this device's id, and otherwise passes the purchase to validateReceipt.
 * fallbackSku names the product when no purchase info came back.
 */
package dalnodex;

import com.store.billing.util.BillingResult;
import com.store.billing.util.OnPurchaseFinishedListener;
import com.store.billing.util.Purchase;

class PurchaseListener implements OnPurchaseFinishedListener
{
	final GameManager activity;

	private final String fallbackSku;
	
	PurchaseListener(GameManager activity, String fallbackSku)
	{
		this.activity = activity;
		this.fallbackSku = fallbackSku;
	}
	
	public void onPurchaseFinished(BillingResult result, Purchase info)
	{
		if(result.isFailure())
		{
			activity.logMessage(""+info);
			if(info != null)
				activity.onPurchaseFailed(info.getSku());
			else
				activity.onPurchaseFailed(fallbackSku);
			
			activity.clearRestoring();
			return;
		}
		
		// A purchase whose payload differs from deviceId is handled exactly like a failed one, and
		// restoring is cleared.
		if(!info.getPayload().equals(activity.deviceId))
		{
			activity.logMessage(""+info);
			if(info != null)
				activity.onPurchaseFailed(info.getSku());
			else
				activity.onPurchaseFailed(fallbackSku);
			
			activity.clearRestoring();
			return;
		}
				
		activity.validateReceipt(info);
	}
}
