// Stand-in for com.amazon.inapp.purchasing.PurchasingManager: a sandbox store where nothing is paid.
// The user id is a local one, every sku asked is listed with a price, a purchase fails and purchase
// updates hold no receipts. Answers go to the registered observer later, on the main looper.
package com.amazon.inapp.purchasing;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class PurchasingManager
{
	private static final String USER_ID = "local-user";
	private static final String PRICE = "$0.99";

	private static BasePurchasingObserver observer;

	private PurchasingManager()
	{
	}

	public static void registerObserver(final BasePurchasingObserver newObserver)
	{
		observer = newObserver;
		post(new Runnable()
		{
			public void run()
			{
				// This stub always reports sandbox mode, which the public SDK does only when the
				// app runs against its test client.
				newObserver.onSdkAvailable(true);
			}
		});
	}

	/**
	 * The public SDK's initiate methods each return a request id string; each one here returns
	 * nothing.
	 */
	public static void initiateGetUserIdRequest()
	{
		final BasePurchasingObserver target = observer;
		final GetUserIdResponse response = new GetUserIdResponse(GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL, USER_ID);
		post(new Runnable()
		{
			public void run()
			{
				if(target != null)
					target.onGetUserIdResponse(response);
			}
		});
	}

	public static void initiateItemDataRequest(Set<String> skus)
	{
		final BasePurchasingObserver target = observer;
		Map<String, Item> items = new HashMap<String, Item>();
		for(String sku : skus)
			items.put(sku, new Item(sku, sku, "Product " + sku, PRICE));
		final ItemDataResponse response = new ItemDataResponse(ItemDataResponse.ItemDataRequestStatus.SUCCESSFUL, items, new HashSet<String>());
		post(new Runnable()
		{
			public void run()
			{
				if(target != null)
					target.onItemDataResponse(response);
			}
		});
	}

	public static void initiatePurchaseRequest(String sku)
	{
		final BasePurchasingObserver target = observer;
		final PurchaseResponse response = new PurchaseResponse(PurchaseResponse.PurchaseRequestStatus.FAILED, null, USER_ID);
		post(new Runnable()
		{
			public void run()
			{
				if(target != null)
					target.onPurchaseResponse(response);
			}
		});
	}

	public static void initiatePurchaseUpdatesRequest(Offset offset)
	{
		final BasePurchasingObserver target = observer;
		final PurchaseUpdatesResponse response = new PurchaseUpdatesResponse(PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.SUCCESSFUL,
				new HashSet<Receipt>(), new HashSet<String>(), offset, false, USER_ID);
		post(new Runnable()
		{
			public void run()
			{
				if(target != null)
					target.onPurchaseUpdatesResponse(response);
			}
		});
	}

	private static void post(Runnable runnable)
	{
		new Handler(Looper.getMainLooper()).post(runnable);
	}
}
