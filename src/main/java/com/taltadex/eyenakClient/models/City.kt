/*
 * Serializable model type carrying no fields or methods of its own.
 */
package com.taltadex.eyenakClient.models

import java.io.Serializable

class City : Serializable
