// Stand-in for the radio's metadata API, which can't be reached from here: a small HTTP server on
// 127.0.0.1 that answers the app's one call, GET <url>live/fr?act=get_plist&fmt=json&sg_memory&id_wr=N.
// Its JSON is built on each request from a playlist file, so editing the file changes what is on air:
// one play a line, newest first, "artist | title" or "artist | title | type" (such as NRJAUDIODEFAULT).
package radiostub

import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray

class RadioStub(private val playlist: File) : AutoCloseable {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    /** The base URL to point the app at. */
    val url get() = "http://127.0.0.1:${server.address.port}/wr_api/"

    init {
        server.createContext("/wr_api/live/fr") { exchange ->
            val query = exchange.requestURI.query.orEmpty().split('&').associate { it.substringBefore('=') to it.substringAfter('=', "") }
            val id = query["id_wr"]?.toLongOrNull()
            val body = if (query["act"] == "get_plist" && query["fmt"] == "json" && id != null) metadata(id).toByteArray() else null
            exchange.responseHeaders.add("Content-Type", "application/json")
            exchange.sendResponseHeaders(if (body == null) 400 else 200, body?.size?.toLong() ?: -1)
            body?.let { exchange.responseBody.write(it) }
            exchange.close()
        }
        server.start()
    }

    private fun metadata(id: Long): String {
        val now = System.currentTimeMillis() / 1000
        val plays = playlist.readLines().filter { it.isNotBlank() }.map { line -> line.split('|').map { it.trim() } }
        return buildJsonObject {
            put("id_playlst", id)
            put("update_tm", now)
            put("media_mask", 0)
            putJsonArray("itms") {
                plays.forEachIndexed { i, play ->
                    addJsonObject {
                        put("id", plays.size - i)
                        put("sg", "${plays.size - i}")
                        put("t_ofs", -i * PLAY_SECONDS)
                        put("t_dur", PLAY_SECONDS)
                        put("art", play[0])
                        put("tit", play.getOrElse(1) { "" })
                        put("cov", "")
                        put("type", play.getOrElse(2) { "SONG" })
                        put("itn", "")
                    }
                }
            }
        }.toString()
    }

    override fun close() = server.stop(0)

    companion object {
        const val PLAY_SECONDS = 180L
    }
}
