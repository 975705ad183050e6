/*
 * Builds a one-shot JSON connectivity report for a registration host. run records a monotonic
 * start time and calls probe, which parses the target and resolves it first. It then starts the
 * TCP connects, one TLS handshake and the control URL fetches together on the shared supervisor
 * scope, waiting on each with its own limit through awaitBounded. DNS has to finish or time out
 * before the TCP and TLS probes launch, because they connect to its addresses. Each helper turns
 * its own exceptions into error fields, so a failed step still leaves the rest of the report
 * filled in; network state, clock and log tail are read synchronously at the end.
 */
package app.selvivia.androidtv.network

import android.app.Application
import android.os.Build
import android.os.SystemClock
import android.provider.Settings
import app.selvivia.androidtv.utils.AppLog
import app.selvivia.androidtv.utils.transportNames
import java.net.Inet4Address
import java.net.Inet6Address
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Socket
import java.time.Instant
import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Bounded connectivity diagnostics for registration troubleshooting: DNS, TCP, TLS,
 * control URLs, network state and the recent app log tail.
 */
object RegistrationProbe {
    /** Supervisor scope on the IO dispatcher; each sub-probe runs here independently of the caller. */
    val detachedScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * These are fetched through the caller's OkHttpClient to show whether general internet access
     * works apart from the target host; probe uses each entry's index to label a timed-out fetch,
     * so order matters.
     */
    val CONTROL_URLS = listOf(
        "https://connectivitycheck.gstatic.com/generate_204",
        "https://www.cloudflare.com/cdn-cgi/trace",
    )

    /**
     * A null message prints as the literal text null.
     */
    fun describe(e: Exception): String = "${e.javaClass.simpleName}: ${e.message}"

    /** Fallback result for a bounded await that timed out; [url] is included when known. */
    fun timeoutJson(ms: Long, url: String?): JsonObject =
        buildJsonObject {
            // The url key is left out entirely when url is null.
            if (url != null) put("url", url)
            put("error", "timeout after $ms ms")
        }

    /**
     * Awaits [deferred] up to [timeoutMs]. If it has not completed by then the deferred is
     * cancelled and [fallback] is used.
     */
    suspend fun <T> awaitBounded(deferred: Deferred<T>, timeoutMs: Long, fallback: () -> T): T =
        withTimeoutOrNull(timeoutMs) { deferred.await() } ?: run {
            // A null from withTimeoutOrNull means the bound expired. Cancellation is cooperative,
            // so a blocking socket or DNS call already running continues until its own timeout. If
            // the deferred failed with an exception instead, await rethrows it and the fallback is
            // not used.
            deferred.cancel()
            fallback()
        }

    /**
     * One TCP connect attempt to a single resolved address; error is set only on failure.
     */
    private data class TcpProbe(
        val address: String,
        val family: String,
        val ok: Boolean,
        val elapsedMs: Long,
        val error: String? = null,
    ) {
        /**
         * The error key appears only for a failed attempt.
         */
        fun toJson(): JsonObject = buildJsonObject {
            put("address", address)
            put("family", family)
            put("ok", ok)
            put("elapsedMs", elapsedMs)
            if (error != null) put("error", error)
        }
    }

    /** [json] also carries the failure case. */
    private data class DnsOutcome(val addresses: List<InetAddress>, val json: JsonObject)

    /**
     * Runs DNS, per-address TCP, a direct TLS handshake and the control URLs in [detachedScope],
     * awaits each with its own bound, and collects the results together with network state,
     * clock and recent logs.
     */
    suspend fun probe(
        context: android.content.Context,
        host: String,
        client: OkHttpClient,
        startMs: Long,
    ): JsonObject {
        val parsedUrl = host.toHttpUrlOrNull()
        val targetHost = parsedUrl?.host ?: host
        val targetPort = parsedUrl?.port ?: 443
        val targetIsHttps = parsedUrl?.isHttps ?: true

        val dnsDeferred = detachedScope.async { dnsLookup(targetHost) }
        /**
         * On timeout the empty address list makes the TCP array empty and TLS report skipped no
         * addresses.
         */
        val dnsOutcome = awaitBounded(dnsDeferred, 5000L) {
            DnsOutcome(emptyList(), timeoutJson(5000L, null))
        }

        // Probe at most four resolved addresses; prefer IPv4 for the TLS handshake.
        val allAddresses = dnsOutcome.addresses.take(4)
        /**
         * For resolved addresses [v6a, v4b, v4c] the handshake goes to v4b; with only IPv6 results
         * it goes to v6a.
         */
        val singleAddress = allAddresses.firstOrNull { it is Inet4Address } ?: allAddresses.firstOrNull()
        val tcpDeferred = detachedScope.async {
            // The inner asyncs are children of tcpDeferred, so the connects run in parallel, each
            // with its own 3000 ms connect timeout, and all share the single 5000 ms bound below.
            JsonArray(allAddresses.map { addr -> async { probeAddress(addr, targetPort).toJson() } }.awaitAll())
        }
        val tlsDeferred = detachedScope.async { tlsProbe(targetIsHttps, singleAddress, targetHost, targetPort) }
        val controlDeferreds = CONTROL_URLS.map { controlUrl ->
            detachedScope.async { controlProbe(client, controlUrl) }
        }

        /**
         * Each bound counts from when its await starts, not from launch. Because the waits run one
         * after another, a later probe gets extra time while earlier ones are awaited. The 8000 ms
         * TLS bound matches its 3000 ms connect plus 5000 ms read timeout.
         */
        val tcpJson = awaitBounded(tcpDeferred, 5000L) { timeoutJson(5000L, null) }
        val tlsJson = awaitBounded(tlsDeferred, 8000L) { timeoutJson(8000L, null) }
        val controlJsons = controlDeferreds.mapIndexed { index, controlDeferred ->
            awaitBounded(controlDeferred, 10000L) { timeoutJson(10000L, CONTROL_URLS[index]) }
        }
        return buildJsonObject {
            put("target", buildJsonObject {
                put("host", targetHost)
                put("port", targetPort)
                put("https", targetIsHttps)
            })
            put("dns", dnsOutcome.json)
            put("tcp", tcpJson)
            put("tls", tlsJson)
            put("controls", JsonArray(controlJsons))
            put("network", networkInfo(context))
            put("clock", buildJsonObject {
                put("wallClock", Instant.now().toString())
                put("elapsedRealtimeMs", SystemClock.elapsedRealtime())
            })
            // Tail of the in-memory app log.
            put("recentLogs", synchronized(AppLog) { AppLog.buffer.toList() }.joinToString("\n"))
            // Measured from run's start, so this includes the DNS wait and every bounded await.
            put("probeElapsedMs", SystemClock.elapsedRealtime() - startMs)
        }
    }

    /**
     * Entry point. Failures are reported in the returned JSON instead of being thrown.
     */
    suspend fun run(application: Application, host: String, client: OkHttpClient): JsonObject {
        // elapsedRealtime is monotonic, so wall-clock changes during the probe do not distort the
        // durations.
        val startMs = SystemClock.elapsedRealtime()
        return try {
            probe(application, host, client, startMs)
        } catch (e: Exception) {
            // The failure is logged and also returned with the elapsed time, so the caller always
            // gets a JSON object.
            AppLog.w("RegistrationProbe", "Probe failed: ${describe(e)}", null)
            JsonObject(
                mapOf(
                    "error" to JsonPrimitive(describe(e)),
                    "probeElapsedMs" to JsonPrimitive(SystemClock.elapsedRealtime() - startMs),
                )
            )
        }
    }

    private fun dnsLookup(host: String): DnsOutcome {
        val startMs = SystemClock.elapsedRealtime()
        return try {
            // The resolver's result order decides which four addresses probe tests and which IPv4
            // entry gets the handshake.
            val addresses = InetAddress.getAllByName(host).toList()
            val json = buildJsonObject {
                put("elapsedMs", SystemClock.elapsedRealtime() - startMs)
                put("addresses", buildJsonArray {
                    for (addr in addresses) {
                        add(buildJsonObject {
                            put("address", addr.hostAddress)
                            put(
                                "family",
                                when (addr) {
                                    is Inet4Address -> "ipv4"
                                    is Inet6Address -> "ipv6"
                                    else -> "other"
                                }
                            )
                        })
                    }
                })
            }
            // The InetAddress list travels with its JSON form so probe can connect to the same
            // addresses it reports.
            DnsOutcome(addresses, json)
        } catch (e: Exception) {
            DnsOutcome(
                emptyList(),
                buildJsonObject {
                    put("error", describe(e))
                    put("elapsedMs", SystemClock.elapsedRealtime() - startMs)
                }
            )
        }
    }

    private fun probeAddress(address: InetAddress, port: Int): TcpProbe {
        val family = when (address) {
            is Inet4Address -> "ipv4"
            is Inet6Address -> "ipv6"
            else -> "other"
        }
        val startMs = SystemClock.elapsedRealtime()
        return try {
            // use closes the socket on both paths; elapsedMs is recorded for success and failure
            // alike.
            Socket().use { socket ->
                socket.connect(InetSocketAddress(address, port), 3000)
                TcpProbe(address.hostAddress, family, true, SystemClock.elapsedRealtime() - startMs)
            }
        } catch (e: Exception) {
            TcpProbe(address.hostAddress, family, false, SystemClock.elapsedRealtime() - startMs, describe(e))
        }
    }

    private fun controlProbe(client: OkHttpClient, url: String): JsonObject {
        val startMs = SystemClock.elapsedRealtime()
        return try {
            // Only the status code is kept; use closes the response without reading the body.
            client.newCall(Request.Builder().url(url).build()).execute().use { response ->
                buildJsonObject {
                    put("url", url)
                    put("status", response.code)
                    put("elapsedMs", SystemClock.elapsedRealtime() - startMs)
                }
            }
        } catch (e: Exception) {
            buildJsonObject {
                put("url", url)
                put("error", describe(e))
                put("elapsedMs", SystemClock.elapsedRealtime() - startMs)
            }
        }
    }

    private fun tlsProbe(isHttps: Boolean, address: InetAddress?, host: String, port: Int): JsonObject {
        // Plain-http targets have no handshake to test; the result is a single skipped key.
        if (!isHttps) return JsonObject(mapOf("skipped" to JsonPrimitive("plain http target")))
        if (address == null) return JsonObject(mapOf("skipped" to JsonPrimitive("no addresses")))
        val startMs = SystemClock.elapsedRealtime()
        return try {
            Socket().use { socket ->
                socket.connect(InetSocketAddress(address, port), 3000)
                // Read timeout set before the handshake so a peer that accepts TCP but never
                // answers fails after 5000 ms.
                socket.soTimeout = 5000
                // Connect to the IP but name the intended host, so SNI matches a real request.
                val sslSocket = (SSLSocketFactory.getDefault() as SSLSocketFactory)
                    .createSocket(socket, host, port, true) as SSLSocket
                sslSocket.use { ss ->
                    ss.startHandshake()
                    buildJsonObject {
                        put("address", address.hostAddress)
                        put("ok", true)
                        // The negotiated TLS protocol and cipher suite come from the completed
                        // handshake's session.
                        put("protocol", ss.session.protocol)
                        put("cipherSuite", ss.session.cipherSuite)
                        put("elapsedMs", SystemClock.elapsedRealtime() - startMs)
                    }
                }
            }
        } catch (e: Exception) {
            buildJsonObject {
                put("address", address.hostAddress)
                put("ok", false)
                put("error", describe(e))
                put("elapsedMs", SystemClock.elapsedRealtime() - startMs)
            }
        }
    }

    /**
     * When there is no active network, or its capabilities or link properties are null, the
     * related keys are left out rather than failing.
     */
    private fun networkInfo(context: android.content.Context): JsonObject = try {
        val cm = context.getSystemService(android.content.Context.CONNECTIVITY_SERVICE)
            as? android.net.ConnectivityManager
        val network = cm?.activeNetwork
        val caps = network?.let { cm?.getNetworkCapabilities(it) }
        val link = network?.let { cm?.getLinkProperties(it) }
        buildJsonObject {
            put("hasActiveNetwork", network != null)
            if (caps != null) {
                put("transports", buildJsonArray {
                    // Every transport pair from transportNames that the network reports is listed
                    // by name, so a network can show more than one.
                    for ((transport, name) in transportNames) {
                        if (caps.hasTransport(transport)) add(JsonPrimitive(name))
                    }
                })
                // Validated means the system has confirmed internet access on this network; the
                // vpn flag is the negation of NOT_VPN.
                put("validated", caps.hasCapability(android.net.NetworkCapabilities.NET_CAPABILITY_VALIDATED))
                put("captivePortal", caps.hasCapability(android.net.NetworkCapabilities.NET_CAPABILITY_CAPTIVE_PORTAL))
                put(
                    "vpn",
                    !caps.hasCapability(android.net.NetworkCapabilities.NET_CAPABILITY_NOT_VPN)
                )
            }
            if (link != null) {
                put("interface", link.interfaceName)
                put("linkAddresses", buildJsonArray {
                    for (la in link.linkAddresses) {
                        add(JsonPrimitive("${la.address.hostAddress}/${la.prefixLength}"))
                    }
                })
                put("dnsServers", buildJsonArray {
                    for (dns in link.dnsServers) {
                        add(JsonPrimitive(dns.hostAddress))
                    }
                })
                // With no proxy set, a JSON null is written under httpProxy.
                put("httpProxy", link.httpProxy?.let { "${it.host}:${it.port}" })
                // The private DNS properties on LinkProperties exist only from API 28.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    put("privateDnsActive", link.isPrivateDnsActive)
                    put("privateDnsServer", link.privateDnsServerName)
                }
            }
            // System-wide private DNS mode setting.
            put(
                "privateDnsMode",
                Settings.Global.getString(context.contentResolver, "private_dns_mode"),
            )
        }
    } catch (e: Exception) {
        // Any exception while reading network state becomes a single error field instead of
        // failing the whole probe.
        buildJsonObject { put("error", describe(e)) }
    }
}
