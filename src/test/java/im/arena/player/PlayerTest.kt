/*
 * Configures a Player with a test lifecycle owner and checks three things. The WebView loads the
 * page URL exactly as given. The thumbnail poster shows until a tap hides it. Lifecycle events
 * reach the WebView through onStateChanged, so ON_RESUME and ON_PAUSE call its onResume and
 * onPause.
 */
package im.arena.player

import android.view.View
import android.webkit.WebView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import im.arena.basiccard.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PlayerTest {
    /**
     * An owner whose lifecycle the test moves by hand through a LifecycleRegistry.
     */
    private val owner = object : LifecycleOwner {
        val registry = LifecycleRegistry(this)

        override fun getLifecycle() = registry
    }

    @Test
    fun loadsTheVideoPosterTapAndLifecycle() {
        // Moved to CREATED before configure, so adding the observer replays only ON_CREATE, which
        // onStateChanged ignores.
        owner.registry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
        val player = Player(RuntimeEnvironment.getApplication())
            .configure(owner, "https://video.example/page", "https://img.example/poster.png")
        val webView = shadowOf(player.findViewById<WebView>(R.id.player_web_view))
        assertEquals("https://video.example/page", webView.lastLoadedUrl)

        val poster = player.findViewById<View>(R.id.player_image_view_thumbnail)
        assertEquals(View.VISIBLE, poster.visibility)
        poster.performClick()
        assertEquals(View.GONE, poster.visibility)

        // No resume may happen before the owner reaches RESUMED, which shows the WebView follows
        // the owner's events only.
        assertFalse(webView.wasOnResumeCalled())
        owner.registry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
        assertTrue(webView.wasOnResumeCalled())
        owner.registry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        assertTrue(webView.wasOnPauseCalled())
    }
}
