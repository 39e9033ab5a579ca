/*
 * Builds a TLS context from connection settings, and separately finds the emoji font provider of a
 * system app; the two static methods share no state. contextFor initialises a fresh TLS SSLContext
 * with the settings' key and trust managers. createConfig asks the package manager for content
 * providers that answer the emoji font action. It takes the first provider that belongs to a
 * system app and whose signatures can be read, and wraps a font request for it in a FontConfig.
 */
package app.runner;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import androidx.core.provider.FontRequest;
import fontloading.FontConfig;
import fontloading.FontProviderState;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.SSLContext;

import config.ConnectionSettings;

/**
 * TLS contexts for ADB links.
 */
public final class SslContexts {
    /**
     * Only static methods; no instances are made.
     */
    private SslContexts() {}

    /** A TLS context that presents the settings' keys and trusts what their trust managers trust. */
    public static SSLContext contextFor(ConnectionSettings settings)
            throws NoSuchAlgorithmException, KeyManagementException {
        SSLContext context = SSLContext.getInstance("TLS");
        // A null random source makes the context use the platform's default SecureRandom.
        context.init(settings.keyManagers, settings.trustManagers, null);
        return context;
    }

    /**
     * The emoji font config of the first system app that provides the emoji font
     * (androidx.content.action.LOAD_EMOJI_FONT), or null when no system app does.
     */
    public static FontConfig createConfig(Context context) {
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent("androidx.content.action.LOAD_EMOJI_FONT");
        for (ResolveInfo info : packageManager.queryIntentContentProviders(intent, 0)) {
            ProviderInfo provider = info.providerInfo;
            // Providers lacking info, or whose application is not flagged FLAG_SYSTEM, are
            // skipped, and the search moves to the next match.
            if (provider == null || provider.applicationInfo == null
                    || (provider.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                continue;
            }
            List<byte[]> certificates = new ArrayList<>();
            try {
                // Every signing certificate goes into one list, which becomes the single
                // certificate set the request carries.
                Signature[] signatures = packageManager.getPackageInfo(provider.packageName, PackageManager.GET_SIGNATURES).signatures;
                for (Signature signature : signatures) {
                    certificates.add(signature.toByteArray());
                }
            } catch (PackageManager.NameNotFoundException e) {
                // A package that can no longer be found is skipped like a non-system one.
                continue;
            }
            FontRequest request = new FontRequest(provider.authority, provider.packageName,
                    "emojicompat-emoji-font", Collections.singletonList(certificates));
            return new FontConfig(new FontProviderState(context, request));
        }
        return null;
    }
}
