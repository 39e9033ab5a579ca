/*
 * Packs many unrelated roles into one class: the constructor chosen sets `kind`, and `data` and
 * `size` are then read differently by each role. The roles include a growable long list, a fixed
 * object pool, a pooled char buffer, a seeded digest, a signature-scheme check, a length-prefixed
 * integer reader and a wrapper around another LoadControl. Every method casts `data` to the type
 * its role expects, so a method must only be called on an instance built by the matching
 * constructor. `size` is shared state that most methods both read and update.
 */
package app.buffer

import androidx.media3.extractor.ExtractorInput
import core.SignatureSource

import common.Component

import androidx.media3.common.MediaMetadata

import android.content.Context
import android.net.Uri

import com.google.firestore.v1.BloomFilter

import media.LoadControl
import mp4.Atom
import media.SampleData

import org.bouncycastle.asn1.ASN1ObjectIdentifier
import org.bouncycastle.tls.crypto.TlsCrypto
import org.bouncycastle.tls.SignatureAndHashAlgorithm
import org.bouncycastle.tls.SignatureScheme
import signature.SchemeRules

import settings.ConnectionSettings

import display.DisplayInfo

import text.BreakRules

import bytes.ByteEncoding

import org.bouncycastle.crypto.Digest
import org.bouncycastle.crypto.Xof
import json.CharPools
import json.PoolLimits

import com.google.common.util.concurrent.Futures
import concurrent.DirectRunner
import com.google.common.util.concurrent.ListenableFuture

import java.io.IOException

class TypedHolder : SignatureSource, Component, LoadControl {
    /** Selects which of the holder's roles this instance plays. */
    @JvmField
    val kind: Int
    /**
     * Role-specific backing object; its runtime type must match what the called method casts it
     * to.
     */
    @JvmField
    var data: Any? = null
    /**
     * Means an element count for the long list and pool, an output length for hashing, a scheme id
     * for signing, a byte total for readVarint and a char count for text.
     */
    @JvmField
    var size: Int = 0

    constructor(size: Int, kind: Int, data: Any?) {
        this.kind = kind
        this.data = data
        this.size = size
    }

    /**
     * Here `size` is both the required key length in keyedHash and the output length in
     * hashWithSeed.
     */
    constructor(initialCount: Int, digest: ASN1ObjectIdentifier?) {
        this.kind = 0
        if (digest == null) {
            throw NullPointerException("digest == null")
        }
        this.data = FlagMessage.forDigest(digest)
        this.size = initialCount
    }

    constructor(signatureScheme: Int, crypto: TlsCrypto) {
        this.kind = 8
        if (!SchemeRules.isValid(signatureScheme)) {
            throw IllegalArgumentException("'signatureScheme'")
        }
        this.size = signatureScheme
        this.data = crypto
    }

    /**
     * The second argument becomes `kind`. Kind 9 starts an empty long list with the given
     * capacity, and kind 15 makes a pool with that many slots. Every other value stores the count
     * in `size` beside an empty HashMap.
     */
    constructor(initialCapacity: Int, size: Int) {
        this.kind = size
        when (size) {
            9 -> this.data = LongArray(initialCapacity)
            15 -> {
                if (initialCapacity <= 0) {
                    throw IllegalArgumentException("The max pool size must be > 0")
                }
                this.data = arrayOfNulls<Any>(initialCapacity)
            }
            else -> {
                this.size = initialCapacity
                this.data = HashMap<Any?, Any?>()
            }
        }
    }

    constructor(result: BloomFilter, keyCount: Int) {
        this.kind = 11
        this.size = keyCount
        this.data = result
    }

    /**
     * The char is not read. Kind 3 takes a char array from the shared pool, which release() later
     * hands back. Kind 6 gets the SampleData scratch that readVarint uses, and every other kind
     * gets an empty list with size 128.
     */
    constructor(arg1: Char, arg2: Int) {
        this.kind = arg2
        if (arg2 != 3) {
            if (arg2 != 6) {
                this.data = ArrayList<Any?>()
                this.size = 128
            } else {
                this.data = SampleData(8)
            }
        } else {
            this.data = CharPools.pool.take()
        }
    }

    constructor(major: Int, values: IntArray?) {
        this.kind = 7
        this.size = major
        val empty = DisplayInfo.EMPTY
        // The array is copied, so later changes by the caller do not show through. A null or empty
        // array maps to DisplayInfo.EMPTY.
        this.data = if (values != null && values.size != 0) {
            val copy = values.copyOf()
            DisplayInfo(copy, copy.size)
        } else {
            empty
        }
    }

    constructor(context: Context) {
        this.kind = 10
        this.data = context
        this.size = -1
    }

    constructor(first: Boolean, second: Boolean, third: Boolean) {
        this.kind = 13
        // Collapses the three flags into 1 if any is set, otherwise 0.
        this.size = if (!first && !second && !third) 0 else 1
    }

    override fun rawSignature(source: ConnectionSettings, value: ByteArray?): Boolean {
        throw UnsupportedOperationException()
    }

    override fun streamSigner(state: ConnectionSettings): ConnectionSettings {
        val contextHash = state.first as SignatureAndHashAlgorithm?
        if (contextHash == null || SignatureScheme.from(contextHash) != this.size) {
            throw IllegalStateException("Invalid algorithm: $contextHash")
        }
        return ConnectionSettings(9, this, state.second as ByteArray?)
    }

    @Throws(IOException::class)
    fun keyedHash(key: ByteArray, address: ByteArray): ByteArray {
        // The key length must equal `size`, and the address must be exactly 32 bytes. Both then go
        // to hashWithSeed with 3 as the header's second value.
        if (key.size != this.size) {
            throw IllegalArgumentException("wrong key length")
        }
        if (address.size != 32) {
            throw IllegalArgumentException("wrong address length")
        }
        return hashWithSeed(key, 3, address)
    }

    fun pop(): Any? {
        val container = this.data as Array<Any?>
        val idx = this.size
        // Works last-in first-out: an empty pool gives null, and the taken slot is cleared before
        // `size` drops.
        if (idx <= 0) return null
        val item = container[idx - 1] as Any
        container[idx - 1] = null
        this.size--
        return item
    }

    fun addLong(value: Long) {
        val count = this.size
        val buffer = this.data as LongArray
        // Doubles when full. For example, a count of 4 in a 4-slot array copies into 8 slots
        // before writing index 4.
        if (count == buffer.size) {
            this.data = buffer.copyOf(count * 2)
        }
        (this.data as LongArray)[this.size++] = value
    }

    fun pushLongs(data: LongArray) {
        val pos = this.size
        val target = pos + data.size
        val buffer = this.data as LongArray
        if (target > buffer.size) {
            // Grows to the larger of double the capacity and the exact need. With capacity 8, 3
            // stored and 10 added, the target is 13, which beats 16? No: it takes 16.
            val newCapacity = maxOf(buffer.size * 2, target)
            this.data = buffer.copyOf(newCapacity)
        }
        val dest = this.data as LongArray
        System.arraycopy(data, 0, dest, this.size, data.size)
        this.size = target
    }

    fun codePointCategory(index: Int): Int {
        val chars = this.data as CharSequence
        // Yields -1 at the start or past the end, so BreakRules.classify also sees text edges.
        val prev = if (index > 0 && index <= chars.length) {
            Character.codePointBefore(chars, index)
        } else {
            -1
        }
        val next = if (index < chars.length) {
            Character.codePointAt(chars, index)
        } else {
            -1
        }
        return BreakRules.classify(prev, next)
    }

    @Throws(IOException::class)
    fun hashWithSeed(seed: ByteArray, initialSize: Int, source: ByteArray): ByteArray {
        val blockSize = this.size
        // Feeds the encoded header, then the seed, then the source, in that order. The output
        // length is `size`: an Xof produces exactly that many bytes, while a plain digest writes
        // its own result from offset 0.
        val header = ByteEncoding.encode(blockSize, initialSize)
        val digest = this.data
        val mac = digest as Digest
        mac.update(header, 0, header.size)
        mac.update(seed, 0, seed.size)
        mac.update(source, 0, source.size)
        val macOut = ByteArray(blockSize)
        if (digest is Xof) {
            digest.doFinal(macOut, 0, macOut.size)
        } else {
            digest.doFinal(macOut, 0)
        }
        return macOut
    }

    fun ensureCapacity(required: Int, extra: Int) {
        val target = required + extra
        val buffer = this.data as CharArray
        // Keeps the buffer only when it is strictly larger than required+extra; otherwise it grows
        // to at least double `required`. With required 10 and extra 5, a 15-char buffer becomes
        // 20.
        if (buffer.size > target) return
        this.data = buffer.copyOf(target.coerceAtLeast(required * 2))
    }

    fun getLongAt(index: Int): Long {
        if (index < 0 || index >= this.size) {
            throw IndexOutOfBoundsException("Invalid index $index, size is ${this.size}")
        }
        val array = this.data as LongArray
        return array[index]
    }

    /** Reads a length-prefixed variable-size integer; the leading one bit of the first byte gives the length. */
    fun readVarint(source: ExtractorInput): Long {
        val scratch = this.data as SampleData
        source.readFully(scratch.bytes, 0, 1, false)
        val headerVal = scratch.bytes[0].toInt() and 255
        // A zero first byte has no length bit, so Long.MIN_VALUE is returned as a marker and
        // nothing further is read.
        if (headerVal == 0) {
            return Long.MIN_VALUE
        }
        var mask = 128
        var length = 0
        // Counts the zero bits before the first one bit. Header 0x41 stops at mask 64 with length
        // 1, leaves value bits 1, then adds one more byte b to give 256+b.
        while ((headerVal and mask) == 0) {
            mask = mask shr 1
            length++
        }
        var result = (headerVal and mask.inv()).toLong()
        source.readFully(scratch.bytes, 1, length, false)
        for (i in 0 until length) {
            result = (result shl 8) + (scratch.bytes[i + 1].toLong() and 255)
        }
        // Adds the bytes consumed, header included, to the running total in `size`.
        this.size += length + 1
        return result
    }

    fun release() {
        val instance = CharPools.pool
        val buffer = this.data as CharArray
        synchronized(instance) {
            val total = instance.total
            // Runs under the pool's lock. The buffer is returned only while the pooled total stays
            // below PoolLimits.maxChars; otherwise it is simply dropped.
            if (buffer.size + total < PoolLimits.maxChars) {
                instance.total = total + buffer.size
                (instance.arrays as ArrayDeque<CharArray>).addLast(buffer)
            }
        }
    }

    override fun loadUri(event: Uri?): ListenableFuture<*>? {
        // Delegates to the wrapped LoadControl and transforms its future with b_2, using
        // DirectRunner.INSTANCE as the executor.
        val future = (this.data as LoadControl).loadUri(event)
        return Futures.transform(future, io.sentry.android.replay.capture.b_2(this, 20), DirectRunner.INSTANCE)
    }

    fun release(item: Any) {
        val slots = this.data as Array<Any?>
        var idx = 0
        val max = this.size
        // Scans only the first `size` slots by identity. Finding the item means it is already
        // pooled, which throws; a full pool drops the item silently.
        while (idx < max) {
            if (slots[idx] === item) break
            idx++
        }
        if (idx == max) {
            idx = this.size
            if (idx < slots.size) {
                slots[idx] = item
                this.size = idx + 1
            }
            return
        }
        throw IllegalStateException("Already in the pool!")
    }

    override fun loadMetadata(arg1: MediaMetadata): ListenableFuture<*>? {
        // Unlike loadUri and loadBytes, a null future from the delegate is passed on as null.
        val future = (this.data as LoadControl).loadMetadata(arg1) ?: return null
        return Futures.transform(future, io.sentry.android.replay.capture.b_2(this, 20), DirectRunner.INSTANCE)
    }

    fun codePointInfo(index: Int): Int {
        // Past `size` it returns -8. Otherwise it packs the code point above three low bits that
        // hold its char count: 'A' (65) gives 65 shl 3 or 1, which is 521.
        if (index >= this.size) return -8
        val chars = this.data as CharSequence
        val codePoint = Character.codePointAt(chars, index)
        return (codePoint shl 3) or Character.charCount(codePoint)
    }

    fun appendText(text: String) {
        val len = text.length
        if (len == 0) return
        // Grows first, so the copy at offset `size` fits, and only then advances `size`.
        this.ensureCapacity(this.size, len)
        val buffer = this.data as CharArray
        text.toCharArray(buffer, this.size, 0, text.length)
        this.size += len
    }

    override fun loadBytes(arg1: ByteArray?): ListenableFuture<*>? {
        return Futures.transform((this.data as LoadControl).loadBytes(arg1), io.sentry.android.replay.capture.b_2(this, 20), DirectRunner.INSTANCE)
    }

    override fun toString(): String {
        // Only kinds 3, 7 and 11 have their own text; the rest use the default.
        return when (this.kind) {
            3 -> String(this.data as CharArray, 0, this.size)
            7 -> {
                val flags = this.data as DisplayInfo
                val values = ArrayList<String>(flags.count)
                for (i in 0 until flags.count) {
                    values.add(Atom.typeToString(flags.valueAt(i)))
                }
                "UnsupportedBrands{major=${Atom.typeToString(this.size)}, compatible=$values}"
            }
            11 -> "ExistenceFilter{count=${this.size}, unchangedNames=${this.data as BloomFilter}}"
            else -> super.toString()
        }
    }
}
