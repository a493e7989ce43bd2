// Stand-in for com.amazon.inapp.purchasing.BasePurchasingObserver: receives PurchasingManager's answers.
package com.amazon.inapp.purchasing;

import android.content.Context;

public abstract class BasePurchasingObserver
{
	public BasePurchasingObserver(Context context)
	{
	}

	public void onSdkAvailable(boolean isSandbox)
	{
	}

	public void onGetUserIdResponse(GetUserIdResponse response)
	{
	}

	public void onItemDataResponse(ItemDataResponse response)
	{
	}

	public void onPurchaseResponse(PurchaseResponse response)
	{
	}

	public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response)
	{
	}
}
