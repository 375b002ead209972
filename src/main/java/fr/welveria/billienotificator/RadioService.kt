/*
 * Declares the Retrofit call that fetches a radio's playlist as JSON, plus a helper that strips
 * combining accent marks.
 */
package fr.welveria.billienotificator

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface RadioService {
    @GET("live/fr?act=get_plist&fmt=json&sg_memory")
    fun getMetadata(@Query("id_wr") radioId: Long): Call<Metadata>
}

fun String.normalize(): String = this.replace("\\p{InCombiningDiacriticalMarks}+".toRegex(), "")
