/*
 * Scrapes a news and games site into item objects: news feed pages, the front-page featured
 * slider, single news posts and articles with their comment threads, paged game listings, game
 * search results and single game pages. Each method that opens its own client builds its URL
 * through site(). It reads the whole body into one string with line terminators dropped, then
 * slices that string with indexOf and substring between literal markup strings. The static width
 * and height are shared by all methods and are written into image URL size suffixes, so callers
 * set them before fetching. A missing marker mostly surfaces as StringIndexOutOfBoundsException or
 * NumberFormatException, unless a method catches it per item.
 */
package ru.caldalia.playground.api;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.caldalia.playground.utils.JSONParser;

/**
 * Static scrapers. Each call makes one blocking GET on a client of its own, released once the
 * page is read, and cuts the HTML by fixed markers and character offsets, so any markup change
 * breaks them.
 */
public class Api {
	/**
	 * Target image size, written as "WxH" into image URL suffixes by the scrapers; left at their
	 * default of 0 they produce "0x0". getGame uses six sevenths of width for screenshots.
	 */
	public static int width, height;
	/**
	 * The system property playground.site, read once at the first request, sends every request
	 * for the site's own origin to another origin instead, e.g. http://127.0.0.1:8080 for a
	 * stand-in of the site.
	 */
	private static final String SITE = "https://www.playground.ru";
	/**
	 * VALUE is computed when the JVM first initializes this holder, which happens on the first
	 * site() call, so the lookup runs once without explicit locking and later property changes are
	 * ignored.
	 */
	private static class Origin {
		static final String VALUE = System.getProperty("playground.site", SITE);
	}
	/**
	 * Only a URL beginning with the exact origin string is rewritten, keeping its path: with the
	 * property set to origin O, the origin followed by /news/?p=2 becomes O/news/?p=2. URLs on
	 * other hosts, such as image or user subdomains, pass through unchanged.
	 */
	public static String site(String url) {
		return url.startsWith(SITE) ? Origin.VALUE + url.substring(SITE.length()) : url;
	}
	/**
	 * Size replaced into comment avatar URLs and used to build the default-avatar comparison
	 * string; it equals the "50x50" in the markup, so the replace currently leaves the URLs as
	 * they are.
	 */
	private static String user_avatar_size = "50x50";
	public static ArrayList<NewsListItem> getNewsList() throws IOException {
		return getNewsList(1);
	}
	/**
	 * The page number goes straight into the p query parameter; getNewsList() asks for page 1.
	 */
	public static ArrayList<NewsListItem> getNewsList(int page) throws IOException {
		HttpClient httpClient = new DefaultHttpClient();

		HttpGet httpGet = new HttpGet(site("https://www.playground.ru/news/?p=" + page));

		HttpResponse httpResponse = httpClient.execute(httpGet);
		InputStream inputStream = httpResponse.getEntity().getContent();
		BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
		StringBuilder stringBuilder = new StringBuilder();
		String bufferedStrChunk = null;
		// readLine strips line terminators and nothing is appended in their place, so every marker
		// below must match the markup with its line breaks removed.
		while((bufferedStrChunk = bufferedReader.readLine()) != null){
			stringBuilder.append(bufferedStrChunk);
		}
		bufferedReader.close();
		// The connection manager is shut down only after the body has been read to the end,
		// because the entity stream depends on it.
		httpClient.getConnectionManager().shutdown();
		String responseString = stringBuilder.toString();
		// Cuts out the header from its opening tag through the first </header> (9 characters);
		// replace drops every copy of that exact text, so later searches start past it.
		responseString = responseString.replace(responseString.substring(responseString.indexOf("<header class=\"page"), responseString.indexOf("</header>") + 9), "");
		// 40 is the length of the module marker, so the slice starts right after it and ends
		// before the pagination nav.
		responseString = responseString.substring(responseString.indexOf("<div class=\"module-content news-module\">") + 40, responseString.indexOf("</div><nav class=\"text-center\">"));
		// Removes the first item opener so that split does not yield an empty leading element.
		responseString = responseString.replaceFirst("<a class=\"item story-container\"", "");

		String[] elements = responseString.split("<a class=\"item story-container\"");
		ArrayList<NewsListItem> feed = new ArrayList<>();
		for(String el : elements){
			int comments, likes;
			// Drops the first closing anchor in the chunk; the fields below are located by markers
			// that follow it.
			el = el.replaceFirst("</a>", "");
			// Each chunk begins with the attribute text that followed the removed opener; skipping
			// 7 characters (a space plus href=") leaves the link up to its closing quote.
			String link = el.substring(7, el.indexOf("\"><div"));
			// The minus 1 drops the closing quote of the src attribute that stands before " alt=".
			String photo = el.substring(el.indexOf("src=\"") + 5, el.indexOf(" alt=") - 1);
			String title = el.substring(el.indexOf("tileview-item-header\">") + 22, el.indexOf("</h2><div"));
			String date = el.substring(el.indexOf("<time>") + 6, el.indexOf("</time>"));
			// Both counters are the text between an icon span and the next marker; any non-numeric
			// text throws NumberFormatException and the whole list is lost.
			comments = Integer.parseInt(el.substring(el.indexOf("icon-comment\"></span>") + 21, el.indexOf("<span class=\"glyphicon icon-heart")));
			likes = Integer.parseInt(el.substring(el.indexOf("icon-heart\"></span>") + 19, el.indexOf("</span><time>")));
			// The fixed thumbnail suffix is swapped for the configured size: with width 320 and
			// height 180, "...?366x205" becomes "...?320x180".
			feed.add(new NewsListItem(link, title, date, photo.replace("366x205", width + "x" + height), comments, likes));
		}
		return feed;
	}
	public static ArrayList<CardNewsItem> getIntersting() throws IOException {

		HttpClient httpClient = new DefaultHttpClient();

		HttpGet httpGet = new HttpGet(site("https://www.playground.ru"));

		HttpResponse httpResponse = httpClient.execute(httpGet);
		InputStream inputStream = httpResponse.getEntity().getContent();
		BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
		StringBuilder stringBuilder = new StringBuilder();
		String bufferedStrChunk = null;
		while((bufferedStrChunk = bufferedReader.readLine()) != null){
			stringBuilder.append(bufferedStrChunk);
		}
		bufferedReader.close();
		httpClient.getConnectionManager().shutdown();
		String responseString = stringBuilder.toString();
		// The start is a fixed 107 characters past the slider marker, and the slice ends before
		// the ad container that follows the slider.
		responseString = responseString.substring(responseString.indexOf("<div class=\"features-slider clearfix\">") + 107, responseString.indexOf("</div><div class=\"dfp-container"));
		String[] elements = responseString.split("<div class=\"features-slider-item  \"><a");
		ArrayList<CardNewsItem> feed = new ArrayList<>();
		for(String el : elements){
			String category = el.substring(el.indexOf("subtitle\">") + 10, el.indexOf("</div><div class=\""));
			String title = el.substring(el.indexOf("\"features-slider-title\">") + 24, el.indexOf("</div><img alt=\"\""));
			// Photo runs from the first src=" to just before the quote that closes it.
			String photo = el.substring(el.indexOf("src=\"") + 5, el.indexOf("></a></div>") - 1);
			// The link ends at the first quote-bracket pair after the chunk start, so the href
			// must come before any other attribute ending that way.
			String link = el.substring(el.indexOf("href=\"") + 6, el.indexOf("\">"));
			// As in getNewsList, the "376x180" suffix becomes the configured "WxH".
			feed.add(new CardNewsItem(category, title, photo.replace("376x180", width + "x" + height), link));
		}
		return feed;
	}
	/**
	 * Returns a news post with title, publication date, counters, lead image, body HTML, parsed
	 * comments and a link to the related game page. Only the page fetch, the section cut, the
	 * title, date, counters, figure and body markers must succeed. The image, game link and
	 * individual comments fall back or are skipped on failure.
	 */
	public static PostItem getPost(String url) throws IOException {
		HttpClient httpClient = new DefaultHttpClient();

		HttpGet httpGet = new HttpGet(site(url));

		HttpResponse httpResponse = httpClient.execute(httpGet);
		InputStream inputStream = httpResponse.getEntity().getContent();
		BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
		StringBuilder stringBuilder = new StringBuilder();
		String bufferedStrChunk = null;
		while((bufferedStrChunk = bufferedReader.readLine()) != null){
			stringBuilder.append(bufferedStrChunk);
		}
		bufferedReader.close();
		httpClient.getConnectionManager().shutdown();
		String page = stringBuilder.toString();
		String gameLink;
		try {
			// The page embeds a script object assignment; the slice keeps its closing brace (+1)
			// so the text parses as a JSON object, and its slug becomes the game page path.
			gameLink = page.substring(page.indexOf("window.PG.game = ") + "window.PG.game = ".length(), page.indexOf("};      </script>") + 1);
			gameLink = "https://www.playground.ru/games/" + new JSONObject(gameLink).optString("slug");
		} catch (Exception e){
			e.printStackTrace();
			gameLink = "";
		}
		// The +10 keeps the closing </article> tag inside the slice.
		String responseString = page.substring(page.indexOf("<article class=\"content_aside-container"), page.indexOf("</article><div class=\"scrollup") + 10);
		int datePos = responseString.indexOf("datetime=\"") + 10;
		int likesPos = responseString.indexOf("</a><span class=\"glyphicon glyphicon-heart\"></span>");
		String image = "";
		try {
			// The lead image is optional: when its markers are missing the exception is swallowed
			// and image stays "". Otherwise the "?800xauto" size is replaced by the configured
			// one.
			image = responseString.substring(responseString.indexOf("<figure><img src=\"") + 18, responseString.indexOf("?800xauto\"alt=\"\"srcset=\"https://i.playground.ru/i/news"));
			image = image + "?" + width + "x" + height;
		} catch (Exception ignored){}
		String title = responseString.substring(responseString.indexOf("itemprop=\"headline\">") + 20, responseString.indexOf("</h1></header>"));
		// Takes a 25-character ISO timestamp and turns every separator into '-':
		// "2019-03-05T12:34:56+03:00" becomes [2019, 03, 05, 12, 34, 56, 03, 00], of which only
		// the first six fields are used.
		String[] d = responseString.substring(datePos, datePos + 25).replace("T", "-").replace("+", "-").replace(":", "-").split("-");
		// The deprecated Date constructor counts years from 1900 and months from 0 and reads the
		// fields in the device's local zone, so the page's UTC offset is dropped.
		Date date = new Date(Integer.parseInt(d[0]) - 1900, Integer.parseInt(d[1]) - 1, Integer.parseInt(d[2]), Integer.parseInt(d[3]), Integer.parseInt(d[4]), Integer.parseInt(d[5]));
		int comments = Integer.parseInt(responseString.substring(responseString.indexOf("icon-comment\"></span>") + 21, likesPos));
		// 51 is the length of the likes marker, so the count starts right after the heart icon
		// span.
		int likes = Integer.parseInt(responseString.substring(likesPos + 51, responseString.indexOf("</div></div></div><div class=\"article-content\"><meta")));
		// htmltext holds the figure image URL, taken up to the alt attribute.
		String htmltext = responseString.substring(responseString.indexOf("</div><figure><img src=\"") + 24, responseString.indexOf("\"alt=\"\"srcset=\""));
		String content = responseString.substring(responseString.indexOf("<div itemprop=\"articleBody\" class=\"js-redirect\">") + 48, responseString.indexOf("</div><div class=\"content-rating-area row clearfix\">"));
		String comms = responseString.substring(responseString.indexOf("<div id=\"comments\" class=\"comments-wall js-redirect \">") + 54, responseString.indexOf("</div><div id=\"commentsPostingArea\""));
		// Comments are separated by the row opener; each chunk is parsed on its own.
		String[] cmts = comms.split("</div><div class=\"comment-row \" ");
		ArrayList<CommentItem> items = new ArrayList<>();
		for(String cmt : cmts){
			try {
				// The id runs from data-id=" to the first quote-bracket pair in the chunk.
				int id = Integer.parseInt(cmt.substring(cmt.indexOf("data-id=\"") + 9, cmt.indexOf("\">")));
				String userurl = cmt.substring(cmt.indexOf("data-original=\"") + 15, cmt.indexOf("\"></a><div class=\"achievments"));
				try {
					userurl = userurl.replace("50x50", user_avatar_size);
					// The site's default avatar is mapped to null, so a missing user picture can
					// be told apart from a real one.
					if (userurl.equals("https://i.playground.ru/a/6GVcY_XY8ySL5wDmPdMVCA.png?" + user_avatar_size)) {
						userurl = null;
					}
					// 28 is the length of the user-profile URL prefix, so the number between it
					// and the next slash is the user id.
					int userId = Integer.parseInt(cmt.substring(cmt.indexOf("https://users.playground.ru/") + 28, cmt.indexOf("/\"><img")));
					String userName = cmt.substring(cmt.indexOf("class=\"user-nickname\">") + 22, cmt.indexOf("</a><span"));
					User user = new User(userurl, userId, userName);
					String message = cmt.substring(cmt.indexOf("<div class=\"comments-content\"><div class=\"inner\">") + 49, cmt.indexOf("</div></div><div class=\"comments-footer"));
					String dateComment = cmt.substring(cmt.indexOf("<time>") + 6, cmt.indexOf("</time>"));
					String qoute = "";
					int qpos = cmt.indexOf("<b data-reply=\"");
					int qtpos = cmt.indexOf("</b><br />");
					// A reply marker found at index 0 is not treated as a quote, because the check
					// is qpos > 0. The quote text starts 25 characters past the marker start and
					// ends at the bold-close line break.
					if (qpos > 0) {
						qpos += 25;
						qoute = cmt.substring(qpos, qtpos);
						// Removes everything from the start of the message through the first
						// bold-close line break (10 characters), leaving only the reply text.
						message = message.replace(message.substring(0, message.indexOf("</b><br />") + 10), "");
					}
					CommentItem commentItem = new CommentItem(id, user, message, dateComment, qoute);
					items.add(commentItem);
				} catch (Exception e){
				}

			} catch (Exception e){
				//do nothing
			}
		}
		// The post id is the URL's hashCode, so the same URL always gives the same id; it may be
		// negative.
		return new PostItem(url.hashCode(), title, date, comments, likes, htmltext, content, items, image, gameLink);
	}
	public static ArrayList<GameItem> getGamesList(int page) throws IOException {
		// Uses the "abc" sort order.
		return getGamesList("abc", page);
	}
	public static ArrayList<GameItem> getGamesList(String sort, int page) throws IOException {
		HttpClient httpClient = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(site("https://www.playground.ru/games/?sort=" + sort + "&p=" + page));
		HttpResponse httpResponse = httpClient.execute(httpGet);
		InputStream inputStream = httpResponse.getEntity().getContent();
		BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
		StringBuilder stringBuilder = new StringBuilder();
		String bufferedStrChunk = null;
		while((bufferedStrChunk = bufferedReader.readLine()) != null){
			stringBuilder.append(bufferedStrChunk);
		}
		bufferedReader.close();
		httpClient.getConnectionManager().shutdown();
		String responseString = stringBuilder.toString();
		try {
			// A page without the item list is reported as an IOException with a user-facing retry
			// message instead of an index exception.
			responseString = responseString.substring(responseString.indexOf("<div class=\"item\">") + 18, responseString.indexOf("<div class=\"scrollup\" title=\"наверх\">"));
		} catch (StringIndexOutOfBoundsException e){
			throw new IOException("Произошла ошибка парсинга страницы. Повторите попытку");
		}
		String[] elements = responseString.split("<div class=\"item\">");
		ArrayList<GameItem> feed = new ArrayList<>();
		for(String element : elements){
			int posTitleStart = element.indexOf("\"><img class=\"media-object\" alt=\"");
			int posTitleEnd = element.indexOf("\" src=\"");
			int dte = element.indexOf("Дата выхода:</span> ") + 20;
			int gnre = element.indexOf("</div><div><span class=\"text-muted\">Жанры:</span>&nbsp;");
			int pltfrm = element.indexOf("</div><div><span class=\"text-muted\">Платформы:</span>&nbsp;");
			// Despite its name, cover holds the item's href, taken up to the title attribute.
			String cover = element.substring(element.indexOf("<a href=\"") + 9, posTitleStart);
			// 33 is the length of the img-and-alt marker, so the title is the alt text.
			String title = element.substring(posTitleStart + 33, posTitleEnd);
			// The image URL is cut before its "?138x192" suffix, so it carries no size.
			String image = element.substring(posTitleEnd + 7, element.indexOf("?138x192"));
			// date is the text between the release-date label, 20 characters long, and the genres
			// row.
			String date = element.substring(dte, gnre);
			String genre = element.substring(gnre + 55, pltfrm);
			float readers = 0;
			String platforms;
			try {
				// 59 is the platforms-row marker length. This first end marker appears when a game
				// block with a rating follows; otherwise the catch uses the other closing
				// sequence.
				platforms = element.substring(pltfrm + 59, element.indexOf("</div></div></div><div class=\"game"));
				try {
					// A missing or non-numeric rating leaves readers at 0.
					readers = Float.parseFloat(element.substring(element.indexOf("<div class=\"readers\"><span class=\"value\">") + 41, element.indexOf("</span><span class=\"text-muted\">оценка")));
				} catch (Exception e){
					//skip
				}
			} catch (Exception e){
				platforms = element.substring(pltfrm + 59, element.indexOf("</div></div></div></div></div>"));
			}
			feed.add(new GameItem(cover, title, image, date, genre, platforms, readers));
		}
		return feed;
	}
	public static ArrayList<GameItem> searchGames(String query){
		// JSONParser does the lookup; a null result yields an empty list.
		JSONArray jsonArray = JSONParser.getJSON(query);
		ArrayList<GameItem> items = new ArrayList<>();
		if(jsonArray == null)
			return items;
		for(int i = 0;i<jsonArray.length();i++){
			JSONObject object = jsonArray.optJSONObject(i);
			String title = object.optString("label");
			// The value field is the game's path slug, turned into a full game page URL.
			String url = "https://www.playground.ru/games/" + object.optString("value") + "/";
			String platforms = object.optString("release");
			// org.json returns NaN from optDouble when estimate is absent or not numeric.
			float estimate = (float) object.optDouble("estimate");
			String image = object.optString("image");
			// Removing "60x83" drops the thumbnail size from the image URL.
			image = image.replace("60x83", "");
			// The release text goes into the fourth constructor slot, the slot getGamesList fills
			// with the release date.
			GameItem item = new GameItem(url, title, image, platforms, "", "", estimate);
			items.add(item);
		}

		return items;
	}
	/**
	 * Returns one game page as a GameItem with title, cover, per-release platform lines, genre
	 * links, description, screenshot URLs and system requirements. Title, cover, description,
	 * releases and genre throw on missing markers; screenshots and requirements keep whatever was
	 * gathered before a failure.
	 */
	public static GameItem getGame(String url) throws IOException {
		HttpClient httpClient = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(site(url));
		HttpResponse httpResponse = httpClient.execute(httpGet);
		InputStream inputStream = httpResponse.getEntity().getContent();
		BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
		StringBuilder stringBuilder = new StringBuilder();
		String bufferedStrChunk;
		while((bufferedStrChunk = bufferedReader.readLine()) != null){
			stringBuilder.append(bufferedStrChunk);
		}
		bufferedReader.close();
		httpClient.getConnectionManager().shutdown();
		String page = stringBuilder.toString();
		String responseString = page.substring(page.indexOf("<div class=\"page-main-column content-layout gp-main-column container\""), page.indexOf("<div id=\"adfox_150953026027693885\" style=\"clear: both;\"></div>"));
		// A span inside the heading is preceded by " | " so its text reads as a separate part of
		// the title.
		String title = responseString.substring(responseString.indexOf("<h1 class=\"gp-game-title\">") + 26, responseString.indexOf("</h1></div>")).replace("<span", " | <span");
		// The cover is the first src in the section, cut before its "?36x50" suffix.
		String image = responseString.substring(responseString.indexOf("src=\"") + 5, responseString.indexOf("?36x50"));
		String fullDesc ;
		// If the hidden full description is present it is used; otherwise the visible description
		// wrapper is taken.
		if(responseString.contains("style=\"display: none\">")) {
			fullDesc = responseString.substring(responseString.indexOf("<div class=\"description\" style=\"display: none\">") + 47, responseString.indexOf("<span class=\"description-cntrl js-gameDescriptionCntrl hidden-xs\">"));
		} else {
			fullDesc = responseString.substring(responseString.indexOf("<div class=\"description-wrapper\">") + 33, responseString.indexOf("</div></div><div class=\"user-profile"));
		}
		// The end marker is searched from the table start, so an earlier card header cannot end
		// the slice first.
		String releases = responseString.substring(responseString.indexOf("<div  class=\"css-table\" style=\"margin-left: 10px\">") + 50, responseString.indexOf("</div><div class=\"gp-game-card-header\">", responseString.indexOf("<div  class=\"css-table\" style=\"margin-left: 10px\">")));
		releases = releases.replaceFirst("<div class=\"css-row\">", "");
		StringBuilder platforms = new StringBuilder();
		for(String el : releases.split("<div class=\"css-row\">")){
			String date = el.substring(el.indexOf("\"css-table-cell platform-date\">") + 31, el.indexOf("<meta itemprop=\"datePublished\""));
			int pos2 = el.lastIndexOf("<meta itemprop=\"gamePlatform\" content=\"");
			int pos3 = 0;
			StringBuilder pf = new StringBuilder();
			// Walks the platform meta tags of one release row. pos3 advances by the 39-character
			// marker length, then jumps to the next tag, until it reaches the last tag, pos2. A
			// row listing PC and PS4 yields "date PC, PS4" plus a newline.
			while(pos3!=pos2){
				if(pos3 != 0)pf.append(", ");
				pos3 += 39;
				pos3 = el.indexOf("<meta itemprop=\"gamePlatform\" content=\"", pos3);
				String d = el.substring(pos3+39, el.indexOf("\">", pos3));
				pf.append(d);
			}
			platforms.append(date);
			platforms.append(" ");
			platforms.append(pf.toString());
			platforms.append("\n");
		}
		// Splitting on </a> and Arrays.toString give "[<a..>Action, <a..>RPG]". The brackets are
		// then turned into a leading space and nothing, and each comma becomes "</a>,", which
		// gives " <a..>Action</a>, <a..>RPG".
		String genre = responseString.substring(responseString.indexOf("<div class=\"genres\">") + 20, responseString.indexOf("</div></div>", responseString.indexOf("<div class=\"genres\">") + 20));
		genre = Arrays.toString(genre.split("</a>"));
		genre = genre.replace("[", " ");
		genre = genre.replace("]", "");
		genre = genre.replace(",", "</a>,");
		ArrayList<String> shots = new ArrayList<>();
		try {
			String screenshots = responseString.substring(responseString.indexOf("<div class=\"carousel-inner\" role=\"listbox\">") + 43, responseString.indexOf("</div><a class=\"left carousel-control\""));
			int pos2 = screenshots.lastIndexOf("src=\"");
			int pos3 = 0;
			// Same walk as the platform loop, over src=" (5 characters); each screenshot URL is
			// cut before "?300x169".
			while (pos3 != pos2) {
				pos3 += 5;
				pos3 = screenshots.indexOf("src=\"", pos3);
				String d = screenshots.substring(pos3 + 5, screenshots.indexOf("?300x169\"", pos3));
				// Integer division comes first: width 320 gives 320 / 7 = 45, times 6 = 270, so
				// the suffix is "?270xH".
				shots.add(d + "?" + (width / 7 * 6) + "x" + height);
			}
		} catch (Exception e){
			//skip an error
		}
		StringBuilder systemRequirements = new StringBuilder();
		try {
			// The table body is cut from after its opening tag to 6 characters before the first
			// </table> that follows, and each </tr> ends one row.
			String syst = responseString.substring(responseString.indexOf("<table class=\"table table-condensed\">") + 37, responseString.indexOf("</table>", responseString.indexOf("<table class=\"table table-condensed\">") + 37) - 6);
			String[] rows = syst.split("</tr>");
			System.out.println(Arrays.toString(rows));
			for (String el : rows) {
				String caption;
				int pos = el.indexOf("nowrap\">");
				// The caption comes from a nowrap cell if present, otherwise from the first
				// text-muted cell.
				if (pos > 0) {
					pos += 8;
					caption = el.substring(pos, el.indexOf("</td>", pos));
				} else {
					pos = el.indexOf("<td class=\"text-muted\">") + 23;
					caption = el.substring(pos, el.indexOf("</td>", pos));
				}
				// The value is the first complete anchor element in the row, closing tag (+4)
				// included.
				el = el.substring(el.indexOf("<a"), el.indexOf("</a>", el.indexOf("<a")) + 4);
				systemRequirements.append(caption);
				systemRequirements.append(" ");
				systemRequirements.append(el);
				systemRequirements.append("<br>");
			}
		} catch (Exception e){}
		// The summary block is used only when its marker is found past index 0; otherwise screen
		// is "".
		String screen = responseString.indexOf("<div class=\"gp-game-summary-requirements block\">") > 0 ? responseString.substring(responseString.indexOf("<div class=\"gp-game-summary-requirements block\">") + 48, responseString.indexOf("</div></div></div>", responseString.indexOf("<div class=\"gp-game-summary-requirements block\">"))) : "";
		return new GameItem(url, title, image, platforms.toString().trim(), genre, "", 0, fullDesc, shots, systemRequirements.toString().trim(), screen);
	}
	/**
	 * Same flow as getPost for article pages, with different section, image, likes and body
	 * markers. It tries several body openings and passes an empty htmltext.
	 */
	public static PostItem getArticle(String url) throws IOException {
		HttpClient httpClient = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(site(url));
		HttpResponse httpResponse = httpClient.execute(httpGet);
		InputStream inputStream = httpResponse.getEntity().getContent();
		BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
		StringBuilder stringBuilder = new StringBuilder();
		String bufferedStrChunk;
		while((bufferedStrChunk = bufferedReader.readLine()) != null){
			stringBuilder.append(bufferedStrChunk);
		}
		bufferedReader.close();
		httpClient.getConnectionManager().shutdown();
		String page = stringBuilder.toString();
		String gameLink;
		try {
			gameLink = page.substring(page.indexOf("window.PG.game = ") + "window.PG.game = ".length(), page.indexOf("};      </script>") + 1);
			gameLink = "https://www.playground.ru/games/" + new JSONObject(gameLink).optString("slug");
		} catch (Exception e){
			e.printStackTrace();
			gameLink = "";
		}
		String responseString = page.substring(page.indexOf("<article class=\"post-page content_aside-container"), page.indexOf("</article><div class=\"scrollup") + 10);
		int datePos = responseString.indexOf("datetime=\"") + 10;
		// Although named cmtPos, this is the position of the likes marker; it ends the comment
		// count and starts the likes count.
		int cmtPos = responseString.indexOf("</a><span class=\"counter-likes\"><span class=\"glyphicon icon-heart\"></span>");
		String image = "";
		try {
			// 58 is the length of the hidden image marker; the "?800xauto" size is replaced by the
			// configured one, and a failure leaves image "".
			image = responseString.substring(responseString.indexOf("style=\"display:none;\"><img itemprop=\"url contentUrl\" src=\"") + 58, responseString.indexOf("?800xauto\" alt=\""));
			image = image + "?" + width + "x" + height;
		} catch (Exception ignored){}
		String title = responseString.substring(responseString.indexOf("itemprop=\"headline\">") + 20, responseString.indexOf("</h1></header>"));
		String[] d = responseString.substring(datePos, datePos + 25).replace("T", "-").replace("+", "-").replace(":", "-").split("-");
		Date date = new Date(Integer.parseInt(d[0]) - 1900, Integer.parseInt(d[1]) - 1, Integer.parseInt(d[2]), Integer.parseInt(d[3]), Integer.parseInt(d[4]), Integer.parseInt(d[5]));
		int comments = Integer.parseInt(responseString.substring(responseString.indexOf("icon-comment\"></span>") + 21, cmtPos));
		// 74 is the length of the likes marker, so parsing starts at the digits after the heart
		// icon.
		int likes = Integer.parseInt(responseString.substring(cmtPos + 74, responseString.indexOf("</span></div></div></div><div class=\"article-content\" id=\"authorsReview\"><meta")));
		// The body ends at the rating area, or at the signature footer on pages without one.
		int contentPos = responseString.indexOf("</div><div class=\"content-rating-area row clearfix\">");
		if(contentPos == -1){
			contentPos = responseString.indexOf("</div><footer class=\"post-signature\">");
		}
		// The body opening is tried in three spellings, the last match of each, with a single
		// space, a double space, then reviewBody. If none is found, lastIndexOf gives -1 and the
		// start becomes the last marker's length minus one.
		int contentPos1 = responseString.lastIndexOf("<div itemprop=\"articleBody\" class=\"js-redirect\">");
		if(contentPos1 == -1){
			contentPos1 = responseString.lastIndexOf("<div  itemprop=\"articleBody\" class=\"js-redirect\">");
			if(contentPos1 == -1){
				contentPos1 = responseString.lastIndexOf("<div  itemprop=\"reviewBody\" class=\"js-redirect\">") + "<div  itemprop=\"reviewBody\" class=\"js-redirect\">".length();
			} else contentPos1 += "<div  itemprop=\"articleBody\" class=\"js-redirect\">".length();
		} else contentPos1 += "<div itemprop=\"articleBody\" class=\"js-redirect\">".length();
		String content = responseString.substring(contentPos1, contentPos);
		// Removing "?180x250" strips that size suffix from URLs inside the body.
		content = content.replace("?180x250", "");
		int commentsposition = responseString.indexOf("<div id=\"comments\" class=\"comments-wall js-redirect \">") + 54;
		String comms = responseString.substring(commentsposition, responseString.indexOf("</div><div id=\"commentsPostingArea\""));
		String[] cmts = comms.split("</div><div class=\"comment-row \" ");
		ArrayList<CommentItem> items = new ArrayList<>();
		for(String cmt : cmts){
			int id;
			try {
				id = cmt.indexOf("data-id=\"") + 9;
			} catch (Exception ignored){
				continue;
			}
			// Any failure while parsing a chunk skips only that comment; the rest keep their
			// order.
			try {
				id = Integer.parseInt(cmt.substring(id, cmt.indexOf("\">")));
				String userurl = cmt.substring(cmt.indexOf("data-original=\"") + 15, cmt.indexOf("\"></a><div class=\"achievments")).replace("50x50", user_avatar_size);
				if (userurl.equals("https://i.playground.ru/a/6GVcY_XY8ySL5wDmPdMVCA.png?" + user_avatar_size)) userurl = null;
				int userid = Integer.parseInt(cmt.substring(cmt.indexOf("https://users.playground.ru/") + 28, cmt.indexOf("/\"><img")));
				String userName = cmt.substring(cmt.indexOf("class=\"user-nickname\">") + 22, cmt.indexOf("</a><span"));
				User user = new User(userurl, userid, userName);
				String message = cmt.substring(cmt.indexOf("<div class=\"comments-content\"><div class=\"inner\">") + 49, cmt.indexOf("</div></div><div class=\"comments-footer"));
				String dateComment = cmt.substring(cmt.indexOf("<time>") + 6, cmt.indexOf("</time>"));
				String qoute = "";
				int qpos = cmt.indexOf("<b data-reply=\"");
				int qtpos = cmt.indexOf("</b><br />");
				if(qpos > 0){
					qpos += 25;
					qoute = cmt.substring(qpos, qtpos);
					message = message.replace(message.substring(0, message.indexOf("</b><br />") + 10), "");
				}
				CommentItem commentItem = new CommentItem(id, user, message, dateComment, qoute);
				items.add(commentItem);
			} catch (Exception e){
				//do nothing
			}
		}
		// The id is the URL's hashCode, as in getPost; htmltext is empty for articles.
		return new PostItem(url.hashCode(), title, date, comments, likes, "", content, items, image, gameLink);

	}

}
