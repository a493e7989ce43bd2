// Stand-in for com.amazon.inapp.purchasing.PurchaseUpdatesResponse: the answer to a purchase updates request.
package com.amazon.inapp.purchasing;

import java.util.Set;

/**
 * Every field is taken as built, so isMore() and getOffset() only echo the constructor; no request
 * id, unlike the SDK.
 */
public class PurchaseUpdatesResponse
{
	public enum PurchaseUpdatesRequestStatus
	{
		SUCCESSFUL, FAILED
	}

	private final PurchaseUpdatesRequestStatus status;
	private final Set<Receipt> receipts;
	private final Set<String> revokedSkus;
	private final Offset offset;
	private final boolean more;
	private final String userId;

	public PurchaseUpdatesResponse(PurchaseUpdatesRequestStatus status, Set<Receipt> receipts, Set<String> revokedSkus,
			Offset offset, boolean more, String userId)
	{
		this.status = status;
		this.receipts = receipts;
		this.revokedSkus = revokedSkus;
		this.offset = offset;
		this.more = more;
		this.userId = userId;
	}

	public PurchaseUpdatesRequestStatus getPurchaseUpdatesRequestStatus()
	{
		return status;
	}

	public Set<Receipt> getReceipts()
	{
		return receipts;
	}

	public Set<String> getRevokedSkus()
	{
		return revokedSkus;
	}

	public Offset getOffset()
	{
		return offset;
	}

	public boolean isMore()
	{
		return more;
	}

	public String getUserId()
	{
		return userId;
	}
}
