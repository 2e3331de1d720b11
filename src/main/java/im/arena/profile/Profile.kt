package im.arena.profile

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import im.arena.commons.load

/**
 * Profile widget: a photo of a person or a club.
 */
class Profile : AppCompatImageView {
    /**
     * Profile photo URL.
     */
    private var photo: String? = null

    /**
     * Profile opacity, from 0 to 1.
     */
    private var opacity = 1f

    /**
     * Widget Profile photo.
     *
     * @param photo photo URL
     */
    fun photo(photo: String?): Profile {
        this.photo = photo
        return this
    }

    /**
     * Widget Profile opacity.
     *
     * @param opacity opacity, from 0 to 1
     */
    fun opacity(opacity: Float): Profile {
        this.opacity = opacity
        return this
    }

    /**
     * Widget Profile build.
     */
    fun build() {
        alpha = opacity
        load(photo)
    }

    /**
     * Profile constructor.
     *
     * @param context application context
     */
    constructor(context: Context) : this(context, null)

    /**
     * Profile constructor.
     *
     * @param context application context
     * @param attrs attribute set
     */
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * Profile constructor.
     *
     * @param context application context
     * @param attributeSet attribute set
     * @param defStyleAttr style attribute
     */
    constructor(
        context: Context,
        attributeSet: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attributeSet, defStyleAttr)
}
