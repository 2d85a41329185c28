/*
 * Drives the games screens under Robolectric against the local test site. It covers list paging,
 * the sort dialog, search and pull-to-refresh, and a game's page with its links, share and
 * gallery. It also covers the photo viewer's swipe, save and share, links opened from outside the
 * app, and handing a link on to a browser. The games list has two header rows, so helpers offset
 * positions by 2. Private listener fields are read by reflection, so scrolling and pulling can be
 * simulated without touching the screen.
 */
package ru.caldalia.playground.ui;

import android.app.DownloadManager;
import android.arch.lifecycle.LiveData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import ru.caldalia.playground.R;
import ru.caldalia.playground.Site;
import ru.caldalia.playground.api.GameItem;
import ru.caldalia.playground.ui.games.GamesViewModel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GamesTest {
    /**
     * Set by openGamesTab; tests that don't call it leave activity and list null.
     */
    private MainActivity activity;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        Site.start();
    }

    /**
     * Builds MainActivity, switches to the games tab, runs the looper so the switch takes effect,
     * then waits for the first 30 games.
     */
    private void openGamesTab() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) activity.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_games);
        shadowOf(activity.getMainLooper()).idle();
        list = activity.findViewById(R.id.gameslistview);
        rows(30);
    }

    private void rows(int count) throws Exception {
        // The two extra rows are headers; position 1 is the search box.
        Site.idleUntil(() -> list.getAdapter().getCount() == 2 + count);
    }

    private String name(int row) {
        return ((GameItem) list.getAdapter().getItem(2 + row)).getName();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void theGamesListPagesAndSorts() throws Exception {
        openGamesTab();
        // The games tab hides the action bar.
        assertFalse(activity.getSupportActionBar().isShowing());
        assertEquals("Aurora Drift", name(0));
        View row = list.getAdapter().getView(2, null, list);
        assertEquals("Aurora Drift", text(row, R.id.name));
        assertTrue(text(row, R.id.platforms).startsWith("Платформы: "));

        // At the end of the list the next page loads, once.
        Field scroll = AbsListView.class.getDeclaredField("mOnScrollListener");
        // mOnScrollListener is private in AbsListView, so it is read by reflection to call
        // onScroll directly.
        scroll.setAccessible(true);
        AbsListView.OnScrollListener listener = (AbsListView.OnScrollListener) scroll.get(list);
        // 25 + 5 = 30 reaches the end of 32 rows (30 games plus 2 headers), so page 2 loads and
        // adds two games, giving 34.
        listener.onScroll(list, 25, 5, 32);
        rows(32);
        // Reaching the end again, then a repeat of the old scroll, must start no further load.
        listener.onScroll(list, 27, 5, 34);
        listener.onScroll(list, 25, 5, 32);
        // The sleep gives any wrongly started load time to post, so the unchanged 34 isn't just a
        // load still in flight.
        Thread.sleep(200);
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(34, list.getAdapter().getCount());

        activity.findViewById(R.id.sort).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Six sort options; "▶   " marks the current one, here the alphabetical order.
        assertEquals(6, dialog.getListView().getAdapter().getCount());
        assertEquals("▶   По алфавиту", dialog.getListView().getAdapter().getItem(1));
        // Choosing option 0 reloads page 1 in the new order: 32 rows with "Гром и сталь" first.
        dialog.getListView().performItemClick(null, 0, 0);
        Site.idleUntil(() -> list.getAdapter().getCount() == 32 && name(0).equals("Гром и сталь"));
        // The new order pages again from its own page 2.
        listener.onScroll(list, 25, 5, 32);
        rows(32);
        activity.findViewById(R.id.sort).performClick();
        // After the change, option 0 carries the marker.
        assertEquals("▶   По дате выхода", ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter().getItem(0));
    }

    @Test
    public void eachRequestAnswersItsOwnPageAndACutFailureShowsTheParsersMessage() throws Exception {
        // Used without an activity: two LiveData requests for pages 1 and 2 of "abc" must each get
        // their own page.
        GamesViewModel model = new GamesViewModel();
        LiveData<ArrayList<GameItem>> first = model.getList(1, "abc"), second = model.getList(2, "abc");
        Site.idleUntil(() -> first.getValue() != null && second.getValue() != null);
        assertEquals(30, first.getValue().size());
        assertEquals(2, second.getValue().size());
        // The returned LiveData is not checked: the failure of page 3 must surface as a toast with
        // the parser's message.
        model.getList(3, "abc");
        Site.idleUntil(() -> "Произошла ошибка парсинга страницы. Повторите попытку".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void searchShowsMatchesAndAnEmptyBoxReloads() throws Exception {
        openGamesTab();
        // Position 1 is the search box; setting its text starts a search.
        EditText box = (EditText) list.getAdapter().getView(1, null, list);
        box.setText("гор");
        // Three rows are the two headers plus the one match.
        Site.idleUntil(() -> list.getAdapter().getCount() == 3 && name(0).equals("Город теней"));
        // Pull-to-refresh keeps the results while the query stays in the box.
        SwipeRefreshLayout pull = activity.findViewById(R.id.pullToRefresh);
        // mListener is private in SwipeRefreshLayout, so onRefresh is called through it directly.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh();
        Site.idleUntil(() -> !pull.isRefreshing());
        assertEquals(3, list.getAdapter().getCount());
        // With no match, a toast shows and only the two headers remain.
        box.setText("zzz");
        Site.idleUntil(() -> "Запрос не дал результатов!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, list.getAdapter().getCount());
        // Clearing the box brings back the first page of 30 games.
        box.setText("");
        rows(30);
    }

    @Test
    public void aGameShowsItsPageAndItsPhotos() throws Exception {
        openGamesTab();
        int row = 0;
        // If the game is missing, getItem runs past the end and the test fails there.
        while (!name(row).equals("Звёздный рейд"))
            row++;
        // A click on the row must start GameFullActivity with the game's url and raiting as
        // extras.
        list.performItemClick(list.getAdapter().getView(2 + row, null, list), 2 + row, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://www.playground.ru/games/zvezdnyj_rejd/", intent.getStringExtra("url"));
        assertEquals(6.8f, intent.getFloatExtra("raiting", 0), 0);
        GameFullActivity game = Robolectric.buildActivity(GameFullActivity.class, intent).setup().get();
        // The progress bar going GONE marks that the page has loaded.
        Site.idleUntil(() -> game.findViewById(R.id.progressbar).getVisibility() == View.GONE);
        assertEquals("Звёздный рейд | Star Raid", text(game.getWindow().getDecorView(), R.id.title));
        // The action bar takes the name up to " | " and keeps the trailing space.
        assertEquals("Звёздный рейд ", game.getSupportActionBar().getTitle());
        assertEquals("Дата выхода и платформы:\n12 мая 2019 PC, PS4\n3 сентября 2019 Switch", text(game.getWindow().getDecorView(), R.id.date));
        assertEquals("Жанры:\nRPG", text(game.getWindow().getDecorView(), R.id.ganres));
        TextView description = game.findViewById(R.id.description);
        // The layout's text is what is drawn, after any transformation, so the displayed links are
        // read there, including those made from bare addresses.
        Spanned shown = (Spanned) description.getLayout().getText();
        URLSpan[] links = shown.getSpans(0, shown.length(), URLSpan.class);
        // getSpans gives no order by position, so the links are sorted by their starts.
        Arrays.sort(links, (a, b) -> shown.getSpanStart(a) - shown.getSpanStart(b));
        assertEquals(2, links.length);
        assertEquals("https://www.playground.ru/games/gorod_tenej/", links[0].getURL());
        assertEquals("http://www.example.org", links[1].getURL());
        // trim drops the newline that the final <br> leaves.
        assertEquals("Разработчик North Forge\nДата анонса 2018", text(game.getWindow().getDecorView(), R.id.dop).trim());
        assertEquals("Минимальные: Windows 10, 8 ГБ ОЗУ", text(game.getWindow().getDecorView(), R.id.requirements));
        game.findViewById(R.id.share_button).performClick();
        // Share goes through a chooser, whose EXTRA_INTENT holds the share intent with the game's
        // url as its text.
        assertEquals("https://www.playground.ru/games/zvezdnyj_rejd/", shadowOf(game).getNextStartedActivity().<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));

        LinearLayout screens = game.findViewById(R.id.screen_container);
        // The gallery is the last child of screen_container.
        RecyclerView gallery = (RecyclerView) screens.getChildAt(screens.getChildCount() - 1);
        assertEquals(3, gallery.getAdapter().getItemCount());
        RecyclerView.ViewHolder shot = gallery.getAdapter().createViewHolder(gallery, 0);
        // Binding position 1 and clicking it must open the photo viewer at that photo.
        gallery.getAdapter().bindViewHolder(shot, 1);
        shot.itemView.performClick();
        Intent photos = shadowOf(game).getNextStartedActivity();
        ArrayList<String> urls = photos.getStringArrayListExtra("photos");
        assertEquals(3, urls.size());
        int width = game.getResources().getDisplayMetrics().widthPixels;
        // For example, a width of 480 gives 480 / 7 * 6 = 408 and 480 / 2 = 240, so "?408x240".
        assertTrue(urls.get(1), urls.get(1).endsWith("/i/shot2.png?" + (width / 7 * 6) + "x" + width / 2));

        PhotoViewActivity viewer = Robolectric.buildActivity(PhotoViewActivity.class, photos).setup().get();
        // The subtitle is the photo's position counted from 1, out of the total.
        assertEquals("2 из 3", viewer.getSupportActionBar().getSubtitle());
        ViewPager pager = viewer.findViewById(R.id.pager);
        assertEquals(1, pager.getCurrentItem());
        // A tap hides the toolbar and the tabs bar, and a second tap shows them again.
        pager.getChildAt(0).performClick();
        assertEquals(View.GONE, viewer.findViewById(R.id.toolbar).getVisibility());
        assertEquals(View.GONE, viewer.findViewById(R.id.tabs_bar).getVisibility());
        pager.getChildAt(0).performClick();
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.tabs_bar).getVisibility());

        pager.setCurrentItem(2);
        assertEquals("3 из 3", viewer.getSupportActionBar().getSubtitle());
        viewer.findViewById(R.id.save_button).performClick();
        DownloadManager downloads = (DownloadManager) viewer.getSystemService(Context.DOWNLOAD_SERVICE);
        // Save must queue a DownloadManager request for the photo being shown.
        assertEquals(Uri.parse(urls.get(2)), shadowOf(shadowOf(downloads).getRequest(0)).getUri());
        viewer.findViewById(R.id.share_button).performClick();
        assertEquals(urls.get(2), shadowOf(viewer).getNextStartedActivity().<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void gameAndPhotoLinksOpenTheirScreens() throws Exception {
        Intent gameLink = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.playground.ru/games/gorod_tenej"));
        Intent photoLink = new Intent(Intent.ACTION_VIEW, Uri.parse("https://i.playground.ru/p/some_shot.jpg"));
        PackageManager packages = RuntimeEnvironment.getApplication().getPackageManager();
        // The manifest's filters must send game links to GameFullActivity and image links to
        // PhotoViewActivity.
        assertEquals(GameFullActivity.class.getName(), packages.resolveActivity(gameLink, 0).activityInfo.name);
        assertEquals(PhotoViewActivity.class.getName(), packages.resolveActivity(photoLink, 0).activityInfo.name);
        GameFullActivity game = Robolectric.buildActivity(GameFullActivity.class, gameLink).setup().get();
        Site.idleUntil(() -> game.findViewById(R.id.progressbar).getVisibility() == View.GONE);
        assertEquals("Город теней", game.getSupportActionBar().getTitle());
        // A game with no extra details hides the whole dop container.
        assertEquals(View.GONE, game.findViewById(R.id.dop_container).getVisibility());

        Uri bare = Uri.parse("https://www.playground.ru/games");
        // /games names no game: the activity must pass the URI on and finish, so create() alone is
        // enough.
        GameFullActivity handedOn = Robolectric.buildActivity(GameFullActivity.class, new Intent(Intent.ACTION_VIEW, bare)).create().get();
        assertEquals(bare, shadowOf(handedOn).getNextStartedActivity().getData());
        assertTrue(handedOn.isFinishing());

        PhotoViewActivity photo = Robolectric.buildActivity(PhotoViewActivity.class, photoLink).setup().get();
        assertEquals("1 из 1", photo.getSupportActionBar().getSubtitle());
        photo.findViewById(R.id.share_button).performClick();
        assertEquals("https://i.playground.ru/p/some_shot.jpg", shadowOf(photo).getNextStartedActivity().<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));

        PostTest.noDefaultBrowser();
        handedOn = Robolectric.buildActivity(GameFullActivity.class, new Intent(Intent.ACTION_VIEW, bare)).create().get();
        // The hand-off intent must now name package org.browser.one rather than leave the choice
        // open.
        assertEquals("org.browser.one", shadowOf(handedOn).getNextStartedActivity().getPackage());
    }
}
