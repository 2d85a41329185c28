/*
 * Stand-in for the games news site that the app scrapes, which these machines can't reach. A small
 * server on the JDK's own HTTP server renders, from a JSON data file, the pages and answers that
 * the app asks for (news list, front page cards, news posts, articles, games list, game pages,
 * game search) in the markup that Api's parsers cut, and serves the placeholder images they name.
 * Links in its pages stay on the site's own origin; the app's playground.site setting sends them
 * here. Run: SiteStandIn DATA.json [PORT]
 */
package site;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

public class SiteStandIn {
    static final String SITE = "https://www.playground.ru";
    static final int NEWS_PAGE = 10, GAMES_PAGE = 30;

    private final JSONObject data;
    private final Set<String> images = new HashSet<>();

    /**
     * Reads the data file; "{img}" in it stands for this server's image address, base + "/i".
     */
    SiteStandIn(String dataFile, String base) throws Exception {
        String text = new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8);
        Matcher m = Pattern.compile("\\{img\\}/([\\w.-]+)").matcher(text);
        while (m.find())
            images.add(m.group(1));
        data = new JSONObject(text.replace("{img}", base + "/i"));
    }

    /**
     * Starts a stand-in on 127.0.0.1 at port, 0 for any free one.
     */
    public static HttpServer start(String dataFile, int port) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new SiteStandIn(dataFile, "http://127.0.0.1:" + server.getAddress().getPort())::handle);
        server.start();
        return server;
    }

    public static void main(String[] args) throws Exception {
        HttpServer server = start(args[0], args.length > 1 ? Integer.parseInt(args[1]) : 8080);
        System.out.println("Site stand-in at http://127.0.0.1:" + server.getAddress().getPort());
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        byte[] body;
        String type = "text/html; charset=utf-8";
        int status = 200;
        try {
            if (path.startsWith("/i/")) {
                body = image(path.substring(3));
                type = "image/png";
            } else {
                String text = page(path.replaceAll("/+$", ""), query == null ? "" : query);
                if (path.startsWith("/api/"))
                    type = "application/json; charset=utf-8";
                body = text.getBytes(StandardCharsets.UTF_8);
            }
        } catch (NotFound e) {
            status = 404;
            body = "<html><body><h1>404</h1></body></html>".getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static class NotFound extends Exception {
    }

    String page(String path, String query) throws Exception {
        if (path.isEmpty())
            return frontPage();
        String[] parts = path.split("/");
        if (parts.length == 2 && parts[1].equals("news"))
            return newsList(param(query, "p", 1));
        if (parts.length == 2 && parts[1].equals("games"))
            return gamesList(param(query, "sort"), param(query, "p", 1));
        if (parts.length == 3 && parts[1].equals("news"))
            return post(find("news", parts[2]), false);
        if (parts.length == 3 && parts[1].equals("articles"))
            return post(find("articles", parts[2]), true);
        if (parts.length == 3 && parts[1].equals("games"))
            return game(find("games", parts[2]));
        if (path.equals("/api/game.search"))
            return search(param(query, "query"));
        throw new NotFound();
    }

    private static String param(String query, String name) throws Exception {
        for (String pair : query.split("&"))
            if (pair.startsWith(name + "="))
                return URLDecoder.decode(pair.substring(name.length() + 1), "UTF-8");
        return "";
    }

    private static int param(String query, String name, int otherwise) throws Exception {
        String value = param(query, name);
        return value.isEmpty() ? otherwise : Integer.parseInt(value);
    }

    private JSONObject find(String list, String slug) throws Exception {
        for (JSONObject item : list(data, list))
            if (item.getString("slug").equals(slug))
                return item;
        throw new NotFound();
    }

    private static List<JSONObject> list(JSONObject item, String name) {
        List<JSONObject> list = new ArrayList<>();
        JSONArray array = item.optJSONArray(name);
        for (int i = 0; array != null && i < array.length(); i++)
            list.add(array.optJSONObject(i));
        return list;
    }

    private static List<String> strings(JSONObject item, String name) {
        List<String> list = new ArrayList<>();
        JSONArray array = item.optJSONArray(name);
        for (int i = 0; array != null && i < array.length(); i++)
            list.add(array.optString(i));
        return list;
    }

    private static <T> List<T> pageOf(List<T> all, int page, int size) throws NotFound {
        if (page < 1 || (page - 1) * size >= all.size())
            throw new NotFound();
        return all.subList((page - 1) * size, Math.min(all.size(), page * size));
    }

    /**
     * Pages carry only the markup that the app's parsers look for, under a bare head, with none of
     * the scripts, styles or menus of the real site's pages.
     */
    private static String html(String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body>" + body
                + "<div class=\"scrollup\" title=\"наверх\"></div></body></html>";
    }

    private String frontPage() throws Exception {
        StringBuilder sb = new StringBuilder("<header class=\"page-header\"><a href=\"" + SITE + "/\">Главная</a></header>");
        // 31 characters stand between the slider's opening tag and its first item, as Api cuts.
        sb.append("<div class=\"features-slider clearfix\"><div class=\"features-carousel\">");
        for (JSONObject card : list(data, "cards"))
            sb.append("<div class=\"features-slider-item  \"><a href=\"").append(card.getString("url"))
                    .append("\"><div class=\"features-slider-subtitle\">").append(card.getString("subtitle"))
                    .append("</div><div class=\"features-slider-title\">").append(card.getString("title"))
                    .append("</div><img alt=\"\" src=\"").append(card.getString("image")).append("?376x180\"></a></div>");
        return html(sb.append("</div></div><div class=\"dfp-container\"></div>").toString());
    }

    private String newsList(int page) throws Exception {
        StringBuilder sb = new StringBuilder("<header class=\"page-header\"><h1>Новости</h1></header>");
        sb.append("<div class=\"module-content news-module\">");
        for (JSONObject news : pageOf(list(data, "news"), page, NEWS_PAGE))
            sb.append("<a class=\"item story-container\" href=\"").append(SITE).append("/news/").append(news.getString("slug"))
                    .append("/\"><div class=\"media\"><img src=\"").append(news.getString("image"))
                    .append("?366x205\" alt=\"\"></div><div class=\"content\"><h2 class=\"tileview-item-header\">").append(news.getString("title"))
                    .append("</h2><div class=\"counters\"><span class=\"counters\"><span class=\"glyphicon icon-comment\"></span>").append(list(news, "comments").size())
                    .append("<span class=\"glyphicon icon-heart\"></span>").append(news.getInt("likes"))
                    .append("</span><time>").append(news.getString("date")).append("</time></div></div></a>");
        return html(sb.append("</div><nav class=\"text-center\"><a href=\"").append(SITE).append("/news/?p=").append(page + 1)
                .append("\">Дальше</a></nav>").toString());
    }

    /**
     * A news post, or an article: both carry the date, the counts, the cover, the body and the
     * comments, each page in its own markup.
     */
    private String post(JSONObject post, boolean article) throws Exception {
        StringBuilder sb = new StringBuilder();
        if (post.has("game"))
            sb.append("<script>window.PG.game = {\"slug\":\"").append(post.getString("game")).append("\"};      </script>");
        sb.append(article ? "<article class=\"post-page content_aside-container\">" : "<article class=\"content_aside-container\">");
        sb.append("<header><h1 itemprop=\"headline\">").append(post.getString("title")).append("</h1></header>");
        sb.append("<div class=\"article-info\"><time datetime=\"").append(post.getString("datetime")).append("\"></time>");
        sb.append("<div class=\"counters\"><div class=\"counters-inner\"><a href=\"#comments\"><span class=\"glyphicon icon-comment\"></span>")
                .append(list(post, "comments").size());
        String image = post.getString("image");
        if (article) {
            sb.append("</a><span class=\"counter-likes\"><span class=\"glyphicon icon-heart\"></span>").append(post.getInt("likes"))
                    .append("</span></div></div></div><div class=\"article-content\" id=\"authorsReview\"><meta itemprop=\"name\" content=\"\">")
                    .append("<div itemprop=\"image\" style=\"display:none;\"><img itemprop=\"url contentUrl\" src=\"").append(image)
                    .append("?800xauto\" alt=\"\"></div>")
                    .append(post.optBoolean("review") ? "<div  itemprop=\"reviewBody\" class=\"js-redirect\">" : "<div itemprop=\"articleBody\" class=\"js-redirect\">")
                    .append(post.getString("body")).append("</div><footer class=\"post-signature\"></footer></div>");
        } else {
            sb.append("</a><span class=\"glyphicon glyphicon-heart\"></span>").append(post.getInt("likes"))
                    .append("</div></div></div><div class=\"article-content\"><meta itemprop=\"name\" content=\"\">")
                    .append("<div class=\"article-image\"></div><figure><img src=\"").append(image)
                    .append("?800xauto\"alt=\"\"srcset=\"https://i.playground.ru/i/news/").append(image.substring(image.lastIndexOf('/') + 1))
                    .append(" 2x\"></figure><div itemprop=\"articleBody\" class=\"js-redirect\">").append(post.getString("body"))
                    .append("</div><div class=\"content-rating-area row clearfix\"></div></div>");
        }
        sb.append("<div id=\"comments\" class=\"comments-wall js-redirect \">");
        for (JSONObject comment : list(post, "comments")) {
            String avatar = comment.optString("avatar", "https://i.playground.ru/a/6GVcY_XY8ySL5wDmPdMVCA.png");
            sb.append("<div class=\"comment-row \" data-id=\"").append(comment.getInt("id")).append("\"><a href=\"https://users.playground.ru/")
                    .append(comment.getInt("user_id")).append("/\"><img class=\"lazy\" data-original=\"").append(avatar)
                    .append("?50x50\"></a><div class=\"achievments\"></div><a class=\"user-nickname\">").append(comment.getString("user"))
                    .append("</a><span class=\"separator\"></span><div class=\"comments-content\"><div class=\"inner\">");
            JSONObject reply = comment.optJSONObject("reply_to");
            // The id of the comment answered takes eight digits, as Api skips it by length.
            if (reply != null)
                sb.append(String.format("<b data-reply=\"%08d\">%s,</b><br />", reply.getInt("id"), reply.getString("user")));
            sb.append(comment.getString("text")).append("</div></div><div class=\"comments-footer\"><time>").append(comment.getString("time"))
                    .append("</time></div></div>");
        }
        sb.append("</div><div id=\"commentsPostingArea\"></div></article>");
        return html(sb.toString());
    }

    private List<JSONObject> sorted(String sort) throws Exception {
        Comparator<JSONObject> order;
        switch (sort) {
            case "time": order = Comparator.comparing((JSONObject g) -> g.optString("released")).reversed(); break;
            case "abc": order = Comparator.comparing((JSONObject g) -> g.optString("title").toLowerCase()); break;
            case "editor": order = Comparator.comparingDouble((JSONObject g) -> -g.optDouble("editor", 0)); break;
            case "user": order = Comparator.comparingDouble((JSONObject g) -> -g.optDouble("rating", 0)); break;
            case "follow": order = Comparator.comparingInt((JSONObject g) -> -g.optInt("followers")); break;
            case "follow_month": order = Comparator.comparingInt((JSONObject g) -> -g.optInt("followers_month")); break;
            default: throw new NotFound();
        }
        List<JSONObject> games = list(data, "games");
        games.sort(order);
        return games;
    }

    private static String links(List<String> names, String separator) {
        StringBuilder sb = new StringBuilder();
        for (String name : names)
            sb.append(sb.length() > 0 ? separator : "").append("<a href=\"").append(SITE).append("/games/?genre=")
                    .append(name.toLowerCase().replace(' ', '_')).append("\">").append(name).append("</a>");
        return sb.toString();
    }

    /**
     * A game's rating sits in a footer; a game with none has no footer.
     */
    private String gamesList(String sort, int page) throws Exception {
        StringBuilder sb = new StringBuilder("<header class=\"page-header\"><h1>Игры</h1></header><div class=\"games-list\">");
        for (JSONObject game : pageOf(sorted(sort), page, GAMES_PAGE)) {
            sb.append("<div class=\"item\"><div class=\"game-card\"><div class=\"media\"><a href=\"").append(SITE).append("/games/").append(game.getString("slug"))
                    .append("/\"><img class=\"media-object\" alt=\"").append(game.getString("title")).append("\" src=\"").append(game.getString("image"))
                    .append("?138x192\"></a><div class=\"media-body\"><div><span class=\"text-muted\">Дата выхода:</span> ").append(game.getString("date"))
                    .append("</div><div><span class=\"text-muted\">Жанры:</span>&nbsp;").append(links(strings(game, "genres"), ", "))
                    .append("</div><div><span class=\"text-muted\">Платформы:</span>&nbsp;").append(String.join(", ", strings(game, "platforms")))
                    .append("</div></div></div>");
            if (game.optDouble("rating", 0) > 0)
                sb.append("<div class=\"game-footer\"><div class=\"readers\"><span class=\"value\">").append(game.getDouble("rating"))
                        .append("</span><span class=\"text-muted\">оценка</span></div></div>");
            sb.append("</div></div>");
        }
        return html(sb.append("</div>").toString());
    }

    private String game(JSONObject game) throws Exception {
        StringBuilder sb = new StringBuilder("<div class=\"page-main-column content-layout gp-main-column container\">");
        sb.append("<div class=\"gp-game-cover\"><img src=\"").append(game.getString("image")).append("?36x50\" alt=\"\"></div>");
        sb.append("<div class=\"gp-game-header\"><h1 class=\"gp-game-title\">").append(game.getString("title"));
        if (game.has("subtitle"))
            sb.append("<span class=\"gp-game-subtitle\">").append(game.getString("subtitle")).append("</span>");
        sb.append("</h1></div><div class=\"gp-game-description\"><div class=\"description-wrapper\">");
        // A game with a teaser shows it, and keeps the whole description hidden beside it.
        if (game.has("teaser"))
            sb.append(game.getString("teaser")).append("<div class=\"description\" style=\"display: none\">").append(game.optString("description"))
                    .append("</div><span class=\"description-cntrl js-gameDescriptionCntrl hidden-xs\">Подробнее</span>");
        else
            sb.append(game.optString("description"));
        sb.append("</div></div><div class=\"user-profile\"></div><div  class=\"css-table\" style=\"margin-left: 10px\">");
        List<JSONObject> releases = list(game, "releases");
        if (releases.isEmpty())
            releases.add(new JSONObject().put("date", game.getString("date")).put("platforms", game.getJSONArray("platforms")));
        for (JSONObject release : releases) {
            sb.append("<div class=\"css-row\"><div class=\"css-table-cell platform-date\">").append(release.getString("date"))
                    .append("<meta itemprop=\"datePublished\" content=\"").append(release.getString("date")).append("\"></div><div class=\"css-table-cell\">");
            for (String platform : strings(release, "platforms"))
                sb.append("<meta itemprop=\"gamePlatform\" content=\"").append(platform).append("\">");
            sb.append(String.join(", ", strings(release, "platforms"))).append("</div></div>");
        }
        sb.append("</div><div class=\"gp-game-card-header\"></div><div class=\"genres\">").append(links(strings(game, "genres"), "")).append("</div></div>");
        List<String> screenshots = strings(game, "screenshots");
        if (!screenshots.isEmpty()) {
            sb.append("<div class=\"carousel slide\"><div class=\"carousel-inner\" role=\"listbox\">");
            for (String shot : screenshots)
                sb.append("<div class=\"item\"><img src=\"").append(shot).append("?300x169\" alt=\"\"></div>");
            sb.append("</div><a class=\"left carousel-control\"></a></div>");
        }
        List<JSONObject> info = list(game, "info");
        if (!info.isEmpty()) {
            sb.append("<table class=\"table table-condensed\">");
            // A caption of several words is kept on one line.
            for (JSONObject row : info)
                sb.append("<tr><td class=\"text-muted").append(row.getString("caption").contains(" ") ? " nowrap\">" : "\">")
                        .append(row.getString("caption")).append("</td><td><a href=\"").append(row.getString("link")).append("\">")
                        .append(row.getString("name")).append("</a></td></tr>");
            sb.append(" </table>");
        }
        if (game.has("requirements"))
            sb.append("<div class=\"gp-game-requirements\"><div class=\"gp-game-summary-requirements block\">").append(game.getString("requirements"))
                    .append("</div></div></div>");
        return html(sb.append("<div id=\"adfox_150953026027693885\" style=\"clear: both;\"></div></div>").toString());
    }

    private String search(String query) throws Exception {
        JSONArray found = new JSONArray();
        for (JSONObject game : list(data, "games"))
            if (!query.isEmpty() && game.getString("title").toLowerCase().contains(query.toLowerCase()))
                found.put(new JSONObject().put("label", game.getString("title")).put("value", game.getString("slug"))
                        .put("release", game.getString("date")).put("estimate", game.optDouble("rating", 0))
                        .put("image", game.getString("image") + "?60x83"));
        return found.toString();
    }

    /**
     * A plain PNG of one colour for each image that the data names.
     */
    private byte[] image(String name) throws Exception {
        if (!images.contains(name))
            throw new NotFound();
        // Every image comes out 160 by 90 in a single colour taken from the hash of its name,
        // whatever picture or size its address names, where the real site serves the picture
        // itself. A size suffix such as ?376x180 never reaches this method, since handle passes on
        // only the path.
        BufferedImage image = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.5f, 0.8f);
        for (int x = 0; x < image.getWidth(); x++)
            for (int y = 0; y < image.getHeight(); y++)
                image.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
