/*
 * Shows a stack of up to three user cards and animates them as the user acts on the front card,
 * which is always the last child. loadUsers fills the stack with slide-in animations, and
 * handleAction sends the front card's action, asks the listener for the next user and calls
 * pushUserCard. pushUserCard grows the cards behind, inserts the new card at the back and swipes
 * the front one away. Each animation is a coroutine loop that posts a small step to the main
 * thread every 10 ms, while the loading, swiping and flipping flags hold back touches. Server
 * replies come back as messages to LayoutHandler, which can request more users or open a chat.
 */
package com.solvano.heyfive.view

import android.app.Activity
import android.app.ActivityOptions
import android.content.Context
import android.os.Handler
import android.os.Message
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager.widget.ViewPager

import app.net.message.CacheResponse
import app.net.social.PageSummary
import app.net.social.Target

import app.net.common.Item

import com.blankj.utilcode.util.ToastUtils
import com.google.gson.JsonObject
import com.rd.PageIndicatorView
import com.solvano.heyfive.R
import com.solvano.heyfive.adapter.MeetUserAdapter
import com.solvano.heyfive.bean.ConversationBean
import com.solvano.heyfive.db.ConversationRepository
import com.solvano.heyfive.config.ActionCodes
import com.solvano.heyfive.config.AppConfig
import com.solvano.heyfive.config.AppConfig2
import com.solvano.heyfive.fragment.RecommendFragment
import com.solvano.heyfive.util.ActivityNavigator
import com.solvano.heyfive.util.ApiRequests
import com.solvano.heyfive.util.MarkReporter
import com.solvano.heyfive.util.PhoneUtils
import com.solvano.heyfive.util.PopupHelper

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import java.lang.ref.WeakReference
import org.json.JSONObject

class MeetUserLayout : FrameLayout {
    /**
     * getNextUser is called once per handleAction, and a null return just lets the stack shrink;
     * onNeedMoreUsers is called only from LayoutHandler; onUserCardCreated receives the inflated
     * card of a meet_more_key item before that card is added.
     */
    interface OnLoadUserListener {
        fun onNeedMoreUsers()
        fun getNextUser(): Item?
        fun onUserCardCreated(meetMore: View)
    }

    var mOnLoadUserListener: OnLoadUserListener? = null

    /**
     * True from the start of loadUsers until the 1.0-scale card has finished sliding in.
     */
    private var loading = false
    /**
     * True while dismissCard is moving a card off screen, and cleared just before that card is
     * removed.
     */
    private var swiping = false

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Distance a card moves on each 10 ms step of the slide-in and dismiss loops.
     */
    private val dp10 = resources.getDimension(R.dimen.dp10)

    /**
     * Kept in ascending order because pushUserCard binary-searches it, and the last entry is the
     * front card's scale. A card at 0.95 is found at index 1, so it grows to 1.0.
     */
    private val stackScales = floatArrayOf(0.9f, 0.95f, 1.0f)

    /**
     * Holds the layout weakly, so a message that arrives after the view is gone is dropped instead
     * of keeping the view alive.
     */
    class LayoutHandler(layout: MeetUserLayout) : Handler() {
        private val layoutRef = WeakReference(layout)
        override fun handleMessage(msg: Message) {
            val layout = layoutRef.get() ?: return
            when (msg.what) {
                // Only a CacheResponse.Result with status 2 asks the listener for more users;
                // other statuses and other payload types are ignored.
                1097 -> {
                    val callBack = msg.obj as? CacheResponse.Result
                    if (callBack != null) {
                        if (callBack.status == 2) {
                            layoutRef.get()?.apply {
                                mOnLoadUserListener?.onNeedMoreUsers()
                            }
                        }
                    }
                }
                1029 -> {
                    // Called for every 1029 message, whether or not its payload is usable.
                    ApiRequests.instance.fetchDetails(layout.context, null)
                    val callBack = msg.obj as? PageSummary.Indexed
                    if (callBack != null) {
                        val conv = callBack.value
                        // The chat opens first, and then the report is built on
                        // createConversationJson, which already carries the createType set by the
                        // chat click that sent the request.
                        layout.openConversationFrom(conv)
                        layout.createConversationJson.put("state", if (AppConfig2.isVip) 1 else 2)
                        layout.createConversationJson.put("isLimitedTime", 2)
                        layout.createConversationJson.put("convID", conv.conversationId)
                        MarkReporter.StatsReporterHolder.get().report(ActionCodes.codeFourHundredFive, 237, layout.createConversationJson.toString())
                    } else {
                        // Reached when the payload is null or not a PageSummary.Indexed.
                        ToastUtils.showShort("创建会话失败")
                    }
                }
                1098 -> {
                }
            }
        }
    }

    /**
     * Passed to ApiRequests calls so their replies come back through handleMessage.
     */
    private val handler = LayoutHandler(this)

    /**
     * Replaced and given createType 2 (quota) or 3 (paid) right before each openOrUnlockChat call,
     * and filled in further by LayoutHandler when message 1029 arrives.
     */
    private var createConversationJson = JSONObject()


    /**
     * Returning true takes touches away from the cards while any animation runs, so their buttons
     * and pagers cannot be used in the middle of one.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        if (loading || swiping || flipping) return true
        return super.onInterceptTouchEvent(ev)
    }

    /**
     * The conversation is stored through ConversationRepository before the chat screen opens.
     */
    private fun openConversationFrom(conv: Target) {
        val conversation = ConversationBean().apply {
            avatarUrl = conv.avatarUrl
            conversationId = conv.conversationId
            userKey = conv.userKey
            userName = conv.userName
            stage = conv.stage
            similarity = conv.similarity
        }
        ConversationRepository.updateConversation(conversation)
        ActivityNavigator.openChat(context, conversation)
    }

    /**
     * When only one card is left and a charm test is due, the charm popup is shown and no action
     * is sent, nor is any card pushed. With more cards, the action is sent for the front card and
     * the stack advances. Event 232 is reported on every call, even with no children.
     */
    fun handleAction(action: Int) {
        if (childCount == 1 && AppConfig2.needsCharmTest) {
            AppConfig2.lastPopupTime = System.currentTimeMillis()
            PopupHelper.instance.showCoverPopup(context, View.OnClickListener {
                PopupHelper.instance.dismiss()
                ActivityNavigator.openCharmDefault(context)
            }, "通过魅力测试，自动匹配更合拍的人～", "", "开始魅力测试", R.mipmap.popup_window_fail_cover, this)
        } else if (childCount > 0) {
            // Taps are counted only once more than 24 hours have passed since lastPopupTime. The
            // fifth counted tap shows the popup and resets lastPopupTime, which stops the
            // counting. popupCount is never reset here; only setPopupCount sets it back.
            if (System.currentTimeMillis() - AppConfig2.lastPopupTime > 86400000L) {
                popupCount++
                if (popupCount == 5) {
                    AppConfig2.lastPopupTime = System.currentTimeMillis()
                    PopupHelper.instance.showCoverPopup(context, View.OnClickListener {
                        PopupHelper.instance.dismiss()
                        // If RecommendFragment.pager is null, the popup closes without switching
                        // pages.
                        RecommendFragment.pager?.setCurrentItem(1, true)
                    }, "都不是你的菜？精选推荐中有更多类型的小可爱哦～", "", "进入精选推荐", R.mipmap.popup_window_fail_cover, this)
                }
            }

            // The tag is the userKey that createUserCard sets on user cards. The meet-more card
            // has no String tag, so it sends no submitMeetAction.
            topChild?.apply {
                // The tag is read before pushUserCard, because dismissCard later removes this
                // card.
                if (this.tag is String) {
                    ApiRequests.instance.submitMeetAction(this@MeetUserLayout.context, this.tag as String, action, this@MeetUserLayout.handler)
                }
            }

            // A null user is passed on as well: the cards behind still move forward and the front
            // card is still dismissed.
            val newUser = mOnLoadUserListener?.getNextUser()
            pushUserCard(newUser)
        }
        MarkReporter.StatsReporterHolder.get().report(ActionCodes.codeFourHundredFive, 232, "")
    }

    /**
     * In a FrameLayout the last child is drawn on top, so this is the front card, or null when the
     * stack is empty.
     */
    val topChild: View?
        get() {
            return if (childCount > 0) {
                getChildAt(childCount - 1)
            } else {
                null
            }
        }


    /**
     * Set by flipRevealCard and cleared only when the listener reports exactly 360.
     */
    private var flipping = false
    /**
     * Runs a FlipAnimation on the card and reports event 231. The value passed to onAngleChanged
     * drives the swap: once it reaches 90, the back image is hidden and the content is shown. The
     * visibility check makes that swap happen only once.
     */
    private fun flipRevealCard(meetMore: View) {
        flipping = true
        val rotation = FlipAnimation(context, 0.0f, 180.0f, (meetMore.x + meetMore.width/2f), 0f, 0f, true).apply {
            duration = 600
            setListener(object : FlipAnimation.AngleListener {
                override fun onAngleChanged(animatedFraction: Float) {
                    val bg = meetMore.findViewById<ImageView>(R.id.iv_bg)
                    val child = meetMore.findViewById<FrameLayout>(R.id.fl_content)

                    if (animatedFraction >= 90) {
                        if (bg.visibility == VISIBLE) {
                            bg.visibility = INVISIBLE
                            child.visibility = VISIBLE
                        }
                    }

                    if (animatedFraction == 360f) {
                        flipping = false
                    }
                }
            })
        }
        meetMore.startAnimation(rotation)

        // A user card carries its userKey tag and reports it as userid. The meet-more card has no
        // String tag, so it reports guideType 2 when bt_check_recommend is visible and 1
        // otherwise.
        val jsonData = JsonObject().apply {
            addProperty("haveUser", 1)
            addProperty("state", if (AppConfig2.isVip) 1 else 2)
            if (meetMore.tag is String) {
                addProperty("userid", meetMore.tag as String)
            } else {
                addProperty("guideType", if (meetMore.findViewById<View>(R.id.bt_check_recommend).visibility == View.VISIBLE) 2 else 1)
            }
        }
        MarkReporter.StatsReporterHolder.get().report(ActionCodes.codeFourHundredFive, 231, jsonData.toString())
    }

    /**
     * Only indexes 0 to 2 are used, taken in descending order, so the back card is added first and
     * the front card last. Each card starts 200 ms after the previous one.
     */
    fun loadUsers(userList: List<Item>) {
        loading = true
        removeAllViews()

        GlobalScope.launch {
            for (i in userList.size - 1 downTo 0) {
                if (i <= 2) {
                    val user = userList[i]
                    // Index i takes stackScales[2 - i]: i=2 gives 0.9, i=1 gives 0.95 and i=0
                    // gives 1.0. With two users, only 0.95 and 1.0 are used.
                    val scale = stackScales[stackScales.size - 1 - i]
                    GlobalScope.launch(Dispatchers.Main) {
                        addCardWithAnimation(scale, user) {
                            // Only the front card's callback ends loading and flips the top child.
                            if (scale == 1.0f) {
                                loading = false
                                val meetMore = getChildAt(childCount - 1)
                                flipRevealCard(meetMore)
                            }
                        }
                    }
                    delay(200)
                }
            }
        }
    }

    /**
     * Grows a card by 0.002 per 10 ms step, clamped at upScale, so 0.95 to 1.0 takes about 25
     * steps, or roughly 250 ms. The callback runs on the main thread after the loop ends.
     */
    private fun scaleUpCard(upScale: Float, card: View, callBack: Runnable? = null) {
        GlobalScope.launch {
            while (card.scaleX < upScale) {
                GlobalScope.launch(Dispatchers.Main) {
                    card.scaleX += 0.002f
                    card.scaleY += 0.002f
                    if (card.scaleX > upScale) {
                        card.scaleX = upScale
                        card.scaleY = upScale
                    }

                    // The card is re-centred horizontally on each step.
                    card.x = (width - card.width) / 2f
                    // Smaller cards sit lower: with a height of 1000, scale 0.95 gives y 50 and
                    // scale 1.0 gives y 0.
                    card.y = (1  - card.scaleX) * card.height
                }

                delay(10)
            }

            GlobalScope.launch(Dispatchers.Main) {
                callBack?.run()
            }
        }
    }

    private fun addCardWithAnimation(scale: Float, user: Item, callBack: Runnable? = null) {
        val card = createUserCard(user)
        addView(card)

        // The skip hint goes only on a front card, and the flag is cleared so it appears at most
        // once.
        if (scale == 1f && AppConfig2.showSkipHint) {
            val hint = card.findViewById<RelativeLayout>(R.id.rl_skip_hint)
            hint.visibility = View.VISIBLE
            hint.setOnClickListener {
                hint.visibility = View.GONE
            }
            AppConfig2.showSkipHint = false
        }


        // The card fills the parent's width and its height minus the margin, so x1 below comes out
        // as 0.
        var margin = resources.getDimension(R.dimen.basic_activity_margin).toInt()
        card.layoutParams.width = width
        card.layoutParams.height = height - margin
        // The card starts one full width to the right of the view, tilted 15 degrees about a pivot
        // at a third of its width and at its bottom edge.
        card.x = 1.0f * width
        card.y = (1  - scale) * card.layoutParams.height
        card.scaleX = scale
        card.scaleY = scale

        card.pivotX = card.layoutParams.width * 0.33f
        card.pivotY = 1.0f * card.layoutParams.height
        card.rotation = 15.0f

        val x0 = card.x
        val x1 = (width - card.layoutParams.width) / 2f
        val rotate0 = card.rotation
        val pivotX0 = card.pivotX
        val deltaPivotX = card.layoutParams.width / 2f - pivotX0
        val pivotY0 = card.pivotY
        val deltaPivotY = card.layoutParams.height / 2f - pivotY0
        // Each step moves the card dp10 to the left until it reaches x1, then the callback runs on
        // the main thread.
        GlobalScope.launch {
            while (card.x > x1) {
                GlobalScope.launch(Dispatchers.Main) {
                    card.x -= dp10
                    if (card.x < x1) {
                        card.x = x1
                    }

                    // Goes from 0 at the start to 1 at x1. With a width of 1080, x = 540 gives
                    // 0.5, a rotation of 7.5 and a pivot halfway to the card's center.
                    var progress = (card.x - x0) / (x1 - x0)
                    card.rotation = rotate0 + (0.0f - rotate0) * progress
                    card.pivotX = pivotX0 + deltaPivotX * progress
                    card.pivotY = pivotY0 + deltaPivotY * progress
                }
                delay(10)
            }

            GlobalScope.launch(Dispatchers.Main) {
                callBack?.run()
            }
        }
    }

    /**
     * The card is inflated without being attached, so each caller adds it at its own index. The
     * meet_more_key item shows only the meet-more panel and gets no tag. Any other item gets its
     * userKey as the tag and has its content filled in.
     */
    private fun createUserCard(user: Item): View {
        val card: View = LayoutInflater.from(context).inflate(R.layout.layout_meet_user, this, false)
        if (user.userKey == "meet_more_key") {
            val meetMore = card.findViewById<RelativeLayout>(R.id.rl_meet_more)
            meetMore.visibility = VISIBLE

            mOnLoadUserListener?.onUserCardCreated(card)
        } else {
            val contentLayout = card.findViewById<ConstraintLayout>(R.id.cl_user)
            contentLayout.visibility = VISIBLE

            val avatarPager = card.findViewById<ViewPager>(R.id.vp_avatar)
            val content = card.findViewById<View>(R.id.v_content)
            val indicator = card.findViewById<PageIndicatorView>(R.id.indicator)
            val nickName = card.findViewById<TextView>(R.id.tv_nickname)
            val sex = card.findViewById<ImageView>(R.id.iv_sex)
            val age = card.findViewById<TextView>(R.id.tv_age)
            val delete = card.findViewById<ImageView>(R.id.iv_delete)
            val chat = card.findViewById<RelativeLayout>(R.id.rl_goto_chat)
            val chatMoney = card.findViewById<TextView>(R.id.tv_goto_chat)
            val price = card.findViewById<RelativeLayout>(R.id.rl_price)
            val priceValue = card.findViewById<TextView>(R.id.tv_price)


            priceValue.text = AppConfig2.chatPrice.toString()

            card.tag = user.userKey
            val users = user.avator.toList()
            val adapter = MeetUserAdapter(context, users, user.userKey)
            avatarPager.adapter = adapter

            avatarPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
                override fun onPageSelected(position: Int) {
                    // The pager's position is mapped onto the image count, so the indicator
                    // follows the current image.
                    indicator.setSelection(position % users.size)
                }
            })

            indicator.setRadius(4)
            indicator.count = user.avator.size
            indicator.selection = 0

            // users.size * 1000 is a multiple of the image count, so the starting position maps to
            // image 0, the same as the indicator's selection.
            val virtualPosition = (users.size * 1000)
            avatarPager.setCurrentItem(virtualPosition, false)

            nickName.text = user.nickname
            // A gender matching neither state leaves the icon that the layout already has.
            if (user.gender == AppConfig.stateTwo) {
                sex.setImageResource(R.mipmap.ic_male_symbol)
            } else if (user.gender == AppConfig.stateOne) {
                sex.setImageResource((R.mipmap.ic_female_symbol))
            }

            age.text = "${user.age} , ${user.city}"

            delete.setOnClickListener {
                // Goes through the same path as outside callers, with action 1.
                handleAction(1)
            }

            content.setOnClickListener {
                // Casts context to Activity for the shared-avatar transition, and throws if the
                // view was not created with an Activity.
                val options = ActivityOptions.makeSceneTransitionAnimation(
                    context as Activity,
                    avatarPager,
                    "SHARED_AVATAR"
                ).toBundle()
                ActivityNavigator.openUserProfile(context, user.userKey, 8, options)
            }

            // Event 236 is reported before any check. The branch is then chosen in order: charm
            // test due, chat quota left, VIP, then everyone else.
            chat.setOnClickListener {
                val jsonData = JSONObject()
                jsonData.put("state", if (AppConfig2.isVip) 1 else 2)
                jsonData.put("userid", user.userKey)
                jsonData.put("isLimitedTime", 2)
                MarkReporter.StatsReporterHolder.get().report(ActionCodes.codeFourHundredFive, 236, jsonData.toString())

                if (AppConfig2.needsCharmTest) {
                    val btClick = OnClickListener {
                        PopupHelper.instance.dismiss()
                        ActivityNavigator.openCharm(context, false, 4)
                    }
                    val content = context.getString(R.string.string_id_charm_low_hint_for_chat)
                    PopupHelper.instance.showCoverPopup(context, btClick, content, "", "开始魅力测试", R.mipmap.popup_window_fail_cover, this@MeetUserLayout)
                } else {
                    // Positive quota sends the request at once with createType 2. A VIP with no
                    // quota sees the price on the first tap and sends the request on the next tap,
                    // if checkChatQuota passes.
                    if (AppConfig2.chatQuota > 0) {
                        createConversationJson = JSONObject()
                        createConversationJson.put("createType", 2)
                        ApiRequests.instance.openOrUnlockChat(context, user.userKey, handler)
                    } else if (AppConfig2.isVip) {
                        // first tap shows the price, a tap with the price shown starts the chat
                        if (price.visibility == View.VISIBLE) {
                            if (PhoneUtils.instance.checkChatQuota(context, AppConfig2.chatPrice)) {
                                createConversationJson = JSONObject()
                                createConversationJson.put("createType", 3)
                                ApiRequests.instance.openOrUnlockChat(context, user.userKey, handler)
                            }
                        } else {
                            price.visibility = View.VISIBLE
                        }
                    } else {
                        // Non-VIP users with no quota report 241 with source 8, and then either
                        // open VIP pay directly or get a guide whose two buttons lead to a paid
                        // chat or to VIP pay.
                        val jsonData = JSONObject()
                        jsonData.put("source", 8)
                        MarkReporter.StatsReporterHolder.get().report(0, 241, jsonData.toString())

                        if (AppConfig2.vipPayEnabled) {
                            ActivityNavigator.openVipPay(context, 2000, 15)
                        }else {
                            val clickB = OnClickListener {
                                MarkReporter.StatsReporterHolder.get().report(0, 241, jsonData.toString())
                                PopupHelper.instance.dismiss()
                                if (PhoneUtils.instance.checkChatQuota(context, AppConfig2.chatPrice)) {
                                    createConversationJson = JSONObject()
                                    createConversationJson.put("createType", 3)
                                    ApiRequests.instance.openOrUnlockChat(context, user.userKey, handler)
                                }
                            }
                            val clickC = OnClickListener {
                                MarkReporter.StatsReporterHolder.get().report(0, 241, jsonData.toString())
                                PopupHelper.instance.dismiss()
                                ActivityNavigator.openVipPay(context, 2000, 15)
                            }

                            PopupHelper.instance.showVipPayGuide(context, clickB, clickC, 2000, chatMoney)
                        }
                    }
                }

                // Event 233 is reported after every tap, whichever branch ran, including the charm
                // popup.
                val jsonData2 = JsonObject().apply {
                    addProperty("price", AppConfig2.chatPrice)
                    addProperty("state", if (AppConfig2.isVip) 1 else 2)
                }
                MarkReporter.StatsReporterHolder.get().report(ActionCodes.codeFourHundredFive, 233, jsonData2.toString())
            }
        }

        return card
    }

    /**
     * Every card but the front one grows to the next scale, and a card that reaches 1.0 is
     * flipped. The new card goes to the back, and the front card is dismissed.
     */
    fun pushUserCard(newUser: Item?) {
        if (childCount > 0) {
            for (i in 0 until childCount) { //old stacked cards
                if (i != childCount - 1) {
                    val card = getChildAt(i)
                    // This needs an exact match, which holds because scales are set from
                    // stackScales or clamped to an entry of it. The front card is skipped, so
                    // index+1 stays below 3.
                    val index = stackScales.binarySearch(card.scaleX)
                    var upScale = stackScales[index+1]
                    scaleUpCard(upScale, card) {
                        if (upScale == 1.0f) {
                            flipRevealCard(card)
                        }
                    }
                }
            }

            if (newUser != null) { //new card push down
                val lastChildAt = getChildAt(0)
                val card = createUserCard(newUser)
                // Index 0 is the back of the stack. The copied size, position and scale are read
                // before any posted growth step runs, so the new card takes the old back card's
                // 0.9.
                addView(card, 0)
                card.layoutParams.width = lastChildAt.width
                card.layoutParams.height = lastChildAt.height
                card.x = lastChildAt.x
                card.y = lastChildAt.y
                card.scaleX = lastChildAt.scaleX
                card.scaleY = lastChildAt.scaleY
            }

            // The front card is dismissed even when no new card was added, so the stack shrinks by
            // one.
            val card = getChildAt(childCount - 1)
            dismissCard(card)
        }
    }

    /**
     * Slides the card left by dp10 per 10 ms until x equals minus its width, tilting it about a
     * pivot at two thirds of its width and at its bottom. It then clears swiping and removes the
     * card on the main thread.
     */
    private fun dismissCard(card: View) {
        swiping = true

        card.pivotX = card.layoutParams.width * 0.66f
        card.pivotY = 1.0f * card.layoutParams.height

        val x0 = card.x
        val x1 = -card.width / 1f
        GlobalScope.launch {
            while (card.x > x1) {
                GlobalScope.launch(Dispatchers.Main) {
                    card.x -= dp10
                    if (card.x < x1) {
                        card.x = x1
                    }

                    // With x0 = 0 and a width of 1080, x = -540 gives a progress of 0.5 and a
                    // rotation of -7.5 degrees.
                    var progress = (card.x - x0) / (x1 - x0)
                    card.rotation = -15.0f * progress
                }

                delay(10)
            }

            GlobalScope.launch(Dispatchers.Main) {
                swiping = false
                removeView(card)
            }
        }
    }

    companion object {
        /**
         * Kept in the companion object, so one count is shared by every instance and survives when
         * the layout is recreated.
         */
        private var popupCount = 0
        fun setPopupCount(count: Int) {
            popupCount = count
        }
    }
}
