// The plugin-generated serializer types used here are internal to kotlinx.serialization.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class)

package app.selvivia.androidtv.domain.model

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.nullable

/**
 * Converts ProfileSettings to and from a kotlinx.serialization format as a structure of 79 named
 * elements. The descriptor fixes each element's name and index, and childSerializers lists one
 * serializer per index in the same order. deserialize reads elements by index into locals and
 * records which ones arrived. serialize writes them by index, leaving out most elements whose
 * value equals a fixed reference value. Index k means the same property in all these places, so
 * adding, removing or reordering a property means changing the descriptor, the serializer array,
 * the decode branches, the constructor call and the encode calls together.
 */
object ProfileSettingsSerializer : kotlinx.serialization.internal.GeneratedSerializer<ProfileSettings> {
        /**
         * Built once when the object is initialised. The name string is the serial name formats
         * see for this type, and the count 79 must equal the number of addElement calls below,
         * which run from index 0 to 78.
         */
        override val descriptor: kotlinx.serialization.descriptors.SerialDescriptor =
            kotlinx.serialization.internal.PluginGeneratedSerialDescriptor("app.selvivia.androidtv.domain.model.ProfileSettings", this, 79).apply {
                // Each addElement call appends the next index, so this first call is index 0. The
                // second argument marks the element optional; every one of the 79 calls passes
                // true, so input may omit any element.
                addElement("preferredAudioLanguage", true)
                addElement("secondaryAudioLanguage", true)
                addElement("preferredSubtitleLanguage", true)
                addElement("secondarySubtitleLanguage", true)
                // Indexes 4 to 7 are booleans, read with decodeBooleanElement and written with
                // encodeBooleanElement.
                addElement("bingeWatching", true)
                addElement("skipIntroEnabled", true)
                addElement("trickplayEnabled", true)
                addElement("seekConfirmEnabled", true)
                // Index 8 is one of four list-valued elements (8, 21, 62, 76). Its serializer is
                // not a built-in primitive but the ProfileSettings.childSerializers entry at the
                // same index.
                addElement("playerControls", true)
                addElement("playerDpadDownLanding", true)
                addElement("playerShowCurrentTime", true)
                addElement("playerShowEndTime", true)
                addElement("showContentAdvisory", true)
                addElement("playerStatusLine", true)
                // Index 14 is the first Int element. In serialize, Int elements are compared by
                // value against a fixed number to decide whether they are written.
                addElement("nextVideoPopupDuration", true)
                addElement("stillWatchingThreshold", true)
                addElement("autoplayFirstStream", true)
                addElement("autoplayContinueWatching", true)
                addElement("autoplayTrailers", true)
                addElement("autoplayTrailerDelay", true)
                addElement("trailerPlayer", true)
                addElement("suppressedConfirms", true)
                addElement("streamFallbackEnabled", true)
                addElement("streamFallbackDelay", true)
                addElement("filmographySortOrder", true)
                addElement("watchlistSortOrder", true)
                addElement("subtitleStylePreset", true)
                addElement("blurUnwatchedThumbnails", true)
                addElement("inProgressPercent", true)
                addElement("watchedPercent", true)
                addElement("cleanSdhSubtitles", true)
                addElement("subtitlesOnlyForForeignAudio", true)
                // Index 32 is the first element whose presence bit lives in bitMask1 during
                // decoding; indexes 0 to 31 use bitMask0.
                addElement("subtitleSize", true)
                addElement("subtitleVerticalOffset", true)
                addElement("subtitleOpacity", true)
                addElement("subtitleFontColor", true)
                addElement("subtitleBackground", true)
                addElement("subtitleBold", true)
                addElement("subtitleStyleV2Set", true)
                addElement("catalogRefreshHours", true)
                // Indexes 40 and 41 are the only nullable elements. They hold Long values and are
                // read and written with the nullable element calls.
                addElement("lastCatalogsRevision", true)
                addElement("lastScreensRevision", true)
                addElement("showOnHomeScreen", true)
                addElement("showUpcomingEpisodes", true)
                addElement("showNewlyAiredEpisodes", true)
                addElement("showRatingsOnPosters", true)
                addElement("showComingSoonOnPosters", true)
                addElement("onlyShowIndicatorsOnFocusedPoster", true)
                addElement("showUnwatchedCount", true)
                addElement("showLogoInPlayer", true)
                addElement("dimWhitesInHdr", true)
                addElement("backScrollsToRowStart", true)
                addElement("showExitConfirmation", true)
                addElement("useFrostedUi", true)
                addElement("posterSize", true)
                addElement("landscapeSize", true)
                addElement("appLocaleTag", true)
                addElement("showEpisodeThumbnails", true)
                addElement("showEpisodeInfoInHero", true)
                addElement("showSplashOnStart", true)
                addElement("todayEpisodeShowsIn", true)
                addElement("upcomingScheduleEpisodes", true)
                addElement("recentSearches", true)
                addElement("showSaveSearchResults", true)
                // Index 64 is the first element tracked in bitMask2.
                addElement("searchApplyCatalogFilters", true)
                addElement("searchSource", true)
                addElement("detailsLayout", true)
                addElement("drillInLayoutKeywords", true)
                addElement("drillInLayoutCompanies", true)
                addElement("drillInLayoutNetworks", true)
                addElement("wideLayout", true)
                addElement("continueWatchingLayout", true)
                addElement("gridMediaTypeFilter", true)
                addElement("preferredAutoplayAddon", true)
                addElement("reviewSortOrder", true)
                addElement("hideReviewSpoilers", true)
                addElement("hiddenIds", true)
                // Indexes 77 and 78 are nested structures handled by their own serializers,
                // AgeFilter and ManagerPermissions, rather than primitives or lists.
                addElement("ageFilter", true)
                // Index 78 is the last element; it matches the 78 branch in deserialize and the
                // last constructor argument.
                addElement("managerPermissions", true)
            }

        /**
         * Returns one serializer per element in index order, and position k here must describe
         * element k of the descriptor. Primitive elements use the built-in String, Boolean, Int
         * and Long serializers, with Long wrapped in nullable for 40 and 41. The four list
         * elements reuse ProfileSettings.childSerializers entries read through .value, and the two
         * nested types call their own serializer(). A new array is built on each call.
         */
        override fun childSerializers(): Array<kotlinx.serialization.KSerializer<*>> = arrayOf(
            kotlinx.serialization.internal.StringSerializer,
            kotlinx.serialization.internal.StringSerializer,
            kotlinx.serialization.internal.StringSerializer,
            kotlinx.serialization.internal.StringSerializer,
            kotlinx.serialization.internal.BooleanSerializer,
            kotlinx.serialization.internal.BooleanSerializer,
            kotlinx.serialization.internal.BooleanSerializer,
            kotlinx.serialization.internal.BooleanSerializer,
            ProfileSettings.childSerializers[8].value,
            kotlinx.serialization.internal.StringSerializer,
            kotlinx.serialization.internal.BooleanSerializer,
            kotlinx.serialization.internal.BooleanSerializer,
            kotlinx.serialization.internal.BooleanSerializer,
            kotlinx.serialization.internal.StringSerializer,
            kotlinx.serialization.internal.IntSerializer,
            kotlinx.serialization.internal.IntSerializer,
            kotlinx.serialization.internal.BooleanSerializer,
            kotlinx.serialization.internal.BooleanSerializer,
            kotlinx.serialization.internal.BooleanSerializer,
            kotlinx.serialization.internal.IntSerializer,
            kotlinx.serialization.internal.StringSerializer,
            ProfileSettings.childSerializers[21].value,
            kotlinx.serialization.internal.BooleanSerializer,
            kotlinx.serialization.internal.IntSerializer,
            kotlinx.serialization.internal.StringSerializer,
            kotlinx.serialization.internal.StringSerializer,
            kotlinx.serialization.internal.StringSerializer,
            kotlinx.serialization.internal.BooleanSerializer,
            kotlinx.serialization.internal.IntSerializer,
            kotlinx.serialization.internal.IntSerializer,
            kotlinx.serialization.internal.BooleanSerializer,
            kotlinx.serialization.internal.BooleanSerializer,
            kotlinx.serialization.internal.IntSerializer,
            kotlinx.serialization.internal.IntSerializer,
            kotlinx.serialization.internal.IntSerializer,
            kotlinx.serialization.internal.StringSerializer,
            kotlinx.serialization.internal.StringSerializer,
            kotlinx.serialization.internal.BooleanSerializer,
            kotlinx.serialization.internal.BooleanSerializer,
            kotlinx.serialization.internal.IntSerializer,
            kotlinx.serialization.internal.LongSerializer.nullable,
            kotlinx.serialization.internal.LongSerializer.nullable,
            kotlinx.serialization.internal.BooleanSerializer,
            kotlinx.serialization.internal.BooleanSerializer,
            kotlinx.serialization.internal.BooleanSerializer,
            kotlinx.serialization.internal.BooleanSerializer,
            kotlinx.serialization.internal.BooleanSerializer,
            kotlinx.serialization.internal.BooleanSerializer,
            kotlinx.serialization.internal.BooleanSerializer,
            kotlinx.serialization.internal.BooleanSerializer,
            kotlinx.serialization.internal.BooleanSerializer,
            kotlinx.serialization.internal.BooleanSerializer,
            kotlinx.serialization.internal.BooleanSerializer,
            kotlinx.serialization.internal.BooleanSerializer,
            kotlinx.serialization.internal.StringSerializer,
            kotlinx.serialization.internal.StringSerializer,
            kotlinx.serialization.internal.StringSerializer,
            kotlinx.serialization.internal.BooleanSerializer,
            kotlinx.serialization.internal.BooleanSerializer,
            kotlinx.serialization.internal.BooleanSerializer,
            kotlinx.serialization.internal.StringSerializer,
            kotlinx.serialization.internal.StringSerializer,
            ProfileSettings.childSerializers[62].value,
            kotlinx.serialization.internal.BooleanSerializer,
            kotlinx.serialization.internal.BooleanSerializer,
            kotlinx.serialization.internal.StringSerializer,
            kotlinx.serialization.internal.StringSerializer,
            kotlinx.serialization.internal.StringSerializer,
            kotlinx.serialization.internal.StringSerializer,
            kotlinx.serialization.internal.StringSerializer,
            kotlinx.serialization.internal.StringSerializer,
            kotlinx.serialization.internal.StringSerializer,
            kotlinx.serialization.internal.StringSerializer,
            kotlinx.serialization.internal.StringSerializer,
            kotlinx.serialization.internal.StringSerializer,
            kotlinx.serialization.internal.BooleanSerializer,
            ProfileSettings.childSerializers[76].value,
            AgeFilter.serializer(),
            ManagerPermissions.serializer()
        )

        /**
         * Entries of ProfileSettings.childSerializers are cast to concrete list serializers below.
         * Generic types are erased at runtime, so these casts are unchecked, hence the
         * suppression.
         */
        @Suppress("UNCHECKED_CAST")
        override fun deserialize(decoder: kotlinx.serialization.encoding.Decoder): ProfileSettings {
            // Reads the property into a local so the same descriptor instance is handed to every
            // decoder call in this method.
            val descriptor = descriptor
            // Opens the structure. Every element must be read through composite, and endStructure
            // closes it after the loop.
            val composite = decoder.beginStructure(descriptor)
            // The same table childSerializers() draws from, so the list elements decode with the
            // serializers the schema reports.
            val typeParametersSerializers = ProfileSettings.childSerializers

            // One bit per element, set when that element was present in the input.
            var bitMask0 = 0
            // Element i is tracked in mask number i / 32 at bit i % 32. For example, element 40
            // sets bit 8 of bitMask1 (0x100), and element 77 sets bit 13 of bitMask2 (0x2000).
            // Three 32-bit ints cover up to 96 elements, enough for 79.
            var bitMask1 = 0
            // Only bits 0 to 14 of this mask are ever set, for elements 64 to 78.
            var bitMask2 = 0
            // Each _vN holds element N. Strings, lists and objects start as null, booleans as
            // false and ints as 0. These are placeholders for absent elements, and the matching
            // clear bit is what records that nothing was read.
            var _v0: String? = null
            var _v1: String? = null
            var _v2: String? = null
            var _v3: String? = null
            // Boolean placeholders start false even where serialize uses true as the reference
            // value, as for this element (bingeWatching). Only bit 4 tells an absent value from a
            // decoded false.
            var _v4 = false
            var _v5 = false
            var _v6 = false
            var _v7 = false
            // List locals start null and are handed back as the previous value in their own decode
            // call below.
            var _v8: List<String>? = null
            var _v9: String? = null
            var _v10 = false
            var _v11 = false
            var _v12 = false
            var _v13: String? = null
            // Int placeholders start at 0, not at the reference values serialize compares against
            // (35 for this element).
            var _v14 = 0
            var _v15 = 0
            var _v16 = false
            var _v17 = false
            var _v18 = false
            var _v19 = 0
            var _v20: String? = null
            var _v21: List<String>? = null
            var _v22 = false
            var _v23 = 0
            var _v24: String? = null
            var _v25: String? = null
            var _v26: String? = null
            var _v27 = false
            var _v28 = 0
            var _v29 = 0
            var _v30 = false
            var _v31 = false
            var _v32 = 0
            var _v33 = 0
            var _v34 = 0
            var _v35: String? = null
            var _v36: String? = null
            var _v37 = false
            var _v38 = false
            var _v39 = 0
            // Typed Long? because elements 40 and 41 may arrive as an explicit null. Null is also
            // the placeholder here, so only the bit separates an explicit null from a missing
            // element.
            var _v40: Long? = null
            var _v41: Long? = null
            var _v42 = false
            var _v43 = false
            var _v44 = false
            var _v45 = false
            var _v46 = false
            var _v47 = false
            var _v48 = false
            var _v49 = false
            var _v50 = false
            var _v51 = false
            var _v52 = false
            var _v53 = false
            var _v54: String? = null
            var _v55: String? = null
            var _v56: String? = null
            var _v57 = false
            var _v58 = false
            var _v59 = false
            var _v60: String? = null
            var _v61: String? = null
            var _v62: List<Int>? = null
            var _v63 = false
            var _v64 = false
            var _v65: String? = null
            var _v66: String? = null
            var _v67: String? = null
            var _v68: String? = null
            var _v69: String? = null
            var _v70: String? = null
            var _v71: String? = null
            var _v72: String? = null
            var _v73: String? = null
            var _v74: String? = null
            var _v75 = false
            var _v76: List<String>? = null
            // Stays null unless element 77 appears. No AgeFilter is built here as a fallback,
            // whereas serialize compares against a fresh AgeFilter().
            var _v77: app.selvivia.androidtv.domain.model.AgeFilter? = null
            var _v78: ManagerPermissions? = null

            // Elements are taken in whatever order the decoder reports them, so input order does
            // not matter. A repeated primitive element runs its branch again, and the later value
            // replaces the earlier one.
            mainLoop@ while (true) {
                // Returns the index of the next element present in the input, or -1
                // (CompositeDecoder.DECODE_DONE) once the structure has no more elements.
                val index = composite.decodeElementIndex(descriptor)
                when (index) {
                    -1 -> break@mainLoop
                    // Every branch sets its bit before reading. A value that happens to equal the
                    // placeholder, such as a false boolean or a 0 int, is therefore still marked
                    // as read.
                    0 -> { bitMask0 = bitMask0 or 0x00000001; _v0 = composite.decodeStringElement(descriptor, 0) }
                    1 -> { bitMask0 = bitMask0 or 0x00000002; _v1 = composite.decodeStringElement(descriptor, 1) }
                    2 -> { bitMask0 = bitMask0 or 0x00000004; _v2 = composite.decodeStringElement(descriptor, 2) }
                    3 -> { bitMask0 = bitMask0 or 0x00000008; _v3 = composite.decodeStringElement(descriptor, 3) }
                    4 -> { bitMask0 = bitMask0 or 0x00000010; _v4 = composite.decodeBooleanElement(descriptor, 4) }
                    5 -> { bitMask0 = bitMask0 or 0x00000020; _v5 = composite.decodeBooleanElement(descriptor, 5) }
                    6 -> { bitMask0 = bitMask0 or 0x00000040; _v6 = composite.decodeBooleanElement(descriptor, 6) }
                    7 -> { bitMask0 = bitMask0 or 0x00000080; _v7 = composite.decodeBooleanElement(descriptor, 7) }
                    // Reads the list with the cast childSerializers entry, passing the current _v8
                    // as the previous value.
                    8 -> { bitMask0 = bitMask0 or 0x00000100; _v8 = composite.decodeSerializableElement(descriptor, 8, typeParametersSerializers[8].value as KSerializer<List<String>>, _v8) }
                    9 -> { bitMask0 = bitMask0 or 0x00000200; _v9 = composite.decodeStringElement(descriptor, 9) }
                    10 -> { bitMask0 = bitMask0 or 0x00000400; _v10 = composite.decodeBooleanElement(descriptor, 10) }
                    11 -> { bitMask0 = bitMask0 or 0x00000800; _v11 = composite.decodeBooleanElement(descriptor, 11) }
                    12 -> { bitMask0 = bitMask0 or 0x00001000; _v12 = composite.decodeBooleanElement(descriptor, 12) }
                    13 -> { bitMask0 = bitMask0 or 0x00002000; _v13 = composite.decodeStringElement(descriptor, 13) }
                    14 -> { bitMask0 = bitMask0 or 0x00004000; _v14 = composite.decodeIntElement(descriptor, 14) }
                    15 -> { bitMask0 = bitMask0 or 0x00008000; _v15 = composite.decodeIntElement(descriptor, 15) }
                    16 -> { bitMask0 = bitMask0 or 0x00010000; _v16 = composite.decodeBooleanElement(descriptor, 16) }
                    17 -> { bitMask0 = bitMask0 or 0x00020000; _v17 = composite.decodeBooleanElement(descriptor, 17) }
                    18 -> { bitMask0 = bitMask0 or 0x00040000; _v18 = composite.decodeBooleanElement(descriptor, 18) }
                    19 -> { bitMask0 = bitMask0 or 0x00080000; _v19 = composite.decodeIntElement(descriptor, 19) }
                    20 -> { bitMask0 = bitMask0 or 0x00100000; _v20 = composite.decodeStringElement(descriptor, 20) }
                    21 -> { bitMask0 = bitMask0 or 0x00200000; _v21 = composite.decodeSerializableElement(descriptor, 21, typeParametersSerializers[21].value as KSerializer<List<String>>, _v21) }
                    22 -> { bitMask0 = bitMask0 or 0x00400000; _v22 = composite.decodeBooleanElement(descriptor, 22) }
                    23 -> { bitMask0 = bitMask0 or 0x00800000; _v23 = composite.decodeIntElement(descriptor, 23) }
                    24 -> { bitMask0 = bitMask0 or 0x01000000; _v24 = composite.decodeStringElement(descriptor, 24) }
                    25 -> { bitMask0 = bitMask0 or 0x02000000; _v25 = composite.decodeStringElement(descriptor, 25) }
                    26 -> { bitMask0 = bitMask0 or 0x04000000; _v26 = composite.decodeStringElement(descriptor, 26) }
                    27 -> { bitMask0 = bitMask0 or 0x08000000; _v27 = composite.decodeBooleanElement(descriptor, 27) }
                    28 -> { bitMask0 = bitMask0 or 0x10000000; _v28 = composite.decodeIntElement(descriptor, 28) }
                    29 -> { bitMask0 = bitMask0 or 0x20000000; _v29 = composite.decodeIntElement(descriptor, 29) }
                    30 -> { bitMask0 = bitMask0 or 0x40000000; _v30 = composite.decodeBooleanElement(descriptor, 30) }
                    // Bit 31 is written as -0x80000000 because the literal 0x80000000 exceeds
                    // Int.MAX_VALUE and would be a Long in Kotlin. -0x80000000 is Int.MIN_VALUE,
                    // whose only set bit is the sign bit.
                    31 -> { bitMask0 = bitMask0 or -0x80000000; _v31 = composite.decodeBooleanElement(descriptor, 31) }
                    // Element 32 starts bitMask1 at bit 0, since 32 % 32 = 0.
                    32 -> { bitMask1 = bitMask1 or 0x00000001; _v32 = composite.decodeIntElement(descriptor, 32) }
                    33 -> { bitMask1 = bitMask1 or 0x00000002; _v33 = composite.decodeIntElement(descriptor, 33) }
                    34 -> { bitMask1 = bitMask1 or 0x00000004; _v34 = composite.decodeIntElement(descriptor, 34) }
                    35 -> { bitMask1 = bitMask1 or 0x00000008; _v35 = composite.decodeStringElement(descriptor, 35) }
                    36 -> { bitMask1 = bitMask1 or 0x00000010; _v36 = composite.decodeStringElement(descriptor, 36) }
                    37 -> { bitMask1 = bitMask1 or 0x00000020; _v37 = composite.decodeBooleanElement(descriptor, 37) }
                    38 -> { bitMask1 = bitMask1 or 0x00000040; _v38 = composite.decodeBooleanElement(descriptor, 38) }
                    39 -> { bitMask1 = bitMask1 or 0x00000080; _v39 = composite.decodeIntElement(descriptor, 39) }
                    // Elements 40 and 41 use the nullable call with the plain LongSerializer. An
                    // explicit null in the input is accepted and stored as null, while the bit is
                    // still set.
                    40 -> { bitMask1 = bitMask1 or 0x00000100; _v40 = composite.decodeNullableSerializableElement(descriptor, 40, kotlinx.serialization.internal.LongSerializer, _v40) }
                    41 -> { bitMask1 = bitMask1 or 0x00000200; _v41 = composite.decodeNullableSerializableElement(descriptor, 41, kotlinx.serialization.internal.LongSerializer, _v41) }
                    42 -> { bitMask1 = bitMask1 or 0x00000400; _v42 = composite.decodeBooleanElement(descriptor, 42) }
                    43 -> { bitMask1 = bitMask1 or 0x00000800; _v43 = composite.decodeBooleanElement(descriptor, 43) }
                    44 -> { bitMask1 = bitMask1 or 0x00001000; _v44 = composite.decodeBooleanElement(descriptor, 44) }
                    45 -> { bitMask1 = bitMask1 or 0x00002000; _v45 = composite.decodeBooleanElement(descriptor, 45) }
                    46 -> { bitMask1 = bitMask1 or 0x00004000; _v46 = composite.decodeBooleanElement(descriptor, 46) }
                    47 -> { bitMask1 = bitMask1 or 0x00008000; _v47 = composite.decodeBooleanElement(descriptor, 47) }
                    48 -> { bitMask1 = bitMask1 or 0x00010000; _v48 = composite.decodeBooleanElement(descriptor, 48) }
                    49 -> { bitMask1 = bitMask1 or 0x00020000; _v49 = composite.decodeBooleanElement(descriptor, 49) }
                    50 -> { bitMask1 = bitMask1 or 0x00040000; _v50 = composite.decodeBooleanElement(descriptor, 50) }
                    51 -> { bitMask1 = bitMask1 or 0x00080000; _v51 = composite.decodeBooleanElement(descriptor, 51) }
                    52 -> { bitMask1 = bitMask1 or 0x00100000; _v52 = composite.decodeBooleanElement(descriptor, 52) }
                    53 -> { bitMask1 = bitMask1 or 0x00200000; _v53 = composite.decodeBooleanElement(descriptor, 53) }
                    54 -> { bitMask1 = bitMask1 or 0x00400000; _v54 = composite.decodeStringElement(descriptor, 54) }
                    55 -> { bitMask1 = bitMask1 or 0x00800000; _v55 = composite.decodeStringElement(descriptor, 55) }
                    56 -> { bitMask1 = bitMask1 or 0x01000000; _v56 = composite.decodeStringElement(descriptor, 56) }
                    57 -> { bitMask1 = bitMask1 or 0x02000000; _v57 = composite.decodeBooleanElement(descriptor, 57) }
                    58 -> { bitMask1 = bitMask1 or 0x04000000; _v58 = composite.decodeBooleanElement(descriptor, 58) }
                    59 -> { bitMask1 = bitMask1 or 0x08000000; _v59 = composite.decodeBooleanElement(descriptor, 59) }
                    60 -> { bitMask1 = bitMask1 or 0x10000000; _v60 = composite.decodeStringElement(descriptor, 60) }
                    61 -> { bitMask1 = bitMask1 or 0x20000000; _v61 = composite.decodeStringElement(descriptor, 61) }
                    // Element 62 is the only list cast to KSerializer<List<Int>>; the other lists
                    // (8, 21, 76) are cast to KSerializer<List<String>>.
                    62 -> { bitMask1 = bitMask1 or 0x40000000; _v62 = composite.decodeSerializableElement(descriptor, 62, typeParametersSerializers[62].value as KSerializer<List<Int>>, _v62) }
                    // Sign bit again, for element 63 = 32 + 31, written as -0x80000000 for the
                    // same Int-literal reason as element 31.
                    63 -> { bitMask1 = bitMask1 or -0x80000000; _v63 = composite.decodeBooleanElement(descriptor, 63) }
                    // Element 64 starts bitMask2 at bit 0.
                    64 -> { bitMask2 = bitMask2 or 0x00000001; _v64 = composite.decodeBooleanElement(descriptor, 64) }
                    65 -> { bitMask2 = bitMask2 or 0x00000002; _v65 = composite.decodeStringElement(descriptor, 65) }
                    66 -> { bitMask2 = bitMask2 or 0x00000004; _v66 = composite.decodeStringElement(descriptor, 66) }
                    67 -> { bitMask2 = bitMask2 or 0x00000008; _v67 = composite.decodeStringElement(descriptor, 67) }
                    68 -> { bitMask2 = bitMask2 or 0x00000010; _v68 = composite.decodeStringElement(descriptor, 68) }
                    69 -> { bitMask2 = bitMask2 or 0x00000020; _v69 = composite.decodeStringElement(descriptor, 69) }
                    70 -> { bitMask2 = bitMask2 or 0x00000040; _v70 = composite.decodeStringElement(descriptor, 70) }
                    71 -> { bitMask2 = bitMask2 or 0x00000080; _v71 = composite.decodeStringElement(descriptor, 71) }
                    72 -> { bitMask2 = bitMask2 or 0x00000100; _v72 = composite.decodeStringElement(descriptor, 72) }
                    73 -> { bitMask2 = bitMask2 or 0x00000200; _v73 = composite.decodeStringElement(descriptor, 73) }
                    74 -> { bitMask2 = bitMask2 or 0x00000400; _v74 = composite.decodeStringElement(descriptor, 74) }
                    75 -> { bitMask2 = bitMask2 or 0x00000800; _v75 = composite.decodeBooleanElement(descriptor, 75) }
                    76 -> { bitMask2 = bitMask2 or 0x00001000; _v76 = composite.decodeSerializableElement(descriptor, 76, typeParametersSerializers[76].value as KSerializer<List<String>>, _v76) }
                    // Decoded with AgeFilter's own serializer. _v77 is passed as the previous
                    // value, which is null the first time the element is seen.
                    77 -> { bitMask2 = bitMask2 or 0x00002000; _v77 = composite.decodeSerializableElement(descriptor, 77, app.selvivia.androidtv.domain.model.AgeFilter.serializer(), _v77) }
                    // The last valid index, 78, sets bit 14 (0x4000) of bitMask2.
                    78 -> { bitMask2 = bitMask2 or 0x00004000; _v78 = composite.decodeSerializableElement(descriptor, 78, app.selvivia.androidtv.domain.model.ManagerPermissions.serializer(), _v78) }
                    else -> throw kotlinx.serialization.UnknownFieldException(index)
                }
            }
            // Reached only after DECODE_DONE. An index outside 0..78 has already thrown
            // UnknownFieldException from the else branch, so endStructure is not called in that
            // case.
            composite.endStructure(descriptor)

            // Passes the three masks first, then all 79 locals in index order. The order must
            // match the ProfileSettings constructor this call targets. The masks are the only
            // record of which locals hold decoded values rather than placeholders.
            return app.selvivia.androidtv.domain.model.ProfileSettings(
                bitMask0,
                bitMask1,
                bitMask2,
                _v0,
                _v1,
                _v2,
                _v3,
                _v4,
                _v5,
                _v6,
                _v7,
                _v8,
                _v9,
                _v10,
                _v11,
                _v12,
                _v13,
                _v14,
                _v15,
                _v16,
                _v17,
                _v18,
                _v19,
                _v20,
                _v21,
                _v22,
                _v23,
                _v24,
                _v25,
                _v26,
                _v27,
                _v28,
                _v29,
                _v30,
                _v31,
                _v32,
                _v33,
                _v34,
                _v35,
                _v36,
                _v37,
                _v38,
                _v39,
                _v40,
                _v41,
                _v42,
                _v43,
                _v44,
                _v45,
                _v46,
                _v47,
                _v48,
                _v49,
                _v50,
                _v51,
                _v52,
                _v53,
                _v54,
                _v55,
                _v56,
                _v57,
                _v58,
                _v59,
                _v60,
                _v61,
                _v62,
                _v63,
                _v64,
                _v65,
                _v66,
                _v67,
                _v68,
                _v69,
                _v70,
                _v71,
                _v72,
                _v73,
                _v74,
                _v75,
                _v76,
                _v77,
                _v78
            )
        }

        /**
         * The same unchecked casts as in deserialize, here to KSerializer<Any?> so the list values
         * can be passed without restating their element types.
         */
        @Suppress("UNCHECKED_CAST")
        override fun serialize(encoder: kotlinx.serialization.encoding.Encoder, value: ProfileSettings) {
            // Local copy of the descriptor, as in deserialize.
            val descriptor = descriptor
            // Every encode call below goes through composite in ascending index order, and
            // endStructure must follow the last one.
            val composite = encoder.beginStructure(descriptor)
            // The same table used by deserialize and childSerializers(), needed here for the four
            // list elements.
            val typeParametersSerializers = ProfileSettings.childSerializers

            // The common pattern: an element is written when the encoder asks for defaults or when
            // its value differs from a fixed reference, here "en". Otherwise it is left out of the
            // output, and on decoding its presence bit stays clear.
            if (composite.shouldEncodeElementDefault(descriptor) || value.preferredAudioLanguage != "en")
                composite.encodeStringElement(descriptor, 0, value.preferredAudioLanguage)
            if (composite.shouldEncodeElementDefault(descriptor) || value.secondaryAudioLanguage != "none")
                composite.encodeStringElement(descriptor, 1, value.secondaryAudioLanguage)
            // Written unconditionally, with no reference check. The same holds for indexes 6 to
            // 13, 20, 21, 52, 53 and 67 to 71, so these always appear in the output.
            composite.encodeStringElement(descriptor, 2, value.preferredSubtitleLanguage)
            if (composite.shouldEncodeElementDefault(descriptor) || value.secondarySubtitleLanguage != "none")
                composite.encodeStringElement(descriptor, 3, value.secondarySubtitleLanguage)
            // Boolean with reference true: when defaults are not requested, only false is written.
            if (composite.shouldEncodeElementDefault(descriptor) || value.bingeWatching != true)
                composite.encodeBooleanElement(descriptor, 4, value.bingeWatching)
            if (composite.shouldEncodeElementDefault(descriptor) || value.skipIntroEnabled != true)
                composite.encodeBooleanElement(descriptor, 5, value.skipIntroEnabled)
            // Unconditional, like index 2; trickplayEnabled appears in the output whatever its
            // value.
            composite.encodeBooleanElement(descriptor, 6, value.trickplayEnabled)
            composite.encodeBooleanElement(descriptor, 7, value.seekConfirmEnabled)
            // The list goes through the childSerializers entry for index 8, cast to
            // KSerializer<Any?> so value.playerControls can be passed directly.
            composite.encodeSerializableElement(descriptor, 8, typeParametersSerializers[8].value as KSerializer<Any?>, value.playerControls)
            composite.encodeStringElement(descriptor, 9, value.playerDpadDownLanding)
            composite.encodeBooleanElement(descriptor, 10, value.playerShowCurrentTime)
            composite.encodeBooleanElement(descriptor, 11, value.playerShowEndTime)
            composite.encodeBooleanElement(descriptor, 12, value.showContentAdvisory)
            composite.encodeStringElement(descriptor, 13, value.playerStatusLine)
            // Int references compare by value. A nextVideoPopupDuration of 35 is omitted when
            // defaults are not requested, while 30 is written.
            if (composite.shouldEncodeElementDefault(descriptor) || value.nextVideoPopupDuration != 35)
                composite.encodeIntElement(descriptor, 14, value.nextVideoPopupDuration)
            if (composite.shouldEncodeElementDefault(descriptor) || value.stillWatchingThreshold != 3)
                composite.encodeIntElement(descriptor, 15, value.stillWatchingThreshold)
            if (composite.shouldEncodeElementDefault(descriptor) || value.autoplayFirstStream != true)
                composite.encodeBooleanElement(descriptor, 16, value.autoplayFirstStream)
            if (composite.shouldEncodeElementDefault(descriptor) || value.autoplayContinueWatching != true)
                composite.encodeBooleanElement(descriptor, 17, value.autoplayContinueWatching)
            // Unlike most booleans above, the reference here is false, so a true autoplayTrailers
            // is what gets written.
            if (composite.shouldEncodeElementDefault(descriptor) || value.autoplayTrailers != false)
                composite.encodeBooleanElement(descriptor, 18, value.autoplayTrailers)
            if (composite.shouldEncodeElementDefault(descriptor) || value.autoplayTrailerDelay != 3)
                composite.encodeIntElement(descriptor, 19, value.autoplayTrailerDelay)
            composite.encodeStringElement(descriptor, 20, value.trailerPlayer)
            // Unconditional list write for suppressedConfirms, even when the list is empty.
            composite.encodeSerializableElement(descriptor, 21, typeParametersSerializers[21].value as KSerializer<Any?>, value.suppressedConfirms)
            if (composite.shouldEncodeElementDefault(descriptor) || value.streamFallbackEnabled != true)
                composite.encodeBooleanElement(descriptor, 22, value.streamFallbackEnabled)
            if (composite.shouldEncodeElementDefault(descriptor) || value.streamFallbackDelay != 1)
                composite.encodeIntElement(descriptor, 23, value.streamFallbackDelay)
            // String references are compared with !=, which compares content for Kotlin strings. A
            // sort order of "popularity" is omitted; any other value is written.
            if (composite.shouldEncodeElementDefault(descriptor) || value.filmographySortOrder != "popularity")
                composite.encodeStringElement(descriptor, 24, value.filmographySortOrder)
            if (composite.shouldEncodeElementDefault(descriptor) || value.watchlistSortOrder != "alphabetical")
                composite.encodeStringElement(descriptor, 25, value.watchlistSortOrder)
            if (composite.shouldEncodeElementDefault(descriptor) || value.subtitleStylePreset != "outlined")
                composite.encodeStringElement(descriptor, 26, value.subtitleStylePreset)
            if (composite.shouldEncodeElementDefault(descriptor) || value.blurUnwatchedThumbnails != false)
                composite.encodeBooleanElement(descriptor, 27, value.blurUnwatchedThumbnails)
            if (composite.shouldEncodeElementDefault(descriptor) || value.inProgressPercent != 3)
                composite.encodeIntElement(descriptor, 28, value.inProgressPercent)
            // Neighbouring ints have different references: inProgressPercent is skipped at 3 and
            // watchedPercent at 85. A watchedPercent of 90 is written; 85 is not.
            if (composite.shouldEncodeElementDefault(descriptor) || value.watchedPercent != 85)
                composite.encodeIntElement(descriptor, 29, value.watchedPercent)
            if (composite.shouldEncodeElementDefault(descriptor) || value.cleanSdhSubtitles != true)
                composite.encodeBooleanElement(descriptor, 30, value.cleanSdhSubtitles)
            if (composite.shouldEncodeElementDefault(descriptor) || value.subtitlesOnlyForForeignAudio != false)
                composite.encodeBooleanElement(descriptor, 31, value.subtitlesOnlyForForeignAudio)
            // subtitleSize and subtitleOpacity share the reference 100, while
            // subtitleVerticalOffset in between uses 5.
            if (composite.shouldEncodeElementDefault(descriptor) || value.subtitleSize != 100)
                composite.encodeIntElement(descriptor, 32, value.subtitleSize)
            if (composite.shouldEncodeElementDefault(descriptor) || value.subtitleVerticalOffset != 5)
                composite.encodeIntElement(descriptor, 33, value.subtitleVerticalOffset)
            if (composite.shouldEncodeElementDefault(descriptor) || value.subtitleOpacity != 100)
                composite.encodeIntElement(descriptor, 34, value.subtitleOpacity)
            if (composite.shouldEncodeElementDefault(descriptor) || value.subtitleFontColor != "white")
                composite.encodeStringElement(descriptor, 35, value.subtitleFontColor)
            if (composite.shouldEncodeElementDefault(descriptor) || value.subtitleBackground != "none")
                composite.encodeStringElement(descriptor, 36, value.subtitleBackground)
            if (composite.shouldEncodeElementDefault(descriptor) || value.subtitleBold != false)
                composite.encodeBooleanElement(descriptor, 37, value.subtitleBold)
            if (composite.shouldEncodeElementDefault(descriptor) || value.subtitleStyleV2Set != false)
                composite.encodeBooleanElement(descriptor, 38, value.subtitleStyleV2Set)
            // catalogRefreshHours is omitted at 24.
            if (composite.shouldEncodeElementDefault(descriptor) || value.catalogRefreshHours != 24)
                composite.encodeIntElement(descriptor, 39, value.catalogRefreshHours)
            // For the nullable Long elements the reference is null. A non-null revision is
            // written, and a null one is omitted unless defaults are requested, in which case null
            // is written through the nullable call.
            if (composite.shouldEncodeElementDefault(descriptor) || value.lastCatalogsRevision != null)
                composite.encodeNullableSerializableElement(descriptor, 40, kotlinx.serialization.internal.LongSerializer, value.lastCatalogsRevision)
            if (composite.shouldEncodeElementDefault(descriptor) || value.lastScreensRevision != null)
                composite.encodeNullableSerializableElement(descriptor, 41, kotlinx.serialization.internal.LongSerializer, value.lastScreensRevision)
            if (composite.shouldEncodeElementDefault(descriptor) || value.showOnHomeScreen != true)
                composite.encodeBooleanElement(descriptor, 42, value.showOnHomeScreen)
            if (composite.shouldEncodeElementDefault(descriptor) || value.showUpcomingEpisodes != true)
                composite.encodeBooleanElement(descriptor, 43, value.showUpcomingEpisodes)
            if (composite.shouldEncodeElementDefault(descriptor) || value.showNewlyAiredEpisodes != true)
                composite.encodeBooleanElement(descriptor, 44, value.showNewlyAiredEpisodes)
            // showRatingsOnPosters has reference false, unlike the true references around it, so
            // it is written only when true or when defaults are requested.
            if (composite.shouldEncodeElementDefault(descriptor) || value.showRatingsOnPosters != false)
                composite.encodeBooleanElement(descriptor, 45, value.showRatingsOnPosters)
            if (composite.shouldEncodeElementDefault(descriptor) || value.showComingSoonOnPosters != true)
                composite.encodeBooleanElement(descriptor, 46, value.showComingSoonOnPosters)
            if (composite.shouldEncodeElementDefault(descriptor) || value.onlyShowIndicatorsOnFocusedPoster != true)
                composite.encodeBooleanElement(descriptor, 47, value.onlyShowIndicatorsOnFocusedPoster)
            if (composite.shouldEncodeElementDefault(descriptor) || value.showUnwatchedCount != true)
                composite.encodeBooleanElement(descriptor, 48, value.showUnwatchedCount)
            if (composite.shouldEncodeElementDefault(descriptor) || value.showLogoInPlayer != true)
                composite.encodeBooleanElement(descriptor, 49, value.showLogoInPlayer)
            if (composite.shouldEncodeElementDefault(descriptor) || value.dimWhitesInHdr != true)
                composite.encodeBooleanElement(descriptor, 50, value.dimWhitesInHdr)
            if (composite.shouldEncodeElementDefault(descriptor) || value.backScrollsToRowStart != false)
                composite.encodeBooleanElement(descriptor, 51, value.backScrollsToRowStart)
            // showExitConfirmation and useFrostedUi are always written, with no reference check.
            composite.encodeBooleanElement(descriptor, 52, value.showExitConfirmation)
            composite.encodeBooleanElement(descriptor, 53, value.useFrostedUi)
            // posterSize and landscapeSize share the reference "standard".
            if (composite.shouldEncodeElementDefault(descriptor) || value.posterSize != "standard")
                composite.encodeStringElement(descriptor, 54, value.posterSize)
            if (composite.shouldEncodeElementDefault(descriptor) || value.landscapeSize != "standard")
                composite.encodeStringElement(descriptor, 55, value.landscapeSize)
            // The reference is the empty string, so any non-empty appLocaleTag is written.
            if (composite.shouldEncodeElementDefault(descriptor) || value.appLocaleTag != "")
                composite.encodeStringElement(descriptor, 56, value.appLocaleTag)
            if (composite.shouldEncodeElementDefault(descriptor) || value.showEpisodeThumbnails != true)
                composite.encodeBooleanElement(descriptor, 57, value.showEpisodeThumbnails)
            if (composite.shouldEncodeElementDefault(descriptor) || value.showEpisodeInfoInHero != true)
                composite.encodeBooleanElement(descriptor, 58, value.showEpisodeInfoInHero)
            if (composite.shouldEncodeElementDefault(descriptor) || value.showSplashOnStart != true)
                composite.encodeBooleanElement(descriptor, 59, value.showSplashOnStart)
            // The value must equal "upcoming_schedule" exactly for the element to be skipped.
            if (composite.shouldEncodeElementDefault(descriptor) || value.todayEpisodeShowsIn != "upcoming_schedule")
                composite.encodeStringElement(descriptor, 60, value.todayEpisodeShowsIn)
            if (composite.shouldEncodeElementDefault(descriptor) || value.upcomingScheduleEpisodes != "all")
                composite.encodeStringElement(descriptor, 61, value.upcomingScheduleEpisodes)
            // Compares with != against an empty list, which for Kotlin lists is element-by-element
            // equality. Any non-empty recentSearches is written; an empty one is omitted.
            if (composite.shouldEncodeElementDefault(descriptor) || value.recentSearches != emptyList<Int>())
                composite.encodeSerializableElement(descriptor, 62, typeParametersSerializers[62].value as KSerializer<Any?>, value.recentSearches)
            if (composite.shouldEncodeElementDefault(descriptor) || value.showSaveSearchResults != true)
                composite.encodeBooleanElement(descriptor, 63, value.showSaveSearchResults)
            if (composite.shouldEncodeElementDefault(descriptor) || value.searchApplyCatalogFilters != true)
                composite.encodeBooleanElement(descriptor, 64, value.searchApplyCatalogFilters)
            // searchSource is skipped only at "native", and detailsLayout on the next check only
            // at "v2".
            if (composite.shouldEncodeElementDefault(descriptor) || value.searchSource != "native")
                composite.encodeStringElement(descriptor, 65, value.searchSource)
            if (composite.shouldEncodeElementDefault(descriptor) || value.detailsLayout != "v2")
                composite.encodeStringElement(descriptor, 66, value.detailsLayout)
            // Indexes 67 to 71 are always written, while the neighbours 65, 66 and 72 to 75 follow
            // the reference check.
            composite.encodeStringElement(descriptor, 67, value.drillInLayoutKeywords)
            composite.encodeStringElement(descriptor, 68, value.drillInLayoutCompanies)
            composite.encodeStringElement(descriptor, 69, value.drillInLayoutNetworks)
            composite.encodeStringElement(descriptor, 70, value.wideLayout)
            composite.encodeStringElement(descriptor, 71, value.continueWatchingLayout)
            // gridMediaTypeFilter is skipped at "mixed".
            if (composite.shouldEncodeElementDefault(descriptor) || value.gridMediaTypeFilter != "mixed")
                composite.encodeStringElement(descriptor, 72, value.gridMediaTypeFilter)
            // Same empty-string reference as appLocaleTag, so any non-empty preferredAutoplayAddon
            // is written.
            if (composite.shouldEncodeElementDefault(descriptor) || value.preferredAutoplayAddon != "")
                composite.encodeStringElement(descriptor, 73, value.preferredAutoplayAddon)
            if (composite.shouldEncodeElementDefault(descriptor) || value.reviewSortOrder != "likes")
                composite.encodeStringElement(descriptor, 74, value.reviewSortOrder)
            // hideReviewSpoilers is skipped at true, so only false is written when defaults are
            // not requested.
            if (composite.shouldEncodeElementDefault(descriptor) || value.hideReviewSpoilers != true)
                composite.encodeBooleanElement(descriptor, 75, value.hideReviewSpoilers)
            // The same empty-list check as recentSearches, here for a list of String.
            if (composite.shouldEncodeElementDefault(descriptor) || value.hiddenIds != emptyList<String>())
                composite.encodeSerializableElement(descriptor, 76, typeParametersSerializers[76].value as KSerializer<Any?>, value.hiddenIds)
            // Compares with a freshly built AgeFilter() using its equals. How AgeFilter defines
            // equality decides when this element is left out.
            if (composite.shouldEncodeElementDefault(descriptor) || value.ageFilter != app.selvivia.androidtv.domain.model.AgeFilter())
                composite.encodeSerializableElement(descriptor, 77, app.selvivia.androidtv.domain.model.AgeFilter.serializer(), value.ageFilter)
            // The reference is ManagerPermissions(true, true), compared with != in the same way as
            // ageFilter.
            if (composite.shouldEncodeElementDefault(descriptor) || value.managerPermissions != ManagerPermissions(true, true))
                composite.encodeSerializableElement(descriptor, 78, app.selvivia.androidtv.domain.model.ManagerPermissions.serializer(), value.managerPermissions)
            // Closes the structure after index 78. Elements were written in ascending index order,
            // and skipped ones are simply absent.
            composite.endStructure(descriptor)
        }
    }
