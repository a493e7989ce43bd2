/*
 * Success callback for revalidating an entitled Amazon receipt. A whitespace-stripped reply of 0
 * enables purchasing and grants the receipt's SKU again. Any other number, or a reply that does
 * not parse as an integer, reports the product as not granted.
 */
package dalnodex;

import com.amazon.inapp.purchasing.Receipt;

class UpdateReceiptCallback extends ResultCallback
{
	final PurchaseObserver observer;
	
	private final Receipt receipt;
	
	UpdateReceiptCallback(PurchaseObserver observer, Receipt receipt)
	{
		this.observer = observer;
		this.receipt = receipt;
	}
	
	public void onResult(Object result)
	{
		handleResponse((String)result);
	}
	
	public void handleResponse(String result) {
		try
		{
			int code = Integer.parseInt(GameManager.getInstance().stripWhitespace(result));
			
			if(code == 0)
			{
				GameManager.getInstance().purchaseEnabled = true;
				GameManager.getInstance().giveProduct(receipt.getSku());
			}
			else
			{
				GameManager.getInstance().onProductNotGranted();
			}
		}
		catch(Exception ex)
		{
			GameManager.getInstance().onProductNotGranted();
		}
	}
}
