/*
 * Plain JVM tests for the NetworkKt helpers. They cover IPv4 parsing and subnet masking, XOR
 * masking across okio buffer segments, and TLS handshake capture. They also cover duration text
 * for task logs, coroutine context and start helpers, range and clamp checks, line-break text, the
 * min-lines cache, saveable state, scroll candidate search and rounded-corner checks. Each test
 * calls the helper directly and compares its result with values worked out by hand.
 */
package app.util

import continuations.BaseContinuation
import fonts.FontResolver
import fonts.FontWeights
import geometry.RoundedBounds
import java.io.IOException
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Proxy
import java.net.InetAddress
import java.security.cert.Certificate
import java.util.concurrent.CompletableFuture
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.logging.Filter
import java.util.logging.Level
import javax.net.ssl.SSLPeerUnverifiedException
import javax.net.ssl.SSLSession
import javax.net.ssl.SSLSocket
import kotlin.concurrent.thread
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.jvm.internal.ClassBasedDeclarationContainer
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.Job
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.yield
import okhttp3.CipherSuite
import okhttp3.TlsVersion
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate
import okio.Buffer
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import capture.ScrollCandidate
import ranges.IntSpan
import runtime.CompositionContext
import runtime.UiComposer
import saveable.StateRegistry
import saveable.StateRegistryLocal
import ranges.IntStepSpan
import semantics.AxisRange
import semantics.NodeCoordinator
import semantics.SemanticsActions
import semantics.SemanticsConfig
import semantics.SemanticsKeys
import semantics.SemanticsNodeData
import tasks.QueuedTask
import tasks.TaskQueue
import tasks.TaskRunner
import textlayout.MinLinesCache
import textstyle.TextStyleData
import unit.DensityValues
import unit.Direction
import unit.IntBounds
import unit.TextUnits

class NetworkKtTest {
    /**
     * A three-byte mask key: its length does not divide the okio segment size, so the tests show
     * the key index carrying on across segments.
     */
    private val key = byteArrayOf(0x11, 0x22, 0x33)

    @Test
    fun networkOfParsedAddress() {
        val subnet = NetworkKt.networkOf(NetworkKt.parseIpv4("192.168.7.9"), 20)!!
        assertEquals("192.168.0.0", subnet.address.hostAddress)
        assertEquals(20, subnet.prefixLength)
        assertEquals(0xC0A80000L, subnet.value)
    }

    @Test
    fun ipv4Rules() {
        // Each input is rejected: empty, too few or too many parts, an empty part, 256, a negative
        // part, a part too large for an Int, a letter, or a leading space.
        for (text in listOf("", "1.2.3", "1.2.3.4.5", "1..3.4", "1.2.3.256", "1.2.3.-1", "1.2.3.4294967296", "a.2.3.4", " 1.2.3.4")) {
            assertNull(text, NetworkKt.parseIpv4(text))
        }
        val address = NetworkKt.parseIpv4("255.0.10.1")!!
        // Prefix 0 masks every bit away; prefix 32 keeps the address unchanged.
        assertEquals(NetworkKt.networkOf(address, 0), netutil.Ipv4Subnet(NetworkKt.parseIpv4("0.0.0.0")!!, 0, 0L))
        assertEquals(NetworkKt.networkOf(address, 32), netutil.Ipv4Subnet(address, 32, 0xFF000A01L))
        // Prefixes outside 0 to 32, and a null address, give null rather than throwing.
        assertNull(NetworkKt.networkOf(address, 33))
        assertNull(NetworkKt.networkOf(address, -1))
        assertNull(NetworkKt.networkOf(null, 8))
    }

    @Test
    fun toggleMaskTwiceRestoresSegments() {
        val original = ByteArray(20_000) { (it * 7).toByte() }
        val buffer = Buffer().write(original)
        // XOR is its own inverse, so applying the mask twice restores all 20000 bytes.
        repeat(2) { buffer.readAndWriteUnsafe().use { NetworkKt.toggleMask(it, key) } }
        assertArrayEquals(original, buffer.readByteArray())
    }

    @Test
    fun toggleMaskRules() {
        // 8192-byte segments: a 3-byte key must carry its index over.
        val data = ByteArray(20_000) { it.toByte() }
        val buffer = Buffer().write(data)
        buffer.readUnsafe().use { NetworkKt.toggleMask(it, key) }
        // Byte i must be XORed with key[i % 3] over the whole buffer. 8192 leaves remainder 2 when
        // divided by 3, so the first byte of the second segment uses key[2], not key[0].
        assertArrayEquals(ByteArray(data.size) { (data[it].toInt() xor key[it % 3].toInt()).toByte() }, buffer.readByteArray())
        // An empty key over an empty buffer does nothing, because no byte needs a key index.
        Buffer().readAndWriteUnsafe().use { NetworkKt.toggleMask(it, ByteArray(0)) }
        Buffer().writeUtf8("abc").readAndWriteUnsafe().use {
            // An empty key over real bytes fails with an ArithmeticException, consistent with an
            // index taken modulo a zero key length.
            assertThrows(ArithmeticException::class.java) { NetworkKt.toggleMask(it, ByteArray(0)) }
        }
        val full = Buffer().writeUtf8("abc")
        full.readAndWriteUnsafe().use {
            // With the cursor moved to the end there is no segment left to mask.
            it.seek(full.size)
            assertEquals("no more bytes", assertThrows(IllegalStateException::class.java) { NetworkKt.toggleMask(it, key) }.message)
        }
    }

    @Test
    fun handshakeOfRealTlsSession() {
        val held = HeldCertificate.Builder().addSubjectAlternativeName("localhost").build()
        // The server presents a self-signed certificate for localhost, and the client trusts
        // exactly that certificate.
        val server = HandshakeCertificates.Builder().heldCertificate(held).build()
        val client = HandshakeCertificates.Builder().addTrustedCertificate(held.certificate).build()
        // Port 0 picks a free port on the loopback address, with a backlog of 1.
        server.sslContext().serverSocketFactory.createServerSocket(0, 1, InetAddress.getByName("127.0.0.1")).use { listener ->
            thread(isDaemon = true) { listener.accept().use { (it as SSLSocket).startHandshake(); it.getInputStream().read() } }
            (client.sslSocketFactory().createSocket("127.0.0.1", listener.localPort) as SSLSocket).use { socket ->
                val session = socket.session
                // The server thread finishes its handshake and then blocks on a read, which keeps
                // the connection open while the client's session is read.
                val info = NetworkKt.handshakeOf(session)
                assertEquals(TlsVersion.forJavaName(session.protocol), info.tlsVersion)
                assertEquals(session.cipherSuite, info.cipherSuite.javaName)
                assertEquals(listOf(held.certificate), info.peerCertificates)
                // The client presents no certificate, so its local certificate list is empty.
                assertEquals(emptyList<Certificate>(), info.localCertificates)
            }
        }
    }

    @Test
    fun handshakeOfRules() {
        // A proxy SSLSession: unlisted methods return null, and asking for peer certificates
        // throws as an unverified peer would.
        fun session(suite: String?, protocol: String?) = Proxy.newProxyInstance(
            javaClass.classLoader,
            arrayOf(SSLSession::class.java),
            InvocationHandler { _, method, _ ->
                when (method.name) {
                    "getCipherSuite" -> suite
                    "getProtocol" -> protocol
                    "getPeerCertificates" -> throw SSLPeerUnverifiedException("unverified")
                    else -> null
                }
            },
        ) as SSLSession
        val suite = "TLS_AES_128_GCM_SHA256"
        // A null cipher suite throws an IllegalStateException, while the null suite and the
        // protocol "NONE" below throw IOExceptions.
        assertThrows(IllegalStateException::class.java) { NetworkKt.handshakeOf(session(null, "TLSv1.3")) }
        assertThrows(IOException::class.java) { NetworkKt.handshakeOf(session("SSL_NULL_WITH_NULL_NULL", "TLSv1.3")) }
        assertThrows(IOException::class.java) { NetworkKt.handshakeOf(session(suite, "NONE")) }
        val info = NetworkKt.handshakeOf(session(suite, "TLSv1.2"))
        assertEquals(CipherSuite.TLS_AES_128_GCM_SHA256, info.cipherSuite)
        assertEquals(TlsVersion.TLS_1_2, info.tlsVersion)
        // An unverified peer gives an empty certificate list instead of an error.
        assertEquals(emptyList<Certificate>(), info.peerCertificates)
    }

    @Test
    fun requestBodyRule() {
        assertTrue(NetworkKt.permitsRequestBody("POST"))
        // The method check is case-sensitive: lower-case "get" is treated as permitting a body,
        // while "GET" and "HEAD" are not.
        assertTrue(NetworkKt.permitsRequestBody("get"))
        assertFalse(NetworkKt.permitsRequestBody("GET"))
        assertFalse(NetworkKt.permitsRequestBody("HEAD"))
    }

    @Test
    fun taskLogLine() {
        val lines = mutableListOf<String>()
        TaskRunner.LOGGER.level = Level.FINE
        // The filter records each message and returns false, so nothing is actually logged; FINE
        // makes the task log call emit its message.
        TaskRunner.LOGGER.filter = Filter { lines += it.message; false }
        NetworkKt.logTask(QueuedTask("ping"), TaskQueue("Q7"), "finished run in " + NetworkKt.formatDuration(2_400_000L))
        TaskRunner.LOGGER.filter = null
        // 2400000 ns is 2.4 ms and prints as "  2 ms", padded to three digits. The line is the
        // queue name, the message, then a colon and the task name.
        assertEquals(listOf("Q7 finished run in   2 ms: ping"), lines)
    }

    @Test
    fun formatDurationRounding() {
        // Rounding is half up at each unit: 499 ns gives 0 µs and 500 ns gives 1 µs. 999500 ns
        // moves to "  1 ms" rather than 1000 µs. Seconds keep a trailing space so every result has
        // the same width. Negative values round the same way on their magnitude.
        val cases = mapOf(
            0L to "  0 µs", 499L to "  0 µs", 500L to "  1 µs", 999_499L to "999 µs", 999_500L to "  1 ms",
            999_499_999L to "999 ms", 999_500_000L to "  1 s ", -999_499L to "-999 µs", -999_500L to " -1 ms",
            -999_499_999L to "-999 ms", -999_500_000L to " -1 s ",
        )
        for ((nanos, text) in cases) assertEquals(nanos.toString(), text, NetworkKt.formatDuration(nanos))
    }

    @Test
    fun contextElements() {
        val name = CoroutineName("a")
        val job = Job()
        // The right-hand context wins for a key both contexts hold, so the name is "b", and the
        // Job is carried over.
        val joined = NetworkKt.plusContext(name, CoroutineName("b") + job)
        assertEquals("b", joined[CoroutineName]!!.name)
        assertSame(job, joined[Job])
        assertSame(name, NetworkKt.plusContext(name, EmptyCoroutineContext))
        // Removing an element's own key leaves the empty context; removing any other key returns
        // the same instance.
        assertSame(EmptyCoroutineContext, NetworkKt.minusKey(name, CoroutineName))
        assertSame(name, NetworkKt.minusKey(name, Job))
        assertSame(name, NetworkKt.getElement(name, CoroutineName))
        assertNull(NetworkKt.getElement(name, Job))
    }

    @Test
    fun createdCoroutineRunsOnItsDispatcher() {
        // A single named thread, so the block's thread name shows where it started.
        val executor = Executors.newSingleThreadExecutor { Thread(it, "job18") }
        val result = CompletableFuture<Result<Any?>>()
        val completion = Continuation<Any?>(executor.asCoroutineDispatcher()) { result.complete(it) }
        // The name is taken before yield suspends, so it records the thread of the first run, and
        // the result then arrives through the resume path.
        val block: suspend (Any?) -> Any? = { Thread.currentThread().name.also { yield() } }
        val started = NetworkKt.createCoroutine(completion, completion, block as Function2<*, *, *>)
        val intercepted = NetworkKt.intercepted(started)
        // Interception is cached: asking twice gives the same continuation.
        assertSame(intercepted, NetworkKt.intercepted(started))
        intercepted.resumeWith(Result.success(Unit))
        assertEquals("job18", result.get(5, TimeUnit.SECONDS).getOrThrow())
        executor.shutdown()
    }

    @Test
    fun createCoroutineOtherBlocks() {
        var outcome: Result<Any?>? = null
        val completion = Continuation<Any?>(EmptyCoroutineContext) { outcome = it }
        val block: suspend (Any?) -> Any? = { Thread.currentThread().name }
        val started = NetworkKt.createCoroutine(completion, completion, block as Function2<*, *, *>)
        // With an empty context there is no dispatcher, so intercepted returns the started
        // continuation itself.
        assertSame(started, NetworkKt.intercepted(started))
        started.resumeWith(Result.success(Unit))
        // The block runs on the calling thread inside resumeWith and completes without suspending.
        assertEquals(Thread.currentThread().name, outcome!!.getOrThrow())
        val own = Continuation<Any?>(EmptyCoroutineContext) {}
        val builder = object : BaseContinuation() {
            override fun create(receiver: Any?, completion: Continuation<Any?>) = own
            override fun invoke(receiver: Any?, completion: Any?): Any? = null
        }
        // A block that is a BaseContinuation is started through its own create, and that result is
        // returned as is.
        assertSame(own, NetworkKt.createCoroutine(completion, completion, builder))
    }

    @Test
    fun rangesAndBounds() {
        assertEquals(IntStepSpan(1, 9, 3), NetworkKt.withStep(IntSpan(1, 9, 1), 3))
        // The step keeps the span's direction: a descending span with step 2 becomes step -2.
        assertEquals(IntStepSpan(9, 1, -2), NetworkKt.withStep(IntSpan(9, 1, -1), 2))
        assertEquals(IntSpan(0, 4, 1), NetworkKt.rangeUntil(0, 5))
        assertEquals(10, NetworkKt.clampInt(15, 0, 10))
        assertEquals(-1L, NetworkKt.clampLong(-5L, -1L, 3L))
        // toIndex equal to the size is allowed; only a larger toIndex throws.
        NetworkKt.checkToIndex(3, 3)
        assertEquals("bad", assertThrows(IllegalArgumentException::class.java) { NetworkKt.throwIllegalArgument("bad") }.message)
        // -1 read as unsigned is 2^64 - 1, which as a Double is 1.8446744073709552E19.
        assertEquals(1.8446744073709552E19, NetworkKt.unsignedToDouble(-1L), 0.0)
    }

    @Test
    fun rangeAndBoundErrors() {
        val empty = "Cannot coerce value to an empty range: maximum"
        for (clamp in listOf<() -> Any>({ NetworkKt.clampInt(0, 1, 0) }, { NetworkKt.clampLong(0, 1, 0) },
            { NetworkKt.clampFloat(0f, 1f, 0f) }, { NetworkKt.clampDouble(0.0, 1.0, 0.0) })) {
            // A minimum above the maximum fails the same way for Int, Long, Float and Double.
            assertTrue(assertThrows(IllegalArgumentException::class.java) { clamp() }.message!!.startsWith(empty))
        }
        assertThrows(IllegalArgumentException::class.java) { NetworkKt.withStep(IntSpan(1, 9, 1), 0) }
        // No Int lies below Int.MIN_VALUE, so the shared EMPTY span comes back.
        assertSame(IntSpan.EMPTY, NetworkKt.rangeUntil(0, Int.MIN_VALUE))
        assertThrows(IndexOutOfBoundsException::class.java) { NetworkKt.checkToIndex(4, 3) }
    }

    @Test
    fun collectionText() {
        val items = arrayOfNulls<Any?>(4)
        val collection = object : AbstractCollection<Any?>() {
            override val size = 3
            override fun iterator() = items.drop(1).iterator()
            // Prints three items from offset 1, so items[0] is skipped, the null shows as "null",
            // and the collection's reference to itself shows as "(this Collection)" instead of
            // recursing.
            override fun toString() = NetworkKt.arrayToString(items, 1, size, this)
        }
        items[0] = "skipped"
        items[1] = 1
        items[3] = collection
        assertEquals("[1, null, (this Collection)]", collection.toString())
    }

    @Test
    fun lineBreakText() {
        // Each of the three fields is printed by name from the one packed value.
        assertEquals(
            "LineBreak(strategy=Strategy.HighQuality, strictness=Strictness.Normal, wordBreak=WordBreak.Phrase)",
            NetworkKt.lineBreakToString(0x020302),
        )
    }

    @Test
    fun lineBreakInvalidValues() {
        // A field whose packed part is out of range prints "Invalid" instead of throwing, while
        // the other fields still print normally.
        assertEquals(
            "LineBreak(strategy=Invalid, strictness=Strictness.Strict, wordBreak=Invalid)",
            NetworkKt.lineBreakToString(0x030405),
        )
        assertEquals(
            "LineBreak(strategy=Strategy.Unspecified, strictness=Invalid, wordBreak=WordBreak.Unspecified)",
            NetworkKt.lineBreakToString(0x01000900),
        )
    }

    @Test
    fun minLinesCacheReuse() {
        // MinLinesCache.last is shared between tests, so it is cleared first.
        MinLinesCache.last = null
        val resolver = object : FontResolver {}
        val density = DensityValues(2f, 1f)
        val full = TextStyleData(0xFFFF0000L shl 32, TextUnits.sp(20f), FontWeights.TITLE_WEIGHT, TextUnits.sp(24f), Direction.Ltr)
        val created = NetworkKt.resolveMinLinesCache(null, Direction.Ltr, full, density, resolver)
        assertEquals(full, created.style)
        assertSame(created, MinLinesCache.last)
        // A cache with the same direction and style is reused even though the density changed.
        assertSame(created, NetworkKt.resolveMinLinesCache(created, Direction.Ltr, full, DensityValues(2f, 1.5f), resolver))
        // With no previous cache passed in, the lookup falls back to MinLinesCache.last.
        assertSame(created, NetworkKt.resolveMinLinesCache(null, Direction.Ltr, full, density, resolver))
        val other = NetworkKt.resolveMinLinesCache(created, Direction.Rtl, TextStyleData(), density, resolver)
        // A changed direction builds a new cache, and the default style's font size is resolved to
        // 14 sp.
        assertEquals(TextUnits.sp(14f), other.style.fontSize)
        assertEquals(Direction.Rtl, other.style.textDirection)
        assertSame(other, MinLinesCache.last)
    }

    @Test
    fun saveableValues() {
        var expected = ""
        val providers = HashMap<String, () -> Any?>()
        val registry = object : StateRegistry {
            // The registry restores a value only for the key the group produces: its compound key
            // hash in base 36.
            override fun consumeRestored(key: String): Any? = "restored".takeIf { key == expected }

            override fun registerProvider(key: String, provider: () -> Any?): () -> Unit {
                providers[key] = provider
                return {}
            }
        }
        val composer = UiComposer(CompositionContext(EmptyCoroutineContext))
        // Two compositions on one composer: the first must restore the value and the second must
        // remember it, never calling the "fresh" factory.
        val values = List(2) {
            var value: Any? = null
            composer.compose(mapOf(StateRegistryLocal.LOCAL to registry)) {
                it.startReplaceGroup(1295)
                expected = it.compoundKeyHash.toString(36)
                value = NetworkKt.rememberSaveableValue(arrayOf(), null, { "fresh" }, it, 0, 2)
                it.endGroup(false)
            }
            value
        }
        // Restored on the first composition, remembered on the next, and registered under the same key.
        assertEquals(listOf("restored", "restored"), values)
        assertEquals("restored", providers.getValue(expected)())
        assertTrue(NetworkKt.unsupportedSaveMessage(42).startsWith("42 cannot be saved using the current SaveableStateRegistry."))
    }

    @Test
    fun scrollCandidates() {
        // A node is a scroll candidate only when it has a scroll action and a nonzero scroll
        // range.
        val scrolls = mapOf<Any, Any?>(SemanticsActions.SCROLL_BY to { _: Any?, _: Any? -> null }, SemanticsKeys.SCROLL_RANGE to AxisRange { 50f })
        fun node(coordinator: NodeCoordinator?, entries: Map<Any, Any?> = emptyMap(), vararg children: SemanticsNodeData) =
            SemanticsNodeData(children.toList(), SemanticsConfig(entries), coordinator)
        val listBox = NodeCoordinator(null, 0f, 10f, 100f, 80f)
        // The inner box's position is relative to the list box. Offset by the list's (0, 10) and
        // rounded, it gives the bounds (5, 15, 55, 35) asserted below.
        val innerBox = NodeCoordinator(listBox, 5f, 5.4f, 50f, 20f)
        val pagerBox = NodeCoordinator(null, 0f, 0f, 100f, 10f)
        val inner = node(innerBox, scrolls)
        val list = node(listBox, scrolls, inner)
        val pager = node(pagerBox, scrolls)
        // The last three children must be left out: one is invisible, one has a zero range, and
        // one is only 0.4 wide.
        val root = node(
            NodeCoordinator(null, 0f, 0f, 100f, 100f), emptyMap(),
            list,
            node(pagerBox, emptyMap(), pager),
            node(pagerBox, scrolls + (SemanticsKeys.INVISIBLE to Unit)),
            node(pagerBox, scrolls + (SemanticsKeys.SCROLL_RANGE to AxisRange { 0f })),
            node(NodeCoordinator(null, 0f, 0f, 0.4f, 10f), scrolls),
        )
        val found = mutableListOf<ScrollCandidate>()
        NetworkKt.collectScrollCandidates(root, 0, found)
        // The depth counts scrollable ancestors: pager is nested two levels down but has depth 1,
        // and inner inside list has depth 2.
        assertEquals(
            listOf(
                ScrollCandidate(pager, 1, IntBounds(0, 0, 100, 10), pagerBox),
                ScrollCandidate(list, 1, IntBounds(0, 10, 100, 90), listBox),
                ScrollCandidate(inner, 2, IntBounds(5, 15, 55, 35), innerBox),
            ),
            found,
        )
        // A node with no coordinator cannot be measured and throws.
        assertThrows(IllegalStateException::class.java) {
            NetworkKt.collectScrollCandidates(node(null, emptyMap(), node(null)), 0, found)
        }
    }

    @Test
    fun classLookups() {
        assertSame(String::class.java, NetworkKt.javaClassOf(String::class as ClassBasedDeclarationContainer))
        // Kotlin's Int maps to the boxed Integer, while a class that is already a reference type
        // comes back unchanged.
        assertSame(Integer::class.java, NetworkKt.boxedJavaClass(Int::class))
        assertSame(String::class.java, NetworkKt.boxedJavaClass(String::class))
    }

    @Test
    fun roundedCorners() {
        val round = NetworkKt.packFloats(4f, 4f)
        // Corners count as uniformly rounded only when all four packed radii are equal and the x
        // and y parts match.
        assertTrue(NetworkKt.isUniformRounded(RoundedBounds(round, round, round, round)))
        assertFalse(NetworkKt.isUniformRounded(RoundedBounds(round, round, NetworkKt.packFloats(4f, 2f), round)))
        val elliptic = NetworkKt.packFloats(4f, -2f)
        // Four identical corners whose x and y parts differ are still not uniform.
        assertFalse(NetworkKt.isUniformRounded(RoundedBounds(elliptic, elliptic, elliptic, elliptic)))
    }
}
