// Stand-in for com.store.billing.util.Inventory: listed product details and owned purchases, by sku.
package com.store.billing.util;

import java.util.HashMap;

public class Inventory
{
	public HashMap<String, ProductDetails> skuMap = new HashMap<String, ProductDetails>();
	public HashMap<String, Purchase> purchaseMap = new HashMap<String, Purchase>();

	public boolean hasPurchase(String sku)
	{
		return purchaseMap.containsKey(sku);
	}

	public Purchase getPurchase(String sku)
	{
		return purchaseMap.get(sku);
	}
}
