/*
 * Background task that sends one prepared HTTP POST and reads the whole reply body as text. On the
 * UI thread it gives the text to successCallback or, if sending or reading threw, gives the saved
 * exception to errorCallback. The error field carries that failure from the worker thread to
 * onPostExecute.
 */
package dalnodex;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

class HttpPostTask extends AsyncTask<HttpPost, Integer, String>
{
	final GameManager activity;
	
	public ResultCallback successCallback;
	public ResultCallback errorCallback;
	Exception error;

	HttpPostTask(GameManager activity)
	{
		this.activity = activity;
	}

	protected String fetchText(HttpPost... paths)
	{
		try
		{
			HttpClient client = new DefaultHttpClient();
			// Only the first request is used; an empty argument array throws and ends up in error.
			HttpResponse response = client.execute(paths[0]);
			// The body is always decoded as ISO-8859-1, whatever charset the server declares.
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(response.getEntity().getContent(), "iso-8859-1"), 8);
			StringBuilder builder = new StringBuilder();

			// Each line gets a trailing newline, so a reply of ok with or without a final line
			// break becomes ok followed by one newline; an empty body gives an empty string.
			String line = reader.readLine();
			if (line != null)
				builder.append(line+"\n");

			while ((line = reader.readLine()) != null)
			{
				builder.append(line+"\n");
			}
			reader.close();

			return builder.toString();
		}
		catch (Exception ex)
		{
			error = ex;
		}

		return "";
	}

	protected void deliverResult(String result)
	{
		if (successCallback != null)
		{
			try
			{
				successCallback.onResult(result);
			}
			catch (Exception ex)
			{
				// An exception from the success callback goes to errorCallback when one is set;
				// otherwise it is dropped.
				if (errorCallback != null)
					errorCallback.onResult(ex);
			}
		}
	}

	@Override
	protected void onProgressUpdate(Integer... arg0)
	{
		// do nothing
	}
	
    @Override
    protected String doInBackground(HttpPost... arg0)
    {
    	return fetchText(arg0);
    }
    
    @Override
    protected void onPostExecute(String result)
    {
    	// A failed post reaches only the error callback, on the UI thread as the success one does
    	if (error == null)
    		deliverResult(result);
    	else if (errorCallback != null)
    		errorCallback.onResult(error);
    }
}
