// Stand-in for com.amazon.inapp.purchasing.Item: the listed details of one product.
package com.amazon.inapp.purchasing;

/**
 * Unlike the Amazon SDK's Item, this stub has no getItemType(), so a product's type cannot be read
 * from it.
 */
public class Item
{
	public enum ItemType
	{
		CONSUMABLE, ENTITLED, SUBSCRIPTION
	}

	private final String sku;
	private final String title;
	private final String description;
	private final String price;

	public Item(String sku, String title, String description, String price)
	{
		this.sku = sku;
		this.title = title;
		this.description = description;
		this.price = price;
	}

	public String getSku()
	{
		return sku;
	}

	public String getTitle()
	{
		return title;
	}

	public String getDescription()
	{
		return description;
	}

	public String getPrice()
	{
		return price;
	}
}
