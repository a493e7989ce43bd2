/*
 * Background task that sends one prepared HTTP POST, parses the XML reply with a SAX
 * HighscoreParser and hands the resulting list to a callback on the UI thread. doInBackground does
 * the network and parsing work through fetchEntries, and onPostExecute passes the list to
 * deliverEntries. Any failure while sending or parsing yields an empty list, so the callback
 * cannot tell an error apart from a board with no scores.
 */
package dalnodex;

import android.os.AsyncTask;

import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

class HighScoreFetchTask extends AsyncTask<HttpPost, Integer, ArrayList>
{
	final LeaderboardClient client;

	public ResultCallback callback;

	HighScoreFetchTask(LeaderboardClient client)
	{
		this.client = client;
	}

	protected ArrayList fetchEntries(HttpPost... uris)
	{
		try
		{
			HttpClient client = new DefaultHttpClient();

			// Only the first request is sent; extra arguments are ignored, and an empty array
			// throws, which is caught and gives an empty list.
			HttpResponse response = client.execute(uris[0]);
			HttpEntity entity = response.getEntity();

			SAXParserFactory spf = SAXParserFactory.newInstance();
			// HighscoreParser reads localName, which only a namespace-aware parser fills in
			spf.setNamespaceAware(true);
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();

			// Refuse external entities in the downloaded XML where the parser allows it
			try
			{
				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			}
			catch (Exception ex)
			{
			}

			HighscoreParser highscoreParser = new HighscoreParser(this.client);
			xr.setContentHandler(highscoreParser);

			InputSource is = new InputSource(entity.getContent());
			xr.parse(is);

			// A parse exception skips this return, so entries gathered before the failure are
			// dropped.
			return highscoreParser.getHighscores();
		}
		catch (Exception ex)
		{
		}
		
		return new ArrayList();
	}

	protected void deliverEntries(ArrayList result)
	{
		// With no callback set, the list is discarded; an exception thrown by the callback is
		// printed and not passed on.
		if (callback != null)
		{
			try
			{
				callback.onResult(result);
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}

	@Override
	protected void onProgressUpdate(Integer... arg0)
	{
		// do nothing
	}

	@Override
	protected ArrayList doInBackground(HttpPost... arg0)
	{
		return fetchEntries(arg0);
	}

	@Override
	protected void onPostExecute(ArrayList result)
	{
		deliverEntries(result);
	}
}
