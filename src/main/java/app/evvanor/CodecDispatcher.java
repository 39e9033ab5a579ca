/*
 * Turns serialized Tink AEAD key protos into key objects, converts media objects to and from
 * Android Bundles, quotes media-type parameter values, builds counted collections and issues
 * single car host calls, all from one class whose integer mode picks the behaviour. parseKey,
 * apply and dispatch each switch on the mode on every call, so one instance performs one branch of
 * each. The remaining interface methods ignore the mode and hand their argument to an app or
 * library helper. The mode, fixed at construction, is the only state.
 */
package app.evvanor;

import app.aead.AesCtrHmacParams;
import app.aead.AesEaxParams;
import app.aead.AesGcmParams;
import app.aead.AesGcmSivParams;
import app.aead.ChaChaPolyKey;
import app.aead.HashTypeConverter;
import app.aead.PrefixVariant;
import app.aead.XChaChaPolyKey;
import app.arch.Mapper;
import app.base.MediaInfo;
import app.buffer.ResultHolder;
import app.bytes.ByteSequence;
import app.collect.CountEntry;
import app.collect.CountedCollection;
import app.collect.CountedCollectionBuilder;
import app.collect.CountedElementSet;
import app.collect.CountingCollection;
import app.collect.ObjectCountMap;
import app.collect.RegularCountedCollection;
import app.core2.ColorSpec;
import app.core2.DeviceVolumeInfo;
import app.core2.DrmData;
import app.core2.Format;
import app.core2.FormatBuilder;
import app.core2.LabelText;
import app.core2.MediaTrackGroup;
import app.core2.SubtitleConfig;
import app.core2.SubtitleConfigBuilder;
import app.core2.TrackGroupState;
import app.dispatch4.Assertions;
import app.download.pigeon.CallbackDispatcher;
import app.entry.ResultEntry;
import app.extractor.ContainerExtractor;
import app.extractor.ExtractorFactory;
import app.keyformat.KeyParseFunction;
import app.keyformat.ReplyCallback;
import app.keys.CryptoKey;
import app.mediautil.BundleHelper;
import app.mediautil.MediaConstants;
import app.mediautil.MediaElement;
import app.net.MediaTypeTokens;
import com.google.crypto.tink.proto.AesCtrHmacAeadKey;
import com.google.crypto.tink.proto.AesEaxKey;
import com.google.crypto.tink.proto.AesGcmKey;
import com.google.crypto.tink.proto.AesGcmSivKey;
import com.google.crypto.tink.proto.ChaCha20Poly1305Key;
import com.google.crypto.tink.proto.OutputPrefixType;
import com.google.crypto.tink.proto.XChaCha20Poly1305Key;
import app.status.Completion;
import app.support.DeviceIdSupport;
import app.tasks.PendingOperation;
import mp4.TimedSample;
import app.view.View2;
import app.wrap.ValueWrapper;
import share.SharePlusHandler;

import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.View;

import androidx.car.app.HostCall;
import androidx.car.app.IAppHost;
import androidx.car.app.ICarHost;
import androidx.car.app.constraints.IConstraintHost;
import androidx.car.app.navigation.INavigationHost;
import androidx.media3.common.MimeTypes;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.common.base.CharMatcher;
import com.google.common.collect.ImmutableList;
import com.google.crypto.tink.shaded.protobuf.ByteString;
import com.google.crypto.tink.shaded.protobuf.ExtensionRegistryLite;
import com.google.crypto.tink.shaded.protobuf.InvalidProtocolBufferException;
import com.torrodex.torrodex.MainActivity;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.util.ViewUtils;

import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * Shared callback implementation; {@link #mode} selects which of the implemented
 * behaviours an instance performs.
 */
public final class CodecDispatcher implements ExtractorFactory, MediaInfo, Mapper, HostCall, ViewUtils.ViewVisitor, MethodChannel.MethodCallHandler, KeyParseFunction, OnSuccessListener {
    /**
     * Read by parseKey, apply and dispatch on every call to choose a branch. A value a method does
     * not list falls to that method's default branch; for example, mode 3 in parseKey parses
     * XChaCha20Poly1305 keys.
     */
    public final int mode;

    /**
     * There is no range check, so an unexpected value selects each switching method's default
     * behaviour.
     */
    public CodecDispatcher(int mode) {
        this.mode = mode;
    }

    /**
     * The callback dispatcher argument is not kept. Instances built this way run mode 3, whose
     * apply ignores its Void input and returns Completion.DONE.
     */
    public CodecDispatcher(CallbackDispatcher pigeonApi) {
        this.mode = 3;
    }

    /**
     * Reads the type URL, proto bytes, output prefix type and id requirement from the
     * ReplyCallback fields. Every branch follows the same order: check the type URL, parse the
     * proto, require version 0, validate sizes, map the prefix type to a variant, then build the
     * parameters and the key.
     */
    @Override
    public CryptoKey parseKey(ReplyCallback types) throws GeneralSecurityException {
        // Modes 22 to 26 select AES-CTR-HMAC, AES-EAX, AES-GCM, AES-GCM-SIV and ChaCha20Poly1305
        // in turn; every other mode parses XChaCha20Poly1305 keys.
        switch (this.mode) {
            case 22:
                final String string0 = (String) types.typeUrl;
                // A mismatched type URL skips this block and throws IllegalArgumentException. That
                // is unchecked, so a caller catching only GeneralSecurityException will not catch
                // it.
                if (string0.equals("type.googleapis.com/google.crypto.tink.AesCtrHmacAeadKey")) {
                    try {
                        // A malformed proto raises InvalidProtocolBufferException. The catch below
                        // replaces it with a GeneralSecurityException that does not carry the
                        // original cause.
                        final AesCtrHmacAeadKey value = AesCtrHmacAeadKey.parseFrom((ByteString) types.value, ExtensionRegistryLite.getEmptyRegistry());
                        // Any nonzero version is rejected before any size is looked at, so a
                        // version 1 key throws here even when its sizes are valid.
                        if (value.getVersion() != 0) {
                            throw new GeneralSecurityException("Only version 0 keys are accepted");
                        }
                        // The parameters builder starts with all five slots cleared and the
                        // variant set to no-prefix. Each size slot is filled only after its value
                        // passes validation.
                        final SharePlusHandler builder = new SharePlusHandler(14);
                        builder.first = null;
                        builder.second = null;
                        builder.third = null;
                        builder.fourth = null;
                        PrefixVariant tinkAlgorithm = PrefixVariant.AES_CTR_HMAC_NO_PREFIX;
                        builder.fifth = tinkAlgorithm;
                        final int length = value.getAesCtrKey().getKeyValue().size();
                        // The AES key length must be exactly 16, 24 or 32 bytes; a 20-byte key
                        // throws. InvalidAlgorithmParameterException is a GeneralSecurityException
                        // subtype, so it is not caught by the protobuf catch and reaches the
                        // caller unchanged.
                        if (length != 16 && length != 24 && length != 32) {
                            throw new InvalidAlgorithmParameterException(String.format("Invalid key size %d; only 16-byte, 24-byte and 32-byte AES keys are supported", Integer.valueOf(length)));
                        }
                        builder.first = length;
                        final int length2 = value.getHmacKey().getKeyValue().size();
                        // The HMAC key has only a lower bound: 16 bytes passes, 15 throws, and any
                        // larger length is accepted here.
                        if (length2 < 16) {
                            throw new InvalidAlgorithmParameterException(String.format("Invalid key size in bytes %d; HMAC key must be at least 16 bytes", Integer.valueOf(length2)));
                        }
                        builder.second = length2;
                        final int tagSize = value.getHmacKey().getParams().getTagSize();
                        // The tag size comes from the HMAC params and must be at least 10: 10
                        // passes and 9 throws. No upper bound is applied at this point.
                        if (tagSize < 10) {
                            throw new GeneralSecurityException(String.format("Invalid tag size in bytes %d; must be at least 10 bytes", Integer.valueOf(tagSize)));
                        }
                        builder.third = tagSize;
                        // HashTypeConverter translates the proto's hash enum into the hash type
                        // the parameters builder stores.
                        builder.fourth = HashTypeConverter.toHashType(value.getHmacKey().getParams().getHash());
                        final OutputPrefixType enum1 = (OutputPrefixType) types.outputPrefixType;
                        // Mapping by enum ordinal: 1 gives the TINK variant, 2 and 4 both give
                        // CRUNCHY, and 3 restores no-prefix. Any other ordinal, including 0,
                        // throws with the enum's wire number in the message.
                        switch (enum1.ordinal()) {
                            case 1: {
                                builder.fifth = PrefixVariant.AES_CTR_HMAC_TINK;
                                break;
                            }
                            case 2:
                            case 4: {
                                builder.fifth = PrefixVariant.AES_CTR_HMAC_CRUNCHY;
                                break;
                            }
                            case 3: {
                                builder.fifth = tinkAlgorithm;
                                break;
                            }
                            default: {
                                throw new GeneralSecurityException("Unable to parse OutputPrefixType: " + enum1.getNumber());
                            }
                        }
                        // The parameters are built before the key builder because that builder
                        // takes them in its parameters slot alongside the two key byte sequences.
                        final AesCtrHmacParams buildHmacKeyParams = builder.buildHmacKeyParams();
                        final ResultHolder builder2 = new ResultHolder();
                        builder2.aesKeyBytes = null;
                        builder2.hmacKeyBytes = null;
                        builder2.idRequirement = null;
                        builder2.parameters = buildHmacKeyParams;
                        // ByteString.toByteArray yields a fresh array of the raw AES bytes, which
                        // is wrapped through ByteSequence.copyOf before it is stored. The HMAC
                        // bytes below are handled the same way.
                        final byte[] aesKeyBytes = value.getAesCtrKey().getKeyValue().toByteArray();
                        builder2.aesKeyBytes = new ValueWrapper(ByteSequence.copyOf(aesKeyBytes), 12);
                        final byte[] hmacKeyBytes = value.getHmacKey().getKeyValue().toByteArray();
                        builder2.hmacKeyBytes = new ValueWrapper(ByteSequence.copyOf(hmacKeyBytes), 12);
                        // The id requirement is taken from the serialization unchanged and set
                        // last, just before build.
                        builder2.idRequirement = (Integer) types.idRequirement;
                        return builder2.build();
                    }
                    catch (final InvalidProtocolBufferException invalidProtocolBufferException) {
                        throw new GeneralSecurityException("Parsing AesCtrHmacAeadKey failed");
                    }
                }
                throw new IllegalArgumentException("Wrong type URL in call to AesCtrHmacAeadProtoSerialization.parseKey");
            case 23:
                final String string = (String) types.typeUrl;
                if (string.equals("type.googleapis.com/google.crypto.tink.AesEaxKey")) {
                    try {
                        final AesEaxKey eaxKey = AesEaxKey.parseFrom((ByteString) types.value, ExtensionRegistryLite.getEmptyRegistry());
                        if (eaxKey.getVersion() != 0) {
                            throw new GeneralSecurityException("Only version 0 keys are accepted");
                        }
                        // Starts as no-prefix and is reassigned only for ordinals 1, 2 and 4, so
                        // ordinal 3 leaves this initial value in place.
                        PrefixVariant tinkAlgorithm = PrefixVariant.AES_EAX_NO_PREFIX;
                        final int length3 = eaxKey.getKeyValue().size();
                        if (length3 != 16 && length3 != 24 && length3 != 32) {
                            throw new InvalidAlgorithmParameterException(String.format("Invalid key size %d; only 16-byte, 24-byte and 32-byte AES keys are supported", Integer.valueOf(length3)));
                        }
                        // The IV size comes from the proto params and must be 12 or 16; for
                        // example 8 throws before the prefix type is examined.
                        final int length4 = eaxKey.getParams().getIvSize();
                        if (length4 != 12 && length4 != 16) {
                            throw new GeneralSecurityException(String.format("Invalid IV size in bytes %d; acceptable values have 12 or 16 bytes", Integer.valueOf(length4)));
                        }
                        final OutputPrefixType enum2 = (OutputPrefixType) types.outputPrefixType;
                        switch (enum2.ordinal()) {
                            case 1: {
                                tinkAlgorithm = PrefixVariant.AES_EAX_TINK;
                                break;
                            }
                            case 2:
                            case 4: {
                                tinkAlgorithm = PrefixVariant.AES_EAX_CRUNCHY;
                                break;
                            }
                            case 3: {
                                break;
                            }
                            default: {
                                throw new GeneralSecurityException("Unable to parse OutputPrefixType: " + enum2.getNumber());
                            }
                        }
                        // Key size and IV size come from the validated proto, while the third
                        // argument is the fixed constant 16 whatever the key carries.
                        final AesEaxParams eaxParameters = new AesEaxParams(length3, length4, 16, tinkAlgorithm);
                        // Each AES branch pairs its DeviceIdSupport constructor argument with its
                        // own build method: 3 with buildEaxKey here, 4 with buildGcmKey and 5 with
                        // buildGcmSivKey below.
                        final DeviceIdSupport builder3 = new DeviceIdSupport(3);
                        builder3.keyBytes = null;
                        builder3.idRequirement = null;
                        builder3.parameters = eaxParameters;
                        final byte[] eaxKeyBytes = eaxKey.getKeyValue().toByteArray();
                        builder3.keyBytes = new ValueWrapper(ByteSequence.copyOf(eaxKeyBytes), 12);
                        builder3.idRequirement = (Integer) types.idRequirement;
                        return builder3.buildEaxKey();
                    }
                    catch (final InvalidProtocolBufferException invalidProtocolBufferException2) {
                        throw new GeneralSecurityException("Parsing AesEaxcKey failed");
                    }
                }
                throw new IllegalArgumentException("Wrong type URL in call to AesEaxParameters.parseParameters");
            case 24:
                final String string2 = (String) types.typeUrl;
                if (string2.equals("type.googleapis.com/google.crypto.tink.AesGcmKey")) {
                    try {
                        final AesGcmKey gcmKey = AesGcmKey.parseFrom((ByteString) types.value,
                                ExtensionRegistryLite.getEmptyRegistry());
                        if (gcmKey.getVersion() != 0) {
                            throw new GeneralSecurityException("Only version 0 keys are accepted");
                        }
                        PrefixVariant tinkAlgorithm = PrefixVariant.AES_GCM_NO_PREFIX;
                        // Only the key length is read from the proto and checked. The parameters
                        // below use the fixed values 12 and 16 for their second and third
                        // arguments.
                        final int length5 = gcmKey.getKeyValue().size();
                        if (length5 != 16 && length5 != 24 && length5 != 32) {
                            throw new InvalidAlgorithmParameterException(String.format("Invalid key size %d; only 16-byte, 24-byte and 32-byte AES keys are supported", Integer.valueOf(length5)));
                        }
                        final OutputPrefixType enum3 = (OutputPrefixType) types.outputPrefixType;
                        switch (enum3.ordinal()) {
                            case 1: {
                                tinkAlgorithm = PrefixVariant.AES_GCM_TINK;
                                break;
                            }
                            case 2:
                            case 4: {
                                tinkAlgorithm = PrefixVariant.AES_GCM_CRUNCHY;
                                break;
                            }
                            case 3: {
                                break;
                            }
                            default: {
                                throw new GeneralSecurityException("Unable to parse OutputPrefixType: " + enum3.getNumber());
                            }
                        }
                        final AesGcmParams gcmParameters = new AesGcmParams(length5, 12, 16, tinkAlgorithm);
                        DeviceIdSupport builder4 = new DeviceIdSupport(4);
                        builder4.keyBytes = null;
                        builder4.idRequirement = null;
                        builder4.parameters = gcmParameters;
                        final byte[] gcmKeyBytes = gcmKey.getKeyValue().toByteArray();
                        builder4.keyBytes = new ValueWrapper(ByteSequence.copyOf(gcmKeyBytes), 12);
                        builder4.idRequirement = (Integer) types.idRequirement;
                        return builder4.buildGcmKey();
                    }
                    catch (final InvalidProtocolBufferException invalidProtocolBufferException3) {
                        throw new GeneralSecurityException("Parsing AesGcmKey failed");
                    }
                }
                throw new IllegalArgumentException("Wrong type URL in call to AesGcmParameters.parseParameters");
            case 25:
                final String string3 = (String) types.typeUrl;
                if (string3.equals("type.googleapis.com/google.crypto.tink.AesGcmSivKey")) {
                    try {
                        final AesGcmSivKey gcmSivKey = AesGcmSivKey.parseFrom((ByteString) types.value, ExtensionRegistryLite.getEmptyRegistry());
                        if (gcmSivKey.getVersion() != 0) {
                            throw new GeneralSecurityException("Only version 0 keys are accepted");
                        }
                        PrefixVariant tinkAlgorithm = PrefixVariant.AES_GCM_SIV_NO_PREFIX;
                        final int length6 = gcmSivKey.getKeyValue().size();
                        // GCM-SIV accepts only 16 or 32 bytes. Unlike the AES-CTR-HMAC, EAX and
                        // GCM branches, a 24-byte key is rejected.
                        if (length6 != 16 && length6 != 32) {
                            throw new InvalidAlgorithmParameterException(String.format("Invalid key size %d; only 16-byte and 32-byte AES keys are supported", Integer.valueOf(length6)));
                        }
                        final OutputPrefixType enum4 = (OutputPrefixType) types.outputPrefixType;
                        switch (enum4.ordinal()) {
                            case 1: {
                                tinkAlgorithm = PrefixVariant.AES_GCM_SIV_TINK;
                                break;
                            }
                            case 2:
                            case 4: {
                                tinkAlgorithm = PrefixVariant.AES_GCM_SIV_CRUNCHY;
                                break;
                            }
                            case 3: {
                                break;
                            }
                            default: {
                                throw new GeneralSecurityException("Unable to parse OutputPrefixType: " + enum4.getNumber());
                            }
                        }
                        // Only the validated key size and the variant go into these parameters.
                        final AesGcmSivParams gcmSivParameters = new AesGcmSivParams(length6, tinkAlgorithm);
                        DeviceIdSupport builder5 = new DeviceIdSupport(5);
                        builder5.keyBytes = null;
                        builder5.idRequirement = null;
                        builder5.parameters = gcmSivParameters;
                        final byte[] gcmSivKeyBytes = gcmSivKey.getKeyValue().toByteArray();
                        builder5.keyBytes = new ValueWrapper(ByteSequence.copyOf(gcmSivKeyBytes), 12);
                        builder5.idRequirement = (Integer) types.idRequirement;
                        return builder5.buildGcmSivKey();
                    }
                    catch (final InvalidProtocolBufferException invalidProtocolBufferException4) {
                        throw new GeneralSecurityException("Parsing AesGcmSivKey failed");
                    }
                }
                throw new IllegalArgumentException("Wrong type URL in call to AesGcmSivParameters.parseParameters");
            case 26:
                final String string4 = (String) types.typeUrl;
                if (string4.equals("type.googleapis.com/google.crypto.tink.ChaCha20Poly1305Key")) {
                    try {
                        final ChaCha20Poly1305Key chaChaKey = ChaCha20Poly1305Key.parseFrom((ByteString) types.value,
                                ExtensionRegistryLite.getEmptyRegistry());
                        if (chaChaKey.getVersion() != 0) {
                            throw new GeneralSecurityException("Only version 0 keys are accepted");
                        }
                        // Only the version and the prefix type are checked in this branch. Ordinal
                        // 1 gives TINK, 2 and 4 give CRUNCHY, 3 gives no-prefix, and anything else
                        // throws.
                        final OutputPrefixType enum5 = (OutputPrefixType) types.outputPrefixType;
                        int chaChaOrdinal = enum5.ordinal();
                        PrefixVariant chaChaVariant;
                        if (chaChaOrdinal == 1) {
                            chaChaVariant = PrefixVariant.CHACHA20_POLY1305_TINK;
                        }
                        else if (chaChaOrdinal == 2) {
                            chaChaVariant = PrefixVariant.CHACHA20_POLY1305_CRUNCHY;
                        }
                        else if (chaChaOrdinal == 3) {
                            chaChaVariant = PrefixVariant.CHACHA20_POLY1305_NO_PREFIX;
                        }
                        else {
                            if (chaChaOrdinal != 4) {
                                throw new GeneralSecurityException("Unable to parse OutputPrefixType: " + enum5.getNumber());
                            }
                            chaChaVariant = PrefixVariant.CHACHA20_POLY1305_CRUNCHY;
                        }
                        final byte[] chaChaKeyBytes = chaChaKey.getKeyValue().toByteArray();
                        // Variant, wrapped key bytes and id requirement go straight to
                        // ChaChaPolyKey.create; no separate parameters builder is used here.
                        return ChaChaPolyKey.create(chaChaVariant, new ValueWrapper(ByteSequence.copyOf(chaChaKeyBytes), 12), (Integer) types.idRequirement);
                    }
                    catch (final InvalidProtocolBufferException invalidProtocolBufferException5) {
                        throw new GeneralSecurityException("Parsing ChaCha20Poly1305Key failed");
                    }
                }
                throw new IllegalArgumentException("Wrong type URL in call to ChaCha20Poly1305Parameters.parseParameters");
            default:
                final String string5 = (String) types.typeUrl;
                if (string5.equals("type.googleapis.com/google.crypto.tink.XChaCha20Poly1305Key")) {
                    try {
                        final XChaCha20Poly1305Key xChaChaKey = XChaCha20Poly1305Key.parseFrom((ByteString) types.value, ExtensionRegistryLite.getEmptyRegistry());
                        if (xChaChaKey.getVersion() != 0) {
                            throw new GeneralSecurityException("Only version 0 keys are accepted");
                        }
                        final OutputPrefixType enum6 = (OutputPrefixType) types.outputPrefixType;
                        int xChaChaOrdinal = enum6.ordinal();
                        PrefixVariant xChaChaVariant;
                        if (xChaChaOrdinal == 1) {
                            xChaChaVariant = PrefixVariant.XCHACHA20_POLY1305_TINK;
                        }
                        else if (xChaChaOrdinal == 2) {
                            xChaChaVariant = PrefixVariant.XCHACHA20_POLY1305_CRUNCHY;
                        }
                        else if (xChaChaOrdinal == 3) {
                            xChaChaVariant = PrefixVariant.XCHACHA20_POLY1305_NO_PREFIX;
                        }
                        else {
                            if (xChaChaOrdinal != 4) {
                                throw new GeneralSecurityException("Unable to parse OutputPrefixType: " + enum6.getNumber());
                            }
                            xChaChaVariant = PrefixVariant.XCHACHA20_POLY1305_CRUNCHY;
                        }
                        final byte[] xChaChaKeyBytes = xChaChaKey.getKeyValue().toByteArray();
                        // Same shape as the ChaCha20Poly1305 branch, ending in
                        // XChaChaPolyKey.create with the XChaCha variants.
                        return XChaChaPolyKey.create(xChaChaVariant, new ValueWrapper(ByteSequence.copyOf(xChaChaKeyBytes), 12), (Integer) types.idRequirement);
                    }
                    catch (final InvalidProtocolBufferException invalidProtocolBufferException6) {
                        throw new GeneralSecurityException("Parsing XChaCha20Poly1305Key failed");
                    }
                }
                throw new IllegalArgumentException("Wrong type URL in call to XChaCha20Poly1305Parameters.parseParameters");
        }
    }

    /**
     * Each branch casts the input to the type it expects, so an input of another type throws
     * ClassCastException. Modes not listed, such as 5, 6 or 18, reach the default branch and are
     * treated as MediaElement inputs.
     */
    @Override
    public Object apply(Object input) {
        switch (this.mode) {
            // Formats a media-type parameter value. A non-empty string made wholly of token
            // characters, as judged by MediaTypeTokens.TOKEN_MATCHER, is returned as the same
            // instance.
            case 1:
                final String s = (String) input;
                final CharMatcher matcher = MediaTypeTokens.TOKEN_MATCHER;
                boolean allTokenChars = true;
                // Scans from the last character backwards and stops at the first non-token
                // character. The direction does not change the outcome, only where the scan stops.
                for (int i = s.length() - 1; i >= 0; --i) {
                    if (!matcher.matches(s.charAt(i))) {
                        allTokenChars = false;
                        break;
                    }
                }
                // Values that are not plain tokens are quoted and escaped.
                if (!allTokenChars || s.isEmpty()) {
                    // An empty string passes the token scan vacuously, so it is quoted explicitly
                    // and becomes a pair of double quotes. The extra 16 only sizes the initial
                    // buffer for the quotes and escapes.
                    final StringBuilder sb = new StringBuilder(s.length() + 16);
                    sb.append('\"');
                    for (int i = 0; i < s.length(); ++i) {
                        final char char1 = s.charAt(i);
                        // Carriage return, backslash and double quote each get a leading
                        // backslash. For example, x"y becomes "x\"y" once the outer quotes are
                        // added; other characters, newline included, are copied unchanged.
                        if (char1 == '\r' || char1 == '\\' || char1 == '\"') {
                            sb.append('\\');
                        }
                        sb.append(char1);
                    }
                    sb.append('\"');
                    return sb.toString();
                }
                return s;
            // Converts any collection into a CountedCollection. An existing CountedCollection is
            // returned itself; otherwise element counts are gathered into a fresh ObjectCountMap
            // and wrapped.
            case 2:
                final Iterable<Object> collection = (Collection<Object>) input;
                if (collection instanceof CountedCollection) {
                    return (CountedCollection) collection;
                }
                boolean isCounting = collection instanceof CountingCollection;
                // The initial size passed to init is the distinct-element count for counting
                // collections and the constant 11 for any other collection.
                final int expectedSize = isCounting ? ((CountedElementSet) ((RegularCountedCollection) (CountingCollection) collection).elementSet()).size() : 11;
                final CountedCollectionBuilder builder = new CountedCollectionBuilder();
                builder.buildInvoked = false;
                final ObjectCountMap counts = new ObjectCountMap();
                counts.init(expectedSize);
                builder.contents = counts;
                // A counting collection contributes each distinct element once, together with its
                // count, instead of once per copy.
                if (isCounting) {
                    final CountingCollection counting = (CountingCollection) collection;
                    ObjectCountMap contents = null;
                    if (counting instanceof RegularCountedCollection) {
                        contents = ((RegularCountedCollection) counting).contents;
                    }
                    if (contents != null) {
                        final ObjectCountMap target = builder.contents;
                        // Capacity is raised to the larger of the current and source sizes before
                        // the copy, so the loop adds into a map already sized for every source
                        // entry.
                        target.ensureCapacity(Math.max(target.size, contents.size));
                        int next;
                        // Walks indices 0 to size-1 in order, using -1 as the stop marker. With
                        // size 3 the index runs 0, 1, 2, then 3 is replaced by -1 and the loop
                        // ends; an empty map starts at -1 and runs zero times.
                        for (int index = (contents.size == 0) ? -1 : 0; index >= 0; ++index, next = ((index < contents.size) ? index : -1), index = next) {
                            Assertions.checkElementIndex(index, contents.size);
                            final Object key = contents.keys[index];
                            Assertions.checkElementIndex(index, contents.size);
                            // Keys and counts sit in parallel arrays at the same index, so each
                            // entry is re-added as its key with its count.
                            builder.addCopies(contents.values[index], key);
                        }
                    }
                    else {
                        final CountedCollection counted = (CountedCollection) counting;
                        final Set entries = counted.entrySet();
                        final ObjectCountMap target = builder.contents;
                        target.ensureCapacity(Math.max(target.size, entries.size()));
                        for (final CountEntry entry : (Iterable<CountEntry>) counted.entrySet()) {
                            builder.addCopies(entry.getCount(), entry.element);
                        }
                    }
                }
                else {
                    // A plain collection is added one element at a time, so duplicates accumulate:
                    // [a, b, a] gives a count of 2 for a and 1 for b.
                    final Iterator<Object> iterator2 = collection.iterator();
                    while (iterator2.hasNext()) {
                        builder.add(iterator2.next());
                    }
                }
                Objects.requireNonNull(builder.contents);
                // An empty result returns the shared EMPTY instance instead of wrapping an empty
                // map.
                if (builder.contents.size == 0) {
                    return RegularCountedCollection.EMPTY;
                }
                // buildInvoked is set to true just before the builder's map is handed, as the same
                // object, to the new collection.
                builder.buildInvoked = true;
                return new RegularCountedCollection(builder.contents);
            // Ignores its Void input and signals completion with the shared DONE value.
            case 3:
                Void void_ = (Void) input;
                return Completion.DONE;
            case 4: {
                final TimedSample sample = (TimedSample) input;
                long timeUs;
                // An unset time is reported as 0.
                if ((timeUs = sample.timeUs) == -9223372036854775807L) {
                    timeUs = 0L;
                }
                // The time is returned as a boxed Long. Any value other than the unset marker
                // passes through unchanged, negative values included.
                return timeUs;
            }
            case 7:
                LabelText string1 = (LabelText) input;
                // Joins language and text with a colon and a space: language en and value Hello
                // give en: Hello. A null language prints as the word null.
                return string1.language + ": " + string1.value;
            case 8:
                DeviceVolumeInfo bundle1 = (DeviceVolumeInfo) input;
                // getClass serves as a null check on the input before any bundle is created; the
                // same call plays this role in the other branches.
                bundle1.getClass();
                Bundle bundle = new Bundle();
                // Only nonzero fields are written, so a value of 0 is shown by the absence of its
                // key. A reader that defaults missing ints to 0 gets the same values back.
                if (bundle1.playbackType != 0) {
                    bundle.putInt(DeviceVolumeInfo.FIELD_PLAYBACK_TYPE,  bundle1.playbackType);
                }
                if (bundle1.minVolume != 0) {
                    bundle.putInt(DeviceVolumeInfo.FIELD_MIN_VOLUME,  bundle1.minVolume);
                }
                if (bundle1.maxVolume != 0) {
                    bundle.putInt(DeviceVolumeInfo.FIELD_MAX_VOLUME,  bundle1.maxVolume);
                }
                return bundle;
            case 9: {
                final SubtitleConfig mediaItem = (SubtitleConfig) input;
                mediaItem.getClass();
                final Bundle bundle2 = new Bundle();
                // The URI is written unconditionally, each optional string only when non-null and
                // each flag only when nonzero. Case 10 reads the same keys back with null and 0
                // defaults.
                bundle2.putParcelable(SubtitleConfig.FIELD_URI,  mediaItem.uri);
                if ( mediaItem.mimeType != null) {
                    bundle2.putString(SubtitleConfig.FIELD_MIME_TYPE, mediaItem.mimeType);
                }
                if ( mediaItem.language != null) {
                    bundle2.putString(SubtitleConfig.FIELD_LANGUAGE, mediaItem.language);
                }
                if ( mediaItem.selectionFlags != 0) {
                    bundle2.putInt(SubtitleConfig.FIELD_SELECTION_FLAGS, mediaItem.selectionFlags);
                }
                if ( mediaItem.roleFlags != 0) {
                    bundle2.putInt(SubtitleConfig.FIELD_ROLE_FLAGS, mediaItem.roleFlags);
                }
                if ( mediaItem.label != null) {
                    bundle2.putString(SubtitleConfig.FIELD_LABEL, mediaItem.label);
                }
                if ( mediaItem.id != null) {
                    bundle2.putString(SubtitleConfig.FIELD_ID, mediaItem.id);
                }
                return bundle2;
            }
            case 10: {
                final Bundle bundle3 = (Bundle) input;
                final Uri uri = bundle3.getParcelable(SubtitleConfig.FIELD_URI);
                // A bundle without a URI makes getClass throw NullPointerException, so a config
                // cannot be rebuilt without one.
                uri.getClass();
                final String string2 = bundle3.getString(SubtitleConfig.FIELD_MIME_TYPE);
                final String string3 = bundle3.getString(SubtitleConfig.FIELD_LANGUAGE);
                final int int1 = bundle3.getInt(SubtitleConfig.FIELD_SELECTION_FLAGS, 0);
                final int int2 = bundle3.getInt(SubtitleConfig.FIELD_ROLE_FLAGS, 0);
                final String string4 = bundle3.getString(SubtitleConfig.FIELD_LABEL);
                final String string5 = bundle3.getString(SubtitleConfig.FIELD_ID);
                final SubtitleConfigBuilder k = new SubtitleConfigBuilder();
                k.uri = uri;
                // The MIME type is normalized on read, so the rebuilt config may hold a different
                // spelling from the one that was written.
                k.mimeType = MimeTypes.normalizeMimeType(string2);
                k.language = string3;
                k.selectionFlags = int1;
                k.roleFlags = int2;
                k.label = string4;
                k.id = string5;
                return new SubtitleConfig(k);
            }
            // Rebuilds a Format from a bundle and takes each missing field from Format.DEFAULT, so
            // a bundle holding only the keys that differ from the defaults restores the full
            // format.
            case 11: {
                final Bundle bundle2 = (Bundle) input;
                final Format v = Format.DEFAULT;
                final FormatBuilder formatBuilder = new FormatBuilder();
                if (bundle2 != null) {
                    // The class loader is set on the bundle before any parcelable is read from it,
                    // because unparcelling values such as the DRM init data needs a class loader.
                    ClassLoader classLoader = BundleHelper.class.getClassLoader();
                    String imageUri = MediaConstants.TAG;
                    bundle2.setClassLoader(classLoader);
                }
                // getString returns null for a missing key, which triggers the fallback to the
                // default value. The same pattern repeats for label, language, codecs and
                // supplemental codecs.
                final String string6 = bundle2.getString(Format.FIELD_ID);
                final String defaultId = v.id;
                String id;
                if (string6 == null) {
                    id = defaultId;
                }
                else {
                    id = string6;
                }

                formatBuilder.id = id;

                final String string7 = bundle2.getString(Format.FIELD_LABEL);
                final String defaultLabel = v.label;
                String label;
                if (string7 == null) {
                    label = defaultLabel;
                }
                else {
                    label = string7;
                }

                formatBuilder.label = label;

                // Each label is its own nested bundle. Its value is required, and a missing value
                // throws from requireNonNull, while its language may be null. A missing list gives
                // an empty list.
                final List parcelableArrayList = bundle2.getParcelableArrayList(Format.FIELD_LABELS);
                ImmutableList labels;
                if (parcelableArrayList == null) {
                    labels = ImmutableList.of();
                }
                else {
                    final ImmutableList.Builder labelsBuilder = ImmutableList.builder();

                    for (int index = 0; index < parcelableArrayList.size(); ++index) {
                        final Bundle bundle4 = (Bundle) parcelableArrayList.get(index);

                        bundle4.getClass();

                        labelsBuilder.add(new LabelText(bundle4.getString(LabelText.FIELD_LANGUAGE), Objects.requireNonNull(bundle4.getString(LabelText.FIELD_VALUE))));
                    }

                    labels = labelsBuilder.build();
                }

                formatBuilder.labels = ImmutableList.copyOf(labels);

                final String string8 = bundle2.getString(Format.FIELD_LANGUAGE);

                final String defaultLanguage = v.language;
                String language;
                if (string8 == null) {
                    language = defaultLanguage;
                }
                else {
                    language = string8;
                }

                formatBuilder.language = language;
                // Numeric fields pass the default straight to the typed getter, which returns it
                // when the key is absent.
                formatBuilder.selectionFlags = bundle2.getInt(Format.FIELD_SELECTION_FLAGS, v.selectionFlags);
                formatBuilder.roleFlags = bundle2.getInt(Format.FIELD_ROLE_FLAGS, v.roleFlags);

                final float float1 = bundle2.getFloat(Format.FIELD_SCALE_FACTOR, v.scaleFactor);

                formatBuilder.scaleFactor = float1;
                formatBuilder.auxiliaryTrackType = bundle2.getInt(Format.FIELD_AUXILIARY_TRACK_TYPE, v.auxiliaryTrackType);
                formatBuilder.averageBitrate = bundle2.getInt(Format.FIELD_AVERAGE_BITRATE, v.averageBitrate);
                final int int3 = bundle2.getInt(Format.FIELD_PEAK_BITRATE, v.peakBitrate);

                formatBuilder.peakBitrate = int3;
                final String string9 = bundle2.getString(Format.FIELD_CODECS);

                final String defaultCodecs = v.codecs;
                String codecs;
                if (string9 == null) {
                    codecs = defaultCodecs;
                }
                else {
                    codecs = string9;
                }

                formatBuilder.codecs = codecs;
                final String string10 = bundle2.getString(Format.FIELD_SUPPLEMENTAL_CODECS);

                final String defaultSupplementalCodecs = v.supplementalCodecs;
                String supplementalCodecs;
                if (string10 == null) {
                    supplementalCodecs = defaultSupplementalCodecs;
                }
                else {
                    supplementalCodecs = string10;
                }

                formatBuilder.supplementalCodecs = supplementalCodecs;
                final String string11 = bundle2.getString(Format.FIELD_CONTAINER_MIME_TYPE);
                final String defaultContainerMimeType = v.containerMimeType;
                // The default is chosen before normalization, so a default MIME type is normalized
                // as well.
                formatBuilder.containerMimeType = MimeTypes.normalizeMimeType(string11 == null ? defaultContainerMimeType : string11);

                final String string12 = bundle2.getString(Format.FIELD_SAMPLE_MIME_TYPE);
                final String defaultSampleMimeType = v.sampleMimeType;
                formatBuilder.sampleMimeType = MimeTypes.normalizeMimeType(string12 == null ? defaultSampleMimeType : string12);

                formatBuilder.maxInputSize = bundle2.getInt(Format.FIELD_MAX_INPUT_SIZE, v.maxInputSize);
                final ArrayList<byte[]> list2 = new ArrayList<byte[]>();
                int n5 = 0;

                // Initialization data is stored as numbered byte arrays until the first missing index.
                while (true) {
                    // Each key is the field name, an underscore and the index in base 36: index 0
                    // gives _0 and index 10 gives _a. Reading stops at the first missing index, so
                    // with _0, _1 and _3 present only the first two arrays are read.
                    final byte[] byteArray = bundle2.getByteArray(Format.FIELD_INITIALIZATION_DATA + "_" + Integer.toString(0 + n5, 36));
                    if (byteArray == null) {
                        break;
                    }
                    list2.add(byteArray);
                    ++n5;
                }

                final float float2 = bundle2.getFloat(Format.FIELD_FRAME_RATE, v.frameRate);
                float frameRate;
                // Any non-positive frame rate, 0 included, becomes -1 before it is set through
                // setFrameRate; a rate of 29.97 passes unchanged.
                if (float2 <= 0.0f) {
                    frameRate = -1.0f;
                }
                else {
                    frameRate = float2;
                }

                formatBuilder.initializationData = list2;
                // DRM init data and projection data have no fallback to the defaults; a missing
                // key leaves them null.
                formatBuilder.drmInitData = (DrmData) bundle2.getParcelable(Format.FIELD_DRM_INIT_DATA);
                formatBuilder.subsampleOffsetUs = bundle2.getLong(Format.FIELD_SUBSAMPLE_OFFSET_US, v.subsampleOffsetUs);
                formatBuilder.width = bundle2.getInt(Format.FIELD_WIDTH, v.width);
                formatBuilder.height = bundle2.getInt(Format.FIELD_HEIGHT, v.height);
                formatBuilder.maxNumReorderSamples = bundle2.getInt(Format.FIELD_MAX_NUM_REORDER_SAMPLES, v.maxNumReorderSamples);
                formatBuilder.decodedWidth = bundle2.getInt(Format.FIELD_DECODED_WIDTH, v.decodedWidth);
                formatBuilder.decodedHeight = bundle2.getInt(Format.FIELD_DECODED_HEIGHT, v.decodedHeight);
                formatBuilder.setFrameRate(frameRate);
                formatBuilder.rotationDegrees = bundle2.getInt(Format.FIELD_ROTATION_DEGREES, v.rotationDegrees);
                formatBuilder.hasPrerollSamples = bundle2.getBoolean(Format.FIELD_HAS_PREROLL_SAMPLES, v.hasPrerollSamples);
                formatBuilder.pixelWidthHeightRatio = bundle2.getFloat(Format.FIELD_PIXEL_WIDTH_HEIGHT_RATIO, v.pixelWidthHeightRatio);
                formatBuilder.projectionData = bundle2.getByteArray(Format.FIELD_PROJECTION_DATA);
                formatBuilder.stereoMode = bundle2.getInt(Format.FIELD_STEREO_MODE, v.stereoMode);
                formatBuilder.maxSubLayers = bundle2.getInt(Format.FIELD_MAX_SUB_LAYERS, v.maxSubLayers);

                final Bundle bundle5 = bundle2.getBundle(Format.FIELD_COLOR_INFO);
                if (bundle5 != null) {
                    // Colour info is set only when its nested bundle exists. Inside that bundle
                    // each missing int becomes -1 and missing HDR static info stays null.
                    formatBuilder.colorInfo = new ColorSpec(bundle5.getInt(ColorSpec.FIELD_COLOR_SPACE, -1), bundle5.getInt(ColorSpec.FIELD_COLOR_RANGE, -1), bundle5.getInt(ColorSpec.FIELD_COLOR_TRANSFER, -1), bundle5.getByteArray(ColorSpec.FIELD_HDR_STATIC_INFO), bundle5.getInt(ColorSpec.FIELD_LUMA_BITDEPTH, -1), bundle5.getInt(ColorSpec.FIELD_CHROMA_BITDEPTH, -1));
                }

                formatBuilder.channelCount = bundle2.getInt(Format.FIELD_CHANNEL_COUNT, v.channelCount);
                formatBuilder.cueReplacementBehavior = bundle2.getInt(Format.FIELD_CUE_REPLACEMENT_BEHAVIOR, v.cueReplacementBehavior);
                formatBuilder.sampleRate = bundle2.getInt(Format.FIELD_SAMPLE_RATE, v.sampleRate);
                formatBuilder.pcmEncoding = bundle2.getInt(Format.FIELD_PCM_ENCODING, v.pcmEncoding);
                formatBuilder.encoderDelay = bundle2.getInt(Format.FIELD_ENCODER_DELAY, v.encoderDelay);
                formatBuilder.encoderPadding = bundle2.getInt(Format.FIELD_ENCODER_PADDING, v.encoderPadding);
                formatBuilder.accessibilityChannel = bundle2.getInt(Format.FIELD_ACCESSIBILITY_CHANNEL, v.accessibilityChannel);
                formatBuilder.tileCountHorizontal = bundle2.getInt(Format.FIELD_TILE_COUNT_HORIZONTAL, v.tileCountHorizontal);
                formatBuilder.tileCountVertical = bundle2.getInt(Format.FIELD_TILE_COUNT_VERTICAL, v.tileCountVertical);
                formatBuilder.cryptoType = bundle2.getInt(Format.FIELD_CRYPTO_TYPE, v.cryptoType);
                // Every field is gathered in the builder first, and the Format is constructed once
                // at the end.
                return new Format(formatBuilder);
            }
            // Writes the nested track group bundle, both per-track arrays and the adaptive flag;
            // case 13 reads the same four keys back.
            case 12:
                final TrackGroupState trackGroupState = (TrackGroupState) input;
                trackGroupState.getClass();
                final Bundle bundle4 = new Bundle();
                bundle4.putBundle(TrackGroupState.FIELD_TRACK_GROUP, trackGroupState.trackGroup.toBundle());
                bundle4.putIntArray(TrackGroupState.FIELD_TRACK_SUPPORT, trackGroupState.trackSupport);
                bundle4.putBooleanArray(TrackGroupState.FIELD_TRACK_SELECTED, trackGroupState.trackSelected);
                bundle4.putBoolean(TrackGroupState.FIELD_ADAPTIVE_SUPPORTED, trackGroupState.adaptiveSupported);
                return bundle4;
            case 13:
                final Bundle bundle6 = (Bundle) input;
                final Bundle bundle7 = bundle6.getBundle(TrackGroupState.FIELD_TRACK_GROUP);
                // The nested track group bundle is required; getClass throws when it is missing.
                bundle7.getClass();
                final MediaTrackGroup trackGroup = MediaTrackGroup.fromBundle(bundle7);
                final int[] int1Array = bundle6.getIntArray(TrackGroupState.FIELD_TRACK_SUPPORT);
                final int groupLength = trackGroup.length;
                int[] int1Array2;
                // A missing support array is replaced by zeros sized to the group, so a 3-track
                // group gives [0, 0, 0]. A missing selection array likewise becomes all false, and
                // a missing adaptive flag reads as false.
                if ((int1Array2 = int1Array) == null) {
                    int1Array2 = new int[groupLength];
                }
                boolean[] array;
                final boolean[] booleanArray2 = array = bundle6.getBooleanArray(TrackGroupState.FIELD_TRACK_SELECTED);
                if (booleanArray2 == null) {
                    array = new boolean[groupLength];
                }
                return new TrackGroupState(trackGroup, bundle6.getBoolean(TrackGroupState.FIELD_ADAPTIVE_SUPPORTED, false), int1Array2, array);
            case 19:
                // Unwraps the result field of a ResultEntry and returns it as is.
                return ((ResultEntry) input).result;
            default:
                // Creates a new View2 around the element on every call; no instance is reused.
                final MediaElement element = (MediaElement) input;
                return new View2(element);
        }
    }

    /**
     * Mode-selected host call. Modes 14 to 17 each cast the host to a specific interface, and any
     * other mode is treated as a navigation host: 14 invalidates the app, 15 finishes it, 17 ends
     * navigation and the default starts it, each returning null. Mode 16 returns a boxed boolean.
     */
    @Override
    public Object dispatch(Object host) throws RemoteException {
        switch (this.mode) {
            case 14:
                ((IAppHost) host).invalidate();
                return null;
            case 15:
                ((ICarHost) host).finish();
                return null;
            case 16:
                // The boolean reported by the constraint host is autoboxed into the Object result.
                return ((IConstraintHost) host).isAppDrivenRefreshEnabled();
            case 17:
                ((INavigationHost) host).navigationEnded();
                return null;
            default:
                ((INavigationHost) host).navigationStarted();
                return null;
        }
    }

    /**
     * Ignores the mode. Each call returns a fresh one-element array, so changing one result does
     * not affect later calls.
     */
    @Override
    public ContainerExtractor[] getComponents() {
        return new ContainerExtractor[] { new StatusCode() };
    }

    /**
     * Ignores the mode and forwards every Flutter method call, with its result object, to
     * MainActivity.handleCarDataCall, which is then responsible for answering it.
     */
    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        MainActivity.handleCarDataCall(call, result);
    }

    /**
     * Ignores the mode; the visit result comes straight from the ViewUtils helper.
     */
    @Override
    public boolean run(View view) {
        return ViewUtils.a(view);
    }

    /**
     * Ignores the mode and treats the success value as a PendingOperation to complete, so a value
     * of any other type throws ClassCastException.
     */
    @Override
    public void onSuccess(Object result) {
        ((PendingOperation) result).complete();
    }
}
