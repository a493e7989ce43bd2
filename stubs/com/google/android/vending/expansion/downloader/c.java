// Stand-in for com.google.android.vending.expansion.downloader.c: starts the expansion-file download service,
// which decides itself whether anything is to be downloaded.
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class c
{
	/** Status returned when the download service was started. */
	public static final int STARTED = 1;

	public static int a(Context context, Intent intent, Class<?> serviceClass) throws PackageManager.NameNotFoundException
	{
		context.startService(new Intent(context, serviceClass));
		return STARTED;
	}
}
