// Stand-in for the com.android.cling DLNA library (not served): finds UPnP devices with an SSDP
// M-SEARCH, reads their descriptions, connects to one, and runs the app's local file service.
// The search address is the system property pingfree.ssdp ("host:port", default the SSDP group).
package com.android.cling

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.android.cling.control.DeviceControl
import com.android.cling.control.OnDeviceControlListener
import com.android.cling.core.http.LocalServer
import com.android.cling.entity.ClingDevice
import java.io.IOException
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.HttpURLConnection
import java.net.InetAddress
import java.net.SocketTimeoutException
import java.net.URL
import java.util.concurrent.CopyOnWriteArrayList
import javax.xml.parsers.DocumentBuilderFactory
import kotlin.concurrent.thread
import org.fourthline.cling.model.meta.DeviceDetails
import org.fourthline.cling.model.meta.RemoteDevice
import org.fourthline.cling.model.meta.RemoteService
import org.fourthline.cling.model.types.DeviceType
import org.w3c.dom.Element

class ClingDLNAManager private constructor() {
    private val found = MutableLiveData<List<ClingDevice>>()
    private val sockets = CopyOnWriteArrayList<DatagramSocket>()

    /** The devices that answered the latest search, renderers or not. */
    val searchDevices: LiveData<List<ClingDevice>> = found

    /** Sends an M-SEARCH and, for SEARCH_MS, posts the list each time another device is described. */
    fun searchDevices() {
        thread(isDaemon = true, name = "SSDP search") {
            val address = System.getProperty("pingfree.ssdp", "239.255.255.250:1900")
            val host = address.substringBeforeLast(':')
            val port = address.substringAfterLast(':').toInt()
            val devices = ArrayList<ClingDevice>()
            val locations = HashSet<String>()
            val socket = DatagramSocket()
            sockets.add(socket)
            try {
                val search = ("M-SEARCH * HTTP/1.1\r\nHOST: $address\r\nMAN: \"ssdp:discover\"\r\nMX: 2\r\n" +
                    "ST: ssdp:all\r\n\r\n").toByteArray()
                socket.send(DatagramPacket(search, search.size, InetAddress.getByName(host), port))
                val end = System.currentTimeMillis() + SEARCH_MS
                val buffer = ByteArray(2048)
                while (true) {
                    val left = end - System.currentTimeMillis()
                    if (left <= 0) break
                    socket.soTimeout = left.toInt()
                    val packet = DatagramPacket(buffer, buffer.size)
                    try {
                        socket.receive(packet)
                    } catch (e: SocketTimeoutException) {
                        break
                    }
                    val answer = String(packet.data, 0, packet.length)
                    val location = Regex("(?im)^LOCATION:\\s*(\\S+)").find(answer)?.groupValues?.get(1) ?: continue
                    if (!locations.add(location)) continue
                    try {
                        devices.add(ClingDevice(describe(URL(location))))
                        publish(ArrayList(devices))
                    } catch (e: Exception) {
                        Log.w(TAG, "no description at $location: $e")
                    }
                }
            } catch (e: IOException) {
                Log.w(TAG, "search to $address ended: $e")
            } finally {
                sockets.remove(socket)
                socket.close()
            }
            publish(devices)
        }
    }

    /**
     * Sets the list on the main thread. Not postValue: that drops every later value while one posted
     * runnable is still pending, so a runnable lost with a cleared main queue would stop all updates.
     */
    private fun publish(devices: List<ClingDevice>) {
        Handler(Looper.getMainLooper()).post { found.value = devices }
    }

    /** Reads a device description: deviceType, friendlyName and each service's control URL. */
    private fun describe(location: URL): RemoteDevice {
        val connection = location.openConnection() as HttpURLConnection
        connection.connectTimeout = 3000
        connection.readTimeout = 3000
        val document = try {
            connection.inputStream.use { DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(it) }
        } finally {
            connection.disconnect()
        }
        val root = document.documentElement
        val base = text(root, "URLBase")?.takeIf { it.isNotEmpty() }?.let { URL(it) } ?: location
        val services = ArrayList<RemoteService>()
        val list = root.getElementsByTagName("service")
        for (i in 0 until list.length) {
            val service = list.item(i) as Element
            val type = text(service, "serviceType") ?: continue
            val control = text(service, "controlURL") ?: continue
            services.add(RemoteService(type, URL(base, control)))
        }
        return RemoteDevice(
            location,
            DeviceType(text(root, "deviceType") ?: ""),
            DeviceDetails(text(root, "friendlyName") ?: location.host),
            services
        )
    }

    /** The first (root device's) element of that name, trimmed. */
    private fun text(element: Element, name: String) =
        element.getElementsByTagName(name).item(0)?.textContent?.trim()

    /** Returns the device's control at once; tells [listener] whether its description still answers. */
    fun connectDevice(device: ClingDevice?, listener: OnDeviceControlListener): DeviceControl {
        // The adapter's getItem gives ClingDevice?; a tapped row always has one.
        val remote = requireNotNull(device).device as RemoteDevice
        thread(isDaemon = true, name = "DLNA connect") {
            val answers = try {
                val connection = remote.identity.openConnection() as HttpURLConnection
                connection.connectTimeout = 3000
                connection.readTimeout = 3000
                try {
                    connection.responseCode == HttpURLConnection.HTTP_OK
                } finally {
                    connection.disconnect()
                }
            } catch (e: IOException) {
                false
            }
            Handler(Looper.getMainLooper()).post { if (answers) listener.onConnected(remote) else listener.onDisconnected(remote) }
        }
        return DeviceControl(remote)
    }

    /** Ends the searches still running. */
    fun destroy() {
        sockets.forEach { it.close() }
    }

    companion object {
        private const val TAG = "ClingDLNAManager"
        private const val SEARCH_MS = 3000L
        private const val FILE_SERVICE_PORT = 8193
        private val instance by lazy { ClingDLNAManager() }

        @JvmStatic
        fun getInstant(): ClingDLNAManager = instance

        /** The base URL of the manager's own file service, started on demand. */
        @JvmStatic
        fun getBaseUrl(context: Context): String {
            val server = LocalServer(context, FILE_SERVICE_PORT, true)
            server.startServer()
            return server.baseUrl
        }

        @JvmStatic
        fun stopLocalFileService(context: Context) {
            LocalServer.stop(FILE_SERVICE_PORT)
        }
    }
}
