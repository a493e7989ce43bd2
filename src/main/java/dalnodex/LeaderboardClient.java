/*
 * Builds leaderboard requests for the game server. A score post goes through
 * GameManager.postRequest as form fields. A score fetch builds its own form-encoded HttpPost and
 * runs it on a HighScoreFetchTask, which returns the parsed entries to the caller's callback.
 */
package dalnodex;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

public class LeaderboardClient
{
	public void postHighScore(int score, String leaderboardId, String lawlessId, ResultCallback callback)
	{
		Map<String, String> args = new HashMap<String, String>();
	    args.put("leaderboard_id", leaderboardId);
	    // The score is sent as its decimal text, so 1500 becomes "1500".
	    args.put("score", "" + score);
	    args.put("lawless_id", lawlessId);
	    
	    GameManager.getInstance().postRequest(GameManager.serverAddress + "/scores/post_new_high_score.cfm", args, callback, null);
	}

	public void fetchHighScores(String leaderboardId, String lawlessId, String relation, int startRow, int endRow, ResultCallback callback)
	{
		String address = GameManager.serverAddress + "/scores/get_high_scores.cfm";

		HttpPost qPost = new HttpPost(address);
		List<NameValuePair> nameValues = new ArrayList<NameValuePair>(5);
		nameValues.add(new BasicNameValuePair("leaderboard_id", leaderboardId));

		// Optional filters are sent only when given: a null id or relation and a row bound of zero
		// or less are left out. For example, fetchHighScores(id, null, null, 0, 10, cb) sends only
		// leaderboard_id and endrow.
		if (lawlessId != null)
			nameValues.add(new BasicNameValuePair("lawlessid", lawlessId));

		if (startRow > 0)
			nameValues.add(new BasicNameValuePair("startrow", "" + startRow));

		if (endRow > 0)
			nameValues.add(new BasicNameValuePair("endrow", "" + endRow));

		if (relation != null)
			nameValues.add(new BasicNameValuePair("relation", relation));

		try
		{
			// If the entity constructor throws UnsupportedEncodingException, no task runs and the
			// callback is never called.
			qPost.setEntity(new UrlEncodedFormEntity(nameValues));

			HighScoreFetchTask fetchTask = new HighScoreFetchTask(this);
			fetchTask.callback = callback;
			fetchTask.execute(qPost);
		}
		catch (UnsupportedEncodingException ex)
		{
		}

	}
}
