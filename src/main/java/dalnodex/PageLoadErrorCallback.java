/*
 * Error callback for a failed page request during a purchase: it casts the result to Exception,
 * logs the failure, reports the product as not granted and clears the restoring state.
 */
package dalnodex;

import com.store.billing.util.Purchase;

class PageLoadErrorCallback extends ResultCallback
{
	final GameManager activity;

	private final Purchase purchase;
	
	PageLoadErrorCallback(GameManager activity, Purchase purchase)
	{
		this.activity = activity;
		this.purchase = purchase;
	}
	
	public void onResult(Object result)
	{
		handleError((Exception)result);
	}
	
	public void handleError(Exception ex)
	{
		activity.logMessage("failed to load page");
		activity.onProductNotGranted();
		activity.clearRestoring();
	}
}
