/*
 * Stand-ins for media3's TTML node and region (androidx.media3.extractor.text.ttml; package-private
 * there): a timed node tree whose text and images are gathered per region at a time, and a
 * region's layout. Styles are not applied by this stand-in.
 */
package captions

import android.text.SpannableStringBuilder
import android.util.Pair
import cues.CaptionCueBuilder
import java.util.TreeMap
import java.util.TreeSet

/** Marks text that the cue builder removes. */
class RemovableSpan

class CaptionRegion(
    val position: Float,
    val line: Float,
    val lineType: Int,
    val lineAnchor: Int,
    val width: Float,
    val height: Float,
    val textSizeType: Int,
    val textSize: Float,
    val verticalType: Int,
)

/**
 * A node: tag ("p", "span", "br", "div" or "" for text), its text, its times (UNSET when open), its
 * region ("" inherits the parent's) and image id, and its children.
 */
class CaptionNode(
    val tag: String,
    val text: String?,
    val startTimeUs: Long,
    val endTimeUs: Long,
    val regionId: String,
    val imageId: String?,
    val children: List<CaptionNode>,
) {
    fun isActive(timeUs: Long) = (startTimeUs == UNSET || startTimeUs <= timeUs) && (endTimeUs == UNSET || timeUs < endTimeUs)

    fun collectEventTimes(out: TreeSet<Long>, descendsPNode: Boolean) {
        if (startTimeUs != UNSET) out.add(startTimeUs)
        if (endTimeUs != UNSET) out.add(endTimeUs)
        for (child in children) child.collectEventTimes(out, descendsPNode || tag == "p")
    }

    fun collectImages(timeUs: Long, inheritedRegion: String, images: MutableList<Pair<String, String>>) {
        if (!isActive(timeUs)) return
        val region = regionId.ifEmpty { inheritedRegion }
        if (imageId != null) images.add(Pair(region, imageId))
        for (child in children) child.collectImages(timeUs, region, images)
    }

    fun collectCues(timeUs: Long, descendsPNode: Boolean, inheritedRegion: String, cues: TreeMap<String, CaptionCueBuilder>) {
        if (!isActive(timeUs)) return
        val region = regionId.ifEmpty { inheritedRegion }
        val builder = { cues.getOrPut(region) { CaptionCueBuilder() }.text as SpannableStringBuilder }
        if (text != null && descendsPNode) builder().append(text)
        if (tag == "br") builder().append('\n')
        for (child in children) child.collectCues(timeUs, descendsPNode || tag == "p", region, cues)
        if (tag == "p") builder().append('\n')
    }

    fun buildCues(timeUs: Long, globalStyles: Map<String, Any?>, regions: Map<String, CaptionRegion>, inheritedRegion: String, cues: Map<String, CaptionCueBuilder>) {}

    companion object {
        const val UNSET = Long.MIN_VALUE + 1
    }
}
