package tv.com.selvoro.sessioncontroller.tools.requests.authorization

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Path

/**
 * Call<Void>: only the response status carries the answer, and any body is ignored.
 */
internal interface AuthorizationApiService {

    /**
     * 2xx when the session's user may use the service; any other status when not.
     */
    @GET("api/authorization/{serviceId}")
    fun checkAuthorization(@Path("serviceId") serviceId: String, @Header("glbId") glbID: String): Call<Void>

}
