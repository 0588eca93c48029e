/*
 * Filled from the mail's JSON. action starts at 0 and the two strings at null until they are set.
 */
package com.solvano.heyfive.bean

/**
 * A system mail, parsed from the JSON content of a message sent by "HeyFive". data holds the
 * conversation id for action 301.
 */
class MailBean {
    var action = 0
    var data: String? = null
    var similarity: String? = null
}
