// Replacement for the html-textview library's HtmlFormatterBuilder, which no registry here serves:
// only the member BasicCard calls.
package org.sufficientlysecure.htmltextview

/**
 * Holds what HtmlFormatter formats.
 */
class HtmlFormatterBuilder {
    /**
     * HTML to format.
     */
    internal var html = ""

    /**
     * Sets the HTML to format.
     *
     * @param html HTML
     * @return <code>HtmlFormatterBuilder</code> this builder
     */
    fun setHtml(html: String): HtmlFormatterBuilder {
        this.html = html
        return this
    }
}
