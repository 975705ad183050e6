// The small invented data set behind the test stand-in servers: a few movies and series, their
// people and one collection. Both the addon stand-in and the backend stand-in answer from it.
package app.selvivia.androidtv.stubs

class Person(val id: Int, val name: String, val born: String, val bio: String)

class Episode(val season: Int, val number: Int, val title: String, val runtimeMin: Int, val released: String)

class Title(
    val id: String,
    val tmdbId: Int,
    val type: String,
    val name: String,
    val year: Int,
    val genres: List<String>,
    val rating: Double,
    val runtimeMin: Int,
    val description: String,
    val castIds: List<Int>,
    val tags: List<String>,
    val company: String,
    val age: Int,
    val collectionId: Int? = null,
    val seasons: Int = 0,
    val directorId: Int? = null,
    val hasStreams: Boolean = true,
    /** Also offers an external-action stream (an addon action instead of a playable URL). */
    val externalAction: Boolean = false,
    /** Offers streams whose media answers HTTP 404. */
    val mediaGone: Boolean = false,
) {
    val trailer = "yt" + id.takeLast(7) + "tr"   // an 11-character video id
    /**
     * Every season gets exactly three episodes here, with runtimes of 41 to 43 minutes, where real
     * series on TMDB differ in episode count and runtime; a title with seasons 0 gets an empty
     * list, since 1..0 is empty.
     */
    val episodes: List<Episode> = (1..seasons).flatMap { s ->
        (1..3).map { e -> Episode(s, e, "$name ${s}x$e", 40 + e, "${year + s - 1}-0$e-1${s}T00:00:00.000Z") }
    }
}

class Review(val id: Long, val titleId: String, val author: String, val rating: Int, val text: String, val likes: Int, val date: String, val spoiler: Boolean = false)

class Collection(val id: Int, val name: String, val overview: String, val titleIds: List<String>)

object StandInData {
    val genreIds = mapOf("Drama" to 18, "Comedy" to 35, "Science Fiction" to 878, "Mystery" to 9648, "Adventure" to 12)

    val people = listOf(
        Person(501, "Mara Lindqvist", "1981-03-02", "An invented actor known for quiet dramas."),
        Person(502, "Tobias Okonkwo", "1975-11-19", "An invented actor who mostly plays scientists."),
        Person(503, "Ines Carvalho", "1990-06-07", "An invented actor and sometime director."),
        Person(504, "Felix Arden", "1968-01-30", "An invented character actor."),
    )

    val titles = listOf(
        Title("tt9900001", 990001, "movie", "The Lantern Keeper", 2019, listOf("Drama", "Mystery"), 7.4, 112,
            "A lighthouse keeper finds letters that were never sent.", listOf(501, 504), listOf("lighthouse", "letters"),
            "Northwind Pictures", 12, collectionId = 7001),
        Title("tt9900002", 990002, "movie", "The Lantern Keeper Returns", 2022, listOf("Drama", "Adventure"), 6.9, 118,
            "The keeper sails to the island the letters came from.", listOf(501, 503), listOf("island", "letters"),
            "Northwind Pictures", 12, collectionId = 7001),
        Title("tt9900003", 990003, "movie", "Orbit of Small Things", 2021, listOf("Science Fiction", "Comedy"), 7.1, 97,
            "Two engineers shrink a space station by mistake.", listOf(502, 503), listOf("space station", "miniature"),
            "Copperleaf Studio", 7),
        Title("tt9900004", 990004, "movie", "Quiet Harbour", 1998, listOf("Drama"), 8.0, 124,
            "A fishing town votes on its own future.", listOf(504), listOf("fishing", "town"),
            "Northwind Pictures", 16, hasStreams = false),
        Title("tt9900005", 990005, "movie", "Paper Comets", 2024, listOf("Comedy", "Adventure"), 6.2, 101,
            "A school club launches a comet made of paper.", listOf(503), listOf("school", "comet"),
            "Copperleaf Studio", 0, directorId = 503, externalAction = true),
        Title("tt9900006", 990006, "movie", "The Missing Reel", 2020, listOf("Mystery"), 6.0, 90,
            "A projectionist hunts for the film's last reel.", emptyList(), listOf("projector"),
            "Copperleaf Studio", 16, mediaGone = true),
        Title("tt9900101", 990101, "series", "Glasshouse", 2020, listOf("Mystery", "Drama"), 8.3, 44,
            "Botanists in a sealed greenhouse start to vanish.", listOf(501, 502), listOf("greenhouse", "botany"),
            "Channel Meridian", 16, seasons = 2),
        Title("tt9900102", 990102, "series", "Signal Street", 2023, listOf("Science Fiction", "Comedy"), 7.6, 42,
            "A radio repair shop receives calls from next week.", listOf(502, 504), listOf("radio", "time"),
            "Channel Meridian", 12, seasons = 2),
    )

    val collections = listOf(
        Collection(7001, "The Lantern Keeper Collection", "Both journeys of the lantern keeper.", listOf("tt9900001", "tt9900002")),
    )

    val reviews = listOf(
        Review(1, "tt9900001", "harbourwatcher", 8, "Slow, patient and worth every minute of its quiet letters.", 41, "2020-02-11"),
        Review(2, "tt9900001", "inkandsalt", 6, "Pretty, but too long.", 7, "2021-07-30"),
        Review(3, "tt9900001", "fogsignal", 9, "The last letter is from the keeper himself, which changes everything.", 19, "2019-11-02", spoiler = true),
        Review(4, "tt9900101", "greenthumb", 9, "The sealed greenhouse is the creepiest set on television.", 33, "2021-03-14"),
    )

    /** Keyword ids as the backend numbers them. */
    val tagIds: Map<String, Int> = titles.flatMap { it.tags }.distinct().withIndex().associate { it.value to 100 + it.index }

    /** By IMDb id (also an episode id tt…:S:E), `tmdb:N` or a bare TMDB number. */
    fun title(id: String): Title? {
        val base = id.substringBefore(':').takeIf { it.startsWith("tt") } ?: id.removePrefix("tmdb:")
        return titles.find { it.id == base || it.tmdbId.toString() == base }
    }

    fun episode(title: Title, season: Int, number: Int): Episode? =
        title.episodes.find { it.season == season && it.number == number }

    fun person(id: Int): Person? = people.find { it.id == id }

    fun slug(s: String): String = s.lowercase().replace(Regex("[^a-z0-9]+"), "-").trim('-')
}
