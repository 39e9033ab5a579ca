package com.torrodex.torrodex.automotive

import androidx.media3.exoplayer.mediacodec.MediaCodecInfo
import androidx.media3.exoplayer.mediacodec.MediaCodecSelector

/**
 * The codec selector of AutomotivePlaybackService's player: the decoders that
 * AutomotivePlaybackService.decoderInfos finds, which leave out the "c2.goldfish." ones.
 */
class GoldfishFreeCodecSelector : MediaCodecSelector {
    override fun getDecoderInfos(
        mimeType: String,
        requiresSecureDecoder: Boolean,
        requiresTunnelingDecoder: Boolean,
    ): List<MediaCodecInfo> =
        AutomotivePlaybackService.decoderInfos(mimeType, requiresSecureDecoder, requiresTunnelingDecoder)
}
