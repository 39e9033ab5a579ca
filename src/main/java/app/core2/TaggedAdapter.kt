/*
 * Adapts one object to several callback and provider interfaces, with the constructor setting an
 * integer kind and a wrapped target. Most methods cast that target to the one type they need, so
 * each instance only serves the methods that match what it wraps. Kind matters only in onSuccess
 * and onFailure. There an encoder adapter submits an end-of-stream buffer and then registers a
 * second adapter of kind 6 that wraps the first, so termination errors reach the encoder through
 * two levels of target. The other methods forward to menus, storage, audio, transport, session and
 * TLS signing objects, and takeStream empties the target.
 */
package app.core2

import android.app.Notification
import android.media.MediaCodec
import android.os.Build
import android.os.Looper
import android.os.StatFs
import android.os.SystemClock
import android.view.MenuItem
import androidx.appcompat.widget.ActionMenuView
import app.appbar.ToolbarMenuClickHandler
import org.bouncycastle.asn1.ASN1Primitive
import app.audio.AudioRenderer
import app.audio.EventRunnable
import app.buffer.ResultHolder
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.FutureCallback
import app.concurrent.InterruptibleCallable
import com.google.common.util.concurrent.ListenableFuture
import app.concurrent.TrustedFutureTask
import app.crypto.CryptoBridge
import app.dash.SegmentIndex
import app.dirs.StorageLayout
import app.encoder.EncoderCore
import app.encoder.EncoderInputBuffer
import app.encoding.Base64Codec
import org.bouncycastle.crypto.util.PrivateKeyFactory
import org.bouncycastle.crypto.params.AsymmetricKeyParameter
import org.bouncycastle.crypto.params.DSAPrivateKeyParameters
import org.bouncycastle.crypto.params.ECPrivateKeyParameters
import org.bouncycastle.crypto.params.Ed25519PrivateKeyParameters
import org.bouncycastle.crypto.params.Ed448PrivateKeyParameters
import org.bouncycastle.crypto.params.MLDSAParameters
import org.bouncycastle.crypto.params.MLDSAPrivateKeyParameters
import org.bouncycastle.crypto.params.RSAKeyParameters
import org.bouncycastle.crypto.params.SLHDSAParameters
import org.bouncycastle.crypto.params.SLHDSAPrivateKeyParameters
import app.log.CameraLog
import androidx.media3.common.util.Log
import app.manifest.SegmentUri
import app.media.MediaSession2
import app.media.SessionService
import app.menu.CascadingEntry
import app.menu.CascadingPopup
import app.menu.MenuCallback
import app.menu.MenuEntry
import app.menu.MenuModel
import app.menu.PresenterCallback
import app.menu.SubMenuModel
import app.menuwidget.ItemHoverListener
import app.menuwidget.OverflowPresenter
import app.menuwidget.ToolbarMenuClickRelay
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo
import app.recording.FileOutputSpec
import app.rpc.Headers
import app.session.SessionInfo
import app.signers.BasicSigner
import app.signers.DsaFamilySigner
import app.signers.SchemeSigner
import app.signers.Sm2Signer
import org.bouncycastle.tls.crypto.TlsSigner
import app.storage.DirectoryProvider
import app.stream.OutboundStream
import app.stream.StreamStates
import org.bouncycastle.tls.Certificate as CertificateChain
import org.bouncycastle.tls.CertificateEntry
import app.tls.SignatureAlgorithm
import org.bouncycastle.tls.SignatureScheme
import org.bouncycastle.tls.TlsUtils
import app.tracing.TraceScope
import app.tracks.MediaTrack
import app.transport.ClientStream
import app.transport.PendingRunnable
import app.transport.TransportSink
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.security.PrivateKey
import java.security.cert.Certificate
import java.security.cert.CertificateEncodingException
import java.util.Objects

/**
 * Multi-purpose adapter: [kind] selects the behaviour and [target] holds the wrapped object.
 */
class TaggedAdapter(
    val kind: Int,
) : DirectoryProvider,
    FutureCallback<Any?>,
    TransportSink,
    SegmentIndex,
    ItemHoverListener,
    PresenterCallback,
    MenuCallback {
    /**
     * Set by every constructor. A method whose cast does not match the stored object fails with a
     * cast exception instead of returning a value.
     */
    var target: Any? = null

    /**
     * The first key parameter is dropped; only the second is kept, under kind 26.
     */
    constructor(ignoredKey: AsymmetricKeyParameter, key: AsymmetricKeyParameter) : this(26) {
        target = key
    }

    /**
     * General form for any kind; onSuccess uses it with kind 6 to wrap another adapter.
     */
    constructor(target: Any?, kind: Int) : this(kind) {
        this.target = target
    }

    /**
     * Kind 3 with file output options, which getAvailableStorageBytes reads back.
     */
    constructor(outputOptions: FileOutputSpec) : this(3) {
        target = outputOptions
    }

    /**
     * Kind 23, wrapping a new track from MediaTrack.create().
     */
    constructor() : this(23) {
        target = MediaTrack.create()
    }

    constructor(notification: Notification) : this(24) {
        target = notification
    }

    /**
     * Always 0, whatever the offset.
     */
    override fun adjustPosition(streamOffsetUs: Long): Long = 0L

    /**
     * Returns the second argument unchanged and ignores the first.
     */
    override fun clampOffset(l: Long, l2: Long): Long = l2

    /**
     * The click goes through a chain. The view's J0 relay leads to its toolbar, and the toolbar's
     * P0 gets the item first. Only if P0 declines is the R0 handler's action-bar window callback
     * asked, with feature id 0. When J0 is null, the result is false without consulting anyone.
     */
    override fun dispatchMenuItemSelected(menu: MenuModel?, item: MenuItem): Boolean {
        val clickCallback = (target as ActionMenuView).J0
        if (clickCallback != null) {
            val toolbar = (clickCallback as ToolbarMenuClickRelay).toolbar
            val handled = if (toolbar.P0.onMenuItemSelected(item)) {
                true
            } else {
                val toolbarCallback = toolbar.R0
                if (toolbarCallback != null) {
                    (toolbarCallback as ToolbarMenuClickHandler).actionBar.windowCallback.onMenuItemSelected(0, item)
                } else {
                    false
                }
            }
            if (handled) return true
        }
        return false
    }

    /**
     * Each directory getter reads the matching field of the wrapped StorageLayout.
     */
    override fun getCacheDir(): File? = (target as StorageLayout).cacheDir as File?

    // Unset time value.
    override fun getCurrentPosition(uptimeMs: Long, now: Long): Long = -9223372036854775807L

    /**
     * The layout's extras hold a ValuePair: first is the files directory, second the DRM session.
     * getDrmSession tolerates null extras through the safe call.
     */
    override fun getDataDir(): File? = (target as StorageLayout).dataDir as File?

    override fun getDownloadDir(): File? = (target as StorageLayout).downloadDir as File?

    override fun getDrmSession(): SessionInfo? =
        ((target as StorageLayout).extras as ValuePair?)?.second as SessionInfo?

    override fun getDurationUs(firstCodecReceiveUptimeUs: Long, lastOutputBufferTimeUs: Long): Long = 0L

    /**
     * Ignores the time argument and always returns the wrapped target.
     */
    override fun getEventStream(elapsedSinceBootMillis: Long): SegmentUri = target as SegmentUri

    /**
     * Unlike getDrmSession, this cast is non-null, so null extras fail here.
     */
    override fun getFilesDir(): File {
        return ((target as StorageLayout).extras as ValuePair).first as File
    }

    /**
     * Fixed values: no frames, unit scale and ratio, zero start offset.
     */
    override fun getFrameCount(): Long = 0L

    override fun getInternalDir(): File? = (target as StorageLayout).internalDir as File?

    override fun getScaleFactor(initialBitrate: Long): Long = 1L

    override fun getScaleRatio(initialBitrate: Long, originalInitialBitrate: Long): Long = 1L

    override fun getStartOffset(streamOffsetUs: Long, originalStreamOffsetUs: Long): Long = 0L

    override fun getTempDir(): File? = (target as StorageLayout).tempDir as File?

    override fun isMenuHandled(menu: MenuModel?): Boolean {
        // The presenter's own root menu is never forwarded, so only submenus reach the presenter
        // callback. The result is false when that callback is absent.
        val presenter = target as OverflowPresenter
        if (menu === presenter.menu) return false
        (menu as SubMenuModel).item.javaClass
        return presenter.callback?.isMenuHandled(menu) ?: false
    }

    override fun isSeekable(): Boolean = true

    /**
     * In a kind 6 instance, target is the outer adapter whose target is the encoder, and codec
     * exceptions are reported with code 1 while all others use 0. Other kinds hold the encoder
     * directly and report a failed input buffer acquisition.
     */
    override fun onFailure(t: Throwable) {
        when (kind) {
            6 -> {
                val encoder = (target as TaggedAdapter).target as EncoderCore
                if (t is MediaCodec.CodecException) {
                    encoder.handleEncodeError(1, t.message, t)
                } else {
                    encoder.handleEncodeError(0, t.message, t)
                }
            }
            else -> {
                (target as EncoderCore).handleEncodeError(0, "Unable to acquire InputBuffer.", t)
            }
        }
    }

    /**
     * Forwards closing to the view's E0 listener when one is set.
     */
    override fun onMenuClosing(menu: MenuModel?) {
        (target as ActionMenuView).E0?.onMenuClosing(menu)
    }

    /**
     * Cancels callbacks posted with this menu as token, which is how scheduleNextItem tags its
     * delayed runnable.
     */
    override fun onMenuItemDismissed(menu: MenuModel?, item: MenuItem?) {
        (target as CascadingPopup).handler.removeCallbacksAndMessages(menu)
    }

    /**
     * A submenu change first closes the whole tree from its root, then the presenter callback, if
     * present, is told.
     */
    override fun onMenuVisibilityChanged(menu: MenuModel?, isVisible: Boolean) {
        if (menu is SubMenuModel) {
            menu.parentMenu.getRootMenu().close(false)
        }
        val callback = (target as OverflowPresenter).callback
        if (callback != null) {
            callback.onMenuVisibilityChanged(menu, isVisible)
        }
    }

    /**
     * Kind 6 treats success as done. Otherwise the acquired buffer is stamped with the encoder
     * clock, checked, marked end-of-stream and submitted.
     */
    override fun onSuccess(any: Any?) {
        when (kind) {
            6 -> Unit
            else -> {
                val buffer = any as EncoderInputBuffer
                val encoder = target as EncoderCore
                buffer.setPresentationTimeUs(encoder.timeSource.nowUs())
                // This check runs before any state is changed, so an already finished buffer is
                // left untouched.
                if (buffer.done.get()) {
                    throw IllegalStateException("The buffer is submitted or canceled.")
                }
                buffer.endOfStream = true
                buffer.submit()
                // nonCancellationPropagating means cancelling the wrapper leaves the buffer's own
                // termination future running. The kind 6 callback runs on the encoder's executor.
                Futures.addCallback(
                    Futures.nonCancellationPropagating(buffer.terminationFuture),
                    TaggedAdapter(this, 6),
                    encoder.executor,
                )
            }
        }
    }

    /**
     * Logs first. The event is dispatched only if the dispatcher has a handler; otherwise the
     * error is just logged.
     */
    fun reportAudioSinkError(audioSinkError: Exception?) {
        Log.e("MediaCodecAudioRenderer", "Audio sink error", audioSinkError)
        val dispatcher = (target as AudioRenderer).eventDispatcher
        val handler = dispatcher.handler
        if (handler != null) {
            handler.post(EventRunnable(dispatcher, audioSinkError, 1))
        }
    }

    override fun scheduleNextItem(menu: MenuModel?, item: MenuEntry?) {
        val popup = target as CascadingPopup
        val handler = popup.handler
        // A null token clears every pending callback on the handler, including runnables from
        // other menus.
        handler.removeCallbacksAndMessages(null)
        val showingMenus = popup.showingMenus
        val itemMenu = showingMenus.size
        var itemIndex = -1
        // Finds menu among the showing menus by identity. For example, with showing [A, B, C] and
        // menu B, the index is 1 and next is C. With menu C, next is null. If menu is not showing,
        // nothing is posted, though the handler was already cleared.
        for (i in 0 until itemMenu) {
            if (menu === (showingMenus.get(i) as CascadingEntry).menu) {
                itemIndex = i
                break
            }
        }
        if (itemIndex == -1) return
        val next = if (itemIndex + 1 < showingMenus.size) showingMenus.get(itemIndex + 1) as CascadingEntry else null
        // Posted 200 ms ahead with menu as token, so onMenuItemDismissed can cancel it before it
        // runs.
        handler.postAtTime(
            PendingRunnable(4, this, next, item, menu),
            menu,
            SystemClock.uptimeMillis() + 200L,
        )
    }

    /**
     * On API 31 and 32 off the main thread, the work is wrapped in a TrustedFutureTask and posted
     * to the service's main handler, so the returned future finishes there. On the main thread,
     * the notification is updated only if the service did not start in foreground; otherwise the
     * result is an immediate true.
     */
    fun updateNotificationForApi31(session: MediaSession2?): ListenableFuture<*> {
        val sdkInt = Build.VERSION.SDK_INT
        // Only API levels 31 and 32 are handled; all others complete at once.
        if (sdkInt >= 31 && sdkInt < 33) {
            if (Looper.myLooper() != Looper.getMainLooper()) {
                val callable = io.sentry.android.core.internal.gestures.a_2(10, this, session)
                val handler = (target as SessionService).mainHandler
                // Throws NullPointerException when the service has no main handler, before
                // anything is posted.
                Objects.requireNonNull(handler)
                val futureTask = TrustedFutureTask<Any?>()
                futureTask.task = InterruptibleCallable(futureTask, callable)
                handler.post(futureTask)
                return futureTask
            }
            if (!SessionService.getStateHolder(target as SessionService).startedInForeground) {
                return (target as SessionService).onUpdateNotificationInternal(session, true)
            }
            return Futures.immediateFuture(true)
        }
        return Futures.immediateFuture(true)
    }

    /**
     * Passes the stream's current status and the flag to its listener.
     */
    fun dispatchShutdown(closed: Boolean) {
        val stream = target as ClientStream
        stream.listener.onClosed(stream.status, closed)
    }

    fun writeHeaders(headers: Headers?, payload: ByteArray?) {
        TraceScope.begin().use {
            val stream = target as OutboundStream
            // The path is "/" plus the method's full name. With a payload, the request switches to
            // GET and the Base64 text of all payload bytes follows a "?". For example, "svc/Call"
            // with a payload becomes "/svc/Call?" plus that text.
            var path = "/" + (stream.method.fullName as String)
            if (payload != null) {
                stream.useGet = true
                path = path + "?" + Base64Codec.DEFAULT.encode(payload.size, payload)
            }
            // Marks the stream ready under the state lock, so it cannot race other state changes.
            synchronized(stream.state.lock) {
                StreamStates.streamReady(stream.state, headers, path)
            }
        }
    }

    /**
     * Queries free bytes on the output file's parent directory. Any RuntimeException, including
     * the !! on a missing parent, is logged and turned into Long.MAX_VALUE instead of being
     * thrown.
     */
    fun getAvailableStorageBytes(): Long {
        val options = target as FileOutputSpec
        return try {
            if (options !is FileOutputSpec) {
                throw AssertionError("Unknown OutputOptions: " + options)
            }
            val parentFile = options.settings.file.parentFile!!
            val stat = StatFs(parentFile.path)
            stat.availableBytes
        } catch (e: RuntimeException) {
            CameraLog.warn("OutputStorageImpl", "Fail to access the available bytes.", e)
            Long.MAX_VALUE
        }
    }

    @Throws(IOException::class)
    fun signContent(content: ResultHolder): ResultHolder {
        val config = target as SignerConfig
        val crypto = config.crypto
        val credentials = config.credentials
        // An encoding failure of the credential certificate is rethrown as IOException.
        val certificate = try {
            crypto.createCertificate(0.toShort(), (credentials.second as Certificate).encoded)
        } catch (e: CertificateEncodingException) {
            throw IOException(e)
        }
        // The content bytes become the request context of the chain.
        val contextBytes = TlsUtils.clone(content.data as ByteArray)
        val chain = CertificateChain(0.toShort(), contextBytes, arrayOf(CertificateEntry(certificate, null)))
        // PrivateKey.getEncoded returns null for keys with no encoding, which is rejected here
        // along with an empty array.
        val encoded = (credentials.first as PrivateKey).encoded
        if (encoded == null) {
            throw IllegalArgumentException("privateKeyInfoData array null")
        }
        if (encoded.size == 0) {
            throw IllegalArgumentException("privateKeyInfoData array empty")
        }
        // Parses the PKCS#8 bytes into BouncyCastle key parameters, whose class picks the branch
        // below.
        val privateKey = PrivateKeyFactory.createKey(PrivateKeyInfo.getInstance(ASN1Primitive.fromByteArray(encoded)))
        val cryptoParams = CryptoBridge(config.context, 21)
        // When the algorithm is null, RSA and EC fall back to default signers, while ML-DSA and
        // SLH-DSA throw.
        val algorithm = SignatureAlgorithm.PREFERRED
        // Picks the signer from the key type and, where it matters, the signature scheme.
        val signer: TlsSigner = when (privateKey) {
            is RSAKeyParameters -> {
                var rsaSigner: TlsSigner? = null
                if (algorithm != null) {
                    val scheme = SignatureScheme.from(algorithm)
                    when (scheme) {
                        // Only these scheme codes use SchemeSigner; any other code, or no
                        // algorithm, gives BasicSigner with 2.
                        2052, 2053, 2054, 2057, 2058, 2059 -> rsaSigner = SchemeSigner(crypto, privateKey, scheme)
                    }
                }
                rsaSigner ?: BasicSigner(crypto, privateKey, 2)
            }
            is DSAPrivateKeyParameters -> DsaFamilySigner(crypto, privateKey, 0)
            is ECPrivateKeyParameters -> {
                var ecSigner: TlsSigner? = null
                if (algorithm != null) {
                    val scheme = SignatureScheme.from(algorithm)
                    if (scheme == 1800) {
                        ecSigner = Sm2Signer(crypto, privateKey, scheme)
                    } else if (scheme == 2074 || scheme == 2075 || scheme == 2076 || (scheme and 0xff) == 3) {
                        ecSigner = SchemeSigner(crypto, privateKey, scheme)
                    }
                }
                ecSigner ?: DsaFamilySigner(crypto, privateKey, 1)
            }
            is Ed25519PrivateKeyParameters -> BasicSigner(crypto, privateKey, 0)
            is Ed448PrivateKeyParameters -> BasicSigner(crypto, privateKey, 1)
            is MLDSAPrivateKeyParameters -> {
                var mlDsaSigner: TlsSigner? = null
                if (algorithm != null) {
                    val scheme = SignatureScheme.from(algorithm)
                    val parameters = privateKey.parameters as MLDSAParameters
                    // Each parameter set maps to exactly one code. An unknown set throws, and a
                    // mismatch reaches the error below.
                    val expected = when {
                        MLDSAParameters.ml_dsa_44 === parameters -> 2308
                        MLDSAParameters.ml_dsa_65 === parameters -> 2309
                        MLDSAParameters.ml_dsa_87 === parameters -> 2310
                        else -> throw IllegalArgumentException()
                    }
                    if (scheme == expected) {
                        mlDsaSigner = SchemeSigner(crypto, privateKey, scheme)
                    }
                }
                mlDsaSigner ?: throw IllegalArgumentException("ML-DSA private key of wrong type for signature algorithm")
            }
            is SLHDSAPrivateKeyParameters -> {
                var slhDsaSigner: TlsSigner? = null
                if (algorithm != null) {
                    val scheme = SignatureScheme.from(algorithm)
                    val parameters = privateKey.parameters as SLHDSAParameters
                    // As with ML-DSA, each of the twelve SLH-DSA sets accepts only its own scheme
                    // code.
                    val expected = when {
                        SLHDSAParameters.sha2_128s === parameters -> 2321
                        SLHDSAParameters.sha2_128f === parameters -> 2322
                        SLHDSAParameters.sha2_192s === parameters -> 2323
                        SLHDSAParameters.sha2_192f === parameters -> 2324
                        SLHDSAParameters.sha2_256s === parameters -> 2325
                        SLHDSAParameters.sha2_256f === parameters -> 2326
                        SLHDSAParameters.shake_128s === parameters -> 2327
                        SLHDSAParameters.shake_128f === parameters -> 2328
                        SLHDSAParameters.shake_192s === parameters -> 2329
                        SLHDSAParameters.shake_192f === parameters -> 2330
                        SLHDSAParameters.shake_256s === parameters -> 2331
                        SLHDSAParameters.shake_256f === parameters -> 2332
                        else -> throw IllegalArgumentException()
                    }
                    if (scheme == expected) {
                        slhDsaSigner = SchemeSigner(crypto, privateKey, scheme)
                    }
                }
                slhDsaSigner ?: throw IllegalArgumentException("SLH-DSA private key of wrong type for signature algorithm")
            }
            else -> throw IllegalArgumentException(
                "'privateKey' type not supported: ".plus(privateKey.javaClass.name),
            )
        }
        val resultHolder = ResultHolder()
        if (chain.isEmpty()) {
            throw IllegalArgumentException("'certificate' cannot be empty")
        }
        resultHolder.signer = signer
        resultHolder.cryptoParams = cryptoParams
        resultHolder.certificate = chain
        resultHolder.data = algorithm
        return resultHolder
    }

    /**
     * Hands the stream over once: the target is cleared, so a second call returns null.
     */
    fun takeStream(): InputStream? {
        val inputStream = target as InputStream?
        target = null
        return inputStream
    }
}
