/*
 * Bundles many unrelated roles into one class: the constructor fixes an integer kind and fills
 * five untyped slots, first through fifth, with the objects that role needs. Each method casts
 * those slots to the types its role expects, so calling a method on an instance built for another
 * kind fails with a cast or null error. The roles cover Android share sheets, YoutubeDLRequest
 * building, HMAC-only TLS 1.3 record protection, timed caption cues, Jackson external type ids,
 * builder validation, and camera capture and dual-camera surface wiring. For TLS, the constructor
 * keys both directions through initCipherKeys, encryptRecord and decryptRecord use the stored IVs,
 * and the rekey methods refill those same arrays. For Jackson, a template is copied per object,
 * handlePropertyValue and handleTypePropertyValue record ids and token buffers as properties
 * arrive, and complete or completeWithCreator resolve what is left.
 */
@file:Suppress("UNCHECKED_CAST")

package share

import android.app.Activity
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.hardware.camera2.CameraCharacteristics
import android.net.Uri
import android.text.SpannableStringBuilder
import android.util.Base64
import android.util.Pair
import android.util.Range
import android.util.Size
import apps.AppHandle
import audioformat.BitrateSpec
import audiorecord.AudioRecordConfig
import backends.BackendLookup
import base.CameraInputInfo
import base.DynamicRangeSpec
import base.NodeConsumer
import base.QueuedImageReader
import base.ReaderWrapper
import base.SizedSurface
import com.fasterxml.jackson.databind.util.TokenBuffer
import captions.CaptionNode
import captions.CaptionRegion
import captions.RemovableSpan
import checks.StateChecks
import cipher.DecodedRecord
import cipher.EncodedRecord
import cipher.KeySchedule
import cipher.RecordCipher
import com.google.firebase.auth.FirebaseAuthRegistrar
import app.download.model.DownloadRequest
import app.download.model.DownloaderHostApi
import app.download.model.YoutubeDLCallbackApi
import app.download.pigeon.BackgroundExecutor
import app.download.pigeon.DownloadManager
import com.yausername.youtubedl_android.YoutubeDLRequest
import common.CameraUnit
import common.CaptureCallback
import common.CaptureConfig
import common.CaptureConfigBuilder
import common.DeferredSurface
import common.FormatKeys
import common.ImageReaderProxy
import common.OutputConfig
import common.UseCaseKeys
import component.ComponentContainer
import component.ComponentFactory
import component.QualifiedKey
import convert.ConvertStep
import com.fasterxml.jackson.databind.deser.impl.PropertyBasedCreator
import com.fasterxml.jackson.databind.deser.impl.PropertyValueBuffer
import cues.CaptionCue
import cues.CaptionCueBuilder
import com.fasterxml.jackson.databind.JsonMappingException.Reference
import com.fasterxml.jackson.databind.JsonMappingException
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.JavaType
import decode.DecodeStep
import deser.ExternalTypeProperty
import com.fasterxml.jackson.databind.DeserializationContext
import dev.fluttercommunity.plus.share.SharePlusPendingIntent
import org.bouncycastle.crypto.CryptoException
import org.bouncycastle.crypto.Digest
import dual.DualProcessor
import dual.LinkCallback
import dual.OutputPair
import edge.Edge
import edge.LinkFunction
import edge.SurfaceEdge
import encode.EncodeStep
import com.fasterxml.jackson.databind.exc.MismatchedInputException
import executor.IoExecutor
import executors.CameraExecutors
import factory.InstanceFactory
import factory.ValueProvider
import flag.FlagThunk
import com.google.common.util.concurrent.Futures
import hmac.TlsHmac
import app.aead.HashType
import app.aead.AesCtrHmacParams
import app.aead.PrefixVariant
import image.ReaderHandle
import images.Readers
import inject.InstanceHolder
import inject.LazyInstance
import inject.ProviderFactory
import installations.InstallationsApi
import io.flutter.plugin.common.BinaryMessenger
import app.sync.TextConcat
import keys.KeyState
import keys.KeySerialization
import keys.KeysetKey
import keys.PrefixKind
import app.dispatch2.SwitchSupplier
import logging.Logger
import org.bouncycastle.crypto.macs.HMac
import node.CaptureNode
import node.KeyParserRegistry
import ops.StepOperation
import option.IoKeys
import option.TargetKeys
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import persistence.EventStore
import pipeline.Callbacks
import primitives.ParsedKey
import primitives.PrefixKey
import primitives.PrimitiveEntry
import androidx.core.content.FileProvider
import reader.AndroidReaderProxy
import com.fasterxml.jackson.databind.jsontype.impl.TypeDeserializerBase
import scheduler.EventScheduler
import scheduling.WorkPlanner
import secret.Secret
import sessions.SessionClock
import sessions.SessionCoordinator
import sessions.SessionEvents
import sessions.SessionGenerator
import settings.LocalSettings
import settings.RemoteSettings
import settings.SessionsSettings
import crashlytics.model.SettingsProvider
import sharing.ShareResultManager
import firestore.core.SnapshotVersion
import org.bouncycastle.crypto.agreement.srp.SRP6Util
import storage.ContextProvider
import subtitle.CueTimeline
import synchronization.CriticalSection
import tags.TagSet
import task.BoundStep
import task.ReaderListener
import threads.Threads
import org.bouncycastle.tls.TlsFatalAlert
import tls.ProtocolContextBase
import org.bouncycastle.tls.ProtocolVersion
import tls.SessionParameters
import org.bouncycastle.tls.TlsUtils
import com.fasterxml.jackson.databind.jsontype.TypeDeserializer
import unpack.OptionUnpacker
import androidx.media3.common.util.Util
import yuv.YuvStep
import java.io.File
import java.io.IOException
import java.math.BigInteger
import java.nio.ByteBuffer
import java.security.GeneralSecurityException
import java.util.Arrays
import java.util.Collections
import java.util.Objects
import java.util.TreeMap
import java.util.TreeSet
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.bouncycastle.util.Arrays as ConstantTime
import org.bouncycastle.util.Bytes

/**
 * The kind value tells the roles apart: 7 for TLS records, 9 for sharing, 5 and other values for
 * the download host, 15 for captions, 18 for external type ids, 6 for dual cameras, 0 for capture
 * pipelines, 11 for keyset primitives, 17 for the remote event text, and 1 and 20 choose what get
 * builds. Builder methods read whatever the slots hold, whatever the kind.
 */
class SharePlusHandler : ProviderFactory, DownloaderHostApi, RecordCipher, CueTimeline, InstanceFactory, ComponentFactory {
    companion object {
        @JvmField
        var nextRequestCode = 0

        /**
         * Derives one direction's HMAC key and IV from that direction's traffic secret; isDecoder
         * picks the decode or encode secret. Both values are expanded through KeySchedule with the
         * labels "key" and "iv" and an empty context, and both are as long as the HMAC output. The
         * IV is copied into the caller's array rather than returned, so the arrays an instance
         * holds stay the same objects across rekeys.
         */
        @JvmStatic
        @Throws(IOException::class)
        fun initCipherKeys(parameters: SessionParameters, part: TlsHmac, iv: ByteArray, isDecoder: Boolean) {
            val secret: Secret? = if (isDecoder) parameters.decodeSecret else parameters.encodeSecret
            if (secret == null) {
                // A direction without a secret cannot be keyed, so setup stops with a fatal alert.
                throw TlsFatalAlert(80.toShort(), null, null)
            }
            val hashAlgorithm = parameters.prfHash
            // The MAC size doubles as key length and IV length. For a 32-byte MAC, both are 32
            // bytes, which matches the IV arrays the TLS constructor allocates from the same size.
            val keyLength = (part.impl as HMac).macSize
            val empty = TlsUtils.EMPTY_BYTES
            val key = KeySchedule.derive(hashAlgorithm, keyLength, secret, "key", empty).extract()
            val ivData = KeySchedule.derive(hashAlgorithm, keyLength, secret, "iv", empty).extract()
            part.setKey(0, key, keyLength)
            // iv must be at least keyLength long or arraycopy throws; the arrays allocated by the
            // TLS constructor are exactly that size.
            System.arraycopy(ivData, 0, iv, 0, keyLength)
        }

        @JvmStatic
        fun buildYoutubeDlRequest(options: DownloadRequest): YoutubeDLRequest {
            val request = YoutubeDLRequest(options.url)
            request.addOption("--no-update")
            val template = options.outputTemplate
            // Without a template, the file is named from the title and extension placeholders, and
            // the name is resolved under outputPath into an absolute path.
            val name = template ?: "%(title)s.%(ext)s"
            val absolutePath = File(options.outputPath, name).absolutePath
            request.addOption("-o", absolutePath)
            val format = options.format
            if (format != null) {
                request.addOption("-f", format)
            }
            // Comparing against false means both true and null add --no-playlist; only an explicit
            // false lets playlists through.
            if (options.noPlaylist != false) {
                request.addOption("--no-playlist")
            }
            // Audio format and quality are looked at only when extraction is on; otherwise they
            // are ignored.
            if (options.extractAudio == true) {
                request.addOption("-x")
                val audioFormat = options.audioFormat
                if (audioFormat != null) {
                    request.addOption("--audio-format", audioFormat)
                }
                val audioQuality: Number? = options.audioQuality
                if (audioQuality != null) {
                    // The quality is truncated to a whole number, so 5.9 is passed as "5".
                    request.addOption("--audio-quality", audioQuality.toLong().toString())
                }
            }
            if (options.embedThumbnail == true) {
                request.addOption("--embed-thumbnail")
            }
            if (options.embedMetadata == true) {
                request.addOption("--embed-metadata")
            }
            if (options.writeSubtitles == true) {
                request.addOption("--write-sub")
            }
            if (options.writeAutoSubtitles == true) {
                request.addOption("--write-auto-sub")
            }
            if (options.embedSubtitles == true) {
                request.addOption("--embed-subs")
            }
            val subtitleLanguage = options.subtitlesLang
            if (subtitleLanguage != null) {
                request.addOption("--sub-lang", subtitleLanguage)
            }
            val extraOptions: Map<*, *>? = options.customOptions
            if (extraOptions != null) {
                for (entry in extraOptions.entries) {
                    // Each custom entry becomes an option with a value. A null value turns the key
                    // into a bare flag, and a null key drops the entry. Keys are passed as
                    // written, with no dashes added, and keys or values that are not strings make
                    // the casts throw.
                    val key = entry.key as String?
                    val value = entry.value as String?
                    if (key != null && value != null) {
                        request.addOption(key, value)
                        continue
                    }
                    if (key != null) {
                        request.addOption(key)
                    }
                }
            }
            return request
        }

        @JvmStatic
        fun mimeTypeMainCategory(mimeType: String?): String {
            if (mimeType != null && mimeType.contains("/")) {
                return mimeType.substring(0, mimeType.indexOf("/"))
            }
            return "*"
        }
    }

    @JvmField
    val kind: Int

    /**
     * The five slots hold role-specific objects. In the TLS role, for example, first is the
     * context, second and third the decode and encode MAC parts, and fourth and fifth their IVs.
     */
    @JvmField
    var first: Any? = null

    @JvmField
    var second: Any? = null

    @JvmField
    var third: Any? = null

    @JvmField
    var fourth: Any? = null

    @JvmField
    var fifth: Any? = null

    /**
     * Sets kind 10 with five ten-element int arrays, all zero.
     */
    constructor() {
        kind = 10
        first = IntArray(10)
        second = IntArray(10)
        third = IntArray(10)
        fourth = IntArray(10)
        fifth = IntArray(10)
    }

    /**
     * Leaves every slot null. Builder-style callers fill the public slots and then call a build
     * method such as buildOutputConfig, which reports the slots that are still null.
     */
    constructor(kind: Int) {
        this.kind = kind
    }

    @Throws(IOException::class)
    constructor(context: TlsHmac, decodePart: TlsHmac, encodePart: TlsHmac) {
        kind = 7
        val parameters = context.securityParameters()
        val version = parameters.negotiatedVersion
        // The check passes when TLS 1.3 is equal to or earlier than the negotiated version, so TLS
        // 1.3 and later pass, and anything older raises a fatal alert.
        if (!ProtocolVersion.TLSv13.isEqualOrEarlierVersionOf(version.equivalentTLSVersion)) {
            throw TlsFatalAlert(80.toShort(), null, null)
        }
        first = context
        second = decodePart
        third = encodePart
        val decodeIv = ByteArray((decodePart.impl as HMac).macSize)
        fourth = decodeIv
        val encodeIv = ByteArray((encodePart.impl as HMac).macSize)
        fifth = encodeIv
        // prepare runs before any key is derived, and the rekey methods repeat the same order.
        context.prepare()
        initCipherKeys(parameters, decodePart, decodeIv, true)
        initCipherKeys(parameters, encodePart, encodeIv, false)
    }

    /**
     * Stores the kind and the five slots exactly as given, with no checks. Roles such as the
     * component factory, get and toString need no further setup.
     */
    constructor(first: Any?, second: Any?, third: Any?, fourth: Any?, fifth: Any?, kind: Int) {
        this.kind = kind
        this.first = first
        this.second = second
        this.third = third
        this.fourth = fourth
        this.fifth = fifth
    }

    /**
     * Sharing role (kind 9). first is the application context, second the activity slot (null
     * until set), third the result manager that startChooser answers, fourth a lazy FileProvider
     * authority and fifth a lazy PendingIntent flag value.
     */
    constructor(context: Context, manager: ShareResultManager) {
        kind = 9
        first = context
        second = null
        third = manager
        // Evaluated on first use in shareFiles, as the authority string passed to
        // FileProvider.getUriForFile.
        fourth = lazy(SwitchSupplier(this, 2))
        // Evaluated on first use; its number is ORed with 0x8000000 to form the PendingIntent
        // flags in both share methods.
        fifth = lazy(FlagThunk(3))
    }

    /**
     * Download host setup. Kind 5 builds the callback side, with a main-thread coroutine scope, a
     * cached thread pool and a concurrent map. Any other kind builds the outer host, holding a
     * download manager, two background executors and a nested kind-5 instance.
     */
    constructor(context: Context, messenger: BinaryMessenger, kind: Int) {
        this.kind = kind
        when (kind) {
            5 -> {
                first = messenger
                val dispatcher: CoroutineDispatcher = Dispatchers.Main
                second = CoroutineScope(dispatcher)
                third = Executors.newCachedThreadPool()
                fourth = ConcurrentHashMap<Any, Any>()
                fifth = YoutubeDLCallbackApi(messenger)
            }
            else -> {
                first = messenger
                second = DownloadManager(context)
                third = BackgroundExecutor(context)
                fourth = BackgroundExecutor(context)
                // The nested instance is built with kind 5, so it takes the first branch and
                // construction does not recurse further.
                fifth = SharePlusHandler(context, messenger, 5)
            }
        }
    }

    /**
     * Kind 3 stores five serializer lookup maps in constructor order, without copying them.
     */
    constructor(
        class2ContextualFactory: Map<*, *>,
        polyBase2Serializers: Map<*, *>,
        polyBase2DefaultSerializerProvider: Map<*, *>,
        polyBase2NamedSerializers: Map<*, *>,
        polyBase2DefaultDeserializerProvider: Map<*, *>
    ) {
        kind = 3
        first = class2ContextualFactory
        second = polyBase2Serializers
        third = polyBase2DefaultSerializerProvider
        fourth = polyBase2NamedSerializers
        fifth = polyBase2DefaultDeserializerProvider
    }

    /**
     * Caption timeline (kind 15). The style map is wrapped read-only, and every time the caption
     * tree reports is gathered once into a sorted array for findIndex, eventTime and
     * eventTimeCount.
     */
    constructor(root: CaptionNode, globalStyles: HashMap<*, *>, regionMap: HashMap<*, *>, imageMap: HashMap<*, *>) {
        kind = 15
        first = root
        fourth = regionMap
        fifth = imageMap
        third = Collections.unmodifiableMap(globalStyles)
        // A TreeSet both sorts and drops duplicates, so times 0, 500, 500, 200 become [0, 200,
        // 500].
        val eventTimes = TreeSet<Long>()
        var i = 0
        root.collectEventTimes(eventTimes, false)
        val times = LongArray(eventTimes.size)
        val iterator = eventTimes.iterator()
        while (iterator.hasNext()) {
            times[i] = iterator.next()
            i++
        }
        second = times
    }

    /**
     * Template for external type id handling (kind 18): the bean type, the property array, and a
     * name-to-index map whose values are an Int or a List of Ints. The per-object id and token
     * arrays stay null here.
     */
    constructor(beanType: JavaType, properties: Array<ExternalTypeProperty>, nameToIndex: Map<*, *>) {
        kind = 18
        first = beanType
        second = properties
        third = nameToIndex
        fourth = null
        fifth = null
    }

    /**
     * Copies a template for one object. It shares the template's type, properties and name map but
     * gets fresh id and token arrays with one slot per property, so state from one object never
     * carries into the next.
     */
    constructor(source: SharePlusHandler) {
        kind = 18
        first = source.first as JavaType
        val properties = source.second as Array<ExternalTypeProperty>
        second = properties
        third = source.third as Map<*, *>
        val length = properties.size
        fourth = arrayOfNulls<String>(length)
        fifth = arrayOfNulls<TokenBuffer>(length)
    }

    /**
     * Dual-camera role (kind 6): the processor goes in first and the two cameras in second and
     * third.
     */
    constructor(primaryCamera: CameraUnit, secondaryCamera: CameraUnit, processor: DualProcessor) {
        kind = 6
        second = primaryCamera
        third = secondaryCamera
        first = processor
    }

    /**
     * Builds a still-capture pipeline (kind 0) on the main thread. It unpacks the config into a
     * capture config, chooses output formats, and creates a capture node and a processing node. It
     * then creates image readers whose surfaces feed the node, connects the node's output edges to
     * the processing node's callbacks, and fills in the processing steps.
     */
    constructor(config: CaptureConfig, size: Size, characteristics: CameraCharacteristics, useSimpleReader: Boolean) {
        kind = 0
        Threads.checkMainThread()
        first = config
        // Without an unpacker the config cannot become a capture config, so construction fails.
        // The message names the target, or uses the config's own text when it has no name.
        val unpacker = config.retrieveOption(UseCaseKeys.OPTION_UNPACKER, null) as OptionUnpacker?
        if (unpacker == null) {
            val fallbackName = config.toString()
            val message = "Implementation is missing option unpacker for " +
                (config.retrieveOption(TargetKeys.TARGET_NAME, fallbackName) as String?)
            throw IllegalStateException(message)
        }
        val builder = CaptureConfigBuilder()
        // The unpacker writes into the builder, and the built capture config is kept in second.
        unpacker.unpack(config, builder)
        second = builder.build()
        val captureNode = CaptureNode()
        captureNode.pending = null
        captureNode.noMetadataReader = null
        third = captureNode
        val ioExecutor: IoExecutor = CameraExecutors.ioExecutor()
        // Uses the config's IO executor when one is set, otherwise the shared camera IO executor.
        // A config that maps the key to null fails at requireNonNull.
        val executor = config.retrieveOption(IoKeys.IO_EXECUTOR, ioExecutor) as Executor?
        Objects.requireNonNull(executor)
        val processingNode = ProcessingNode(executor, characteristics)
        fourth = processingNode
        val formats = ArrayList<Int>()
        // Dual output asks for two formats, 32 then 256. Otherwise one format is used: the
        // override if set, else 4101 or 32 when the buffer format names them, else 256. For
        // example, no override and buffer format 32 gives [32], while buffer format 35 gives
        // [256].
        if ((config.retrieveOption(FormatKeys.DUAL_OUTPUT, 0) as Int) != 0) {
            formats.add(32)
            formats.add(256)
        } else {
            val formatOverride = config.retrieveOption(CaptureConfig.FORMAT_OVERRIDE, null) as Int?
            val format: Int
            if (formatOverride != null) {
                format = formatOverride
            } else {
                val bufferFormat = config.retrieveOption(FormatKeys.BUFFER_FORMAT, null) as Int?
                format = if (bufferFormat != null && bufferFormat == 4101) 4101
                else if (bufferFormat != null && bufferFormat == 32) 32 else 256
            }
            formats.add(format)
        }
        val inputFormat = config.inputFormat()
        if (config.retrieveOption(CaptureConfig.POST_PROCESSOR, null) != null) {
            throw ClassCastException()
        }
        val cameraEdge = Edge()
        val postviewEdge = Edge()
        val inputSpec = CaptureInputSpec(size, inputFormat, formats, useSimpleReader, cameraEdge, postviewEdge)
        fifth = inputSpec
        // The capture node can be wired once; a node that already has an input spec or a primary
        // reader fails here.
        StateChecks.checkState(
            "CaptureNode does not support recreation yet.",
            captureNode.inputSpec == null && captureNode.primaryReader == null
        )
        captureNode.inputSpec = inputSpec
        val nodeConsumer = NodeConsumer(captureNode, 1)
        // True in the dual-output case alone, since every other path adds a single format.
        val hasSecondary = formats.size > 1
        val reader: ImageReaderProxy
        val secondaryReader: QueuedImageReader?
        val secondaryCallback: CaptureCallback?
        val primaryCallback: CaptureCallback
        val readerCallback: NodeCallback
        // Queued readers hold up to four images each. With two formats, the primary reader is
        // fixed at 256 and the secondary at 32. Each reader's capture callback is combined with
        // the node consumer, so both see every capture result.
        if (!useSimpleReader) {
            val queuedReader: QueuedImageReader
            if (hasSecondary) {
                queuedReader = QueuedImageReader(size.width, size.height, 256, 4)
                reader = queuedReader
                primaryCallback = Callbacks.combine(nodeConsumer, queuedReader.captureCallback)
                secondaryReader = QueuedImageReader(size.width, size.height, 32, 4)
                secondaryCallback = Callbacks.combine(nodeConsumer, secondaryReader.captureCallback)
            } else {
                queuedReader = QueuedImageReader(size.width, size.height, inputFormat, 4)
                reader = queuedReader
                primaryCallback = Callbacks.combine(nodeConsumer, queuedReader.captureCallback)
                secondaryCallback = null
                secondaryReader = null
            }
            readerCallback = NodeCallback(captureNode, 0)
        } else {
            // The simple path uses a platform reader of the input format, wrapped in a proxy and
            // recorded as the node's no-metadata reader. The camera gets the bare node consumer as
            // its callback, and the camera edge later gets NodeCallback variant 1 instead of 0.
            val handle: ReaderHandle = Readers.create(size.width, size.height, inputFormat, 4)
            reader = AndroidReaderProxy(handle)
            captureNode.noMetadataReader = reader
            readerCallback = NodeCallback(captureNode, 1)
            primaryCallback = nodeConsumer
            secondaryCallback = null
            secondaryReader = null
        }
        // A secondary callback exists in the two-format queued case alone; the simple-reader path
        // always leaves it null.
        inputSpec.cameraCallback = primaryCallback
        if (hasSecondary && secondaryCallback != null) {
            inputSpec.secondaryCameraCallback = secondaryCallback
        }
        val surface = reader.surface
        Objects.requireNonNull(surface)
        // Each surface may be set once. It is recorded with the capture size and input format, and
        // the reader's image listener runs on the main thread.
        StateChecks.checkState("The surface is already set.", inputSpec.surface == null)
        inputSpec.surface = SizedSurface(surface, size, inputFormat)
        captureNode.primaryReader = ReaderWrapper(reader)
        reader.setOnImageAvailableListener(ReaderListener(captureNode, 16), CameraExecutors.mainThreadExecutor())
        if (hasSecondary && secondaryReader != null) {
            val secondarySurface = secondaryReader.surface
            StateChecks.checkState("The secondary surface is already set.", inputSpec.secondarySurface == null)
            inputSpec.secondarySurface = SizedSurface(secondarySurface, size, inputFormat)
            captureNode.secondaryReader = ReaderWrapper(secondaryReader)
            secondaryReader.setOnImageAvailableListener(ReaderListener(captureNode, 16), CameraExecutors.mainThreadExecutor())
        }
        // Edge listeners are set after the readers exist: camera results go to the reader callback
        // chosen above, and postview results go to NodeCallback variant 2.
        cameraEdge.listener = readerCallback
        postviewEdge.listener = NodeCallback(captureNode, 2)
        val requestEdge = Edge()
        val errorEdge = Edge()
        // The output spec is shared by the capture node and the processing node. Requests and
        // errors posted on its two edges reach ProcessingCallback variants 0 and 1.
        val outputSpec = CaptureOutputSpec(requestEdge, errorEdge, inputFormat, formats)
        captureNode.outputSpec = outputSpec
        processingNode.inputEdge = outputSpec
        requestEdge.listener = ProcessingCallback(processingNode, 0)
        errorEdge.listener = ProcessingCallback(processingNode, 1)
        // Processing steps are assigned after the node is linked, and the quirk step is bound to
        // the node's own quirks.
        processingNode.inputStep = StepOperation(6)
        val quirks = processingNode.quirks
        processingNode.quirkStep = BoundStep(quirks, 27)
        processingNode.encodeStep = EncodeStep(6)
        processingNode.convertStep = ConvertStep(5, 0.toByte())
        processingNode.decodeStep = DecodeStep(6)
        processingNode.secondConvertStep = ConvertStep(6, 0.toByte())
        processingNode.outputStep = StepOperation(5)
        // The YUV step is assigned only when the input format is 35 or the processing node reports
        // that it needs conversion.
        if (inputFormat == 35 || processingNode.needsYuvConversion) {
            processingNode.yuvStep = YuvStep(6)
        }
    }

    /**
     * Primitive set builder (kind 11). second maps prefixes to entry lists, third keeps every
     * entry in insertion order, fourth will hold the primary entry, and fifth starts with empty
     * tags.
     */
    constructor(primitiveClass: Class<*>) {
        kind = 11
        second = ConcurrentHashMap<Any, Any>()
        third = ArrayList<Any>()
        first = primitiveClass
        fifth = TagSet.EMPTY
    }

    /**
     * Handles one JSON property of the current object, returning false for an unknown name so the
     * caller can process it normally. A type-id property stores its text as the id; a value
     * property is recorded into a TokenBuffer. With a single index, once both id and value exist
     * and a bean is given, the value is deserialized and set at once and both slots are cleared.
     * Otherwise the pieces wait for complete or completeWithCreator.
     */
    fun handlePropertyValue(parser: JsonParser, context: DeserializationContext, bean: Any?, name: String): Boolean {
        val properties = second as Array<ExternalTypeProperty>
        val tokens = fifth as Array<TokenBuffer?>
        val typeIds = fourth as Array<String?>
        val indexValue = (third as Map<*, *>)[name] ?: return false
        // A List means several properties share this JSON name. The first index alone decides
        // whether the name is an id or a value, and the same id string or the same TokenBuffer is
        // stored for every listed index, without deserializing.
        if (indexValue is List<*>) {
            val iterator = indexValue.iterator()
            val firstIndex = iterator.next() as Int
            if (name == properties[firstIndex].typePropertyName) {
                val typeId = parser.text
                // skipChildren moves the parser past the id value, whether it is a scalar or a
                // structure.
                parser.skipChildren()
                typeIds[firstIndex] = typeId
                while (iterator.hasNext()) {
                    typeIds[iterator.next() as Int] = typeId
                }
            } else {
                val recorder = TokenBuffer(parser, context)
                // copyCurrentStructure copies the whole value, nested objects and arrays included,
                // and moves the parser past it.
                recorder.copyCurrentStructure(parser)
                tokens[firstIndex] = recorder
                while (iterator.hasNext()) {
                    tokens[iterator.next() as Int] = recorder
                }
            }
        } else {
            val index = indexValue as Int
            if (name == properties[index].typePropertyName) {
                typeIds[index] = parser.text
                parser.skipChildren()
                // Returns true without deserializing when there is no bean yet (creator-based
                // objects) or the value has not arrived; the stored id is used later.
                if (bean == null || tokens[index] == null) {
                    return true
                }
            } else {
                val recorder = TokenBuffer(parser, context)
                recorder.copyCurrentStructure(parser)
                tokens[index] = recorder
                if (bean == null || typeIds[index] == null) {
                    return true
                }
            }
            // The id slot is cleared before deserializing and the token slot after, so completion
            // later finds both empty and skips this property.
            val typeId = typeIds[index]
            typeIds[index] = null
            deserializeAndSetProperty(parser, context, bean, index, typeId)
            tokens[index] = null
        }
        return true
    }

    /**
     * Handles a name known to be a type-id property: every index mapped to the name receives the
     * id through applyTypeId. An unknown name does nothing.
     */
    fun handleTypePropertyValue(parser: JsonParser, context: DeserializationContext, bean: Any?, name: String) {
        val indexValue = (third as Map<*, *>)[name]
        if (indexValue != null) {
            val typeId = parser.text
            if (indexValue !is List<*>) {
                applyTypeId(parser, context, name, bean, typeId, indexValue as Int)
                return
            }
            for (index in indexValue as List<Int>) {
                applyTypeId(parser, context, name, bean, typeId, index)
            }
        }
    }

    /**
     * Shares plain text through the system chooser. The chooser reports the chosen target through
     * a broadcast PendingIntent aimed at SharePlusPendingIntent.
     */
    fun shareText(text: String, subject: String?) {
        val context = first as Context
        val intent = Intent()
        intent.setAction("android.intent.action.SEND")
        intent.setType("text/plain")
        intent.putExtra("android.intent.extra.TEXT", text)
        if (subject != null) {
            intent.putExtra("android.intent.extra.SUBJECT", subject)
        }
        // Request code 0 is used for every share, and the flags come from the lazy value in fifth
        // ORed with 0x8000000.
        val chooser = Intent.createChooser(
            intent, null,
            PendingIntent.getBroadcast(
                context, 0, Intent(context, SharePlusPendingIntent::class.java),
                ((fifth as Lazy<*>).value as Number).toInt() or 0x8000000
            ).intentSender
        )
        startChooser(chooser)
    }

    @Throws(IOException::class)
    fun shareFiles(text: String?, subject: String?, paths: List<String>, mimeTypes: List<String>?) {
        val context = first as Context
        val shareDir = getShareCacheDir()
        val files = shareDir.listFiles()
        // Copies left by an earlier share are removed first, so each call starts from an empty
        // directory.
        if (shareDir.exists() && files != null && files.size != 0) {
            for (file in files) {
                file.deleteRecursively()
            }
            shareDir.delete()
        }
        val uris = ArrayList<Uri>(paths.size)
        for (path in paths) {
            val file = File(path)
            var insideShareDir = false
            // A path whose canonical form cannot be computed counts as outside the share
            // directory.
            try {
                val canonicalPath = file.canonicalPath
                val shareDirPath = getShareCacheDir().canonicalPath
                insideShareDir = canonicalPath.startsWith(shareDirPath)
            } catch (e: IOException) {
            }
            // Files already inside the share directory are rejected. Canonical paths are compared
            // with a string prefix match, so links or ../ segments that lead into the directory
            // are caught too.
            if (insideShareDir) {
                throw IOException(TextConcat.concat3("Shared file can not be located in '", getShareCacheDir().canonicalPath, "'"))
            }
            val targetDir = getShareCacheDir()
            if (!targetDir.exists()) {
                targetDir.mkdirs()
            }
            // A name already copied in this share goes into a folder of its own, so both copies stay.
            val copy = File(targetDir, file.name).let { if (it.exists()) File(File(targetDir, uris.size.toString()).apply { mkdirs() }, file.name) else it }
            // For two paths named a.jpg, the first copy is share_plus/a.jpg. The second, made when
            // one URI already exists, goes to share_plus/1/a.jpg. copyTo throws if its target
            // already exists.
            file.copyTo(copy)
            // URIs and later permission grants use the activity when one is set, otherwise the
            // application context.
            val shareContext: Context = (second as Activity?) ?: context
            uris.add(FileProvider.getUriForFile(shareContext, (fourth as Lazy<*>).value as String, copy))
        }
        val intent = Intent()
        // With no files but non-blank text, the call becomes a plain text share.
        if (uris.isEmpty() && text != null && !text.isBlank()) {
            shareText(text, subject)
            return
        }
        val size = uris.size
        var mimeType = "*/*"
        if (size == 1) {
            val type = if (mimeTypes != null && !mimeTypes.isEmpty()) mimeTypes.first() else mimeType
            intent.setAction("android.intent.action.SEND")
            intent.setType(type)
            intent.putExtra("android.intent.extra.STREAM", uris.first())
        } else {
            intent.setAction("android.intent.action.SEND_MULTIPLE")
            run resolve@{
                if (mimeTypes != null && !mimeTypes.isEmpty()) {
                    if (mimeTypes.size == 1) {
                        mimeType = mimeTypes.first()
                    } else {
                        var common = mimeTypes.first()
                        val lastIndex = mimeTypes.lastIndex
                        if (1 <= lastIndex) {
                            var i = 1
                            while (true) {
                                if (common != mimeTypes[i]) {
                                    if (mimeTypeMainCategory(common) != mimeTypeMainCategory(mimeTypes[i])) {
                                        return@resolve
                                    }
                                    common = TextConcat.concat(mimeTypeMainCategory(mimeTypes[i]), "/*")
                                }
                                if (i == lastIndex) {
                                    break
                                }
                                i++
                            }
                        }
                        mimeType = common
                    }
                }
            }
            intent.setType(mimeType)
            intent.putParcelableArrayListExtra("android.intent.extra.STREAM", uris)
        }
        if (text != null) {
            intent.putExtra("android.intent.extra.TEXT", text)
        }
        if (subject != null) {
            intent.putExtra("android.intent.extra.SUBJECT", subject)
        }
        intent.addFlags(1)
        val chooser = Intent.createChooser(
            intent, null,
            PendingIntent.getBroadcast(
                context, 0, Intent(context, SharePlusPendingIntent::class.java),
                ((fifth as Lazy<*>).value as Number).toInt() or 0x8000000
            ).intentSender
        )
        val queryContext: Context = (second as Activity?) ?: context
        // Every package found by querying the chooser intent is granted mode 3 on every shared
        // URI.
        val resolveInfos = queryContext.packageManager.queryIntentActivities(chooser, 65536)
        for (info in resolveInfos) {
            val packageName = info.activityInfo.packageName
            for (uri in uris) {
                val grantContext: Context = (second as Activity?) ?: context
                grantContext.grantUriPermission(packageName, uri, 3)
            }
        }
        startChooser(chooser)
    }

    /**
     * With an activity attached, the chooser starts from it, so the result returns to that
     * activity under request code 22643. Without one, the intent starts from the stored context
     * with flag 268435456 added. Because no activity result can come back, any pending result is
     * answered at once with the unavailable marker string.
     */
    fun startChooser(intent: Intent) {
        val activity = second as Activity?
        if (activity != null) {
            activity.startActivityForResult(intent, 22643)
            return
        }
        intent.addFlags(268435456)
        val manager = third as ShareResultManager
        // compareAndSet lets the result be answered at most once, even if another reply races with
        // this one, and the pending result is cleared after replying.
        if (manager.replied.compareAndSet(false, true)) {
            val result = manager.pendingResult
            if (result != null) {
                result.success("dev.fluttercommunity.plus/share/unavailable")
                manager.pendingResult = null
            }
        }
        (first as Context).startActivity(intent)
    }

    /**
     * Returns the index of the first event time strictly greater than value, or -1 when there is
     * none. With times [0, 1000, 5000], value 1000 gives 2 and value 6000 gives -1.
     */
    override fun findIndex(value: Long): Int {
        val times = second as LongArray
        val index = Util.binarySearchCeil(times, value, false, false)
        if (index < times.size) {
            return index
        }
        return -1
    }

    /**
     * A protected record carries the plaintext, one content-type byte and the MAC, so 100 bytes
     * with a 32-byte MAC need 133.
     */
    override fun ciphertextLimit(length: Int): Int {
        return ((second as TlsHmac).impl as HMac).macSize + (length + 1)
    }

    /**
     * Reads from the sorted, duplicate-free times; index must be below eventTimeCount.
     */
    override fun eventTime(index: Int): Long {
        return (second as LongArray)[index]
    }

    override fun isOpaque(): Boolean {
        return true
    }

    /**
     * Builds the cues active at timeUs. The caption tree collects image references and per-region
     * text builders, and each image reference becomes a bitmap cue placed by its region. Each text
     * builder is cleaned of removable spans and stray whitespace before its region's layout is
     * copied onto it. Image cues come first, then text cues in region-id order as the TreeMap
     * keeps them.
     */
    override fun cuesAt(timeUs: Long): List<Any?> {
        val root = first as CaptionNode
        val globalStyles = third as Map<String, Any?>
        val regionMap = fourth as HashMap<String, CaptionRegion>
        val imageMap = fifth as HashMap<String, String>
        val images = ArrayList<Pair<String, String>>()
        root.collectImages(timeUs, root.regionId, images)
        val cueMap = TreeMap<String, CaptionCueBuilder>()
        root.collectCues(timeUs, false, root.regionId, cueMap)
        root.buildCues(timeUs, globalStyles, regionMap, root.regionId, cueMap)
        val cues = ArrayList<Any?>()
        for (pair in images) {
            // References without data in the image map are skipped. The data is Base64 text,
            // decoded with default flags into a bitmap.
            val encoded = imageMap[pair.second] ?: continue
            val bytes = Base64.decode(encoded, 0)
            val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
            // Each region id reached here must be in regionMap; otherwise the cast of null throws.
            val region = regionMap[pair.first] as CaptionRegion
            val position = region.position
            val line = region.line
            val lineAnchor = region.lineAnchor
            val width = region.width
            val height = region.height
            val verticalType = region.verticalType
            cues.add(
                CaptionCue(
                    null, null, null, bitmap, line, 0, lineAnchor, position, 0, Int.MIN_VALUE, -3.4028235E38f, width, height,
                    false, -16777216, verticalType, 0.0f, 0
                )
            )
        }
        for (entry in cueMap.entries) {
            val region = regionMap[entry.key] as CaptionRegion
            val cueBuilder = entry.value
            val builder = cueBuilder.text as SpannableStringBuilder
            // Removable spans are replaced with nothing, which deletes their text before
            // whitespace is normalized.
            for (span in builder.getSpans(0, builder.length, RemovableSpan::class.java)) {
                builder.replace(builder.getSpanStart(span), builder.getSpanEnd(span), "")
            }
            // Collapse runs of spaces
            var i = 0
            // Example: "a   b" has a space at index 1 followed by two more, so extra is 2 and
            // indices 1 and 2 are deleted, leaving "a b". After this pass every run is a single
            // space, which the later passes rely on when they delete one character.
            while (i < builder.length) {
                if (builder[i] == ' ') {
                    val start = i + 1
                    var end = start
                    while (end < builder.length && builder[end] == ' ') {
                        end++
                    }
                    val extra = end - start
                    if (extra > 0) {
                        builder.delete(i, extra + i)
                    }
                }
                i++
            }
            // A leading space left after collapsing is dropped.
            if (builder.length > 0 && builder[0] == ' ') {
                builder.delete(0, 1)
            }
            // Drop spaces that follow a line break
            i = 0
            // Stops one short of the end because each check looks at the next character; "x\n y"
            // becomes "x\ny".
            while (i < builder.length - 1) {
                if (builder[i] == '\n') {
                    val next = i + 1
                    if (builder[next] == ' ') {
                        builder.delete(next, i + 2)
                    }
                }
                i++
            }
            // A trailing space is trimmed between the two line-break passes.
            if (builder.length > 0 && builder[builder.length - 1] == ' ') {
                builder.delete(builder.length - 1, builder.length)
            }
            // Drop spaces that precede a line break
            i = 0
            // delete(i, next) removes the single space at i, so "x \ny" becomes "x\ny".
            while (i < builder.length - 1) {
                if (builder[i] == ' ') {
                    val next = i + 1
                    if (builder[next] == '\n') {
                        builder.delete(i, next)
                    }
                }
                i++
            }
            // A final line break is trimmed last, after the spaces around it are gone.
            if (builder.length > 0 && builder[builder.length - 1] == '\n') {
                builder.delete(builder.length - 1, builder.length)
            }
            val line = region.line
            val lineType = region.lineType
            // Layout comes wholly from the region: line, anchor, position, width as size, text
            // size and vertical type.
            cueBuilder.line = line
            cueBuilder.lineType = lineType
            cueBuilder.lineAnchor = region.lineAnchor
            cueBuilder.position = region.position
            cueBuilder.size = region.width
            val textSize = region.textSize
            val textSizeType = region.textSizeType
            cueBuilder.textSize = textSize
            cueBuilder.textSizeType = textSizeType
            cueBuilder.verticalType = region.verticalType
            cues.add(cueBuilder.build())
        }
        return cues
    }

    /**
     * Count of distinct event times gathered at construction.
     */
    override fun eventTimeCount(): Int {
        return (second as LongArray).size
    }

    /**
     * Passes the five stored qualified keys, in slot order, together with the container to the
     * auth registrar's component lambda.
     */
    override fun create(container: ComponentContainer): Any {
        return FirebaseAuthRegistrar.`_lambda$getComponents$0`(
            first as QualifiedKey, second as QualifiedKey, third as QualifiedKey, fourth as QualifiedKey,
            fifth as QualifiedKey, container
        )
    }

    /**
     * Builds a new object on every call, resolving each slot's provider at that moment. Kind 1
     * gives an event scheduler, 20 a session coordinator, and any other kind a sessions settings
     * object.
     */
    override fun get(): Any {
        return when (kind) {
            1 -> {
                val executor = (first as LazyInstance).get() as Executor
                val backends = (second as LazyInstance).get() as BackendLookup
                val workPlanner = (third as ContextProvider).get() as WorkPlanner
                val eventRecords = (fourth as LazyInstance).get() as EventStore
                val criticalSection = (fifth as LazyInstance).get() as CriticalSection
                EventScheduler(executor, backends, workPlanner, eventRecords, criticalSection)
            }
            20 -> {
                // Kind 20 reads the app handle directly from an instance holder rather than
                // through a provider.
                val app = (first as InstanceHolder).instance as AppHandle
                val installations = (second as ValueProvider).get() as InstallationsApi
                val settingsProvider = (third as ValueProvider).get() as SettingsProvider
                val generator = (fourth as ValueProvider).get() as SessionGenerator
                val coroutineContext = (fifth as ValueProvider).get() as CoroutineContext
                SessionCoordinator(app, installations, settingsProvider, generator, coroutineContext)
            }
            else -> {
                val clock = (first as ValueProvider).get() as SessionClock
                val installations = (second as ValueProvider).get() as InstallationsApi
                val events = (third as ValueProvider).get() as SessionEvents
                val localSettings = (fourth as ValueProvider).get() as LocalSettings
                val remoteSettings = (fifth as ValueProvider).get() as RemoteSettings
                SessionsSettings(clock, installations, events, localSettings, remoteSettings)
            }
        }
    }

    @Throws(IOException::class)
    override fun encryptRecord(
        sequenceNumber: Long,
        contentType: Short,
        version: ProtocolVersion,
        plaintext: ByteArray,
        offset: Int,
        length: Int
    ): EncodedRecord {
        val encodePart = third as TlsHmac
        val macLength = (encodePart.impl as HMac).macSize
        encodePart.reset()
        val iv = fifth as ByteArray
        val ivLength = iv.size
        // The nonce is the sequence number written big-endian into the last eight bytes of an
        // IV-sized zero array, then XORed with the stored IV. It is fed to the MAC first, ahead of
        // header and content.
        val nonce = ByteArray(ivLength)
        TlsUtils.writeUint64(sequenceNumber, nonce, ivLength - 8)
        Bytes.xorTo(ivLength, iv, nonce)
        encodePart.update(nonce, 0, ivLength)
        // Sizes: content plus one type byte, then the MAC, all after a five-byte header. For 10
        // bytes and a 32-byte MAC, payloadLength is 43 and recordLength 48: plaintext at 5–14,
        // type at 15, MAC at 16–47.
        val innerLength = length + 1
        val payloadLength = macLength + innerLength
        val recordLength = 5 + payloadLength
        val record = ByteArray(recordLength)
        val header = ByteArray(5)
        header[0] = 23.toByte()
        TlsUtils.writeVersion(version, header, 1)
        // The header fed to the MAC carries the outer type, the version and the payload length, so
        // a change to any of them changes the expected tag.
        TlsUtils.writeUint16(payloadLength, header, 3)
        // Runtime failures while copying or computing the MAC, such as an offset or length outside
        // plaintext, become a fatal alert.
        try {
            System.arraycopy(plaintext, offset, record, 5, length)
            record[5 + length] = contentType.toByte()
            encodePart.update(header, 0, 5)
            encodePart.update(record, 5, innerLength)
            (encodePart.impl as HMac).doFinal(record, length + 6)
        } catch (e: RuntimeException) {
            throw TlsFatalAlert(80.toShort(), null, e)
        }
        return EncodedRecord(record, recordLength, 23.toShort())
    }

    @Throws(IOException::class)
    override fun decryptRecord(
        sequenceNumber: Long,
        recordType: Short,
        version: ProtocolVersion,
        ciphertext: ByteArray,
        length: Int
    ): DecodedRecord {
        val decodePart = second as TlsHmac
        val macLength = (decodePart.impl as HMac).macSize
        var contentLength = length - macLength
        // At least one byte must remain after the MAC to hold the content type, or the record is
        // rejected.
        if (contentLength < 1) {
            throw TlsFatalAlert(50.toShort(), null, null)
        }
        decodePart.reset()
        val iv = fourth as ByteArray
        val ivLength = iv.size
        val nonce = ByteArray(ivLength)
        TlsUtils.writeUint64(sequenceNumber, nonce, ivLength - 8)
        Bytes.xorTo(ivLength, iv, nonce)
        decodePart.update(nonce, 0, ivLength)
        val header = ByteArray(5)
        header[0] = recordType.toByte()
        TlsUtils.writeVersion(version, header, 1)
        // The header is rebuilt from the record type, version and length, so the MAC covers the
        // same header the sender used.
        TlsUtils.writeUint16(length, header, 3)
        try {
            decodePart.update(header, 0, 5)
            decodePart.update(ciphertext, 5, contentLength)
            // The comparison against the tag that follows the content runs in constant time. A
            // mismatch and any runtime error during the MAC work both raise the same alert.
            if (!ConstantTime.constantTimeAreEqual(macLength, decodePart.calculateMac(), 0, ciphertext, 5 + contentLength)) {
                throw TlsFatalAlert(20.toShort(), null, null)
            }
        } catch (e: RuntimeException) {
            throw TlsFatalAlert(20.toShort(), null, e)
        }
        // The real content type is the last non-zero byte before the padding
        while (true) {
            // Walks back from the last content byte; after the increment, contentLength equals 5 +
            // lastIndex. For content bytes [a, b, 23, 0], the first pass reads 0 and the second
            // reads 23, returning offset 5, length 2, type 23. Content that is all zero bytes ends
            // in an alert.
            val lastIndex = contentLength - 1
            if (lastIndex < 0) {
                throw TlsFatalAlert(10.toShort(), null, null)
            }
            contentLength += 4
            val contentType = ciphertext[contentLength]
            if (contentType.toInt() != 0) {
                return DecodedRecord(5, lastIndex, (contentType.toInt() and 0xff).toShort(), ciphertext)
            }
            contentLength = lastIndex
        }
    }

    @Throws(IOException::class)
    override fun rekeyEncoder() {
        val context = first as TlsHmac
        val parameters = (context.impl as ProtocolContextBase).securityParameters()
        val encodePart = third as TlsHmac
        val iv = fifth as ByteArray
        context.prepare()
        initCipherKeys(parameters, encodePart, iv, false)
    }

    @Throws(IOException::class)
    override fun rekeyDecoder() {
        val context = first as TlsHmac
        val parameters = (context.impl as ProtocolContextBase).securityParameters()
        val decodePart = second as TlsHmac
        val iv = fourth as ByteArray
        context.prepare()
        initCipherKeys(parameters, decodePart, iv, true)
    }

    /**
     * Replays the recorded value for index, so the tokens must be present. A JSON null sets the
     * property to null without consulting the type id.
     */
    fun deserializeAndSetProperty(parser: JsonParser, context: DeserializationContext, bean: Any?, index: Int, typeId: String?) {
        val properties = second as Array<ExternalTypeProperty>
        val recorded = (fifth as Array<TokenBuffer?>)[index]!!.asParser(parser)
        if (recorded.nextToken() == JsonToken.VALUE_NULL) {
            properties[index].property.set(bean, null)
            return
        }
        // Any other value is rewrapped with the id as a two-element array, [typeId, value], which
        // the property's type deserializer reads. The parser is moved onto the array start before
        // deserializeAndSet.
        val merged = TokenBuffer(parser, context)
        merged.writeStartArray()
        merged.writeString(typeId)
        merged.copyCurrentStructure(recorded)
        merged.writeEndArray()
        val mergedParser = merged.asParser(parser)
        mergedParser.nextToken()
        properties[index].property.deserializeAndSet(mergedParser, context, bean)
    }

    /**
     * Applies a type id to one index, returning false when the name is not that index's type
     * property. With a bean and a buffered value it deserializes at once and clears the value;
     * otherwise it stores the id for later.
     */
    fun applyTypeId(parser: JsonParser, context: DeserializationContext, name: String, bean: Any?, typeId: String?, index: Int): Boolean {
        val tokens = fifth as Array<TokenBuffer?>
        if (name != (second as Array<ExternalTypeProperty>)[index].typePropertyName) {
            return false
        }
        if (bean != null && tokens[index] != null) {
            deserializeAndSetProperty(parser, context, bean, index, typeId)
            tokens[index] = null
        } else {
            (fourth as Array<String?>)[index] = typeId
        }
        return true
    }

    @Throws(GeneralSecurityException::class)
    fun addPrimitive(fullPrimitive: Any?, primitive: Any?, key: KeysetKey, isPrimary: Boolean) {
        // A null map in second marks a built set, and any further call is rejected.
        if (second == null) {
            throw IllegalStateException("addPrimitive cannot be called after build")
        }
        if (fullPrimitive == null && primitive == null) {
            throw GeneralSecurityException("at least one of the `fullPrimitive` or `primitive` must be set")
        }
        if (key.status() != KeyState.ENABLED) {
            throw GeneralSecurityException("only ENABLED key is allowed")
        }
        val keyId = key.keyId()
        val prefixKind = key.prefixKind()
        val rawKind = PrefixKind.RAW
        val noBytes: ByteArray? = null
        // RAW keys carry no id requirement; every other prefix kind passes the key id.
        val idRequirement: Int? = if (prefixKind == rawKind) null else keyId
        val parsedKey = KeyParserRegistry.GLOBAL.parseKey(
            KeySerialization.create(
                key.keyData().typeUrl(), key.keyData().value(), key.keyData().materialType(), key.prefixKind(), idRequirement
            )
        )
        // The prefix depends on the kind's ordinal. 1 gives a 0x01 byte followed by the key id in
        // four big-endian bytes, 2 and 4 give 0x00 and the id, 3 gives the empty prefix, and any
        // other ordinal is rejected. Key id 0x01020304 with ordinal 1 yields 01 01 02 03 04.
        val ordinal = key.prefixKind().ordinal
        val prefix: ByteArray
        if (ordinal != 1) {
            if (ordinal != 2) {
                if (ordinal == 3) {
                    prefix = ParsedKey.EMPTY_PREFIX
                } else {
                    if (ordinal != 4) {
                        throw GeneralSecurityException("unknown output prefix type")
                    }
                    prefix = ByteBuffer.allocate(5).put(0.toByte()).putInt(key.keyId()).array()
                }
            } else {
                prefix = ByteBuffer.allocate(5).put(0.toByte()).putInt(key.keyId()).array()
            }
        } else {
            prefix = ByteBuffer.allocate(5).put(1.toByte()).putInt(key.keyId()).array()
        }
        val status = key.status()
        val entryPrefixKind = key.prefixKind()
        val entryKeyId = key.keyId()
        val typeUrl = key.keyData().typeUrl()
        val entry = PrimitiveEntry(fullPrimitive, primitive, prefix, status, entryPrefixKind, entryKeyId, typeUrl, parsedKey)
        val primitives = second as ConcurrentHashMap<PrefixKey, List<PrimitiveEntry>>
        val entries = third as ArrayList<PrimitiveEntry>
        val list = ArrayList<PrimitiveEntry>()
        list.add(entry)
        val entryPrefix = entry.prefix
        // The prefix is copied before it becomes a map key, so later changes to the entry's array
        // cannot change the key.
        val copiedPrefix = if (entryPrefix != null) Arrays.copyOf(entryPrefix, entryPrefix.size) else noBytes
        val prefixKey = PrefixKey(copiedPrefix)
        // Entries with equal prefixes accumulate in insertion order. Each stored list is
        // unmodifiable, so a merged list replaces the old one.
        val previous = primitives.put(prefixKey, Collections.unmodifiableList(list))
        if (previous != null) {
            val merged = ArrayList<PrimitiveEntry>()
            merged.addAll(previous)
            merged.add(entry)
            primitives.put(prefixKey, Collections.unmodifiableList(merged))
        }
        entries.add(entry)
        // At most one entry can be primary; marking a second one throws.
        if (isPrimary) {
            if ((fourth as PrimitiveEntry?) != null) {
                throw IllegalStateException("you cannot set two primary primitives")
            }
            fourth = entry
            return
        }
    }

    /**
     * Gathers the names of every null slot into one message. A config missing the surface and
     * mirror mode fails with "Missing required properties: surface mirrorMode". With all five
     * present, the slots are passed in order.
     */
    fun buildOutputConfig(): OutputConfig {
        var missing: String
        if ((first as DeferredSurface?) == null) {
            missing = " surface"
        } else {
            missing = ""
        }
        if ((second as List<*>?) == null) {
            missing = missing + " sharedSurfaces"
        }
        if ((third as Int?) == null) {
            missing = TextConcat.concat(missing, " mirrorMode")
        }
        if ((fourth as Int?) == null) {
            missing = TextConcat.concat(missing, " surfaceGroupId")
        }
        if ((fifth as DynamicRangeSpec?) == null) {
            missing = TextConcat.concat(missing, " dynamicRange")
        }
        if (!missing.isEmpty()) {
            throw IllegalStateException("Missing required properties:" + missing)
        }
        return OutputConfig(first as DeferredSurface, second as List<*>, third as Int, fourth as Int, fifth as DynamicRangeSpec)
    }

    /**
     * Only bitrate (first) and sample rate (fourth) are required; second, third and fifth may stay
     * null and are passed through.
     */
    fun buildAudioBitrateSpec(): BitrateSpec {
        var missing: String
        if ((first as Range<*>?) == null) {
            missing = " bitrate"
        } else {
            missing = ""
        }
        if ((fourth as Range<*>?) == null) {
            missing = TextConcat.concat(missing, " sampleRate")
        }
        if (!missing.isEmpty()) {
            throw IllegalStateException("Missing required properties:" + missing)
        }
        return BitrateSpec(first as Range<Int>, second as Int?, third as Int?, fourth as Range<Int>, fifth as Int?)
    }

    /**
     * Validates the five integer slots after building: -1 marks an unset source or format, and the
     * rates and channel count must be positive. Capture rate 0 with channel count 0 fails with
     * "Required settings missing or non-positive: captureSampleRate channelCount".
     */
    fun buildAudioRecordConfig(): AudioRecordConfig {
        var missing = ""
        if (!"".isEmpty()) {
            throw IllegalStateException("Missing required properties:" + "")
        }
        val audioSource = first as Int
        val captureSampleRate = second as Int
        val encodeSampleRate = third as Int
        val channelCount = fourth as Int
        val audioFormat = fifth as Int
        val config = AudioRecordConfig(audioSource, captureSampleRate, encodeSampleRate, channelCount, audioFormat)
        if (audioSource == -1) {
            missing = " audioSource"
        }
        if (captureSampleRate <= 0) {
            missing = missing + " captureSampleRate"
        }
        if (encodeSampleRate <= 0) {
            missing = TextConcat.concat(missing, " encodeSampleRate")
        }
        if (channelCount <= 0) {
            missing = TextConcat.concat(missing, " channelCount")
        }
        if (audioFormat == -1) {
            missing = TextConcat.concat(missing, " audioFormat")
        }
        if (!missing.isEmpty()) {
            throw IllegalArgumentException("Required settings missing or non-positive:" + missing)
        }
        return config
    }

    @Throws(GeneralSecurityException::class)
    fun buildHmacKeyParams(): AesCtrHmacParams {
        if ((first as Int?) == null) {
            throw GeneralSecurityException("AES key size is not set")
        }
        if ((second as Int?) == null) {
            throw GeneralSecurityException("HMAC key size is not set")
        }
        val tagSize = third as Int?
        if (tagSize == null) {
            throw GeneralSecurityException("tag size is not set")
        }
        if ((fourth as HashType?) == null) {
            throw GeneralSecurityException("hash type is not set")
        }
        if ((fifth as PrefixVariant?) == null) {
            throw GeneralSecurityException("variant is not set")
        }
        val tagBytes: Int = tagSize
        val hashType = fourth as HashType
        if (hashType == HashType.SHA1) {
            if (tagBytes > 20) {
                throw GeneralSecurityException(String.format("Invalid tag size in bytes %d; can be at most 20 bytes for SHA1", tagSize))
            }
        } else if (hashType == HashType.SHA224) {
            if (tagBytes > 28) {
                throw GeneralSecurityException(String.format("Invalid tag size in bytes %d; can be at most 28 bytes for SHA224", tagSize))
            }
        } else if (hashType == HashType.SHA256) {
            if (tagBytes > 32) {
                throw GeneralSecurityException(String.format("Invalid tag size in bytes %d; can be at most 32 bytes for SHA256", tagSize))
            }
        } else if (hashType == HashType.SHA384) {
            if (tagBytes > 48) {
                throw GeneralSecurityException(String.format("Invalid tag size in bytes %d; can be at most 48 bytes for SHA384", tagSize))
            }
        } else {
            if (hashType != HashType.SHA512) {
                throw GeneralSecurityException("unknown hash type; must be SHA1, SHA224, SHA256, SHA384 or SHA512")
            }
            if (tagBytes > 64) {
                throw GeneralSecurityException(String.format("Invalid tag size in bytes %d; can be at most 64 bytes for SHA512", tagSize))
            }
        }
        // The constructor order differs from slot order: the variant (fifth) comes before the hash
        // type (fourth).
        return AesCtrHmacParams(first as Int, second as Int, third as Int, fifth as PrefixVariant, fourth as HashType)
    }

    @Throws(IOException::class, CryptoException::class)
    fun calculateSecret(serverValue: BigInteger): BigInteger {
        val modulus = first as BigInteger
        val zero = BigInteger.ZERO
        val reduced = serverValue.mod(modulus)
        if (reduced == BigInteger.ZERO) {
            throw CryptoException("Invalid public value: 0")
        }
        third = reduced
        fourth = SRP6Util.calculateU(fifth as Digest, first as BigInteger, null, reduced)
        val digest = fifth
        val n = first as BigInteger
        val multiplier = SRP6Util.calculateU(digest as Digest, n, n, second as BigInteger)
        val exponent = (fourth as BigInteger).multiply(null).add(null)
        val verifierTerm = (second as BigInteger).modPow(null, first as BigInteger).multiply(multiplier).mod(first as BigInteger)
        return (third as BigInteger).subtract(verifierTerm).mod(first as BigInteger).modPow(exponent, first as BigInteger)
    }

    /**
     * Kind 17 prints its five slots as a remote event; every other kind uses the default object
     * text.
     */
    override fun toString(): String {
        return when (kind) {
            17 -> "RemoteEvent{snapshotVersion=" + (first as SnapshotVersion?) + ", targetChanges=" + (second as Map<*, *>?) +
                ", targetMismatches=" + (third as Map<*, *>?) + ", documentUpdates=" + (fourth as Map<*, *>?) +
                ", resolvedLimboDocuments=" + (fifth as Set<*>?) + "}"
            else -> super.toString()
        }
    }

    /**
     * Tears down the capture pipeline on the main thread. Each surface is closed, and its reader
     * is closed through ReaderCloser once that surface's termination future finishes. The
     * processing node is released last, without waiting for those listeners.
     */
    fun closeSurfaces() {
        Threads.checkMainThread()
        val captureNode = third as CaptureNode
        Threads.checkMainThread()
        val inputSpec = captureNode.inputSpec as CaptureInputSpec
        val primaryReader = captureNode.primaryReader as ReaderWrapper
        val secondaryReader = captureNode.secondaryReader as ReaderWrapper?
        val surface = inputSpec.surface
        Objects.requireNonNull(surface)
        surface.close()
        val closedSurface = inputSpec.surface
        Objects.requireNonNull(closedSurface)
        // nonCancellationPropagating stops a cancellation of the listener future from cancelling
        // the surface's own termination future.
        Futures.nonCancellationPropagating(closedSurface.terminationFuture)
            .addListener(ReaderCloser(primaryReader, 0), CameraExecutors.mainThreadExecutor())
        // The postview surface is optional, and its closer receives no reader.
        val postviewSurface = inputSpec.postviewSurface
        if (postviewSurface != null) {
            postviewSurface.close()
            Futures.nonCancellationPropagating(inputSpec.postviewSurface.terminationFuture)
                .addListener(ReaderCloser(null, 1), CameraExecutors.mainThreadExecutor())
        }
        // A secondary surface is considered only when more than one output format was set up.
        if (inputSpec.outputFormats.size > 1) {
            val secondarySurface = inputSpec.secondarySurface
            if (secondarySurface != null) {
                secondarySurface.close()
                Futures.nonCancellationPropagating(inputSpec.secondarySurface.terminationFuture)
                    .addListener(ReaderCloser(secondaryReader, 2), CameraExecutors.mainThreadExecutor())
            }
        }
        (fourth as ProcessingNode).release()
    }

    /**
     * Finishes a creator-built object. For each property it settles the type id, deserializes the
     * buffered value, and sends creator parameters and their type-id properties to the buffer.
     * After the creator builds the bean, the remaining properties are set on it.
     */
    fun completeWithCreator(parser: JsonParser, context: DeserializationContext, buffer: PropertyValueBuffer, creator: PropertyBasedCreator): Any? {
        val beanType = first as JavaType
        val tokens = fifth as Array<TokenBuffer?>
        val properties = second as Array<ExternalTypeProperty>
        val length = properties.size
        val values = arrayOfNulls<Any>(length)
        for (i in 0 until length) {
            var typeId = (fourth as Array<String?>)[i]
            var typeValue: Any? = typeId
            val property = properties[i]
            var value: Any? = null
            // A value with no id needs a default implementation. Without one, the object fails
            // with a missing external type id error that points at the property.
            if (typeValue == null) {
                if (tokens[i] == null) {
                    continue
                }
                val resolver = property.typeDeserializer
                val defaultImpl = (resolver as TypeDeserializerBase).defaultImpl
                if ((if (defaultImpl == null) null else defaultImpl) == null) {
                    val propertyName = property.property.fullName.simpleName
                    val args = arrayOf<Any?>(property.typePropertyName)
                    val rawClass = beanType.rawClass
                    val message = String.format("Missing external type id property '%s'", *args)
                    val source = context.parser
                    val error: JsonMappingException = MismatchedInputException.from(source, message)
                    if (propertyName != null) {
                        error.prependPath(Reference(rawClass, propertyName))
                    }
                    throw error
                }
                val base = resolver as TypeDeserializerBase
                val impl = base.defaultImpl
                val implClass: Class<*>? = if (impl == null) null else impl
                if (implClass == null) {
                    typeId = null
                    typeValue = null
                } else {
                    typeId = base.typeIdResolver.idFromValueAndType(null, implClass)
                    typeValue = typeId
                }
            } else if (tokens[i] == null) {
                val setter = property.property
                val required = setter.metadata.required
                if (required != null && required || context.isEnabled(DeserializationFeature.FAIL_ON_MISSING_EXTERNAL_TYPE_ID_PROPERTY)) {
                    val args = arrayOfNulls<Any>(2)
                    val propertyName = setter.fullName.simpleName
                    args[0] = propertyName
                    args[1] = properties[i].typePropertyName
                    val rawClass = beanType.rawClass
                    val message = String.format("Missing property '%s' for external type id '%s'", *args)
                    val source = context.parser
                    val error: JsonMappingException = MismatchedInputException.from(source, message)
                    if (propertyName != null) {
                        error.prependPath(Reference(rawClass, propertyName))
                    }
                    throw error
                }
            }
            val recorded = tokens[i]
            if (recorded != null) {
                val recordedParser = recorded.asParser(parser)
                // A recorded JSON null yields null; any other value is wrapped as [typeId, value]
                // and deserialized.
                if (recordedParser.nextToken() != JsonToken.VALUE_NULL) {
                    val merged = TokenBuffer(parser, context)
                    merged.writeStartArray()
                    merged.writeString(typeId)
                    merged.copyCurrentStructure(recordedParser)
                    merged.writeEndArray()
                    val mergedParser = merged.asParser(parser)
                    mergedParser.nextToken()
                    value = properties[i].property.deserialize(mergedParser, context)
                }
                values[i] = value
            }
            val setter = property.property
            if (setter.creatorIndex >= 0) {
                buffer.assignParameter(setter, values[i])
                val idProperty = property.typeIdProperty
                if (idProperty != null && idProperty.creatorIndex >= 0) {
                    // A type-id creator parameter whose type is not String gets the id converted
                    // through its own deserializer; a String parameter receives the id text as it
                    // is.
                    if (!idProperty.type.hasRawClass(String::class.java)) {
                        val idTokens = TokenBuffer(parser, context)
                        idTokens.writeString(typeId)
                        val idReader = idProperty.valueDeserializer
                        val idParser = idTokens.asParser(idTokens.codec)
                        idParser.nextToken()
                        typeValue = idReader.deserialize(idParser, context)
                    }
                    buffer.assignParameter(idProperty, typeValue)
                }
            }
        }
        val bean = creator.build(context, buffer)
        for (i in 0 until length) {
            val setter = properties[i].property
            // Properties with a creator index were already passed to the creator, so only the
            // others are set afterwards.
            if (setter.creatorIndex < 0) {
                setter.set(bean, values[i])
            }
        }
        return bean
    }

    /**
     * Finishes an object built without a creator by deserializing and setting properties now. This
     * covers properties whose id and value are both known, and scalar values that can be taken as
     * a natural type or given the default implementation's id.
     */
    fun complete(parser: JsonParser, context: DeserializationContext, bean: Any) {
        val tokens = fifth as Array<TokenBuffer?>
        val properties = second as Array<ExternalTypeProperty>
        val length = properties.size
        var i = 0
        while (i < length) {
            var typeId = (fourth as Array<String?>)[i]
            run link@{
                if (typeId == null) {
                    val recorded = tokens[i] ?: return@link
                    // Only scalar values get these fallbacks; a structured value without an id
                    // goes to deserializeAndSetProperty with a null id.
                    if (recorded.firstToken().isScalarValue) {
                        val recordedParser = recorded.asParser(parser)
                        recordedParser.nextToken()
                        val setter = properties[i].property
                        // Strings, numbers and booleans that map onto the property's natural type
                        // are set directly, without a type id.
                        val natural = TypeDeserializer.deserializeIfNatural(recordedParser, context, setter.type)
                        if (natural != null) {
                            setter.set(bean, natural)
                            return@link
                        }
                        val resolver = properties[i].typeDeserializer
                        val defaultImpl = (resolver as TypeDeserializerBase).defaultImpl
                        if ((if (defaultImpl == null) null else defaultImpl) == null) {
                            val beanClass = bean.javaClass
                            val propertyName = setter.fullName.simpleName
                            val args = arrayOf<Any?>(properties[i].typePropertyName)
                            val message = String.format("Missing external type id property '%s'", *args)
                            val source = context.parser
                            val error: JsonMappingException = MismatchedInputException.from(source, message)
                            if (propertyName != null) {
                                error.prependPath(Reference(beanClass, propertyName))
                            }
                            throw error
                        }
                        val base = resolver as TypeDeserializerBase
                        val impl = base.defaultImpl
                        val implClass: Class<*>? = if (impl == null) null else impl
                        typeId = if (implClass == null) null else base.typeIdResolver.idFromValueAndType(null, implClass)
                    }
                } else if (tokens[i] == null) {
                    val setter = properties[i].property
                    val required = setter.metadata.required
                    if (required != null && required || context.isEnabled(DeserializationFeature.FAIL_ON_MISSING_EXTERNAL_TYPE_ID_PROPERTY)) {
                        val beanClass = bean.javaClass
                        val args = arrayOfNulls<Any>(2)
                        val propertyName = setter.fullName.simpleName
                        args[0] = propertyName
                        args[1] = properties[i].typePropertyName
                        val message = String.format("Missing property '%s' for external type id '%s'", *args)
                        val source = context.parser
                        val error: JsonMappingException = MismatchedInputException.from(source, message)
                        if (propertyName != null) {
                            error.prependPath(Reference(beanClass, propertyName))
                        }
                        throw error
                    }
                    return
                }
                deserializeAndSetProperty(parser, context, bean, i, typeId)
            }
            i++
        }
    }

    /**
     * Links one dual-camera output edge. It builds input descriptions for both cameras from the
     * edge resolutions and the output pair's crop, rotation and mirroring, then marks the edge
     * linked. When the edge's surface future completes, LinkFunction runs on the main thread, and
     * LinkCallback receives the outcome.
     */
    fun linkDualSurfaceEdge(
        primaryCamera: CameraUnit,
        secondaryCamera: CameraUnit,
        primaryEdge: SurfaceEdge,
        secondaryEdge: SurfaceEdge,
        entry: Map.Entry<*, *>
    ) {
        val outputEdge = entry.value as SurfaceEdge?
        Logger.debug("DualSurfaceProcessorNode", "     -> outputEdge = " + outputEdge)
        val primarySize = primaryEdge.streamSpec.resolution
        val primaryCrop = (entry.key as OutputPair).primary.cropRect
        // A camera is attached to its input description only when its edge carries a camera
        // transform; otherwise null is passed.
        val primaryCameraOrNull = if (primaryEdge.hasCameraTransform) primaryCamera else null
        val primaryRotation = (entry.key as OutputPair).primary.rotationDegrees
        val primaryMirroring = (entry.key as OutputPair).primary.mirroring
        val primaryInfo = CameraInputInfo(primarySize, primaryCrop, primaryCameraOrNull, primaryRotation, primaryMirroring)
        val secondarySize = secondaryEdge.streamSpec.resolution
        val secondaryCrop = (entry.key as OutputPair).secondary.cropRect
        val secondaryCameraOrNull = if (secondaryEdge.hasCameraTransform) secondaryCamera else null
        val secondaryRotation = (entry.key as OutputPair).secondary.rotationDegrees
        val secondaryMirroring = (entry.key as OutputPair).secondary.mirroring
        val secondaryInfo = CameraInputInfo(secondarySize, secondaryCrop, secondaryCameraOrNull, secondaryRotation, secondaryMirroring)
        // The output uses the primary side's format.
        val format = (entry.key as OutputPair).primary.format
        outputEdge!!
        Threads.checkMainThread()
        outputEdge.checkNotClosed()
        // An edge can be linked once; a second call on the same edge fails this check, which runs
        // after the closed check.
        StateChecks.checkState("Consumer can only be linked once.", !outputEdge.linked)
        outputEdge.linked = true
        val surfaceOutput = outputEdge.surfaceOutput
        Futures.addCallback(
            Futures.transformAsync(
                surfaceOutput.futureSurface(),
                LinkFunction(outputEdge, surfaceOutput, format, primaryInfo, secondaryInfo),
                CameraExecutors.mainThreadExecutor()
            ),
            LinkCallback(0, this, outputEdge),
            CameraExecutors.mainThreadExecutor()
        )
    }

    /**
     * The directory is under the activity's cache when an activity is set, otherwise under the
     * application context's; it is not created here.
     */
    fun getShareCacheDir(): File {
        val context: Context = (second as Activity?) ?: (first as Context)
        val cacheDir = context.cacheDir
        return File(cacheDir, "share_plus")
    }
}
