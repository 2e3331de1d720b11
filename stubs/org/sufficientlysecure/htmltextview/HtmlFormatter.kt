// Replacement for the html-textview library's HtmlFormatter, which no registry here serves:
// only the member BasicCard calls, handing the work to Android's own android.text.Html.
package org.sufficientlysecure.htmltextview

import android.text.Html
import android.text.Spanned

/**
 * Turns HTML into styled text.
 */
object HtmlFormatter {
    /**
     * Returns the builder's HTML as styled text.
     *
     * @param builder builder holding the HTML
     * @return <code>Spanned</code> styled text
     */
    fun formatHtml(builder: HtmlFormatterBuilder): Spanned =
        Html.fromHtml(builder.html, Html.FROM_HTML_MODE_LEGACY)
}
