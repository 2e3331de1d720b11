/*
 * Reuses one HeaderCard across several builds, each adding a value, to check which source fills
 * the time label. With nothing set, all three views are hidden. Created at alone gives the local
 * clock time, then a match time takes over with the default minute format, and finally a period
 * time format replaces that default.
 */
package im.arena.headercard

import android.view.View
import android.widget.TextView
import im.arena.basiccard.R
import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class HeaderCardTest {
    private fun HeaderCard.time() = findViewById<TextView>(R.id.header_card_text_view_time)

    @Test
    fun timeLabelAndHiddenParts() {
        val header = HeaderCard(RuntimeEnvironment.getApplication())
        header.build()
        listOf(R.id.header_card_image_view_icon, R.id.header_card_text_view_period, R.id.header_card_text_view_time)
            .forEach { assertEquals(View.GONE, header.findViewById<View>(it).visibility) }

        // Built from the default calendar, so "HH:mm" in the default locale and time zone prints
        // 14:05 wherever the test runs.
        val createdAt = Calendar.getInstance().apply { set(Calendar.HOUR_OF_DAY, 14); set(Calendar.MINUTE, 5) }.timeInMillis
        header.createdAt(createdAt).build()
        assertEquals("14:05", header.time().text.toString())

        header.period("2").matchTime(67).build()
        assertEquals("2", header.findViewById<TextView>(R.id.header_card_text_view_period).text.toString())
        // With only a period set, the period label shows it, and the default format "%d'" turns 67
        // into "67'".
        assertEquals("67'", header.time().text.toString())

        header.periodTimeFormat("%d min").build()
        assertEquals("67 min", header.time().text.toString())
    }
}
