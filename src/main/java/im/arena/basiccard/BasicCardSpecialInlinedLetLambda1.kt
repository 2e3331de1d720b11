package im.arena.basiccard

import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat

internal class BasicCardSpecialInlinedLetLambda1(
    private val url: String,
    private val imageView: AppCompatImageView
) : View.OnClickListener {

    override fun onClick(v: View?) {
        ContextCompat.startActivity(imageView.context, Intent(Intent.ACTION_VIEW, Uri.parse(url)), null)
    }
}
