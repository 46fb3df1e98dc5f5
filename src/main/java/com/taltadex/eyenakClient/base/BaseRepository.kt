/*
 * Wraps Retrofit calls that return a Response, turning each into a body, an error value or null.
 * sampleApiCall runs the call and sorts the result into Output.Success or Output.Error, taking the
 * error text from errorResponse. safeApiCall first checks the saved user's token expiry and, once
 * it has passed, refreshes the token and saves it to AppPreferences and AppSession before making
 * the call. errorResponse turns an HTTP status into a message and, on 403, sends the blacklisted
 * broadcast.
 */
package com.taltadex.eyenakClient.base

import android.content.Intent
import android.util.Log

import androidx.lifecycle.MutableLiveData

import com.taltadex.eyenakClient.netUtils.APIClient
import com.taltadex.eyenakClient.utils.AppPreferences
import com.taltadex.eyenakClient.utils.AppSession
import com.taltadex.eyenakClient.utils.Constants
import com.taltadex.eyenakClient.utils.MyApplication

import java.io.IOException

import org.json.JSONObject

import retrofit2.Response

/**
 * Base class for repository classes.
 */
open class BaseRepository {


    /**
     * Helper function to handle safe api calls, refreshing the user token first when it has expired.
     *
     * @param call A function type.
     *
     * @return [T] The response object of type [T].
     */
    suspend fun <T> safeApiCall(call: suspend () -> Response<BaseResponse<T>>): T? {

        // With no saved user details, the call runs without any token expiry check.
        val userDetail = AppPreferences.getInstance(MyApplication.getInstance()).userDetails

        if (userDetail == null) {
            return when (val response = sampleApiCall(call, "")) {
                is Output.Success -> response.output.data ?: "Success" as T
                is Output.Error -> {
                    response.exception.message as T
                }
            }

        } else {
            // The expiry time is in epoch milliseconds; the `!!` throws when saved details have no
            // expiry time.
            if (System.currentTimeMillis() < userDetail.userTokenExpireTime!!) {
                return when (val response = sampleApiCall(call, "")) {
                    is Output.Success -> response.output.data ?: "Success" as T
                    is Output.Error -> {
                        response.exception as T
                    }
                }

            } else {
                // The `!!` throws if refreshToken() returns null, and await suspends until the
                // refresh request finishes.
                val token = APIClient.getClient().refreshToken()!!.await()

                // If the refresh fails, the wrapped call is never made and the refresh's error is
                // returned in its place.
                if (token.isSuccessful) {
                    val tokenResponse = token.body()?.data
                    // expires_in is read as seconds, since the TTL below multiplies it by 1000.
                    userDetail.expires_in = tokenResponse?.expires_in!!
                    userDetail.token = tokenResponse.token

                    // The new token is written both under KEY_TOKEN and into the in-memory
                    // AppSession.
                    AppPreferences.getInstance(MyApplication.getAppContext()).saveInPreference(Constants.KEY_TOKEN, userDetail.token)
                    AppSession.userToken = userDetail.token
                    val currentT = System.currentTimeMillis()
                    // Expire the token 10 seconds before the server does
                    val ttl = ((userDetail.expires_in).toInt() - 10) * 1000
                    // For example, expires_in 3600 gives a TTL of (3600 - 10) * 1000 = 3,590,000
                    // ms added to the current time.
                    userDetail.userTokenExpireTime = currentT + ttl
                    userDetail.tokenRefreshtime = currentT

                    // Saving the details keeps the new expiry time, so the next call skips the
                    // refresh until it passes.
                    AppPreferences.getInstance(MyApplication.getAppContext()).saveUserDetails(userDetail)

                    return when (val response = sampleApiCall(call, "")) {
                        is Output.Success -> response.output.data ?: "Success" as T

                        is Output.Error -> response.exception as T
                    }
                } else {
                    // The refresh's error text is wrapped in an IOException and cast to T.
                    return IOException(errorResponse(token)) as T
                }
            }


        }
        return null

    }
    /**
     * Runs the call with no token check, then posts either the data or the error message into a
     * new LiveData; postValue delivers the value later on the main thread, so it may not be set
     * yet when this returns.
     */
    suspend fun <T> safeApiCallLIveData(call: suspend () -> Response<BaseResponse<T>>):MutableLiveData<T> {
        val MList = MutableLiveData<T>()
        when (val response = sampleApiCall(call, "")) {
            is Output.Success ->{
                MList.postValue(response.output.data )
            }
            is Output.Error -> {
                MList.postValue(response.exception.message as T)
            }
        }
        return MList
    }

    /**
     * A non-2xx status becomes an IOException carrying the text from errorResponse, and the `!!`
     * throws when a successful response has a null body.
     */
    private suspend fun <T : Any> executeApi(call: suspend () -> Response<T>): Output<T> {
        val response = call.invoke()
        return if (response.isSuccessful) {
            Output.Success(response.body()!!)
        } else {
            val e = IOException(errorResponse(response))
            Output.Error(e)
        }
    }


    /**
     * Helper function to handle safe api calls.
     *
     * @param call A function type.
     * @param error Text logged when the call fails.
     *
     * @return [T] The response object of type [T], or null on failure.
     */
    suspend fun <T : Any> safeApiCallAsync(call: suspend () -> Response<T>,
                                     error: String = "Api calling error"): T? =

        when (val response = sampleApiCall(call, error)) {
            is Output.Success -> {
                response.output
            }
            is Output.Error -> {
                // On failure the caller gets null, and only this log keeps the reason.
                Log.e("Error", "The $error and the ${response.exception}")
                null
            }
        }

    /**
     * Invokes the call and wraps the result in an [Output], either success or error.
     */
    private suspend fun <T : Any> sampleApiCall(
            call: suspend () -> Response<T>,
            error: String? = null): Output<T> {

        // Exceptions thrown by the call itself, such as network failures, are not caught here and
        // reach the caller.
        val response = call.invoke()

        return if (response.isSuccessful) {
            Output.Success(response.body()!!)
        } else {
            val e = IOException(errorResponse(response))
            Output.Error(e)
        }
    }


    /**
     * Returns a readable message for a failed response, and may throw if the error body is not
     * valid JSON.
     */
    fun <T> errorResponse(response: Response<T>): String? {
        return when (response.code()) {
            // The message for a 401 is the literal text "null".
            401 -> {
                "null"
            }
            403 -> {
                // A 403 sends the blacklisted broadcast and returns an empty message.
                MyApplication.getAppContext().sendBroadcast(Intent().apply {
                    action = Constants.BROADCAST_ACTION_BLACKLISTED
                })
                ""
            }
            422 -> {
                val errorJson = JSONObject(response.errorBody()?.string())
                when {
                    errorJson.has("errors") -> {

                        // This takes the first string under the first key, so
                        // {"errors":{"email":["taken"]}} gives "taken".
                        return errorJson.optJSONObject("errors")?.let { it.optJSONArray(it.names().optString(0)) }?.optString(0)

                    }

                    else -> {
                        "null"
                    }
                }
            }
            else -> {
                val errorJson = JSONObject(response.errorBody()?.string())
                return when {
                    errorJson.has("errors") -> {
                        // Other statuses use the same lookup, but give an empty string when there
                        // is no errors key.
                        return errorJson.optJSONObject("errors")?.let { it.optJSONArray(it.names().optString(0)) }?.optString(0)
                    }

                    else -> {
                        ""
                    }
                }
            }
        }

    }

}
