package im.arena.player

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import im.arena.basiccard.R
import im.arena.commons.gone
import im.arena.commons.load
import im.arena.commons.visible

/**
 * Player widget: a video page, with its thumbnail as a poster over it until it is tapped.
 */
class Player : FrameLayout, LifecycleEventObserver {
    /**
     * Widget Player configure.
     *
     * @param lifecycleOwner lifecycle owner that pauses, resumes and destroys the player
     * @param url video page URL
     * @param thumbnail thumbnail URL
     */
    fun configure(lifecycleOwner: LifecycleOwner?, url: String, thumbnail: String?): Player {
        findViewById<WebView>(R.id.player_web_view).apply {
            settings.javaScriptEnabled = true
            loadUrl(url)
        }

        findViewById<AppCompatImageView>(R.id.player_image_view_thumbnail).also { imageViewThumbnail ->
            if (thumbnail != null) {
                imageViewThumbnail.load(thumbnail)
                imageViewThumbnail.setOnClickListener { gone(it) }

                visible(imageViewThumbnail)
            } else {
                gone(imageViewThumbnail)
            }
        }

        lifecycleOwner?.lifecycle?.addObserver(this)
        return this
    }

    /**
     * Pauses, resumes or destroys the video page with its lifecycle owner.
     *
     * @param source lifecycle owner
     * @param event lifecycle event
     */
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        findViewById<WebView>(R.id.player_web_view).apply {
            when (event) {
                Lifecycle.Event.ON_PAUSE -> onPause()
                Lifecycle.Event.ON_RESUME -> onResume()
                Lifecycle.Event.ON_DESTROY -> destroy()
                else -> Unit
            }
        }
    }

    /**
     * Player constructor.
     *
     * @param context application context
     */
    constructor(context: Context) : this(context, null)

    /**
     * Player constructor.
     *
     * @param context application context
     * @param attrs attribute set
     */
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * Player constructor.
     *
     * @param context application context
     * @param attributeSet attribute set
     * @param defStyleAttr style attribute
     */
    constructor(
        context: Context,
        attributeSet: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attributeSet, defStyleAttr) {
        inflate(context, R.layout.player, this)
    }
}
