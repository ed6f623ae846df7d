// Stand-in for the video site (https://kw.ai), which can't be reached here: an HTTPS server on
// 127.0.0.1 that serves the files of the folder it is given, with a content type by extension and
// 404 for a missing file. It has no page of its own. The build points kw.ai at this machine and
// makes its certificate (build/android.sh). By hand, as root:
//   java -cp target/test-classes:<kotlin-stdlib.jar> site.SiteServerKt FOLDER target/site/key.p12 changeit
package site

import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.net.InetSocketAddress
import java.security.KeyStore
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

class SiteServer(private val root: File, keyStore: File, password: String, port: Int = 443) {
    private val types = mapOf("html" to "text/html", "mp4" to "video/mp4", "jpg" to "image/jpeg",
        "jpeg" to "image/jpeg", "png" to "image/png")
    private val server = HttpsServer.create(InetSocketAddress("127.0.0.1", port), 0)

    init {
        val keys = KeyStore.getInstance("PKCS12")
        keyStore.inputStream().use { keys.load(it, password.toCharArray()) }
        val factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
        factory.init(keys, password.toCharArray())
        val ssl = SSLContext.getInstance("TLS")
        ssl.init(factory.keyManagers, null, null)
        server.httpsConfigurator = HttpsConfigurator(ssl)
        server.createContext("/") { exchange ->
            val file = File(root, exchange.requestURI.path)
            if (file.isFile) {
                exchange.responseHeaders.add("Content-Type", types[file.extension] ?: "application/octet-stream")
                exchange.sendResponseHeaders(200, file.length())
                exchange.responseBody.use { out -> file.inputStream().use { it.copyTo(out) } }
            } else {
                exchange.sendResponseHeaders(404, -1)
            }
            exchange.close()
        }
    }

    fun start() = apply { server.start() }

    fun stop() = server.stop(0)
}

fun main(args: Array<String>) {
    SiteServer(File(args[0]), File(args[1]), args[2]).start()
}
