// Stand-in for com.google.b.a.a.ah: the shared analytics tracker. Each hit is handled by ai on one background
// thread and ends up as one line in the app's local analytics log (and in android.util.Log).
package com.google.b.a.a;

import android.content.Context;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ah
{
	/** Name of the local log file, in the context's files dir. */
	public static final String LOG_FILE = "analytics.log";

	/** Percentage of clients whose hits are kept. */
	private static final double SAMPLE_RATE = 100.0;

	private static ah shared;

	private final ExecutorService executor = Executors.newSingleThreadExecutor(r ->
	{
		Thread thread = new Thread(r, "analytics");
		thread.setDaemon(true);
		return thread;
	});

	/** Client id. */
	final String f;
	/** The app context. */
	final Context i_2;
	/** Campaign parameters in URL query form, merged into the next hit; may be null. */
	String e;
	/** Log tag the hit sender uses. */
	final String d = "Analytics";
	/** The hit sender. */
	final ap h;

	private ah(Context context)
	{
		i_2 = context;
		f = UUID.randomUUID().toString();
		h = new ap(context);
	}

	/** The one shared tracker of the application (each Robolectric test has a new one, with its own files dir). */
	public static synchronized ah a(Context context)
	{
		Context app = context.getApplicationContext();
		if (shared == null || shared.i_2 != (app != null ? app : context))
		{
			shared = new ah(app != null ? app : context);
		}
		return shared;
	}

	/** Sends one hit (keys such as "&t", "&ec", "&ea"); it is copied and handled on a background thread. */
	public void a(Map<String, String> hit)
	{
		executor.execute(new ai(this, new HashMap<String, String>(hit)));
	}

	/** The local log file that every sent hit is appended to. */
	public static File b(Context context)
	{
		return new File(context.getFilesDir(), LOG_FILE);
	}

	/** True when the hit must be dropped because its client is sampled out. */
	boolean c(Map<String, String> hit)
	{
		String cid = hit.get("&cid");
		int bucket = Math.abs((cid == null ? 0 : cid.hashCode()) % 10000);
		return bucket >= SAMPLE_RATE * 100;
	}

	/** Fills the defaults the hit lacks. */
	void d(Map<String, String> hit)
	{
		if (hit.get("&ht") == null)
		{
			hit.put("&ht", Long.toString(System.currentTimeMillis()));
		}
	}

	/** The path of the hit, built from its type. */
	static String access$800(ah tracker, Map<String, String> hit)
	{
		String type = hit.get("&t");
		return "/" + (type == null || type.isEmpty() ? "hit" : type);
	}
}
