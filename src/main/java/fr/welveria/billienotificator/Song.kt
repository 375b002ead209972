/*
 * Artist and title pair made Parcelable so it can travel in intent extras. writeToParcel writes
 * artist then song, and CREATOR reads them back in that same order, so both must change together.
 */
package fr.welveria.billienotificator

import android.os.Parcel
import android.os.Parcelable

data class Song(val artist: String, val song: String): Parcelable {
    override fun toString(): String {
        return "Song(\"$artist\", \"$song\")"
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(artist)
        dest.writeString(song)
    }

    companion object {
        @JvmField
        val CREATOR = object: Parcelable.Creator<Song> {
            override fun createFromParcel(source: Parcel) = Song(source.readString()!!, source.readString()!!)

            override fun newArray(size: Int) = arrayOfNulls<Song?>(size)

        }
    }
}
