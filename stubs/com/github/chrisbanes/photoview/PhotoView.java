/*
 * Stand-in for PhotoView of com.github.chrisbanes PhotoView 2, which no registry here serves: an
 * image view that shows the whole image loaded into it, without zoom gestures.
 */
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.widget.ImageView;

public class PhotoView extends ImageView {
    public PhotoView(Context context) {
        super(context);
    }
}
