/*
 * Serializable record whose toSong builds a Song from its art and tit strings, after normalize and
 * lowercase.
 */
package fr.welveria.billienotificator

import kotlinx.serialization.Serializable

@Serializable
data class SongMetadata(
    val id: Long,
    val sg: String,
    val t_ofs: Long,
    val t_dur: Long,
    val art: String,
    val tit: String,
    val cov: String,
    val type: String,
    val itn: String,
) {
    fun toSong(): Song {
        // Lowercasing makes Songs that differ only in letter case hold the same strings.
        return Song(art.normalize().lowercase(), tit.normalize().lowercase())
    }
}
