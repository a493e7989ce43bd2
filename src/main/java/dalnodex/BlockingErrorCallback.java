package dalnodex;

class BlockingErrorCallback extends ResultCallback
{
	final GameManager activity;
	
	BlockingErrorCallback(GameManager activity)
	{
		this.activity = activity;
	}
	
	public void onResult(Object result)
	{
		handleError((Exception)result);
	}
	
	public void handleError(Exception ex)
	{
		// Nothing waits on this answer, so it returns at once
	}
}
