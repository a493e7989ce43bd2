// Stand-in for com.google.b.a.a.an: whether the app has opted out of analytics (it has not, by default).
package com.google.b.a.a;

import android.content.Context;

class an
{
	private static an shared;

	boolean optedOut;

	static synchronized an a(Context context)
	{
		if (shared == null)
		{
			shared = new an();
		}
		return shared;
	}

	boolean c()
	{
		return optedOut;
	}
}
