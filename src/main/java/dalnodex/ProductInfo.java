/*
 * Plain holder for a store product's title, SKU, description and price, all starting as empty
 * strings rather than null.
 */
package dalnodex;

public class ProductInfo
{
	final GameManager activity;
	
	public String title;
	public String sku;
	public String description;
	public String price;
	
	public ProductInfo(GameManager activity)
	{
		this.activity = activity;
		
		title = "";
		sku = "";
		description = "";
		price = "";
	}
}
