package im.arena.basiccard

/**
 * Basic card state; its ordinal is saved in the instance state, so the order stays.
 */
enum class BasicCardState {
    /**
     * Normal post.
     */
    NORMAL,

    /**
     * Pinned post: the pinned label is shown.
     */
    PINNED,

    /**
     * Summary post: the summary title is shown and the reactions are hidden.
     */
    SUMMARY
}
