/*
 * Shows the full page for one game. It first fills the screen from values passed in the launching
 * intent, or from a game path when opened by a link. It then fetches the full record on a
 * background thread and overwrites the same views on the UI thread. The url field is set in
 * onCreate and read both by that fetch and by share(), so it must be assigned before the thread
 * starts. On a fetch failure the early values stay on screen and only the progress bar is removed.
 */
package ru.caldalia.playground.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.List;

import org.sufficientlysecure.htmltextview.HtmlTextView;

import ru.caldalia.playground.R;
import ru.caldalia.playground.adapters.GalleryAdapter;
import ru.caldalia.playground.api.Api;
import ru.caldalia.playground.api.GameItem;
import ru.caldalia.playground.utils.LinkTransformationMethod;
import ru.caldalia.playground.utils.Utils;

public class GameFullActivity extends AppCompatActivity {

    /**
     * Page address of the game being shown. It comes from the "url" extra or is built from a link
     * path, and is both fetched and shared.
     */
    private String url = "";

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_game_full);

        final Toolbar toolbar = findViewById(R.id.toolbar);
        final CollapsingToolbarLayout appBarLayout = findViewById(R.id.toolbar_layout);
        final ImageView imageView = findViewById(R.id.cover);
        final HtmlTextView title = findViewById(R.id.title);
        final TextView tv_date = findViewById(R.id.date);
        final TextView tv_raiting = findViewById(R.id.raiting);
        final TextView tv_ganres = findViewById(R.id.ganres);
        final HtmlTextView description = findViewById(R.id.description);
        final HtmlTextView dop = findViewById(R.id.dop);
        final HtmlTextView requirements = findViewById(R.id.requirements);
        final LinearLayout dop_container = findViewById(R.id.dop_container);
        final LinearLayout screen_container = findViewById(R.id.screen_container);
        final LinearLayout req_container = findViewById(R.id.req_container);

        Intent intent = getIntent();
        String image_url = "";
        String game_title = "";
        String game_date = "";
        String game_ganres = "";
        String game_platforms = "";
        // Stays 0 when no extras arrive, which hides the rating row below.
        float game_raiting = 0;

        ImageView share_button = findViewById(R.id.share_button);

        if (intent.getExtras() != null) {
            url = intent.getExtras().getString("url");
            game_title = intent.getExtras().getString("title");
            game_date = intent.getExtras().getString("date");
            image_url = intent.getExtras().getString("image_url");
            game_ganres = intent.getExtras().getString("genres");
            game_platforms = intent.getExtras().getString("platforms");
            // getFloat returns 0 when "raiting" is absent, so a missing rating is treated like no
            // rating.
            game_raiting = intent.getExtras().getFloat("raiting");
        }
        Intent appLinkIntent = getIntent();
        String appLinkAction = appLinkIntent.getAction();

        // Opened from a link: links without a game id are handed back to the browser
        if (Intent.ACTION_VIEW.equals(appLinkAction)) {
            List<String> list = intent.getData().getPathSegments();
            System.out.println(list.toString());

            // A path such as /games has one segment and names no game. Only paths with at least
            // two segments go on to load a game.
            if (list.size() <= 1) {
                final Intent intent_launch = new Intent(Intent.ACTION_VIEW, intent.getData());
                intent_launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Tries a fixed browser package first; if it is not installed, startActivity
                // throws ActivityNotFoundException and the catch picks another browser.
                intent_launch.setPackage("com.android.chrome");
                try {
                    startActivity(intent_launch);
                } catch (ActivityNotFoundException ex) {
                    // Chrome is not available, fall back to the default browser; with no browser,
                    // nothing takes it.
                    ResolveInfo resolveInfo = Utils.browser(getPackageManager());
                    if (resolveInfo != null) {
                        intent_launch.setPackage(resolveInfo.activityInfo.packageName);
                        startActivity(intent_launch);
                    }
                }
                // The activity has no game to show in this branch, so it closes whether or not a
                // browser took the link.
                finish();
                return;
            }
            // The second path segment is taken as the game key: for the path /games/some-game the
            // segments are [games, some-game] and url ends in /games/some-game.
            url = "https://www.playground.ru/games/" + list.get(1);
            // Link launches carry no extras, so every preset field is blanked and the screen stays
            // empty until the fetch fills it.
            game_title = game_date = game_platforms = image_url = game_ganres = "";
        }
        // Html.fromHtml turns the genre markup into styled text. The span then paints the whole
        // value black, while the label appended before it keeps the view's own color.
        Spannable spannable = new SpannableString(Html.fromHtml(game_ganres));
        spannable.setSpan(new ForegroundColorSpan(Color.BLACK), 0, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        Spannable spannable1 = new SpannableString(game_date);
        spannable1.setSpan(new ForegroundColorSpan(Color.BLACK), 0, spannable1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Platforms are prepared the same way as genres.
        final Spannable spannable2 = new SpannableString(Html.fromHtml(game_platforms));
        spannable2.setSpan(new ForegroundColorSpan(Color.BLACK), 0, spannable2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The pipe is escaped because split takes a regex. For "Name|Extra" the toolbar shows
        // "Name"; a title without a pipe is shown whole.
        String[] arr = game_title.split("\\|");
        if (arr.length > 1) {
            getSupportActionBar().setTitle(arr[0]);
        } else {
            getSupportActionBar().setTitle(game_title);
        }

        title.setHtml(game_title);

        tv_ganres.setText("Жанры:\n");
        tv_ganres.append(spannable);

        tv_date.setText("Дата выхода:\n");
        tv_date.append(spannable1);

        // Hides the collapsing layout's large title, so the name is only visible through the title
        // view and the collapsed toolbar.
        appBarLayout.setExpandedTitleColor(Color.TRANSPARENT);

        // The cover is only requested when a URL was passed; the fetched record loads its own
        // photo later.
        if (!image_url.isEmpty()) {
            Picasso.with(this).load(image_url).placeholder(R.drawable.noimage).into(imageView);
        }
        if (game_raiting > 0) {
            Spannable spannable3 = new SpannableString(String.valueOf(game_raiting));
            spannable3.setSpan(new ForegroundColorSpan(Color.BLACK), 0, spannable3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv_raiting.setVisibility(View.VISIBLE);
            tv_raiting.setText("Рейтинг: ");
            tv_raiting.append(spannable3);
        } else {
            tv_raiting.setVisibility(View.GONE);
        }

        share_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                share(view);
            }
        });

        // Api.getGame is a blocking network call, so it runs off the main thread. Every view
        // change goes through runOnUiThread because views may only be touched on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // An IOException here skips the whole UI update and lands in the catch below.
                    final GameItem finalGame = Api.getGame(url);
                    runOnUiThread(new Runnable() {


                        @Override
                        public void run() {
                            Picasso.with(GameFullActivity.this)
                                    .load(finalGame.getPhoto_url())
                                    .placeholder(R.drawable.noimage)
                                    .into(imageView);
                            // The progress bar is hidden only after a fetch succeeds or fails,
                            // never before.
                            findViewById(R.id.progressbar).setVisibility(View.GONE);

                            title.setHtml(finalGame.getName());
                            description.setHtml(finalGame.getDescription());

                            // The link transformation is set along with LinkMovementMethod so
                            // links in the description can be tapped.
                            description.setTransformationMethod(new LinkTransformationMethod());
                            description.setMovementMethod(LinkMovementMethod.getInstance());

                            String[] arr = finalGame.getName().split("\\|");
                            if (arr.length > 1) {
                                getSupportActionBar().setTitle(arr[0]);
                            } else {
                                getSupportActionBar().setTitle(finalGame.getName());
                            }

                            // Each optional section is hidden when the fetched text is empty and
                            // shown with the HTML otherwise.
                            if (finalGame.getDopInfo().isEmpty()) {
                                dop_container.setVisibility(View.GONE);
                            } else {
                                dop_container.setVisibility(View.VISIBLE);
                                dop.setHtml(finalGame.getDopInfo());
                            }

                            if (finalGame.getRequirements().isEmpty()) {
                                req_container.setVisibility(View.GONE);
                            } else {
                                req_container.setVisibility(View.VISIBLE);
                                requirements.setHtml(finalGame.getRequirements());
                            }

                            if (finalGame.getLinks().isEmpty()) {
                                screen_container.setVisibility(View.GONE);
                            } else {
                                screen_container.setVisibility(View.VISIBLE);

                                // The gallery list is built in code and added to the container as
                                // a horizontal, non-reversed strip, with the adapter fed the
                                // record's image links.
                                RecyclerView screens = new RecyclerView(GameFullActivity.this);
                                screens.setLayoutManager(new LinearLayoutManager(GameFullActivity.this, LinearLayout.HORIZONTAL, false));
                                screens.setNestedScrollingEnabled(true);
                                screen_container.addView(screens);

                                GalleryAdapter galleryAdapter = new GalleryAdapter(finalGame.getLinks(), GameFullActivity.this);
                                screens.setAdapter(galleryAdapter);
                            }


                            Spannable spannable1 = new SpannableString(finalGame.getRelease_date());
                            spannable1.setSpan(new ForegroundColorSpan(Color.BLACK), 0, spannable1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            // The label now says date and platforms, replacing the date-only label
                            // set from the extras.
                            tv_date.setText("Дата выхода и платформы:\n");
                            tv_date.append(spannable1);

                            Spannable spannable = new SpannableString(Html.fromHtml(finalGame.getGenres_html()));
                            spannable.setSpan(new ForegroundColorSpan(Color.BLACK), 0, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            tv_ganres.setText("Жанры:\n");
                            tv_ganres.append(spannable);

                            // Same rule as the preset rating: 0 or below hides the row, above 0
                            // shows e.g. "Рейтинг: 8.5".
                            if (finalGame.getRaiting() > 0) {
                                Spannable spannable2 = new SpannableString(String.valueOf(finalGame.getRaiting()));
                                spannable2.setSpan(new ForegroundColorSpan(Color.BLACK), 0, spannable2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                tv_raiting.setVisibility(View.VISIBLE);
                                tv_raiting.setText("Рейтинг: ");
                                tv_raiting.append(spannable2);
                            } else {
                                tv_raiting.setVisibility(View.GONE);
                            }

                        }
                    });
                } catch (IOException e) {
                    // On IOException the progress bar goes and a toast tells of the failure. The
                    // extras values remain on screen.
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            findViewById(R.id.progressbar).setVisibility(View.GONE);
                            Toast.makeText(GameFullActivity.this, "Произошла ошибка, возможно вы не подключены к сети.", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
    }


    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                // Up navigation closes this screen. The call still falls through to the
                // superclass, so the return value comes from there.
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shares the game address as plain text through the system chooser. The view argument is not
     * read, so the method can also be bound from layout XML.
     */
    public void share(final View v) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Поделиться игрой");
        sendIntent.putExtra(Intent.EXTRA_TEXT, url);
        startActivity(Intent.createChooser(sendIntent, "Поделиться игрой"));
    }
}
