// Stand-in for com.google.b.a.a.ap: turns a hit into its wire form and sends it, that is appends it as one line
// to the local analytics log and to android.util.Log.
package com.google.b.a.a;

import android.content.Context;
import android.util.Log;

import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeMap;

class ap
{
	private final Context context;

	ap(Context context)
	{
		this.context = context;
	}

	/** The hit as "k=v&k=v", keys sorted, without their leading '&', url-encoded; null values are left out. */
	static String a(Map<String, String> hit)
	{
		StringBuilder out = new StringBuilder();
		for (Map.Entry<String, String> entry : new TreeMap<String, String>(hit).entrySet())
		{
			if (entry.getValue() == null)
			{
				continue;
			}
			String key = entry.getKey().startsWith("&") ? entry.getKey().substring(1) : entry.getKey();
			if (out.length() > 0)
			{
				out.append('&');
			}
			out.append(encode(key)).append('=').append(encode(entry.getValue()));
		}
		return out.toString();
	}

	/** Appends "hitTime<TAB>path<TAB>hit" to the log file and logs it under tag. */
	synchronized void a(String hit, Long hitTime, String path, String tag)
	{
		String line = hitTime + "\t" + path + "\t" + hit;
		Log.i(tag, line);
		try (Writer writer = new FileWriter(ah.b(context), true))
		{
			writer.write(line + "\n");
		}
		catch (IOException e)
		{
			Log.e(tag, "Cannot write the analytics log", e);
		}
	}

	private static String encode(String text)
	{
		try
		{
			return URLEncoder.encode(text, "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			throw new IllegalStateException(e);
		}
	}
}
