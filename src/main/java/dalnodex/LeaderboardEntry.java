package dalnodex;

/**
 * One leaderboard row as HighscoreParser reads it. entryType is 2 for the player, 1 for a friend
 * and 0 for anyone else; a negative value marks the placeholder of an unranked player.
 */
public class LeaderboardEntry
{
	public String name;
	public int score;
	public int position;
	public String id;
	public String link;
	public String date;
	public String data;
	public int codeId;
	public String code;
	public int relation;
	public int entryType;
	public int worldRank;
	public int friendsRank;
	
	public LeaderboardEntry()
	{
		name = "";
		id = "";
		link = "";
		date = "";
		data = "";
		code = "";
	}
}
