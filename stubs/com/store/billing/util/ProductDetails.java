// Stand-in for com.store.billing.util.ProductDetails: the listed details of one product.
package com.store.billing.util;

public class ProductDetails
{
	private final String sku;
	private final String title;
	private final String description;
	private final String price;

	public ProductDetails(String sku, String title, String description, String price)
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
