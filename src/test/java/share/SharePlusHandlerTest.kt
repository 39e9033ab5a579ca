/*
 * Tests one class name used by three unrelated constructors. The first is a sharing helper that
 * starts chooser intents. The second is a TLS 1.3 record cipher built from three MAC helpers. The
 * third wraps a JSON handler for external type ids. The sharing test reads each started intent
 * back from Robolectric's shadow application, the cipher test pairs a client and a server that
 * have mirrored secrets, and the JSON test feeds properties by hand before completing the bean.
 */
package share

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.fasterxml.jackson.annotation.JsonSubTypes
import com.fasterxml.jackson.annotation.JsonTypeInfo
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.deser.BeanDeserializer
import com.fasterxml.jackson.databind.deser.DefaultDeserializationContext
import deser.ExternalTypeProperty
import hmac.TlsHmac
import io.flutter.plugin.common.MethodChannel
import java.io.File
import java.io.IOException
import org.bouncycastle.crypto.digests.SHA256Digest
import org.bouncycastle.crypto.macs.HMac
import org.bouncycastle.tls.ProtocolVersion
import org.bouncycastle.tls.TlsFatalAlert
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import secret.Secret
import sharing.ShareResultManager
import tls.ProtocolContextBase
import tls.SessionParameters

@RunWith(RobolectricTestRunner::class)
class SharePlusHandlerTest {
    private val app = RuntimeEnvironment.getApplication()
    private val manager = ShareResultManager()
    private val share = SharePlusHandler(app, manager)

    /**
     * Each share starts a chooser that wraps the intent under test, so this helper unwraps
     * EXTRA_INTENT from the next started activity.
     */
    private fun sent(): Intent = shadowOf(app).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT)!!

    /**
     * Writes a file whose content is its own name, so reading a shared URI back shows which file
     * it points to.
     */
    private fun file(dir: String, name: String) = File(app.filesDir, dir).apply { mkdirs() }.resolve(name).apply { writeText(name) }.path

    @Test
    fun shareTextAndFiles() {
        // With a pending result set and the replied flag cleared, shareText must answer success
        // with its unavailable result string and then drop the pending result.
        manager.replied.set(false)
        manager.pendingResult = object : MethodChannel.Result {
            override fun success(result: Any?) = assertEquals("dev.fluttercommunity.plus/share/unavailable", result)
            override fun error(code: String, message: String?, details: Any?) = fail()
            override fun notImplemented() = fail()
        }
        share.shareText("hello", "subject")
        assertNull(manager.pendingResult)
        val text = sent()
        assertEquals(listOf(Intent.ACTION_SEND, "text/plain", "hello", "subject"),
            listOf(text.action, text.type, text.getStringExtra(Intent.EXTRA_TEXT), text.getStringExtra(Intent.EXTRA_SUBJECT)))

        share.shareFiles(null, null, listOf(file("a", "one.png"), file("b", "two.jpg")), listOf("image/png", "image/jpeg"))
        val files = sent()
        assertEquals(listOf(Intent.ACTION_SEND_MULTIPLE, "image/*", 1), listOf(files.action, files.type, files.flags and 1))
        val uris = files.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)!!
        // Files are served through the app's content provider authority, and opening a URI returns
        // the shared file's content.
        assertEquals("com.torrodex.torrodex.flutter.share_provider", uris[1].authority)
        assertEquals("two.jpg", app.contentResolver.openInputStream(uris[1])!!.reader().readText())
        // Differing main types give */*; two files of one name from two folders keep their own copies.
        val twin = file("b", "x.png").also { File(it).writeText("twin") }
        share.shareFiles(null, null, listOf(file("a", "x.png"), twin), listOf("image/png", "text/plain"))
        val both = sent()
        assertEquals("*/*", both.type)
        assertEquals(listOf("x.png", "twin"), both.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)!!.map { app.contentResolver.openInputStream(it)!!.reader().readText() })
        // A single file goes out with ACTION_SEND and keeps its own type.
        share.shareFiles(null, null, listOf(file("a", "z.pdf")), listOf("application/pdf"))
        assertEquals(listOf(Intent.ACTION_SEND, "application/pdf"), sent().let { listOf(it.action, it.type) })
        // Text with no files is still shared, as plain text.
        share.shareFiles("only text", null, emptyList(), null)
        assertEquals("text/plain", sent().type)
        // A path under the cache's share_plus folder that was never written makes shareFiles throw
        // IOException.
        assertThrows(IOException::class.java) { share.shareFiles(null, null, listOf(File(app.cacheDir, "share_plus/z").path), null) }

        // Once an activity is set, sharing is started for a result from that activity, under
        // request code 22643.
        share.second = Robolectric.buildActivity(Activity::class.java).setup().get()
        share.shareText("hi", null)
        assertEquals(22643, shadowOf(share.second as Activity).nextStartedActivityForResult.requestCode)
    }

    @Test
    fun tls13NullCipher() {
        val (a, b) = Secret(ByteArray(32) { 1 }) to Secret(ByteArray(32) { 2 })
        fun cipher(p: SessionParameters) = SharePlusHandler(TlsHmac(ProtocolContextBase(false, p)), TlsHmac(HMac(SHA256Digest())), TlsHmac(HMac(SHA256Digest())))
        // The mirrored argument order gives the client and the server the same two secrets with
        // their roles swapped, so what one side seals the other can open.
        val (clientKeys, serverKeys) = SessionParameters(ProtocolVersion.TLSv13, 4, b, a) to SessionParameters(ProtocolVersion.TLSv13, 4, a, b)
        val (client, server) = cipher(clientKeys) to cipher(serverKeys)
        // The server opens each record as application data (23) with the TLS 1.2 version on the
        // wire, as TLS 1.3 records carry. The last argument is the record length minus the 5-byte
        // header.
        fun open(seq: Long, record: ByteArray) = server.decryptRecord(seq, 23, ProtocolVersion.TLSv12, record, record.size - 5)
        // Seals the 5 bytes after offset 1, skipping the leading "x", as a handshake record (22).
        val sealed = client.encryptRecord(7, 22, ProtocolVersion.TLSv12, "xhello".toByteArray(), 1, 5).buf
        // The sealed record is a 5-byte header plus the ciphertext size the cipher reports for 5
        // bytes of plaintext.
        assertEquals(5 + client.ciphertextLimit(5), sealed.size)
        val opened = open(7, sealed)
        // The inner content type comes back as 22 even though the record was opened as type 23.
        assertEquals("hello" to 22.toShort(), String(opened.buf, opened.offset, opened.length) to opened.contentType)
        // The sequence number is bound into the record's integrity check, so opening the record at
        // 8 fails with bad_record_mac (20).
        assertEquals(20.toShort(), assertThrows(TlsFatalAlert::class.java) { open(8, sealed) }.alertDescription)
        // Changing one byte just past the header also fails verification.
        assertThrows(TlsFatalAlert::class.java) { open(7, sealed.copyOf().also { it[6]++ }) }
        // One new secret becomes both the client's encoding secret and the server's decoding
        // secret.
        clientKeys.encodeSecret = Secret(ByteArray(32) { 3 }).also { serverKeys.decodeSecret = it }
        client.rekeyEncoder()
        val next = client.encryptRecord(0, 23, ProtocolVersion.TLSv12, "hi".toByteArray(), 0, 2).buf
        // The server has not rekeyed its decoder yet, so a record made with the new secret does
        // not verify.
        assertThrows(TlsFatalAlert::class.java) { open(0, next) }
        server.rekeyDecoder()
        // After the server rekeys, the record opens to its two bytes.
        assertEquals(2, open(0, next).length)
    }

    open class Animal
    class Dog : Animal() { var name: String? = null }
    class Holder {
        /**
         * The type id sits next to the property as "kind" rather than inside the pet object, and
         * that placement is what routes it to the external type handler.
         */
        @field:JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXTERNAL_PROPERTY, property = "kind")
        @field:JsonSubTypes(JsonSubTypes.Type(value = Dog::class, name = "dog"))
        var pet: Animal? = null
    }

    @Test
    fun externalTypeIds() {
        val mapper = ObjectMapper()
        // Builds the handler and feeds it the named properties in order. It returns a function, so
        // a failure in complete surfaces inside assertThrows.
        fun read(json: String, vararg names: String): () -> Animal? {
            val parser = mapper.factory.createParser(json)
            val ctxt = (mapper.deserializationContext as DefaultDeserializationContext).createInstance(mapper.deserializationConfig, parser, null)
            val type = mapper.constructType(Holder::class.java)
            // Unresolved: the resolved bean deserializer keeps external properties in its own handler.
            val pet = (ctxt.factory.createBeanDeserializer(ctxt, type, ctxt.config.introspect(type)) as BeanDeserializer).findProperty("pet")
                .let { it.withValueDeserializer(ctxt.findContextualValueDeserializer(it.type, it)) }
            // Both "pet" and "kind" map to entry 0, the only external property, so either name
            // reaches it.
            val handler = SharePlusHandler(SharePlusHandler(type, arrayOf(ExternalTypeProperty(pet, pet.valueTypeDeserializer, null)), mapOf("pet" to 0, "kind" to 0)))
            val holder = Holder()
            parser.nextToken()
            // Each name takes two steps: onto the field name, then onto its value, which the
            // handler then consumes.
            for (name in names) { parser.nextToken(); parser.nextToken(); handler.handlePropertyValue(parser, ctxt, holder, name) }
            return { handler.complete(parser, ctxt, holder); holder.pet }
        }
        // The pet value arrives before its type id, so it is held until "kind" is known and is
        // then resolved to Dog.
        assertEquals("Rex", (read("""{"pet":{"name":"Rex"},"kind":"dog"}""", "pet", "kind")() as Dog).name)
        // A type id without its property fails in complete, with a message that names both the
        // property and the id.
        assertTrue(assertThrows(Exception::class.java) { read("""{"kind":"dog"}""", "kind")() }.message!!.startsWith("Missing property 'pet' for external type id 'kind'"))
    }
}
