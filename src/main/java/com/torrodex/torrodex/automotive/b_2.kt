package com.torrodex.torrodex.automotive

import androidx.media3.exoplayer.mediacodec.MediaCodecInfo
import androidx.media3.exoplayer.mediacodec.MediaCodecSelector

/**
 * The codec selector of AutomotivePlaybackService's player: the decoders that
 * AutomotivePlaybackService.e finds, which leave out the "c2.goldfish." ones. The service builds it
 * as b_2(0); 0 is the only kind there is, so the kind picks nothing yet.
 */
class b_2(kind: Int) : MediaCodecSelector {
    override fun getDecoderInfos(
        mimeType: String,
        requiresSecureDecoder: Boolean,
        requiresTunnelingDecoder: Boolean,
    ): List<MediaCodecInfo> =
        AutomotivePlaybackService.e(mimeType, requiresSecureDecoder, requiresTunnelingDecoder)
}
