package app.selvivia.androidtv

import app.selvivia.androidtv.utils.AppLog
import coil.intercept.Interceptor
import coil.network.HttpException
import coil.request.CachePolicy
import coil.request.ErrorResult
import coil.request.ImageResult
import java.io.IOException

/**
 * Self-heals images whose cached bytes cannot be decoded, so a bad cache entry doesn't block the
 * image forever.
 *
 * When loading fails for a URL-backed image with something other than a network error, the request
 * is re-issued once with a WRITE_ONLY disk cache policy, so the fresh response overwrites the bad
 * cached entry. Normal images cost nothing; a genuinely undecodable URL retries once and then gives up.
 */
class HealUndecodableImagesInterceptor : Interceptor {

    @Suppress("ReturnCount")
    override suspend fun intercept(chain: Interceptor.Chain): ImageResult {
        val result = chain.proceed(chain.request)
        if (result !is ErrorResult) return result
        val t = result.throwable
        // Network failures throw IOException or HttpException; a cached body that arrives but
        // won't decode throws other kinds. Only re-fetch on the latter — otherwise a truly broken
        // URL retries on every display.
        val chainRequest = chain.request
        val data = chainRequest.data
        // Only http and https strings have a remote copy to fetch again; files, resources and
        // other data fail as they are.
        if (data !is String ||
            !(data.startsWith("http://") || data.startsWith("https://")) ||
            t is IOException ||
            t is HttpException
        ) return result
        AppLog.w("ImageHeal", "Undecodable cached image, re-fetching past cache: ${chainRequest.data}", t)
        val heal = chainRequest.newBuilder()
            // Overwrite the corrupt cached bytes with the fresh response.
            .diskCachePolicy(CachePolicy.WRITE_ONLY)
            .build()
        // proceed hands the retry only to later interceptors, so it is never healed a second time;
        // its result is returned whatever it is.
        return chain.proceed(heal)
    }
}
