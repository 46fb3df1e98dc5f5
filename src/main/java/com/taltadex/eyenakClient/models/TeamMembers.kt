/*
 * Describes one team member; Serializable, matching the serializable ProjectDetail that lists
 * members.
 */
package com.taltadex.eyenakClient.models

import java.io.Serializable

data class TeamMembers(
    val designation: String,
    val id: Int,
    val name: String,
    val profile_image: String
) : Serializable {
    /**
     * Builds a placeholder member with empty strings and id -1.
     */
    constructor() : this("", -1, "", "")
}
