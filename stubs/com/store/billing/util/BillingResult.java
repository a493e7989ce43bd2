// Stand-in for com.store.billing.util.BillingResult: a response code (0 = success) and a message.
package com.store.billing.util;

public class BillingResult
{
	private final int response;
	private final String message;

	public BillingResult(int response, String message)
	{
		this.response = response;
		this.message = message;
	}

	public boolean isSuccess()
	{
		return response == 0;
	}

	public boolean isFailure()
	{
		return !isSuccess();
	}

	@Override
	public String toString()
	{
		return "BillingResult: " + message + " (response " + response + ")";
	}
}
