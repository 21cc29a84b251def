/*
 * A serializable channel with every field as a string, built from a Channel through
 * fromResponseModel.
 */
package tv.com.selvoro.sessioncontroller.domain

import java.io.Serializable

data class ProductChannel (

        val id: String,

        val name: String,

        val serviceID: String

) : Serializable {

    companion object {

        /**
         * The numeric ids become text through toString, so 161 becomes "161"; a null serviceID
         * becomes the string "null".
         */
        fun fromResponseModel(response: Channel): ProductChannel {

            return ProductChannel(
                    id = response.idGloboVideos.toString(),
                    name = response.name,
                    serviceID = response.serviceID.toString()
            )
        }
    }
}
