package im.arena.basiccard

import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

/**
 * Opens the article's media URL when its read more label is tapped.
 */
internal class BasicCardReadMoreClickListener(
    private val textView: AppCompatTextView,
    private val mediaUrl: String
) : View.OnClickListener {

    /**
     * Opens the media URL.
     *
     * @param v tapped view
     */
    override fun onClick(v: View?) {
        // Starts from the label's own context, not the tapped view; Uri.parse does not validate,
        // so any media URL goes into the intent.
        ContextCompat.startActivity(
            textView.context,
            Intent(Intent.ACTION_VIEW, Uri.parse(mediaUrl)),
            null
        )
    }

}
