package app.selvivia.androidtv.data.buddytaste

/** A profile's verdict on a recommendation, stored as a "recommendation" reaction (1 good, 0 bad). */
enum class RecommendationVerdict(val reaction: Int) {
    BAD(0),
    GOOD(1);

    companion object {
        fun fromReaction(reaction: Int): RecommendationVerdict? = entries.firstOrNull { it.reaction == reaction }
    }
}
