/*
 * Drives BasicCard under Robolectric the way an app does: chain setters on a new card, call
 * build(), then find child views by id and check their text, visibility, clickability, background
 * and the URL the embedded WebView loaded. The helpers turn those lookups into strings, booleans
 * and intent checks. Each test calls build() before it reads a view. Some tests call build() a
 * second time on the same card to check that changed values are applied.
 */
package im.arena.basiccard

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.Spanned
import android.text.style.StyleSpan
import android.util.SparseArray
import android.view.ContextThemeWrapper
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Every job of the card, as an app uses it: create, set, build, read the views.
 */
@RunWith(RobolectricTestRunner::class)
class BasicCardTest {
    /**
     * Robolectric's application. It is the base context of every card, and its shadow records the
     * activities that clicks start.
     */
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Each call gives a fresh card, so no setter value carries over between cards. The context is
     * the application wrapped in the AppCompat light theme.
     */
    private fun card() = BasicCard(ContextThemeWrapper(app, androidx.appcompat.R.style.Theme_AppCompat_Light))

    /**
     * Reads the text as a plain String, which drops any spans, so the assertions compare
     * characters only.
     */
    private fun BasicCard.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * True only for VISIBLE; both INVISIBLE and GONE count as not shown.
     */
    private fun BasicCard.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    /**
     * The last URL the card's WebView was asked to load, as recorded by Robolectric's WebView
     * shadow.
     */
    private fun BasicCard.loadedUrl() = shadowOf(findViewById<WebView>(R.id.player_web_view)).lastLoadedUrl

    /**
     * Clicks the view, then takes the oldest activity start the application recorded and requires
     * an ACTION_VIEW intent whose data is exactly this URL.
     */
    private fun tapOpens(view: View, url: String) {
        view.performClick()
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals(url, intent.dataString)
    }

    @Test
    fun postText() {
        // The message mixes a paragraph, a bold tag and an image tag, so one assertion covers HTML
        // rendering, styling and image handling together.
        val card = card().title("Goal!").messageText("<p>Hello <b>world</b><img src=\"https://img.example/a.png\"></p>")
            .mediaTitle("Match report").mediaDescription("<i>All the goals</i>").colorCard("#FF0000")
        card.build()
        assertEquals("Goal!", card.text(R.id.basic_card_text_view_post_title))
        val description = card.findViewById<TextView>(R.id.basic_card_text_view_post_description).text as Spanned
        // trim removes the whitespace the paragraph tag can add at either end. The image tag must
        // leave no characters in the visible text.
        assertEquals("Hello world", description.toString().trim())
        // At least one StyleSpan must survive; it comes from the bold tag.
        assertTrue(description.getSpans(0, description.length, StyleSpan::class.java).isNotEmpty())
        assertEquals("Match report", card.text(R.id.basic_card_text_view_title))
        assertEquals("All the goals", card.text(R.id.basic_card_text_view_description))
        // The hex string "#FF0000" is expected to become a ColorDrawable background equal to
        // Color.RED.
        assertEquals(Color.RED, (card.background as ColorDrawable).color)

        // Rebuilds the same card. An empty title must hide the title view rather than show it
        // blank, and "transparent" is expected to give a white background, not a clear one.
        card.title("").colorCard("transparent").build()
        assertFalse(card.shown(R.id.basic_card_text_view_post_title))
        assertEquals(Color.WHITE, (card.background as ColorDrawable).color)
    }

    @Test
    fun header() {
        // The header values set on the card reach the header row: the period name fills the period
        // label, and the format "%d min" with time 12 gives "12 min".
        val card = card().iconUrl("https://img.example/icon.png").periodName("1st half").time(12)
            .periodTimeFormat("%d min")
        card.build()
        assertTrue(card.shown(R.id.header_card_image_view_icon))
        assertEquals("1st half", card.text(R.id.header_card_text_view_period))
        assertEquals("12 min", card.text(R.id.header_card_text_view_time))
    }

    @Test
    fun media() {
        val photo = card().mediaType("photo").mediaThumbnailUrl("https://img.example/a.png")
        photo.build()
        // Photo media shows the image view and keeps the player hidden.
        assertTrue(photo.shown(R.id.basic_card_image_view_media))
        assertFalse(photo.shown(R.id.basic_card_player))

        val video = card().mediaType("video").videoUrl("https://video.example/1")
        video.build()
        assertTrue(video.shown(R.id.basic_card_player))
        // The video URL is not loaded as given: the WebView is expected to load PROXY followed by
        // the raw URL, with no encoding.
        assertEquals(PROXY + "https://video.example/1", video.loadedUrl())

        // With no video URL set, the src of an iframe in the message text is used as the video,
        // behind the same prefix.
        val iframe = card().messageText("<iframe src=\"https://video.example/2\"></iframe>")
        iframe.build()
        assertEquals(PROXY + "https://video.example/2", iframe.loadedUrl())

        val article = card().mediaType("article").mediaUrl("https://news.example/story")
        article.build()
        assertTrue(article.shown(R.id.basic_card_image_view_social_media))
        assertTrue(article.shown(R.id.basic_card_text_view_read_more))
        // For an article, tapping read more must open the media URL in a viewer activity.
        tapOpens(article.findViewById(R.id.basic_card_text_view_read_more), "https://news.example/story")
    }

    @Test
    fun socialPost() {
        val card = card().providerName("twitter").mediaAuthorUrl("https://twitter.com/arena_im")
            .mediaAuthorName("Arena").mediaUrl("https://twitter.com/arena_im/status/1")
        card.build()
        assertTrue(card.shown(R.id.basic_card_profile))
        assertEquals("Arena", card.text(R.id.basic_card_text_view_name))
        assertEquals("@arena_im", card.text(R.id.basic_card_text_view_slug_name))
        assertTrue(card.shown(R.id.basic_card_image_view_action))
        // The action icon is labelled with the provider name for accessibility, and tapping it
        // opens the post's media URL.
        assertEquals("twitter", card.findViewById<View>(R.id.basic_card_image_view_action).contentDescription)
        tapOpens(card.findViewById(R.id.basic_card_image_view_action), "https://twitter.com/arena_im/status/1")

        // For youtube, the media title is expected in the description view.
        val youtube = card().providerName("youtube").mediaTitle("Highlights")
        youtube.build()
        assertEquals("Highlights", youtube.text(R.id.basic_card_text_view_description))
    }

    @Test
    fun slugByProvider() {
        // Each triple is provider, author URL and expected slug. The facebook trailing slash is
        // dropped, the instagram dot is kept, and the youtube channel id gets no @.
        listOf(
            Triple("facebook", "https://www.facebook.com/arena/", "@arena"),
            Triple("instagram", "https://www.instagram.com/arena.im", "@arena.im"),
            Triple("youtube", "https://www.youtube.com/channel/UCarena", "UCarena")
        ).forEach { (provider, authorUrl, slug) ->
            val card = card().providerName(provider).mediaAuthorUrl(authorUrl)
            card.build()
            assertEquals(slug, card.text(R.id.basic_card_text_view_slug_name))
        }

        // A youtube URL without the channel path yields no slug, so the slug view must be hidden,
        // not left empty.
        val unmatched = card().providerName("youtube").mediaAuthorUrl("https://www.youtube.com/arena")
        unmatched.build()
        assertFalse(unmatched.shown(R.id.basic_card_text_view_slug_name))
    }

    @Test
    fun playerAndGolfClub() {
        // Player and club fields share the social post views: name into the name view, type into
        // the slug view, club name into the action text, club photo into the action icon.
        val card = card().playerPhoto("https://img.example/p.png").playerTeam("https://img.example/t.png")
            .playerName("Marta").playerType("Forward").clubName("Oakmont").clubPhoto("https://img.example/c.png")
        card.build()
        assertTrue(card.shown(R.id.basic_card_profile))
        assertTrue(card.shown(R.id.basic_card_image_view_team))
        assertEquals("Marta", card.text(R.id.basic_card_text_view_name))
        assertEquals("Forward", card.text(R.id.basic_card_text_view_slug_name))
        assertEquals("Oakmont", card.text(R.id.basic_card_text_view_action))
        assertTrue(card.shown(R.id.basic_card_image_view_action))
    }

    @Test
    fun substitution() {
        val card = card().playerTeam("https://img.example/t.png")
            .playerNameIn("Alex").playerTypeIn("Midfielder").playerPhotoIn("https://img.example/in.png")
            .playerNameOut("Sam").playerTypeOut("Defender").playerPhotoOut("https://img.example/out.png")
        card.build()
        // The mapping is crossed: the player set with the In setters fills the views whose ids end
        // in _out, and the Out player fills the _in views. Any change to the ids must keep this
        // mapping.
        assertEquals("Alex", card.text(R.id.basic_card_text_view_name_out))
        assertEquals("Midfielder", card.text(R.id.basic_card_text_view_slug_name_out))
        assertEquals("Sam", card.text(R.id.basic_card_text_view_name_in))
        assertEquals("Defender", card.text(R.id.basic_card_text_view_slug_name_in))
        assertEquals("Out", card.text(R.id.basic_card_text_view_action_out))
        assertEquals("In", card.text(R.id.basic_card_text_view_action_in))
        assertTrue(card.shown(R.id.basic_card_profile_in))
        assertTrue(card.shown(R.id.basic_card_image_view_team_in))
        assertTrue(card.shown(R.id.basic_card_image_view_team_out))
        // The _out profile is expected at half opacity, and the single-player profile stays
        // hidden.
        assertEquals(0.5f, card.findViewById<View>(R.id.basic_card_profile_out).alpha)
        assertFalse(card.shown(R.id.basic_card_profile))
    }

    @Test
    fun articleProvider() {
        // The provider URL has no scheme. The test still expects the provider name as text and the
        // provider icon to be shown.
        val card = card().mediaType("article").providerName("Arena News").providerUrl("news.example")
        card.build()
        assertEquals("Arena News", card.text(R.id.basic_card_text_view_provider))
        assertTrue(card.shown(R.id.basic_card_image_view_provider))
    }

    @Test
    fun statesAndSender() {
        // An empty summary title falls back to the string resource. The summary state hides the
        // claps even though a clap reaction type and a count are set.
        val summary = card().state(BasicCardState.SUMMARY).summaryTitle("").reactionType("claps").claps(3)
        summary.build()
        assertEquals(app.getString(R.string.basic_card_text_view_summary), summary.text(R.id.basic_card_text_view_summary_title))
        assertFalse(summary.shown(R.id.basic_card_text_view_claps))

        // Pinned shows the pinned label but not the summary title, and a sender photo and name
        // show the sender row.
        val pinned = card().state(BasicCardState.PINNED).senderPhoto("https://img.example/s.png").senderName("Editor")
        pinned.build()
        assertTrue(pinned.shown(R.id.basic_card_text_view_pinned))
        assertFalse(pinned.shown(R.id.basic_card_text_view_summary_title))
        assertTrue(pinned.shown(R.id.basic_card_profile_sender))
        assertEquals("Editor", pinned.text(R.id.basic_card_text_view_sender_name))
    }

    @Test
    fun reactions() {
        var taps = 0
        // 1200 claps is expected to render as "1.2K", and the listener given to click must run
        // once for one tap on the claps view.
        val claps = card().reactionType("claps").claps(1200).click { taps++ }
        claps.build()
        assertEquals("1.2K", claps.text(R.id.basic_card_text_view_claps))
        claps.findViewById<View>(R.id.basic_card_text_view_claps).performClick()
        assertEquals(1, taps)

        // A thumbs-up vote makes that button unclickable, and the thumbs_up type hides thumbs
        // down.
        val thumbsUp = card().reactionType("thumbs_up").thumbsUp(7).thumbsUpVoted(true)
        thumbsUp.build()
        assertEquals("7", thumbsUp.text(R.id.basic_card_text_view_thumbs_up))
        assertFalse(thumbsUp.shown(R.id.basic_card_text_view_thumbs_down))
        assertFalse(thumbsUp.findViewById<View>(R.id.basic_card_text_view_thumbs_up).isClickable)

        // With thumbs_up_down, one down vote disables both buttons, not just the one voted.
        val upDown = card().reactionType("thumbs_up_down").thumbsUp(4).thumbsDown(2).thumbsDownVoted(true)
        upDown.build()
        assertEquals("4", upDown.text(R.id.basic_card_text_view_thumbs_up))
        assertEquals("2", upDown.text(R.id.basic_card_text_view_thumbs_down))
        assertFalse(upDown.findViewById<View>(R.id.basic_card_text_view_thumbs_up).isClickable)
        assertFalse(upDown.findViewById<View>(R.id.basic_card_text_view_thumbs_down).isClickable)
    }

    @Test
    fun savedStateRebuildsTheCard() {
        val card = card().title("Kick-off").reactionType("thumbs_up_down").thumbsUp(5).thumbsDown(1)
        // The id is required: saveHierarchyState keys saved state by view id, so a card without
        // one saves nothing for the card itself.
        card.id = 42
        card.build()
        val state = SparseArray<android.os.Parcelable>()
        card.saveHierarchyState(state)

        // The restored card gets no setters. Its title and counts can only come from the saved
        // state.
        val restored = card()
        restored.id = card.id
        restored.restoreHierarchyState(state)
        assertEquals("Kick-off", restored.text(R.id.basic_card_text_view_post_title))
        assertEquals("5", restored.text(R.id.basic_card_text_view_thumbs_up))
        assertEquals("1", restored.text(R.id.basic_card_text_view_thumbs_down))
    }

    @Test
    fun reactionsTypeByName() {
        // Matching ignores case, and any name that is not a constant gives NONE.
        assertEquals(BasicCardReactionsType.THUMBS_UP, BasicCardReactionsType.normalize("Thumbs_Up"))
        assertEquals(BasicCardReactionsType.NONE, BasicCardReactionsType.normalize("likes"))
    }

    private companion object {
        /**
         * The prefix the tests expect in front of every video URL the player loads.
         */
        const val PROXY = "https://api.media-proxy.example/v2/oembed/videoproxy?url="
    }
}
