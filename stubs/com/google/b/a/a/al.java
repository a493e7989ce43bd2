// Stand-in for com.google.b.a.a.al: holds whether campaign parameters are being parsed.
package com.google.b.a.a;

class al
{
	private static final al shared = new al();

	private volatile boolean parsingCampaign;

	static al a()
	{
		return shared;
	}

	void a(boolean parsing)
	{
		parsingCampaign = parsing;
	}
}
