/*
 * Checks that Provider.normalize ignores case and falls back to UNKNOWN, and tests ImageView.load
 * end to end with a real PNG written to a temporary folder and fetched by file URL. load fetches
 * on a background thread and posts the bitmap to the main looper, which Robolectric holds paused.
 * So the test sleeps and idles that looper until the post runs.
 */
package im.arena.commons

import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.widget.ImageView
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CommonsTest {
    @get:Rule
    val folder = TemporaryFolder()

    @Test
    fun providerByName() {
        assertEquals(Provider.YOUTUBE, Provider.normalize("YouTube"))
        assertEquals(Provider.UNKNOWN, Provider.normalize("tiktok"))
    }

    @Test
    fun loadShowsTheFetchedPictureOrKeepsThePlaceholder() {
        // A 3 by 2 picture, so the final width check tells the decoded bitmap apart from the
        // placeholder.
        val picture = File(folder.root, "picture.png").also { ImageIO.write(BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", it) }
        val placeholder = ColorDrawable()
        val views = List(3) { ImageView(RuntimeEnvironment.getApplication()) }
        // The three views cover three cases: an empty URL returns before any thread starts, a
        // missing file makes openStream throw, and only the third fetch succeeds.
        views[0].load("", placeholder)
        views[1].load(File(folder.root, "missing.png").toURI().toString(), placeholder)
        views[2].load(picture.toURI().toString(), placeholder)
        // The placeholder must be set synchronously, before any fetch ends.
        views.forEach { assertSame(placeholder, it.drawable) }

        val deadline = System.currentTimeMillis() + 5000
        // Waits at most five seconds, sleeping so the fetch thread can post and idling so the
        // posted setImageBitmap runs.
        while (views[2].drawable === placeholder && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals(3, (views[2].drawable as BitmapDrawable).bitmap.width)
        assertSame(placeholder, views[0].drawable)
        assertSame(placeholder, views[1].drawable)

        // Starts a fetch, waits until its post is queued, then reloads with an empty URL. The
        // queued task then sees a different recorded URL and must leave the placeholder.
        views[1].load(picture.toURI().toString(), placeholder)
        while (shadowOf(Looper.getMainLooper()).isIdle && System.currentTimeMillis() < deadline + 5000) {
            Thread.sleep(20)
        }
        views[1].load("", placeholder)
        shadowOf(Looper.getMainLooper()).idle()
        assertSame(placeholder, views[1].drawable)
    }
}
