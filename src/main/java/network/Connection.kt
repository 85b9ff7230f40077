package network

import java.security.cert.Certificate

/** A connection; the handshake is null when no TLS handshake took place. */
class Connection(val handshake: Handshake?)

class Handshake(private val certificates: List<Certificate>) {
    fun peerCertificates(): List<Certificate> = certificates
}
