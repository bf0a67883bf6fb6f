/*
 * A stand-in for Twitter's REST API v1.1 and its OAuth sign-in, for tests and the start command. It is no part of
 * the app. It binds 127.0.0.1 on an ephemeral port, keeps users, tweets, direct messages, lists and uploaded media
 * in memory and answers, in the JSON twitter4j 4.0.6 parses, only the endpoints the app's calls reach. Every
 * answer is computed from what was posted. Everyone follows whom friendships/create.json says, and themselves.
 * Sign-in: any request token is approved by GET oauth/authorize?oauth_token=..&screen_name=NAME (whoever plays the
 * browser adds screen_name; the user is created on first use), which redirects to the token's oauth_callback with
 * oauth_token and oauth_verifier. Later calls are made as the user whose access token is in the OAuth header.
 * Signatures are not checked.
 */
package apiserver;

import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationContext;

public final class ApiServer
{
	/** Short URL length the configuration answers with; statuses count each URL at it. */
	public static final int SHORT_URL_LENGTH = 23;

	private static final String URL_PROPERTY = "apiserver.url";
	private static String started;

	/**
	 * Starts the server once per JVM (a Robolectric sandbox reuses the one already running) and points twitter4j at
	 * it through system properties. Call it before anything reads twitter4j's configuration, which is cached at
	 * first use. twitter4j 4.0.6 reads no twitter4j.uploadBaseURL property, so that one is set here on the cached
	 * configuration itself.
	 *
	 * @return the server's base URL, "http://127.0.0.1:PORT/"
	 */
	public static synchronized String start() throws IOException
	{
		if (started != null) return started;
		String url = System.getProperty(URL_PROPERTY);
		if (url == null)
		{
			final ApiServer server = new ApiServer();
			server.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
			server.http.createContext("/", server::serve);
			server.http.setExecutor(Executors.newCachedThreadPool(r -> daemon(r)));
			// The dispatcher thread takes the daemon flag of the thread that starts it.
			Thread starter = daemon(() -> server.http.start());
			starter.start();
			try { starter.join(); } catch (InterruptedException e) { throw new IOException(e); }
			server.base = url = "http://127.0.0.1:" + server.http.getAddress().getPort() + "/";
			String[][] props = { { "restBaseURL", "1.1/" }, { "uploadBaseURL", "1.1/" },
				{ "oauth.requestTokenURL", "oauth/request_token" }, { "oauth.authorizationURL", "oauth/authorize" },
				{ "oauth.accessTokenURL", "oauth/access_token" }, { "oauth.authenticationURL", "oauth/authenticate" } };
			for (String[] p : props) System.setProperty("twitter4j." + p[0], url + p[1]);
			System.setProperty("twitter4j.oauth.consumerKey", "stand-in-key");
			System.setProperty("twitter4j.oauth.consumerSecret", "stand-in-secret");
			System.setProperty(URL_PROPERTY, url);
		}
		Configuration conf = ConfigurationContext.getInstance();
		if (!conf.getRestBaseURL().equals(url + "1.1/"))
			throw new IllegalStateException("twitter4j read its configuration before ApiServer.start()");
		try
		{
			Method m = Class.forName("twitter4j.conf.ConfigurationBase").getDeclaredMethod("setUploadBaseURL", String.class);
			m.setAccessible(true);
			m.invoke(conf, url + "1.1/");
		}
		catch (ReflectiveOperationException e)
		{
			throw new IllegalStateException(e);
		}
		return started = url;
	}

	/**
	 * Plays the browser: opens a request token's authorization URL as screenName and returns where it redirects
	 * (the token's callback with oauth_token and oauth_verifier).
	 */
	public static String authorize(String authorizationUrl, String screenName) throws IOException
	{
		URL url = new URL(authorizationUrl + "&screen_name=" + URLEncoder.encode(screenName, "UTF-8"));
		HttpURLConnection c = (HttpURLConnection) url.openConnection();
		c.setInstanceFollowRedirects(false);
		try
		{
			if (c.getResponseCode() != 302) throw new IOException("authorize answered " + c.getResponseCode());
			return c.getHeaderField("Location");
		}
		finally
		{
			c.disconnect();
		}
	}

	/** Signs screenName in (created on first use) through twitter4j's OAuth flow; the token carries id and name. */
	public static AccessToken signIn(String screenName) throws IOException, TwitterException
	{
		start();
		Twitter twitter = new TwitterFactory().getInstance();
		RequestToken requestToken = twitter.getOAuthRequestToken("test://signed-in");
		String back = authorize(requestToken.getAuthorizationURL(), screenName);
		return twitter.getOAuthAccessToken(requestToken, query(back.substring(back.indexOf('?') + 1)).get("oauth_verifier"));
	}

	private static Thread daemon(Runnable r)
	{
		Thread t = new Thread(r, "api-server");
		t.setDaemon(true);
		return t;
	}

	// ----- the data -----

	static class Item
	{
		long id = ++lastId;
		Date createdAt = new Date();
	}

	static final class User extends Item
	{
		String screenName;
		Set<Long> follows = new HashSet<Long>();
	}

	static final class Tweet extends Item
	{
		User user;
		String text;
		Tweet replyTo;
		Double lat, lon;
		List<Media> media = new ArrayList<Media>();
	}

	static final class Message extends Item
	{
		User sender, recipient;
		String text;
	}

	static final class UserList extends Item
	{
		User owner;
		String name, description = "";
		boolean isPublic = true;
		Set<Long> members = new HashSet<Long>();
	}

	static final class Media extends Item
	{
		byte[] data;
		String type;
		int width, height;
	}

	static final class Grant
	{
		String callback, verifier;
		User user;
	}

	/** An error answer: HTTP status and Twitter's error code and message. */
	static final class ApiError extends Exception
	{
		final int status, code;

		ApiError(int status, int code, String message)
		{
			super(message);
			this.status = status;
			this.code = code;
		}
	}

	/** One request: its parameters (query, form, multipart and OAuth header together) and an uploaded file. */
	static final class Request
	{
		final Map<String, String> p = new HashMap<String, String>();
		byte[] file;

		long number(String name, long absent)
		{
			String v = p.get(name);
			return v == null || v.isEmpty() ? absent : Long.parseLong(v);
		}
	}

	private static long lastId = 1000;
	private static final Pattern MENTION = Pattern.compile("@(\\w{1,15})");
	private static final Pattern HASHTAG = Pattern.compile("#(\\w+)");
	private static final Pattern LINK = Pattern.compile("https?://\\S+");

	private HttpServer http;
	private String base;
	private final Map<String, User> names = new HashMap<String, User>();
	private final Map<Long, User> ids = new HashMap<Long, User>();
	private final Map<String, User> tokens = new HashMap<String, User>();
	private final Map<String, Grant> grants = new HashMap<String, Grant>();
	private final List<Tweet> tweets = new ArrayList<Tweet>();
	private final List<Message> messages = new ArrayList<Message>();
	private final List<UserList> lists = new ArrayList<UserList>();
	private final Map<String, Media> media = new HashMap<String, Media>();
	private final SimpleDateFormat dates = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);

	private ApiServer()
	{
		dates.setTimeZone(TimeZone.getTimeZone("UTC"));
	}

	// ----- HTTP -----

	private synchronized void serve(HttpExchange ex) throws IOException
	{
		int status = 200;
		String type = "application/json;charset=UTF-8";
		byte[] out;
		try
		{
			Request r = read(ex);
			String path = ex.getRequestURI().getPath();
			Object answer = path.startsWith("/1.1/") ? api(path.substring(5), r, caller(r)) : other(path, r, ex);
			if (answer instanceof Media)
			{
				type = ((Media) answer).type;
				out = ((Media) answer).data;
			}
			else if (answer instanceof String)
			{
				type = "text/plain;charset=UTF-8";
				out = ((String) answer).getBytes(StandardCharsets.UTF_8);
			}
			else if (answer == null)
			{
				status = 302;
				out = new byte[0];
			}
			else
			{
				out = new GsonBuilder().disableHtmlEscaping().create().toJson(answer).getBytes(StandardCharsets.UTF_8);
			}
		}
		catch (ApiError e)
		{
			status = e.status;
			out = ("{\"errors\":[{\"message\":\"" + e.getMessage() + "\",\"code\":" + e.code + "}]}").getBytes(StandardCharsets.UTF_8);
		}
		catch (RuntimeException e)
		{
			status = 500;
			out = ("{\"errors\":[{\"message\":\"Internal error\",\"code\":131}]}").getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
		ex.getResponseBody().write(out);
		ex.close();
	}

	private static Request read(HttpExchange ex) throws IOException
	{
		Request r = new Request();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		InputStream in = ex.getRequestBody();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
		String raw = new String(body.toByteArray(), StandardCharsets.ISO_8859_1);
		String contentType = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		if (contentType.startsWith("multipart/form-data"))
		{
			String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
			for (String part : raw.split(Pattern.quote(boundary)))
			{
				int h = part.indexOf("\r\n\r\n");
				Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
				if (h < 0 || !name.find()) continue;
				byte[] content = part.substring(h + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
				if (part.substring(0, h).contains("filename=")) r.file = content;
				else r.p.put(name.group(1), new String(content, StandardCharsets.UTF_8));
			}
		}
		else
		{
			r.p.putAll(query(raw));
		}
		r.p.putAll(query(ex.getRequestURI().getRawQuery()));
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		if (auth != null)
		{
			Matcher m = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(auth);
			while (m.find()) r.p.put(m.group(1), URLDecoder.decode(m.group(2), "UTF-8"));
		}
		return r;
	}

	static Map<String, String> query(String q) throws IOException
	{
		Map<String, String> map = new HashMap<String, String>();
		if (q != null && !q.isEmpty())
		{
			for (String pair : q.split("&"))
			{
				int eq = pair.indexOf('=');
				if (eq > 0) map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return map;
	}

	// ----- sign-in, media and profile images -----

	private Object other(String path, Request r, HttpExchange ex) throws ApiError, IOException
	{
		if (path.equals("/oauth/request_token"))
		{
			Grant g = new Grant();
			g.callback = r.p.get("oauth_callback");
			String token = UUID.randomUUID().toString();
			grants.put(token, g);
			return "oauth_token=" + token + "&oauth_token_secret=" + UUID.randomUUID() + "&oauth_callback_confirmed=true";
		}
		if (path.equals("/oauth/authorize") || path.equals("/oauth/authenticate"))
		{
			Grant g = grants.get(r.p.get("oauth_token"));
			String name = r.p.get("screen_name");
			if (g == null || name == null || !name.matches("\\w{1,15}")) throw new ApiError(401, 89, "Invalid or expired token.");
			g.user = userNamed(name, true);
			g.verifier = UUID.randomUUID().toString();
			ex.getResponseHeaders().set("Location", g.callback + (g.callback.contains("?") ? "&" : "?")
				+ "oauth_token=" + URLEncoder.encode(r.p.get("oauth_token"), "UTF-8") + "&oauth_verifier=" + g.verifier);
			return null;
		}
		if (path.equals("/oauth/access_token"))
		{
			Grant g = grants.remove(r.p.get("oauth_token"));
			if (g == null || g.verifier == null || !g.verifier.equals(r.p.get("oauth_verifier")))
				throw new ApiError(401, 89, "Invalid or expired token.");
			String token = g.user.id + "-" + UUID.randomUUID();
			tokens.put(token, g.user);
			return "oauth_token=" + token + "&oauth_token_secret=" + UUID.randomUUID() + "&user_id=" + g.user.id
				+ "&screen_name=" + g.user.screenName;
		}
		if (path.startsWith("/media/") && media.containsKey(path.substring(7)))
		{
			return media.get(path.substring(7));
		}
		if (path.matches("/profile_images/\\d+") && ids.containsKey(Long.valueOf(path.substring(16))))
		{
			// A one-colour square picked by the user's id.
			BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
			int rgb = Color.HSBtoRGB((Long.parseLong(path.substring(16)) % 12) / 12f, 0.5f, 0.9f);
			for (int i = 0; i < 48 * 48; i++) image.setRGB(i % 48, i / 48, rgb);
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(image, "png", png);
			Media m = new Media();
			m.type = "image/png";
			m.data = png.toByteArray();
			return m;
		}
		throw new ApiError(404, 34, "Sorry, that page does not exist");
	}

	// ----- REST API v1.1 -----

	private User caller(Request r) throws ApiError
	{
		User me = tokens.get(r.p.get("oauth_token"));
		if (me == null) throw new ApiError(401, 89, "Invalid or expired token.");
		return me;
	}

	private Object api(String path, Request r, final User me) throws ApiError
	{
		if (path.equals("account/verify_credentials.json")) return json(me);
		if (path.equals("users/show.json")) return json(user(r, null));
		if (path.equals("help/configuration.json"))
		{
			Map<String, Object> size = map("w", 150, "h", 150, "resize", "crop");
			return map("short_url_length", SHORT_URL_LENGTH, "short_url_length_https", SHORT_URL_LENGTH,
				"characters_reserved_per_media", SHORT_URL_LENGTH + 1, "photo_size_limit", 3145728,
				"dm_text_character_limit", 10000, "max_media_per_upload", 4, "non_username_paths", new ArrayList<String>(),
				"photo_sizes", map("thumb", size, "small", size, "medium", size, "large", size));
		}
		if (path.equals("statuses/home_timeline.json")) return page(tweets, r, t -> me.id == t.user.id || me.follows.contains(t.user.id));
		if (path.equals("statuses/mentions_timeline.json")) return page(tweets, r, t -> mentions(t.text).contains(me));
		if (path.equals("statuses/user_timeline.json"))
		{
			final User user = user(r, me);
			return page(tweets, r, t -> t.user == user);
		}
		if (path.equals("lists/statuses.json"))
		{
			final UserList list = list(r, false, me);
			return page(tweets, r, t -> list.members.contains(t.user.id));
		}
		if (path.equals("search/tweets.json"))
		{
			final String[] terms = r.p.containsKey("q") ? r.p.get("q").toLowerCase(Locale.US).split("\\s+") : new String[0];
			// Each whitespace-separated term need only occur, ignoring case, somewhere in the
			// text; Twitter's search matches whole words and reads operators such as OR and from:.
			List<Object> found = page(tweets, r, t -> Arrays.stream(terms).allMatch(t.text.toLowerCase(Locale.US)::contains));
			return map("statuses", found, "search_metadata", map("query", r.p.get("q"), "count", found.size(),
				"since_id", r.number("since_id", 0), "max_id", r.number("max_id", 0), "completed_in", 0));
		}
		if (path.equals("direct_messages.json")) return page(messages, r, m -> m.recipient == me);
		if (path.equals("direct_messages/sent.json")) return page(messages, r, m -> m.sender == me);
		if (path.equals("direct_messages/new.json"))
		{
			Message m = new Message();
			m.sender = me;
			// Any known user can be messaged; Twitter delivers a direct message only when the
			// recipient follows the sender or accepts messages from anyone.
			m.recipient = user(r, null);
			m.text = required(r, "text");
			messages.add(m);
			return json(m);
		}
		if (path.equals("statuses/update.json")) return json(update(r, me));
		if (path.equals("media/upload.json"))
		{
			if (r.file == null) throw new ApiError(400, 38, "media parameter is missing.");
			Media m = new Media();
			m.data = r.file;
			// Any bytes are accepted, typed by two byte checks with JPEG as the fallback, and an
			// image it can't read gets sizes 0; Twitter rejects uploads it can't read as supported
			// media.
			m.type = r.file.length > 3 && r.file[1] == 'P' ? "image/png" : r.file.length > 3 && r.file[0] == 'G' ? "image/gif" : "image/jpeg";
			try
			{
				BufferedImage image = ImageIO.read(new ByteArrayInputStream(m.data));
				m.width = image == null ? 0 : image.getWidth();
				m.height = image == null ? 0 : image.getHeight();
			}
			catch (IOException e)
			{
				// not an image it can read: sizes stay 0
			}
			media.put(m.id + "." + m.type.substring(6), m);
			return map("media_id", m.id, "media_id_string", "" + m.id, "size", m.data.length,
				"image", map("image_type", m.type, "w", m.width, "h", m.height));
		}
		if (path.equals("lists/create.json") || path.equals("lists/update.json"))
		{
			UserList list = path.equals("lists/create.json") ? new UserList() : list(r, true, me);
			if (list.name == null || r.p.containsKey("name")) list.name = required(r, "name");
			if (list.owner == null)
			{
				list.owner = me;
				lists.add(list);
			}
			if (r.p.containsKey("mode")) list.isPublic = !"private".equals(r.p.get("mode"));
			if (r.p.containsKey("description")) list.description = r.p.get("description");
			return json(list);
		}
		if (path.equals("lists/list.json"))
		{
			List<Object> out = new ArrayList<Object>();
			User owner = user(r, me);
			// Only lists the user owns; Twitter's lists/list also returns lists they subscribe to.
			for (UserList list : lists) if (list.owner == owner && (list.isPublic || owner == me)) out.add(json(list));
			return out;
		}
		if (path.equals("lists/members/create.json"))
		{
			UserList list = list(r, true, me);
			list.members.add(user(r, null).id);
			return json(list);
		}
		if (path.equals("friendships/create.json"))
		{
			User user = user(r, null);
			// Follows at once, and every user here is unprotected; Twitter would leave a request
			// pending for a protected account.
			me.follows.add(user.id);
			return json(user);
		}
		throw new ApiError(404, 34, "Sorry, that page does not exist");
	}

	private Tweet update(Request r, User me) throws ApiError
	{
		Tweet t = new Tweet();
		t.user = me;
		t.text = required(r, "status");
		String rest = LINK.matcher(t.text).replaceAll("");
		// Counts code points, each link as SHORT_URL_LENGTH, against 140; Twitter's limit is 280
		// weighted characters, with CJK characters counting two.
		if (rest.codePointCount(0, rest.length()) + SHORT_URL_LENGTH * count(LINK, t.text) > 140)
			throw new ApiError(403, 186, "Status is over 140 characters.");
		long replyId = r.number("in_reply_to_status_id", -1);
		for (Tweet other : tweets) if (other.id == replyId) t.replyTo = other;
		if (r.p.containsKey("lat") && r.p.containsKey("long"))
		{
			// The location is stored whenever lat and long are given; Twitter attaches it only for
			// users who enabled geotagging.
			t.lat = Double.valueOf(r.p.get("lat"));
			t.lon = Double.valueOf(r.p.get("long"));
		}
		if (r.p.containsKey("media_ids"))
		{
			for (String id : r.p.get("media_ids").split(","))
			{
				Media m = null;
				for (Media each : media.values()) if (("" + each.id).equals(id)) m = each;
				if (m == null) throw new ApiError(400, 324, "The validation of media ids failed.");
				t.media.add(m);
			}
		}
		// A repeated text is stored again; Twitter refuses a duplicate of the user's recent status
		// with error 187.
		tweets.add(t);
		return t;
	}

	private static int count(Pattern p, String text)
	{
		int n = 0;
		for (Matcher m = p.matcher(text); m.find(); ) n++;
		return n;
	}

	private static String required(Request r, String name) throws ApiError
	{
		String v = r.p.get(name);
		if (v == null || v.trim().isEmpty()) throw new ApiError(400, 38, name + " parameter is missing.");
		return v;
	}

	private User userNamed(String name, boolean create)
	{
		User u = names.get(name.toLowerCase(Locale.US));
		if (u == null && create)
		{
			u = new User();
			u.screenName = name;
			u.follows.add(u.id);
			names.put(name.toLowerCase(Locale.US), u);
			ids.put(u.id, u);
		}
		return u;
	}

	/** The user named by user_id or screen_name, else fallback; unknown is an error. */
	private User user(Request r, User fallback) throws ApiError
	{
		String name = r.p.get("screen_name");
		User u = r.p.containsKey("user_id") ? ids.get(r.number("user_id", -1)) : name != null ? userNamed(name, false) : fallback;
		if (u == null) throw new ApiError(404, 50, "User not found.");
		return u;
	}

	private UserList list(Request r, boolean own, User me) throws ApiError
	{
		for (UserList list : lists)
			if (list.id == r.number("list_id", -1) && (list.owner == me || (!own && list.isPublic))) return list;
		throw new ApiError(404, 34, "Sorry, that page does not exist");
	}

	private List<User> mentions(String text)
	{
		List<User> found = new ArrayList<User>();
		for (Matcher m = MENTION.matcher(text); m.find(); ) if (userNamed(m.group(1), false) != null) found.add(userNamed(m.group(1), false));
		return found;
	}

	/** Newest first, id in (since_id, max_id], at most count (20 by default, 200 at most). */
	private <T extends Item> List<Object> page(List<T> items, Request r, Predicate<T> filter)
	{
		long since = r.number("since_id", 0), max = r.number("max_id", Long.MAX_VALUE);
		int count = (int) Math.min(200, r.number("count", 20));
		List<Object> out = new ArrayList<Object>();
		for (int i = items.size() - 1; i >= 0 && out.size() < count; i--)
		{
			T item = items.get(i);
			if (item.id > since && item.id <= max && filter.test(item))
				out.add(item instanceof Tweet ? json((Tweet) item) : json((Message) item));
		}
		return out;
	}

	// ----- JSON as twitter4j reads it -----

	private static Map<String, Object> map(Object... kv)
	{
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	private Map<String, Object> json(User u)
	{
		int statuses = 0, followers = 0;
		for (Tweet t : tweets) if (t.user == u) statuses++;
		for (User other : ids.values()) if (other.follows.contains(u.id)) followers++;
		// The display name is the screen name and the description is empty; Twitter returns the
		// user's own profile name and bio.
		return map("id", u.id, "id_str", "" + u.id, "name", u.screenName, "screen_name", u.screenName,
			"created_at", dates.format(u.createdAt), "description", "", "protected", false,
			"statuses_count", statuses, "followers_count", followers - 1, "friends_count", u.follows.size() - 1,
			"profile_image_url", base + "profile_images/" + u.id, "profile_image_url_https", base + "profile_images/" + u.id);
	}

	private Map<String, Object> json(Tweet t)
	{
		List<Object> mentions = entities(MENTION, t.text, "screen_name");
		for (Object o : new ArrayList<Object>(mentions))
		{
			@SuppressWarnings("unchecked")
			Map<String, Object> m = (Map<String, Object>) o;
			User u = userNamed((String) m.get("screen_name"), false);
			if (u == null) mentions.remove(m);
			else m.putAll(map("screen_name", u.screenName, "name", u.screenName, "id", u.id, "id_str", "" + u.id));
		}
		List<Object> media = new ArrayList<Object>();
		for (Media m : t.media)
		{
			String url = base + "media/" + m.id + "." + m.type.substring(6);
			Map<String, Object> size = map("w", m.width, "h", m.height, "resize", "fit");
			// Indices mark an empty span at the text's end, as no media link is added to the text;
			// Twitter appends a shortened link for the media and points the indices at it.
			media.add(map("id", m.id, "id_str", "" + m.id, "indices", new int[] { t.text.length(), t.text.length() },
				"media_url", url, "media_url_https", url, "url", url, "display_url", url, "expanded_url", url, "type", "photo",
				"sizes", map("thumb", size, "small", size, "medium", size, "large", size)));
		}
		// Retweet and favorite counts are fixed at 0, as nothing here retweets or favorites;
		// Twitter reports the real counts.
		Map<String, Object> json = map("id", t.id, "id_str", "" + t.id, "created_at", dates.format(t.createdAt),
			"text", t.text, "source", "web", "truncated", false, "user", json(t.user),
			"retweet_count", 0, "favorite_count", 0, "favorited", false, "retweeted", false,
			"entities", map("hashtags", entities(HASHTAG, t.text, "text"), "urls", entities(LINK, t.text, "url"),
				"user_mentions", mentions, "symbols", new ArrayList<Object>(), "media", media),
			"extended_entities", map("media", media));
		if (t.replyTo != null)
		{
			json.putAll(map("in_reply_to_status_id", t.replyTo.id, "in_reply_to_status_id_str", "" + t.replyTo.id,
				"in_reply_to_user_id", t.replyTo.user.id, "in_reply_to_screen_name", t.replyTo.user.screenName));
		}
		if (t.lat != null)
		{
			json.put("coordinates", map("type", "Point", "coordinates", new double[] { t.lon, t.lat }));
			json.put("geo", map("type", "Point", "coordinates", new double[] { t.lat, t.lon }));
		}
		return json;
	}

	/** Each match of p in text: its group 1 (or all of it) under key, and its indices. */
	private static List<Object> entities(Pattern p, String text, String key)
	{
		List<Object> out = new ArrayList<Object>();
		for (Matcher m = p.matcher(text); m.find(); )
		{
			String value = m.groupCount() > 0 ? m.group(1) : m.group();
			Map<String, Object> e = map(key, value, "indices", new int[] { m.start(), m.end() });
			// url, expanded_url and display_url are all the posted link; Twitter puts its
			// shortened link in url and a shortened form in display_url.
			if (key.equals("url")) e.putAll(map("expanded_url", value, "display_url", value));
			out.add(e);
		}
		return out;
	}

	private Map<String, Object> json(Message m)
	{
		return map("id", m.id, "id_str", "" + m.id, "text", m.text, "created_at", dates.format(m.createdAt),
			"sender_id", m.sender.id, "sender_screen_name", m.sender.screenName, "sender", json(m.sender),
			"recipient_id", m.recipient.id, "recipient_screen_name", m.recipient.screenName, "recipient", json(m.recipient),
			"entities", map("hashtags", entities(HASHTAG, m.text, "text"), "urls", entities(LINK, m.text, "url"),
				"user_mentions", new ArrayList<Object>(), "symbols", new ArrayList<Object>()));
	}

	private Map<String, Object> json(UserList l)
	{
		String slug = l.name.toLowerCase(Locale.US).replaceAll("\\W+", "-");
		return map("id", l.id, "id_str", "" + l.id, "name", l.name, "slug", slug,
			"full_name", "@" + l.owner.screenName + "/" + slug, "uri", "/" + l.owner.screenName + "/lists/" + slug,
			"description", l.description, "mode", l.isPublic ? "public" : "private", "member_count", l.members.size(),
			"subscriber_count", 0, "following", false, "created_at", dates.format(l.createdAt), "user", json(l.owner));
	}
}
