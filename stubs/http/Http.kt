// Stand-in for OkHttp's response, socket and TLS handshake types: OkHttp's own classes where they fit.
package http

import java.security.cert.Certificate
import okhttp3.CipherSuite
import okhttp3.TlsVersion

typealias ResponseData = okhttp3.Response

typealias SocketChannel = okhttp3.WebSocket

/** Looks cipher suites up by their Java name, through OkHttp's table of suites. */
object CipherSuiteInfo {
    @JvmField
    val REGISTRY = CipherSuite.Companion
}

/** The outcome of a TLS handshake; peer certificates are read from [peerCertificatesFn] when asked for. */
class HandshakeInfo(
    val tlsVersion: TlsVersion,
    val cipherSuite: CipherSuite,
    val localCertificates: List<Certificate>,
    peerCertificatesFn: () -> List<Certificate>,
) {
    val peerCertificates: List<Certificate> by lazy(peerCertificatesFn)
}
