package app.buffer

import androidx.media3.common.C
import androidx.media3.common.MediaMetadata
import androidx.media3.extractor.DefaultExtractorInput
import com.google.common.util.concurrent.Futures
import com.google.firestore.v1.BloomFilter
import java.io.ByteArrayInputStream
import java.security.MessageDigest
import json.CharPools
import media.LoadControl
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers
import org.bouncycastle.tls.SignatureAndHashAlgorithm
import org.bouncycastle.tls.crypto.impl.bc.BcTlsCrypto
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertArrayEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import settings.ConnectionSettings

@RunWith(RobolectricTestRunner::class)
class TypedHolderTest {
    private fun fails(type: Class<out Throwable>, block: () -> Unit) =
        assertEquals(type, runCatching(block).exceptionOrNull()?.javaClass)

    @Test
    fun keyedHashIsTheDigestOfThreeKeyAndAddress() {
        val holder = TypedHolder(32, NISTObjectIdentifiers.id_sha256)
        val key = ByteArray(32) { it.toByte() }
        val address = ByteArray(32) { (100 + it).toByte() }
        val sha = MessageDigest.getInstance("SHA-256")
        sha.update(ByteArray(32).also { it[31] = 3 }); sha.update(key); sha.update(address)
        assertArrayEquals(sha.digest(), holder.keyedHash(key, address))
        assertEquals(32, TypedHolder(32, NISTObjectIdentifiers.id_shake256).keyedHash(key, address).size)
        fails(IllegalArgumentException::class.java) { holder.keyedHash(ByteArray(16), address) }
        fails(IllegalArgumentException::class.java) { holder.keyedHash(key, ByteArray(31)) }
        fails(NullPointerException::class.java) { TypedHolder(32, null as org.bouncycastle.asn1.ASN1ObjectIdentifier?) }
    }

    @Test
    fun charBufferGrowsAndGoesBackToThePool() {
        val buffer = TypedHolder('x', 3)
        buffer.appendText("ab")
        buffer.appendText("c".repeat(200))
        assertEquals("ab" + "c".repeat(200), buffer.toString())
        val before = CharPools.pool.total
        buffer.release()
        assertEquals(before + (buffer.data as CharArray).size, CharPools.pool.total)
    }

    @Test
    fun varintsReadTheirLengthFromTheLeadingBit() {
        val bytes = byteArrayOf(0x81.toByte(), 0x40, 0x02, 0x00)
        val stream = ByteArrayInputStream(bytes)
        val reader = DefaultExtractorInput({ b, o, l -> stream.read(b, o, l) }, 0L, C.LENGTH_UNSET.toLong())
        val varint = TypedHolder('v', 6)
        assertEquals(1L, varint.readVarint(reader))
        assertEquals(2L, varint.readVarint(reader))
        assertEquals(3, varint.size)
        assertEquals(Long.MIN_VALUE, varint.readVarint(reader))
    }

    @Test
    fun longListAndObjectPool() {
        val longs = TypedHolder(2, 9)
        longs.addLong(1); longs.addLong(2); longs.addLong(3)
        longs.pushLongs(longArrayOf(4, 5, 6, 7, 8, 9, 10))
        assertEquals(10, longs.size)
        assertEquals(10L, longs.getLongAt(9))
        fails(IndexOutOfBoundsException::class.java) { longs.getLongAt(10) }

        fails(IllegalArgumentException::class.java) { TypedHolder(0, 15) }
        val pool = TypedHolder(2, 15)
        val a = "a"; val b = "b"
        pool.release(a)
        fails(IllegalStateException::class.java) { pool.release(a) }
        pool.release(b); pool.release("c")
        assertSame(b, pool.pop()); assertSame(a, pool.pop()); assertNull(pool.pop())
    }

    @Test
    fun codePoints() {
        val text = TypedHolder(3, 2, "A\uD83D\uDE00")
        assertEquals((65 shl 3) or 1, text.codePointInfo(0))
        assertEquals((0x1F600 shl 3) or 2, text.codePointInfo(1))
        assertEquals(-8, text.codePointInfo(3))
        assertEquals(1, text.codePointCategory(0))
    }

    @Test
    fun streamSignerOnlyForItsScheme() {
        val crypto = BcTlsCrypto()
        fails(IllegalArgumentException::class.java) { TypedHolder(0x1234, crypto) }
        val signer = TypedHolder(0x0904, crypto)
        val context = byteArrayOf(1)
        val stream = signer.streamSigner(ConnectionSettings(0, SignatureAndHashAlgorithm(9, 4), context))
        assertEquals(9, stream.kind); assertSame(signer, stream.first); assertSame(context, stream.second)
        fails(IllegalStateException::class.java) { signer.streamSigner(ConnectionSettings(0, SignatureAndHashAlgorithm(9, 5), context)) }
        fails(IllegalStateException::class.java) { signer.streamSigner(ConnectionSettings(0, null, context)) }
        fails(UnsupportedOperationException::class.java) { signer.rawSignature(ConnectionSettings(0, null, null), null) }
    }

    @Test
    fun bitmapLoaderKeepsANullMetadataFuture() {
        val loader = object : LoadControl {
            override fun loadUri(uri: android.net.Uri?) = Futures.immediateFuture("uri")
            override fun loadMetadata(metadata: MediaMetadata?) = null
            override fun loadBytes(data: ByteArray?) = Futures.immediateFuture("bytes")
        }
        val holder = TypedHolder(0, 20, loader)
        assertNull(holder.loadMetadata(MediaMetadata.EMPTY))
        assertEquals(true, holder.loadBytes(null)!!.isDone)
    }

    @Test
    fun describesBrandsAndExistenceFilters() {
        val brands = TypedHolder(0x69736F6D, intArrayOf(0x6D703431, 0x61766331))
        assertEquals("UnsupportedBrands{major=isom, compatible=[mp41, avc1]}", brands.toString())
        assertEquals("UnsupportedBrands{major=isom, compatible=[]}", TypedHolder(0x69736F6D, null as IntArray?).toString())
        val filter = BloomFilter.newBuilder().setHashCount(2).build()
        assertEquals("ExistenceFilter{count=3, unchangedNames=$filter}", TypedHolder(filter, 3).toString())
    }
}
