// Stand-in for the TV: a plain DLNA MediaRenderer on this machine, for the start command and the
// tests (the app's device search finds it when pingfree.ssdp is set to what start() returns).
// It answers SSDP M-SEARCH on a loopback UDP port, serves its description over HTTP (NanoHTTPD),
// accepts AVTransport SetAVTransportURI / Play / Stop, fetches each URI it is given, and prints and
// records what it received and played. It can also announce a MediaServer, which is no renderer.
package com.obmefen.stub

import fi.iki.elonen.NanoHTTPD
import java.io.ByteArrayInputStream
import java.io.IOException
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.HttpURLConnection
import java.net.InetAddress
import java.net.URI
import java.net.URL
import java.util.concurrent.CopyOnWriteArrayList
import javax.xml.parsers.DocumentBuilderFactory
import kotlin.concurrent.thread
import org.w3c.dom.Document

object RendererStub {
    const val RENDERER_TYPE = "urn:schemas-upnp-org:device:MediaRenderer:1"
    const val SERVER_TYPE = "urn:schemas-upnp-org:device:MediaServer:1"
    private const val AV_TRANSPORT = "urn:schemas-upnp-org:service:AVTransport:1"
    private const val CONTROL_PATH = "/AVTransport/control"

    /**
     * One thing received: action is "M-SEARCH", "SetAVTransportURI", "Play" or "Stop". A cast carries
     * the title and UPnP class of its metadata, the URI and the bytes fetched from it (-1: fetch failed);
     * Play and Stop carry those of the URI being played.
     */
    data class Record(
        val action: String,
        val title: String? = null,
        val upnpClass: String? = null,
        val uri: String? = null,
        val bytes: Long = 0,
    )

    private val records = CopyOnWriteArrayList<Record>()
    private var udp: DatagramSocket? = null
    private var http: Http? = null
    @Volatile
    private var current: Record? = null

    /**
     * Starts the stand-in once per JVM (later calls return the same address) and returns the
     * "127.0.0.1:<port>" of its search port, to be set as the system property pingfree.ssdp.
     * Port 0 takes a free port. [name] is the renderer's friendlyName; [announceServer] makes the
     * same search also answer with a MediaServer named "[name] Media Server".
     */
    @JvmStatic
    @JvmOverloads
    @Synchronized
    fun start(
        ssdpPort: Int = 0,
        httpPort: Int = 0,
        name: String = System.getProperty("pingfree.renderer.name", "PingFree TV"),
        announceServer: Boolean = true,
    ): String {
        udp?.let { return "127.0.0.1:${it.localPort}" }
        val server = Http(httpPort, name)
        server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true)
        val socket = DatagramSocket(ssdpPort, InetAddress.getLoopbackAddress())
        thread(isDaemon = true, name = "RendererStub SSDP") { answerSearches(socket, server.listeningPort, announceServer) }
        http = server
        udp = socket
        println("RendererStub: '$name' answers M-SEARCH on 127.0.0.1:${socket.localPort}, HTTP on ${server.listeningPort}")
        return "127.0.0.1:${socket.localPort}"
    }

    /** What it received so far, oldest first. */
    @JvmStatic
    fun records(): List<Record> = ArrayList(records)

    /** Forgets what it received and what it plays. */
    @JvmStatic
    fun clear() {
        records.clear()
        current = null
    }

    @JvmStatic
    @Synchronized
    fun stop() {
        udp?.close()
        http?.stop()
        udp = null
        http = null
    }

    private fun record(record: Record) {
        records.add(record)
        println("RendererStub: $record")
    }

    private fun answerSearches(socket: DatagramSocket, httpPort: Int, announceServer: Boolean) {
        val devices = listOf("renderer.xml" to RENDERER_TYPE) +
            if (announceServer) listOf("server.xml" to SERVER_TYPE) else emptyList()
        val buffer = ByteArray(2048)
        while (!socket.isClosed) {
            val packet = DatagramPacket(buffer, buffer.size)
            try {
                socket.receive(packet)
            } catch (e: IOException) {
                return
            }
            val text = String(packet.data, 0, packet.length)
            if (!text.startsWith("M-SEARCH")) continue
            val target = Regex("(?im)^ST:\\s*(\\S+)").find(text)?.groupValues?.get(1) ?: continue
            record(Record("M-SEARCH"))
            for ((path, type) in devices) {
                if (target != "ssdp:all" && target != "upnp:rootdevice" && target != type) continue
                val answer = ("HTTP/1.1 200 OK\r\nCACHE-CONTROL: max-age=1800\r\nEXT:\r\n" +
                    "LOCATION: http://127.0.0.1:$httpPort/$path\r\nSERVER: RendererStub UPnP/1.0\r\n" +
                    "ST: $target\r\nUSN: uuid:pingfree-stub-$path::$type\r\n\r\n").toByteArray()
                socket.send(DatagramPacket(answer, answer.size, packet.socketAddress))
            }
        }
    }

    private fun parse(xml: String): Document =
        DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(ByteArrayInputStream(xml.toByteArray(Charsets.UTF_8)))

    private fun Document.text(name: String): String? = getElementsByTagName(name).item(0)?.textContent

    /** Fetches [uri] as a TV would and returns the number of bytes it got. */
    private fun fetch(uri: String): Long {
        val url = URL(uri)
        val encoded = URI(url.protocol, url.userInfo, url.host, url.port, url.path, url.query, null).toASCIIString()
        val connection = URL(encoded).openConnection() as HttpURLConnection
        connection.connectTimeout = 5000
        connection.readTimeout = 10000
        try {
            if (connection.responseCode != HttpURLConnection.HTTP_OK) throw IOException("HTTP ${connection.responseCode}")
            var total = 0L
            val buffer = ByteArray(64 * 1024)
            connection.inputStream.use { input ->
                while (true) {
                    val n = input.read(buffer)
                    if (n < 0) break
                    total += n
                }
            }
            return total
        } finally {
            connection.disconnect()
        }
    }

    private class Http(port: Int, private val name: String) : NanoHTTPD("127.0.0.1", port) {
        override fun serve(session: IHTTPSession): Response = when (session.uri) {
            "/renderer.xml" -> xml(Response.Status.OK, description(RENDERER_TYPE, name, "renderer",
                "<service><serviceType>$AV_TRANSPORT</serviceType><serviceId>urn:upnp-org:serviceId:AVTransport</serviceId>" +
                    "<SCPDURL>/AVTransport.xml</SCPDURL><controlURL>$CONTROL_PATH</controlURL>" +
                    "<eventSubURL>/AVTransport/event</eventSubURL></service>"))
            "/server.xml" -> xml(Response.Status.OK, description(SERVER_TYPE, "$name Media Server", "server", ""))
            CONTROL_PATH -> control(session)
            else -> newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "not found")
        }

        private fun description(type: String, friendlyName: String, id: String, services: String) =
            "<?xml version=\"1.0\" encoding=\"utf-8\"?><root xmlns=\"urn:schemas-upnp-org:device-1-0\">" +
                "<specVersion><major>1</major><minor>0</minor></specVersion><device><deviceType>$type</deviceType>" +
                "<friendlyName>${friendlyName.replace("&", "&amp;").replace("<", "&lt;")}</friendlyName>" +
                "<manufacturer>PingFree stand-in</manufacturer><modelName>RendererStub</modelName>" +
                "<UDN>uuid:pingfree-stub-$id</UDN><serviceList>$services</serviceList></device></root>"

        private fun control(session: IHTTPSession): Response {
            val files = HashMap<String, String>()
            session.parseBody(files)
            val action = session.headers["soapaction"]?.trim('"', ' ')?.substringAfter('#') ?: ""
            val body = parse(files["postData"] ?: "")
            when (action) {
                "SetAVTransportURI" -> {
                    val uri = body.text("CurrentURI")?.trim() ?: ""
                    val meta = body.text("CurrentURIMetaData")
                    val didl = if (meta.isNullOrBlank()) null else parse(meta)
                    val bytes = try {
                        fetch(uri)
                    } catch (e: IOException) {
                        println("RendererStub: cannot fetch $uri: $e")
                        -1L
                    }
                    val cast = Record(action, didl?.text("dc:title"), didl?.text("upnp:class"), uri, bytes)
                    record(cast)
                    if (bytes < 0) return fault(716, "Resource not found")
                    current = cast
                }
                "Play" -> {
                    val playing = current ?: return fault(701, "Transition not available")
                    record(playing.copy(action = action))
                    println("RendererStub: playing '${playing.title}' (${playing.upnpClass}), ${playing.bytes} bytes")
                }
                "Stop" -> record(current?.copy(action = action) ?: Record(action))
                else -> return fault(401, "Invalid Action")
            }
            return xml(Response.Status.OK, envelope("<u:${action}Response xmlns:u=\"$AV_TRANSPORT\"/>"))
        }

        private fun fault(code: Int, description: String) = xml(Response.Status.INTERNAL_ERROR, envelope(
            "<s:Fault><faultcode>s:Client</faultcode><faultstring>UPnPError</faultstring><detail>" +
                "<UPnPError xmlns=\"urn:schemas-upnp-org:control-1-0\"><errorCode>$code</errorCode>" +
                "<errorDescription>$description</errorDescription></UPnPError></detail></s:Fault>"))

        private fun envelope(content: String) = "<?xml version=\"1.0\" encoding=\"utf-8\"?>" +
            "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" " +
            "s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body>$content</s:Body></s:Envelope>"

        private fun xml(status: Response.Status, text: String) =
            newFixedLengthResponse(status, "text/xml; charset=\"utf-8\"", text)
    }
}
