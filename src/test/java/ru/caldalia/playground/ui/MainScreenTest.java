/*
 * Drives the main screen under Robolectric: every test builds MainActivity from a launcher intent,
 * then checks the tabs, the news rows and card carousel, their storage in the app's SQLite tables,
 * the offline fallback and the activities that clicks start. The news list carries three header
 * views ahead of its rows, so adapter positions 0 to 2 are headers (1 is the card RecyclerView, 2
 * the section title) and position 3 is the first news row. Site.start runs before each test, and
 * Site.idleUntil is used wherever a condition has to be waited for rather than asserted at once.
 */
package ru.caldalia.playground.ui;

import android.arch.lifecycle.LifecycleRegistry;
import android.content.ContentValues;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import ru.caldalia.playground.Application;
import ru.caldalia.playground.R;
import ru.caldalia.playground.Site;
import ru.caldalia.playground.ui.games.GamesFragment;
import ru.caldalia.playground.ui.menu.MenuFragment;
import ru.caldalia.playground.ui.news.NewsFragment;
import ru.caldalia.playground.utils.DBHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Set by launch and read by loaded and the assertions; the detach check reassigns it once the
     * fragment's view is rebuilt.
     */
    private MainActivity activity;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        Site.start();
    }

    private void launch() {
        // setup() takes the activity through create, start and resume, so its views and the first
        // tab fragment exist when findViewById runs.
        activity = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        list = activity.findViewById(R.id.listview);
    }

    /**
     * Waits until the adapter holds the three headers plus the given number of news rows and the
     * refresh indicator is off, so loaded(4) waits for a count of 7; the isRefreshing check keeps
     * an unfinished reload from passing.
     */
    private void loaded(int rows) throws Exception {
        SwipeRefreshLayout pull = activity.findViewById(R.id.pullToRefresh);
        Site.idleUntil(() -> list.getAdapter().getCount() == 3 + rows && !pull.isRefreshing());
    }

    /**
     * The tab fragment on screen sits in the host fragment's child manager under the same
     * container id, so the lookup goes through the host first.
     */
    private Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment).getChildFragmentManager().findFragmentById(R.id.nav_host_fragment);
    }

    private String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void startShowsTheNewsTabAndTheTabsSwitch() {
        launch();
        assertSame(activity.getApplication(), Application.getAppContext());
        assertEquals("Playground", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        assertTrue(activity.getSupportActionBar().isShowing());
        BottomNavigationView tabs = activity.findViewById(R.id.nav_view);
        assertEquals(3, tabs.getMenu().size());
        assertTrue(tabs.getMenu().findItem(R.id.navigation_news).isChecked());
        assertTrue(shown() instanceof NewsFragment);

        // Selecting a tab commits a fragment transaction asynchronously; idling the main looper
        // runs it so shown() sees the new fragment.
        tabs.setSelectedItemId(R.id.navigation_games);
        shadowOf(activity.getMainLooper()).idle();
        assertTrue(shown() instanceof GamesFragment);
        assertTrue(tabs.getMenu().findItem(R.id.navigation_games).isChecked());

        tabs.setSelectedItemId(R.id.navigation_menu);
        shadowOf(activity.getMainLooper()).idle();
        assertTrue(shown() instanceof MenuFragment);
        assertEquals("This is notifications fragment", text(shown().getView(), R.id.text_notifications));
    }

    @Test
    public void newsFeedShowsTheSiteAndStoresIt() throws Exception {
        launch();
        loaded(4);
        assertEquals("Новости", ((TextView) list.getAdapter().getView(2, null, list)).getText().toString());
        View row = list.getAdapter().getView(3, null, list);
        assertEquals("Marvel Games покажет что-то интересное на Comic-Con 2019", text(row, R.id.title));
        assertEquals("5 минут назад", text(row, R.id.date));
        assertEquals("2", text(row, R.id.comments_count));
        assertEquals("12", text(row, R.id.likes_count));
        // The header at position 1 is the horizontal card list, holding five cards for this feed.
        RecyclerView cards = (RecyclerView) list.getAdapter().getView(1, null, list);
        assertEquals(5, cards.getAdapter().getItemCount());

        // Pull-to-refresh loads again; the rows are updated in place, not stored twice.
        SwipeRefreshLayout pull = activity.findViewById(R.id.pullToRefresh);
        // SwipeRefreshLayout has no public way to fire its listener, so the private field is read
        // and onRefresh called directly, skipping the gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh();
        // Because the gesture was skipped, the indicator being on shows the listener turns it on
        // itself.
        assertTrue(pull.isRefreshing());
        loaded(4);
        // Still three headers after the reload, so the refresh does not add the header views a
        // second time.
        assertEquals(3, list.getHeaderViewsCount());
        SQLiteDatabase db = new DBHelper(activity).getReadableDatabase();
        // Polled rather than asserted once, so database writes that land after the list has filled
        // still count.
        Site.idleUntil(() -> count(db, "newslist") == 4 && count(db, "cardlist") == 5);
        db.close();

        // A view made again for the same fragment loads again, and the old view's observers are gone.
        Fragment news = shown();
        // commitNow on detach and then attach tears down and rebuilds the fragment's view
        // synchronously, so the old list is gone and must be looked up again.
        news.getFragmentManager().beginTransaction().detach(news).commitNow();
        news.getFragmentManager().beginTransaction().attach(news).commitNow();
        list = news.getView().findViewById(R.id.listview);
        loaded(4);
        assertEquals(0, ((LifecycleRegistry) news.getLifecycle()).getObserverCount());
    }

    private static long count(SQLiteDatabase db, String table) {
        return DatabaseUtils.queryNumEntries(db, table);
    }

    @Test
    public void offlineShowsTheStoredNewsAndTheToast() throws Exception {
        // Rows are written before launch through the app's own DBHelper, and the database is
        // closed so the activity opens it afresh.
        SQLiteDatabase db = new DBHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        ContentValues news = new ContentValues();
        news.put("id", 1);
        news.put("url", "https://www.playground.ru/news/stored-1/");
        news.put("name", "Сохранённая новость");
        news.put("date", "вчера в 08:00");
        news.put("cover_image", "http://127.0.0.1:1/i/stored.png");
        news.put("comments", 3);
        news.put("likes", 4);
        news.put("time", 1000L);
        db.insert("newslist", null, news);
        ContentValues card = new ContentValues();
        card.put("id", 2);
        card.put("url", "https://www.playground.ru/news/stored-1/");
        card.put("title", "Сохранённая карточка");
        card.put("subtitle", "Новости");
        card.put("image", "http://127.0.0.1:1/i/stored.png");
        db.insert("cardlist", null, card);
        db.close();

        // Both launch and the wait run inside Site.offline; return null only gives the lambda the
        // value it has to return.
        Site.offline(() -> {
            launch();
            Site.idleUntil(() -> "Произошла ошибка, возможно вы не подключены к сети.".equals(ShadowToast.getTextOfLatestToast()));
            return null;
        });
        // Three headers plus the one stored news row.
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("Сохранённая новость", text(list.getAdapter().getView(3, null, list), R.id.title));
        assertEquals(1, ((RecyclerView) list.getAdapter().getView(1, null, list)).getAdapter().getItemCount());
    }

    @Test
    public void aNewsRowOpensItsPost() throws Exception {
        launch();
        loaded(4);
        // Position 4 is the second news row, since position 3 is the first.
        View row = list.getAdapter().getView(4, null, list);
        list.performItemClick(row, 4, 0);
        Intent post = shadowOf(activity).getNextStartedActivity();
        assertEquals(PostFullActivity.class.getName(), post.getComponent().getClassName());
        assertEquals("https://www.playground.ru/news/vyshel_trejler_dopolneniya-61078/", post.getStringExtra("url"));
        assertEquals("Вышел трейлер дополнения", post.getStringExtra("title"));
        assertEquals(4, post.getIntExtra("likes", -1));
        assertEquals(0, post.getIntExtra("comments", -1));
        // The image URL carries the screen width and half of it as a size suffix: with widthPixels
        // 320 it ends in "/i/news2.png?320x160", and an odd width is halved downward by integer
        // division.
        assertTrue(post.getStringExtra("image_url").endsWith("/i/news2.png?" + activity.getResources().getDisplayMetrics().widthPixels + "x" + activity.getResources().getDisplayMetrics().widthPixels / 2));
        // The headers take positions 0 to 2.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 0);
        // Clicking a header starts nothing, so no next started activity is queued.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aCardOpensByItsSubtitle() throws Exception {
        launch();
        loaded(4);
        RecyclerView cards = (RecyclerView) list.getAdapter().getView(1, null, list);
        Map<String, Intent> opened = new HashMap<>();
        for (int i = 0; i < cards.getAdapter().getItemCount(); i++) {
            // Each card gets a fresh holder of view type 0, is bound to position i and clicked;
            // getNextStartedActivity consumes the intent, so each pass reads only its own.
            RecyclerView.ViewHolder card = cards.getAdapter().createViewHolder(cards, 0);
            cards.getAdapter().bindViewHolder(card, i);
            card.itemView.performClick();
            // Intents are keyed by subtitle, so the five subtitles must differ or a later card
            // would overwrite an earlier entry.
            opened.put(text(card.itemView, R.id.subtitle), shadowOf(activity).getNextStartedActivity());
        }
        assertEquals(PostFullActivity.class.getName(), opened.get("Новости").getComponent().getClassName());
        // News cards send type false and the article kinds below send true, the same extra
        // PostTest sets to open an article.
        assertTrue(!opened.get("Новости").getBooleanExtra("type", false));
        for (String article : new String[]{"Обзоры", "Статьи"}) {
            assertEquals(PostFullActivity.class.getName(), opened.get(article).getComponent().getClassName());
            assertTrue(opened.get(article).getBooleanExtra("type", false));
        }
        // Video and blog cards leave the app with a VIEW intent on their URL instead of opening
        // PostFullActivity.
        assertEquals(Intent.ACTION_VIEW, opened.get("Видео").getAction());
        assertEquals("https://video.playground.ru/61090/ld/61090.mp4", opened.get("Видео").getDataString());
        assertEquals("https://www.playground.ru/blogs/moj_pervyj_rejd-777/", opened.get("Блоги").getDataString());
    }
}
