package coil.map

import android.content.ContentResolver
import android.content.res.Resources
import android.net.Uri

import androidx.core.net.toUri

import coil.request.Options
import coil.util.isAssetUri

import java.io.File
import java.nio.ByteBuffer

import okhttp3.HttpUrl

/** Maps a [String] to a [Uri]. */
internal class StringMapper : Mapper<String, Uri> {

    override fun map(data: String, options: Options) = data.toUri()
}

/** Maps an [HttpUrl] to its string form. */
internal class HttpUrlMapper : Mapper<HttpUrl, String> {

    override fun map(data: HttpUrl, options: Options) = data.toString()
}

/** Wraps a [ByteArray] in a [ByteBuffer]. */
internal class ByteArrayMapper : Mapper<ByteArray, ByteBuffer> {

    override fun map(data: ByteArray, options: Options): ByteBuffer = ByteBuffer.wrap(data)
}

/** Maps a resource id to an android.resource [Uri], or null if the resource doesn't exist. */
internal class ResourceIntMapper : Mapper<Int, Uri> {

    override fun map(data: Int, options: Options): Uri? {
        val context = options.context
        try {
            // A null entry name and a NotFoundException both mark an id this context can't
            // resolve, so either case yields null instead of a URI.
            if (context.resources.getResourceEntryName(data) == null) {
                return null
            }
        } catch (e: Resources.NotFoundException) {
            return null
        }
        return "${ContentResolver.SCHEME_ANDROID_RESOURCE}://${context.packageName}/$data".toUri()
    }
}

/** Resolves a name-based android.resource [Uri] to its id-based form. */
internal class UriMapper : Mapper<Uri, Uri> {

    override fun map(data: Uri, options: Options): Uri? {
        if (data.scheme == ContentResolver.SCHEME_ANDROID_RESOURCE) {
            val authority = data.authority
            if (authority.isNullOrBlank() || data.pathSegments.size != 2) {
                return null
            }

            val packageName = data.authority ?: ""
            val resources = options.context.packageManager.getResourcesForApplication(packageName)
            val type = data.pathSegments[0]
            val name = data.pathSegments[1]
            val id = resources.getIdentifier(name, type, packageName)
            // getIdentifier returns 0 when no resource matches, so an unknown name throws
            // IllegalStateException here instead of returning null.
            check(id != 0) { "Invalid android.resource URI: $data" }
            return "${ContentResolver.SCHEME_ANDROID_RESOURCE}://$packageName/$id".toUri()
        }

        return null
    }
}

/** Maps an absolute file path [Uri] to a [File]. */
internal class FileUriMapper : Mapper<Uri, File> {

    override fun map(data: Uri, options: Options): File? {
        if (isAssetUri(data)) {
            return null
        }

        val scheme = data.scheme
        // A null scheme passes this check, so a bare path such as "/sdcard/a.jpg" is still treated
        // as a file.
        if (scheme != null && scheme != ContentResolver.SCHEME_FILE) {
            return null
        }

        val path = data.path.orEmpty()
        val isAbsolute = path.length > 0 && path[0] == '/'
        // A leading slash and at least one path segment are both required, so "/" alone or a
        // relative path returns null.
        if (!isAbsolute || data.pathSegments.firstOrNull() == null) {
            return null
        }
        return if (data.scheme == ContentResolver.SCHEME_FILE) {
            data.path?.let(::File)
        } else {
            // With no scheme, the whole URI string is the path, so it becomes the File path
            // unchanged.
            File(data.toString())
        }
    }
}
