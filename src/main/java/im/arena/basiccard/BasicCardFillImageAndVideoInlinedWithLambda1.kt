package im.arena.basiccard

import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

internal class BasicCardFillImageAndVideoInlinedWithLambda1(
    private val textView: AppCompatTextView,
    private val mediaUrl: String
) : View.OnClickListener {

    override fun onClick(v: View?) {
        ContextCompat.startActivity(
            textView.context,
            Intent(Intent.ACTION_VIEW, Uri.parse(mediaUrl)),
            null
        )
    }

}
