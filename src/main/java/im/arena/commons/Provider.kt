package im.arena.commons

/**
 * Social media provider of a post.
 *
 * @property value the service's lower-case name
 */
enum class Provider(val value: String) {
    /**
     * Twitter.
     */
    TWITTER("twitter"),

    /**
     * Facebook.
     */
    FACEBOOK("facebook"),

    /**
     * YouTube.
     */
    YOUTUBE("youtube"),

    /**
     * Instagram.
     */
    INSTAGRAM("instagram"),

    /**
     * Not a social media provider.
     */
    UNKNOWN("unknown");

    /**
     * Provider companion object.
     */
    companion object {
        /**
         * Returns the provider whose value is the provider name, case ignored.
         *
         * @param providerName provider name
         * @return <code>Provider</code> the provider, or UNKNOWN
         */
        fun normalize(providerName: String?): Provider =
            values().firstOrNull { it.value.equals(providerName, ignoreCase = true) } ?: UNKNOWN
    }
}
