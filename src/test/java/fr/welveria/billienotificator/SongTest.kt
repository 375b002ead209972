/*
 * Checks how Metadata turns the radio's items into Song values, and that a Song comes back equal
 * after a Parcel round trip. item fixes every field but artist, title and type, which defaults to
 * SONG.
 */
package fr.welveria.billienotificator

import android.os.Parcel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SongTest {
    private fun item(art: String, tit: String, type: String = "SONG") = SongMetadata(1, "1", 0, 180, art, tit, "", type, "")

    @Test
    fun metadataDropsDefaultItemsCollapsesRepeatsAndNormalizes() {
        val metadata = Metadata(190, 0, 0, listOf(
            item("Billie Eilish", "Bad Guy"),
            item("Radio", "Jingle", "nrjaudiodefault"),
            item("BILLIE EILISH", "bad guy"),
            item("Ange\u0300le", "Balance ton quoi"),
            item("Billie Eilish", "Bad Guy"),
        ))
        assertEquals(
            listOf(Song("billie eilish", "bad guy"), Song("angele", "balance ton quoi"), Song("billie eilish", "bad guy")),
            metadata.songs
        )
    }

    @Test
    fun songKeepsArtistAndTitleThroughAParcel() {
        val parcel = Parcel.obtain()
        Song("billie eilish", "bad guy").writeToParcel(parcel, 0)
        // Rewinds the parcel so that createFromParcel reads from where writeToParcel began.
        parcel.setDataPosition(0)
        assertEquals(Song("billie eilish", "bad guy"), Song.CREATOR.createFromParcel(parcel))
    }
}
