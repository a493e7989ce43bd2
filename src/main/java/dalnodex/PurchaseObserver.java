/*
 * Amazon in-app purchasing observer that forwards store events into GameManager. Item data becomes
 * ProductInfo entries reported through onPurchaseEvent, followed by onPurchasesEmpty. A successful
 * purchase is sent to the server's Amazon receipt-validation page with the device id and user id,
 * and so is each entitled receipt from a purchase-updates reply whose SKU is not yet unlocked. The
 * reply goes to a receipt callback or a failure callback. A successful user-id reply and an
 * already-entitled purchase both start a purchase-updates request from the beginning, which pages
 * on while more receipts remain.
 */
package dalnodex;

import android.app.Activity;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.GetUserIdResponse.GetUserIdRequestStatus;
import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseResponse.PurchaseRequestStatus;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.Receipt;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class PurchaseObserver extends BasePurchasingObserver 
{
	private boolean sdkUnavailable = false;
	
	public PurchaseObserver(Activity gameInstance) 
	{
		super(gameInstance);
	}
	
	@Override 
	public void onGetUserIdResponse(GetUserIdResponse response)
	{
		// Only a successful user-id reply starts the updates query; the user id itself is not kept
		// here.
		if (response.getUserIdRequestStatus() == GetUserIdRequestStatus.SUCCESSFUL)
			PurchasingManager.initiatePurchaseUpdatesRequest(Offset.BEGINNING);
	}
	
	@Override
	public void onItemDataResponse(ItemDataResponse resp)
	{
		switch(resp.getItemDataRequestStatus())
		{
			case SUCCESSFUL_WITH_UNAVAILABLE_SKUS:
				Set<String> unavailableSkus = resp.getUnavailableSkus();
				for(String sku : unavailableSkus)
				{
				}
				// Allow fall through as we can still process the valid SKUs received.
				
			case SUCCESSFUL:
				// Each returned item is copied into a new ProductInfo and passed to
				// onPurchaseEvent, in the map's iteration order.
				Map<String, Item> itemData = resp.getItemData();
				for(String key : itemData.keySet())
				{
					Item item = itemData.get(key);

		    		ProductInfo productInfo = new ProductInfo(GameManager.getInstance());
		    		productInfo.title = item.getTitle();
		    		productInfo.sku = item.getSku();
		    		productInfo.description = item.getDescription();
		    		productInfo.price = item.getPrice();
		    		
		    		GameManager.getInstance().onPurchaseEvent(productInfo);
				}
				
				GameManager.getInstance().onPurchasesEmpty();
				
				break;
				
			// Failed item-data requests report nothing, so onPurchasesEmpty is not called either.
			default:
				break;
		}
	}
	
	@Override
	public void onPurchaseResponse(PurchaseResponse response)
	{
		final PurchaseRequestStatus status = response.getPurchaseRequestStatus();
		if(status == PurchaseRequestStatus.SUCCESSFUL)
		{
			final Receipt receipt = response.getReceipt();
			
			// Validation posts the purchase token, the device id as app_code and the Amazon user
			// id; the callbacks decide whether giveProduct runs.
			Map<String, String> args = new HashMap<String, String>();
		    args.put("receipt", receipt.getPurchaseToken());
		    args.put("app_code", GameManager.getInstance().deviceId);
		    args.put("user_id", response.getUserId());
		    
		    GameManager.getInstance().postRequest(GameManager.serverAddress + "/scores/validate_receipt_amazon.cfm", args, new PurchaseReceiptCallback(this, receipt), new PurchaseFailureCallback(this, receipt));
		}
		else if(status == PurchaseRequestStatus.ALREADY_ENTITLED)
		{
			// An already-owned item is not validated here. Instead, all receipts are fetched again
			// from the beginning and checked in onPurchaseUpdatesResponse.
			PurchasingManager.initiatePurchaseUpdatesRequest(Offset.BEGINNING);
		}
	}
	
	@Override
	public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response)
	{		
		switch(response.getPurchaseUpdatesRequestStatus())
		{
			case SUCCESSFUL:
				Set<String> revokedSkus = response.getRevokedSkus();
				for(String sku : revokedSkus)
				{
				}

				Set<Receipt> receipts = response.getReceipts();
				for(Receipt receipt : receipts)
				{
					switch(receipt.getItemType())
					{
						case ENTITLED:
							// Revalidate entitled receipts
							if (!GameManager.getInstance().isUnlocked(receipt.getSku()))
							{
								// Receipts for SKUs that are already unlocked are skipped, so only
								// missing entitlements cost a server request.
								Map<String, String> args = new HashMap<String, String>();
							    args.put("receipt", receipt.getPurchaseToken());
							    args.put("app_code", GameManager.getInstance().deviceId);
							    args.put("user_id", response.getUserId());
							    
							    GameManager.getInstance()
							    		   .postRequest(GameManager.serverAddress + "/scores/validate_receipt_amazon.cfm", args, new UpdateReceiptCallback(this, receipt), new UpdateFailureCallback(this, receipt));
							}
							break;
							
						case SUBSCRIPTION:
						default:
							break;
							
					}
				}

				// When isMore is true, the next page is requested from the returned offset, so a
				// long receipt history arrives over several callbacks.
				Offset offset = response.getOffset();
				if(response.isMore())
				{
					PurchasingManager.initiatePurchaseUpdatesRequest(offset);
				}
				
				break;
				
			default:
				break;
		}
	}
	
	@Override
	public void onSdkAvailable(boolean isSandbox)
	{
		sdkUnavailable = !isSandbox;
	}
}
