/*
 * Wraps a media3 DataSource so that URIs whose host contains googlevideo.com are fetched as a run
 * of ranged requests of at most 512 KiB each, while all other URIs pass straight to the upstream
 * source. open records the start position, the requested length and the clen query value as the
 * file length, then opens the first range. read forwards bytes until that range ends, then closes
 * it and opens the next range where the last one stopped. The chunk fields are state shared
 * between open and read, so open must come first.
 */
package app.selvivia.androidtv.utils

import android.net.Uri
import androidx.media3.common.C
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.TransferListener

class YoutubeChunkedDataSourceFactory {

    class Source(private val upstream: DataSource) : DataSource {
        private var isYouTubeStream = false
        private var sourceUri: Uri = Uri.EMPTY
        
        private var chunkStart: Long = 0
        private var chunkBytesRead: Long = 0
        /**
         * -1 means the length is unbounded, the same value as C.LENGTH_UNSET; it only shrinks when
         * bounded.
         */
        private var bytesRemaining: Long = -1
        private var fileLength: Long = -1

        override fun open(dataSpec: DataSpec): Long {
            isYouTubeStream = dataSpec.uri.host?.contains("googlevideo.com") == true
            if (!isYouTubeStream) {
                return upstream.open(dataSpec)
            }

            sourceUri = dataSpec.uri
            chunkStart = dataSpec.position
            bytesRemaining = dataSpec.length
            
            fileLength = sourceUri.getQueryParameter("clen")?.toLongOrNull() ?: -1L

            // Open the first chunk
            openChunk()
            // Returns the caller's requested length rather than the upstream's answer for the
            // first chunk.
            return bytesRemaining
        }

        private fun openChunk() {
            val maxChunkSize = 512 * 1024L // Request 0.5MB at a time
            
            var targetLength = if (bytesRemaining != -1L) {
                minOf(maxChunkSize, bytesRemaining)
            } else {
                maxChunkSize
            }
            
            if (fileLength != -1L) {
                // Clamps the range to the bytes left in the file; with clen 1,000,000 and
                // chunkStart 786,432 the target drops from 524,288 to 213,568.
                targetLength = minOf(targetLength, fileLength - chunkStart)
            }

            val chunkSpec = DataSpec.Builder()
                .setUri(sourceUri)
                .setPosition(chunkStart)
                .setLength(targetLength)
                .build()
            upstream.open(chunkSpec)
            chunkBytesRead = 0
        }

        override fun read(buffer: ByteArray, offset: Int, readLength: Int): Int {
            if (!isYouTubeStream) {
                return upstream.read(buffer, offset, readLength)
            }

            val bytesRead = upstream.read(buffer, offset, readLength)
            if (bytesRead != C.RESULT_END_OF_INPUT) {
                chunkBytesRead += bytesRead
                return bytesRead
            }

            // Close the finished chunk
            upstream.close()

            // Determine the requested chunk size
            val maxChunkSize = 512 * 1024L
            // Same target openChunk computed for this chunk, since bytesRemaining has not yet been
            // reduced.
            val requestedTarget = if (bytesRemaining != -1L) {
                minOf(maxChunkSize, bytesRemaining)
            } else {
                maxChunkSize
            }

            // If we downloaded less than requested, do not open the next chunk; return EOF here.
            if (chunkBytesRead < requestedTarget) {
                return C.RESULT_END_OF_INPUT
            }

            // The next range starts right after the bytes just delivered.
            chunkStart += chunkBytesRead
            
            // If we finished the requested chunk in full, BUT we haven't reached the absolute end yet
            val isMore = bytesRemaining == -1L || (bytesRemaining - chunkBytesRead).also { bytesRemaining = it } > 0
            
            if (isMore && (fileLength == -1L || chunkStart < fileLength)) {
                try {
                    openChunk()
                    // Reads from the new range within the same call, so the caller sees data
                    // rather than an end of input at a chunk boundary.
                    val nextBytesRead = upstream.read(buffer, offset, readLength)
                    if (nextBytesRead != C.RESULT_END_OF_INPUT) {
                        chunkBytesRead += nextBytesRead
                    }
                    return nextBytesRead
                } catch (e: Exception) {
                    AppLog.w("YTChunkedDS", "Failed to open next chunk at $chunkStart: ${e.message}", null)
                    // Fail the read so the caller can handle the error
                    throw e
                }
            }

            // Otherwise the stream has ended
            return C.RESULT_END_OF_INPUT
        }

        override fun addTransferListener(transferListener: TransferListener) {
            upstream.addTransferListener(transferListener)
        }

        /**
         * While chunking, this reports the URI of the current range request.
         */
        override fun getUri(): Uri? = upstream.uri

        override fun close() {
            upstream.close()
        }
    }
}
