// Stand-in for com.google.b.a.a.at: parses campaign parameters given in URL query form.
package com.google.b.a.a;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

class at
{
	private final Map<String, String> entries = new HashMap<String, String>();

	/** Parses "k=v&k=v" (url-encoded); a part without '=' gets an empty value. */
	at a(String query)
	{
		for (String part : query.split("&"))
		{
			if (part.isEmpty())
			{
				continue;
			}
			int eq = part.indexOf('=');
			String key = eq < 0 ? part : part.substring(0, eq);
			String value = eq < 0 ? "" : part.substring(eq + 1);
			entries.put(decode(key), decode(value));
		}
		return this;
	}

	Map<String, String> a()
	{
		return entries;
	}

	private static String decode(String text)
	{
		try
		{
			return URLDecoder.decode(text, "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			throw new IllegalStateException(e);
		}
	}
}
