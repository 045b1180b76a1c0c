package unnamed

import com.obvizo.v2.core.data.models.content.GBSound

/**
 * A sound in its playlist (the sounds of a list or widget, played one after the other), with the
 * section it belongs to and the playlist's id.
 */
class GBSoundPlaylistData(
    val sound: GBSound,
    val playlist: List<GBSound>,
    val sectionId: String?,
    val playlistId: String
)
