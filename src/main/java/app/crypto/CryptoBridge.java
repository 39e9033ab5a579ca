package app.crypto;

import org.bouncycastle.tls.TlsContext;
import org.bouncycastle.tls.crypto.TlsCryptoParameters;

/** The crypto parameters of a TLS connection, read from its context while the handshake runs. */
public final class CryptoBridge {
    public final TlsContext context;
    public final int kind;

    public CryptoBridge(TlsContext context, int kind) {
        this.context = context;
        this.kind = kind;
    }

    public TlsCryptoParameters getParameters() {
        return context == null ? null : new TlsCryptoParameters(context);
    }
}
