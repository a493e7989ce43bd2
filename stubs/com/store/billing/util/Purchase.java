// Stand-in for com.store.billing.util.Purchase: one owned purchase (sku, developer payload, token).
package com.store.billing.util;

public class Purchase
{
	private final String sku;
	private final String payload;
	private final String token;

	public Purchase(String sku, String payload, String token)
	{
		this.sku = sku;
		this.payload = payload;
		this.token = token;
	}

	public String getSku()
	{
		return sku;
	}

	public String getPayload()
	{
		return payload;
	}

	public String getToken()
	{
		return token;
	}

	@Override
	public String toString()
	{
		return "Purchase(sku=" + sku + ", payload=" + payload + ", token=" + token + ")";
	}
}
