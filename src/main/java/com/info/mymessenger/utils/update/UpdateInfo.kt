/*
 * Version update details; unset fields default to -1 or an empty string.
 */
package com.info.mymessenger.utils.update

import androidx.annotation.Keep

@Keep
data class UpdateInfo(
    val latestVersion: Int = -1,
    val versionsToUpdate: Int = -1,
    val updateCondition: String = ""
)
