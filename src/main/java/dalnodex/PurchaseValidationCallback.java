/*
 * Success callback for a store purchase's receipt validation. The whitespace-stripped reply is
 * parsed as an integer; code 0 enables purchasing and grants the purchase's SKU.
 */
package dalnodex;

import com.store.billing.util.Purchase;

class PurchaseValidationCallback extends ResultCallback
{
	final GameManager activity;

	private final Purchase purchase;
	
	PurchaseValidationCallback(GameManager activity, Purchase purchase)
	{
		this.activity = activity;
		this.purchase = purchase;
	}
	
	public void onResult(Object result)
	{
		handleResponse((String)result);
	}
	
	public void handleResponse(String result)
	{
		try
		{
			int code = Integer.parseInt(activity.stripWhitespace(result));
			
			if(code == 0)
			{
				activity.purchaseEnabled = true;
				activity.giveProduct(purchase.getSku());
			}
			else
				activity.onProductNotGranted();
		}
		catch(Exception ex)
		{
			activity.onProductNotGranted();
		}
		
		// This runs after every outcome, including a parse failure.
		activity.clearRestoring();
	}
}
