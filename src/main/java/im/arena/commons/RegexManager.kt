package im.arena.commons

/**
 * Regular expression helpers.
 */
object RegexManager {
    /**
     * Returns a group of the first match.
     *
     * @param regex regular expression
     * @param input input
     * @param group group index
     * @return <code>String</code> the group of the first match, or null when input is null or nothing matches
     */
    fun extractItem(regex: String, input: String?, group: Int): String? =
        input?.let { Regex(regex).find(it)?.groupValues?.getOrNull(group) }

    /**
     * Verify if the regular expression matches somewhere in the input.
     *
     * @param regex regular expression
     * @param input input
     * @return <code>Boolean</code> true or false
     */
    fun hasValue(regex: String, input: String): Boolean = Regex(regex).containsMatchIn(input)
}
