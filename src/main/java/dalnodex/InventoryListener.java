/*
 * Inventory-query listener. On success it turns each product in the inventory's skuMap into a
 * ProductInfo and reports it through onPurchaseEvent, then calls onPurchasesEmpty and, when built
 * for restoring, handleRestoredPurchases. A failed query is only logged, and clearRestoring runs
 * in both cases.
 */
package dalnodex;

import com.store.billing.util.BillingResult;
import com.store.billing.util.Inventory;
import com.store.billing.util.OnQueryInventoryFinishedListener;
import com.store.billing.util.ProductDetails;

class InventoryListener implements OnQueryInventoryFinishedListener
{
	final GameManager activity;
	
	private final boolean restore;
	
	InventoryListener(GameManager activity, boolean restore)
	{
		this.activity = activity;
		this.restore = restore;
	}
	
	public void onQueryInventoryFinished(BillingResult result, Inventory inventory)
	{
		if(!result.isFailure())
		{
	    	for(String key : inventory.skuMap.keySet())
	    	{
	    		ProductDetails product = inventory.skuMap.get(key);
	    		ProductInfo productInfo = new ProductInfo(activity);
	    		productInfo.title = product.getTitle();
	    		productInfo.sku = product.getSku();
	    		productInfo.description = product.getDescription();
	    		productInfo.price = product.getPrice();
	    		
	    		activity.onPurchaseEvent(productInfo);
	    	}
	    	
	    	// Called once after the loop, also when no products were reported.
	    	activity.onPurchasesEmpty();
	    	if(restore)
	    		activity.handleRestoredPurchases(inventory);
		}
		else
		{
			activity.logMessage("failed to query inventory");
		}
		
		activity.clearRestoring();
	}
}
