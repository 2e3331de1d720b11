package im.arena.commons

import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import java.io.IOException
import java.net.URL
import java.util.WeakHashMap
import kotlin.concurrent.thread

/**
 * Hides the view.
 *
 * @param view view
 */
fun gone(view: View) {
    view.visibility = View.GONE
}

/**
 * Shows the view.
 *
 * @param view view
 */
fun visible(view: View) {
    view.visibility = View.VISIBLE
}

/**
 * Hides the views.
 *
 * @param viewGroup view group holding the views
 * @param views views
 */
fun goneViews(viewGroup: ViewGroup, views: Array<View>) {
    views.forEach { gone(it) }
}

/**
 * Shows the views.
 *
 * @param viewGroup view group holding the views
 * @param views views
 */
fun visibleViews(viewGroup: ViewGroup, views: Array<View>) {
    views.forEach { visible(it) }
}

/**
 * URL each image view was last asked to show.
 */
private val loadingUrls = WeakHashMap<ImageView, String?>()

/**
 * Shows the placeholder, then the picture fetched off the main thread from the URL; the placeholder
 * stays when the URL is empty, the fetch fails or the view is given another URL before it ends.
 *
 * @param url picture URL
 * @param placeholder placeholder
 */
fun ImageView.load(url: String?, placeholder: Drawable? = null) {
    setImageDrawable(placeholder)
    // Recorded before the empty check, so an empty URL also stops an earlier fetch for this view
    // from showing; weak keys let dropped views be collected.
    loadingUrls[this] = url

    if (url.isNullOrEmpty()) {
        return
    }

    // Each call starts its own daemon thread, so a slow fetch never keeps the process alive.
    thread(isDaemon = true) {
        val bitmap = try {
            URL(url).openStream().use { BitmapFactory.decodeStream(it) }
        } catch (e: IOException) {
            null
        }

        if (bitmap != null) {
            // Checked on the main thread, where the map is also written: only the URL this view
            // was last given may replace the placeholder.
            Handler(Looper.getMainLooper()).post { if (loadingUrls[this] == url) setImageBitmap(bitmap) }
        }
    }
}
