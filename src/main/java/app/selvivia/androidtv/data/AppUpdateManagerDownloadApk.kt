/*
 * Streams an APK from the given URL into the app cache while publishing progress to program.state,
 * and returns the saved file or null. The state starts at Downloading(0), moves to Downloading
 * with a new fraction after each chunk, and ends at Installing on success or at Error on an HTTP
 * failure, a missing body or any exception.
 */
package app.selvivia.androidtv.data

import android.content.Context
import android.util.Log
import app.selvivia.androidtv.network.NetworkClients
import java.io.File
import okhttp3.Request

suspend fun downloadApk(program: AppUpdateManager, url: String): File? {
    val stateFlow = program.state
    return try {
        stateFlow.value = DownloadState.Downloading(0f)
        val okRequest = Request.Builder()
            .url(url)
            .get()
            .build()
        val okResponse = NetworkClients.downloadClient.newCall(okRequest).execute()
        if (!okResponse.isSuccessful) {
            val code = okResponse.code
            stateFlow.value = DownloadState.Error("Download failed (HTTP $code)")
            okResponse.close()
            return null
        }
        val body = okResponse.body
        if (body == null) {
            stateFlow.value = DownloadState.Error("Empty response")
            return null
        }
        val contentLength = body.contentLength()
        // The fixed name means each download overwrites the previous file.
        val cacheFile = File(program.context.cacheDir, "update.apk")
        body.source().inputStream().use { stream ->
            cacheFile.outputStream().use { outputStream ->
                val buffer = ByteArray(8_192)
                var progressSoFar = 0L
                while (true) {
                    val bytesRead = stream.read(buffer)
                    if (bytesRead == -1) break
                    outputStream.write(buffer, 0, bytesRead)
                    progressSoFar += bytesRead
                    // Progress is only reported when the server sends a length
                    if (contentLength > 0) {
                        // E.g. 4096 of 8192 bytes gives 0.5; the fraction reaches 1.0 once all
                        // announced bytes are read.
                        val fraction = (progressSoFar.toFloat() / contentLength.toFloat())
                        stateFlow.value = DownloadState.Downloading(fraction)
                    }
                }
            }
        }
        stateFlow.value = DownloadState.Installing
        cacheFile
    } catch (error: Exception) {
        Log.e("AppUpdateManager", "Download failed", error)
        stateFlow.value = DownloadState.Error(error.message ?: "Download failed")
        null
    }
}
