package ru.caldalia.playground.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.text.Html;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import org.sufficientlysecure.htmltextview.HtmlTextView;

/**
 * Loads each image of the HTML through Glide. The text first gets an empty drawable; when the
 * image arrives it takes the view's width, its height in proportion, and the text is laid out anew.
 */
public class GlideImageGetter implements Html.ImageGetter {
    private final HtmlTextView textView;

    public GlideImageGetter(HtmlTextView textView) {
        this.textView = textView;
    }

    @Override
    public Drawable getDrawable(String source) {
        final LevelListDrawable drawable = new LevelListDrawable();
        Glide.with(textView.getContext()).load(source).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                drawable.addLevel(1, 1, new BitmapDrawable(textView.getResources(), bitmap));
                int width = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();
                if (width <= 0)
                    width = bitmap.getWidth();
                drawable.setBounds(0, 0, width, width * bitmap.getHeight() / bitmap.getWidth());
                drawable.setLevel(1);
                textView.setText(textView.getText());
            }
        });
        return drawable;
    }
}
