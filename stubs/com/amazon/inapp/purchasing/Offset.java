// Stand-in for com.amazon.inapp.purchasing.Offset: where a purchase updates request starts.
package com.amazon.inapp.purchasing;

public class Offset
{
	public static final Offset BEGINNING = new Offset();

	private Offset()
	{
	}
}
