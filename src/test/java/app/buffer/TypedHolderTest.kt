/*
 * Checks TypedHolder as built through several unrelated constructors: a keyed hash, growable char
 * and long buffers, an object pool, a byte and code-point reader, a TLS stream signer, media
 * loader wrappers, a brand description and a bitmap size cap. Each test calls the holder directly
 * and compares against values worked out here or written out in full. The fails helper pins down
 * the exact class of any thrown exception.
 */
package app.buffer

import android.graphics.Bitmap
import androidx.media3.common.MediaMetadata
import androidx.media3.extractor.DefaultExtractorInput
import com.google.common.util.concurrent.Futures
import java.security.MessageDigest
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers.id_sha256
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers.id_shake256
import org.bouncycastle.tls.SignatureAndHashAlgorithm
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import settings.ConnectionSettings

@RunWith(RobolectricTestRunner::class)
class TypedHolderTest {
    /**
     * Passes only when block throws exactly type and not a subclass; a block that returns normally
     * yields null, which never equals a class.
     */
    private fun fails(type: Class<*>, block: () -> Unit) = assertEquals(type, runCatching(block).exceptionOrNull()?.javaClass)

    @Test
    fun keyedHash() {
        val holder = TypedHolder(32, id_sha256)
        val key = ByteArray(32) { it.toByte() }
        val sha = MessageDigest.getInstance("SHA-256")
        // The expected SHA-256 is fed a 32-byte block whose last byte is 3, then the first
        // argument, then the second, so keyedHash must hash that same prefix in that order.
        sha.update(ByteArray(32).also { it[31] = 3 }); sha.update(key); sha.update(key)
        assertArrayEquals(sha.digest(), holder.keyedHash(key, key))
        val shake = org.bouncycastle.crypto.digests.SHAKEDigest(256)
        // The SHAKE256 case builds a 16-byte prefix ending in 3 and reads a 16-byte output,
        // matching the holder's size of 16, while the second argument stays 32 bytes long.
        for (part in listOf(ByteArray(16).also { it[15] = 3 }, ByteArray(16), key)) shake.update(part, 0, part.size)
        assertArrayEquals(ByteArray(16).also { shake.doFinal(it, 0, 16) }, TypedHolder(16, id_shake256).keyedHash(ByteArray(16), key))
        // A 31-byte second argument is refused with IllegalArgumentException.
        fails(IllegalArgumentException::class.java) { holder.keyedHash(key, ByteArray(31)) }
    }

    @Test
    fun buffersListsAndPools() {
        val chars = TypedHolder('x', 3)
        // The 200-character append far outgrows the starting capacity of 3, so the buffer has to
        // grow and keep the earlier text in order.
        chars.appendText("ab"); chars.appendText("c".repeat(200))
        assertEquals("ab" + "c".repeat(200), chars.toString())
        val before = json.CharPools.pool.total
        chars.release()
        // release hands the char array back to the shared pool, whose total grows by exactly that
        // array's length.
        assertEquals(before + (chars.data as CharArray).size, json.CharPools.pool.total)

        val longs = TypedHolder(2, 9)
        // Three single adds and seven bulk adds give ten values, 1, 2, 3 and then 4 through 10.
        longs.addLong(1); longs.addLong(2); longs.addLong(3); longs.pushLongs(LongArray(7) { 4L + it })
        // Index 9 holds 4 + 6 = 10, and index 10 is out of bounds even though 9 was passed to the
        // constructor.
        assertEquals(10L, longs.getLongAt(9))
        fails(IndexOutOfBoundsException::class.java) { longs.getLongAt(10) }

        // A pool capacity of 0 is refused.
        fails(IllegalArgumentException::class.java) { TypedHolder(0, 15) }
        val pool = TypedHolder(2, 15)
        val a = "a"; val b = "b"
        pool.release(a)
        // Releasing an object the pool already holds is an error, not a second copy.
        fails(IllegalStateException::class.java) { pool.release(a) }
        pool.release(b); pool.release("c")
        // With capacity 2 already holding a and b, "c" is dropped; pops return the newest first
        // and null once the pool is empty.
        assertEquals(listOf(b, a, null), List(3) { pool.pop() })
    }

    @Test
    fun varintsAndCodePoints() {
        val stream = (byteArrayOf(0x81.toByte(), 0x40, 0x02, 0x01) + ByteArray(7) { -1 } + 0x00).inputStream()
        val input = DefaultExtractorInput({ b, o, l -> stream.read(b, o, l) }, 0L, -1L)
        val varint = TypedHolder('v', 6)
        // Seven following bytes give a value past 32 bits.
        assertEquals(listOf(1L, 2L, 0xFFFFFFFFFFFFFFL), List(3) { varint.readVarint(input) })
        // After the three reads, size is 11, the number of bytes in the stream before its trailing
        // 0x00.
        assertEquals(11, varint.size)
        // A first byte of 0x00 gives Long.MIN_VALUE instead of a value.
        assertEquals(Long.MIN_VALUE, varint.readVarint(input))

        val text = TypedHolder(3, 2, "A\uD83D\uDE00")
        // For "ab ", indices 0 to 3 give 1, 0, 2 and 3, where index 3 is one past the end.
        assertEquals(listOf(1, 0, 2, 3), (0..3).map(TypedHolder(3, 2, "ab ")::codePointCategory))
        // Each result is the code point shifted left by 3 with its UTF-16 length in the low bits:
        // 'A' gives 65 shl 3 or 1, the surrogate pair at index 1 gives 0x1F600 shl 3 or 2, and
        // index 3, past the end, gives -8.
        assertEquals(listOf((65 shl 3) or 1, (0x1F600 shl 3) or 2, -8), listOf(0, 1, 3).map(text::codePointInfo))
    }

    @Test
    fun streamSignerForItsSchemeOnly() {
        val crypto = org.bouncycastle.tls.crypto.impl.bc.BcTlsCrypto()
        // 0x1234 is refused as soon as it is passed to the constructor.
        fails(IllegalArgumentException::class.java) { TypedHolder(0x1234, crypto) }
        val signer = TypedHolder(0x0904, crypto)
        val stream = signer.streamSigner(ConnectionSettings(0, SignatureAndHashAlgorithm(9, 4), null))
        // 0x0904 matches SignatureAndHashAlgorithm(9, 4) byte for byte; the stream reports kind 9
        // and the signer itself as first.
        assertEquals(listOf(9, signer), listOf(stream.kind, stream.first))
        // Settings that ask for (9, 5) are refused with IllegalStateException.
        fails(IllegalStateException::class.java) { signer.streamSigner(ConnectionSettings(0, SignatureAndHashAlgorithm(9, 5), null)) }
    }

    @Test
    fun wrappersAndDescriptions() {
        val loader = object : media.LoadControl {
            override fun loadUri(uri: android.net.Uri?) = Futures.immediateFuture(1)
            override fun loadMetadata(metadata: MediaMetadata?) = null
            override fun loadBytes(data: ByteArray?) = Futures.immediateFuture(2)
        }
        // A null result from the wrapped loader's loadMetadata is passed on as null.
        assertNull(TypedHolder(0, 20, loader).loadMetadata(MediaMetadata.EMPTY))
        // The first int is shown as the major brand and each element of the array as a compatible
        // brand, four characters each.
        assertEquals("UnsupportedBrands{major=isom, compatible=[mp41, avc1]}", TypedHolder(0x69736F6D, intArrayOf(0x6D703431, 0x61766331)).toString())
    }

    @Test
    fun loadedBitmapsCappedAtSize() {
        val big = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888)
        val small = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888)
        val loader = object : media.LoadControl {
            override fun loadUri(uri: android.net.Uri?) = Futures.immediateFuture(big)
            override fun loadMetadata(metadata: MediaMetadata?) = Futures.immediateFuture(small)
            override fun loadBytes(data: ByteArray?) = Futures.immediateFuture(big)
        }
        val holder = TypedHolder(100, 20, loader)
        val scaled = listOf(holder.loadUri(null), holder.loadBytes(null)).map { it!!.get() as Bitmap }
        // With a cap of 100, the 400 by 200 bitmaps from loadUri and loadBytes come back as 100 by
        // 50, keeping the 2:1 ratio.
        assertEquals(listOf(100 to 50, 100 to 50), scaled.map { it.width to it.height })
        // The 40 by 20 bitmap from loadMetadata already fits the cap and is returned as the very
        // same instance.
        assertSame(small, holder.loadMetadata(MediaMetadata.EMPTY)!!.get())
    }
}
