// Stand-in for the com.android.cling DLNA library (not served): sends AVTransport actions (SOAP over
// HTTP) to a renderer's control URL, on a background thread, and reports the answer on the main thread.
package com.android.cling.control

import android.os.Handler
import android.os.Looper
import com.android.cling.entity.ClingPlayType
import java.io.IOException
import java.net.HttpURLConnection
import kotlin.concurrent.thread
import org.fourthline.cling.model.meta.RemoteDevice

class DeviceControl internal constructor(private val device: RemoteDevice) {
    private val service = device.services.firstOrNull { it.serviceType.contains("AVTransport") }

    /** Gives the renderer [uri] to play, with DIDL-Lite metadata naming [title] and the type's class. */
    fun setAVTransportURI(uri: String, title: String, type: ClingPlayType, callback: ServiceActionCallback<Unit>) {
        val didl = "<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\"" +
            " xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\">" +
            "<item id=\"1\" parentID=\"0\" restricted=\"1\"><dc:title>${escape(title)}</dc:title>" +
            "<upnp:class>${type.upnpClass}</upnp:class><res protocolInfo=\"http-get:*:*:*\">${escape(uri)}</res>" +
            "</item></DIDL-Lite>"
        send("SetAVTransportURI", "<CurrentURI>${escape(uri)}</CurrentURI><CurrentURIMetaData>${escape(didl)}</CurrentURIMetaData>", callback)
    }

    fun play(callback: ServiceActionCallback<Unit>? = null) {
        send("Play", "<Speed>1</Speed>", callback)
    }

    fun stop(callback: ServiceActionCallback<Unit>) {
        send("Stop", "", callback)
    }

    private fun send(action: String, args: String, callback: ServiceActionCallback<Unit>?) {
        thread(isDaemon = true, name = "AVTransport $action") {
            val fault = try {
                post(action, args)
            } catch (e: IOException) {
                e.toString()
            }
            Handler(Looper.getMainLooper()).post {
                if (fault == null) callback?.onSuccess(Unit) else callback?.onFailure(fault)
            }
        }
    }

    /** Posts the action; null when the device answers HTTP 200, else the text of its fault. */
    private fun post(action: String, args: String): String? {
        val service = service ?: return "${device.details.friendlyName}: no AVTransport service"
        val body = ("<?xml version=\"1.0\" encoding=\"utf-8\"?>" +
            "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">" +
            "<s:Body><u:$action xmlns:u=\"${service.serviceType}\"><InstanceID>0</InstanceID>$args</u:$action></s:Body></s:Envelope>")
            .toByteArray(Charsets.UTF_8)
        val connection = service.controlURL.openConnection() as HttpURLConnection
        try {
            connection.connectTimeout = 5000
            connection.readTimeout = 30000 // a renderer may fetch the URI before it answers
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8")
            connection.setRequestProperty("SOAPACTION", "\"${service.serviceType}#$action\"")
            connection.setFixedLengthStreamingMode(body.size)
            connection.outputStream.use { it.write(body) }
            val code = connection.responseCode
            if (code == HttpURLConnection.HTTP_OK) return null
            val answer = connection.errorStream?.use { String(it.readBytes(), Charsets.UTF_8) } ?: ""
            return (element(answer, "errorDescription") ?: element(answer, "faultstring") ?: "HTTP $code")
        } finally {
            connection.disconnect()
        }
    }

    private fun element(xml: String, name: String) =
        Regex("<(?:\\w+:)?$name>([^<]*)</").find(xml)?.groupValues?.get(1)

    private fun escape(text: String) = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
        .replace("\"", "&quot;")
}
