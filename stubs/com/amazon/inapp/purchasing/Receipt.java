// Stand-in for com.amazon.inapp.purchasing.Receipt: proof of one purchase.
package com.amazon.inapp.purchasing;

/**
 * Has no subscription period, unlike the SDK's Receipt.
 */
public class Receipt
{
	private final String sku;
	private final Item.ItemType itemType;
	private final String purchaseToken;

	public Receipt(String sku, Item.ItemType itemType, String purchaseToken)
	{
		this.sku = sku;
		this.itemType = itemType;
		this.purchaseToken = purchaseToken;
	}

	public String getSku()
	{
		return sku;
	}

	public Item.ItemType getItemType()
	{
		return itemType;
	}

	public String getPurchaseToken()
	{
		return purchaseToken;
	}
}
