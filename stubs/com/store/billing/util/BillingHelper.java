// Stand-in for com.store.billing.util.BillingHelper: a store that is set up but where nothing is paid.
// Setup succeeds, every sku asked is listed with a price, no purchase is owned, and a purchase flow
// ends canceled. grantForTest(sku) is called only by tests: it makes that sku owned, so the
// inventory holds a Purchase for it and a purchase flow for it succeeds. Listeners are answered
// later, on the main looper.
package com.store.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.List;

public class BillingHelper
{
	private static final String PRICE = "$0.99";

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final HashMap<String, Purchase> owned = new HashMap<String, Purchase>();
	private int pendingRequestCode = -1;

	public BillingHelper(Context context, String publicKey)
	{
	}

	public void startSetup(final OnSetupFinishedListener listener)
	{
		handler.post(new Runnable()
		{
			public void run()
			{
				listener.onSetupFinished(new BillingResult(0, "Setup successful"));
			}
		});
	}

	public void queryInventoryAsync(boolean querySkuDetails, List<String> skus, final OnQueryInventoryFinishedListener listener)
	{
		final Inventory inventory = new Inventory();
		if(querySkuDetails && skus != null)
		{
			for(String sku : skus)
				inventory.skuMap.put(sku, new ProductDetails(sku, sku, "Product " + sku, PRICE));
		}
		inventory.purchaseMap.putAll(owned);

		handler.post(new Runnable()
		{
			public void run()
			{
				listener.onQueryInventoryFinished(new BillingResult(0, "Inventory refresh successful"), inventory);
			}
		});
	}

	public void launchPurchaseFlow(Activity activity, final String sku, final int requestCode, final OnPurchaseFinishedListener listener, String payload)
	{
		final BillingResult result;
		final Purchase purchase;
		if(owned.containsKey(sku))
		{
			result = new BillingResult(0, "Purchase successful");
			purchase = new Purchase(sku, payload, tokenFor(sku));
			owned.put(sku, purchase);
		}
		else
		{
			result = new BillingResult(1, "User canceled");
			purchase = null;
		}

		pendingRequestCode = requestCode;
		handler.post(new Runnable()
		{
			public void run()
			{
				if(pendingRequestCode == requestCode)
					pendingRequestCode = -1;
				listener.onPurchaseFinished(result, purchase);
			}
		});
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		return pendingRequestCode != -1 && requestCode == pendingRequestCode;
	}

	// Test-only: makes sku owned/paid. The owned Purchase has an empty payload until a purchase
	// flow for the sku replaces it with one carrying that flow's payload.
	public void grantForTest(String sku)
	{
		if(!owned.containsKey(sku))
			owned.put(sku, new Purchase(sku, "", tokenFor(sku)));
	}

	private static String tokenFor(String sku)
	{
		return "token-" + sku;
	}
}
