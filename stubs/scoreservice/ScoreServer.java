// Stand-in for the game's score/account server: a small HTTP server on 127.0.0.1, in the game's own JVM,
// keeping accounts and leaderboard scores in memory and answering the form posts the game sends under
// its server base address (dalnodex.GameManager.serverAddress) in the formats its callers read.
package scoreservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ScoreServer
{
	private static class Account
	{
		int id;
		String name, email, password;
	}

	private static class Score
	{
		int userId, score;
		long order;
		String date;
	}

	private static HttpServer server;
	private static ExecutorService executor;
	private static final List<Account> accounts = new ArrayList<Account>();
	private static final Map<String, Map<Integer, Score>> boards = new HashMap<String, Map<Integer, Score>>();
	private static long submissions;
	private static int port;

	/** Starts the server once on an ephemeral port and returns that port. */
	public static synchronized int start()
	{
		if (server != null)
			return port;
		// Answers go out at once rather than waiting on the client's delayed acknowledgement
		System.setProperty("sun.net.httpserver.nodelay", "true");
		executor = Executors.newCachedThreadPool(task ->
		{
			Thread thread = new Thread(task, "ScoreServer");
			thread.setDaemon(true);
			return thread;
		});
		try
		{
			server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
			server.setExecutor(executor);
			server.createContext("/", ScoreServer::respond);
			// Started from a daemon thread so the server's own dispatcher thread is a daemon too
			executor.submit(server::start).get();
		}
		catch (Exception ex)
		{
			throw new IllegalStateException(ex);
		}
		port = server.getAddress().getPort();
		return port;
	}

	public static synchronized String address()
	{
		return "http://127.0.0.1:" + port;
	}

	public static synchronized void stop()
	{
		if (server == null)
			return;
		server.stop(0);
		executor.shutdownNow();
		server = null;
		executor = null;
	}

	public static synchronized void reset()
	{
		accounts.clear();
		boards.clear();
		submissions = 0;
	}

	private static void respond(HttpExchange exchange) throws IOException
	{
		String path = exchange.getRequestURI().getPath();
		String text = null;
		if ("POST".equals(exchange.getRequestMethod()))
			text = answer(path, readForm(exchange));
		boolean xml = path.equals("/scores/get_high_scores.cfm");
		byte[] body = text == null ? new byte[0] : text.getBytes(xml ? "UTF-8" : "ISO-8859-1");
		exchange.getResponseHeaders().set("Content-Type", xml ? "text/xml; charset=UTF-8" : "text/plain; charset=ISO-8859-1");
		exchange.sendResponseHeaders(text == null ? 404 : 200, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static Map<String, String> readForm(HttpExchange exchange) throws IOException
	{
		String charset = "ISO-8859-1";
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.toLowerCase().contains("charset="))
			charset = type.substring(type.toLowerCase().indexOf("charset=") + 8).split(";")[0].trim().replace("\"", "");
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		InputStream in = exchange.getRequestBody();
		byte[] buffer = new byte[4096];
		for (int count; (count = in.read(buffer)) > 0;)
			bytes.write(buffer, 0, count);
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : new String(bytes.toByteArray(), "ISO-8859-1").split("&"))
		{
			if (pair.length() == 0)
				continue;
			int eq = pair.indexOf('=');
			String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), charset);
			form.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), charset));
		}
		return form;
	}

	private static synchronized String answer(String path, Map<String, String> form)
	{
		if (path.equals("/scores/post_new_high_score.cfm"))
			return postScore(form.get("leaderboard_id"), Integer.parseInt(form.get("lawless_id").trim()), Integer.parseInt(form.get("score").trim()));
		if (path.equals("/scores/get_high_scores.cfm"))
			return highScores(form);
		if (path.equals("/scores/login.cfm"))
			return login(form.get("username"), form.get("password"));
		if (path.equals("/scores/register.cfm"))
			return register(form.get("username"), form.get("email"), form.get("password"));
		if (path.equals("/scores/validate_receipt.cfm") || path.equals("/scores/validate_receipt_amazon.cfm"))
			return "1";
		return null;
	}

	private static String postScore(String board, int userId, int score)
	{
		Map<Integer, Score> scores = boards.computeIfAbsent(board, key -> new HashMap<Integer, Score>());
		Score best = scores.get(userId);
		if (best == null || score > best.score)
		{
			best = new Score();
			best.userId = userId;
			best.score = score;
			best.order = ++submissions;
			best.date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
			scores.put(userId, best);
		}
		return "0";
	}

	private static String highScores(Map<String, String> form)
	{
		String asker = form.get("lawlessid");
		int askerId = asker == null ? 0 : Integer.parseInt(asker.trim());
		boolean rows = form.containsKey("startrow") || form.containsKey("endrow");
		int start = form.containsKey("startrow") ? Integer.parseInt(form.get("startrow").trim()) : 1;
		int end = form.containsKey("endrow") ? Integer.parseInt(form.get("endrow").trim()) : Integer.MAX_VALUE;
		boolean friends = "friends".equals(form.get("relation"));
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><leaderboards>");
		for (String board : form.get("leaderboard_id").split(","))
		{
			List<Score> ranked = new ArrayList<Score>();
			if (boards.containsKey(board.trim()))
				ranked.addAll(boards.get(board.trim()).values());
			// Highest score first; on a tie the earlier submission ranks higher
			Collections.sort(ranked, (a, b) -> a.score != b.score ? Integer.compare(b.score, a.score) : Long.compare(a.order, b.order));
			xml.append("<highscores>");
			int place = 0;
			for (int i = 0; i < ranked.size(); i++)
			{
				Score s = ranked.get(i);
				boolean mine = asker != null && s.userId == askerId;
				// A friends board holds only the asker here; without a row range only the asker's own row is sent
				if (!mine && (rows ? friends : asker != null))
					continue;
				place++;
				if (rows && (place < start || place > end))
					continue;
				// Account ids are list positions + 1; a score under an unknown id gets an empty name
				xml.append("<highscore><name>").append(escape(s.userId > 0 && s.userId <= accounts.size() ? accounts.get(s.userId - 1).name : "")).append("</name><score>").append(s.score)
					.append("</score><position>").append(rows ? place : i + 1).append("</position><id>").append(s.userId)
					.append("</id><relation>").append(mine ? 1 : 0).append("</relation><date>").append(s.date).append("</date></highscore>");
			}
			xml.append("</highscores>");
		}
		return xml.append("</leaderboards>").toString();
	}

	private static String escape(String text)
	{
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
	}

	private static String login(String username, String password)
	{
		for (Account account : accounts)
			if ((account.name.equalsIgnoreCase(username) || account.email.equalsIgnoreCase(username)) && account.password.equals(password))
				return "" + account.id;
		return "0";
	}

	private static String register(String username, String email, String password)
	{
		if (username == null || email == null || password == null || username.trim().length() == 0 || email.trim().length() == 0 || password.length() == 0)
			return "Please fill in all fields";
		for (Account account : accounts)
		{
			if (account.name.equalsIgnoreCase(username))
				return "Username already taken";
			if (account.email.equalsIgnoreCase(email))
				return "E-mail already registered";
		}
		Account account = new Account();
		account.id = accounts.size() + 1;
		account.name = username;
		account.email = email;
		account.password = password;
		accounts.add(account);
		return "ID: " + account.id;
	}
}
