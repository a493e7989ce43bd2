/*
 * Billing-setup listener. When setup fails it drops the billing helper, switches GameManager to
 * the Amazon store and registers a PurchaseObserver with Amazon purchasing; in either case it then
 * calls onBillingSetup.
 */
package dalnodex;

import com.amazon.inapp.purchasing.PurchasingManager;
import com.store.billing.util.BillingResult;
import com.store.billing.util.OnSetupFinishedListener;

class PurchaseSetupListener implements OnSetupFinishedListener
{
	final GameManager activity;

	PurchaseSetupListener(GameManager activity)
	{
		this.activity = activity;
	}

	@Override
	public void onSetupFinished(BillingResult result)
	{
		if(!result.isSuccess())
		{
			activity.billingHelper = null;
			activity.amazonStore = true;

			PurchasingManager.registerObserver(new PurchaseObserver(activity.activity));
			activity.onBillingSetup();
		}
		else
		{
			activity.onBillingSetup();
		}
	}
}
