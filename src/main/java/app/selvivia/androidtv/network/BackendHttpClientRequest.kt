/*
 * Extension functions on BackendHttpClient that each send one HTTP call to the backend and turn
 * the outcome into an ApiResult. Each call builds an OkHttp request from API_BASE_URL plus a path
 * made from its arguments. It runs that request blocking on Dispatchers.IO through client and
 * closes the response with use. A 2xx status becomes Success, in most calls after decoding the
 * body with the json instance in scope; any other status becomes HttpError with the raw body and
 * code. Timeouts, unknown hosts, other I/O failures and, where caught, decode failures become
 * NetworkError, and only the sync endpoints send a bearer token.
 */
package app.selvivia.androidtv.network

import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.SerializationException
import kotlinx.serialization.decodeFromString
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

private const val API_BASE_URL = "https://api.tvbackend.example"

// HEAD request: only the Last-Modified header is read on success.
internal suspend fun BackendHttpClient.checkProfileLastModified(profileKey:String,token:String):ApiResult<ProfileCheckResult> {
  // execute() blocks the calling thread until the server answers, so the whole call is moved to
  // the IO dispatcher and the caller's coroutine only suspends.
  return withContext(Dispatchers.IO) {
    // Only the listed exception types are turned into ApiResult values; any other exception thrown
    // inside this block propagates to the caller.
    try {
      // profileKey is placed in the path without URL encoding, so a key containing '/' or '?'
      // changes the path or query that is requested.
      val request = Request.Builder()
        .url("${API_BASE_URL.trimEnd('/')}/sync/$profileKey")
        .addHeader("Authorization", "Bearer $token")
        .head()
        .build()

      // A non-2xx status does not throw from execute(); it arrives as a normal response and is
      // sorted by isSuccessful below.
      client.newCall(request).execute().use { response ->
        if (response.isSuccessful) {
          // header returns null when the server omits Last-Modified, and that null is passed into
          // ProfileCheckResult unchanged rather than treated as an error.
          val lastModified = response.header("Last-Modified")
          ApiResult.Success(ProfileCheckResult(lastModified))
        } else {
          // Under HTTP a HEAD response carries no body, so this error text is normally empty and
          // only the status code tells the caller what failed.
          ApiResult.HttpError(response.body?.string() ?: "", response.code)
        }
      }
    } catch (e: SocketTimeoutException) {
      // The two specific catches must stay ahead of IOException, because SocketTimeoutException
      // and UnknownHostException both extend it and would otherwise land in the generic branch.
      ApiResult.NetworkError("Request timed out")
    } catch (e: UnknownHostException) {
      ApiResult.NetworkError("Server unreachable")
    } catch (e: IOException) {
      // An IOException with no message becomes the fixed text "Network error"; this function
      // decodes nothing, so it has no SerializationException branch.
      ApiResult.NetworkError(e.message ?: "Network error")
    }
  }
}

internal suspend fun BackendHttpClient.removePin(profileKey:String,token:String):ApiResult<SyncProfile> {
  return withContext(Dispatchers.IO) {
    try {
      val request = Request.Builder()
        .url("${API_BASE_URL.trimEnd('/')}/sync/$profileKey/pin")
        .addHeader("Authorization", "Bearer $token")
        .delete()
        .build()

      // use closes the response, and with it the connection, on every path, including when
      // decoding throws inside the block.
      client.newCall(request).execute().use { response ->
        val body = response.body?.string() ?: ""
        // The body is read once before branching because OkHttp's string() consumes the stream;
        // both branches share that text, and a missing body becomes an empty string.
        if (response.isSuccessful) {
          // On a 2xx the DELETE reply is decoded as a SyncProfile; an empty or malformed body
          // makes decodeFromString throw SerializationException, which the last catch handles.
          ApiResult.Success(json.decodeFromString<SyncProfile>(body))
        } else {
          ApiResult.HttpError(body, response.code)
        }
      }
    } catch (e: SocketTimeoutException) {
      ApiResult.NetworkError("Request timed out")
    } catch (e: UnknownHostException) {
      ApiResult.NetworkError("Server unreachable")
    } catch (e: IOException) {
      ApiResult.NetworkError(e.message ?: "Network error")
    } catch (e: SerializationException) {
      // SerializationException does not extend IOException, so it needs its own branch; a decode
      // failure after a successful status is reported as NetworkError, not HttpError.
      ApiResult.NetworkError(e.message ?: "Invalid response")
    }
  }
}

/**
 * Takes token before profileKey, the reverse of the other sync calls here, so positional callers
 * must keep that order; the GET reply is decoded as ContentFiltersState.
 */
internal suspend fun BackendHttpClient.getContentFilters(token:String,profileKey:String):ApiResult<ContentFiltersState> {
  return withContext(Dispatchers.IO) {
    try {
      val request = Request.Builder()
        .url("${API_BASE_URL.trimEnd('/')}/sync/$profileKey/content-filters")
        .addHeader("Authorization", "Bearer $token")
        .get()
        .build()

      client.newCall(request).execute().use { response ->
        val body = response.body?.string() ?: ""
        if (response.isSuccessful) {
          ApiResult.Success(json.decodeFromString<ContentFiltersState>(body))
        } else {
          ApiResult.HttpError(body, response.code)
        }
      }
    } catch (e: SocketTimeoutException) {
      ApiResult.NetworkError("Request timed out")
    } catch (e: UnknownHostException) {
      ApiResult.NetworkError("Server unreachable")
    } catch (e: IOException) {
      ApiResult.NetworkError(e.message ?: "Network error")
    } catch (e: SerializationException) {
      ApiResult.NetworkError(e.message ?: "Invalid response")
    }
  }
}

/**
 * No Authorization header is added, so only profileKey and itemId in the path identify the
 * request; the reply uses the same GenreScreenResponse type as getHubItemScreen.
 */
internal suspend fun BackendHttpClient.getDrillInScreen(profileKey:String,itemId:String):ApiResult<GenreScreenResponse> {
  return withContext(Dispatchers.IO) {
    try {
      val request = Request.Builder()
        .url("${API_BASE_URL.trimEnd('/')}/screens/drill-in/$profileKey/$itemId")
        .get()
        .build()

      client.newCall(request).execute().use { response ->
        val body = response.body?.string() ?: ""
        if (response.isSuccessful) {
          ApiResult.Success(json.decodeFromString<GenreScreenResponse>(body))
        } else {
          ApiResult.HttpError(body, response.code)
        }
      }
    } catch (e: SocketTimeoutException) {
      ApiResult.NetworkError("Request timed out")
    } catch (e: UnknownHostException) {
      ApiResult.NetworkError("Server unreachable")
    } catch (e: IOException) {
      ApiResult.NetworkError(e.message ?: "Network error")
    } catch (e: SerializationException) {
      ApiResult.NetworkError(e.message ?: "Invalid response")
    }
  }
}

/**
 * ".json" is appended directly to id, so key "k" and id "abc" request /meta/enriched/k/abc.json;
 * like the screen calls, this sends no token.
 */
internal suspend fun BackendHttpClient.loadEnrichedMeta(profileKey:String,id:String):ApiResult<EnrichedMetaResponse> {
  return withContext(Dispatchers.IO) {
    try {
      val request = Request.Builder()
        .url("${API_BASE_URL.trimEnd('/')}/meta/enriched/$profileKey/$id.json")
        .get()
        .build()

      client.newCall(request).execute().use { response ->
        val body = response.body?.string() ?: ""
        if (response.isSuccessful) {
          ApiResult.Success(json.decodeFromString<EnrichedMetaResponse>(body))
        } else {
          ApiResult.HttpError(body, response.code)
        }
      }
    } catch (e: SocketTimeoutException) {
      ApiResult.NetworkError("Request timed out")
    } catch (e: UnknownHostException) {
      ApiResult.NetworkError("Server unreachable")
    } catch (e: IOException) {
      ApiResult.NetworkError(e.message ?: "Network error")
    } catch (e: SerializationException) {
      ApiResult.NetworkError(e.message ?: "Invalid response")
    }
  }
}

/**
 * Same request shape as getDrillInScreen but under /screens/hub-item, decoding into the same
 * GenreScreenResponse type.
 */
internal suspend fun BackendHttpClient.getHubItemScreen(profileKey:String,itemId:String):ApiResult<GenreScreenResponse> {
  return withContext(Dispatchers.IO) {
    try {
      val request = Request.Builder()
        .url("${API_BASE_URL.trimEnd('/')}/screens/hub-item/$profileKey/$itemId")
        .get()
        .build()

      client.newCall(request).execute().use { response ->
        val body = response.body?.string() ?: ""
        if (response.isSuccessful) {
          ApiResult.Success(json.decodeFromString<GenreScreenResponse>(body))
        } else {
          ApiResult.HttpError(body, response.code)
        }
      }
    } catch (e: SocketTimeoutException) {
      ApiResult.NetworkError("Request timed out")
    } catch (e: UnknownHostException) {
      ApiResult.NetworkError("Server unreachable")
    } catch (e: IOException) {
      ApiResult.NetworkError(e.message ?: "Network error")
    } catch (e: SerializationException) {
      ApiResult.NetworkError(e.message ?: "Invalid response")
    }
  }
}

internal suspend fun BackendHttpClient.resendRecoveryEmailVerification(profileKey:String,token:String):ApiResult<RecoveryEmailStatus> {
  return withContext(Dispatchers.IO) {
    try {
      // OkHttp rejects a POST built with a null body, so an empty request body is supplied; the
      // reply is decoded as the resulting RecoveryEmailStatus.
      val request = Request.Builder()
        .url("${API_BASE_URL.trimEnd('/')}/sync/$profileKey/recovery-email/resend")
        .addHeader("Authorization", "Bearer $token")
        .method("POST", "".toRequestBody())
        .build()

      client.newCall(request).execute().use { response ->
        val body = response.body?.string() ?: ""
        if (response.isSuccessful) {
          ApiResult.Success(json.decodeFromString<RecoveryEmailStatus>(body))
        } else {
          ApiResult.HttpError(body, response.code)
        }
      }
    } catch (e: SocketTimeoutException) {
      ApiResult.NetworkError("Request timed out")
    } catch (e: UnknownHostException) {
      ApiResult.NetworkError("Server unreachable")
    } catch (e: IOException) {
      ApiResult.NetworkError(e.message ?: "Network error")
    } catch (e: SerializationException) {
      ApiResult.NetworkError(e.message ?: "Invalid response")
    }
  }
}

/**
 * DELETE on the pending recovery-email sub-resource; the success body is decoded as
 * RecoveryEmailStatus, the same type the resend, remove and status calls return.
 */
internal suspend fun BackendHttpClient.cancelRecoveryEmailPending(profileKey:String,token:String):ApiResult<RecoveryEmailStatus> {
  return withContext(Dispatchers.IO) {
    try {
      val request = Request.Builder()
        .url("${API_BASE_URL.trimEnd('/')}/sync/$profileKey/recovery-email/pending")
        .addHeader("Authorization", "Bearer $token")
        .delete()
        .build()

      client.newCall(request).execute().use { response ->
        val body = response.body?.string() ?: ""
        if (response.isSuccessful) {
          ApiResult.Success(json.decodeFromString<RecoveryEmailStatus>(body))
        } else {
          ApiResult.HttpError(body, response.code)
        }
      }
    } catch (e: SocketTimeoutException) {
      ApiResult.NetworkError("Request timed out")
    } catch (e: UnknownHostException) {
      ApiResult.NetworkError("Server unreachable")
    } catch (e: IOException) {
      ApiResult.NetworkError(e.message ?: "Network error")
    } catch (e: SerializationException) {
      ApiResult.NetworkError(e.message ?: "Invalid response")
    }
  }
}

/**
 * Uses the same URL as getRecoveryEmailStatus; only the DELETE method separates removing the
 * address from reading its status.
 */
internal suspend fun BackendHttpClient.removeRecoveryEmail(profileKey:String,token:String):ApiResult<RecoveryEmailStatus> {
  return withContext(Dispatchers.IO) {
    try {
      val request = Request.Builder()
        .url("${API_BASE_URL.trimEnd('/')}/sync/$profileKey/recovery-email")
        .addHeader("Authorization", "Bearer $token")
        .delete()
        .build()

      client.newCall(request).execute().use { response ->
        val body = response.body?.string() ?: ""
        if (response.isSuccessful) {
          ApiResult.Success(json.decodeFromString<RecoveryEmailStatus>(body))
        } else {
          ApiResult.HttpError(body, response.code)
        }
      }
    } catch (e: SocketTimeoutException) {
      ApiResult.NetworkError("Request timed out")
    } catch (e: UnknownHostException) {
      ApiResult.NetworkError("Server unreachable")
    } catch (e: IOException) {
      ApiResult.NetworkError(e.message ?: "Network error")
    } catch (e: SerializationException) {
      ApiResult.NetworkError(e.message ?: "Invalid response")
    }
  }
}

/**
 * Read-only counterpart of removeRecoveryEmail, with the same path and the same bearer token.
 */
internal suspend fun BackendHttpClient.getRecoveryEmailStatus(profileKey:String,token:String):ApiResult<RecoveryEmailStatus> {
  return withContext(Dispatchers.IO) {
    try {
      val request = Request.Builder()
        .url("${API_BASE_URL.trimEnd('/')}/sync/$profileKey/recovery-email")
        .addHeader("Authorization", "Bearer $token")
        .get()
        .build()

      client.newCall(request).execute().use { response ->
        val body = response.body?.string() ?: ""
        if (response.isSuccessful) {
          ApiResult.Success(json.decodeFromString<RecoveryEmailStatus>(body))
        } else {
          ApiResult.HttpError(body, response.code)
        }
      }
    } catch (e: SocketTimeoutException) {
      ApiResult.NetworkError("Request timed out")
    } catch (e: UnknownHostException) {
      ApiResult.NetworkError("Server unreachable")
    } catch (e: IOException) {
      ApiResult.NetworkError(e.message ?: "Network error")
    } catch (e: SerializationException) {
      ApiResult.NetworkError(e.message ?: "Invalid response")
    }
  }
}

/**
 * Builds /meta/lookup/<profileKey>/<id>.json without a token and decodes the reply as
 * ImdbLookupResponse; for key "k" and id "abc" the path ends in /meta/lookup/k/abc.json.
 */
internal suspend fun BackendHttpClient.lookupImdbId(profileKey:String,id:String):ApiResult<ImdbLookupResponse> {
  return withContext(Dispatchers.IO) {
    try {
      val request = Request.Builder()
        .url("${API_BASE_URL.trimEnd('/')}/meta/lookup/$profileKey/$id.json")
        .get()
        .build()

      // As in the other calls, the body is read before branching so the same text serves both the
      // decoded result and the HttpError message.
      client.newCall(request).execute().use { response ->
        val body = response.body?.string() ?: ""
        if (response.isSuccessful) {
          ApiResult.Success(json.decodeFromString<ImdbLookupResponse>(body))
        } else {
          ApiResult.HttpError(body, response.code)
        }
      }
    } catch (e: SocketTimeoutException) {
      ApiResult.NetworkError("Request timed out")
    } catch (e: UnknownHostException) {
      ApiResult.NetworkError("Server unreachable")
    } catch (e: IOException) {
      ApiResult.NetworkError(e.message ?: "Network error")
    }
  }
}
