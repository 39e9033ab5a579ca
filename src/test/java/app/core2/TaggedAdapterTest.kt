/*
 * Checks TaggedAdapter wrapped around many unrelated owners, mostly with tag 0, by calling the
 * method that matches each owner and asserting on that owner's state: menu hover delays and
 * callbacks, encoder buffers, session notifications, audio sink errors, free storage, request
 * headers and TLS signer choice. Posted and delayed work runs only when a test advances the paused
 * main looper. SDK_INT and SignatureAlgorithm.PREFERRED are changed inside try blocks and reset in
 * finally.
 */
package app.core2

import android.os.Build
import android.os.Looper
import android.view.*
import androidx.core.view.*
import app.encoder.EncoderCore
import app.stream.OutboundStream
import app.menu.*
import java.security.KeyPairGenerator
import java.util.Date
import org.bouncycastle.asn1.*
import org.bouncycastle.asn1.x500.X500Name
import org.bouncycastle.asn1.x509.*
import org.bouncycastle.tls.SignatureAndHashAlgorithm
import org.bouncycastle.tls.SignatureAndHashAlgorithm.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers.setStaticField

@RunWith(RobolectricTestRunner::class)
class TaggedAdapterTest {
    /**
     * Advances the main looper's clock by ms and runs every task due by then, so a test can stop
     * just short of a delay.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms))

    /**
     * An item scheduled on the first of two open menus acts after 200 ms. At 199 ms nothing has
     * changed; at 200 ms it has run on the first menu and the later menu has closed. Dismissing
     * the menu before the delay ends drops the item.
     */
    @Test
    fun hoverActsAfter200MsUnlessDismissed() {
        val popup = CascadingPopup(android.os.Handler(Looper.getMainLooper()))
        val first = MenuModel(); val second = MenuModel()
        popup.showingMenus += listOf(CascadingEntry(first), CascadingEntry(second))
        val adapter = TaggedAdapter(popup, 0)
        val item = MenuEntry("a")
        adapter.scheduleNextItem(first, item)
        idle(199)
        assertTrue(second.isOpen)
        idle(1)
        assertEquals(listOf(item), first.actions); assertFalse(second.isOpen)
        adapter.scheduleNextItem(second, item)
        adapter.onMenuItemDismissed(second, null)
        idle(1000)
        assertEquals(emptyList<Any>(), second.actions)
    }

    @Test
    fun menuCallbacks() {
        val item = org.robolectric.fakes.RoboMenuItem(1)
        val host = MenuHostHelper {}
        val toolbar = androidx.appcompat.widget.Toolbar(host)
        val view = androidx.appcompat.widget.ActionMenuView()
        var asked = 0
        val picks = List(4) {
            // Each pass wires one more handler before dispatching the same item: none, then the
            // relay on view.J0, then the Activity through toolbar.R0, then a MenuProvider.
            if (it == 1) view.J0 = app.menuwidget.ToolbarMenuClickRelay(toolbar)
            if (it == 2) toolbar.R0 = app.appbar.ToolbarMenuClickHandler(app.appbar.ToolbarMenuClickHandler.ActionBar(object : android.app.Activity() {
                override fun onMenuItemSelected(featureId: Int, item: MenuItem) = ++asked > 0
            }))
            if (it == 3) host.addMenuProvider(object : MenuProvider {
                override fun onCreateMenu(menu: Menu, inflater: MenuInflater) {}
                override fun onMenuItemSelected(menuItem: MenuItem) = true
            })
            TaggedAdapter(view, 0).dispatchMenuItemSelected(null, item)
        }
        // Passes 0 and 1 report unhandled and passes 2 and 3 handled, while asked ends at 1, so
        // the Activity callback runs once over all four passes.
        assertEquals(listOf(false, false, true, true, 1), picks + asked)

        val root = MenuModel()
        val sub = SubMenuModel(root, item)
        val told = ArrayList<Any?>()
        val presenter = TaggedAdapter(app.menuwidget.OverflowPresenter(root, object : PresenterCallback {
            override fun isMenuHandled(menu: MenuModel?) = true
            override fun onMenuVisibilityChanged(menu: MenuModel?, isVisible: Boolean) { told += isVisible }
        }), 0)
        // Though the callback answers true for any menu, the adapter reports the root unhandled
        // and the submenu handled. Hiding the submenu reaches the callback once, with false, and
        // leaves the root closed.
        presenter.onMenuVisibilityChanged(sub, false)
        assertEquals(listOf(false, true, false, false), listOf(presenter.isMenuHandled(root), presenter.isMenuHandled(sub), root.isOpen) + told)
    }

    @Test
    fun endOfStreamSubmitsOnce() {
        // Runnable::run runs each task on the calling thread and the lambda supplies 42 as the
        // time. So by the time onSuccess returns, it has stamped 42 µs, set end of stream and
        // completed the termination future; a second submit of the same buffer throws
        // IllegalStateException.
        val encoder = EncoderCore(Runnable::run) { 42L }
        val buffer = app.encoder.EncoderInputBuffer()
        val adapter = TaggedAdapter(encoder, 0)
        adapter.onSuccess(buffer)
        assertEquals(listOf(42L, true, true), listOf(buffer.presentationTimeUs, buffer.endOfStream, buffer.terminationFuture.isDone))
        assertTrue(runCatching { adapter.onSuccess(buffer) }.exceptionOrNull() is IllegalStateException)
        val error = RuntimeException("x")
        adapter.onFailure(error)
        // Wrapped in a tag 6 adapter, the failure is recorded with the throwable's own message,
        // where tag 0 records a fixed acquire-failure text; both use code 0.
        TaggedAdapter(adapter, 6).onFailure(error)
        assertEquals(listOf(Triple(0, "Unable to acquire InputBuffer.", error), Triple(0, "x", error)), encoder.errors)
    }

    @Test
    fun notificationOnApi31And32() {
        val service = app.media.SessionService()
        val session = app.media.MediaSession2("s")
        val adapter = TaggedAdapter(service, 0)
        assertTrue(adapter.updateNotificationForApi31(session).get() as Boolean)
        setStaticField(Build.VERSION::class.java, "SDK_INT", 32)
        try {
            var future: java.util.concurrent.Future<*>? = null
            // From a worker thread under SDK 32 the update is queued on the main looper, so the
            // future stays pending until idle(0) runs it.
            Thread { future = adapter.updateNotificationForApi31(session) }.apply { start(); join() }
            assertFalse(future!!.isDone)
            idle(0)
            assertTrue(future!!.get() as Boolean)
            app.media.SessionService.getStateHolder(service).startedInForeground = true
            adapter.updateNotificationForApi31(session)
        } finally {
            setStaticField(Build.VERSION::class.java, "SDK_INT", 35)
        }
        assertEquals(listOf(session), service.updatedSessions)
    }

    @Test
    fun sinkErrorAndFreeSpace() {
        val errors = ArrayList<Any?>()
        val listener = object : androidx.media3.exoplayer.audio.AudioRendererEventListener { override fun onAudioSinkError(e: Exception) { errors += e } }
        val error = RuntimeException()
        // With a null handler the listener never hears of the error. The main-looper handler
        // delivers it once idle(0) runs, so errors holds one entry.
        for (handler in listOf(null, android.os.Handler(Looper.getMainLooper()))) {
            TaggedAdapter(app.audio.AudioRenderer(app.audio.AudioRenderer.EventDispatcher(handler, listener)), 0).reportAudioSinkError(error)
        }
        idle(0)
        // A bare relative name yields Long.MAX_VALUE, and a file under /tmp yields a smaller
        // figure.
        fun free(file: java.io.File) = TaggedAdapter(app.recording.FileOutputSpec(app.recording.FileOutputSpec.Settings(file))).getAvailableStorageBytes()
        assertEquals(listOf(error, Long.MAX_VALUE, true), errors + free(java.io.File("f")) + (free(java.io.File("/tmp/f")) < Long.MAX_VALUE))
    }

    @Test
    fun getRequestsCarryBase64Payload() {
        val stream = OutboundStream(OutboundStream.Method("pkg.Svc/Get"))
        // Bytes 01 02 03 split into the 6-bit groups 0, 16, 8 and 3, which Base64 writes as AQID.
        // That text is appended after a question mark to the slash-led method path.
        TaggedAdapter(stream, 0).writeHeaders(null, byteArrayOf(1, 2, 3))
        assertEquals(listOf(true, true, "/pkg.Svc/Get?AQID"), listOf(stream.useGet, stream.state.ready, stream.state.path))
    }

    @Test
    fun signerByKeyAndAlgorithm() {
        java.security.Security.addProvider(org.bouncycastle.jce.provider.BouncyCastleProvider())
        fun sign(algorithm: String, scheme: SignatureAndHashAlgorithm? = null): Any? {
            app.tls.SignatureAlgorithm.PREFERRED = scheme
            val pair = KeyPairGenerator.getInstance(algorithm).generateKeyPair()
            // Every certificate names Ed25519 and carries 64 zero bytes as its signature.
            // CertificateFactory parses the X.509 structure without verifying the signature, so
            // one template serves every key type.
            val id = AlgorithmIdentifier(org.bouncycastle.asn1.edec.EdECObjectIdentifiers.id_Ed25519)
            val tbs = V3TBSCertificateGenerator().apply {
                setSerialNumber(ASN1Integer(1)); val n = X500Name("CN=t"); setIssuer(n); setSubject(n)
                setStartDate(Time(Date(0))); setEndDate(Time(Date(0))); setSignature(id)
                setSubjectPublicKeyInfo(SubjectPublicKeyInfo.getInstance(pair.public.encoded))
            }.generateTBSCertificate()
            val der = DERSequence(arrayOf(tbs, id, DERBitString(ByteArray(64)))).encoded.inputStream()
            val certificate = java.security.cert.CertificateFactory.getInstance("X.509").generateCertificate(der)
            val config = SignerConfig(null, org.bouncycastle.tls.crypto.impl.bc.BcTlsCrypto(), ValuePair(pair.private, certificate))
            val content = app.buffer.ResultHolder().also { it.data = byteArrayOf() }
            return runCatching { TaggedAdapter(config, 0).signContent(content).signer }.getOrElse { it.javaClass }
        }
        // With no preferred scheme, EdDSA and RSA keys give BasicSigner kinds 0 to 2 in listed
        // order, and DSA and EC give DsaFamilySigner kinds 0 and 1. An X25519 key, which only does
        // key agreement, is refused.
        assertEquals(listOf(0, 1, 2), listOf("Ed25519", "Ed448", "RSA").map { (sign(it) as app.signers.BasicSigner).kind })
        assertEquals(listOf(0, 1), listOf("DSA", "EC").map { (sign(it) as app.signers.DsaFamilySigner).kind })
        assertEquals(IllegalArgumentException::class.java, sign("X25519"))
        try {
            val schemes = listOf("RSA" to rsa_pss_rsae_sha256, "ML-DSA-44" to mldsa44, "SLH-DSA-SHA2-128F" to slhdsa_sha2_128f)
            // With a preferred scheme set, the SchemeSigner carries that scheme's code, in the
            // order of the pairs. Preferring ML-DSA-65 for an ML-DSA-44 key is refused.
            assertEquals(listOf(0x0804, 0x0904, 0x0912), schemes.map { (sign(it.first, it.second) as app.signers.SchemeSigner).scheme })
            assertEquals(IllegalArgumentException::class.java, sign("ML-DSA-44", mldsa65))
        } finally {
            app.tls.SignatureAlgorithm.PREFERRED = null
        }
    }
}
