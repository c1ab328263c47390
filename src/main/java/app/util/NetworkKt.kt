/*
 * Mixes socket callbacks, IPv4 and TLS helpers, coroutine-context utilities, numeric clamps and
 * formatting, text spans and the composable screens of a VPN client, all as static functions on
 * one companion. The UI path starts in vpnScreen, which turns the model's state flow into a
 * remembered snapshot state, picks a dark or light color set and passes the content lambda to
 * ThemeProvider. connectionPanel stacks statusBadge, the title and status texts, transportInfo,
 * action buttons and legalNoticesButton; statusBadge in turn draws two spinnerRing calls. Every
 * composable brackets its work between startRestartGroup and endRestartGroup and then stores a
 * restart lambda that repeats the call with the same arguments. The vector icons are built on
 * first use and kept in static fields, so they are built once and then shared by every later
 * composition.
 */
@file:Suppress("UNCHECKED_CAST")

package app.util

import android.content.Context
import android.content.res.Configuration
import android.text.Spannable
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.View
import androidx.compose.foundation.BorderModifierNodeElement
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.BoxScopeInstance
import androidx.compose.foundation.layout.FillWholeMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.ui.graphics.graphicsLayer
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import alignment.TextAlignment
import animation.Animations
import animation.Easings
import animation.TweenSpec
import app.vpn.R
import app.vpn.ui.AppLambda
import app.vpn.ui.ButtonComposables
import app.vpn.ui.ConnectionPhases
import app.vpn.ui.DialogButtonContent
import app.vpn.ui.LegalNotice
import app.vpn.ui.NoticeTextContent
import app.vpn.ui.PanelRestart
import app.vpn.ui.PermissionEffect
import app.vpn.ui.RingRestart
import app.vpn.ui.ScreenContent
import app.vpn.ui.ScreenRestart
import app.vpn.ui.StateSetter
import app.vpn.ui.VpnScreenModel
import app.vpn.ui.VpnUiState
import callbacks.ValueLambda
import capture.CandidateList
import capture.ScrollCandidate
import collections.BaseCollection
import common.CollectionUtils
import composable.LambdaFactory
import continuations.BaseContinuation
import continuations.ContinuationBase
import dispatch.Dispatcher
import dispatchimpl.DispatchedTask
import fonts.FontResolver
import fonts.FontWeights
import geometry.CornerRadii
import geometry.RoundedBounds
import graphics.ColorMath
import graphics.GraphicsColors
import graphics.SolidBrush
import http.CipherSuiteInfo
import http.HandshakeInfo
import http.ResponseData
import http.SocketChannel
import io.BufferCursor
import java.io.IOException
import java.net.Inet4Address
import java.net.InetAddress
import java.security.cert.Certificate
import java.util.Arrays
import java.util.Locale
import javax.net.ssl.SSLPeerUnverifiedException
import javax.net.ssl.SSLSession
import kotlin.coroutines.Continuation
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.jvm.internal.ClassBasedDeclarationContainer
import kotlin.jvm.internal.ClassReference
import kotlin.math.roundToInt
import kotlin.reflect.KClass
import layout.Arrangements
import layout.BoxLayout
import layout.ColumnPolicy
import layout.LayoutLambda
import layout.RowPolicy
import layout.SpacedArrangement
import layout.SpacerLayout
import lifecycleui.LifecycleLocals
import lifecycleui.RepeatOnLifecycleBlock
import material.ButtonColorDefaults
import material.ColorSchemeLocal
import material.Components
import material.IconComposable
import material.ProgressIndicator
import material.TextComposable
import material.ThemeColors
import material.ThemeProvider
import material.TypeScale
import material.TypographyLocal
import net.hivetechnology.o20010_06.vpn.NativeBridge
import netutil.Ipv4Subnet
import node.NodeOps
import platform.AndroidLocals
import platform.NodeChecks
import ranges.IntSpan
import ranges.IntStepSpan
import res.StringResources
import runtime.ComposerSlots
import runtime.KeyHashUpdater
import runtime.LaunchedTask
import runtime.ProduceStateTask
import runtime.RuntimeEffects
import runtime.SnapshotState
import runtime.StatePolicy
import runtime.UiComposer
import runtime.VectorPathBuilder
import saveable.DefaultSavers
import saveable.SaveableHolder
import saveable.SaveableHolderUpdate
import saveable.StateRegistry
import saveable.StateRegistryLocal
import saveable.StateSaver
import savedstate.StateRegistryOwner
import savedstate.ViewTreeLookups
import semantics.AxisRange
import semantics.SemanticsActions
import semantics.SemanticsKeys
import semantics.SemanticsNodeData
import sequences.SequenceOps
import shape.CornerShapes
import shared.Utilities
import strings.ArgRestartLambda
import support.NodeHelpers
import support.ResourceHelpers
import tasks.QueuedTask
import tasks.TaskQueue
import tasks.TaskRunner
import textlayout.MinLinesCache
import textstyle.TextStyleData
import tokens.DarkColorTokens
import ui.Alignments
import ui.BaseModifier
import ui.ModifierUtils
import unit.DensityInfo
import unit.DensityValues
import unit.Direction
import unit.IntBounds
import unit.TextUnitTypes
import unit.TextUnits
import vector.ReflectiveCurveNode
import vector.VectorBuilder
import vector.VectorImage
import vectors.GrowableVector
import websocket.SocketSession

/**
 * Subclasses supply the four socket callbacks; the companion's functions are independent of any
 * instance and never call these callbacks themselves.
 */
abstract class NetworkKt {

    abstract fun onMessage(channel: SocketChannel, text: String)

    /**
     * Unlike the other three callbacks, this one receives the session instead of a channel,
     * together with the exception and the response that came with the failure.
     */
    abstract fun onFailure(session: SocketSession, error: Exception, response: ResponseData)

    abstract fun onClosing(channel: SocketChannel, reason: String)

    abstract fun onOpen(channel: SocketChannel, response: ResponseData)

    companion object {
        // A const val is inlined into Kotlin callers when they compile, so changing it only
        // reaches callers that are rebuilt.
        const val VERSION_CODE: Int = 66305

        // Cached "Outlined.WarningAmber" vector, built on first use
        @JvmField
        var warningIcon: VectorImage? = null

        // Works for a context holding one element: removing that element's own key leaves
        // EmptyCoroutineContext, and any other key leaves the element unchanged.
        @JvmStatic
        fun minusKey(element: CoroutineContext.Element, key: CoroutineContext.Key<*>): CoroutineContext {
            return if (element.key == key) EmptyCoroutineContext else element
        }

        @JvmStatic
        fun networkOf(address: Inet4Address?, prefixLength: Int): Ipv4Subnet? {
            if (address != null && prefixLength >= 0 && prefixLength < 33) {
                // A Long holds the 32-bit value so the high bit never turns it negative while
                // shifting and masking.
                var value = 0L
                // Prefix 24 shifts 0xffffffff left by 8 to 0xffffffff00 and the final mask trims
                // it to 0xffffff00; prefix 0 gives mask 0, so every address maps to 0.0.0.0.
                val mask = if (prefixLength == 0) 0L else (0xffffffffL shl (32 - prefixLength)) and 0xffffffffL
                val bytes = address.address
                for (byte in bytes) {
                    // Java bytes are signed, so 192 arrives as -64; masking with 0xff restores 192
                    // before it is shifted into place, most significant byte first.
                    value = (value shl 8) or (byte.toLong() and 0xffL)
                }
                val network = value and mask
                // Splits the network value back into four big-endian bytes; toByte keeps only the
                // low 8 bits of each shifted value, and a four-byte array passed to getByAddress
                // yields an Inet4Address.
                val networkAddress = InetAddress.getByAddress(
                    byteArrayOf(
                        (network shr 24).toInt().toByte(),
                        (network shr 16).toInt().toByte(),
                        (network shr 8).toInt().toByte(),
                        network.toInt().toByte(),
                    )
                ) as Inet4Address
                // The subnet keeps both the network address object and its numeric value, so
                // callers can compare numbers without converting again.
                return Ipv4Subnet(networkAddress, prefixLength, network)
            }
            return null
        }

        // Accepts only dotted-decimal text with exactly four parts, each 0..255, and returns null
        // on anything else instead of throwing.
        @JvmStatic
        fun parseIpv4(text: String): Inet4Address? {
            // split keeps empty pieces, so "1.2.3.4." yields five parts and "1.2.3" three; both
            // fail the size check.
            val parts = text.split('.')
            if (parts.size == 4) {
                val bytes = ByteArray(4)
                for ((index, part) in parts.withIndex()) {
                    // Rejects empty parts such as the middle of "1..2.3".
                    if (part.length == 0) {
                        return null
                    }
                    for (i in 0 until part.length) {
                        // Requiring digits only keeps out signs and spaces, so "+5" or "-1" never
                        // reach toIntOrNull, which would otherwise parse a sign.
                        if (!Character.isDigit(part[i])) {
                            return null
                        }
                    }
                    val number = part.toIntOrNull()
                    // Values of 256 or more are rejected; leading zeros are read as decimal, so
                    // "010" gives 10.
                    if (number == null || number < 0 || number >= 256) {
                        return null
                    }
                    // 200 is stored as the signed byte -56, which still carries the same bit
                    // pattern.
                    bytes[index] = number.toByte()
                }
                // Given a raw byte array, getByAddress builds the address without a name lookup.
                return InetAddress.getByAddress(bytes) as Inet4Address
            }
            return null
        }

        @JvmStatic
        fun permitsRequestBody(method: String): Boolean {
            // The comparison is case-sensitive: only the exact strings "GET" and "HEAD" return
            // false, so "get" or "DELETE" return true.
            return method != "GET" && method != "HEAD"
        }

        @JvmStatic
        fun plusContext(element: CoroutineContext.Element, context: CoroutineContext): CoroutineContext {
            // Adding an element to an empty context just yields the element, skipping the fold.
            if (context === EmptyCoroutineContext) {
                return element
            }
            // Folds every entry of the context into an accumulator that starts as the element;
            // AppLambda(4) is the combining step, and its result is cast back to a context.
            return context.fold<Any?>(element, AppLambda(4)) as CoroutineContext
        }

        // Returns a value that survives recomposition and, through the registry, saved-state
        // restore, unless the inputs change. Two remembered slots are used in fixed order: the
        // SaveableHolder first, then the update action, so both reads must happen on every call.
        @JvmStatic
        fun rememberSaveableValue(
            inputs: Array<Any?>,
            saver: StateSaver?,
            init: () -> Any?,
            composer: UiComposer,
            changed: Int,
            defaults: Int,
        ): Any? {
            // Bit 2 of defaults marks the saver argument as omitted, in which case
            // DefaultSavers.AUTO replaces whatever was passed.
            val actualSaver = if ((defaults and 2) != 0) DefaultSavers.AUTO else saver
            // The registry key is the compound key hash in base 36; a hash of 1000 becomes "rs"
            // (27 × 36 + 28).
            val key = composer.compoundKeyHash.toString(36)
            // A null registry means nothing can be restored and the value always starts from init.
            val registry = composer.consume(StateRegistryLocal.LOCAL) as StateRegistry?
            var holderValue = composer.rememberedValue()
            var value: Any? = null
            val empty = ComposerSlots.EMPTY
            // Only on the first composition at this position, when the slot is still EMPTY, is a
            // holder created and a restore attempted.
            if (holderValue === empty) {
                val restored = if (registry != null) {
                    val saved = registry.consumeRestored(key)
                    // When the registry has a saved entry, the saver must be non-null here,
                    // because !! throws otherwise.
                    if (saved != null) actualSaver!!.restore(saved) else null
                } else {
                    null
                }
                // A restore that returns null falls back to init, just as a missing entry does.
                val initial = restored ?: init()
                val created = SaveableHolder(actualSaver, registry, key, initial, inputs)
                composer.updateRememberedValue(created)
                holderValue = created
            }
            val holder = holderValue as SaveableHolder
            // Arrays.equals compares the inputs element by element; when any input differs from
            // the ones stored in the holder, the held value is ignored and init supplies a fresh
            // one.
            if (Arrays.equals(inputs, holder.inputs)) {
                value = holder.value
            }
            // A held value of null is treated like no value, so init runs again on such
            // compositions.
            if (value == null) {
                value = init()
            }
            // The non-short-circuiting or makes every one of the six change checks run on every
            // pass, so the sequence of checks stays the same whether or not an earlier one reports
            // a change.
            val anyChanged = composer.changedInstance(holder) or composer.changedInstance(actualSaver) or
                composer.changedInstance(registry) or composer.changed(key) or
                composer.changedInstance(value) or composer.changedInstance(inputs)
            var update = composer.rememberedValue()
            // The update action is rebuilt whenever the holder, saver, registry, key, value or
            // inputs changed, or on the first pass; otherwise the stored one is reused.
            if (anyChanged || update === empty) {
                val updateAction = SaveableHolderUpdate(holder, actualSaver, registry, key, value, inputs)
                composer.updateRememberedValue(updateAction)
                update = updateAction
            }
            // The update action is handed to RuntimeEffects.sideEffect instead of being invoked
            // here, so the holder is updated through that effect after the value is returned.
            RuntimeEffects.sideEffect(update as () -> Unit, composer)
            return value
        }

        @JvmStatic
        fun setColorSpan(spannable: Spannable, color: Long, start: Int, end: Int) {
            // An unspecified color adds no span at all; otherwise the packed color is converted to
            // an ARGB int. SPAN_EXCLUSIVE_EXCLUSIVE leaves text inserted at either boundary
            // unstyled.
            if (color != GraphicsColors.UNSPECIFIED) {
                spannable.setSpan(
                    ForegroundColorSpan(ColorMath.toArgb(color)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
                )
            }
        }

        @JvmStatic
        fun setFontSizeSpan(spannable: Spannable, fontSize: Long, density: DensityInfo, start: Int, end: Int) {
            // Only SP and EM sizes produce a span; any other unit type returns with the text
            // unchanged.
            val type = TextUnits.typeOf(fontSize)
            if (TextUnitTypes.same(type, TextUnits.SP)) {
                // SP sizes become absolute pixels: a size that converts to 31.5 px rounds to 32,
                // and the false flag tells AbsoluteSizeSpan the number is in pixels.
                spannable.setSpan(
                    AbsoluteSizeSpan(density.sizeToPx(fontSize).roundToInt(), false), start, end,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
                )
                return
            }
            if (TextUnitTypes.same(type, TextUnits.EM)) {
                // EM sizes scale relative to the surrounding text, so 1.5em becomes a 1.5
                // multiplier.
                spannable.setSpan(
                    RelativeSizeSpan(TextUnits.valueOf(fontSize)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
                )
            }
        }

        @JvmStatic
        fun withStep(range: IntSpan, step: Int): IntStepSpan {
            // A zero or negative step is rejected; direction is taken from the range, not from the
            // sign of step.
            if (step <= 0) {
                throw IllegalArgumentException("Step must be positive, was: $step.")
            }
            // A descending range keeps descending: a range from 10 to 1 with step -1 given step 3
            // becomes first 10, last 1, step -3.
            val newStep = if (range.step <= 0) -step else step
            return IntStepSpan(range.first, range.last, newStep)
        }

        // Always throws, so callers can use it where a value is expected without building the
        // exception themselves.
        @JvmStatic
        fun throwIllegalArgument(message: String) {
            throw IllegalArgumentException(message)
        }

        // Decodes a packed line-break setting into readable text, one byte per field; bits above
        // 23 are ignored.
        @JvmStatic
        fun lineBreakToString(mask: Int): String {
            val builder = StringBuilder("LineBreak(strategy=")
            // The low byte is the strategy; values outside 0..3 print as "Invalid".
            val strategy = mask and 0xff
            // Starts as "Invalid" so word-break values other than 0, 1 or 2 keep that text.
            var wordBreakName = "Invalid"
            builder.append(
                when (strategy) {
                    1 -> "Strategy.Simple"
                    2 -> "Strategy.HighQuality"
                    3 -> "Strategy.Balanced"
                    0 -> "Strategy.Unspecified"
                    else -> "Invalid"
                }
            ).append(", strictness=")
            // The second byte is the strictness, 0..4; for example mask 0x010302 has strategy 2,
            // strictness 3 and word break 1.
            val strictness = (mask shr 8) and 0xff
            builder.append(
                when (strictness) {
                    1 -> "Strictness.None"
                    2 -> "Strictness.Loose"
                    3 -> "Strictness.Normal"
                    4 -> "Strictness.Strict"
                    0 -> "Strictness.Unspecified"
                    else -> "Invalid"
                }
            ).append(", wordBreak=")
            // The third byte is the word break; the example mask 0x010302 ends as
            // "LineBreak(strategy=Strategy.HighQuality, strictness=Strictness.Normal,
            // wordBreak=WordBreak.None)".
            val wordBreak = (mask shr 16) and 0xff
            if (wordBreak == 1) {
                wordBreakName = "WordBreak.None"
            } else if (wordBreak == 2) {
                wordBreakName = "WordBreak.Phrase"
            } else if (wordBreak == 0) {
                wordBreakName = "WordBreak.Unspecified"
            }
            return builder.append(wordBreakName).append(')').toString()
        }

        // XORs every byte the cursor can reach with the key, repeating the key cyclically across
        // segment boundaries; applying it twice with the same key restores the original bytes.
        @JvmStatic
        fun toggleMask(cursor: BufferCursor, key: ByteArray) {
            val keyLength = key.size
            // keyIndex survives from one segment to the next, so a 4-byte key over a 6-byte
            // segment uses key bytes 0,1,2,3,0,1 and the next segment starts at key byte 2.
            var keyIndex = 0
            var offset: Long
            do {
                val data = cursor.data
                var position = cursor.start
                val end = cursor.end
                // A segment with no backing array is skipped, but the key position is not advanced
                // for it.
                if (data != null) {
                    while (position < end) {
                        // The modulo keeps the index inside the key; an empty key makes it divide
                        // by zero and throw ArithmeticException on the first byte.
                        val index = keyIndex % keyLength
                        data[position] = (data[position].toInt() xor key[index].toInt()).toByte()
                        position++
                        keyIndex = index + 1
                    }
                }
                val current = cursor.offset
                val buffer = cursor.buffer!!
                // Throws IllegalStateException when the cursor offset sits exactly at the buffer's
                // size.
                if (current == buffer.size) {
                    throw IllegalStateException("no more bytes")
                }
                // The next seek target is 0 when the offset is -1, otherwise the current offset
                // plus this segment's length, e.g. offset 0 with an 8192-byte segment seeks to
                // 8192; the loop ends when seek returns -1.
                offset = cursor.offset
            } while (cursor.seek(if (offset == -1L) 0L else offset + (cursor.end - cursor.start)) != -1)
        }

        @JvmStatic
        fun unsignedToDouble(value: Long): Double {
            return (value ushr 11).toDouble() * 2048 + (value and 0x7ffL)
        }

        @JvmStatic
        fun rangeUntil(start: Int, end: Int): IntSpan {
            // When end is Int.MIN_VALUE, end - 1 would wrap to Int.MAX_VALUE and describe a huge
            // range, so an empty range is returned instead.
            if (end <= Int.MIN_VALUE) {
                return IntSpan.EMPTY
            }
            // The end is exclusive: rangeUntil(0, 5) covers 0..4 with step 1.
            return IntSpan(start, end - 1, 1)
        }

        // Walks the semantics tree depth-first and records every visible, non-empty node that can
        // scroll, with its depth and integer bounds. Nodes in between that cannot scroll do not
        // raise the depth; only a scrollable node passes depth + 1 to its own subtree.
        @JvmStatic
        fun collectScrollCandidates(node: SemanticsNodeData, depth: Int, candidates: CandidateList) {
            // The vector serves as a stack with room for 16 nodes at first; nodes are popped from
            // its end, so the last child pushed is visited first.
            val queue = GrowableVector(arrayOfNulls<SemanticsNodeData>(16))
            var children = node.children(false, false)
            outer@ while (true) {
                // Each pass of the outer loop pushes the pending children on top of whatever is
                // still queued.
                queue.addAll(queue.size, children)
                while (queue.isNotEmpty()) {
                    val child = queue.removeAt(queue.size - 1)
                    val visible = NodeChecks.isVisible(child)
                    val entries = child.config.entries
                    // Nodes that are not visible, or carry the INVISIBLE key, are dropped together
                    // with their whole subtree.
                    if (visible && !entries.containsKey(SemanticsKeys.INVISIBLE)) {
                        // Every visible node must have a coordinator; a missing one throws through
                        // throwIllegalState.
                        val coordinator = child.coordinator()
                            ?: NodeHelpers.throwIllegalState("Expected semantics node to have a coordinator.")
                        val bounds = NodeHelpers.boundsInRoot(coordinator)
                        val left = Math.round(bounds.left)
                        val top = Math.round(bounds.top)
                        val right = Math.round(bounds.right)
                        val bottom = Math.round(bounds.bottom)
                        val intBounds = IntBounds(left, top, right, bottom)
                        // Bounds are rounded to whole pixels first, so a node with zero width or
                        // height after rounding is dropped together with its subtree.
                        if (left < right && top < bottom) {
                            val scrollAction = entries[SemanticsActions.SCROLL_BY] as Function2<*, *, *>?
                            val range = entries[SemanticsKeys.SCROLL_RANGE] as AxisRange?
                            if (scrollAction != null && range != null && range.maxValue() > 0.0f) {
                                val nextDepth = depth + 1
                                candidates.add(ScrollCandidate(child, nextDepth, intBounds, coordinator))
                                // The subtree of a candidate is searched by recursion with the
                                // increased depth, so its children are not pushed onto this stack.
                                collectScrollCandidates(child, nextDepth, candidates)
                                continue
                            }
                            // A non-scrollable node contributes its children, which the outer loop
                            // then pushes before popping resumes; the walk returns once the stack
                            // empties.
                            children = child.children(false, false)
                            continue@outer
                        }
                    }
                }
                return
            }
        }

        @JvmStatic
        fun vpnScreen(
            model: VpnScreenModel,
            onPendingRequest: () -> Unit,
            contentAction: () -> Unit,
            composer: UiComposer,
            changed: Int,
        ) {
            // Each parameter takes two bits of dirty: 2 or 4 for model, 16 or 32 for
            // onPendingRequest, 128 or 256 for contentAction, where the higher value of each pair
            // means the argument differs from the last composition.
            composer.startRestartGroup(1247859834)
            val dirty = (if (composer.changedInstance(model)) 4 else 2) or changed or
                (if (composer.changedInstance(onPendingRequest)) 32 else 16) or
                (if (composer.changedInstance(contentAction)) 256 else 128)
            // With all three unchanged and bit 0 clear, dirty & 0x93 equals 0x92 (2 + 16 + 128)
            // and the body is skipped; a changed model gives 4 + 16 + 128 = 0x94, masked to 0x90,
            // so the body runs.
            if ((dirty and 0x93) == 0x92 && composer.isSkipping()) {
                composer.skipToGroupEnd()
            } else {
                // These four keys decide when the collection task restarts: the flow, the
                // lifecycle, the minimum state and the collection context.
                val keys = arrayOfNulls<Any>(4)
                val stateFlow = model.stateFlow
                val lifecycleOwner = composer.consume(LifecycleLocals.OWNER) as LifecycleOwner
                keys[0] = stateFlow
                // The flow's current value seeds the state, so the first frame already has data
                // before any collection runs.
                val initialValue = stateFlow.state.value
                val lifecycle = lifecycleOwner.lifecycle
                keys[1] = lifecycle
                val minState = Lifecycle.State.STARTED
                keys[2] = minState
                val collectContext = EmptyCoroutineContext
                keys[3] = collectContext
                // The collector is rebuilt only when the lifecycle, the STARTED threshold, the
                // context or the flow changes; otherwise the stored instance is reused.
                val collectorChanged = composer.changedInstance(lifecycle) or composer.changed(minState) or
                    composer.changedInstance(collectContext) or composer.changedInstance(stateFlow)
                var collector = composer.rememberedValue()
                val empty = ComposerSlots.EMPTY
                if (collectorChanged || collector === empty) {
                    collector = RepeatOnLifecycleBlock(lifecycle, minState, collectContext, stateFlow, null)
                    composer.updateRememberedValue(collector)
                }
                val collectBlock = collector as (Any?, Any?) -> Any?
                var produced = composer.rememberedValue()
                // The snapshot state is created once at this position and never replaced, even
                // when the flow changes; later values are written into it by the producer.
                if (produced === empty) {
                    produced = RuntimeEffects.mutableState(initialValue, StatePolicy.STRUCTURAL)
                    composer.updateRememberedValue(produced)
                }
                val uiState = produced as SnapshotState
                val blockChanged = composer.changedInstance(collectBlock)
                var producer = composer.rememberedValue()
                // The producer depends only on the collector instance, so it is rebuilt exactly
                // when a new collector was made.
                if (blockChanged || producer === empty) {
                    producer = ProduceStateTask(collectBlock, uiState, null)
                    composer.updateRememberedValue(producer)
                }
                val produceBlock = producer as (Any?, Any?) -> Any?
                val effectContext = composer.parentContext.effectContext()
                var keysChanged = false
                // Each key is compared on every pass; the non-short-circuiting or keeps all four
                // comparisons running even after one reports a change.
                for (key in keys) {
                    keysChanged = keysChanged or composer.changed(key)
                }
                val launched = composer.rememberedValue()
                // A new LaunchedTask is stored whenever any key changed or on first composition,
                // carrying the parent's effect context and the producer.
                if (keysChanged || launched === empty) {
                    composer.updateRememberedValue(LaunchedTask(effectContext, produceBlock))
                }
                val colors: ThemeColors
                // Night mode is read from the platform configuration's uiMode bits, so the colors
                // switch with the system setting.
                if (((composer.consume(AndroidLocals.CONFIGURATION) as Configuration).uiMode and
                        Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
                ) {
                    val primary = ColorMath.fromArgb(4284200166L)
                    val surface = ColorMath.fromArgb(4280229922L)
                    val background = ColorMath.fromArgb(4279571991L)
                    // Dark mode passes three custom colors for primary, background and surface and
                    // the rest from DarkColorTokens; primary appears twice, in the first slot and
                    // again right after onSurfaceVariant.
                    colors = ThemeColors(
                        primary,
                        DarkColorTokens.onPrimary,
                        DarkColorTokens.primaryContainer,
                        DarkColorTokens.onPrimaryContainer,
                        DarkColorTokens.inversePrimary,
                        DarkColorTokens.secondary,
                        DarkColorTokens.onSecondary,
                        DarkColorTokens.secondaryContainer,
                        DarkColorTokens.onSecondaryContainer,
                        DarkColorTokens.tertiary,
                        DarkColorTokens.onTertiary,
                        DarkColorTokens.tertiaryContainer,
                        DarkColorTokens.onTertiaryContainer,
                        background,
                        DarkColorTokens.onBackground,
                        surface,
                        DarkColorTokens.onSurface,
                        DarkColorTokens.surfaceVariant,
                        DarkColorTokens.onSurfaceVariant,
                        primary,
                        DarkColorTokens.inverseSurface,
                        DarkColorTokens.inverseOnSurface,
                        DarkColorTokens.error,
                        DarkColorTokens.onError,
                        DarkColorTokens.errorContainer,
                        DarkColorTokens.onErrorContainer,
                        DarkColorTokens.outline,
                        DarkColorTokens.outlineVariant,
                        DarkColorTokens.scrim,
                        DarkColorTokens.surfaceBright,
                        DarkColorTokens.surfaceContainer,
                        DarkColorTokens.surfaceContainerHigh,
                        DarkColorTokens.surfaceContainerHighest,
                        DarkColorTokens.surfaceContainerLow,
                        DarkColorTokens.surfaceContainerLowest,
                        DarkColorTokens.surfaceDim,
                    )
                } else {
                    val primary = ColorMath.fromArgb(4279467201L)
                    // Light mode builds its set through lightColors from a custom primary, a
                    // second custom color, the light surface constant and an int color.
                    colors = ColorSchemeLocal.lightColors(
                        primary, ColorMath.fromArgb(4294112244L), GraphicsColors.SURFACE_LIGHT, -40962,
                    )
                }
                // The screen body is ScreenContent, wrapped by rememberLambda so the same lambda
                // instance survives recomposition; it receives the model, contentAction and the
                // live state.
                ThemeProvider.provide(
                    colors,
                    null,
                    null,
                    LambdaFactory.rememberLambda(-1224482010, ScreenContent(model, contentAction, uiState, 1), composer),
                    composer,
                    3072,
                )
                // pendingRequest is read from the current state on every composition, so the
                // effect below sees each new value.
                val pending = (uiState.value as VpnUiState).pendingRequest
                composer.startReplaceGroup(980937523)
                // (dirty & 0x70) == 32 means onPendingRequest was reported changed, so the effect
                // is rebuilt for a new callback or a new state holder.
                val effectChanged = composer.changed(uiState) or ((dirty and 0x70) == 32)
                var effect = composer.rememberedValue()
                if (effectChanged || effect === empty) {
                    effect = PermissionEffect(onPendingRequest, uiState, null)
                    composer.updateRememberedValue(effect)
                }
                val effectBlock = effect as (Any?, Any?) -> Any?
                composer.endGroup(false)
                // pending is passed as the effect's key, so the permission effect is launched
                // again whenever the pending request changes.
                RuntimeEffects.launchedEffect(composer, pending, effectBlock)
            }
            // A non-null scope means this group can be recomposed alone; ScreenRestart repeats the
            // call with the same arguments and the original changed flags.
            val scope = composer.endRestartGroup()
            if (scope != null) {
                scope.updateBlock = ScreenRestart(model, onPendingRequest, contentAction, changed)
            }
        }

        @JvmStatic
        fun header(changed: Int, composer: UiComposer) {
            composer.startRestartGroup(1908752960)
            if (changed == 0 && composer.isSkipping()) {
                composer.skipToGroupEnd()
            } else {
                val colorsLocal = ColorSchemeLocal.LOCAL
                val surface = (composer.consume(colorsLocal) as ThemeColors).surface
                // A full-width strip on the surface color, further modified by LayoutLambda(3, 1)
                // through composed, then padded 20 horizontally and 14 vertically.
                val headerModifier = ModifierUtils.composed(
                    FillWholeMaxWidth.background(surface, ColorMath.RECTANGLE),
                    LayoutLambda(3, 1),
                ).padding(horizontal = 20f, vertical = 14f)
                // A horizontal row with 12 units between children, centered vertically: logo on
                // the left, title column on the right.
                val rowPolicy =
                    RowPolicy.measurePolicy(SpacedArrangement(12f), Alignments.CENTER_VERTICALLY, composer, 54)
                val rowKeyHash = composer.compoundKeyHash
                val rowLocals = composer.currentLocalMap()
                val rowModifier = ModifierUtils.materialize(composer, headerModifier)
                val constructor = NodeOps.CONSTRUCTOR
                // Each layout node follows the same order: open a reusable node, create it on
                // first insertion or reuse the existing one, then set the measure policy, local
                // map, key hash and modifier; the key hash is written only when inserting or when
                // the stored hash differs.
                composer.startReusableNode()
                if (composer.inserting) {
                    composer.createNode(constructor)
                } else {
                    composer.useNode()
                }
                val setMeasurePolicy = NodeOps.SET_MEASURE_POLICY
                RuntimeEffects.set(composer, rowPolicy, setMeasurePolicy)
                val setLocalMap = NodeOps.SET_LOCAL_MAP
                RuntimeEffects.set(composer, rowLocals, setLocalMap)
                val setKeyHash = NodeOps.SET_KEY_HASH
                if (composer.inserting || composer.rememberedValue() != rowKeyHash) {
                    KeyHashUpdater.update(rowKeyHash, composer, rowKeyHash, setKeyHash)
                }
                val setModifier = NodeOps.SET_MODIFIER
                RuntimeEffects.set(composer, rowModifier, setModifier)
                val logo = ResourceHelpers.appLogoPainter(composer)
                val emptyModifier = BaseModifier.INSTANCE
                // The logo is drawn at 40 by 40 with an unspecified tint.
                IconComposable.drawPainter(
                    logo,
                    emptyModifier.size(40f),
                    GraphicsColors.UNSPECIFIED,
                    composer,
                    3504,
                )
                // The text column stacks the title and subtitle with 2 units between them,
                // start-aligned.
                val columnPolicy = ColumnPolicy.measurePolicy(SpacedArrangement(2f), Alignments.START, composer, 6)
                val columnKeyHash = composer.compoundKeyHash
                val columnLocals = composer.currentLocalMap()
                val columnModifier = ModifierUtils.materialize(composer, emptyModifier)
                composer.startReusableNode()
                if (composer.inserting) {
                    composer.createNode(constructor)
                } else {
                    composer.useNode()
                }
                RuntimeEffects.set(composer, columnPolicy, setMeasurePolicy)
                RuntimeEffects.set(composer, columnLocals, setLocalMap)
                if (composer.inserting || composer.rememberedValue() != columnKeyHash) {
                    KeyHashUpdater.update(columnKeyHash, composer, columnKeyHash, setKeyHash)
                }
                RuntimeEffects.set(composer, columnModifier, setModifier)
                // The title uses the title font weight; the subtitle below it uses the small body
                // style in the onSurfaceVariant color.
                TextComposable.text(
                    StringResources.stringResource(R.string.header_title, composer), null, 0L, 0L,
                    FontWeights.TITLE_WEIGHT, 0L, null, 0L, 0, false, 0, 0, null, composer, 196608, 131038,
                )
                val subtitle = StringResources.stringResource(R.string.header_subtitle, composer)
                val subtitleStyle = (composer.consume(TypographyLocal.LOCAL) as TypeScale).smallBody
                TextComposable.text(
                    subtitle, null, (composer.consume(colorsLocal) as ThemeColors).onSurfaceVariant, 0L, null, 0L,
                    null, 0L, 0, false, 0, 0, subtitleStyle, composer, 0, 65530,
                )
                // Closes the column node and then the row node; the order must mirror the two
                // startReusableNode calls or nodes would nest wrongly.
                composer.endGroup(true)
                composer.endGroup(true)
                // A divider follows the row in the outlineVariant color at 55% alpha.
                Components.divider(
                    null,
                    0.0f,
                    GraphicsColors.withAlpha(0.55f, (composer.consume(colorsLocal) as ThemeColors).outlineVariant),
                    composer,
                    0,
                )
            }
            val scope = composer.endRestartGroup()
            if (scope != null) {
                // The restart lambda is AppLambda(changed, 0); legalNoticesButton uses the same
                // type with 1 and 2.
                scope.updateBlock = AppLambda(changed, 0)
            }
        }

        @JvmStatic
        fun statusBadge(state: VpnUiState, composer: UiComposer, changed: Int) {
            val cornerAlignment = Alignments.CORNER
            composer.startRestartGroup(-365403304)
            // The state argument takes bits 1 and 2 (4 when changed, 2 when not); with changed 0
            // and an unchanged state the value is 2, masked with 3 it stays 2, so the badge is
            // skipped.
            if (((changed or (if (composer.changed(state)) 4 else 2)) and 3) == 2 && composer.isSkipping()) {
                composer.skipToGroupEnd()
            } else {
                // A 144-unit centered box holds two rotating rings, the logo tile and one optional
                // corner badge on top of each other.
                val outerSize = 144f
                val emptyModifier = BaseModifier.INSTANCE
                val outerModifier = emptyModifier.size(outerSize)
                val center = Alignments.CENTER
                val outerPolicy = BoxLayout.measurePolicy(center, false)
                val outerKeyHash = composer.compoundKeyHash
                val outerLocals = composer.currentLocalMap()
                val outerMaterialized = ModifierUtils.materialize(composer, outerModifier)
                val constructor = NodeOps.CONSTRUCTOR
                composer.startReusableNode()
                if (composer.inserting) {
                    composer.createNode(constructor)
                } else {
                    composer.useNode()
                }
                val setMeasurePolicy = NodeOps.SET_MEASURE_POLICY
                RuntimeEffects.set(composer, outerPolicy, setMeasurePolicy)
                val setLocalMap = NodeOps.SET_LOCAL_MAP
                RuntimeEffects.set(composer, outerLocals, setLocalMap)
                val setKeyHash = NodeOps.SET_KEY_HASH
                if (composer.inserting || composer.rememberedValue() != outerKeyHash) {
                    KeyHashUpdater.update(outerKeyHash, composer, outerKeyHash, setKeyHash)
                }
                val setModifier = NodeOps.SET_MODIFIER
                RuntimeEffects.set(composer, outerMaterialized, setModifier)
                // Passing defaults 4 makes clockwise fall back to true, so this 136-unit ring
                // turns clockwise once every 4800 ms; the next ring passes false with no default,
                // so it turns the other way every 3600 ms.
                spinnerRing(136f, 4800, false, composer, 54, 4)
                spinnerRing(100f, 3600, false, composer, 438, 0)
                // The inner tile is 76 units with the surfaceVariant color at 55% alpha and 8-unit
                // rounded corners; the logo inside is drawn at 54 units.
                val innerSize = emptyModifier.size(76f)
                val colorsLocal = ColorSchemeLocal.LOCAL
                val innerModifier = innerSize.background(
                    GraphicsColors.withAlpha(0.55f, (composer.consume(colorsLocal) as ThemeColors).surfaceVariant),
                    CornerShapes.rounded(8f),
                )
                val innerPolicy = BoxLayout.measurePolicy(center, false)
                val innerKeyHash = composer.compoundKeyHash
                val innerLocals = composer.currentLocalMap()
                val innerMaterialized = ModifierUtils.materialize(composer, innerModifier)
                composer.startReusableNode()
                if (composer.inserting) {
                    composer.createNode(constructor)
                } else {
                    composer.useNode()
                }
                RuntimeEffects.set(composer, innerPolicy, setMeasurePolicy)
                RuntimeEffects.set(composer, innerLocals, setLocalMap)
                if (composer.inserting || composer.rememberedValue() != innerKeyHash) {
                    KeyHashUpdater.update(innerKeyHash, composer, innerKeyHash, setKeyHash)
                }
                RuntimeEffects.set(composer, innerMaterialized, setModifier)
                val logo = ResourceHelpers.appLogoPainter(composer)
                IconComposable.drawPainter(
                    logo,
                    emptyModifier.size(54f),
                    GraphicsColors.UNSPECIFIED,
                    composer,
                    3504,
                )
                // Closes the inner tile, so the badge that follows is a child of the outer box and
                // can be aligned to its corner.
                composer.endGroup(true)
                val busy = state.busy
                val phase = state.phase
                // The badge is chosen in strict order: busy wins, then connected, then no badge
                // when there is no error and the phase is not failed, otherwise the error icon. A
                // state with an error, phase "connected" and busy false still shows the check.
                if (busy) {
                    composer.startReplaceGroup(1094485441)
                    // A 28-unit circle on the surface color with a 1-unit outlineVariant border,
                    // holding a 16-unit progress indicator with stroke 2.
                    val badgeSize = BoxScopeInstance.align(cornerAlignment).size(28f)
                    val badgeColor = (composer.consume(colorsLocal) as ThemeColors).surface
                    val circle = CornerShapes.CIRCLE
                    val badgeBackground = badgeSize.background(badgeColor, circle)
                    val borderColor = (composer.consume(colorsLocal) as ThemeColors).outlineVariant
                    val border = SolidBrush(borderColor)
                    val badgeModifier = badgeBackground.then(BorderModifierNodeElement(1f, border, circle))
                    val badgePolicy = BoxLayout.measurePolicy(center, false)
                    val badgeKeyHash = composer.compoundKeyHash
                    val badgeLocals = composer.currentLocalMap()
                    val badgeMaterialized = ModifierUtils.materialize(composer, badgeModifier)
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(constructor)
                    } else {
                        composer.useNode()
                    }
                    RuntimeEffects.set(composer, badgePolicy, setMeasurePolicy)
                    RuntimeEffects.set(composer, badgeLocals, setLocalMap)
                    if (composer.inserting || composer.rememberedValue() != badgeKeyHash) {
                        KeyHashUpdater.update(badgeKeyHash, composer, badgeKeyHash, setKeyHash)
                    }
                    RuntimeEffects.set(composer, badgeMaterialized, setModifier)
                    ProgressIndicator.circular(
                        emptyModifier.size(16f), 0L, 2f, 0L, 0, composer, 390,
                    )
                    // Closes the badge node first, then its replace group.
                    composer.endGroup(true)
                    composer.endGroup(false)
                } else if (phase == "connected") {
                    composer.startReplaceGroup(-430127820)
                    // The check icon is built on the first connected display and kept in
                    // NodeHelpers.checkCircleIcon, so later compositions skip the path building.
                    var icon = NodeHelpers.checkCircleIcon
                    if (icon == null) {
                        val builder = VectorBuilder("Outlined.CheckCircle", 24.0f, 24.0f, 24.0f, 24.0f, 0L, 0, false, 96)
                        val fill = SolidBrush(GraphicsColors.BLACK)
                        val path = VectorPathBuilder(3)
                        path.moveTo(12.0f, 2.0f)
                        path.curveTo(6.48f, 2.0f, 2.0f, 6.48f, 2.0f, 12.0f)
                        path.reflectiveCurveToRelative(4.48f, 10.0f, 10.0f, 10.0f)
                        path.reflectiveCurveToRelative(10.0f, -4.48f, 10.0f, -10.0f)
                        path.nodes.add(ReflectiveCurveNode(17.52f, 2.0f, 12.0f, 2.0f))
                        path.close()
                        path.moveTo(12.0f, 20.0f)
                        path.curveToRelative(-4.41f, 0.0f, -8.0f, -3.59f, -8.0f, -8.0f)
                        path.reflectiveCurveToRelative(3.59f, -8.0f, 8.0f, -8.0f)
                        path.reflectiveCurveToRelative(8.0f, 3.59f, 8.0f, 8.0f)
                        path.reflectiveCurveToRelative(-3.59f, 8.0f, -8.0f, 8.0f)
                        path.close()
                        path.moveTo(16.59f, 7.58f)
                        path.lineTo(10.0f, 14.17f)
                        path.lineToRelative(-2.59f, -2.58f)
                        path.lineTo(6.0f, 13.0f)
                        path.lineToRelative(4.0f, 4.0f)
                        path.lineToRelative(8.0f, -8.0f)
                        path.close()
                        VectorBuilder.addPath(builder, path.nodes, fill)
                        icon = builder.build()
                        NodeHelpers.checkCircleIcon = icon
                    }
                    // The check is drawn with a fixed ARGB tint inside a 28-unit surface-colored
                    // circle padded by 2.
                    val tint = ColorMath.fromArgb(4280657258L)
                    IconComposable.drawVector(
                        icon,
                        BoxScopeInstance.align(cornerAlignment).size(28f).background(
                            (composer.consume(colorsLocal) as ThemeColors).surface,
                            CornerShapes.CIRCLE,
                        ).padding(2f),
                        tint,
                        composer,
                        3120,
                        0,
                    )
                    composer.endGroup(false)
                } else if (state.error == null && phase != "failed") {
                    // The no-badge branch still opens and closes its own replace group, so each of
                    // the four outcomes keeps a distinct group key.
                    composer.startReplaceGroup(1094530741)
                    composer.endGroup(false)
                } else {
                    composer.startReplaceGroup(-429686907)
                    // The error icon is cached in ResourceHelpers.errorOutlineIcon, following the
                    // same build-once pattern as the check icon.
                    var icon = ResourceHelpers.errorOutlineIcon
                    if (icon == null) {
                        val builder = VectorBuilder("Outlined.ErrorOutline", 24.0f, 24.0f, 24.0f, 24.0f, 0L, 0, false, 96)
                        val fill = SolidBrush(GraphicsColors.BLACK)
                        val path = VectorPathBuilder(3)
                        path.moveTo(11.0f, 15.0f)
                        path.horizontalLineToRelative(2.0f)
                        path.verticalLineToRelative(2.0f)
                        path.horizontalLineToRelative(-2.0f)
                        path.verticalLineToRelative(-2.0f)
                        path.close()
                        path.moveTo(11.0f, 7.0f)
                        path.horizontalLineToRelative(2.0f)
                        path.verticalLineToRelative(6.0f)
                        path.horizontalLineToRelative(-2.0f)
                        path.lineTo(11.0f, 7.0f)
                        path.close()
                        path.moveTo(11.99f, 2.0f)
                        path.curveTo(6.47f, 2.0f, 2.0f, 6.48f, 2.0f, 12.0f)
                        path.reflectiveCurveToRelative(4.47f, 10.0f, 9.99f, 10.0f)
                        path.curveTo(17.52f, 22.0f, 22.0f, 17.52f, 22.0f, 12.0f)
                        path.nodes.add(ReflectiveCurveNode(17.52f, 2.0f, 11.99f, 2.0f))
                        path.close()
                        path.moveTo(12.0f, 20.0f)
                        path.curveToRelative(-4.42f, 0.0f, -8.0f, -3.58f, -8.0f, -8.0f)
                        path.reflectiveCurveToRelative(3.58f, -8.0f, 8.0f, -8.0f)
                        path.reflectiveCurveToRelative(8.0f, 3.58f, 8.0f, 8.0f)
                        path.reflectiveCurveToRelative(-3.58f, 8.0f, -8.0f, 8.0f)
                        path.close()
                        VectorBuilder.addPath(builder, path.nodes, fill)
                        icon = builder.build()
                        ResourceHelpers.errorOutlineIcon = icon
                    }
                    // Unlike the check, the error icon takes its tint from the theme's error
                    // color, so it follows dark and light mode.
                    val errorColor = (composer.consume(colorsLocal) as ThemeColors).error
                    IconComposable.drawVector(
                        icon,
                        BoxScopeInstance.align(cornerAlignment).size(28f).background(
                            (composer.consume(colorsLocal) as ThemeColors).surface,
                            CornerShapes.CIRCLE,
                        ).padding(2f),
                        errorColor,
                        composer,
                        48,
                        0,
                    )
                    composer.endGroup(false)
                }
                // Closes the outer 144-unit box opened at the top.
                composer.endGroup(true)
            }
            val scope = composer.endRestartGroup()
            if (scope != null) {
                // The restart lambda carries the state, so a restarted badge redraws with the same
                // state it last received.
                scope.updateBlock = ArgRestartLambda(changed, 1, state)
            }
        }

        @JvmStatic
        fun legalNoticesButton(changed: Int, composer: UiComposer) {
            val policy = StatePolicy.STRUCTURAL
            // Takes no arguments besides changed; with changed == 0 and skipping allowed nothing
            // is recomposed.
            composer.startRestartGroup(1207861573)
            if (changed == 0 && composer.isSkipping()) {
                composer.skipToGroupEnd()
            } else {
                val context = composer.consume(AndroidLocals.CONTEXT) as Context
                composer.startReplaceGroup(-386121659)
                var visibleHolder = composer.rememberedValue()
                val empty = ComposerSlots.EMPTY
                // Whether the dialog is shown lives in a remembered state that starts false and
                // survives recomposition but not process death.
                if (visibleHolder === empty) {
                    visibleHolder = RuntimeEffects.mutableState(false, policy)
                    composer.updateRememberedValue(visibleHolder)
                }
                val dialogVisible = visibleHolder as SnapshotState
                composer.endGroup(false)
                composer.startReplaceGroup(-386119883)
                var noticeHolder = composer.rememberedValue()
                if (noticeHolder === empty) {
                    // The selected notice starts at LegalNotice.NOTICES and is kept in its own
                    // remembered state.
                    noticeHolder = RuntimeEffects.mutableState(LegalNotice.NOTICES, policy)
                    composer.updateRememberedValue(noticeHolder)
                }
                val selectedNotice = noticeHolder as SnapshotState
                composer.endGroup(false)
                composer.startReplaceGroup(-386117451)
                var openAction = composer.rememberedValue()
                // The open action is built once and wraps the visibility state with mode 0; the
                // dismiss action below wraps the same state with mode 1.
                if (openAction === empty) {
                    openAction = StateSetter(dialogVisible, 0)
                    composer.updateRememberedValue(openAction)
                }
                val onOpen = openAction as () -> Unit
                composer.endGroup(false)
                Components.textButton(
                    onOpen, null, false, null, null, null, ButtonComposables.noticesButtonContent, composer,
                    805306374, 510,
                )
                // While the dialog is hidden, the restart group is closed here and the function
                // returns early with AppLambda(changed, 1) as its restart block, never reaching
                // the closing code at the end.
                if (!(dialogVisible.value as Boolean)) {
                    val scope = composer.endRestartGroup()
                    if (scope != null) {
                        scope.updateBlock = AppLambda(changed, 1)
                        return
                    }
                    return
                }
                val notice = selectedNotice.value as LegalNotice
                composer.startReplaceGroup(-386112960)
                val noticeChanged = composer.changed(notice)
                var text = composer.rememberedValue()
                // The notice text is reloaded only when the selected notice changes or on first
                // display, not on every recomposition.
                if (noticeChanged || text === empty) {
                    // Reads "legal/" plus the asset name as UTF-8 and closes the reader after use;
                    // any failure, such as a missing asset, yields the notices_unavailable string
                    // instead of an exception.
                    text = runCatching {
                        context.assets.open("legal/" + (selectedNotice.value as LegalNotice).assetName)
                            .bufferedReader(Charsets.UTF_8)
                            .use { it.readText() }
                    }.getOrElse { context.getString(R.string.notices_unavailable) }
                    composer.updateRememberedValue(text)
                }
                val noticeText = text as String
                composer.endGroup(false)
                composer.startReplaceGroup(-386104618)
                var dismissAction = composer.rememberedValue()
                if (dismissAction === empty) {
                    dismissAction = StateSetter(dialogVisible, 1)
                    composer.updateRememberedValue(dismissAction)
                }
                val onDismiss = dismissAction as () -> Unit
                composer.endGroup(false)
                // The dialog dismisses through the mode-1 setter; its two button slots use
                // DialogButtonContent with the context and with the visibility state, and its body
                // shows the selected notice with the loaded text.
                Components.alertDialog(
                    onDismiss,
                    LambdaFactory.rememberLambda(-1169560691, DialogButtonContent(1, context), composer),
                    null,
                    LambdaFactory.rememberLambda(1818264207, DialogButtonContent(2, dialogVisible), composer),
                    ButtonComposables.noticesDialogHeader,
                    LambdaFactory.rememberLambda(2005034258, NoticeTextContent(selectedNotice, noticeText), composer),
                    null,
                    0L,
                    0L,
                    0L,
                    0L,
                    0.0f,
                    null,
                    composer,
                    1772598,
                )
            }
            // This closing path is taken only while the dialog is visible, with AppLambda(changed,
            // 2) as the restart block.
            val scope = composer.endRestartGroup()
            if (scope != null) {
                scope.updateBlock = AppLambda(changed, 2)
            }
        }

        @JvmStatic
        fun spinnerRing(
            size: Float,
            durationMillis: Int,
            clockwise: Boolean,
            composer: UiComposer,
            changed: Int,
            defaults: Int,
        ) {
            // A ring of the given size that rotates a full turn every durationMillis, with a small
            // dot on its top edge.
            var clockwiseValue = clockwise
            composer.startRestartGroup(-689911359)
            // Bit 4 of defaults marks clockwise as omitted; its slot in dirty is then forced to
            // 0x180 so an omitted argument never counts as changed.
            val clockwiseDefault = defaults and 4
            val dirty = if (clockwiseDefault != 0) {
                changed or 0x180
            } else if ((changed and 0x180) == 0) {
                (if (composer.changedBoolean(clockwiseValue)) 256 else 128) or changed
            } else {
                changed
            }
            // Both callers in statusBadge end up with 0x1B6 here (54 | 0x180, and 438 as passed),
            // which masked with 0x93 gives 0x92, so both rings can be skipped when nothing
            // changed.
            if ((dirty and 0x93) == 0x92 && composer.isSkipping()) {
                composer.skipToGroupEnd()
            } else {
                if (clockwiseDefault != 0) {
                    // The default direction is clockwise; it is applied only when the group
                    // actually runs.
                    clockwiseValue = true
                }
                val transition = Animations.infiniteTransition(0, composer)
                // Clockwise animates toward +360 degrees and counter-clockwise toward -360,
                // repeating forever with linear easing so the speed stays constant.
                val target = if (clockwiseValue) 360.0f else -360.0f
                val rotation = Animations.animateFloat(
                    transition,
                    target,
                    Animations.repeatForever(TweenSpec(durationMillis, Easings.LINEAR)),
                    composer,
                    28728,
                    0,
                )
                val sized = BaseModifier.INSTANCE.size(size)
                // Reading the animated value here makes this composable read the new angle on
                // every frame of the animation.
                val degrees = (rotation.valueState.value as Number).toFloat()
                // At exactly 0 degrees the plain sized modifier is used without a graphics layer,
                // so the modifier chain differs between the two cases.
                val rotated = if (degrees != 0.0f) {
                    sized.graphicsLayer(rotationZ = degrees)
                } else {
                    sized
                }
                val borderWidth = 1f
                // The ring outline is 1 unit wide in the outlineVariant color at 80% alpha.
                val ringColor = GraphicsColors.withAlpha(
                    0.8f,
                    (composer.consume(ColorSchemeLocal.LOCAL) as ThemeColors).outlineVariant,
                )
                val circle = CornerShapes.CIRCLE
                val brush = SolidBrush(ringColor)
                val ringModifier = rotated.then(BorderModifierNodeElement(borderWidth, brush, circle))
                val policy = BoxLayout.measurePolicy(Alignments.TOP_START, false)
                val keyHash = composer.compoundKeyHash
                val locals = composer.currentLocalMap()
                val materialized = ModifierUtils.materialize(composer, ringModifier)
                val constructor = NodeOps.CONSTRUCTOR
                composer.startReusableNode()
                if (composer.inserting) {
                    composer.createNode(constructor)
                } else {
                    composer.useNode()
                }
                RuntimeEffects.set(composer, policy, NodeOps.SET_MEASURE_POLICY)
                RuntimeEffects.set(composer, locals, NodeOps.SET_LOCAL_MAP)
                val setKeyHash = NodeOps.SET_KEY_HASH
                if (composer.inserting || composer.rememberedValue() != keyHash) {
                    KeyHashUpdater.update(keyHash, composer, keyHash, setKeyHash)
                }
                RuntimeEffects.set(composer, materialized, NodeOps.SET_MODIFIER)
                // The dot is 9 units and shifted up by 4.5, half its size, so its center sits on
                // the ring's top edge and turns with the ring.
                BoxLayout.emptyBox(
                    BoxScopeInstance.align(Alignments.TOP_CENTER).offset(y = -4.5f).size(9f).background(
                        ColorMath.fromArgb(4294416413L),
                        circle,
                    ),
                    composer,
                    0,
                )
                composer.endGroup(true)
            }
            val scope = composer.endRestartGroup()
            if (scope != null) {
                // The resolved direction is stored, so a restarted ring keeps the direction it
                // had, together with the original defaults.
                scope.updateBlock = RingRestart(size, durationMillis, clockwiseValue, changed, defaults)
            }
        }

        @JvmStatic
        fun connectionPanel(
            state: VpnUiState,
            onPrimaryAction: () -> Unit,
            onSecondaryAction: () -> Unit,
            onRetry: () -> Unit,
            onStop: () -> Unit,
            composer: UiComposer,
            changed: Int,
        ) {
            composer.startRestartGroup(-245300424)
            // Five arguments, two bits each: state 2/4, onPrimaryAction 16/32, onSecondaryAction
            // 128/256, onRetry 1024/2048, onStop 8192/16384.
            val dirty = changed or (if (composer.changed(state)) 4 else 2) or
                (if (composer.changedInstance(onPrimaryAction)) 32 else 16) or
                (if (composer.changedInstance(onSecondaryAction)) 256 else 128) or
                (if (composer.changedInstance(onRetry)) 2048 else 1024) or
                (if (composer.changedInstance(onStop)) 16384 else 8192)
            // 0x2492 is 2 + 16 + 128 + 1024 + 8192, so the panel is skipped only when all five
            // arguments are unchanged and bit 0 is clear.
            if ((dirty and 0x2493) == 0x2492 && composer.isSkipping()) {
                composer.skipToGroupEnd()
            } else {
                val maxWidth = 500f
                val fillWidth = FillWholeMaxWidth
                // The panel fills the width but never grows past 500 units, with padding 6
                // horizontally and 4 vertically.
                val panelModifier = fillWidth.widthIn(max = maxWidth).padding(horizontal = 6f, vertical = 4f)
                val columnPolicy =
                    ColumnPolicy.measurePolicy(Arrangements.TOP, Alignments.CENTER_HORIZONTALLY, composer, 48)
                val keyHash = composer.compoundKeyHash
                val locals = composer.currentLocalMap()
                val materialized = ModifierUtils.materialize(composer, panelModifier)
                val constructor = NodeOps.CONSTRUCTOR
                composer.startReusableNode()
                if (composer.inserting) {
                    composer.createNode(constructor)
                } else {
                    composer.useNode()
                }
                RuntimeEffects.set(composer, columnPolicy, NodeOps.SET_MEASURE_POLICY)
                RuntimeEffects.set(composer, locals, NodeOps.SET_LOCAL_MAP)
                val setKeyHash = NodeOps.SET_KEY_HASH
                if (composer.inserting || composer.rememberedValue() != keyHash) {
                    KeyHashUpdater.update(keyHash, composer, keyHash, setKeyHash)
                }
                RuntimeEffects.set(composer, materialized, NodeOps.SET_MODIFIER)
                // dirty & 0xe passes only the state's bits, which sit in the same position as
                // statusBadge's own state slot.
                statusBadge(state, composer, dirty and 0xe)
                val gap = 20f
                val emptyModifier = BaseModifier.INSTANCE
                SpacerLayout.spacer(composer, emptyModifier.height(gap))
                // Locale.ROOT keeps the uppercase result the same on every device locale, so for
                // example a Turkish locale does not turn 'i' into a dotted capital.
                val caption = StringResources.stringResource(R.string.panel_caption, composer).uppercase(Locale.ROOT)
                val typographyLocal = TypographyLocal.LOCAL
                val captionStyle = (composer.consume(typographyLocal) as TypeScale).caption
                val colorsLocal = ColorSchemeLocal.LOCAL
                TextComposable.text(
                    caption, null, (composer.consume(colorsLocal) as ThemeColors).primary, 0L,
                    FontWeights.LABEL_WEIGHT, 0L, null, 0L, 0, false, 0, 0, captionStyle, composer, 196608, 65498,
                )
                SpacerLayout.spacer(composer, emptyModifier.height(8f))
                val transport = state.transport
                val error = state.error
                val phase = state.phase
                val titleStyle = (composer.consume(typographyLocal) as TypeScale).headline
                val titleWeight = FontWeights.TITLE_WEIGHT
                // The title is centered and uses the headline style with the title weight.
                TextComposable.text(
                    state.title, null, 0L, 0L, titleWeight, 0L, TextAlignment(3), 0L, 0, false, 0, 0, titleStyle,
                    composer, 196608, 64990,
                )
                composer.startReplaceGroup(488292493)
                // The detail line and its 7-unit spacer appear only for non-blank detail, inside
                // their own replace group so the following content keeps its position.
                if (!state.detail.isBlank()) {
                    SpacerLayout.spacer(composer, emptyModifier.height(7f))
                    TextComposable.text(
                        state.detail, null, (composer.consume(colorsLocal) as ThemeColors).primary, 0L, titleWeight,
                        0L, null, 0L, 0, false, 0, 0, null, composer, 196608, 131034,
                    )
                }
                composer.endGroup(false)
                SpacerLayout.spacer(composer, emptyModifier.height(11f))
                // An error, when present, replaces the status text and switches its color from
                // onSurfaceVariant to the error color.
                val statusLine = error ?: state.statusText
                val statusStyle = (composer.consume(typographyLocal) as TypeScale).body
                val statusColor: Long
                if (error == null) {
                    // The two color branches use different replace group keys, so switching
                    // between error and normal status changes the group.
                    composer.startReplaceGroup(488305845)
                    statusColor = (composer.consume(colorsLocal) as ThemeColors).onSurfaceVariant
                } else {
                    composer.startReplaceGroup(488307370)
                    statusColor = (composer.consume(colorsLocal) as ThemeColors).error
                }
                composer.endGroup(false)
                TextComposable.text(
                    statusLine, null, statusColor, 0L, null, 0L, TextAlignment(3), 0L, 0, false, 0, 0, statusStyle,
                    composer, 0, 65018,
                )
                composer.startReplaceGroup(488309676)
                // Route details appear only when connected and the transport is a non-blank
                // string.
                if (phase == "connected" && (transport != null && !transport.isBlank())) {
                    SpacerLayout.spacer(composer, emptyModifier.height(14f))
                    transportInfo(transport, composer, 0)
                }
                composer.endGroup(false)
                SpacerLayout.spacer(composer, emptyModifier.height(18f))
                // Enabled actions show the primary and secondary buttons; otherwise only phases in
                // retryablePhases get a retry button, and every other phase shows none.
                if (state.actionsEnabled) {
                    composer.startReplaceGroup(-2042020265)
                    // (dirty shr 3) and 0xe moves onPrimaryAction's bits into the button's first
                    // slot: a changed callback (32) becomes 4 and an unchanged one (16) becomes 2.
                    Components.filledButton(
                        onPrimaryAction, fillWidth, false, null, null, null, null, null,
                        ButtonComposables.primaryActionContent, composer, ((dirty shr 3) and 0xe) or 0x30000030, 508,
                    )
                    SpacerLayout.spacer(composer, emptyModifier.height(10f))
                    // shr 6 does the same for onSecondaryAction (256 becomes 4); the retry and
                    // stop buttons use shr 9 and shr 12 for their callbacks.
                    Components.outlinedButton(
                        onSecondaryAction, fillWidth, false, null, null, null, null,
                        ButtonComposables.secondaryActionContent, composer, ((dirty shr 6) and 0xe) or 0x30000030, 508,
                    )
                    composer.endGroup(false)
                } else {
                    if (ConnectionPhases.retryablePhases.contains(phase)) {
                        composer.startReplaceGroup(-2041589024)
                        Components.filledButton(
                            onRetry, fillWidth, false, null, null, null, null, null,
                            ButtonComposables.retryActionContent, composer, ((dirty shr 9) and 0xe) or 0x30000030, 508,
                        )
                        composer.endGroup(false)
                    } else {
                        composer.startReplaceGroup(-2041284387)
                        composer.endGroup(false)
                    }
                }
                composer.startReplaceGroup(488342387)
                // The stop button appears in five phases, independently of actionsEnabled, so it
                // can show beneath the primary and secondary buttons.
                if (setOf("connected", "connecting", "reconnecting", "waiting-runtime", "awaiting-permission")
                        .contains(phase)
                ) {
                    SpacerLayout.spacer(composer, emptyModifier.height(10f))
                    val errorColor = (composer.consume(colorsLocal) as ThemeColors).error
                    val unspecified = GraphicsColors.UNSPECIFIED
                    // The button starts from the default button colors with only the second color
                    // slot set to the theme's error color; the other three slots are passed as
                    // unspecified.
                    Components.outlinedButton(
                        onStop,
                        fillWidth,
                        false,
                        null,
                        ButtonColorDefaults.defaultColors(composer.consume(colorsLocal) as ThemeColors)
                            .copy(unspecified, errorColor, unspecified, unspecified),
                        null,
                        null,
                        ButtonComposables.stopActionContent,
                        composer,
                        ((dirty shr 12) and 0xe) or 0x30000030,
                        492,
                    )
                }
                composer.endGroup(false)
                SpacerLayout.spacer(composer, emptyModifier.height(gap))
                // Falls back to a fixed version when the native library cannot report one
                val nativeVersion = runCatching { NativeBridge.version() }.getOrElse { "3.4.6" }
                // The version line shows the fixed string "0.1.7" and the native version as format
                // arguments of version_line.
                val args = arrayOf<Any?>("0.1.7", nativeVersion)
                composer.consume(AndroidLocals.CONFIGURATION)
                val versionText = (composer.consume(AndroidLocals.CONTEXT) as Context).resources
                    .getString(R.string.version_line, *args)
                val versionStyle = (composer.consume(TypographyLocal.LOCAL) as TypeScale).caption
                TextComposable.text(
                    versionText, null, (composer.consume(ColorSchemeLocal.LOCAL) as ThemeColors).outline, 0L, null,
                    0L, null, 0L, 0, false, 0, 0, versionStyle, composer, 0, 65530,
                )
                // Called with changed 0, so the notices button can be skipped when the composer
                // allows it.
                legalNoticesButton(0, composer)
                // Closes the panel column opened at the top.
                composer.endGroup(true)
            }
            val scope = composer.endRestartGroup()
            if (scope != null) {
                scope.updateBlock = PanelRestart(state, onPrimaryAction, onSecondaryAction, onRetry, onStop, changed)
            }
        }

        @JvmStatic
        fun transportInfo(transport: String, composer: UiComposer, changed: Int) {
            composer.startRestartGroup(952666396)
            // Same skip rule as statusBadge: with the transport unchanged and changed 0, the
            // masked value is 2 and the composable is skipped.
            if (((changed or (if (composer.changed(transport)) 4 else 2)) and 3) == 2 && composer.isSkipping()) {
                composer.skipToGroupEnd()
            } else {
                val label: String
                // Only the exact strings "udp-relay" and "tcp-relay" select relay labels; any
                // other value, including unknown ones, shows the direct label.
                if (transport == "udp-relay") {
                    composer.startReplaceGroup(971981819)
                    label = StringResources.stringResource(R.string.transport_udp_relay, composer)
                    composer.endGroup(false)
                } else if (transport == "tcp-relay") {
                    composer.startReplaceGroup(971983995)
                    label = StringResources.stringResource(R.string.transport_tcp_relay, composer)
                    composer.endGroup(false)
                } else {
                    composer.startReplaceGroup(971985945)
                    label = StringResources.stringResource(R.string.transport_direct, composer)
                    composer.endGroup(false)
                }
                // A full-width column with 8 units between the route line and the optional warning
                // row.
                val columnPolicy = ColumnPolicy.measurePolicy(SpacedArrangement(8f), Alignments.START, composer, 6)
                val columnKeyHash = composer.compoundKeyHash
                val columnLocals = composer.currentLocalMap()
                val fillWidth = FillWholeMaxWidth
                val columnModifier = ModifierUtils.materialize(composer, fillWidth)
                val constructor = NodeOps.CONSTRUCTOR
                composer.startReusableNode()
                if (composer.inserting) {
                    composer.createNode(constructor)
                } else {
                    composer.useNode()
                }
                val setMeasurePolicy = NodeOps.SET_MEASURE_POLICY
                RuntimeEffects.set(composer, columnPolicy, setMeasurePolicy)
                val setLocalMap = NodeOps.SET_LOCAL_MAP
                RuntimeEffects.set(composer, columnLocals, setLocalMap)
                val setKeyHash = NodeOps.SET_KEY_HASH
                if (composer.inserting || composer.rememberedValue() != columnKeyHash) {
                    KeyHashUpdater.update(columnKeyHash, composer, columnKeyHash, setKeyHash)
                }
                val setModifier = NodeOps.SET_MODIFIER
                RuntimeEffects.set(composer, columnModifier, setModifier)
                val args = arrayOf<Any?>(label)
                composer.consume(AndroidLocals.CONFIGURATION)
                // The chosen label is inserted into route_line through platform string formatting.
                val routeText = (composer.consume(AndroidLocals.CONTEXT) as Context).resources
                    .getString(R.string.route_line, *args)
                val typographyLocal = TypographyLocal.LOCAL
                val routeStyle = (composer.consume(typographyLocal) as TypeScale).detail
                val colorsLocal = ColorSchemeLocal.LOCAL
                TextComposable.text(
                    routeText, null, (composer.consume(colorsLocal) as ThemeColors).onSurfaceVariant, 0L, null, 0L,
                    null, 0L, 0, false, 0, 0, routeStyle, composer, 0, 65530,
                )
                composer.startReplaceGroup(-17748905)
                // The warning row is built only for the two relay transports; a direct route shows
                // just the route line.
                if (transport == "udp-relay" || transport == "tcp-relay") {
                    // The warning row has a fixed background color with 6-unit rounded corners and
                    // 12 by 10 padding, and lays out the icon and text top-aligned with 9 units
                    // between them.
                    val warningModifier = fillWidth.background(
                        ColorMath.fromArgbInt(452433949),
                        CornerShapes.rounded(6f),
                    ).padding(horizontal = 12f, vertical = 10f)
                    val rowPolicy = RowPolicy.measurePolicy(SpacedArrangement(9f), Alignments.TOP, composer, 54)
                    val rowKeyHash = composer.compoundKeyHash
                    val rowLocals = composer.currentLocalMap()
                    val rowModifier = ModifierUtils.materialize(composer, warningModifier)
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(constructor)
                    } else {
                        composer.useNode()
                    }
                    RuntimeEffects.set(composer, rowPolicy, setMeasurePolicy)
                    RuntimeEffects.set(composer, rowLocals, setLocalMap)
                    if (composer.inserting || composer.rememberedValue() != rowKeyHash) {
                        KeyHashUpdater.update(rowKeyHash, composer, rowKeyHash, setKeyHash)
                    }
                    RuntimeEffects.set(composer, rowModifier, setModifier)
                    // The warning icon is built on first use and stored in the companion's
                    // warningIcon field, then reused.
                    var icon = warningIcon
                    if (icon == null) {
                        val builder = VectorBuilder("Outlined.WarningAmber", 24.0f, 24.0f, 24.0f, 24.0f, 0L, 0, false, 96)
                        val fill = SolidBrush(GraphicsColors.BLACK)
                        val path = VectorPathBuilder(3)
                        path.moveTo(12.0f, 5.99f)
                        path.lineTo(19.53f, 19.0f)
                        path.lineTo(4.47f, 19.0f)
                        path.lineTo(12.0f, 5.99f)
                        path.moveTo(12.0f, 2.0f)
                        path.lineTo(1.0f, 21.0f)
                        path.horizontalLineToRelative(22.0f)
                        path.lineTo(12.0f, 2.0f)
                        path.close()
                        path.moveTo(13.0f, 16.0f)
                        path.horizontalLineToRelative(-2.0f)
                        path.verticalLineToRelative(2.0f)
                        path.horizontalLineToRelative(2.0f)
                        path.verticalLineToRelative(-2.0f)
                        path.close()
                        path.moveTo(13.0f, 10.0f)
                        path.horizontalLineToRelative(-2.0f)
                        path.verticalLineToRelative(4.0f)
                        path.horizontalLineToRelative(2.0f)
                        path.verticalLineToRelative(-4.0f)
                        path.close()
                        VectorBuilder.addPath(builder, path.nodes, fill)
                        icon = builder.build()
                        warningIcon = icon
                    }
                    val tint = ColorMath.fromArgb(4292441862L)
                    // The icon is drawn at 18 units with a fixed ARGB tint.
                    IconComposable.drawVector(
                        icon,
                        BaseModifier.INSTANCE.size(18f),
                        tint,
                        composer,
                        3504,
                        0,
                    )
                    // Picks the warning text matching the relay type; this branch only runs for
                    // the two relay values.
                    val warning = StringResources.stringResource(
                        if (transport == "udp-relay") R.string.warning_udp_relay else R.string.warning_tcp_relay,
                        composer,
                    )
                    val warningStyle = (composer.consume(typographyLocal) as TypeScale).smallBody
                    TextComposable.text(
                        warning, null, (composer.consume(colorsLocal) as ThemeColors).onSurface, 0L, null, 0L, null,
                        0L, 0, false, 0, 0, warningStyle, composer, 0, 65530,
                    )
                    // Closes the warning row node, then its replace group, then the column node,
                    // mirroring the order they were opened.
                    composer.endGroup(true)
                }
                composer.endGroup(false)
                composer.endGroup(true)
            }
            val scope = composer.endRestartGroup()
            if (scope != null) {
                // The restart lambda carries the transport with selector 2, while statusBadge
                // passes its state with selector 1.
                scope.updateBlock = ArgRestartLambda(changed, 2, transport)
            }
        }

        @JvmStatic
        fun packFloats(x: Float, y: Float): Long {
            // x goes into the high 32 bits and y into the low 32; for example (1f, 2f) gives
            // 0x3F80000040000000.
            val high = x.toRawBits().toLong()
            // y's bits are masked because toLong sign-extends, so a negative float such as -1f
            // (0xBF800000) would otherwise fill the high half with ones.
            return (y.toRawBits().toLong() and 0xffffffffL) or (high shl 32)
        }

        @JvmStatic
        fun logTask(task: QueuedTask, queue: TaskQueue, message: String) {
            // Pads the message to 22 characters so task names line up in the log; the string is
            // built before fine() is called, even when that level is disabled.
            TaskRunner.LOGGER.fine(queue.name + " " + String.format("%-22s", message) + ": " + task.name)
        }

        @JvmStatic
        fun arrayToString(array: Array<Any?>, offset: Int, length: Int, collection: BaseCollection): String {
            // Prints length elements starting at offset, e.g. ["a", the collection itself, null]
            // as "[a, (this Collection), null]".
            val builder = StringBuilder(length * 3 + 2)
            builder.append("[")
            for (i in 0 until length) {
                if (i > 0) {
                    builder.append(", ")
                }
                val element = array[offset + i]
                // Identity comparison catches a collection that holds itself, which would
                // otherwise recurse while converting that element to text.
                if (element === collection) {
                    builder.append("(this Collection)")
                } else {
                    builder.append(element)
                }
            }
            return builder.append("]").toString()
        }

        @JvmStatic
        fun clampDouble(value: Double, min: Double, max: Double): Double {
            if (min > max) {
                throw IllegalArgumentException(
                    "Cannot coerce value to an empty range: maximum $max is less than minimum $min."
                )
            }
            if (value < min) {
                return min
            }
            if (value > max) {
                return max
            }
            return value
        }

        @JvmStatic
        fun clampFloat(value: Float, min: Float, max: Float): Float {
            if (min > max) {
                throw IllegalArgumentException(
                    "Cannot coerce value to an empty range: maximum $max is less than minimum $min."
                )
            }
            if (value < min) {
                return min
            }
            if (value > max) {
                return max
            }
            return value
        }

        @JvmStatic
        fun clampInt(value: Int, min: Int, max: Int): Int {
            if (min > max) {
                throw IllegalArgumentException(
                    "Cannot coerce value to an empty range: maximum $max is less than minimum $min."
                )
            }
            if (value < min) {
                return min
            }
            if (value > max) {
                return max
            }
            return value
        }

        @JvmStatic
        fun clampLong(value: Long, min: Long, max: Long): Long {
            if (min > max) {
                throw IllegalArgumentException(
                    "Cannot coerce value to an empty range: maximum $max is less than minimum $min."
                )
            }
            if (value < min) {
                return min
            }
            if (value > max) {
                return max
            }
            return value
        }

        @JvmStatic
        fun checkToIndex(toIndex: Int, size: Int) {
            if (toIndex > size) {
                throw IndexOutOfBoundsException("toIndex ($toIndex) is greater than size ($size).")
            }
        }

        // Starts a suspend block with a receiver and a completion, choosing between three ways to
        // do it.
        @JvmStatic
        fun createCoroutine(
            receiver: Continuation<Any?>,
            completion: Continuation<Any?>,
            block: Function2<*, *, *>,
        ): Continuation<Any?> {
            // A block that is already a BaseContinuation creates its own continuation directly.
            if (block is BaseContinuation) {
                return block.create(receiver, completion)
            }
            val context = completion.context
            // Other blocks are wrapped in one of two starter types, chosen by whether the
            // completion's context is empty.
            if (context === EmptyCoroutineContext) {
                return EmptyContextStarter(completion, receiver, block)
            }
            return ContextStarter(completion, context, block, receiver)
        }

        @JvmStatic
        fun formatDuration(nanos: Long): String {
            return String.format(
                "%6s",
                if (nanos <= -999500000L) {
                    "${(nanos - 500000000) / 1000000000} s "
                } else if (nanos <= -999500L) {
                    "${(nanos - 500000) / 1000000} ms"
                } else if (nanos <= 0L) {
                    "${(nanos - 500) / 1000} \u00b5s"
                } else if (nanos < 999500L) {
                    "${(nanos + 500) / 1000} \u00b5s"
                } else if (nanos < 999500000L) {
                    "${(nanos + 500000) / 1000000} ms"
                } else {
                    "${(nanos + 500000000) / 1000000000} s "
                },
            )
        }

        @JvmStatic
        fun resolveMinLinesCache(
            previous: MinLinesCache?,
            direction: Direction,
            style: TextStyleData,
            density: DensityInfo,
            fontResolver: FontResolver,
        ): MinLinesCache {
            // Direction and font resolver are compared by identity, the style by equals, and
            // density by its density number only; font scale takes no part in the match.
            if (previous != null && direction === previous.direction && style == previous.style &&
                density.density() == previous.density.density && fontResolver === previous.fontResolver
            ) {
                return previous
            }
            // MinLinesCache.last is one static slot shared by every caller, so a match can come
            // from an unrelated text.
            val last = MinLinesCache.last
            if (last != null && direction === last.direction && style == last.style &&
                density.density() == last.density.density && fontResolver === last.fontResolver
            ) {
                return last
            }
            // A new entry stores the style with its defaults resolved for the direction, and both
            // density and font scale.
            val resolvedStyle = Utilities.resolveStyleDefaults(style, direction)
            val densityValues = DensityValues(density.density(), density.fontScale())
            val created = MinLinesCache(direction, resolvedStyle, densityValues, fontResolver)
            // The new entry replaces the shared last entry, so alternating between two
            // configurations rebuilds each time.
            MinLinesCache.last = created
            return created
        }

        @JvmStatic
        fun unsupportedSaveMessage(value: Any?): String {
            return "$value cannot be saved using the current SaveableStateRegistry. The default implementation only supports types which can be stored inside the Bundle. Please consider implementing a custom Saver for this class and pass it to rememberSaveable()."
        }

        @JvmStatic
        @Throws(IOException::class)
        fun handshakeOf(session: SSLSession): HandshakeInfo {
            val none = emptyList<Certificate>()
            // A null cipher suite throws IllegalStateException, while the two null-cipher suites
            // throw IOException.
            val cipherSuite = session.cipherSuite ?: throw IllegalStateException("cipherSuite == null")
            if (cipherSuite == "TLS_NULL_WITH_NULL_NULL" || cipherSuite == "SSL_NULL_WITH_NULL_NULL") {
                throw IOException("cipherSuite == $cipherSuite")
            }
            val suite = CipherSuiteInfo.REGISTRY.forJavaName(cipherSuite)
            val protocol = session.protocol ?: throw IllegalStateException("tlsVersion == null")
            // A protocol of "NONE" means no handshake took place, so an IOException is thrown.
            if ("NONE" == protocol) {
                throw IOException("tlsVersion == NONE")
            }
            val tlsVersion = Utilities.tlsVersionFor(protocol)
            // An unverified peer yields an empty certificate list instead of an error, as does a
            // null array.
            val peerCertificates: List<Certificate> = try {
                val certificates = session.peerCertificates
                if (certificates != null) {
                    CollectionUtils.immutableListOf(*certificates)
                } else {
                    none
                }
            } catch (e: SSLPeerUnverifiedException) {
                none
            }
            // Local certificates may be null when this side sent none; that case also becomes the
            // shared empty list.
            val localCertificates = session.localCertificates
            return HandshakeInfo(
                tlsVersion,
                suite,
                if (localCertificates != null) CollectionUtils.immutableListOf(*localCertificates) else none,
                ValueLambda(12, peerCertificates),
            )
        }

        @JvmStatic
        fun findStateRegistryOwner(view: View): StateRegistryOwner? {
            return SequenceOps.firstOrNull(
                SequenceOps.mapNotNull(
                    SequenceOps.generate(view, ViewTreeLookups.PARENT),
                    ViewTreeLookups.OWNER,
                )
            )
        }

        @JvmStatic
        fun getElement(element: CoroutineContext.Element, key: CoroutineContext.Key<*>): CoroutineContext.Element? {
            if (element.key == key) {
                return element
            }
            return null
        }

        @JvmStatic
        fun javaClassOf(container: ClassBasedDeclarationContainer): Class<*> {
            return container.jClass
        }

        @JvmStatic
        fun boxedJavaClass(kClass: KClass<*>): Class<*> {
            // The cast requires a ClassReference; any other KClass implementation throws
            // ClassCastException here.
            val type = (kClass as ClassReference).jClass
            if (type.isPrimitive) {
                when (type.name) {
                    "double" -> return java.lang.Double::class.java
                    "int" -> return java.lang.Integer::class.java
                    "byte" -> return java.lang.Byte::class.java
                    "char" -> return java.lang.Character::class.java
                    "long" -> return java.lang.Long::class.java
                    "void" -> return java.lang.Void::class.java
                    "boolean" -> return java.lang.Boolean::class.java
                    "float" -> return java.lang.Float::class.java
                    "short" -> return java.lang.Short::class.java
                    else -> {}
                }
            }
            return type
        }

        @JvmStatic
        fun intercepted(continuation: Continuation<Any?>): Continuation<Any?> {
            val impl = continuation as? ContinuationBase
            if (impl != null) {
                val cached = impl.interceptedCache
                // The first call looks up the interceptor; with none, the continuation itself is
                // cached and returned.
                if (cached == null) {
                    val interceptor = impl.context()[ContinuationInterceptor]
                    val result: Continuation<Any?> = if (interceptor != null) {
                        // The interceptor must be a Dispatcher for this cast; the continuation is
                        // then wrapped in a DispatchedTask for it.
                        DispatchedTask(interceptor as Dispatcher, impl)
                    } else {
                        impl
                    }
                    impl.interceptedCache = result
                    return result
                }
                return cached
            }
            // Continuations that are not ContinuationBase are returned unwrapped and nothing is
            // cached.
            return continuation
        }

        @JvmStatic
        fun isUniformRounded(rect: RoundedBounds): Boolean {
            val bottomLeft = rect.bottomLeft
            val bottomRight = rect.bottomRight
            val topRight = rect.topRight
            val radius = rect.topLeft
            return CornerRadii.xOf(radius) == CornerRadii.yOf(radius) &&
                CornerRadii.xOf(radius) == CornerRadii.xOf(topRight) &&
                CornerRadii.xOf(radius) == CornerRadii.yOf(topRight) &&
                CornerRadii.xOf(radius) == CornerRadii.xOf(bottomRight) &&
                CornerRadii.xOf(radius) == CornerRadii.yOf(bottomRight) &&
                CornerRadii.xOf(radius) == CornerRadii.xOf(bottomLeft) &&
                CornerRadii.xOf(radius) == CornerRadii.yOf(bottomLeft)
        }
    }
}
