package netutil

import java.net.Inet4Address

/** An IPv4 network: its address, its prefix length and the address as an unsigned 32-bit value. */
data class Ipv4Subnet(val address: Inet4Address, val prefixLength: Int, val value: Long)
