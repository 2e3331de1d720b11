package im.arena.basiccard

/**
 * Basic card reactions type.
 */
enum class BasicCardReactionsType {
    /**
     * Claps.
     */
    CLAPS,

    /**
     * Thumbs up only.
     */
    THUMBS_UP,

    /**
     * Thumbs up and thumbs down.
     */
    THUMBS_UP_DOWN,

    /**
     * No reactions.
     */
    NONE;

    /**
     * Basic card reactions type companion object.
     */
    companion object {
        /**
         * Returns the reactions type named by the reaction type, case ignored.
         *
         * @param reactionType reaction type, e.g. "claps", "thumbs_up", "thumbs_up_down"
         * @return <code>BasicCardReactionsType</code> the reactions type, or NONE when it is empty or unknown
         */
        fun normalize(reactionType: String?): BasicCardReactionsType =
            values().firstOrNull { it.name.equals(reactionType, ignoreCase = true) } ?: NONE
    }
}
