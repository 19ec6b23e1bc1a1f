/*
 * Holds optional user targeting data supplied by the app: ID, gender, birth year and keywords.
 */
package com.taltator.addapptr

import android.util.Log
import com.taltator.addapptr.internal.module.Logger

class AATKitUserTargeting(userID: String? = null, gender: AATKitGender? = null, yearOfBirth: Int? = null, keywords: List<String>? = null) {
    var gender: AATKitGender?
    var keywords: List<String>?
    var userID: String?
    var yearOfBirth: Int? = null
        get() = field
        set(value) {
            // Only four-digit years pass; e.g. 1990 is stored, while 85 logs an error and stores
            // null instead. Null itself is accepted unchanged.
            field = if (value != null && value !in 1000..9999) {
                if (Logger.isLoggable(Log.ERROR)) {
                    Logger.log(Log.ERROR, Logger.formatMessage(this, "Invalid value for yearOfBirth parameter $value. please pass a 4-digit value.\nIgnoring yearOfBirth!"))
                }
                null
            } else value
        }

    /**
     * Assigns through the properties, so a yearOfBirth passed to the constructor goes through the
     * same range check.
     */
    init {
        this.userID = userID
        this.gender = gender
        this.yearOfBirth = yearOfBirth
        this.keywords = keywords
    }
}
