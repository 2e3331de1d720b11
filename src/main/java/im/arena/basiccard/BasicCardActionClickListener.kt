package im.arena.basiccard

import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat

/**
 * Opens the social post's URL when its provider icon is tapped.
 */
internal class BasicCardActionClickListener(
    private val url: String,
    private val imageView: AppCompatImageView
) : View.OnClickListener {

    /**
     * Opens the URL.
     *
     * @param v tapped view
     */
    override fun onClick(v: View?) {
        // Starts from the icon's own context whatever view v is; Uri.parse does not validate, so
        // any string reaches the intent.
        ContextCompat.startActivity(imageView.context, Intent(Intent.ACTION_VIEW, Uri.parse(url)), null)
    }
}
