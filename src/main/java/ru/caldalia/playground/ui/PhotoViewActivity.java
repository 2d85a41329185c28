/*
 * Full-screen swipeable photo viewer. The photo list comes either from a link, one photo built
 * from the last path segment, or from "photos" and "position" extras. A ViewPager shows one
 * zoomable PhotoView per URL. The page currently shown is tracked in opened_position, which the
 * shared save and share buttons read to act on that photo. Saving hands the download to the system
 * DownloadManager, which writes into the public Downloads folder.
 */
package ru.caldalia.playground.ui;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.github.chrisbanes.photoview.PhotoView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ru.caldalia.playground.R;

public class PhotoViewActivity extends AppCompatActivity {


    /**
     * Image URLs in pager order; the adapter count, the subtitle total and the button actions all
     * index into it.
     */
    ArrayList<String> photos;
    /**
     * Index of the page currently shown. It is updated on every page change and read by the save
     * and share buttons.
     */
    int opened_position = 0;
    /**
     * Initial page, taken from the "position" extra; a link launch leaves it at 0.
     */
    private int start_position = 0;
    private Toolbar toolbar;

    private LinearLayout tabs_bar;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.photoview);
        setContentView(R.layout.activity_photo_view);
        toolbar = findViewById(R.id.toolbar);
        ViewPager mViewPager = findViewById(R.id.pager);

        Intent appLinkIntent = getIntent();
        String appLinkAction = appLinkIntent.getAction();
        if (Intent.ACTION_VIEW.equals(appLinkAction)) {
            List<String> list = getIntent().getData().getPathSegments();
            photos = new ArrayList<>();
            // A link yields one photo whose address is built from the last segment of the link
            // path.
            photos.add("https://i.playground.ru/p/" + list.get(list.size() - 1));
        } else {
            photos = (ArrayList<String>) getIntent().getExtras().get("photos");
            start_position = getIntent().getExtras().getInt("position");
        }
        opened_position = start_position;
        tabs_bar = findViewById(R.id.tabs_bar);

        final ImagePagerAdapter pagerAdapter = new ImagePagerAdapter();

        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Фотография");
        // One-based counter: start_position 0 with 5 photos shows "1 из 5".
        getSupportActionBar().setSubtitle((start_position + 1) + " из " + photos.size());

        mViewPager.setAdapter(pagerAdapter);
        mViewPager.setCurrentItem(start_position);

        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Keeps the buttons pointing at the visible photo after a swipe.
                opened_position = i;
                getSupportActionBar().setSubtitle((i + 1) + " из " + photos.size());

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }


    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                finish();
                break;
        }
        // Returns false even after handling Up, since finish() has already been called.
        return false;
    }


    public void downloadFile(String url) {
        // The folder is created if absent so the destination set on the request below exists.
        File direct = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

        if (!direct.exists()) {
            direct.mkdirs();
        }

        DownloadManager mgr = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);

        Uri downloadUri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(
                downloadUri);
        // The saved file name is the URL's last path segment, e.g. a URL ending /p/abc.jpg is
        // saved as abc.jpg.
        List<String> list = downloadUri.getPathSegments();

        // Allows Wi-Fi or mobile data but not roaming. The download is then queued with the system
        // manager, which runs it outside this activity.
        request.setAllowedNetworkTypes(
                DownloadManager.Request.NETWORK_WIFI
                        | DownloadManager.Request.NETWORK_MOBILE)
                .setAllowedOverRoaming(false).setTitle("null")
                .setDescription("null")
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, list.get(list.size() - 1));
        Toast.makeText(PhotoViewActivity.this, "Файл будет сохранен в " + direct.getPath() + "/" + list.get(list.size() - 1), Toast.LENGTH_SHORT).show();
        mgr.enqueue(request);

    }

    /**
     * Builds a PhotoView per page and returns that view itself as the page key, which is why
     * isViewFromObject compares by identity and destroyItem casts the key back to the view.
     */
    private class ImagePagerAdapter extends PagerAdapter {

        LayoutInflater mLayoutInflater;

        public ImagePagerAdapter() {
            mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return photos.size();
        }

        @Override
        public boolean isViewFromObject(final View view, final Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {

            PhotoView imageView = new PhotoView(PhotoViewActivity.this);

            final String photo = photos.get(position);

            // Both buttons sit in the bar outside the pager, so each page creation rebinds the
            // same two buttons.
            ImageView save_button = PhotoViewActivity.this.tabs_bar.findViewById(R.id.save_button);
            ImageView share_button = PhotoViewActivity.this.tabs_bar.findViewById(R.id.share_button);

            {
                // Either outcome hides the single progress bar, so whichever page finishes loading
                // first removes it for all pages.
                Picasso.with(PhotoViewActivity.this).load(photo).into(imageView, new Callback() {
                    @Override
                    public void onSuccess() {
                        findViewById(R.id.progressbar).setVisibility(View.GONE);
                    }

                    @Override
                    public void onError() {
                        findViewById(R.id.progressbar).setVisibility(View.GONE);
                        Toast.makeText(PhotoViewActivity.this, "Произошла ошибка", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            container.addView(imageView);
            // Tapping a photo toggles the toolbar and button bar together, so both are always
            // visible or hidden as a pair.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (PhotoViewActivity.this.toolbar.getVisibility() == View.VISIBLE) {
                        PhotoViewActivity.this.toolbar.setVisibility(View.GONE);
                        PhotoViewActivity.this.tabs_bar.setVisibility(View.GONE);
                    } else {
                        PhotoViewActivity.this.toolbar.setVisibility(View.VISIBLE);
                        PhotoViewActivity.this.tabs_bar.setVisibility(View.VISIBLE);
                    }

                }
            });
            // The buttons are shared by all pages, so they act on the page currently shown
            save_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    downloadFile(photos.get(opened_position));
                }
            });


            share_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Поделиться фото");
                    sendIntent.putExtra(Intent.EXTRA_TEXT, photos.get(opened_position));
                    startActivity(Intent.createChooser(sendIntent, "Поделиться фото"));
                }
            });


            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The key returned by instantiateItem is the view, so it can be removed from the
            // container directly.
            container.removeView((PhotoView) object);
        }
    }

}
