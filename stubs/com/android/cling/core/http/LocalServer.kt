// Stand-in for the com.android.cling DLNA library (not served): serves the phone's files by their
// absolute path over HTTP (NanoHTTPD), so that a renderer can fetch what is cast to it.
package com.android.cling.core.http

import android.content.Context
import android.net.wifi.WifiManager
import android.util.Log
import fi.iki.elonen.NanoHTTPD
import java.io.File
import java.io.FileInputStream
import java.net.BindException

/** The file service on [port]; [flag] runs its threads as daemons. One server runs per port. */
class LocalServer(private val context: Context, private val port: Int, private val flag: Boolean) {

    /** "http://<host>:<port>": the phone's Wi-Fi IPv4 address, else this machine (127.0.0.1). */
    val baseUrl: String
        get() {
            val wifi = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
            val ip = wifi.connectionInfo?.ipAddress ?: 0
            val host = if (ip == 0) "127.0.0.1"
            else "${ip and 0xff}.${ip shr 8 and 0xff}.${ip shr 16 and 0xff}.${ip ushr 24}"
            return "http://$host:$port"
        }

    /** Starts the file service on this port unless one already runs there. */
    fun startServer() {
        synchronized(servers) {
            if (servers[port]?.isAlive == true) return
            val server = FileServer(port)
            try {
                server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, flag)
                servers[port] = server
            } catch (e: BindException) {
                // Another copy of this class (another class loader) serves this port already.
                Log.w("LocalServer", "port $port already served: $e")
            }
        }
    }

    private class FileServer(port: Int) : NanoHTTPD(port) {
        override fun serve(session: IHTTPSession): Response {
            val file = File(session.uri)
            if (!file.isFile) {
                return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "not found: ${session.uri}")
            }
            return newFixedLengthResponse(Response.Status.OK, getMimeTypeForFile(file.name), FileInputStream(file), file.length())
        }
    }

    companion object {
        private val servers = HashMap<Int, NanoHTTPD>()

        internal fun stop(port: Int) {
            synchronized(servers) { servers.remove(port)?.stop() }
        }
    }
}
