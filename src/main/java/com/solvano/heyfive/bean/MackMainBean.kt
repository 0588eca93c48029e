/*
 * Mutable data class holding three integer fields, with generated equals, hashCode and copy.
 */
package com.solvano.heyfive.bean

data class MackMainBean (
        var verifyStatus:Int,
        var isClicked:Int,
        var unreadCount:Int
)
