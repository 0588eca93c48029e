/*
 * Mutable holder for one emoji panel key; its type decides whether the key inserts an emoji or
 * deletes.
 */
package com.solvano.heyfive.bean

/**
 * One key of the emoji panel: type 1 is an emoji with its tag text, type 2 the delete key.
 */
class ChatEmojiBean {
    var resourceId = 0
    var tag = ""
    var faceName = ""
    var type = 0
}
