/*
 * Result wrapper holding either a success value or a caught exception.
 */
package com.taltadex.eyenakClient.base

sealed class Output<out T: Any> {
    data class Success<out T : Any>(val output: T) : Output<T>()
    data class Error(val exception: Exception) : Output<Nothing>()
}
