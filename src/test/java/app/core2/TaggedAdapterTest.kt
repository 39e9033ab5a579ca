package app.core2

import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.core.view.MenuHostHelper
import androidx.core.view.MenuProvider
import app.encoder.EncoderCore
import app.encoder.EncoderInputBuffer
import app.media.MediaSession2
import app.media.SessionService
import app.menu.CascadingEntry
import app.menu.CascadingPopup
import app.menu.MenuEntry
import app.menu.MenuModel
import app.signers.BasicSigner
import app.signers.SchemeSigner
import app.stream.OutboundStream
import com.google.common.util.concurrent.MoreExecutors
import java.security.KeyPairGenerator
import java.security.PrivateKey
import java.security.cert.Certificate
import java.security.cert.CertificateFactory
import java.time.Duration
import java.util.Date
import org.bouncycastle.asn1.ASN1Integer
import org.bouncycastle.asn1.DERBitString
import org.bouncycastle.asn1.DERSequence
import org.bouncycastle.asn1.edec.EdECObjectIdentifiers
import org.bouncycastle.asn1.x500.X500Name
import org.bouncycastle.asn1.x509.AlgorithmIdentifier
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo
import org.bouncycastle.asn1.x509.Time
import org.bouncycastle.asn1.x509.V3TBSCertificateGenerator
import org.bouncycastle.tls.SignatureAndHashAlgorithm
import org.bouncycastle.tls.crypto.impl.bc.BcTlsCrypto
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class TaggedAdapterTest {
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Test
    fun menuClicksGoToTheToolbarThenTheWindow() {
        val handled = RoboMenuItem(1)
        val host = MenuHostHelper {}
        host.addMenuProvider(object : MenuProvider {
            override fun onCreateMenu(menu: android.view.Menu, inflater: android.view.MenuInflater) {}
            override fun onMenuItemSelected(item: android.view.MenuItem) = item === handled
        })
        val toolbar = androidx.appcompat.widget.Toolbar(host)
        val window = java.lang.reflect.Proxy.newProxyInstance(javaClass.classLoader, arrayOf(android.view.Window.Callback::class.java)) { _, m, _ ->
            if (m.name == "onMenuItemSelected") true else null } as android.view.Window.Callback
        val view = androidx.appcompat.widget.ActionMenuView()
        val adapter = TaggedAdapter(view, 0)
        assertFalse(adapter.dispatchMenuItemSelected(null, handled))
        view.J0 = app.menuwidget.ToolbarMenuClickRelay(toolbar)
        assertTrue(adapter.dispatchMenuItemSelected(null, handled))
        assertFalse(adapter.dispatchMenuItemSelected(null, RoboMenuItem(2)))
        toolbar.R0 = app.appbar.ToolbarMenuClickHandler(app.appbar.ToolbarMenuClickHandler.ActionBar(window))
        assertTrue(adapter.dispatchMenuItemSelected(null, RoboMenuItem(2)))
    }

    @Test
    fun hoverOpensTheItemAfter200MsUnlessDismissed() {
        val popup = CascadingPopup(Handler(Looper.getMainLooper()))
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
        adapter.scheduleNextItem(MenuModel(), item)
        idle(1000)
        assertEquals(emptyList<MenuEntry>(), second.actions)
    }

    @Test
    fun endOfStreamSubmitsTheBufferOnceAndReportsErrors() {
        val encoder = EncoderCore(MoreExecutors.directExecutor()) { 42L }
        val buffer = EncoderInputBuffer()
        val adapter = TaggedAdapter(encoder, 0)
        adapter.onSuccess(buffer)
        assertEquals(listOf(42L, true, true), listOf(buffer.presentationTimeUs, buffer.endOfStream, buffer.terminationFuture.isDone))
        assertEquals(IllegalStateException::class.java, runCatching { adapter.onSuccess(buffer) }.exceptionOrNull()?.javaClass)
        val error = RuntimeException("x")
        adapter.onFailure(error)
        TaggedAdapter(TaggedAdapter(encoder, 0), 6).onFailure(error)
        assertEquals(listOf(Triple(0, "Unable to acquire InputBuffer.", error), Triple(0, "x", error)), encoder.errors)
    }

    @Test
    fun notificationUpdatesOnlyOnApi31And32() {
        val service = SessionService()
        val session = MediaSession2("s")
        val adapter = TaggedAdapter(service, 0)
        assertTrue(adapter.updateNotificationForApi31(session).get() as Boolean)
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 32)
        try {
            assertTrue(adapter.updateNotificationForApi31(session).get() as Boolean)
            var future: com.google.common.util.concurrent.ListenableFuture<*>? = null
            Thread { future = adapter.updateNotificationForApi31(session) }.apply { start(); join() }
            assertFalse(future!!.isDone)
            idle()
            assertTrue(future!!.get() as Boolean)
            SessionService.getStateHolder(service).startedInForeground = true
            adapter.updateNotificationForApi31(session)
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 35)
        }
        assertEquals(listOf(session, session), service.updatedSessions)
    }

    @Test
    fun getRequestsCarryTheirPayloadInBase64() {
        val stream = OutboundStream(OutboundStream.Method("pkg.Svc/Get"))
        TaggedAdapter(stream, 0).writeHeaders(null, byteArrayOf(1, 2, 3))
        assertEquals(listOf(true, true, "/pkg.Svc/Get?AQID"), listOf(stream.useGet, stream.state.ready, stream.state.path))
        val spec = app.recording.FileOutputSpec(app.recording.FileOutputSpec.Settings(java.io.File("x.mp4")))
        assertEquals(Long.MAX_VALUE, TaggedAdapter(spec).getAvailableStorageBytes())
    }

    @Test
    fun signerFollowsKeyTypeAndAlgorithm() {
        val crypto = BcTlsCrypto()
        fun sign(algorithm: String): Any? {
            val pair = KeyPairGenerator.getInstance(algorithm).generateKeyPair()
            val id = AlgorithmIdentifier(EdECObjectIdentifiers.id_Ed25519)
            val tbs = V3TBSCertificateGenerator().apply {
                setSerialNumber(ASN1Integer(1)); setIssuer(X500Name("CN=t")); setSubject(X500Name("CN=t"))
                setStartDate(Time(Date(0))); setEndDate(Time(Date(0))); setSignature(id)
                setSubjectPublicKeyInfo(SubjectPublicKeyInfo.getInstance(pair.public.encoded))
            }.generateTBSCertificate()
            val der = DERSequence(arrayOf(tbs, id, DERBitString(ByteArray(64)))).encoded
            val certificate = CertificateFactory.getInstance("X.509").generateCertificate(der.inputStream())
            val config = SignerConfig(null, crypto, ValuePair(pair.private, certificate))
            val content = app.buffer.ResultHolder().also { it.data = byteArrayOf() }
            return runCatching { TaggedAdapter(config, 0).signContent(content).signer }.getOrElse { it.javaClass }
        }
        assertEquals(0, (sign("Ed25519") as BasicSigner).kind)
        assertEquals(2, (sign("RSA") as BasicSigner).kind)
        assertEquals(IllegalArgumentException::class.java, sign("X25519"))
        app.tls.SignatureAlgorithm.PREFERRED = SignatureAndHashAlgorithm.rsa_pss_rsae_sha256
        try {
            assertEquals(0x0804, (sign("RSA") as SchemeSigner).scheme)
        } finally {
            app.tls.SignatureAlgorithm.PREFERRED = null
        }
    }
}
