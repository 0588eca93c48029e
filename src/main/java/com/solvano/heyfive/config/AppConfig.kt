/*
 * Holds app-wide constants: default drawable resources, Chinese option labels for profile fields,
 * push-type ids, intent keys for the web screen, sizes and view modes. It also holds an in-memory
 * cache of mall props keyed by id. Most values are `var` with a private setter, so other code can
 * only read them.
 */
package com.solvano.heyfive.config

import com.solvano.heyfive.R
import com.solvano.heyfive.bean.MallPropsBean

object AppConfig {

    /**
     * This is a plain lookup in `mallPropsCache`. It returns null for any id that has not been put
     * there.
     */
    fun findMallProps(propsId: Int): MallPropsBean? {
        return mallPropsCache[propsId]
    }

    var defaultRectPictureRes = R.drawable.default_rect_picture
        private set

    var defaultAvatarRes = R.drawable.default_avatar
        private set

    /**
     * The three option arrays are read by index, so reordering them changes the meaning of stored
     * choices.
     */
    val sexualPreferenceOptions = arrayOf("喜欢女孩", "喜欢男孩", "都喜欢")

    val smokingOptions = arrayOf("不抽", "偶尔", "经常")

    val drinkingOptions = arrayOf("不喝", "偶尔", "经常")

    var stateOne = 1
        private set

    var stateTwo = 2
        private set

    val typeNone = 0

    var typeOne = 1
        private set

    var typeTwo = 2
        private set

    var typeThree = 3
        private set

    var typeFour = 4
        private set

    /**
     * The reasons are meant to be picked by index, and the first slot holds no reason text.
     */
    val reportReasons = arrayOf("", "头像、资料作假", "广告、营销", "诈骗、托儿", "色情低俗", "恶意骚扰", "侮辱性语言", "其他")

    var webUrlKey = "web_url"
        private set

    var webTitleKey = "web_title"
        private set

    /**
     * These are the push-type ids that incoming pushes are matched against. Each value is
     * distinct.
     */
    var pushTypeNewMatch = 11002
        private set

    var pushTypeMessage = 10005
        private set

    var pushTypeLike = 10004
        private set

    var pushTypeSystem = 11000
        private set

    var pushTypeGift = 10008
        private set

    var pushTypeVisit = 10010
        private set

    var notificationChannelName = "hey,five Notification"
        private set

    var pageSize = 1000
        private set

    var sizeSmall = 25f
        private set

    var sizeLarge = 50f
        private set

    var cacheDuration = 40L
        private set

    var sortDefault = 1
        private set

    var heartSymbol = "♡"
        private set

    var viewModeList = 1
        private set

    var viewModeGrid = 2
        private set

    val specialVipLevel = 2

    /**
     * This is a `java.util.HashMap` with no synchronization, so concurrent writers need their own
     * locking.
     */
    val mallPropsCache = hashMapOf<Int, MallPropsBean>()

}
