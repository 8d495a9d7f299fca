// Stand-in for Banner's ImageLoader (com.youth.banner.loader): draws one banner item into an ImageView.
package com.youth.banner.loader

import android.content.Context
import android.widget.ImageView

abstract class ImageLoader {
    abstract fun displayImage(context: Context, path: Any?, imageView: ImageView)
}
