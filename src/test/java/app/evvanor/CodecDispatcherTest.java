/*
 * Exercises CodecDispatcher, whose integer mode picks what each call does: parseKey turns a Tink
 * key message wrapped in a ReplyCallback into a CryptoKey, apply converts or round-trips a value,
 * and dispatch or onMethodCall forwards work to a host object. The helpers build a fresh
 * dispatcher for every call, so no state carries over between modes. Host calls are recorded
 * through dynamic proxies, and the test checks the order of the method names they record.
 */
package app.evvanor;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import android.net.Uri;
import android.os.Bundle;
import androidx.car.app.*;
import androidx.car.app.constraints.IConstraintHost;
import androidx.car.app.navigation.INavigationHost;
import app.aead.*;
import app.collect.RegularCountedCollection;
import app.core2.*;
import app.keyformat.ReplyCallback;
import app.keys.CryptoKey;
import com.google.crypto.tink.proto.*;
import com.google.crypto.tink.proto.HashType;
import com.google.crypto.tink.shaded.protobuf.*;
import io.flutter.plugin.common.*;
import java.lang.reflect.Proxy;
import java.security.*;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CodecDispatcherTest {
    static ByteString bytes(int n) { return ByteString.copyFrom(new byte[n]); }

    static CryptoKey parse(int mode, String type, MessageLite key, OutputPrefixType prefix, Integer id) throws GeneralSecurityException {
        // The type URL is the Tink prefix plus the proto message name, and the key travels as its
        // serialized bytes, so the dispatcher must parse it back from the ByteString.
        return new CodecDispatcher(mode).parseKey(new ReplyCallback("type.googleapis.com/google.crypto.tink." + type, key.toByteString(), prefix, id));
    }

    static Object apply(int mode, Object input) { return new CodecDispatcher(mode).apply(input); }

    static AesCtrHmacAeadKey ctrHmac(int tag) {
        return AesCtrHmacAeadKey.newBuilder().setAesCtrKey(AesCtrKey.newBuilder().setKeyValue(bytes(16))).setHmacKey(HmacKey.newBuilder()
                .setKeyValue(bytes(32)).setParams(HmacParams.newBuilder().setHash(HashType.SHA256).setTagSize(tag))).build();
    }

    @Test
    public void parseKey() throws Exception {
        CryptoKey k = parse(22, "AesCtrHmacAeadKey", ctrHmac(16), OutputPrefixType.TINK, 7);
        AesCtrHmacParams p = (AesCtrHmacParams) k.parameters;
        assertEquals(asList(16, 32, 16, PrefixVariant.AES_CTR_HMAC_TINK), asList(p.aesKeySize, p.hmacKeySize, p.tagSize, p.variant));
        // A TINK prefix is the byte 1 followed by the key id as four big-endian bytes, so id 7
        // gives 1,0,0,0,7; the LEGACY case below starts with 0 instead, so id 5 gives 0,0,0,0,5.
        assertArrayEquals(new byte[] {1, 0, 0, 0, 7}, k.outputPrefix.toByteArray());
        AesGcmKey gcm = AesGcmKey.newBuilder().setKeyValue(bytes(24)).build();
        assertArrayEquals(new byte[] {0, 0, 0, 0, 5}, parse(24, "AesGcmKey", gcm, OutputPrefixType.LEGACY, 5).outputPrefix.toByteArray());
        assertTrue(parse(0, "XChaCha20Poly1305Key", XChaCha20Poly1305Key.newBuilder().setKeyValue(bytes(32)).build(), OutputPrefixType.RAW, null) instanceof XChaChaPolyKey);
        // Each of these must be rejected with the exception shown: a 24-byte key under mode 25,
        // the GCM key under mode 23 instead of 24, and a 9-byte HMAC tag.
        assertThrows(InvalidAlgorithmParameterException.class, () -> parse(25, "AesGcmSivKey", AesGcmSivKey.newBuilder().setKeyValue(bytes(24)).build(), OutputPrefixType.RAW, null));
        assertThrows(IllegalArgumentException.class, () -> parse(23, "AesGcmKey", gcm, OutputPrefixType.RAW, null));
        assertThrows(GeneralSecurityException.class, () -> parse(22, "AesCtrHmacAeadKey", ctrHmac(9), OutputPrefixType.RAW, null));
    }

    @Test
    public void applyKinds() {
        // Mode 1 returns utf-8 unchanged, but wraps text containing a space and quotes in quotes
        // and backslash-escapes each inner quote; the empty string becomes a pair of quotes.
        assertEquals(asList("utf-8", "\"say \\\"hi\\\"\"", "\"\""), asList(apply(1, "utf-8"), apply(1, "say \"hi\""), apply(1, "")));
        RegularCountedCollection counts = (RegularCountedCollection) apply(2, asList("a", "b", "a"));
        // Counts keep duplicates: a is seen twice and b once, and size counts all three entries,
        // not the two distinct ones.
        assertEquals(asList(2, 1, 3), asList(counts.count("a"), counts.count("b"), counts.size()));
        assertEquals(0L, apply(4, new mp4.TimedSample()));
        assertEquals("en: Hi", apply(7, new LabelText("en", "Hi")));
        assertEquals(1, ((Bundle) apply(8, new DeviceVolumeInfo(0, 0, 9))).size());
        SubtitleConfigBuilder sb = new SubtitleConfigBuilder();
        sb.uri = Uri.parse("file:///s.vtt");
        SubtitleConfig sub = (SubtitleConfig) apply(10, apply(9, new SubtitleConfig(sb)));
        assertEquals(asList(sb.uri, null), asList(sub.uri, sub.language));
        FormatBuilder fb = new FormatBuilder();
        fb.width = 1280;
        fb.frameRate = 0f;
        fb.initializationData = asList(new byte[1], new byte[1]);
        Bundle written = new Format(fb).toBundle();
        // Removing only the first initialization-data entry leaves the second key in place, yet
        // the list read back is empty, so reading stops at the first missing index.
        written.remove(Format.FIELD_INITIALIZATION_DATA + "_0");
        Format f = (Format) apply(11, written);
        // Fields never set come back as -1, and the frame rate written as 0 is also expected back
        // as -1.
        assertEquals(asList(1280, -1, -1f, 0), asList(f.width, f.height, f.frameRate, f.initializationData.size()));
        TrackGroupState g = (TrackGroupState) apply(13, apply(12, new TrackGroupState(new MediaTrackGroup("g", f), true, new int[] {4}, null)));
        assertEquals(asList("g", 1280, 4, false, true), asList(g.trackGroup.id, g.trackGroup.formats[0].width, g.trackSupport[0], g.trackSelected[0], g.adaptiveSupported));
    }

    @Test
    public void hostCalls() throws Exception {
        List<String> calls = new ArrayList<>();
        // INavigationHost appears twice because modes 17 and 0 both act on it; the sixth proxy is
        // a MethodChannel.Result used only by onMethodCall, which is why the dispatch check stops
        // at five.
        Class<?>[] types = {IAppHost.class, ICarHost.class, IConstraintHost.class, INavigationHost.class, INavigationHost.class, MethodChannel.Result.class};
        int[] modes = {14, 15, 16, 17, 0};
        Object[] hosts = new Object[6];
        for (int i = 0; i < 6; i++) {
            hosts[i] = Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {types[i]}, (proxy, m, args) -> {
                calls.add(m.getName() + (args == null ? "" : args[0]));
                return m.getReturnType() == boolean.class ? true : null;
            });
            if (i < 5) assertEquals(i == 2 ? true : null, new CodecDispatcher(modes[i]).dispatch(hosts[i]));
        }
        // The Result proxy records error together with its first argument, so an error coded OBD
        // appears as errorOBD in the list.
        new CodecDispatcher(0).onMethodCall(new MethodCall("send", Collections.singletonMap("command", "010C")), (MethodChannel.Result) hosts[5]);
        assertEquals(asList("invalidate", "finish", "isAppDrivenRefreshEnabled", "navigationEnded", "navigationStarted", "errorOBD"), calls);
    }
}
