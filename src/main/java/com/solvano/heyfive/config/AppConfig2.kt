/*
 * Holds every saved account value as a property delegated to Kv, which reads and writes KvStore
 * under the property's own name on each access. Nothing is cached in memory, so a value written
 * anywhere is seen everywhere at once. Many read-only properties are derived from stored ones
 * rather than stored themselves, and several names are aliases over one stored key, so writing an
 * alias writes its source. Renaming a stored property changes its key, and the value saved under
 * the old name would no longer be read.
 */
package com.solvano.heyfive.config

import com.solvano.heyfive.bean.MallPropsBean
import com.solvano.heyfive.util.KvStore
import proto.mall.api.model.MallProps
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * The signed-in user's saved state: session, profile, VIP, prices, counters and flags. Each value
 * is kept in KvStore under its property name, so it survives restarts; KvStore.init must run first.
 */
object AppConfig2 {

    /**
     * Empty while signed out, like userKey and token; isLoggedIn checks only token.
     */
    var sessionId by Kv("")

    var userKey by Kv("")

    var token by Kv("")

    /** The device (its Android id) and the install channel, stored once at the first start (SplashActivity). */
    var deviceId by Kv("")

    var channel by Kv("")

    var phone by Kv("")

    var inviteCode by Kv("")

    var buildType by Kv("")

    var nickname by Kv("")

    var avatarUrl by Kv("")

    var gender by Kv(0)

    var age by Kv(0)

    var constellation by Kv("")

    var orientation by Kv(0)

    var eduStatus by Kv(0)

    var careerIndex by Kv(0)

    var industryIndex by Kv(0)

    var height by Kv(0)

    var figure by Kv(0)

    var smoking by Kv(0)

    var drinking by Kv(0)

    var bloodType by Kv(0)

    var photoCount by Kv(0)

    var countryCode by Kv("")

    var countryName by Kv("")

    var birthyear by Kv(0)

    /** The birthday may be changed once: EditBirthdayActivity clears this when it saves one. */
    var isBirthdayEditable by Kv(true)

    var vipLevel by Kv(0)

    /**
     * For example, vipLevel 0 reads false and 1 reads true; hideOutTime, isRegistered and
     * isProgressHidden all read through this.
     */
    val isVip: Boolean
        get() = vipLevel > 0

    var vipExpireTime by Kv(0)

    var vipPayEnabled by Kv(false)

    var pricePayEnabled by Kv(false)

    /** The candy balance: the same stored value as [giftChatQuota], which the price checks read. */
    var candyCount
        get() = giftChatQuota
        set(value) { giftChatQuota = value }

    var charm by Kv(0)

    /** The latest charm test's score (own profile, 10004); ratio is its whole-number level. */
    var charmScore by Kv(0f)

    /**
     * Math.round on a float rounds half up: charmScore 2.5 gives 3 and 2.49 gives 2.
     */
    val ratio: Int
        get() = Math.round(charmScore)

    /** The charm test opens to a user whose photos passed review. */
    val charmEnabled: Boolean
        get() = verifyState == 1

    /**
     * Declared val, so this object only reads the stored value and never writes it; the same holds
     * for charmStage, matchPrice, testCount, scoreId and summaryRefreshType.
     */
    val charmMode by Kv(0)

    val charmStage by Kv(0)

    var chatPrice by Kv(0)

    var originalPrice by Kv(0)

    var discountPrice by Kv(0)

    var thanksChatPrice by Kv(0)

    var highScorePrice by Kv(0)

    /** The high-score list's price in its pay guide: the same stored value as [highScorePrice]. */
    val mapPrice
        get() = highScorePrice

    val matchPrice by Kv(0)

    var testPrice by Kv(0)

    var chatQuota by Kv(0)

    /**
     * The one key behind candyCount and versionCode as well, so a write through any of the three
     * names lands here.
     */
    var giftChatQuota by Kv(0)

    var giftCount by Kv(0)

    var charmTestChances by Kv(0)

    var highScoreRemainCount by Kv(0)

    /** The free charm tests the pay button counts: the same stored value as [freeLoop]. */
    val freeCount
        get() = freeLoop

    /** The charm test's free chances, original and discounted price (the own profile's range, 10004). */
    var freeLoop by Kv(0)

    val testCount by Kv(0)

    /**
     * How many of another user's photos show before the add-a-photo guide, whose button adds an own photo: as many
     * as the user's own photos.
     */
    val freeAvatarCount
        get() = photoCount

    var rawToken by Kv(0)

    /** The profile's photo count before the guide: the same value as [freeAvatarCount]. */
    val defaultSource
        get() = freeAvatarCount

    /** Whether the super show prop is on sale (1): the same stored value as [superShowState]. */
    val equipmentState
        get() = superShowState

    var equipmentId by Kv(0)

    /**
     * A Long, unlike the other prices, which are Int.
     */
    var equipmentPrice by Kv(0L)

    /** 1 a normal account; 10009 sets 2 when the account needs verifying. */
    var accountState by Kv(1)

    var careUserFlag by Kv(0)

    /** Non-zero when the photo is why the charm test failed: the same as [photoStatus]. */
    val failReason: Int
        get() = photoStatus

    var failReasons by Kv("")

    var lastPopupTime by Kv(0L)

    var lastReadNotiId by Kv(0)

    var latestNotiId by Kv(0)

    var lastUpdateDate by Kv(0L)

    /** The profile list's photo count before the guide: the same value as [freeAvatarCount]. */
    val normalDisplaySize
        get() = freeAvatarCount

    /** 1 once a charm test was taken: home then shows the score cards. */
    val pageState: Int
        get() = if (source > 0) 1 else 0

    var scoreState by Kv(0)

    /** The own photos' review (10004): 0 under review since verifyStartTime (ms), 1 passed, 2 failed for failReasons. */
    var verifyState by Kv(0)

    var verifyStartTime by Kv(0L)

    var propState by Kv(0)

    var superShowState by Kv(0)

    var superShowEndTime by Kv(0L)

    var retestPopupTime by Kv(0L)

    /** A retest is offered once a test has its result, and the retest popup while a free chance waits. */
    val retestSwitch: Int
        get() = if (source == 2) 1 else 0

    /**
     * For example, freeLoop 1 enables the popup and 0 disables it.
     */
    val isRetestPopupEnabled: Boolean
        get() = freeLoop > 0

    val scoreId by Kv(0)

    /** 1: the selection page fetches its filters (10015) each time it is shown. */
    val summaryRefreshType by Kv(1)

    var unreadTotal by Kv(0)

    /** What a report's photo keys are made from, as the other uploads make theirs: the user key. */
    val uploadPrefix
        get() = userKey

    /** The latest charm test's status: the same as [source]. */
    val userChallengingState: Int
        get() = source

    var userType by Kv(0)

    /** The super-show prop's view mode: the same stored value as [propState]. */
    var viewMode
        get() = propState
        set(value) { propState = value }

    /** Whether the user has a charm test with its result: the own profile's (10004) charm status 2. */
    var hasScoreResult by Kv(false)

    /**
     * Only token is checked, so a stored userKey with an empty token still reads as signed out.
     */
    val isLoggedIn: Boolean
        get() = token.isNotEmpty()

    /** The charm too low to chat: the same value as [isCharmTestFailed]. */
    val isCharmLow
        get() = isCharmTestFailed

    /** The latest charm test has its result, below 3. */
    val isCharmTestFailed: Boolean
        get() = source == 2 && ratio < 3

    /**
     * These first-time flags default to true and read so until something writes false.
     */
    var isFirstHighScore by Kv(true)

    var isFirstVerifySuccess by Kv(true)

    var isShowHighScoreGuide by Kv(true)

    var showSkipHint by Kv(true)

    /** A VIP's high scorers don't go after 24 h (10025), so the chat button shows no countdown. */
    val hideOutTime
        get() = isVip

    var isRescoring by Kv(false)

    /**
     * Sound and vibration default to on.
     */
    var soundOn by Kv(true)

    var vibrateOn by Kv(true)

    /** The photo review passed (verifyState 1). */
    val isVerified
        get() = verifyState == 1

    var keyboardHeight by Kv(0)

    var lastLoginTime by Kv(0L)

    /** A charm test to pass before chatting from Meet: the same value as [isCharmTestFailed]. */
    val needsCharmTest
        get() = isCharmTestFailed

    /** 1 while the charm test is open to the user (photos passed review); 0 shows placeholders. */
    val phase: Int
        get() = if (verifyState == 1) 1 else 0

    /** The charm tests taken (10004; 10006 sets 1). */
    var state by Kv(0)

    /** The latest charm test's status (10004): 0 none, 1 on, 2 with its result. */
    var source by Kv(0)

    var savedPercent by Kv(0)

    /** 2 when the photo is why the charm test failed; verifyStep is 0 while a new photo is under review. */
    val photoStatus: Int
        get() = if (isCharmTestFailed) 2 else 0

    /**
     * verifyState 1 or 2 both give 1; only the under-review state 0 gives 0.
     */
    val verifyStep: Int
        get() = if (verifyState == 0) 0 else 1

    var privacyAccepted by Kv(false)

    var charmReportShown by Kv(false)

    var configValue by Kv("")

    var conversationChanged by Kv(false)

    var host by Kv(0)

    var domain by Kv(0)

    var port by Kv(0)

    var version by Kv(0)

    /** The candy balance as the packages reply (12001) sends it: the same stored value as [giftChatQuota]. */
    var versionCode
        get() = giftChatQuota
        set(value) { giftChatQuota = value }

    /** The daily report's prop end time: the same stored value as [superShowEndTime]. */
    var iconUrl
        get() = superShowEndTime
        set(value) { superShowEndTime = value }

    var lastRewardTime by Kv(0L)

    var lastSyncTime by Kv(0L)

    var syncVersion by Kv(0)

    var pendingSync by Kv(false)

    var rewardClaimed by Kv(false)

    var prepayOrderNumber by Kv("")

    var mallVersion by Kv("")

    var stateEnabled by Kv(false)

    var stateDetail by Kv("")

    var vipGuardStatus by Kv(0)

    var vipGuardTaxi by Kv(0)

    /** Read by the rights count under this name: the same stored value as [drawerBaowei]. */
    val vipGuardIdCard
        get() = drawerBaowei

    /**
     * The key that vipGuardIdCard reads.
     */
    var drawerBaowei by Kv(0)

    var profileBlurred by Kv(false)

    var networkType by Kv(0)

    /**
     * Stored as a Boolean; vipCupidIcon turns it into 1 or 0.
     */
    var vipCupidStatus by Kv(false)

    var vipMallWealthStatus by Kv(0)

    var vipAvatarFrames by Kv(0)

    var vipMallloarStatus by Kv(0)

    var vipBaoweiStatus by Kv(0)

    var liveType by Kv(0)

    var level by Kv(0)

    var roomId by Kv("")

    var tagColor by Kv("")

    var barrageHint by Kv("")

    var totalGiftsCount by Kv(0L)

    var invitedFriendsCount by Kv(0)

    var vipPlatformIcon by Kv("")

    var vipPlatformPrice by Kv("")

    var vipPlatformQcode by Kv("")

    var alipayIcon by Kv("")

    var alipayPrice by Kv("")

    var mallPromotionStatus by Kv(0)

    /**
     * An Int, separate from the String userKey that serves as the account key elsewhere.
     */
    var userId by Kv(0)

    var discountToken by Kv(0)

    var vipSexIconId by Kv(0)

    /** Read by the rights count under this name: the same stored value as [vipCupidStatus]. */
    val vipCupidIcon
        get() = if (vipCupidStatus) 1 else 0

    /** A VIP, as the profile list's chat and change-batch gates read it: the same value as [isVip]. */
    val isRegistered
        get() = isVip

    /** The latest charm test's status: the same as [source]. */
    val charmTestState: Int
        get() = source

    /** A VIP's high scorers don't go after 24 h (10025), so the list shows no progress to it. */
    val isProgressHidden
        get() = isVip

    var sexualPreferenceOptions by Kv("")

    var notificationChannelName by Kv("")

    /**
     * Caches a mall props item from a reply in AppConfig.mallPropsCache under its page, with its
     * prices, the way the start-up list is cached.
     */
    fun setMallPropsCache(props: MallProps?) {
        // A null reply leaves the cache untouched.
        if (props == null) return
        // Each price is copied into a MallPropsPriceBean, keeping the order of props.prices.
        val prices = ArrayList<MallPropsBean.MallPropsPriceBean>()
        for (p in props.prices) {
            prices.add(MallPropsBean.MallPropsPriceBean(p.priceSelectId, p.originalPrice, p.discountPrice, p.isDiscount, p.duration))
        }
        // Stored under props.page, with all of the item's fields copied across.
        AppConfig.mallPropsCache[props.page] = MallPropsBean(props.page, props.propType, props.title, props.description,
            props.endTime, props.propState, props.isDiscount, props.showStartTime, props.showEndTime, prices)
    }

    /**
     * Reads and writes the property under its own name; a missing key reads as the default.
     */
    private class Kv<T>(private val default: T) : ReadWriteProperty<Any, T> {

        /**
         * The default's runtime type picks the reader. Boolean and Int pass the default on, so a
         * missing key reads as it; for example, accountState reads 1 before anything is saved.
         * Anything that is not Boolean, Int, Long or Float is read as a String.
         */
        @Suppress("UNCHECKED_CAST")
        override fun getValue(thisRef: Any, property: KProperty<*>): T = when (default) {
            is Boolean -> KvStore.getBoolOr(property.name, default)
            is Int -> KvStore.getIntOr(property.name, default)
            is Long -> KvStore.getLong(property.name)
            is Float -> KvStore.getFloat(property.name)
            else -> KvStore.getString(property.name)
        } as T

        /**
         * The value's runtime type picks the writer, matching the reader's branches. Anything else
         * is cast to String, so only these five types can be stored.
         */
        override fun setValue(thisRef: Any, property: KProperty<*>, value: T) = when (value) {
            is Boolean -> KvStore.putBool(property.name, value)
            is Int -> KvStore.putInt(property.name, value)
            is Long -> KvStore.putLong(property.name, value)
            is Float -> KvStore.putFloat(property.name, value)
            else -> KvStore.putString(property.name, value as String)
        }
    }
}
