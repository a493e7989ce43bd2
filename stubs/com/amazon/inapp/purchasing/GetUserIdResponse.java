// Stand-in for com.amazon.inapp.purchasing.GetUserIdResponse: the answer to a user id request.
package com.amazon.inapp.purchasing;

/**
 * Built straight from its arguments in this stub, with no request id, which the Amazon SDK's
 * responses also carry.
 */
public class GetUserIdResponse
{
	public enum GetUserIdRequestStatus
	{
		SUCCESSFUL, FAILED
	}

	private final GetUserIdRequestStatus status;
	private final String userId;

	public GetUserIdResponse(GetUserIdRequestStatus status, String userId)
	{
		this.status = status;
		this.userId = userId;
	}

	public GetUserIdRequestStatus getUserIdRequestStatus()
	{
		return status;
	}

	public String getUserId()
	{
		return userId;
	}
}
