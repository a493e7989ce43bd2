package dalnodex;

class BlockingStringCallback extends ResultCallback
{
	final GameManager activity;
	
	BlockingStringCallback(GameManager activity)
	{
		this.activity = activity;
	}
	
	public void onResult(Object result)
	{
		handleResponse((String)result);
	}
	
	public void handleResponse(String result)
	{
		// Nothing waits on this answer, so it returns at once
	}
}
