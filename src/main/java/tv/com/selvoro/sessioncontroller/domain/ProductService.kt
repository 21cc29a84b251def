package tv.com.selvoro.sessioncontroller.domain

import java.io.Serializable

/**
 * Groups the three service IDs, one each for free, GloboLive and SKY channels.
 */
class ProductService (

        /**
         * Contém o serviceId dos canais livres.
         */
        val freeServiceID: String,

        /**
         * Contém o serviceId dos canais GloboLive.
         */
        val gliveServiceID: String,

        /**
         * Contém o serviceId dos canais SKY
         */
        val gsatServiceID: String

) : Serializable
