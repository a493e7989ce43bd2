/*
 * Background task that loads settings when its first argument is 0 and saves them for any other
 * value, then returns that argument. The UI-thread step does nothing with the result.
 */
package dalnodex;

import android.os.AsyncTask;

class ResultTask extends AsyncTask<Integer, Integer, Integer>
{
	final GameManager activity;

	ResultTask(GameManager activity)
	{
		this.activity = activity;
	}
	
	protected Integer runStep(Integer... params)
	{
		// Only params[0] is read; calling with no arguments throws.
		if(params[0] == 0)
			activity.loadSettings();
		else
			activity.saveSettings();
		
		return params[0];
	}
	
	protected void onStepDone(Integer result)
	{
		
	}

	@Override
	protected void onProgressUpdate(Integer... arg0)
	{
		// do nothing
	}
	
    @Override
    protected Integer doInBackground(Integer... arg0)
    {
    	return runStep(arg0);
    }
    
    @Override
    protected void onPostExecute(Integer result)
    {
    	onStepDone(result);
    }
}
