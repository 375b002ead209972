package fr.welveria.billienotificator

import kotlinx.serialization.Serializable

@Serializable
data class Metadata(val id_playlst: Long, val update_tm: Long, val media_mask: Long, val itms: List<SongMetadata>) {
    // Skips default audio items and collapses consecutive repeats of the same song
    val songs: List<Song> get() = itms.filterNot {
        // Case-insensitive match.
        it.type.equals(
            "NRJAUDIODEFAULT",
            true
        )
    }
        .fold(listOf<Song>()) { acc, songMetadata ->
            if (acc.lastOrNull() == songMetadata.toSong()) acc
            else acc + songMetadata.toSong()
        }
}
