/*
 * Opens PostFullActivity under Robolectric with hand-built intents and checks what it renders once
 * loading ends: title, counts, date, body spans, comment list, bottom sheet, share and game
 * buttons. Further tests check that a VIEW intent for a news URL resolves to this activity, that a
 * link without a post id is handed to a browser and the activity finishes, and the Russian plural
 * forms of the comment count. Each screen that loads goes through open, which waits for the
 * progress bar to disappear before any assertion.
 */
package ru.caldalia.playground.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.design.widget.BottomSheetBehavior;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.lang.reflect.Method;
import java.time.Duration;

import ru.caldalia.playground.R;
import ru.caldalia.playground.Site;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PostTest {
    @Before
    public void setUp() throws Exception {
        Site.start();
    }

    private static PostFullActivity open(Intent intent) throws Exception {
        // setup() creates, starts and resumes the activity; the wait then polls until the progress
        // bar is GONE, which the tests take as the end of loading.
        PostFullActivity activity = Robolectric.buildActivity(PostFullActivity.class, intent).setup().get();
        Site.idleUntil(() -> activity.findViewById(R.id.progressbar).getVisibility() == View.GONE);
        return activity;
    }

    private static String text(PostFullActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void aPostShowsItsBodyCommentsAndGame() throws Exception {
        String url = "https://www.playground.ru/news/marvel_games_pokazhet_chto_to_interesnoe_na_comic_con_2019-61079/";
        // The extras give likes 1 and comments 1, yet the screen shows 2 and 12, so the loaded
        // page's counts replace the ones passed in.
        PostFullActivity activity = open(new Intent().putExtra("url", url).putExtra("title", "Marvel Games").putExtra("likes", 1)
                .putExtra("comments", 1).putExtra("time", 0L).putExtra("image_url", ""));
        assertEquals("Marvel Games покажет что-то интересное на Comic-Con 2019", text(activity, R.id.title));
        assertEquals("2", text(activity, R.id.comments_count));
        assertEquals("12", text(activity, R.id.likes_count));
        // The month is matched as any run of non-space characters so the check does not depend on
        // the month word's form; the date text doubles as the failure message.
        assertTrue(text(activity, R.id.date), text(activity, R.id.date).matches("Добавлено 18 \\S+ 2019 в 12:30"));
        Spanned body = (Spanned) ((TextView) activity.findViewById(R.id.text)).getText();
        assertTrue(body.toString().contains("Подробности позже."));
        assertEquals("https://video.playground.ru/61001/ed/61001.mp4", body.getSpans(0, body.length(), URLSpan.class)[0].getURL());
        ImageSpan[] images = body.getSpans(0, body.length(), ImageSpan.class);
        assertEquals(2, images.length);
        // The body's images load after the text is set, so the wait polls until the second
        // drawable has non-zero bounds.
        Site.idleUntil(() -> images[1].getDrawable().getBounds().width() > 0);

        assertEquals("2 комментария", text(activity, R.id.comments_count_dialog));
        ListView comments = activity.findViewById(R.id.comments_list);
        assertEquals(2, comments.getAdapter().getCount());
        View reply = comments.getAdapter().getView(1, null, comments);
        assertEquals("Петя", ((TextView) reply.findViewById(R.id.name)).getText().toString());
        // The reply shows the quoted name with its trailing comma, while the first comment,
        // quoting nobody, hides its quote view.
        assertEquals("Вася,", ((TextView) reply.findViewById(R.id.quote)).getText().toString());
        assertEquals("И я жду.", ((TextView) reply.findViewById(R.id.text)).getText().toString());
        assertNull(((ImageView) reply.findViewById(R.id.image)).getDrawable());
        assertEquals(View.GONE, comments.getAdapter().getView(0, null, comments).findViewById(R.id.quote).getVisibility());

        BottomSheetBehavior sheet = BottomSheetBehavior.from(activity.findViewById(R.id.bottom_sheet));
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, sheet.getState());
        activity.findViewById(R.id.comments_button).performClick();
        // idleFor advances the looper clock by one second and runs what was posted for that span,
        // letting the sheet settle before its state is read.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(BottomSheetBehavior.STATE_HALF_EXPANDED, sheet.getState());

        activity.findViewById(R.id.share_button).performClick();
        // The started intent is a chooser; the share intent rides in its EXTRA_INTENT, and its
        // EXTRA_TEXT must be the post URL.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(url, share.getStringExtra(Intent.EXTRA_TEXT));

        // This post has a linked game, so its button is visible and opens GameFullActivity with
        // the game's URL.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.open_game).getVisibility());
        activity.findViewById(R.id.open_game).performClick();
        Intent game = shadowOf(activity).getNextStartedActivity();
        assertEquals(GameFullActivity.class.getName(), game.getComponent().getClassName());
        assertEquals("https://www.playground.ru/games/zvezdnyj_rejd/", game.getStringExtra("url"));
    }

    @Test
    public void anArticleLoadsAsAnArticle() throws Exception {
        PostFullActivity activity = open(new Intent().putExtra("url", "https://www.playground.ru/articles/obzor_zvezdnogo_rejda-5001/")
                .putExtra("title", "Обзор").putExtra("image_url", "").putExtra("type", true));
        assertEquals("Обзор «Звёздного рейда»", text(activity, R.id.title));
        // Only the first line of the trimmed body is compared.
        assertEquals("Космос, рейды и немного тактики.", text(activity, R.id.text).trim().split("\n")[0]);
        // One takes the singular form.
        assertEquals("1 комментарий", text(activity, R.id.comments_count_dialog));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.open_game).getVisibility());
    }

    @Test
    public void aNewsLinkOpensThePostAndALinkWithoutIdGoesToTheBrowser() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.playground.ru/news/skidki_nedeli-61077"));
        // A VIEW intent for a news URL, with no extras at all, must resolve to PostFullActivity
        // through the manifest's filters.
        assertEquals(PostFullActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo.name);
        // With only the link, the title comes from the loaded page; this post has no game, so the
        // button is GONE.
        PostFullActivity activity = open(link);
        assertEquals("Скидки недели", text(activity, R.id.title));
        assertEquals(View.GONE, activity.findViewById(R.id.open_game).getVisibility());

        Uri bare = Uri.parse("https://www.playground.ru/news");
        // Only create() runs, since the activity hands the bare section URL straight on and
        // finishes.
        PostFullActivity handedOn = Robolectric.buildActivity(PostFullActivity.class, new Intent(Intent.ACTION_VIEW, bare)).create().get();
        Intent browser = shadowOf(handedOn).getNextStartedActivity();
        assertEquals(bare, browser.getData());
        // A package on the outgoing intent sends it to one browser rather than through the
        // chooser.
        assertNotNull(browser.getPackage());
        assertTrue(handedOn.isFinishing());

        // Without Chrome and with no default browser, the link goes to a browser, not to the chooser.
        noDefaultBrowser();
        handedOn = Robolectric.buildActivity(PostFullActivity.class, new Intent(Intent.ACTION_VIEW, bare)).create().get();
        // Of the two browsers registered, the activity picks org.browser.one, the first one added.
        assertEquals("org.browser.one", shadowOf(handedOn).getNextStartedActivity().getPackage());
        assertTrue(handedOn.isFinishing());
    }

    /**
     * Two browsers and no Chrome: resolving a browser gives the system's chooser, which takes no
     * pinned link.
     */
    static void noDefaultBrowser() {
        // What is registered here stays in the package manager for the rest of the calling test.
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // checkActivities(true) makes Robolectric throw when a started intent resolves to no
        // activity, so the hand-off must name an installed browser.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        for (String name : new String[]{"org.browser.one", "org.browser.two"}) {
            ComponentName browser = new ComponentName(name, name + ".Browser");
            packages.addActivityIfNotPresent(browser);
            IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            filter.addDataScheme("http");
            filter.addDataScheme("https");
            packages.addIntentFilterForActivity(browser, filter);
        }
        ResolveInfo chooser = new ResolveInfo();
        chooser.activityInfo = new ActivityInfo();
        chooser.activityInfo.packageName = "android";
        chooser.activityInfo.name = "com.android.internal.app.ResolverActivity";
        packages.addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://")), chooser);
    }

    @Test
    public void commentCountsTakeTheRussianPluralForms() throws Exception {
        // getStringCount is private, so reflection makes it callable.
        Method count = PostFullActivity.class.getDeclaredMethod("getStringCount", int.class);
        count.setAccessible(true);
        // The activity is only constructed, not created, and the method is invoked on that bare
        // instance.
        PostFullActivity activity = Robolectric.buildActivity(PostFullActivity.class).get();
        // Numbers ending in 1, except 11, take "комментарий"; ending in 2 to 4, except 12 to 14,
        // take "комментария"; all others take "комментариев". So 21 and 101 are singular, 23 takes
        // the few-form, and 112, ending in 12, takes the many-form.
        String[] expected = {"0 комментариев", "1 комментарий", "2 комментария", "4 комментария", "5 комментариев", "11 комментариев",
                "14 комментариев", "21 комментарий", "23 комментария", "101 комментарий", "112 комментариев"};
        for (String e : expected)
            assertEquals(e, count.invoke(activity, Integer.parseInt(e.split(" ")[0])));
    }
}
