/*
 * Holds the string keys shared between the code that puts `Intent` extras and the code that reads
 * them, so both sides must use these same values.
 */
package com.solvano.heyfive.config

object IntentKeys {
    val userKeyExtra = "ikey_phone_no"

    val userKeyExtraName = "ikey_user_key"

    val dateOfBirthKey = "ikey_date_of_birth"

    val jumpInfoKey = "jumpInfo"

    val jumpActionKey = "jumpAction"

    val dataKey = "data"

    val notificationIdKey = "notifcation_id"

    val chatKey = "chat"

    val ageKey = "ikey_age"
}
