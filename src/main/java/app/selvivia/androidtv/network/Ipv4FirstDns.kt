/*
 * Supplies OkHttp with a platform-resolver Dns that reports a NullPointerException from the
 * resolver as UnknownHostException.
 */
package app.selvivia.androidtv.network

import okhttp3.Dns
import java.net.Inet4Address
import java.net.InetAddress
import java.net.UnknownHostException

/**
 * System DNS lookup that sorts the resolved addresses so IPv4 addresses come
 * before IPv6 addresses.
 */
object Ipv4FirstDns : Dns {
    override fun lookup(hostname: String): List<InetAddress> {
        val addresses = try {
            InetAddress.getAllByName(hostname).toList()
        } catch (e: NullPointerException) {
            // initCause keeps the original exception attached as the cause.
            throw UnknownHostException("Broken system behaviour for dns lookup of $hostname").also { it.initCause(e) }
        }
        // sortedWith is stable, so [v6a, v4a, v6b, v4b] becomes [v4a, v4b, v6a, v6b], keeping
        // resolver order within each family.
        return addresses.sortedWith { a, b ->
            val aIsV4 = a is Inet4Address
            val bIsV4 = b is Inet4Address
            when {
                aIsV4 && !bIsV4 -> -1
                !aIsV4 && bIsV4 -> 1
                else -> 0
            }
        }
    }
}
