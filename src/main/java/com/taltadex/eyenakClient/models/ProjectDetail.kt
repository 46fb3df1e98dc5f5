/*
 * Holds a project's summary counts and its team member list, Serializable so the whole object can
 * be written out together.
 */
package com.taltadex.eyenakClient.models

import java.io.Serializable

/**
 * id and isSelected are var, so both can change after construction; the counts and users stay
 * fixed.
 */
data class ProjectDetail(var id:String,
                         val name:String,
                         val total_files:Int,
                         val total_updates:Int,
                         val users: ListData<TeamMembers>,
                         var isSelected:Boolean)
    : Serializable
