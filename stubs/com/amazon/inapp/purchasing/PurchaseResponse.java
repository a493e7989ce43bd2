// Stand-in for com.amazon.inapp.purchasing.PurchaseResponse: the answer to a purchase request.
package com.amazon.inapp.purchasing;

/**
 * Stores its arguments as given; the SDK's PurchaseResponse also gives a request id, which this
 * stub lacks.
 */
public class PurchaseResponse
{
	public enum PurchaseRequestStatus
	{
		SUCCESSFUL, FAILED, INVALID_SKU, ALREADY_ENTITLED
	}

	private final PurchaseRequestStatus status;
	private final Receipt receipt;
	private final String userId;

	public PurchaseResponse(PurchaseRequestStatus status, Receipt receipt, String userId)
	{
		this.status = status;
		this.receipt = receipt;
		this.userId = userId;
	}

	public PurchaseRequestStatus getPurchaseRequestStatus()
	{
		return status;
	}

	public Receipt getReceipt()
	{
		return receipt;
	}

	public String getUserId()
	{
		return userId;
	}
}
