/*
 * Renders one feed card as a ConstraintLayout whose child views come from a layout inflated in the
 * constructor. Callers chain the setters, which only store values in private fields, and then call
 * build. The header setters are the exception: they forward to the HeaderCard child at once. build
 * parses the provider once and runs a fixed series of fill methods, and each of those sets the
 * text, images, listeners and visibility of its own group of child views. Every fill branch both
 * shows and hides views, so build can run again on a reused card. The same fields are written to a
 * Bundle on save and read back on restore, and then build redraws the card.
 */
package im.arena.basiccard

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.icu.text.CompactDecimalFormat
import android.os.Bundle
import android.os.Parcelable
import android.util.AttributeSet
import android.view.View
import androidx.annotation.Keep
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.lifecycle.LifecycleOwner
import im.arena.commons.Provider
import im.arena.commons.RegexManager
import im.arena.commons.gone
import im.arena.commons.goneViews
import im.arena.commons.load
import im.arena.commons.visible
import im.arena.commons.visibleViews
import im.arena.headercard.HeaderCard
import im.arena.player.Player
import im.arena.profile.Profile
import java.util.Locale
import org.sufficientlysecure.htmltextview.HtmlFormatter
import org.sufficientlysecure.htmltextview.HtmlFormatterBuilder

/**
 * Basic card widget.
 */
@Keep
class BasicCard : ConstraintLayout {
    /**
     * Basic card player photo URL.
     */
    private var playerPhoto: String? = null

    /**
     * Basic card player team photo URL.
     */
    private var playerTeam: String? = null

    /**
     * Basic card player name.
     */
    private var playerName: String? = null

    /**
     * Basic card player position.
     */
    private var playerType: String? = null

    /**
     * Basic card player name in.
     */
    private var playerNameIn: String? = null

    /**
     * Basic card player photo in.
     */
    private var playerPhotoIn: String? = null

    /**
     * Basic card player type in.
     */
    private var playerTypeIn: String? = null

    /**
     * Basic card player name out.
     */
    private var playerNameOut: String? = null

    /**
     * Basic card player photo out.
     */
    private var playerPhotoOut: String? = null

    /**
     * Basic card player type out.
     */
    private var playerTypeOut: String? = null

    /**
     * Basic card golf club name.
     */
    private var clubName: String? = null

    /**
     * Basic card golf club photo.
     */
    private var clubPhoto: String? = null

    /**
     * Basic card summary title; a default text is displayed when it is empty.
     */
    private var summaryTitle: String? = null

    /**
     * Basic card title.
     */
    private var title: String? = null

    /**
     * Basic card message text.
     */
    private var messageText: String? = null

    /**
     * Basic card media title.
     */
    private var mediaTitle: String? = null

    /**
     * Basic card media description.
     */
    private var mediaDescription: String? = null

    /**
     * Basic card media thumbnail URL.
     */
    private var mediaThumbnailUrl: String? = null

    /**
     * Basic card media author URL.
     */
    private var mediaAuthorUrl: String? = null

    /**
     * Basic card media author name.
     */
    private var mediaAuthorName: String? = null

    /**
     * Basic card media URL.
     */
    private var mediaUrl: String? = null

    /**
     * Basic card media type, e.g. "video", "photo", "article".
     */
    private var mediaType: String? = null

    /**
     * Basic card video URL.
     */
    private var videoUrl: String? = null

    /**
     * Basic card sender name.
     */
    private var senderName: String? = null

    /**
     * Basic card sender photo.
     */
    private var senderPhoto: String? = null

    /**
     * Basic card provider URL.
     */
    private var providerUrl: String? = null

    /**
     * Basic card provider name.
     */
    private var providerName: String? = null

    /**
     * Basic card reaction type.
     */
    private var reactionType: String? = null

    /**
     * Basic card thumbs up value.
     */
    private var thumbsUp = 0

    /**
     * Basic card thumbs down value.
     */
    private var thumbsDown = 0

    /**
     * Basic card claps value.
     */
    private var claps = 0

    /**
     * Basic card thumbs up voted.
     */
    private var thumbsUpVoted = false

    /**
     * Basic card thumbs down voted.
     */
    private var thumbsDownVoted = false

    /**
     * Basic card state, e.g. NORMAL, PINNED, SUMMARY.
     */
    private var basicCardState = BasicCardState.NORMAL

    /**
     * Basic card background color.
     */
    private var colorCard: String? = null

    /**
     * Drawable media thumbnail.
     */
    private val drawableContentThumbnail: Drawable? =
        AppCompatResources.getDrawable(context, R.drawable.basic_card_vector_placeholder_content)

    /**
     * Drawable social thumbnail.
     */
    private val drawableSocialThumbnail: Drawable? =
        AppCompatResources.getDrawable(context, R.drawable.basic_card_vector_placeholder_social)

    /**
     * Lifecycle owner passed to the player.
     */
    private var lifecycleOwner: LifecycleOwner? = null

    /**
     * Save instance state.
     *
     * @return bundle
     */
    override fun onSaveInstanceState(): Bundle = Bundle().apply {
        // The parent's own saved state is nested under INSTANCE_STATE_KEY, so
        // onRestoreInstanceState can hand exactly that Parcelable back to super. The card's fields
        // are stored beside it as flat keys in the same Bundle.
        putParcelable(
            INSTANCE_STATE_KEY,
            super@BasicCard.onSaveInstanceState()
        )
        // Every field that build reads is saved here, except lifecycleOwner and the two
        // placeholder drawables, which are objects and not bundle values. On a newly created card
        // lifecycleOwner stays null until lifecycleOwner is called again, and the player is then
        // configured with null.
        putString(INSTANCE_STATE_CLUB_NAME, clubName)
        putString(INSTANCE_STATE_CLUB_PHOTO, clubPhoto)
        putString(INSTANCE_STATE_PLAYER_NAME, playerName)
        putString(INSTANCE_STATE_PLAYER_PHOTO, playerPhoto)
        putString(INSTANCE_STATE_PLAYER_TEAM, playerTeam)
        putString(INSTANCE_STATE_PLAYER_TYPE, playerType)
        putString(INSTANCE_STATE_PLAYER_NAME_IN, playerNameIn)
        putString(INSTANCE_STATE_PLAYER_PHOTO_IN, playerPhotoIn)
        putString(INSTANCE_STATE_PLAYER_TYPE_IN, playerTypeIn)
        putString(INSTANCE_STATE_PLAYER_NAME_OUT, playerNameOut)
        putString(INSTANCE_STATE_PLAYER_PHOTO_OUT, playerPhotoOut)
        putString(INSTANCE_STATE_PLAYER_TYPE_OUT, playerTypeOut)
        putString(INSTANCE_STATE_SUMMARY_TITLE, summaryTitle)
        putString(INSTANCE_STATE_TITLE, title)
        putString(INSTANCE_STATE_MESSAGE_TEXT, messageText)
        putString(INSTANCE_STATE_MEDIA_TITLE, mediaTitle)
        putString(INSTANCE_STATE_MEDIA_DESCRIPTION, mediaDescription)
        putString(INSTANCE_STATE_MEDIA_URL, mediaUrl)
        putString(INSTANCE_STATE_MEDIA_AUTHOR_URL, mediaAuthorUrl)
        putString(INSTANCE_STATE_MEDIA_AUTHOR_NAME, mediaAuthorName)
        putString(INSTANCE_STATE_MEDIA_THUMBNAIL_URL, mediaThumbnailUrl)
        putString(INSTANCE_STATE_MEDIA_TYPE, mediaType)
        putString(INSTANCE_STATE_VIDEO_URL, videoUrl)
        putString(INSTANCE_STATE_SENDER_NAME, senderName)
        putString(INSTANCE_STATE_SENDER_PHOTO, senderPhoto)
        putString(INSTANCE_STATE_PROVIDER_NAME, providerName)
        putString(INSTANCE_STATE_PROVIDER_URL, providerUrl)
        putString(INSTANCE_STATE_REACTION_TYPE, reactionType)
        putString(INSTANCE_STATE_COLOR_CARD, colorCard)
        // The counters are stored as plain ints. The setters have already turned a null count into
        // 0.
        putInt(INSTANCE_STATE_THUMBS_UP, thumbsUp)
        putInt(INSTANCE_STATE_THUMBS_DOWN, thumbsDown)
        putInt(INSTANCE_STATE_CLAPS, claps)
        // Only the enum's ordinal is stored, and restore indexes BasicCardState.values() with it.
        // Reordering the constants of BasicCardState therefore changes which state a saved card
        // comes back with.
        putInt(INSTANCE_STATE_STATE, basicCardState.ordinal)
        putBoolean(INSTANCE_STATE_THUMBS_UP_VOTED, thumbsUpVoted)
        putBoolean(INSTANCE_STATE_THUMBS_DOWN_VOTED, thumbsDownVoted)
    }

    /**
     * Restore instance state.
     *
     * @param state state
     */
    override fun onRestoreInstanceState(state: Parcelable?) {
        // A state that is not a Bundle leaves every field as it was. The restore block is skipped,
        // but build still runs at the end.
        val bundle = state as? Bundle
        bundle?.apply {
            // Each key must match the one written in onSaveInstanceState. A key that is absent
            // reads back as null for strings, 0 for ints and false for booleans, so a renamed key
            // silently resets that field.
            clubName = bundle.getString(INSTANCE_STATE_CLUB_NAME)
            clubPhoto = bundle.getString(INSTANCE_STATE_CLUB_PHOTO)
            playerName = bundle.getString(INSTANCE_STATE_PLAYER_NAME)
            playerPhoto = bundle.getString(INSTANCE_STATE_PLAYER_PHOTO)
            playerType = bundle.getString(INSTANCE_STATE_PLAYER_TYPE)
            playerTeam = bundle.getString(INSTANCE_STATE_PLAYER_TEAM)
            playerNameIn = bundle.getString(INSTANCE_STATE_PLAYER_NAME_IN)
            playerPhotoIn = bundle.getString(INSTANCE_STATE_PLAYER_PHOTO_IN)
            playerTypeIn = bundle.getString(INSTANCE_STATE_PLAYER_TYPE_IN)
            playerNameOut = bundle.getString(INSTANCE_STATE_PLAYER_NAME_OUT)
            playerPhotoOut = bundle.getString(INSTANCE_STATE_PLAYER_PHOTO_OUT)
            playerTypeOut = bundle.getString(INSTANCE_STATE_PLAYER_TYPE_OUT)
            summaryTitle = bundle.getString(INSTANCE_STATE_SUMMARY_TITLE)
            title = bundle.getString(INSTANCE_STATE_TITLE)
            messageText = bundle.getString(INSTANCE_STATE_MESSAGE_TEXT)
            mediaAuthorName = bundle.getString(INSTANCE_STATE_MEDIA_AUTHOR_NAME)
            mediaAuthorUrl = bundle.getString(INSTANCE_STATE_MEDIA_AUTHOR_URL)
            mediaTitle = bundle.getString(INSTANCE_STATE_MEDIA_TITLE)
            mediaDescription = bundle.getString(INSTANCE_STATE_MEDIA_DESCRIPTION)
            mediaUrl = bundle.getString(INSTANCE_STATE_MEDIA_URL)
            mediaThumbnailUrl = bundle.getString(INSTANCE_STATE_MEDIA_THUMBNAIL_URL)
            mediaType = bundle.getString(INSTANCE_STATE_MEDIA_TYPE)
            videoUrl = bundle.getString(INSTANCE_STATE_VIDEO_URL)
            senderName = bundle.getString(INSTANCE_STATE_SENDER_NAME)
            senderPhoto = bundle.getString(INSTANCE_STATE_SENDER_PHOTO)
            providerName = bundle.getString(INSTANCE_STATE_PROVIDER_NAME)
            providerUrl = bundle.getString(INSTANCE_STATE_PROVIDER_URL)
            reactionType = bundle.getString(INSTANCE_STATE_REACTION_TYPE)
            colorCard = bundle.getString(INSTANCE_STATE_COLOR_CARD)
            thumbsUp = bundle.getInt(INSTANCE_STATE_THUMBS_UP)
            thumbsDown = bundle.getInt(INSTANCE_STATE_THUMBS_DOWN)
            claps = bundle.getInt(INSTANCE_STATE_CLAPS)
            // Inverse of the ordinal written on save: the stored int indexes the array of enum
            // constants in declaration order.
            basicCardState =
                BasicCardState.values()[bundle.getInt(INSTANCE_STATE_STATE, 1)]
            thumbsUpVoted = bundle.getBoolean(INSTANCE_STATE_THUMBS_UP_VOTED)
            thumbsDownVoted = bundle.getBoolean(INSTANCE_STATE_THUMBS_DOWN_VOTED)
            // The nested parent state is restored only after all card fields have been read from
            // the same bundle.
            super@BasicCard.onRestoreInstanceState(bundle.getParcelable(INSTANCE_STATE_KEY))
        }
        // Redraws every child group from the fields just restored. The header is rebuilt from
        // whatever HeaderCard itself kept, because the header values are not in this card's
        // bundle.
        build()
    }

    /**
     * Widget Header Card icon URL.
     *
     * @param iconUrl icon URL
     */
    fun iconUrl(iconUrl: String?): BasicCard {
        // Unlike the card setters, this forwards straight to the HeaderCard child and stores
        // nothing here. The value is not part of this card's saved state, and it is shown when
        // build calls HeaderCard.build.
        findViewById<HeaderCard>(R.id.basic_card_header).iconUrl(iconUrl)
        return this
    }

    /**
     * Widget Header Card period name.
     *
     * @param periodName period name
     */
    fun periodName(periodName: String?): BasicCard {
        // Forwarded to the header without being stored, like iconUrl.
        findViewById<HeaderCard>(R.id.basic_card_header).periodName(periodName)
        return this
    }

    /**
     * Widget Header Card period.
     *
     * @param period period
     */
    fun period(period: String?): BasicCard {
        // Forwarded to the header without being stored, like iconUrl.
        findViewById<HeaderCard>(R.id.basic_card_header).period(period)
        return this
    }

    /**
     * Widget Header Card time.
     *
     * @param time time
     */
    fun time(time: Int?): BasicCard {
        // Forwarded to the header's time without being stored. A null is passed through as is.
        findViewById<HeaderCard>(R.id.basic_card_header).time(time)
        return this
    }

    /**
     * Widget Header Card time sec.
     *
     * @param timeSec time sec
     */
    fun timeSec(timeSec: Int?): BasicCard {
        findViewById<HeaderCard>(R.id.basic_card_header).time(timeSec)
        return this
    }

    /**
     * Widget Header Card match time.
     *
     * @param matchTime match time
     */
    fun matchTime(matchTime: Int?): BasicCard {
        // Forwarded to the header's matchTime without being stored.
        findViewById<HeaderCard>(R.id.basic_card_header).matchTime(matchTime)
        return this
    }

    /**
     * Widget Header Card created at.
     *
     * @param createdAt created at
     */
    fun createdAt(createdAt: Long): BasicCard {
        // Unlike the other header setters, this takes a non-null Long, so callers must supply a
        // value.
        findViewById<HeaderCard>(R.id.basic_card_header).createdAt(createdAt)
        return this
    }

    /**
     * Widget Header Card period time format.
     *
     * @param periodTimeFormat period time format
     */
    fun periodTimeFormat(periodTimeFormat: String?): BasicCard {
        // The format string goes to the header unchanged. Its interpretation is left to
        // HeaderCard.
        findViewById<HeaderCard>(R.id.basic_card_header).periodTimeFormat(periodTimeFormat)
        return this
    }

    /**
     * Widget Basic Card club name.
     *
     * @param clubName club name
     */
    fun clubName(clubName: String?): BasicCard {
        // Only stored. clubName and clubPhoto together decide hasGolf. That gives the club row
        // priority over the provider icon in fillAction, and it lets fillPlayer show the profile
        // row even with no player data and an UNKNOWN provider.
        this.clubName = clubName
        return this
    }

    /**
     * Widget Basic Card club photo.
     *
     * @param clubPhoto club photo
     */
    fun clubPhoto(clubPhoto: String?): BasicCard {
        // The club photo is loaded into the action image in fillAction. It also counts toward
        // hasGolf even when clubName is empty.
        this.clubPhoto = clubPhoto
        return this
    }

    /**
     * Widget Basic Card player name in.
     *
     * @param playerNameIn player name in
     */
    fun playerNameIn(playerNameIn: String?): BasicCard {
        // The six in/out fields feed hasSubstitution. When it returns true, fillSubstitution shows
        // the two substitution rows and fillPlayer hides the single player row.
        this.playerNameIn = playerNameIn
        return this
    }

    /**
     * Widget Basic Card player photo in.
     *
     * @param playerPhotoIn player photo in
     */
    fun playerPhotoIn(playerPhotoIn: String?): BasicCard {
        // Stored for fillSubstitution and hasSubstitution. fillPlayer reads it straight from the
        // field.
        this.playerPhotoIn = playerPhotoIn
        return this
    }

    /**
     * Widget Basic Card player type in.
     *
     * @param playerTypeIn player type in
     */
    fun playerTypeIn(playerTypeIn: String?): BasicCard {
        this.playerTypeIn = playerTypeIn
        return this
    }

    /**
     * Widget Basic Card player name out.
     *
     * @param playerNameOut player name out
     */
    fun playerNameOut(playerNameOut: String?): BasicCard {
        // Stored for fillSubstitution and hasSubstitution.
        this.playerNameOut = playerNameOut
        return this
    }

    /**
     * Widget Basic Card player photo out.
     *
     * @param playerPhotoOut player photo out
     */
    fun playerPhotoOut(playerPhotoOut: String?): BasicCard {
        this.playerPhotoOut = playerPhotoOut
        return this
    }

    /**
     * Widget Basic Card player type out.
     *
     * @param playerTypeOut player type out
     */
    fun playerTypeOut(playerTypeOut: String?): BasicCard {
        this.playerTypeOut = playerTypeOut
        return this
    }

    /**
     * Widget Basic Card player name.
     *
     * @param playerName player name
     */
    fun playerName(playerName: String?): BasicCard {
        // The player name is the displayed name only when the provider is UNKNOWN and mediaType is
        // not ARTICLE. Otherwise fillPlayer shows providerName or mediaAuthorName.
        this.playerName = playerName
        return this
    }

    /**
     * Widget Basic Card player photo.
     *
     * @param playerPhoto player photo
     */
    fun playerPhoto(playerPhoto: String?): BasicCard {
        // Used as the profile image only for an UNKNOWN provider. Known providers get an AVATAR
        // URL built from the author slug.
        this.playerPhoto = playerPhoto
        return this
    }

    /**
     * Widget Basic Card player team.
     *
     * @param playerTeam player team
     */
    fun playerTeam(playerTeam: String?): BasicCard {
        // The same team image URL is loaded into the player row and into both substitution rows.
        this.playerTeam = playerTeam
        return this
    }

    /**
     * Widget Basic Card player type.
     *
     * @param playerType player type
     */
    fun playerType(playerType: String?): BasicCard {
        // Shown under the name whenever the provider falls to the else branch of fillPlayer's slug
        // selection, which covers UNKNOWN.
        this.playerType = playerType
        return this
    }

    /**
     * Widget Basic Card summary title.
     *
     * @param summaryTitle summary title
     */
    fun summaryTitle(summaryTitle: String?): BasicCard {
        // Read only in SUMMARY state. Null or empty falls back to the basic_card_text_view_summary
        // string resource.
        this.summaryTitle = summaryTitle
        return this
    }

    /**
     * Widget Basic Card title.
     *
     * @param title title
     */
    fun title(title: String?): BasicCard {
        // Shown as the post title. It is hidden when null or empty.
        this.title = title
        return this
    }

    /**
     * Widget Basic Card message text.
     *
     * @param messageText message text
     */
    fun messageText(messageText: String?): BasicCard {
        // messageText is used twice. With img and iframe tags stripped, it becomes the post
        // description. The raw text is also searched for the first iframe src, which selects the
        // player, and for the first img src when no thumbnail applies.
        this.messageText = messageText
        return this
    }

    /**
     * Widget Basic Card media title.
     *
     * @param mediaTitle media title
     */
    fun mediaTitle(mediaTitle: String?): BasicCard {
        // Shown as the content title only for an UNKNOWN provider. For YOUTUBE it doubles as the
        // description when mediaDescription is empty after stripping.
        this.mediaTitle = mediaTitle
        return this
    }

    /**
     * Widget Basic Card media description.
     *
     * @param mediaDescription media description
     */
    fun mediaDescription(mediaDescription: String?): BasicCard {
        // Passed through the same img/iframe stripping and HTML formatting as messageText before
        // display.
        this.mediaDescription = mediaDescription
        return this
    }

    /**
     * Widget Basic Card media thumbnail URL.
     *
     * @param mediaThumbnailUrl media thumbnail URL
     */
    fun mediaThumbnailUrl(mediaThumbnailUrl: String?): BasicCard {
        // The preferred image when mediaType is photo, article or video. When the player is shown,
        // it is also the player's thumbnail.
        this.mediaThumbnailUrl = mediaThumbnailUrl
        return this
    }

    /**
     * Widget Basic Card media author URL.
     *
     * @param mediaAuthorUrl media author URL
     */
    fun mediaAuthorUrl(mediaAuthorUrl: String?): BasicCard {
        // Parsed by slugByProvider to get the account segment that feeds the avatar URL and the
        // slug line.
        this.mediaAuthorUrl = mediaAuthorUrl
        return this
    }

    /**
     * Widget Basic Card media author name.
     *
     * @param mediaAuthorName media author name
     */
    fun mediaAuthorName(mediaAuthorName: String?): BasicCard {
        // Shown as the name only for a known provider when mediaType is not ARTICLE.
        this.mediaAuthorName = mediaAuthorName
        return this
    }

    /**
     * Widget Basic Card media URL.
     *
     * @param mediaUrl media URL
     */
    fun mediaUrl(mediaUrl: String?): BasicCard {
        // The target opened by the read-more link and by the provider action icon. A null value
        // means the action icon gets no listener.
        this.mediaUrl = mediaUrl
        return this
    }

    /**
     * Widget Basic Card media type.
     *
     * @param mediaType media type
     */
    fun mediaType(mediaType: String?): BasicCard {
        // Compared with == against the PHOTO, VIDEO and ARTICLE constants. The match is
        // case-sensitive, so "Video" matches none of them.
        this.mediaType = mediaType
        return this
    }

    /**
     * Widget Basic Card video URL.
     *
     * @param videoUrl video URL
     */
    fun videoUrl(videoUrl: String?): BasicCard {
        // Played only when mediaType is exactly VIDEO. The URL is wrapped in the PROXY template
        // before it reaches the player.
        this.videoUrl = videoUrl
        return this
    }

    /**
     * Widget Basic Card sender name.
     *
     * @param senderName sender name
     */
    fun senderName(senderName: String?): BasicCard {
        // Shown only together with a non-null senderPhoto. It is also hidden when empty.
        this.senderName = senderName
        return this
    }

    /**
     * Widget Basic Card sender photo.
     *
     * @param senderPhoto sender photo
     */
    fun senderPhoto(senderPhoto: String?): BasicCard {
        // A null photo hides the whole sender row. An empty string still shows the profile view.
        this.senderPhoto = senderPhoto
        return this
    }

    /**
     * Widget Basic Card state.
     *
     * @param basicCardState state
     */
    fun state(basicCardState: BasicCardState): BasicCard {
        // PINNED shows the pinned label. SUMMARY shows the summary title and hides every reaction
        // counter. NORMAL shows neither.
        this.basicCardState = basicCardState
        return this
    }

    /**
     * Widget Basic Card provider name.
     *
     * @param providerName provider name
     */
    fun providerName(providerName: String?): BasicCard {
        // Normalized into a Provider on every build. The raw name is also shown as the provider
        // label and, for articles, as the author name.
        this.providerName = providerName
        return this
    }

    /**
     * Widget Basic Card provider URL.
     *
     * @param providerUrl provider URL
     */
    fun providerUrl(providerUrl: String?): BasicCard {
        // Inserted into the ICONS template to form the provider icon URL. A null value is
        // formatted as the text "null".
        this.providerUrl = providerUrl
        return this
    }

    /**
     * Widget Basic Card reaction type.
     *
     * @param reactionType reaction type
     */
    fun reactionType(reactionType: String?): BasicCard {
        // Normalized by BasicCardReactionsType.normalize during fillReactions. It chooses between
        // claps, thumbs up only, or thumbs up and down.
        this.reactionType = reactionType
        return this
    }

    /**
     * Widget Basic Card thumbs up value.
     *
     * @param thumbsUp thumbs up value
     */
    fun thumbsUp(thumbsUp: Int?): BasicCard {
        // null becomes 0, so the counter fields are never null. A negative value passes through
        // unchanged to the formatter.
        this.thumbsUp = thumbsUp ?: 0
        return this
    }

    /**
     * Widget Basic Card thumbs down value.
     *
     * @param thumbsDown thumbs down value
     */
    fun thumbsDown(thumbsDown: Int?): BasicCard {
        // null becomes 0, as for thumbsUp.
        this.thumbsDown = thumbsDown ?: 0
        return this
    }

    /**
     * Widget Basic Card thumbs up voted.
     *
     * @param thumbsUpVoted thumbs up voted value
     */
    fun thumbsUpVoted(thumbsUpVoted: Boolean): BasicCard {
        // Voted flags tint the thumb icons and make the counters unclickable in fillReactions.
        this.thumbsUpVoted = thumbsUpVoted
        return this
    }

    /**
     * Widget Basic Card thumbs down voted.
     *
     * @param thumbsDownVoted thumbs down voted value
     */
    fun thumbsDownVoted(thumbsDownVoted: Boolean): BasicCard {
        // In THUMBS_UP_DOWN mode, a down vote also disables the thumbs-up counter.
        this.thumbsDownVoted = thumbsDownVoted
        return this
    }

    /**
     * Widget Basic Card claps value.
     *
     * @param claps claps value
     */
    fun claps(claps: Int?): BasicCard {
        // null becomes 0. Any count of 1 or more switches the clap icon to its active drawable.
        this.claps = claps ?: 0
        return this
    }

    /**
     * Widget Basic Card color card.
     *
     * @param colorCard color card
     */
    fun colorCard(colorCard: String?): BasicCard {
        // Parsed only at build time, so an unparsable string fails there and not here.
        this.colorCard = colorCard
        return this
    }

    /**
     * Widget Basic Card lifecycle owner for the player.
     *
     * @param lifecycleOwner lifecycle owner
     */
    fun lifecycleOwner(lifecycleOwner: LifecycleOwner?): BasicCard {
        // Handed to Player.configure when a video is shown. It stays null if never set.
        this.lifecycleOwner = lifecycleOwner
        return this
    }

    /**
     * Widget Basic Card click.
     *
     * @param clickListener click listener
     */
    fun click(clickListener: OnClickListener): BasicCard {
        // One listener serves all three counters, so it must tell them apart by view id.
        // View.setOnClickListener also makes a view clickable. Calling click after build therefore
        // turns back on a counter that fillReactions made unclickable after a vote, while calling
        // it before build keeps build's choice.
        findViewById<AppCompatTextView>(R.id.basic_card_text_view_thumbs_up).setOnClickListener(clickListener)
        findViewById<AppCompatTextView>(R.id.basic_card_text_view_thumbs_down).setOnClickListener(clickListener)
        findViewById<AppCompatTextView>(R.id.basic_card_text_view_claps).setOnClickListener(clickListener)
        return this
    }

    /**
     * Returns background color.
     *
     * @param colorCard color card
     *
     * @return <code>Int</code> color card or white
     */
    private fun builderBackgroundColor(colorCard: String?): Int {
        // Null, empty, or "transparent" in any letter case gives white. For example, "Transparent"
        // becomes lower case and matches TRANSPARENT. This is the same white the constructor sets.
        if (colorCard.isNullOrEmpty() || colorCard.toLowerCase() == TRANSPARENT) {
            return ContextCompat.getColor(context, android.R.color.white)
        }

        // Other strings go to Color.parseColor, which accepts "#RRGGBB", "#AARRGGBB" and a set of
        // color names and throws IllegalArgumentException otherwise. Because the background is set
        // first, such a string stops build before any child group is filled.
        return Color.parseColor(colorCard)
    }

    /**
     * Widget Basic Card build.
     */
    fun build() {
        // Formatting
        val provider = Provider.normalize(providerName)

        // provider is computed once from providerName and passed to each fill method that branches
        // on it; UNKNOWN is the plain-content case. Each fill call below owns its own set of child
        // views, so the order of the calls does not change the result. Some calls read fields such
        // as playerPhotoIn or clubName directly instead of taking them as arguments.
        setBackgroundColor(builderBackgroundColor(colorCard))

        // Header Card
        findViewById<HeaderCard>(R.id.basic_card_header).build()

        // Summary
        fillSummary(basicCardState, summaryTitle)

        // Content Title and Description
        fillPostTitleAndDescription(title, messageText)

        // Image and Video
        fillImageAndVideo(
            provider,
            messageText,
            videoUrl,
            mediaUrl,
            mediaType,
            mediaThumbnailUrl,
            drawableContentThumbnail,
            drawableSocialThumbnail
        )

        // Profile
        fillProfile(clubName, clubPhoto, mediaUrl, provider)

        // Player
        fillPlayer(
            playerPhoto,
            playerTeam,
            playerName,
            playerType,
            mediaType,
            mediaAuthorUrl,
            mediaAuthorName,
            providerName,
            provider
        )

        // Substitution
        fillSubstitution(playerTeam, playerNameIn, playerPhotoIn, playerTypeIn, playerNameOut, playerPhotoOut,
            playerTypeOut)

        // Provider
        fillProvider(mediaType, providerUrl, providerName, provider)

        // Content
        fillContent(provider, mediaTitle, mediaDescription)

        // Sender
        fillSender(basicCardState, senderPhoto, senderName)

        // Reactions
        fillReactions(basicCardState, reactionType, thumbsUp, thumbsDown, claps)
    }

    /**
     * Fill reactions.
     *
     * @param basicCardState state
     * @param reactionType reaction type
     * @param thumbsUp thumbs up
     * @param thumbsDown thumbs down
     * @param claps claps
     */
    private fun fillReactions(
        basicCardState: BasicCardState,
        reactionType: String?,
        thumbsUp: Int,
        thumbsDown: Int,
        claps: Int
    ) {
        // All three counters are hidden first, so a counter stays visible only if the chosen
        // branch shows it again. This also clears counters left visible by an earlier build of a
        // reused card.
        goneViews(
            this, arrayOf(
                findViewById<AppCompatTextView>(R.id.basic_card_text_view_thumbs_up),
                findViewById(R.id.basic_card_text_view_thumbs_down),
                findViewById(R.id.basic_card_text_view_claps)
            )
        )

        // reactionType is read only through this normalized value. The branches compare it with
        // CLAPS, THUMBS_UP and THUMBS_UP_DOWN, and any other result hides every counter.
        val basicCardReactionsType = BasicCardReactionsType.normalize(reactionType)

        // SUMMARY state is checked before the reaction type, so a summary card never shows
        // counters whatever reactionType holds.
        if (basicCardState == BasicCardState.SUMMARY) {
            goneViews(
                this, arrayOf(
                    findViewById<AppCompatTextView>(R.id.basic_card_text_view_thumbs_up),
                    findViewById(R.id.basic_card_text_view_thumbs_down),
                    findViewById(R.id.basic_card_text_view_claps)
                )
            )
        } else if (basicCardReactionsType == BasicCardReactionsType.CLAPS) {
            // Claps mode shows only the claps counter.
            goneViews(
                this, arrayOf(
                    findViewById<AppCompatTextView>(R.id.basic_card_text_view_thumbs_up),
                    findViewById(R.id.basic_card_text_view_thumbs_down)
                )
            )

            // A count of 1 or more picks the active clap drawable and the jacarta text color. Zero
            // picks the inactive drawable and gray, and that includes a count set through
            // claps(null); negative counts take this branch too.
            val appCompatTextViewClaps =
                findViewById<AppCompatTextView>(R.id.basic_card_text_view_claps).apply {
                    if (claps >= 1) {
                        setCompoundDrawablesWithIntrinsicBounds(
                            ContextCompat.getDrawable(
                                context,
                                R.drawable.basic_card_layer_list_clap_active
                            ),
                            null,
                            null,
                            null
                        )
                        setTextColor(ContextCompat.getColor(context, R.color.basic_card_jacarta))
                    } else {
                        setCompoundDrawablesWithIntrinsicBounds(
                            ContextCompat.getDrawable(
                                context,
                                R.drawable.basic_card_layer_list_clap_inactive
                            ),
                            null,
                            null,
                            null
                        )
                        setTextColor(ContextCompat.getColor(context, R.color.basic_card_gray))
                    }

                    // CompactDecimalFormat with Locale.ENGLISH and the SHORT style gives English
                    // abbreviations whatever the device locale. For example, 999 stays "999", 1500
                    // becomes "1.5K" and 2000000 becomes "2M".
                    text = CompactDecimalFormat.getInstance(
                        Locale.ENGLISH,
                        CompactDecimalFormat.CompactStyle.SHORT
                    ).format(claps)
                }

            visible(appCompatTextViewClaps)
        } else if (basicCardReactionsType == BasicCardReactionsType.THUMBS_UP) {
            goneViews(
                this, arrayOf(
                    findViewById(R.id.basic_card_text_view_thumbs_down),
                    findViewById(R.id.basic_card_text_view_claps)
                )
            )

            // In thumbs-up-only mode the icon is tinted caribbean green after a vote and gull gray
            // before. The SRC_ATOP blend paints that color over the drawable's non-transparent
            // pixels.
            val appCompatTextViewThumbs =
                findViewById<AppCompatTextView>(R.id.basic_card_text_view_thumbs_up).apply {
                    val drawable = ContextCompat.getDrawable(
                        context,
                        R.drawable.basic_card_selector_vector_thumbs_up
                    )?.apply {
                        colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                            ContextCompat.getColor(
                                context,
                                if (thumbsUpVoted) R.color.basic_card_caribbean_green else R.color.basic_card_gull_gray
                            ),
                            BlendModeCompat.SRC_ATOP
                        )
                    }

                    setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)

                    // Once thumbsUpVoted is true the counter stops taking clicks, so the same user
                    // cannot vote again from this card until the flag is cleared and build runs.
                    isClickable = !thumbsUpVoted

                    // Uses the same compact English formatting as the claps counter.
                    text = CompactDecimalFormat.getInstance(
                        Locale.ENGLISH,
                        CompactDecimalFormat.CompactStyle.SHORT
                    ).format(thumbsUp)
                }

            visible(appCompatTextViewThumbs)
        } else if (basicCardReactionsType == BasicCardReactionsType.THUMBS_UP_DOWN) {
            // With both counters shown, a vote on either side disables both. For example,
            // thumbsDownVoted true and thumbsUpVoted false leaves the thumbs-up icon gray but
            // unclickable.
            val isVoted = (thumbsUpVoted || thumbsDownVoted)

            gone(findViewById<AppCompatTextView>(R.id.basic_card_text_view_claps))

            val appCompatTextViewThumbsUp =
                findViewById<AppCompatTextView>(R.id.basic_card_text_view_thumbs_up).apply {
                    val drawable = ContextCompat.getDrawable(context, R.drawable.basic_card_selector_vector_thumbs_up)
                        ?.apply {
                            // Same tint rule as the thumbs-up-only case, applied through
                            // Drawable.setColorFilter with PorterDuff.Mode.SRC_ATOP.
                            setColorFilter(
                                ContextCompat.getColor(
                                    context,
                                    if (thumbsUpVoted) R.color.basic_card_caribbean_green else R.color.basic_card_gull_gray
                                ),
                                PorterDuff.Mode.SRC_ATOP
                            )
                        }

                    setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)

                    isClickable = !isVoted

                    text = CompactDecimalFormat.getInstance(
                        Locale.ENGLISH,
                        CompactDecimalFormat.CompactStyle.SHORT
                    ).format(thumbsUp)
                }

            visible(appCompatTextViewThumbsUp)

            val appCompatTextViewThumbsDown =
                findViewById<AppCompatTextView>(R.id.basic_card_text_view_thumbs_down).apply {
                    // The thumbs-down icon is tinted red only when thumbsDownVoted is true, and
                    // gull gray otherwise.
                    val drawable = ContextCompat.getDrawable(context, R.drawable.basic_card_selector_vector_thumbs_down)
                        ?.apply {
                            setColorFilter(
                                ContextCompat.getColor(
                                    context,
                                    if (thumbsDownVoted) R.color.basic_card_red else R.color.basic_card_gull_gray
                                ),
                                PorterDuff.Mode.SRC_ATOP
                            )
                        }

                    setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)

                    isClickable = !isVoted

                    text = CompactDecimalFormat.getInstance(
                        Locale.ENGLISH,
                        CompactDecimalFormat.CompactStyle.SHORT
                    ).format(thumbsDown)
                }

            visible(appCompatTextViewThumbsDown)
        } else {
            // Any reaction type not matched above leaves all three counters hidden.
            goneViews(
                this, arrayOf(
                    findViewById<AppCompatTextView>(R.id.basic_card_text_view_thumbs_up),
                    findViewById(R.id.basic_card_text_view_thumbs_down),
                    findViewById(R.id.basic_card_text_view_claps)
                )
            )
        }
    }

    /**
     * Fill profile.
     *
     * @param clubName club name
     * @param clubPhoto club photo
     * @param mediaUrl media url
     * @param provider provider
     */
    private fun fillProfile(
        clubName: String?,
        clubPhoto: String?,
        mediaUrl: String?,
        provider: Provider
    ) {
        // The profile group is drawn entirely by fillAction. This method only passes its arguments
        // through.
        fillAction(clubName, clubPhoto, mediaUrl, provider)
    }

    /**
     * Fill Content Title and Description.
     *
     * @param title title
     * @param messageText message text
     */
    private fun fillPostTitleAndDescription(
        title: String?,
        messageText: String?
    ) {
        // The post title is shown only for a non-empty title.
        findViewById<AppCompatTextView>(R.id.basic_card_text_view_post_title).also { textViewPostTitle ->
            if (!title.isNullOrEmpty()) {
                textViewPostTitle.text = title

                visible(textViewPostTitle)
            } else {
                gone(textViewPostTitle)
            }
        }

        // img tags (matched case-insensitively) and iframe tags are removed, because
        // fillImageAndVideo shows the first of each as the image or the player. Only opening tags
        // that carry a src attribute are matched. A message made up only of such tags becomes
        // empty, and the description is then hidden.
        val mediaDescription = messageText
            ?.replace("(?i)<img[^>]+?src\\s*=\\s*['\"]([^'\"]+)['\"][^>]*>".toRegex(), "")
            ?.replace("<iframe[^>]+?src\\s*=\\s*['\"]([^'\"]+)['\"][^>]*>".toRegex(), "")

        findViewById<AppCompatTextView>(R.id.basic_card_text_view_post_description).also { textViewPostDescription ->
            if (!mediaDescription.isNullOrEmpty()) {
                // The remaining HTML is turned into styled text by HtmlFormatter before it is set
                // on the view.
                textViewPostDescription.text =
                    HtmlFormatter.formatHtml(HtmlFormatterBuilder().setHtml(mediaDescription))

                visible(textViewPostDescription)
            } else {
                gone(textViewPostDescription)
            }
        }
    }

    /**
     * Fill Image and Video.
     *
     * @param provider provider
     * @param messageText message text
     * @param videoUrl video url
     * @param mediaUrl media url
     * @param mediaType media type
     * @param thumbnailUrl thumbnail url
     * @param drawableContentThumbnail drawable content thumbnail
     * @param drawableSocialThumbnail drawable social thumbnail
     */
    private fun fillImageAndVideo(
        provider: Provider,
        messageText: String?,
        videoUrl: String?,
        mediaUrl: String?,
        mediaType: String?,
        thumbnailUrl: String?,
        drawableContentThumbnail: Drawable?,
        drawableSocialThumbnail: Drawable?
    ) {
        // The icon is non-null only for TWITTER, FACEBOOK, YOUTUBE and INSTAGRAM, so isSocialMedia
        // is true exactly for those four providers.
        val iconSocialMedia = recoverIconSocialMedia(provider)
        val isSocialMedia = (iconSocialMedia != null && provider != Provider.UNKNOWN)
        // Group 1 is the src value of the first iframe tag in the raw messageText. It decides the
        // video branch even when mediaType is not VIDEO.
        val srcIframe = RegexManager.extractItem("<iframe[^>]+?src\\s*=\\s*['\"]([^'\"]+)['\"][^>]*>", messageText, 1)
        // A placeholder's intrinsic width and height are passed so recoverImage can ask the image
        // host for a matching size. A null drawable gives null sizes, which recoverImage turns
        // into 0.
        val image = if (isSocialMedia) {
            recoverImage(
                thumbnailUrl,
                mediaType,
                messageText,
                drawableContentThumbnail?.intrinsicWidth,
                drawableContentThumbnail?.intrinsicHeight
            )
        } else {
            recoverImage(
                thumbnailUrl,
                mediaType,
                messageText,
                drawableSocialThumbnail?.intrinsicWidth,
                drawableSocialThumbnail?.intrinsicHeight
            )
        }

        // The branch order sets priority: a playable video first, then a social image, then an
        // UNKNOWN-provider article with read more, then a plain image, and otherwise nothing. The
        // video case needs mediaType exactly VIDEO with a non-empty videoUrl, or any iframe src in
        // the message.
        if ((mediaType == VIDEO && !videoUrl.isNullOrEmpty()) || !srcIframe.isNullOrEmpty()) {
            findViewById<Player>(R.id.basic_card_player).also {
                // The player thumbnail prefers thumbnailUrl. When that is null, the iframe src is
                // extracted again and used instead.
                val thumbnail =
                    thumbnailUrl ?: RegexManager.extractItem(
                        "<iframe[^>]+?src\\s*=\\s*['\"]([^'\"]+)['\"][^>]*>",
                        messageText,
                        1
                    )
                // The source URL fills PROXY's single %s slot. videoUrl is used when it is
                // non-null, and otherwise the iframe src.
                val url = String.format(PROXY, videoUrl ?: srcIframe)

                // The player receives lifecycleOwner as it is at build time, so the owner must be
                // set before build.
                it.configure(lifecycleOwner, url, thumbnail)

                visible(it)
            }

            // Gone
            goneViews(
                this, arrayOf(
                    findViewById<AppCompatImageView>(R.id.basic_card_image_view_media),
                    findViewById<AppCompatImageView>(R.id.basic_card_image_view_social_media),
                    findViewById<AppCompatTextView>(R.id.basic_card_text_view_read_more)
                )
            )
        } else {
            // Social-media posts with an image use the social image view, with the social
            // placeholder as the second argument to load.
            if (isSocialMedia && !image.isNullOrEmpty()) {
                findViewById<AppCompatImageView>(R.id.basic_card_image_view_social_media).also { imageViewSocialMedia ->
                    imageViewSocialMedia.load(image, drawableSocialThumbnail)

                    visible(imageViewSocialMedia)
                }

                // Gone
                goneViews(
                    this, arrayOf(
                        findViewById<Player>(R.id.basic_card_player),
                        findViewById<AppCompatImageView>(R.id.basic_card_image_view_media),
                        findViewById<AppCompatTextView>(R.id.basic_card_text_view_read_more)
                    )
                )
            } else if (mediaType == ARTICLE && provider == Provider.UNKNOWN) {
                // Articles from an UNKNOWN provider reuse the social image view even when image is
                // null, with the content placeholder. They also get a read-more link that opens
                // mediaUrl; a null mediaUrl becomes an empty string.
                findViewById<AppCompatImageView>(R.id.basic_card_image_view_social_media).also { imageViewSocialMedia ->
                    imageViewSocialMedia.load(image, drawableContentThumbnail)

                    visible(imageViewSocialMedia)
                }

                findViewById<AppCompatTextView>(R.id.basic_card_text_view_read_more).also {
                    // A new listener is set on each build, so the link always uses the current
                    // mediaUrl.
                    it.setOnClickListener(BasicCardReadMoreClickListener(it, mediaUrl.orEmpty()))

                    visible(it)
                }

                // Gone
                goneViews(
                    this, arrayOf(
                        findViewById<Player>(R.id.basic_card_player),
                        findViewById<AppCompatImageView>(R.id.basic_card_image_view_media)
                    )
                )
            } else if (!image.isNullOrEmpty()) {
                // Any other post with an image uses the regular media view and the content
                // placeholder.
                findViewById<AppCompatImageView>(R.id.basic_card_image_view_media).also { imageViewMedia ->
                    imageViewMedia.load(image, drawableContentThumbnail)

                    visible(imageViewMedia)
                }

                // Gone
                goneViews(
                    this, arrayOf(
                        findViewById<Player>(R.id.basic_card_player),
                        findViewById<AppCompatImageView>(R.id.basic_card_image_view_social_media),
                        findViewById<AppCompatTextView>(R.id.basic_card_text_view_read_more)
                    )
                )
            } else {
                // With no video and no image, all four media views are hidden.
                goneViews(
                    this, arrayOf(
                        findViewById<AppCompatImageView>(R.id.basic_card_image_view_media),
                        findViewById<AppCompatImageView>(R.id.basic_card_image_view_social_media),
                        findViewById<AppCompatTextView>(R.id.basic_card_text_view_read_more),
                        findViewById<Player>(R.id.basic_card_player)
                    )
                )
            }
        }
    }

    /**
     * Fill Sender.
     *
     * @param basicCardState basic card state
     * @param senderPhoto sender photo
     * @param senderName sender name
     */
    private fun fillSender(basicCardState: BasicCardState, senderPhoto: String?, senderName: String?) {
        // The pinned label is handled first, then the sender row. The two touch separate views.
        fillPinned(basicCardState)

        fillSender(senderPhoto, senderName)
    }

    /**
     * Fill Pinned.
     *
     * @param basicCardState basic card state
     */
    private fun fillPinned(basicCardState: BasicCardState) {
        // Only PINNED shows the label. SUMMARY and NORMAL both hide it.
        findViewById<AppCompatTextView>(R.id.basic_card_text_view_pinned).also { textViewPinned ->
            if (basicCardState == BasicCardState.PINNED) {
                visible(textViewPinned)
            } else {
                gone(textViewPinned)
            }
        }
    }

    /**
     * Fill Sender photo.
     *
     * @param senderPhoto sender photo
     * @param senderName sender name
     */
    private fun fillSender(senderPhoto: String?, senderName: String?) {
        // Only a null senderPhoto hides the row. An empty string still shows the profile, and the
        // name is then shown only if non-empty.
        if (senderPhoto != null) {
            findViewById<Profile>(R.id.basic_card_profile_sender).also { profileSender ->
                profileSender.photo(senderPhoto)
                // build is called after photo, so the profile draws with the new photo.
                profileSender.build()

                visible(profileSender)
            }

            findViewById<AppCompatTextView>(R.id.basic_card_text_view_sender_name).also { textViewSenderName ->
                if (!senderName.isNullOrEmpty()) {
                    textViewSenderName.text = senderName

                    visible(textViewSenderName)
                } else {
                    gone(textViewSenderName)
                }
            }
        } else {
            goneViews(
                this, arrayOf(
                    findViewById<Profile>(R.id.basic_card_profile_sender),
                    findViewById(R.id.basic_card_text_view_sender_name)
                )
            )
        }
    }

    /**
     * Fill Content.
     *
     * @param provider provider
     * @param mediaTitle media title
     * @param mediaDescription media description
     */
    private fun fillContent(provider: Provider, mediaTitle: String?, mediaDescription: String?) {
        // The content title is shown only for an UNKNOWN provider; for known providers it is
        // always hidden here.
        findViewById<AppCompatTextView>(R.id.basic_card_text_view_title).also { textViewTitle ->
            if (provider == Provider.UNKNOWN) {
                if (!mediaTitle.isNullOrEmpty()) {
                    textViewTitle.text = mediaTitle

                    visible(textViewTitle)
                } else {
                    gone(textViewTitle)
                }
            } else {
                gone(textViewTitle)
            }
        }

        // Applies the same img/iframe stripping as the post description, so embedded media never
        // shows as raw markup.
        val text = mediaDescription
            ?.replace("(?i)<img[^>]+?src\\s*=\\s*['\"]([^'\"]+)['\"][^>]*>".toRegex(), "")
            ?.replace("<iframe[^>]+?src\\s*=\\s*['\"]([^'\"]+)['\"][^>]*>".toRegex(), "")

        findViewById<AppCompatTextView>(R.id.basic_card_text_view_description).also { textViewDescription ->
            if (!text.isNullOrEmpty()) {
                textViewDescription.text = HtmlFormatter.formatHtml(HtmlFormatterBuilder().setHtml(text))

                visible(textViewDescription)
            } else {
                // For YOUTUBE, an empty stripped description falls back to mediaTitle. Other
                // providers hide the view in that case.
                if (provider == Provider.YOUTUBE && !mediaTitle.isNullOrEmpty()) {
                    textViewDescription.text = mediaTitle

                    visible(textViewDescription)
                } else {
                    gone(textViewDescription)
                }
            }
        }
    }

    /**
     * Fill Summary.
     *
     * @param basicCardState basic card state
     * @param summaryTitle summary title
     */
    private fun fillSummary(basicCardState: BasicCardState, summaryTitle: String?) {
        // The summary title exists only in SUMMARY state. Any other state hides it.
        if (basicCardState == BasicCardState.SUMMARY) {
            findViewById<AppCompatTextView>(R.id.basic_card_text_view_summary_title).apply {
                text = if (!summaryTitle.isNullOrEmpty()) {
                    summaryTitle
                } else {
                    context.getString(R.string.basic_card_text_view_summary)
                }

                visible(this)
            }
        } else {
            gone(findViewById<AppCompatTextView>(R.id.basic_card_text_view_summary_title))
        }
    }

    /**
     * Fill Player.
     *
     * @param playerPhoto player photo
     * @param playerTeam player team
     * @param playerName player name
     * @param playerType player type
     * @param mediaType media type
     * @param mediaAuthorUrl media author url
     * @param mediaAuthorName media author name
     * @param providerName provider name
     * @param provider provider
     */
    private fun fillPlayer(
        playerPhoto: String?,
        playerTeam: String?,
        playerName: String?,
        playerType: String?,
        mediaType: String?,
        mediaAuthorUrl: String?,
        mediaAuthorName: String?,
        providerName: String?,
        provider: Provider
    ) {
        // The player row shows when there is no substitution and at least one of these holds: the
        // provider is known, any player field is non-empty, or any club field is non-empty. For
        // example, an UNKNOWN provider with only clubName set shows the row, with the profile
        // photo taken from playerPhoto.
        if (
            !hasSubstitution(
                playerPhotoIn,
                playerNameIn,
                playerTypeIn,
                playerPhotoOut,
                playerNameOut,
                playerTypeOut
            ) &&
            (
                provider != Provider.UNKNOWN ||
                    hasPlayer(playerPhoto, playerName, playerType, playerTeam) ||
                    hasGolf(this.clubName, this.clubPhoto)
                )
        ) {
            // The slug is the account segment taken from mediaAuthorUrl. It is null for providers
            // without a pattern.
            val slug = slugByProvider(provider, mediaAuthorUrl)
            // Known providers get AVATAR with provider.value in the first slot and the slug in the
            // second. String.format writes a null slug as "null". UNKNOWN uses playerPhoto, which
            // may itself be null.
            val url = if (provider != Provider.UNKNOWN) {
                String.format(AVATAR, provider.value, slug)
            } else {
                playerPhoto
            }

            findViewById<Profile>(R.id.basic_card_profile).also { profile ->
                profile.photo(url)
                // build is called after photo so the profile picks up the new URL.
                profile.build()

                visible(profile)
            }

            // The team badge shows only for a non-empty playerTeam.
            findViewById<AppCompatImageView>(R.id.basic_card_image_view_team).also { imageViewTeam ->
                if (!playerTeam.isNullOrEmpty()) {
                    imageViewTeam.load(playerTeam)

                    visible(imageViewTeam)
                } else {
                    gone(imageViewTeam)
                }
            }

            // Articles show providerName whatever the provider. Other media show mediaAuthorName
            // for a known provider and playerName for UNKNOWN.
            findViewById<AppCompatTextView>(R.id.basic_card_text_view_name).also { textViewName ->
                val name = if (mediaType == ARTICLE) {
                    providerName
                } else {
                    if (provider != Provider.UNKNOWN) mediaAuthorName else playerName
                }

                if (!name.isNullOrEmpty()) {
                    textViewName.text = name

                    visible(textViewName)
                } else {
                    gone(textViewName)
                }
            }

            // YOUTUBE shows the bare slug. TWITTER, FACEBOOK and INSTAGRAM pass the slug as the
            // argument of the basic_card_text_view_slug_name resource. Every other provider shows
            // playerType.
            findViewById<AppCompatTextView>(R.id.basic_card_text_view_slug_name).also { textViewSlugName ->
                val slugName = when (provider) {
                    Provider.YOUTUBE -> slug
                    Provider.TWITTER, Provider.FACEBOOK, Provider.INSTAGRAM -> {
                        context.getString(R.string.basic_card_text_view_slug_name, slug)
                    }
                    else -> playerType
                }

                if (!slugName.isNullOrEmpty()) {
                    textViewSlugName.text = slugName

                    visible(textViewSlugName)
                } else {
                    gone(textViewSlugName)
                }
            }
        } else {
            // Gone
            goneViews(
                this, arrayOf(
                    findViewById<Profile>(R.id.basic_card_profile),
                    findViewById(R.id.basic_card_image_view_team),
                    findViewById(R.id.basic_card_text_view_name),
                    findViewById(R.id.basic_card_text_view_slug_name)
                )
            )
        }
    }

    /**
     * Fill Substitution.
     *
     * @param playerTeam player team
     */
    private fun fillSubstitution(
        playerTeam: String?,
        playerNameIn: String?,
        playerPhotoIn: String?,
        playerTypeIn: String?,
        playerNameOut: String?,
        playerPhotoOut: String?,
        playerTypeOut: String?
    ) {
        // This is the same predicate fillPlayer tests. When it is true, fillPlayer hides its row,
        // so the single-player and substitution groups never show together.
        if (hasSubstitution(playerPhotoIn, playerNameIn, playerTypeIn, playerPhotoOut, playerNameOut, playerTypeOut)) {
            // Visible
            visibleViews(
                this, arrayOf(
                    findViewById<AppCompatTextView>(R.id.basic_card_text_view_action_out),
                    findViewById<AppCompatTextView>(R.id.basic_card_text_view_action_in)
                )
            )

            // The views with the out suffix are filled from the fields ending in In, and the views
            // with the in suffix from the fields ending in Out. This profile is drawn at half
            // opacity (0.5f); the opacity is set before build so it applies to this draw.
            findViewById<Profile>(R.id.basic_card_profile_out).also { profile ->
                profile.photo(playerPhotoIn)
                profile.opacity(0.5f)
                profile.build()

                visible(profile)
            }

            // Both substitution rows load the same playerTeam badge.
            findViewById<AppCompatImageView>(R.id.basic_card_image_view_team_out).also { imageViewTeam ->
                if (!playerTeam.isNullOrEmpty()) {
                    imageViewTeam.load(playerTeam)

                    visible(imageViewTeam)
                } else {
                    gone(imageViewTeam)
                }
            }

            findViewById<AppCompatTextView>(R.id.basic_card_text_view_name_out).also { textViewName ->
                if (!playerNameIn.isNullOrEmpty()) {
                    textViewName.text = playerNameIn

                    visible(textViewName)
                } else {
                    gone(textViewName)
                }
            }

            findViewById<AppCompatTextView>(R.id.basic_card_text_view_slug_name_out).also { textViewSlugName ->
                if (!playerTypeIn.isNullOrEmpty()) {
                    textViewSlugName.text = playerTypeIn

                    visible(textViewSlugName)
                } else {
                    gone(textViewSlugName)
                }
            }

            // The second profile keeps its default opacity, so only the first row looks faded.
            findViewById<Profile>(R.id.basic_card_profile_in).also { profile ->
                profile.photo(playerPhotoOut)
                profile.build()

                visible(profile)
            }

            findViewById<AppCompatImageView>(R.id.basic_card_image_view_team_in).also { imageViewTeam ->
                if (!playerTeam.isNullOrEmpty()) {
                    imageViewTeam.load(playerTeam)

                    visible(imageViewTeam)
                } else {
                    gone(imageViewTeam)
                }
            }

            findViewById<AppCompatTextView>(R.id.basic_card_text_view_name_in).also { textViewName ->
                if (!playerNameOut.isNullOrEmpty()) {
                    textViewName.text = playerNameOut

                    visible(textViewName)
                } else {
                    gone(textViewName)
                }
            }

            findViewById<AppCompatTextView>(R.id.basic_card_text_view_slug_name_in).also { textViewSlugName ->
                if (!playerTypeOut.isNullOrEmpty()) {
                    textViewSlugName.text = playerTypeOut

                    visible(textViewSlugName)
                } else {
                    gone(textViewSlugName)
                }
            }
        } else {
            // Gone
            goneViews(
                this, arrayOf(
                    findViewById<Profile>(R.id.basic_card_profile_out),
                    findViewById(R.id.basic_card_image_view_team_out),
                    findViewById(R.id.basic_card_text_view_name_out),
                    findViewById(R.id.basic_card_text_view_slug_name_out),
                    findViewById<AppCompatTextView>(R.id.basic_card_text_view_action_out),
                    findViewById(R.id.basic_card_profile_in),
                    findViewById(R.id.basic_card_image_view_team_in),
                    findViewById(R.id.basic_card_text_view_name_in),
                    findViewById(R.id.basic_card_text_view_slug_name_in),
                    findViewById<AppCompatTextView>(R.id.basic_card_text_view_action_in)
                )
            )
        }
    }

    /**
     * Fill Provider.
     *
     * @param mediaType media type
     * @param providerUrl provider url
     * @param providerName provider name
     * @param provider provider
     */
    private fun fillProvider(mediaType: String?, providerUrl: String?, providerName: String?, provider: Provider) {
        // The provider label is considered only for ARTICLE media from an UNKNOWN provider,
        // subject to the player and club checks in the condition. Every other card hides both
        // provider views.
        if (provider == Provider.UNKNOWN && mediaType == ARTICLE && (
                !hasPlayer(playerPhoto, playerName, playerType, playerTeam) ||
                    !hasGolf(clubName, clubPhoto)
                )
        ) {
            // A non-empty providerName is required. The icon URL is ICONS filled with providerUrl,
            // and a null providerUrl is written as "null".
            if (!providerName.isNullOrEmpty()) {
                findViewById<AppCompatImageView>(R.id.basic_card_image_view_provider).also { imageViewProvider ->
                    imageViewProvider.load(String.format(ICONS, providerUrl))

                    visible(imageViewProvider)
                }

                findViewById<AppCompatTextView>(R.id.basic_card_text_view_provider).also { textViewProvider ->
                    textViewProvider.text = providerName

                    visible(textViewProvider)
                }
            } else {
                goneViews(
                    this, arrayOf(
                        findViewById<AppCompatImageView>(R.id.basic_card_image_view_provider),
                        findViewById(R.id.basic_card_text_view_provider)
                    )
                )
            }
        } else {
            goneViews(
                this, arrayOf(
                    findViewById<AppCompatImageView>(R.id.basic_card_image_view_provider),
                    findViewById(R.id.basic_card_text_view_provider)
                )
            )
        }
    }

    /**
     * Fill Action.
     *
     * @param clubName club name
     * @param clubPhoto club photo
     * @param mediaUrl media url
     * @param provider provider
     */
    private fun fillAction(clubName: String?, clubPhoto: String?, mediaUrl: String?, provider: Provider) {
        // The icon is looked up before the club check, but it is used only when no club data is
        // present.
        val icon = recoverIconSocialMedia(provider)

        // Club data takes priority over the provider icon. The photo and the name each show only
        // when non-empty, so either one can appear alone.
        if (hasGolf(clubName, clubPhoto)) {
            findViewById<AppCompatImageView>(R.id.basic_card_image_view_action).also { imageViewAction ->
                if (!clubPhoto.isNullOrEmpty()) {
                    imageViewAction.load(clubPhoto)

                    visible(imageViewAction)
                } else {
                    gone(imageViewAction)
                }
            }

            findViewById<AppCompatTextView>(R.id.basic_card_text_view_action).also { textViewAction ->
                if (!clubName.isNullOrEmpty()) {
                    textViewAction.text = clubName

                    visible(textViewAction)
                } else {
                    gone(textViewAction)
                }
            }
        } else if (icon != null && provider != Provider.UNKNOWN) {
            // The provider icon is set as the background resource, not the image source.
            // provider.value becomes the content description. Tapping opens mediaUrl through
            // BasicCardActionClickListener, and no listener is set when mediaUrl is null.
            findViewById<AppCompatImageView>(R.id.basic_card_image_view_action).also { imageViewAction ->
                imageViewAction.setBackgroundResource(icon)
                imageViewAction.contentDescription = provider.value

                mediaUrl?.let {
                    imageViewAction.setOnClickListener(BasicCardActionClickListener(it, imageViewAction))
                }

                visible(imageViewAction)
            }

            // The text next to the provider icon is always hidden; the icon alone carries the
            // provider.
            findViewById<AppCompatTextView>(R.id.basic_card_text_view_action).also { textViewAction ->
                gone(textViewAction)
            }
        } else {
            goneViews(
                this, arrayOf(
                    findViewById<AppCompatImageView>(R.id.basic_card_image_view_action),
                    findViewById(R.id.basic_card_text_view_action)
                )
            )
        }
    }

    /**
     * Return slug.
     *
     * @param provider provider
     * @param mediaAuthorUrl url
     * @return string slug
     */
    private fun slugByProvider(provider: Provider, mediaAuthorUrl: String?): String? {
        // Each known provider has its own pattern over mediaAuthorUrl, and the result is whatever
        // RegexManager.extractItem returns for the requested group. YOUTUBE takes group 2, the
        // second path segment. The INSTAGRAM pattern accepts 1 to 30 characters: letters, digits
        // and underscores, with single dots allowed only between the first and last character.
        return when (provider) {
            Provider.TWITTER -> RegexManager.extractItem("^https://twitter.com/(\\S.+\\S)/?.*$", mediaAuthorUrl, 1)
            Provider.FACEBOOK -> RegexManager.extractItem("^https://www.facebook.com/(\\S.+\\S)/", mediaAuthorUrl, 1)
            Provider.YOUTUBE -> RegexManager.extractItem("^https://www.youtube.com/(\\S.+\\S)/(\\S.+\\S)", mediaAuthorUrl, 2)
            Provider.INSTAGRAM -> RegexManager.extractItem("^https://www.instagram.com/([A-Za-z0-9_](?:(?:[A-Za-z0-9_]|(?:\\.(?!\\.))){0,28}(?:[A-Za-z0-9_]))?)", mediaAuthorUrl, 1)
            else -> null
        }
    }

    /**
     * Verify if there has player.
     *
     * @return <code>Boolean</code> true or false
     */
    private fun hasPlayer(playerPhoto: String?, playerName: String?, playerType: String?, playerTeam: String?): Boolean {
        // True when any of the four player fields is non-empty. For example, only playerTeam set
        // still counts as a player.
        return !(
            playerPhoto.isNullOrEmpty() &&
                playerName.isNullOrEmpty() &&
                playerType.isNullOrEmpty() &&
                playerTeam.isNullOrEmpty()
            )
    }

    /**
     * Verify if there has substitution.
     *
     * @param playerPhotoIn player photo in
     * @param playerNameIn player name in
     * @param playerTypeIn player type in
     * @param playerPhotoOut player photo out
     * @param playerNameOut player name out
     * @param playerTypeOut player type out
     *
     * @return <code>Boolean</code> true or false
     */
    private fun hasSubstitution(
        playerPhotoIn: String?,
        playerNameIn: String?,
        playerTypeIn: String?,
        playerPhotoOut: String?,
        playerNameOut: String?,
        playerTypeOut: String?
    ): Boolean {
        // Shared by fillPlayer and fillSubstitution, so the two groups decide on the same inputs.
        // fillPlayer passes the fields, and fillSubstitution passes its arguments, which build
        // takes from those same fields.
        return !(
            playerPhotoIn.isNullOrEmpty() &&
                playerNameIn.isNullOrEmpty() &&
                (
                    playerTypeIn.isNullOrEmpty() ||
                        playerPhotoOut.isNullOrEmpty()
                    ) &&
                playerNameOut.isNullOrEmpty() &&
                playerTypeOut.isNullOrEmpty()
            )
    }

    /**
     * Verify if there has golf club.
     *
     * @param clubName club name
     * @param clubPhoto club photo
     *
     * @return <code>Boolean</code> true or false
     */
    private fun hasGolf(clubName: String?, clubPhoto: String?): Boolean {
        // True when either club field is non-empty. For example, clubName "" with clubPhoto null
        // gives false.
        return !(clubName.isNullOrEmpty() && clubPhoto.isNullOrEmpty())
    }

    /**
     * Recovery drawable resource provider.
     *
     * @param provider provider
     * @return integer id
     */
    private fun recoverIconSocialMedia(provider: Provider): Int? {
        // Only four providers map to an icon. null means "no icon", and it is what
        // fillImageAndVideo and fillAction test.
        return when (provider) {
            Provider.TWITTER -> R.drawable.basic_card_vector_twitter
            Provider.FACEBOOK -> R.drawable.basic_card_vector_facebook
            Provider.YOUTUBE -> R.drawable.basic_card_vector_youtube
            Provider.INSTAGRAM -> R.drawable.basic_card_vector_instagram
            else -> null
        }
    }

    /**
     * Recovery image thumbnail.
     *
     * @param thumbnailUrl thumbnail URL
     * @param mediaType media type
     * @param description description
     * @param intrinsicWidth intrinsic width
     * @param intrinsicHeight intrinsic height
     *
     * @return <code>String</code> thumbnail URL
     */
    private fun recoverImage(
        thumbnailUrl: String?,
        mediaType: String?,
        description: String?,
        intrinsicWidth: Int?,
        intrinsicHeight: Int?
    ): String? {
        // thumbnailUrl is used only for photo, article or video media with a non-empty thumbnail.
        // Otherwise the first img src in the description is used. For example, a null mediaType
        // ignores the thumbnail even when it is set.
        val image =
            if ((mediaType == PHOTO || mediaType == ARTICLE || mediaType == VIDEO) && !thumbnailUrl.isNullOrEmpty()) {
                thumbnailUrl
            } else {
                if (!description.isNullOrEmpty()) {
                    RegexManager.extractItem("(?i)<img[^>]+?src\\s*=\\s*['\"]([^'\"]+)['\"][^>]*>", description, 1)
                } else {
                    null
                }
            }

        return if (image != null) {
            // An image whose URL matches the image host pattern gets RESIZE_IMAGE appended, with
            // the width and height filling its two %d slots. For example, a 96 by 64 placeholder
            // gives 96 and 64, and a null size gives 0. Other URLs are returned unchanged.
            if (RegexManager.hasValue("^https://images.cdn.example/(\\S.+\\S)", image)) {
                image + String.format(RESIZE_IMAGE, intrinsicWidth ?: 0, intrinsicHeight ?: 0)
            } else {
                image
            }
        } else {
            null
        }
    }

    /**
     * Basic card constructor.
     *
     * @param context application context
     */
    constructor(context: Context) : this(context, null)

    /**
     * Basic card constructor.
     *
     * @param context application context
     * @param attrs attribute set
     */
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * Basic card constructor.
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
        // The layout is inflated with this as its root, so every findViewById in the fill methods
        // looks in this card's own children. The placeholder drawables were already loaded by the
        // property initializers, which run after the super constructor and before this body.
        inflate(context, R.layout.basic_card, this)
        // The default is white, the same as builderBackgroundColor's fallback, so an empty
        // colorCard looks the same before and after build.
        setBackgroundColor(ContextCompat.getColor(context, android.R.color.white))
        // Full width and wrap-content height. A parent that adds the card with its own
        // LayoutParams replaces these.
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
    }

    /**
     * Basic card companion object.
     */
    companion object {
        /**
         * Resize image string.
         */
        private const val RESIZE_IMAGE = "?w=%1\$d&amp;h=%2\$d"

        /**
         * Avatar string.
         */
        private const val AVATAR = "https://unavatar.now.sh/%1\$s/%2\$s"

        /**
         * Video proxy URL.
         */
        private const val PROXY = "https://api.media-proxy.example/v2/oembed/videoproxy?url=%s"

        /**
         * Icons logo.
         */
        private const val ICONS = "https://www.google.com/s2/favicons?domain=%s"

        /**
         * Transparent color name.
         */
        private const val TRANSPARENT = "transparent"

        /**
         * Media type.
         */
        private const val PHOTO = "photo"
        /**
         * Media types are compared with ==, so only these exact lower-case values match.
         */
        private const val VIDEO = "video"
        /**
         * ARTICLE selects the read-more branch, the provider label and the providerName-as-author
         * rule.
         */
        private const val ARTICLE = "article"

        /**
         * Instance state.
         */
        private const val INSTANCE_STATE_KEY = "instanceState"
        /**
         * Each key must be unique within the bundle and must match between save and restore.
         * Renaming one makes values saved under the old name read back as null, 0 or false.
         */
        private const val INSTANCE_STATE_PLAYER_NAME = "instanceStatePlayerName"
        private const val INSTANCE_STATE_PLAYER_PHOTO = "instanceStatePlayerPhoto"
        private const val INSTANCE_STATE_PLAYER_TEAM = "instanceStatePlayerTeam"
        private const val INSTANCE_STATE_PLAYER_TYPE = "instanceStatePlayerType"
        private const val INSTANCE_STATE_PLAYER_NAME_IN = "instanceStatePlayerNameIn"
        private const val INSTANCE_STATE_PLAYER_PHOTO_IN = "instanceStatePlayerPhotoIn"
        private const val INSTANCE_STATE_PLAYER_TYPE_IN = "instanceStatePlayerTypeIn"
        private const val INSTANCE_STATE_PLAYER_NAME_OUT = "instanceStatePlayerNameOut"
        private const val INSTANCE_STATE_PLAYER_PHOTO_OUT = "instanceStatePlayerPhotoOut"
        private const val INSTANCE_STATE_PLAYER_TYPE_OUT = "instanceStatePlayerTypeOut"
        private const val INSTANCE_STATE_SUMMARY_TITLE = "instanceStateSummaryTitle"
        private const val INSTANCE_STATE_TITLE = "instanceStateTitle"
        private const val INSTANCE_STATE_MESSAGE_TEXT = "instanceStateMessageText"
        private const val INSTANCE_STATE_MEDIA_TITLE = "instanceStateMediaTitle"
        private const val INSTANCE_STATE_MEDIA_DESCRIPTION = "instanceStateMediaDescription"
        private const val INSTANCE_STATE_MEDIA_AUTHOR_NAME = "instanceStateMediaAuthorName"
        private const val INSTANCE_STATE_MEDIA_URL = "instanceStateMediaUrl"
        private const val INSTANCE_STATE_MEDIA_AUTHOR_URL = "instanceStateMediaAuthorUrl"
        private const val INSTANCE_STATE_MEDIA_TYPE = "instanceStateMediaType"
        private const val INSTANCE_STATE_MEDIA_THUMBNAIL_URL = "instanceStateMediaThumbnailUrl"
        private const val INSTANCE_STATE_VIDEO_URL = "instanceStateMediaVideoUrl"
        private const val INSTANCE_STATE_CLUB_NAME = "instanceStateClubName"
        private const val INSTANCE_STATE_CLUB_PHOTO = "instanceStateClubPhoto"
        private const val INSTANCE_STATE_PROVIDER_NAME = "instanceStateProviderName"
        private const val INSTANCE_STATE_PROVIDER_URL = "instanceStateProviderUrl"
        private const val INSTANCE_STATE_SENDER_NAME = "instanceStateSenderName"
        private const val INSTANCE_STATE_SENDER_PHOTO = "instanceStateSenderPhoto"
        private const val INSTANCE_STATE_REACTION_TYPE = "instanceStateReactionType"
        private const val INSTANCE_STATE_THUMBS_UP = "instanceStateThumbsUp"
        private const val INSTANCE_STATE_THUMBS_DOWN = "instanceStateThumbsDown"
        private const val INSTANCE_STATE_THUMBS_UP_VOTED = "instanceStateThumbsUpVoted"
        private const val INSTANCE_STATE_THUMBS_DOWN_VOTED = "instanceStateThumbsDownVoted"
        private const val INSTANCE_STATE_CLAPS = "instanceStateClaps"
        /**
         * Holds the ordinal of basicCardState, so it depends on the declaration order of
         * BasicCardState.
         */
        private const val INSTANCE_STATE_STATE = "instanceStateState"
        private const val INSTANCE_STATE_COLOR_CARD = "instanceStateColorCard"
    }
}
