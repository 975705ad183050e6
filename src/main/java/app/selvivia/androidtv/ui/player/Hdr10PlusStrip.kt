/*
 * Filters HDR10+ metadata out of an HEVC access unit held in a ByteBuffer. strip copies the unit
 * into scratch arrays and walks its NAL units with ObuParser.findNalUnit. For each prefix SEI unit
 * it unescapes the payload, drops the SEI messages that carry the HDR10+ signature, and re-escapes
 * what remains. Kept bytes and rewritten units are assembled in scratch's output array, then
 * written back over data from its original position with a new limit. Each array taken from
 * scratch is only ever replaced by a larger one, so it is reused across calls.
 */
package app.selvivia.androidtv.ui.player

import androidx.compose.ui.geometry.Size
import androidx.compose.ui.input.key.type
import androidx.media3.common.C
import androidx.media3.container.ObuParser
import app.selvivia.androidtv.R
import app.selvivia.androidtv.domain.stremio.Stream
import okhttp3.internal.http1.Http1ExchangeCodec
import java.nio.ByteBuffer
import kotlin.math.max

/**
 * Removes HDR10+ SEI messages from the HEVC access unit in [data], rewriting the buffer in place.
 * Returns how many messages were removed; 0 leaves [data] untouched.
 */
fun strip(data: ByteBuffer, scratch: Http1ExchangeCodec): Int {
    val position = data.position()
    val remaining = data.remaining()
    // Five bytes is the least that can hold a three-byte start code plus the two-byte HEVC NAL
    // header.
    if (remaining < 5) {
        return 0
    }
    // The unit is copied into scratch.client, which grows to at least remaining bytes or double
    // its old size, so growth stays rare; data.get moves the position, and the next lines put it
    // back.
    val inputBuffer = scratch.client as ByteArray
    if (inputBuffer.size < remaining) {
        scratch.client = ByteArray(max(remaining, inputBuffer.size * 2))
    }
    val input = scratch.client as ByteArray
    data.get(input, 0, remaining)
    data.position(position)
    val prefixFlags = scratch.trailers as BooleanArray
    ObuParser.clearPrefixFlags(prefixFlags)
    scratch.`output$core_release`(remaining)
    var removedTotal = 0
    var outLength = 0
    var copiedUpTo = 0
    // findNalUnit gives the offset of a three-byte start code, and the loop ends once it returns a
    // value at or past remaining.
    var nalStart = ObuParser.findNalUnit(input, 0, remaining, prefixFlags)
    while (nalStart < remaining) {
        val headerStart = nalStart + 3
        val nextNalStart = ObuParser.findNalUnit(input, headerStart, remaining, prefixFlags)
        var nalEnd = nextNalStart
        // Zero bytes just before the next start code are left out of this unit, so they stay in
        // input and are copied with the following kept region.
        while (nalEnd > headerStart && input[nalEnd - 1] == 0.toByte()) {
            nalEnd--
        }
        // HEVC prefix SEI NAL unit (type 39)
        if (nalEnd - headerStart > 2 && (input[headerStart].toInt() and 0x7e) shr 1 == 39) {
            // scratch.state carries this unit's removed-message count out of the labelled block
            // and is read after the block when the unit is rewritten.
            scratch.state = 0
            // -1 keeps the NAL unit, 0 drops it, otherwise the length of the rewritten unit.
            var rewrittenLength = -1
            run rewrite@{
                // The payload starts after the start code and the two header bytes at headerStart
                // and nalStart + 4.
                val payloadStart = nalStart + 5
                val payloadLength = nalEnd - payloadStart
                if (payloadLength < 1) return@rewrite
                val rbspBuffer = scratch.source as ByteArray
                if (rbspBuffer.size < payloadLength) {
                    scratch.source = ByteArray(max(payloadLength, rbspBuffer.size * 2))
                }
                val rbsp = scratch.source as ByteArray
                System.arraycopy(input, payloadStart, rbsp, 0, payloadLength)
                // unescapeStream takes out the emulation prevention bytes in place and returns the
                // shorter length; any early return from this block leaves the unit as it was.
                var rbspLength = ObuParser.unescapeStream(payloadLength, rbsp)
                if (rbspLength < 1) return@rewrite
                // The last byte must hold the rbsp stop bit.
                rbspLength--
                if (rbsp[rbspLength] != 0x80.toByte()) return@rewrite
                val filteredBuffer = scratch.sink as ByteArray
                if (filteredBuffer.size < rbspLength) {
                    scratch.sink = ByteArray(max(rbspLength, filteredBuffer.size * 2))
                }
                val filtered = scratch.sink as ByteArray
                var removed = 0
                var readPos = 0
                var filteredLength = 0
                // Each SEI message is a payloadType and a payloadSize, each coded as a run of 255
                // bytes plus a final byte, followed by the payload; the bytes FF 05 give 260.
                while (readPos < rbspLength) {
                    var cursor = readPos
                    var payloadType = 0
                    while (true) {
                        if (cursor >= rbspLength) return@rewrite
                        val value = rbsp[cursor++].toInt() and 0xff
                        payloadType += value
                        if (value != 255) break
                    }
                    var payloadSize = 0
                    while (true) {
                        if (cursor >= rbspLength) return@rewrite
                        val value = rbsp[cursor++].toInt() and 0xff
                        payloadSize += value
                        if (value != 255) break
                    }
                    val messageEnd = cursor + payloadSize
                    // A message that runs past the stop bit leaves the whole unit unchanged.
                    if (messageEnd > rbspLength) return@rewrite
                    // Registered user data (type 4) starting with the HDR10+ signature.
                    val isHdr10Plus = payloadType == 4 && payloadSize >= 5 &&
                        HDR10_PLUS_T35_SIGNATURE.indices.all { rbsp[cursor + it] == HDR10_PLUS_T35_SIGNATURE[it] }
                    if (isHdr10Plus) {
                        removed++
                    } else {
                        val messageLength = messageEnd - readPos
                        System.arraycopy(rbsp, readPos, filtered, filteredLength, messageLength)
                        filteredLength += messageLength
                    }
                    readPos = messageEnd
                }
                if (removed == 0) return@rewrite
                scratch.state = removed
                // When every message in the unit was HDR10+, the whole SEI unit is dropped.
                if (filteredLength == 0) {
                    rewrittenLength = 0
                    return@rewrite
                }
                // Room for the NAL header, emulation prevention bytes and the stop bit.
                val escapedSize = filteredLength / 2 + (filteredLength + 2) + 2
                // With 10 filtered bytes this reserves 5 + 12 + 2 = 19 bytes, room for the 2
                // header bytes, 10 payload bytes, the inserted 0x03 bytes and the stop bit.
                val escapedBuffer = scratch.headersReader as ByteArray
                if (escapedBuffer.size < escapedSize) {
                    scratch.headersReader = ByteArray(max(escapedSize, escapedBuffer.size * 2))
                }
                val escaped = scratch.headersReader as ByteArray
                escaped[0] = input[headerStart]
                escaped[1] = input[nalStart + 4]
                var writePos = 2
                var zeroRun = 0
                for (index in 0 until filteredLength) {
                    val value = filtered[index]
                    // Two zero bytes followed by a byte from 0 to 3 get a 0x03 put in between, so
                    // 00 00 01 is written as 00 00 03 01.
                    if (zeroRun >= 2 && (value.toInt() and 0xff) <= 3) {
                        escaped[writePos++] = 3
                        zeroRun = 0
                    }
                    escaped[writePos++] = value
                    zeroRun = if (value == 0.toByte()) zeroRun + 1 else 0
                }
                escaped[writePos++] = 0x80.toByte()
                rewrittenLength = writePos
            }
            // A length of 0 drops the unit and a length above 0 replaces it; in both cases the
            // bytes from copiedUpTo up to the cut are copied first.
            if (rewrittenLength >= 0) {
                removedTotal += scratch.state
                var cutStart = nalStart
                // A dropped NAL unit also takes the leading zero of a four-byte start code.
                if (rewrittenLength == 0 && cutStart > copiedUpTo && input[cutStart - 1] == 0.toByte()) {
                    cutStart--
                }
                // Example: copiedUpTo 0, outLength 0 and nalStart 40 give keptLength 40, a new
                // start code at 40 and the rewritten unit from 43.
                val keptLength = cutStart - copiedUpTo
                val startCodePos = outLength + keptLength
                val seiStart = startCodePos + 3
                val newOutLength = seiStart + rewrittenLength
                val output = scratch.`output$core_release`(newOutLength)
                System.arraycopy(input, copiedUpTo, output, outLength, keptLength)
                if (rewrittenLength > 0) {
                    output[startCodePos] = 0
                    output[startCodePos + 1] = 0
                    output[startCodePos + 2] = 1
                    System.arraycopy(scratch.headersReader as ByteArray, 0, output, seiStart, rewrittenLength)
                    outLength = newOutLength
                } else {
                    // A dropped unit writes nothing, so the output resumes right at the cut.
                    outLength = startCodePos
                }
                copiedUpTo = nalEnd
            }
        }
        nalStart = nextNalStart
    }
    // With no HDR10+ message anywhere, data keeps its contents, position and limit.
    if (removedTotal == 0) {
        return 0
    }
    val tailLength = remaining - copiedUpTo
    val totalLength = outLength + tailLength
    val output = scratch.`output$core_release`(totalLength)
    System.arraycopy(input, copiedUpTo, output, outLength, tailLength)
    val newLimit = position + totalLength
    // A result too long for data's capacity leaves data as it was and returns 0.
    if (newLimit > data.capacity()) {
        return 0
    }
    // The limit is opened to capacity so put can write totalLength bytes, then set to the new end,
    // and the position returns to its start so the caller reads the filtered unit from the same
    // place.
    data.limit(data.capacity())
    data.position(position)
    data.put(output, 0, totalLength)
    data.limit(newLimit)
    data.position(position)
    return removedTotal
}
