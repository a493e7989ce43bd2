/*
 * Error callback for revalidating an entitled Amazon receipt from a purchase-updates reply; it
 * expects an Exception and only reports the product as not granted.
 */
package dalnodex;

import com.amazon.inapp.purchasing.Receipt;

class UpdateFailureCallback extends ResultCallback
{
	final PurchaseObserver observer;
	
	private final Receipt receipt;

	UpdateFailureCallback(PurchaseObserver observer, Receipt receipt)
	{
		this.observer = observer;
		this.receipt = receipt;
	}
	
	public void onResult(Object result)
	{
		handleError((Exception)result);
	}
	
	public void handleError(Exception ex)
	{
		GameManager.getInstance().onProductNotGranted();
	}
}
