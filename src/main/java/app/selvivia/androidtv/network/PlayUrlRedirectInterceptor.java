package app.selvivia.androidtv.network;

import java.util.Arrays;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

import okhttp3.HttpUrl;
import okhttp3.HttpUrl$Builder;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Request$Builder;
import okhttp3.Response;
import okhttp3.internal.http.RealInterceptorChain;

/**
 * Remembers the final URL that a play URL (path contains `/play/torrent/` or
 * `/play/usenet/`) redirected to, and sends later requests for the same play URL
 * straight to that cached URL.
 *
 *  - Per-URL lock (ConcurrentHashMap of locks): concurrent requests for one play URL wait
 *    for the first resolution instead of resolving in parallel.
 *  - A replay of the cached URL answered with 401/403/410 evicts the entry so the next
 *    request resolves afresh.
 */
public final class PlayUrlRedirectInterceptor implements Interceptor {
  public final ConcurrentHashMap redirectCache = new ConcurrentHashMap();
  public final ConcurrentHashMap inFlightLocks = new ConcurrentHashMap();

  /**
   * Builds a copy of [original] aimed at [url]. When [url] parses to a host other than the
   * original one, the `Authorization`, `Cookie` and `X-Api-Key` headers are removed so
   * credentials are not sent to another origin.
   */
  public static Request buildRedirectRequest(final Request original, final String url) {
    // A URL that cannot be parsed here is handed to the request builder as a string.
    HttpUrl builtUrl = null;
    try {
      HttpUrl$Builder urlBuilder = new HttpUrl$Builder();
      urlBuilder.parse$okhttp(null, url);
      builtUrl = urlBuilder.build();
    } catch (final IllegalArgumentException ignored) {
      builtUrl = null;
    }
    final String cachedHost = builtUrl != null ? builtUrl.host() : null;
    final String originHost = original.url().host();
    final Request$Builder builder = original.newBuilder();
    if (builtUrl != null) {
      builder.url(builtUrl);
    } else {
      builder.url(url);
    }
    // Headers are kept when the URL could not be parsed here, because there is no host to compare.
    if (cachedHost != null && !cachedHost.equals(originHost)) {
      builder.removeHeader("Authorization");
      builder.removeHeader("Cookie");
      builder.removeHeader("X-Api-Key");
    }
    return builder.build();
  }

  @Override
  public Response intercept(final Interceptor.Chain chain) {
    Response proceed;
    Request request = chain.request();
    final String encodedPath = request.url().encodedPath();
    // Only play URLs are cached, matched case-sensitively; every other request passes straight
    // through.
    if (!(StringsKt.contains(encodedPath, "/play/torrent/", false)
            || StringsKt.contains(encodedPath, "/play/usenet/", false))) {
      proceed = chain.proceed(request);
    } else {
      final String originalUrl = request.url().toString();
      final ConcurrentHashMap inFlightLocks = this.inFlightLocks;
      // If two threads race here, putIfAbsent hands the loser the winner's lock, so both wait on
      // one object.
      Object lockObj = inFlightLocks.get(originalUrl);
      if (lockObj == null) {
        lockObj = new Object();
        final Object existing = inFlightLocks.putIfAbsent(originalUrl, lockObj);
        if (existing != null) {
          lockObj = existing;
        }
      }
      // Lookup, request and store all run under the lock, so a second request for the same URL
      // waits, then finds the cached target.
      synchronized (lockObj) {
        final String cachedURLs = (String) this.redirectCache.get(originalUrl);
        if (cachedURLs == null) {
          // First request for this URL: let the chain follow the redirects and remember where it ended.
          final Response response = chain.proceed(request);
          final String finalURLs = response.request().url().toString();
          // Only a real redirect is cached; a response that ends at the original URL leaves no
          // entry, and the next request resolves again.
          if (!finalURLs.equals(originalUrl)) {
            redirectCache.put(originalUrl, finalURLs);
          }
          return response;
        }

        final Response response = chain.proceed(buildRedirectRequest(request, cachedURLs));
        // The failed response is still returned to this caller; only later requests resolve
        // afresh.
        if (Arrays.asList(new Integer[]{401, 403, 410}).contains(response.code())) {
          redirectCache.remove(originalUrl);
          return response;
        }
        return response;
      }
    }
    return proceed;
  }
}
