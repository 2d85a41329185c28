/*
 * Shows one news post or article full-screen: it first fills the views from the intent extras,
 * then fetches the full item on a background thread and overwrites them with what the server
 * returns. A VIEW intent with a link is handled too: a link with at least two path segments
 * becomes a post URL built from the second segment, and any other link goes to a browser while
 * this activity finishes. The url field, set in onCreate, is what the fetch loads and what share
 * sends. The game_url field, set when the fetch succeeds, is what openGame opens. Comments sit in
 * a bottom sheet that starts hidden and opens half way.
 */
package ru.caldalia.playground.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.List;

import org.sufficientlysecure.htmltextview.HtmlTextView;

import ru.caldalia.playground.R;
import ru.caldalia.playground.adapters.CommentsAdapter;
import ru.caldalia.playground.api.Api;
import ru.caldalia.playground.api.PostItem;
import ru.caldalia.playground.utils.GlideImageGetter;
import ru.caldalia.playground.utils.Utils;

public class PostFullActivity extends AppCompatActivity {
    /**
     * Set in onCreate from the extras or from the opened link, then read by the fetch thread and
     * by share.
     */
    private String url ="";
    /**
     * Stays empty until the fetch succeeds; openGame adds a trailing slash, so before then it
     * sends just "/".
     */
    private String game_url="";
    private boolean type = false; //false - post, true - article
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_full);
        Toolbar toolbar = findViewById(R.id.toolbar);

        Intent intent = getIntent();
        // A link opened from outside the app may come with no extras at all.
        if (intent.getExtras() == null)
            intent.putExtras(new Bundle());
        // Each value below falls back to the Bundle default (null, 0 or false) when its key is
        // absent.
        url = intent.getExtras().getString("url");
        String title = intent.getExtras().getString("title");
        String image_url = intent.getExtras().getString("image_url");
        int likes =  intent.getExtras().getInt("likes");
        int comments =  intent.getExtras().getInt("comments");
        long time =  intent.getExtras().getLong("time");
        type = intent.getExtras().getBoolean("type");
        LinearLayout bottomSheet = findViewById(R.id.bottom_sheet);
        CollapsingToolbarLayout collapsingToolbarLayout = findViewById(R.id.toolbar_layout);
        BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
        TextView title_tv = findViewById(R.id.title);
        TextView comments_count = findViewById(R.id.comments_count);
        TextView likes_count = findViewById(R.id.likes_count);
        TextView date = findViewById(R.id.date);
        TextView comments_count_dialog = bottomSheet.findViewById(R.id.comments_count_dialog);
        HtmlTextView text = findViewById(R.id.text);
        ImageView image = findViewById(R.id.image);
        final View comments_button = findViewById(R.id.comments_button);
        final ListView clist = bottomSheet.findViewById(R.id.comments_list);
        TextView shareButton = findViewById(R.id.share_button);

        if (Intent.ACTION_VIEW.equals(intent.getAction())) {

            List segments = intent.getData().getPathSegments();
            if (segments.size() > 1) {
                url = "https://www.playground.ru/news/" + segments.get(1);
                // With no extras to show, the placeholders are cleared and zeroed until the fetch
                // fills them; a zero time formats as the start of the epoch.
                time = 0;
                title = "";
                image_url = "";
                likes = 0;
                comments = 0;
            } else {
                // A link with fewer segments is passed to Chrome. If Chrome is not installed, it
                // goes to the browser that handles a bare http URI by default.
                Intent browserintent = new Intent(Intent.ACTION_VIEW, intent.getData());
                browserintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                browserintent.setPackage("com.android.chrome");
                try {
                    startActivity(browserintent);
                } catch (ActivityNotFoundException ex) {
                    // Chrome browser presumably not installed, so another browser takes it; with no
                    // browser, nothing does.
                    ResolveInfo browser = Utils.browser(getPackageManager());
                    if (browser != null) {
                        browserintent.setPackage(browser.activityInfo.packageName);
                        startActivity(browserintent);
                    }
                }
                // Finishes whether or not a browser was found, so this activity never shows for
                // such links.
                finish();
                return;
            }
        }
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The sheet starts hidden, and because collapsed is skipped it moves between hidden and
        // open without stopping collapsed.
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        bottomSheetBehavior.setSkipCollapsed(true);

        collapsingToolbarLayout.setTitle(title);
        title_tv.setText(title);
        // The title stays in the collapsing toolbar but is transparent while expanded, so only
        // title_tv shows it there.
        collapsingToolbarLayout.setExpandedTitleColor(Color.TRANSPARENT);
        // The image box gets the fixed Api.width by Api.height size before any load, and Picasso
        // crops the picture to that same size.
        image.setLayoutParams(new LinearLayout.LayoutParams(Api.width, Api.height));
        // An empty URL, as from a link, skips loading and leaves the box empty until the fetched
        // photo arrives.
        if (!image_url.isEmpty())
            Picasso.with(this).
                    load(image_url)
                    .resize(Api.width, Api.height)
                    .centerCrop()
                    .into(image);
        comments_count.setText(String.valueOf(comments));
        likes_count.setText(String.valueOf(likes));
        // The pattern uses the default locale, so month names follow the device language; time is
        // in milliseconds since the epoch.
        date.setText(new SimpleDateFormat("Добавлено dd MMMM yyyy в HH:mm").format(time));
        comments_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens half way rather than fully; the user can drag the sheet further.
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HALF_EXPANDED);
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                share(view);
            }
        });
        // The network call runs off the main thread, and all view updates go through
        // runOnUiThread. On IOException the progress bar goes and a toast tells of the failure,
        // while the intent values remain.
        Runnable fetchTask = new Runnable() {
            @Override
            public void run() {
                try {
                    final PostItem finalPost;
                    // type picks the endpoint: true for an article, and false (also the default
                    // when the extra is missing) for a post.
                    if (type)
                         finalPost = Api.getArticle(url);
                    else
                         finalPost = Api.getPost(url);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The open-game view only appears when the post links a game.
                            game_url = finalPost.getGame_url();
                            findViewById(R.id.open_game).setVisibility(game_url.isEmpty()?View.GONE:View.VISIBLE);
                            collapsingToolbarLayout.setTitle(finalPost.getTitle());
                            title_tv.setText(finalPost.getTitle());
                            if (!finalPost.getPhoto().isEmpty())
                                Picasso.with(PostFullActivity.this)
                                        .load(finalPost.getPhoto())
                                        .resize(Api.width, Api.height)
                                        .centerCrop()
                                        .into(image);
                            comments_count.setText(String.valueOf(finalPost.getComments_count()));
                            likes_count.setText(String.valueOf(finalPost.getLikes_count()));
                            date.setText(new SimpleDateFormat("Добавлено dd MMMM yyyy в HH:mm").format(finalPost.getDate()));
                            // The progress bar is hidden only once a result or an error has
                            // arrived.
                            findViewById(R.id.progressbar).setVisibility(View.GONE);
                            // Images inside the HTML are loaded by GlideImageGetter into this same
                            // view, and LinkMovementMethod makes links in the text clickable.
                            text.setHtml(finalPost.getHtml(), new GlideImageGetter(text));
                            text.setMovementMethod(LinkMovementMethod.getInstance());
                            // The sheet's header gets the count with the matching Russian noun
                            // form from getStringCount.
                            comments_count_dialog.setText(getStringCount(finalPost.getComments_count()));
                            clist.setAdapter(new CommentsAdapter(finalPost.getItems(), PostFullActivity.this));
                        }
                    });

                } catch (IOException e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            findViewById(R.id.progressbar).setVisibility(View.GONE);
                            Toast.makeText(PostFullActivity.this, "Произошла ошибка, возможно вы не подключены к сети.", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        };
        // Runs on a plain thread not tied to the activity lifecycle; its results reach the views
        // only through runOnUiThread.
        new Thread(fetchTask).start();

        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // The comments button gets the accent tint in any state but hidden and loses it
                // when hidden; the cast expects comments_button to be an ImageView.
                if (newState != BottomSheetBehavior.STATE_HIDDEN)
                    ((ImageView) comments_button).setColorFilter(getResources().getColor(R.color.colorAccent));
                else
                    ((ImageView) comments_button).clearColorFilter();
            }
            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) { }
        });
    }
        @Override
    public void onBackPressed() {
        // Finishing after the transition lets a shared-element return animation play, if one was
        // set up.
        ActivityCompat.finishAfterTransition(this);
    }

    /**
     * Builds the Russian count phrase: when the last two digits are 5 to 20 the plural form is
     * used, and otherwise the last digit decides. Example: 21 ends in 1, giving "21 комментарий";
     * 112 has 12, giving "112 комментариев"; 3 gives "3 комментария".
     */
    private String getStringCount(int count) {
        StringBuilder sb = new StringBuilder(String.valueOf(count));
        if ((count % 100 > 4) && (count % 100 < 21))
            sb.append(" комментариев");
        else {
            // Reads the last decimal digit from the string form of count, which for non-negative
            // values equals count % 10.
            int amount = Integer.parseInt(String.valueOf(String.valueOf(count).charAt(String.valueOf(count).length() - 1)));
            switch (amount) {
                case 0:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                    sb.append(" комментариев");
                    break;
                case 1:
                    sb.append(" комментарий");
                    break;
                case 2:
                case 3:
                case 4:
                    sb.append(" комментария");
                    break;
            }
        }
        return sb.toString();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow closes with the same transition as Back, and the event still goes on to
        // super, whose result is returned.
        if (item.getItemId() == android.R.id.home)
            ActivityCompat.finishAfterTransition(this);
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shares the post's URL as plain text through the system chooser, where the user picks the
     * app.
     */
    public void share(View view) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Поделиться новостью");
        shareIntent.putExtra(Intent.EXTRA_TEXT, url);
        startActivity(Intent.createChooser(shareIntent, "Поделиться новостью"));
    }

    /**
     * Opens the linked game with only its URL plus a trailing slash, leaving every other extra
     * empty for GameFullActivity; the View argument is not read.
     */
    public void openGame(View view) {
        startActivity(new Intent(this, GameFullActivity.class)
                .putExtra("image_url", "")
                .putExtra("url", game_url+"/")
                .putExtra("title", "")
                .putExtra("raiting", "")
                .putExtra("date", "")
                .putExtra("platforms", "")
                .putExtra("genres", ""));
    }
}
