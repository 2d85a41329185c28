package ru.caldalia.playground.utils;

import android.graphics.Rect;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.TransformationMethod;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.View;

/**
 * Shows a text's links as links: the anchors it holds stay, and bare web addresses in it become
 * links too, so that a LinkMovementMethod opens them.
 */
public class LinkTransformationMethod implements TransformationMethod {

    @Override
    public CharSequence getTransformation(CharSequence source, View view) {
        SpannableString text = new SpannableString(source);
        Linkify.addLinks(text, Linkify.WEB_URLS);
        // Linkify drops the anchors that the text held, so those of the source are set again.
        if (source instanceof Spanned) {
            Spanned spanned = (Spanned) source;
            for (URLSpan anchor : spanned.getSpans(0, spanned.length(), URLSpan.class)) {
                int start = spanned.getSpanStart(anchor), end = spanned.getSpanEnd(anchor);
                for (URLSpan span : text.getSpans(start, end, URLSpan.class))
                    text.removeSpan(span);
                text.setSpan(anchor, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return text;
    }

    @Override
    public void onFocusChanged(View view, CharSequence sourceText, boolean focused, int direction, Rect previouslyFocusedRect) {
    }
}
