/*
 * Wraps one version string, whose default allows construction without arguments.
 */
package com.taltadex.eyenakClient.models

import java.io.Serializable

data class AppVersion(val app_version: String = "") : Serializable
