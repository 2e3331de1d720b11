package im.arena.headercard

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import im.arena.basiccard.R
import im.arena.commons.gone
import im.arena.commons.load
import im.arena.commons.visible
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Header card widget: icon, period and time of a post in one row.
 */
class HeaderCard : LinearLayout {
    /**
     * Header card icon URL.
     */
    private var iconUrl: String? = null

    /**
     * Header card period name, shown before the period.
     */
    private var periodName: String? = null

    /**
     * Header card period.
     */
    private var period: String? = null

    /**
     * Header card time, in minutes.
     */
    private var time: Int? = null

    /**
     * Header card match time, in minutes, shown when there is no time.
     */
    private var matchTime: Int? = null

    /**
     * Header card created at, in epoch milliseconds, shown when there is no minute.
     */
    private var createdAt = 0L

    /**
     * Header card period time format, a <code>String.format</code> pattern for the minute.
     */
    private var periodTimeFormat: String? = null

    /**
     * Widget Header Card icon URL.
     *
     * @param iconUrl icon URL
     */
    fun iconUrl(iconUrl: String?): HeaderCard {
        this.iconUrl = iconUrl
        return this
    }

    /**
     * Widget Header Card period name.
     *
     * @param periodName period name
     */
    fun periodName(periodName: String?): HeaderCard {
        this.periodName = periodName
        return this
    }

    /**
     * Widget Header Card period.
     *
     * @param period period
     */
    fun period(period: String?): HeaderCard {
        this.period = period
        return this
    }

    /**
     * Widget Header Card time.
     *
     * @param time time
     */
    fun time(time: Int?): HeaderCard {
        this.time = time
        return this
    }

    /**
     * Widget Header Card match time.
     *
     * @param matchTime match time
     */
    fun matchTime(matchTime: Int?): HeaderCard {
        this.matchTime = matchTime
        return this
    }

    /**
     * Widget Header Card created at.
     *
     * @param createdAt created at
     */
    fun createdAt(createdAt: Long): HeaderCard {
        this.createdAt = createdAt
        return this
    }

    /**
     * Widget Header Card period time format.
     *
     * @param periodTimeFormat period time format
     */
    fun periodTimeFormat(periodTimeFormat: String?): HeaderCard {
        this.periodTimeFormat = periodTimeFormat
        return this
    }

    /**
     * Widget Header Card build.
     */
    fun build() {
        findViewById<AppCompatImageView>(R.id.header_card_image_view_icon).also { imageViewIcon ->
            if (!iconUrl.isNullOrEmpty()) {
                imageViewIcon.load(iconUrl)

                visible(imageViewIcon)
            } else {
                gone(imageViewIcon)
            }
        }

        findViewById<AppCompatTextView>(R.id.header_card_text_view_period).also { textViewPeriod ->
            val label = if (!periodName.isNullOrEmpty()) periodName else period

            if (!label.isNullOrEmpty()) {
                textViewPeriod.text = label

                visible(textViewPeriod)
            } else {
                gone(textViewPeriod)
            }
        }

        findViewById<AppCompatTextView>(R.id.header_card_text_view_time).also { textViewTime ->
            val minute = time ?: matchTime

            if (minute != null) {
                textViewTime.text = String.format(
                    if (periodTimeFormat.isNullOrEmpty()) MINUTE else periodTimeFormat.orEmpty(),
                    minute
                )

                visible(textViewTime)
            } else if (createdAt != 0L) {
                textViewTime.text = SimpleDateFormat(CLOCK, Locale.getDefault()).format(Date(createdAt))

                visible(textViewTime)
            } else {
                gone(textViewTime)
            }
        }
    }

    /**
     * Header card constructor.
     *
     * @param context application context
     */
    constructor(context: Context) : this(context, null)

    /**
     * Header card constructor.
     *
     * @param context application context
     * @param attrs attribute set
     */
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * Header card constructor.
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
        inflate(context, R.layout.header_card, this)
    }

    /**
     * Header card companion object.
     */
    companion object {
        /**
         * Minute format used when there is no period time format.
         */
        private const val MINUTE = "%d'"

        /**
         * Local clock time format of created at.
         */
        private const val CLOCK = "HH:mm"
    }
}
