package com.solvano.heyfive.bean

/**
 * An emoji tag found in a text: it spans start until end and is drawn with resourceId.
 */
class EmojiTextBean(val start: Int, val end: Int, val resourceId: Int, val tag: String)
