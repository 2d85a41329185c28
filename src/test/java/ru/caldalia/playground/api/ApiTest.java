/*
 * Runs Api's fetch-and-parse methods against the local test site, started in setUp. It checks the
 * news list and cards, posts with comments, articles, the games list and a game page, and the game
 * search, including while offline. It also checks how NewsListItem reads relative dates and sorts,
 * and how PostItem turns video players into links. Page URLs are compared in full against the
 * public host. Image URLs carry the local server's address, so they are compared by their endings.
 */
package ru.caldalia.playground.api;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import ru.caldalia.playground.Application;
import ru.caldalia.playground.Site;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Api's parsers on the stand-in's pages, and the rules of the items they make.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiTest {
    /**
     * Page URLs come back under this host even though requests go to the local server.
     */
    private static final String SITE = "https://www.playground.ru";
    private String size;

    @Before
    public void setUp() throws Exception {
        Site.start();
        // The "WxH" suffix that Api appends to image URLs, built from Api's own sizes so the
        // checks follow whatever width and height it uses.
        size = Api.width + "x" + Api.height;
    }

    @Test
    public void theNewsListAndTheCardsParse() throws Exception {
        List<NewsListItem> news = Api.getNewsList();
        assertEquals(4, news.size());
        NewsListItem first = news.get(0);
        assertEquals(SITE + "/news/marvel_games_pokazhet_chto_to_interesnoe_na_comic_con_2019-61079/", first.getUrl());
        assertEquals("Marvel Games покажет что-то интересное на Comic-Con 2019", first.getName());
        assertEquals("5 минут назад", first.getDate());
        assertTrue(first.getCover_image().endsWith("/i/news1.png?" + size));
        assertEquals(2, first.getComments());
        assertEquals(12, first.getLikes());
        assertEquals(31, news.get(3).getLikes());

        List<CardNewsItem> cards = Api.getIntersting();
        assertEquals(5, cards.size());
        assertEquals("Обзоры", cards.get(1).getSubtitle());
        assertEquals("Обзор «Звёздного рейда»", cards.get(1).getTitle());
        assertEquals(SITE + "/articles/obzor_zvezdnogo_rejda-5001/", cards.get(1).getUrl());
        assertTrue(cards.get(1).getImage().endsWith("/i/review1.png?" + size));
        // hashCode depends only on the url: a card with empty other fields but the same url must
        // hash alike, which keeps its row key the same.
        assertEquals(new CardNewsItem("", "", "", cards.get(1).getUrl()).hashCode(), cards.get(1).hashCode());
    }

    @Test
    public void newsDatesReadEveryFormAndSortNewestFirst() {
        // now is read before the items are built; each getTime is compared with a 2000 ms delta to
        // allow for the time passing in between.
        long now = System.currentTimeMillis();
        NewsListItem minutes = new NewsListItem("a", "", "5 минут назад", "", 0, 0);
        // Five minutes ago is now minus 5 * 60 * 1000 = 300000 ms.
        assertEquals(now - 5 * 60 * 1000, minutes.getTime(), 2000);
        assertEquals(now - 60 * 1000, new NewsListItem("b", "", "1 минуту назад", "", 0, 0).getTime(), 2000);
        assertEquals(now - 2 * 60 * 60 * 1000, new NewsListItem("b", "", "2 часа назад", "", 0, 0).getTime(), 2000);
        // Three days is 3 * 24 * 60 * 60 * 1000 = 259200000 ms, still within int range.
        assertEquals(now - 3 * 24 * 60 * 60 * 1000, new NewsListItem("b", "", "3 дня назад", "", 0, 0).getTime(), 2000);
        // A form that none of the rules reads keeps the current time.
        assertEquals(now, new NewsListItem("b", "", "только что", "", 0, 0).getTime(), 2000);

        Calendar today = Calendar.getInstance();
        // A "today at" form keeps today's date and takes the given hour and minute.
        today.setTimeInMillis(new NewsListItem("c", "", "сегодня в 10:15", "", 0, 0).getTime());
        assertEquals(10, today.get(Calendar.HOUR_OF_DAY));
        assertEquals(15, today.get(Calendar.MINUTE));
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_YEAR), today.get(Calendar.DAY_OF_YEAR));

        Calendar yesterday = Calendar.getInstance();
        yesterday.setTimeInMillis(new NewsListItem("d", "", "вчера в 18:40", "", 0, 0).getTime());
        Calendar expected = Calendar.getInstance();
        // Calendar.add rolls over month and year ends, so the expected day is right on the first
        // of a month too.
        expected.add(Calendar.DAY_OF_YEAR, -1);
        assertEquals(expected.get(Calendar.DAY_OF_YEAR), yesterday.get(Calendar.DAY_OF_YEAR));
        assertEquals(18, yesterday.get(Calendar.HOUR_OF_DAY));

        Calendar march = Calendar.getInstance();
        // A day-and-month form without a year takes the current year.
        march.setTimeInMillis(new NewsListItem("e", "", "12 марта в 09:00", "", 0, 0).getTime());
        assertEquals(Calendar.getInstance().get(Calendar.YEAR), march.get(Calendar.YEAR));
        assertEquals(Calendar.MARCH, march.get(Calendar.MONTH));
        assertEquals(12, march.get(Calendar.DAY_OF_MONTH));
        assertEquals(9, march.get(Calendar.HOUR_OF_DAY));

        List<NewsListItem> list = new ArrayList<>();
        // The seven-argument constructor is given the time directly; all four share one date text,
        // so the order depends only on that time.
        list.add(new NewsListItem("old", "", "вчера в 18:40", "", 0, 0, now - 100000));
        list.add(new NewsListItem("new", "", "вчера в 18:40", "", 0, 0, now));
        // 30L keeps the product in long: 30 * 24 * 60 * 60 * 1000 = 2592000000 would overflow
        // int's 2147483647.
        list.add(new NewsListItem("month", "", "вчера в 18:40", "", 0, 0, now - 30L * 24 * 60 * 60 * 1000));
        list.add(new NewsListItem("mid", "", "вчера в 18:40", "", 0, 0, now - 50000));
        // Newest first: new (now), mid (now - 50000), old (now - 100000), month (now - 30 days).
        Collections.sort(list);
        assertEquals("new", list.get(0).getUrl());
        assertEquals("old", list.get(2).getUrl());
        assertEquals("month", list.get(3).getUrl());
    }

    @Test
    public void aPostParsesWithItsCommentsAndGame() throws Exception {
        PostItem post = Api.getPost(SITE + "/news/marvel_games_pokazhet_chto_to_interesnoe_na_comic_con_2019-61079/");
        assertEquals("Marvel Games покажет что-то интересное на Comic-Con 2019", post.getTitle());
        // This Date constructor counts the year from 1900 and the month from zero.
        assertEquals(new Date(119, 6, 18, 12, 30, 0), post.getDate());
        assertEquals(2, post.getComments_count());
        assertEquals(12, post.getLikes_count());
        assertTrue(post.getPhoto().endsWith("/i/news1.png?" + size));
        assertEquals(SITE + "/games/zvezdnyj_rejd", post.getGame_url());
        // The first two items are a comment and a reply to it.
        CommentItem comment = post.getItems().get(0), reply = post.getItems().get(1);
        assertEquals(10000001, comment.getId());
        assertEquals("Вася", comment.getUser().getUsername());
        assertTrue(comment.getUser().getUser_avatar().endsWith("/i/avatar7.png?50x50"));
        assertEquals("Ждём <b>анонс</b>!", comment.getHtml());
        // A comment that replies to no one has an empty reply_to, which CommentsAdapter hides; a
        // user without an avatar gives null, which it clears.
        assertEquals("", comment.getReply_to());
        assertEquals("3 минуты назад", comment.getTime());
        assertNull(reply.getUser().getUser_avatar());
        assertEquals("Вася,", reply.getReply_to());
        assertEquals("И я жду.", reply.getHtml());

        // A post with no game link gives an empty game url, not null.
        assertEquals("", Api.getPost(SITE + "/news/skidki_nedeli-61077/").getGame_url());
    }

    @Test
    public void articlesParseWithEachBodyMarker() throws Exception {
        PostItem review = Api.getArticle(SITE + "/articles/obzor_zvezdnogo_rejda-5001/");
        assertEquals("Обзор «Звёздного рейда»", review.getTitle());
        assertEquals(1, review.getComments_count());
        assertEquals(25, review.getLikes_count());
        assertTrue(review.getPhoto().endsWith("/i/review1.png?" + size));
        // The article's image now points at the site address that Api uses; its port is read from
        // the running server, so it is matched by \d+.
        assertTrue(review.getHtml(), review.getHtml().matches("<p>Космос, рейды и немного тактики\\.</p><img src=\"http://127\\.0\\.0\\.1:\\d+/i/review_shot\\.png\">"));
        assertEquals("Игорь", review.getItems().get(0).getUser().getUsername());

        PostItem article = Api.getArticle(SITE + "/articles/istoriya_zhanra-5002/");
        assertEquals("<p>Как всё начиналось.</p>", article.getHtml());
        assertEquals("", article.getGame_url());
        assertEquals(new Date(119, 6, 10, 11, 0, 0), article.getDate());
    }

    @Test
    public void videoPlayersBecomeLinksToTheirMp4() {
        // A player element carries the video's id in data-id and its poster in data-image.
        String span = "<p>Смотрите трейлер ниже, он короткий.</p><span id=\"videoplayerContainer-1\" class=\"videoplayer-component videoplayer-container\" data-id=\"61001\" data-image=\"http://img/1.jpg\" data-quality=\"240,360,480\" data-count=\"6\"></span>";
        String html = post(span + "<div class=\"spoiler-controll\">Спойлер</div>конец").getHtml();
        // The player becomes a link to the id's mp4 around its poster at 800x450, the spoiler
        // control and its label are dropped, and the closing </span> stays.
        assertEquals("<p>Смотрите трейлер ниже, он короткий.</p><a class=\"user-content-image\" href=\"https://video.playground.ru/61001/ed/61001.mp4\" target=\"_blank\"><img src=\"http://img/1.jpg\" width=\"800\" height=\"450\"></a></span>конец", html);

        String div = "<p>Смотрите трейлер ниже, он короткий.</p><div id=\"videoplayerContainer-2\" class=\"videoplayer-component\"data-id=\"61002\"data-image=\"http://img/2.jpg\"data-quality=\"240\"data-count=\"6\"></div>";
        // When the attributes have no spaces between them, the same rewrite holds, and the poster
        // also gets a ?800x450 suffix.
        assertEquals("<p>Смотрите трейлер ниже, он короткий.</p><a class=\"user-content-image\" href=\"https://video.playground.ru/61002/ed/61002.mp4\" target=\"_blank\"><img src=\"http://img/2.jpg?800x450\" width=\"800\" height=\"450\"></a></div>", post(div).getHtml());

        // A second player with a non-numeric id and another poster: both must become links, and no
        // opening player tag may remain.
        String two = span + "<p>И ещё один</p>" + span.substring(span.indexOf("<span")).replace("61001", "7a02b9a05b").replace("1.jpg", "3.jpg");
        String both = post(two).getHtml();
        assertTrue(both, both.contains("61001/ed/61001.mp4") && both.contains("7a02b9a05b/ed/7a02b9a05b.mp4") && !both.contains("<span id"));
        // HTML without a player passes through unchanged.
        assertEquals("<p>Без видео</p>", post("<p>Без видео</p>").getHtml());
    }

    private static PostItem post(String html) {
        // A PostItem built straight from html; its getHtml shows the rewrite with no request made.
        return new PostItem(1, "", new Date(), 0, 0, "", html, new ArrayList<CommentItem>(), "", "");
    }

    @Test
    public void theGamesListParsesBothCardLayouts() throws Exception {
        List<GameItem> games = Api.getGamesList(1);
        assertEquals(30, games.size());
        GameItem unrated = null, city = null;
        for (GameItem game : games) {
            if (game.getName().equals("Cobalt Run")) unrated = game;
            if (game.getName().equals("Город теней")) city = game;
        }
        // A game without a rating reads 0.
        assertEquals(0, unrated.getRaiting(), 0);
        assertEquals("Xbox One, PS4", unrated.getPlatforms_html());
        assertEquals("17 сентября 2016", unrated.getRelease_date());
        assertEquals(7.7f, city.getRaiting(), 0);
        assertEquals("Switch, PS4", city.getPlatforms_html());
        assertEquals(SITE + "/games/gorod_tenej/", city.getUrl());
        assertTrue(city.getPhoto_url().endsWith("/i/game2.png"));
        assertTrue(city.getGenres_html(), city.getGenres_html().matches("<a href=\"[^\"]+\">Приключения</a>, <a href=\"[^\"]+\">Экшен</a>"));
        // The "abc" query has two games on page 2, and page 3 must fail with an IOException that
        // carries the parser's message.
        assertEquals(2, Api.getGamesList("abc", 2).size());
        try {
            Api.getGamesList("abc", 3);
            // Reached only when no exception was thrown.
            fail();
        } catch (IOException e) {
            assertEquals("Произошла ошибка парсинга страницы. Повторите попытку", e.getMessage());
        }
    }

    @Test
    public void aGamePageParses() throws Exception {
        GameItem game = Api.getGame(SITE + "/games/zvezdnyj_rejd/");
        // The name keeps the subtitle's span markup as it stands.
        assertEquals("Звёздный рейд | <span class=\"gp-game-subtitle\">Star Raid</span>", game.getName());
        assertTrue(game.getPhoto_url().endsWith("/i/game1.png"));
        assertTrue(game.getDescription(), game.getDescription().startsWith("<p>Космическая тактика о рейдах."));
        // The release dates for each set of platforms are joined by a newline.
        assertEquals("12 мая 2019 PC, PS4\n3 сентября 2019 Switch", game.getRelease_date());
        assertEquals(3, game.getLinks().size());
        // Screenshots are sized to width / 7 * 6 by height with integer division: for example a
        // width of 1080 gives 154 * 6 = 924.
        assertTrue(game.getLinks().get(2).endsWith("/i/shot3.png?" + (Api.width / 7 * 6) + "x" + Api.height));
        assertTrue(game.getDopInfo(), game.getDopInfo().matches("Разработчик <a href=\"[^\"]+\">North Forge</a><br>Дата анонса <a href=\"[^\"]+\">2018</a><br>"));
        assertEquals("<b>Минимальные:</b> Windows 10, 8 ГБ ОЗУ", game.getRequirements());

        GameItem city = Api.getGame(SITE + "/games/gorod_tenej/");
        assertEquals("Город теней", city.getName());
        assertEquals("<p>Нуарный детектив в городе, где всегда ночь.</p>", city.getDescription());
        assertTrue(city.getGenres_html(), city.getGenres_html().matches(" <a href=\"[^\"]+\">Приключения</a>, <a href=\"[^\"]+\">Экшен"));
        // A game page without developer details or requirements gives empty strings.
        assertEquals("", city.getDopInfo());
        assertEquals("", city.getRequirements());
    }

    @Test
    public void theGameSearchAsksTheSite() throws Exception {
        List<GameItem> found = Api.searchGames("ГОР");
        assertEquals(1, found.size());
        assertEquals(SITE + "/games/gorod_tenej/", found.get(0).getUrl());
        assertEquals("12 июня 2019", found.get(0).getRelease_date());
        assertEquals(7.7f, found.get(0).getRaiting(), 0);
        // The search result's photo url ends in a bare "?", with no size after it.
        assertTrue(found.get(0).getPhoto_url().endsWith("/i/game2.png?"));
        assertTrue(Api.searchGames("нет такой").isEmpty());
        // With the site stopped, the search gives an empty list rather than throwing.
        assertTrue(Site.offline(() -> Api.searchGames("гор")).isEmpty());
    }

    @Test
    public void theCommandLineFetchesAPost() throws Exception {
        // Passes as long as main throws nothing with no arguments.
        Application.main(new String[0]);
    }
}
