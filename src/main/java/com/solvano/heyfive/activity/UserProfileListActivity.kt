/*
 * Shows a swipeable pager of user profiles loaded for one of three list modes, and lets the viewer
 * thank a profile, open or pay to unlock a chat with it, or load a different batch. The companion
 * object holds the mode, title, filter id and first-batch flag as static state, so launch or
 * launchWithModelId must set them before onCreate reads them. updateHeader sends the list request
 * for the current mode. ActivityHandler receives each reply by message code, replaces userList,
 * then calls setupPager and updateChatButton. Click handlers report statistics through
 * MarkReporter, and payment results return through onActivityResult, which repeats the original
 * click.
 */
package com.solvano.heyfive.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.util.SparseBooleanArray
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import app.net.message.CacheUpdate2
import app.net.message.PageListEnvelope
import app.net.message.ResultEnvelope
import app.net.social.PageSummary
import app.net.social.Target
import app.net.common.Item

import com.airbnb.lottie.LottieAnimationView
import com.blankj.utilcode.util.ToastUtils
import com.solvano.heyfive.DialogUtil
import com.solvano.heyfive.R
import com.solvano.heyfive.adapter.FragmentAdapter
import com.solvano.heyfive.config.ActionCodes
import com.solvano.heyfive.config.AppConfig
import com.solvano.heyfive.config.AppConfig2
import com.solvano.heyfive.bean.ConversationBean
import com.solvano.heyfive.db.ConversationRepository
import com.solvano.heyfive.db.FilterRepository
import com.solvano.heyfive.fragment.ChangeUserFragment
import com.solvano.heyfive.fragment.UserFragment
import com.solvano.heyfive.util.ActivityNavigator
import com.solvano.heyfive.util.ApiRequests
import com.solvano.heyfive.util.MarkReporter
import com.solvano.heyfive.util.PhoneUtils
import com.solvano.heyfive.util.PopupHelper
import com.solvano.heyfive.view.GotoChatButton
import com.solvano.heyfive.view.MyToolbarWidget
import com.solvano.heyfive.view.ScalePagerTransformer

import java.lang.ref.WeakReference

import org.json.JSONObject

/**
 * Profiles and pages stay in step: for each index below userList.size the pager page is the
 * UserFragment of that user, and any page past the last user is a ChangeUserFragment.
 */
class UserProfileListActivity : BaseActivity() {
    /**
     * Always reset to 0 by setupPager before the pager is shown.
     */
    private var currentPosition = 0
    /**
     * Kind of chat creation sent with the conversation report: 2 when the chat is opened from free
     * quota, 3 when it goes through the paid or registration paths, and 0 until either happens.
     * requestConversation reads it later, when message 1029 arrives.
     */
    private var createType = 0
    lateinit var pagerAdapter: FragmentAdapter
    private var countDownTimer: CountDownTimer? = null
    /**
     * Pager positions whose thanks the server acknowledged with message 1075. Keys are positions,
     * not user keys, and they decide both whether sendThanks is called again and which thanks icon
     * onPageSelected shows.
     */
    private val thankedPositions = SparseBooleanArray()
    /**
     * Passed to every ApiRequests call so that replies come back as messages to handleMessage
     * below.
     */
    private lateinit var myHandler: ActivityHandler
    /**
     * Current batch, replaced as a whole by each successful list reply or by the cached filter
     * list.
     */
    private var userList = ArrayList<Item>()
    /**
     * Kept so setupPager can remove the previous listener before adding a new one; without this,
     * each reload would stack another listener.
     */
    private var pageListener: ViewPager.OnPageChangeListener? = null
    /**
     * Filled by setupPager in the same order as userList, followed by an optional
     * ChangeUserFragment.
     */
    val fragments = ArrayList<Fragment>()

    /**
     * Wires the toolbar and the three action buttons, then calls updateHeader(true) to start
     * loading the first batch for the mode set by launch.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_profile_list)
        val myToolbar = findViewById<MyToolbarWidget>(R.id.myToolbar)
        myToolbar.setLeftIconClickListener { onBackPressed() }
        // Must exist before updateHeader runs, because updateHeader passes it to the list
        // requests.
        myHandler = ActivityHandler(this)
        updateHeader(true)
        val gotoChatAction = findViewById<RelativeLayout>(R.id.rlGotoChat)
        gotoChatAction.setOnClickListener {
            // The change-user page has an index past the last user, so clicks made on it do
            // nothing.
            if (findViewById<ViewPager>(R.id.viewPager).currentItem < userList.size) {
                val userKey = userList.get(findViewById<ViewPager>(R.id.viewPager).currentItem).userKey
                // Branches are checked in order, so an existing conversation takes precedence over
                // every payment path.
                val conversations = ConversationRepository.findByUserKey(userKey)
                if (conversations != null) {
                    ActivityNavigator.openChat(context, conversations)
                } else if (AppConfig2.isCharmLow) {
                    // When charm is low, the popup's button closes this screen before opening the
                    // charm flow.
                    PopupHelper.showCoverPopup(context, View.OnClickListener {
                        PopupHelper.dismiss()
                        finish()
                        ActivityNavigator.openCharmDefault(context)
                    }, getString(R.string.string_id_charm_low_hint_for_chat), "", "开始魅力测试", R.mipmap.popup_window_fail_cover, findViewById<RelativeLayout>(R.id.rlGotoChat))
                } else if (AppConfig2.chatQuota > 0) {
                    // Free-quota path; records createType 2 so the later conversation report
                    // carries it.
                    createType = 2
                    sendUserChoice(userKey)
                    ApiRequests.openOrUnlockChat(context, userKey, myHandler)
                } else if (!AppConfig2.isRegistered) {
                    // Source passed to the pay screen: mode 5 gives 8, or 7 when vipLevel equals
                    // specialVipLevel; mode 6 gives 9; mode 7 gives 17; any other mode keeps 0.
                    var source = 0
                    if (modeOf == 5) {
                        source = if (AppConfig2.vipLevel != AppConfig.specialVipLevel) 8 else 7
                    } else if (modeOf == 6) {
                        source = 9
                    } else if (modeOf == 7) {
                        source = 17
                    }
                    createType = 3
                    sendUserChoice(userKey)
                    // With vipPayEnabled the pay screen opens at once with request code 2000.
                    // Otherwise a dialog offers either paying the current price, checked by
                    // checkChatQuota, or opening the pay screen. A RESULT_OK for 2000 makes
                    // onActivityResult click this button again.
                    if (AppConfig2.vipPayEnabled) {
                        ActivityNavigator.openVipPay(context, 2000, source)
                    } else {
                        PopupHelper.showPayDialog(context, View.OnClickListener {
                            PopupHelper.dismiss()
                            if (PhoneUtils.checkChatQuota(context, findViewById<GotoChatButton>(R.id.gotoChat).getCurrentPrice())) {
                                ApiRequests.openOrUnlockChat(context, userKey, myHandler)
                            }
                        }, View.OnClickListener {
                            PopupHelper.dismiss()
                            ActivityNavigator.openVipPay(context, 2000, source)
                        }, 2000, findViewById<RelativeLayout>(R.id.rlGotoChat))
                    }
                } else {
                    // Registered users confirm in two taps. The first tap only shows the price and
                    // reports event 164. The second tap, once isShowingPrice is true, checks quota
                    // against that price, reports 165 and requests the chat.
                    createType = 3
                    if (!findViewById<GotoChatButton>(R.id.gotoChat).isShowingPrice()) {
                        sendUserChoice(userKey)
                        findViewById<GotoChatButton>(R.id.gotoChat).showPrice()
                        val json = JSONObject()
                        json.put("userid", userKey)
                        json.put("price", findViewById<GotoChatButton>(R.id.gotoChat).getCurrentPrice())
                        MarkReporter.StatsReporterHolder.get().report(ActionCodes.profileListPageId, 164, json.toString())
                    } else if (PhoneUtils.checkChatQuota(context, findViewById<GotoChatButton>(R.id.gotoChat).getCurrentPrice())) {
                        val json = JSONObject()
                        json.put("userid", userKey)
                        json.put("price", findViewById<GotoChatButton>(R.id.gotoChat).getCurrentPrice())
                        MarkReporter.StatsReporterHolder.get().report(ActionCodes.profileListPageId, 165, json.toString())
                        ApiRequests.openOrUnlockChat(context, userKey, myHandler)
                    }
                }
            }
        }
        val ivThanks = findViewById<RelativeLayout>(R.id.rlThanks)
        ivThanks.setOnClickListener {
            if (findViewById<ViewPager>(R.id.viewPager).currentItem < userList.size) {
                val currentItem = findViewById<ViewPager>(R.id.viewPager).currentItem
                val userKey = userList.get(currentItem).userKey
                val conversations = ConversationRepository.findByUserKey(userKey)
                // Reported state is 1 when a conversation with this user exists and 2 otherwise.
                val state = if (conversations == null) 2 else 1
                val json = JSONObject()
                json.put("userid", userKey)
                json.put("state", state)
                MarkReporter.StatsReporterHolder.get().report(ActionCodes.profileListPageId, 163, json.toString())
                // The request is skipped for a position that is already acknowledged, but the
                // animation and bounce below play on every tap.
                if (!thankedPositions.get(currentItem)) {
                    ApiRequests.sendThanks(this@UserProfileListActivity, userList.get(currentItem).userKey, currentItem, myHandler)
                }
                findViewById<LottieAnimationView>(R.id.lottieView).playAnimation()
                PhoneUtils.bounceView(findViewById<ImageView>(R.id.ivThanks), 500)
                // The selected icon and the vibration happen only while the position is not yet
                // marked. Marking waits for reply 1075, so taps made before that reply repeat
                // them.
                if (!thankedPositions.get(currentItem)) {
                    findViewById<ImageView>(R.id.ivThanks).setImageResource(R.mipmap.icon_thanks_selected)
                    PhoneUtils.vibrateLong(context)
                }
            }
        }
        val rlChangeUser = findViewById<RelativeLayout>(R.id.rlChangeUser)
        rlChangeUser.setOnClickListener {
            val json = JSONObject()
            // modelID is added only in mode 7; the event code is 216 in mode 5 and 220 otherwise.
            if (modeOf == 7) {
                json.put("modelID", modelIdOf)
            }
            MarkReporter.StatsReporterHolder.get().reportWithFlag(0, if (modeOf == 5) 216 else 220, json.toString())
            // In mode 7 the first tap only reveals the price row. A tap while the row is visible
            // reports event 244 with source 6 and loads the next batch through
            // updateHeader(false), which checks quota first.
            if (modeOf == 7) {
                if (findViewById<RelativeLayout>(R.id.rlPrice).visibility == View.VISIBLE) {
                    val source = JSONObject()
                    source.put("source", 6)
                    MarkReporter.StatsReporterHolder.get().report(0, 244, source.toString())
                    updateHeader(false)
                } else {
                    findViewById<RelativeLayout>(R.id.rlPrice).visibility = View.VISIBLE
                }
            } else if (modeOf == 5) {
                // In mode 5, registered users reload at once, low-charm users get the same two-tap
                // price confirmation, and everyone else sees a pay dialog. Other modes only send
                // the report above.
                if (AppConfig2.isRegistered) {
                    updateHeader(false)
                } else if (AppConfig2.isCharmLow) {
                    if (findViewById<RelativeLayout>(R.id.rlPrice).visibility == View.VISIBLE) {
                        val source = JSONObject()
                        source.put("source", if (AppConfig2.vipLevel == AppConfig.specialVipLevel) 4 else 5)
                        MarkReporter.StatsReporterHolder.get().report(0, 244, source.toString())
                        updateHeader(false)
                    } else {
                        findViewById<RelativeLayout>(R.id.rlPrice).visibility = View.VISIBLE
                    }
                } else {
                    val source = JSONObject()
                    source.put("source", if (AppConfig2.vipLevel == AppConfig.specialVipLevel) 4 else 5)
                    MarkReporter.StatsReporterHolder.get().report(ActionCodes.changeUserPageId, 241, source.toString())
                    // The first button reloads directly. The second opens the pay screen with
                    // request code 2001 and source 13 or 14; a RESULT_OK brings control back
                    // through onActivityResult to this click.
                    PopupHelper.showPayDialog(context, View.OnClickListener {
                        MarkReporter.StatsReporterHolder.get().report(ActionCodes.changeUserPageId, 242, source.toString())
                        PopupHelper.dismiss()
                        updateHeader(false)
                    }, View.OnClickListener {
                        MarkReporter.StatsReporterHolder.get().report(ActionCodes.changeUserPageId, 243, source.toString())
                        PopupHelper.dismiss()
                        ActivityNavigator.openVipPay(context, 2001, if (AppConfig2.vipLevel == AppConfig.specialVipLevel) 13 else 14)
                    }, 2001, findViewById<RelativeLayout>(R.id.rlChangeUser))
                }
            }
        }
    }

    /**
     * Cancelling the timer stops onTick from writing to this activity's views after it is
     * destroyed, and stops onFinish from starting another fetch.
     */
    override fun onDestroy() {
        countDownTimer?.cancel()
        countDownTimer = null
        super.onDestroy()
    }

    /**
     * Static state shared by every instance of the screen; it outlives this activity and is
     * overwritten by the next launch.
     */
    companion object {
        private var listTitle = ""
        private var modelId = 0
        private var mode = 0
        private var isFirstBatch = true

        /**
         * The mode is stored even when model is 0 or negative, but the activity is started only
         * for model > 0. A context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK to start
         * an activity. The filter id is reset to 0.
         */
        fun launch(context: Context, model: Int, modelName: String) {
            val intent = Intent(context, UserProfileListActivity::class.java)
            setModeOf(model)
            listTitle = modelName
            setModelIdOf(0)
            firstBatchOf = true
            if (model > 0) {
                if (context !is Activity) {
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                }
                context.startActivity(intent)
            }
        }

        /**
         * Same as launch, but stores filterModelId, which mode 7 uses to pick the cached filter
         * and to build the filtered request.
         */
        fun launchWithModelId(context: Context, model: Int, modelName: String, filterModelId: Int) {
            val intent = Intent(context, UserProfileListActivity::class.java)
            setModeOf(model)
            listTitle = modelName
            setModelIdOf(filterModelId)
            firstBatchOf = true
            if (model > 0) {
                if (context !is Activity) {
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                }
                context.startActivity(intent)
            }
        }

        /**
         * Read by sendUserInfo and onPageSelected. Both launch methods set it to true, and reply
         * 1093 overwrites it.
         */
        var firstBatchOf: Boolean
            get() = isFirstBatch
            set(firstBatch) {
                isFirstBatch = firstBatch
            }

        fun setModelIdOf(id: Int) {
            modelId = id
        }

        val modelIdOf: Int
            get() {
                return modelId
            }

        fun setModeOf(model: Int) {
            mode = model
        }

        val modeOf: Int
            get() {
                return mode
            }
    }

    // Receives request results for this screen; holds the activity only weakly.
    class ActivityHandler(activity: UserProfileListActivity) : Handler() {
        private var activityRef: WeakReference<UserProfileListActivity> = WeakReference(activity)

        /**
         * A reply is ignored once the activity has been garbage-collected.
         */
        override fun handleMessage(msg: Message) {
            val activity = activityRef.get()
            if (activity != null) {
                when (msg.what) {
                    1041 -> {
                        activity.dismissLoading()
                        // Cache batch: after the entries are shown, they are also saved into the
                        // filter for modelIdOf, which updateHeader(true) in mode 7 can later read
                        // back without a request.
                        if (msg.obj is CacheUpdate2.CacheBatch) {
                            val updateBean = msg.obj as CacheUpdate2.CacheBatch
                            activity.userList.clear()
                            activity.userList.addAll(updateBean.entries)
                            activity.setupPager()
                            activity.updateChatButton()
                            activity.saveFilterUsers(updateBean.entries)
                        }
                    }

                    1095 -> {
                        activity.dismissLoading()
                        if (msg.obj is ResultEnvelope.ItemList) {
                            val updateNativeBean =
                                msg.obj as ResultEnvelope.ItemList
                            // count is passed as the expiry that startCountdown compares against
                            // the current time in seconds.
                            activity.startCountdown(updateNativeBean.count)
                            activity.userList.clear()
                            activity.userList.addAll(updateNativeBean.items)
                            activity.setupPager()
                            activity.updateChatButton()
                        }
                    }

                    1093 -> {
                        activity.dismissLoading()
                        if (msg.obj is PageListEnvelope.ItemPage) {
                            val listBean = msg.obj as PageListEnvelope.ItemPage
                            activity.userList.clear()
                            activity.userList.addAll(listBean.items)
                            // A pageSize equal to 1 marks the first batch; this flag decides
                            // whether the chat and change-user controls show on the
                            // ChangeUserFragment page.
                            firstBatchOf = listBean.pageSize == 1
                            if (firstBatchOf) {
                                activity.findViewById<RelativeLayout>(R.id.rlChangeUser).visibility = View.VISIBLE
                            } else {
                                activity.findViewById<RelativeLayout>(R.id.rlChangeUser).visibility = View.GONE
                            }
                            // setupPager runs before updateChatButton because it resets the pager
                            // to page 0, and updateChatButton then reads that index.
                            activity.setupPager()
                            activity.updateChatButton()
                        }
                    }

                    1029 -> {
                        // Chat opened or unlocked: user info is refreshed and the button leaves
                        // its price state before the conversation is reported and opened.
                        ApiRequests.refreshUserInfo(activity.context, null)
                        activity.findViewById<GotoChatButton>(R.id.gotoChat).resetToChat()
                        if (msg.obj is PageSummary.Indexed) {
                            val listBean2 =
                                msg.obj as PageSummary.Indexed
                            val conversationBean = listBean2.value
                            // Reported before openConversation starts the chat screen.
                            activity.requestConversation(conversationBean.conversationId)
                            activity.openConversation(conversationBean)
                        } else {
                            ToastUtils.showShort("创建会话失败")
                        }
                    }

                    1075 -> {
                        // arg1 is read as the pager position. The thanks click passes currentItem
                        // to sendThanks.
                        activity.thankedPositions.put(msg.arg1, true)
                    }

                    1030 -> {
                        activity.findViewById<GotoChatButton>(R.id.gotoChat).resetToChat()
                        if (msg.obj is String) {
                            // Only the code equal to dialogErrorCode shows a blocking dialog.
                            // Every other failure text goes to ToastUtils.showShort.
                            if (msg.arg1 == AppConfig.pushTypeSystem) {
                                DialogUtil.showCroutonNoti(
                                    activity,
                                    msg.obj.toString(),
                                    false,
                                    null
                                )
                            } else {
                                ToastUtils.showShort(msg.obj.toString())
                            }
                        }
                    }

                    // Failure results for the list requests clear the loading state. A message is
                    // passed to ToastUtils.showShort only when one is present.
                    1042, 1094, 1096 -> {
                        activity.dismissLoading()
                        if (msg.obj is String) {
                            ToastUtils.showShort(msg.obj.toString())
                        }
                    }
                }
            }
        }
    }

    /**
     * Rebuilds all pages from userList. For example, three users in mode 5 give four pages, with
     * index 3 a ChangeUserFragment; three users in mode 6 give three pages; an empty list gives a
     * single ChangeUserFragment in every mode.
     */
    private fun setupPager() {
        fragments.clear()
        for (i in userList.indices) {
            val user = userList[i]
            val userFragment =
                UserFragment(user)
            fragments.add(userFragment)
        }
        if (fragments.isEmpty() || modeOf != 6) {
            val changeUser = ChangeUserFragment(
                modeOf
            )
            fragments.add(changeUser)
        }
        currentPosition = 0
        pagerAdapter =
            FragmentAdapter(supportFragmentManager, fragments)
        findViewById<ViewPager>(R.id.viewPager).adapter = pagerAdapter
        findViewById<ViewPager>(R.id.viewPager).pageMargin = 30
        findViewById<ViewPager>(R.id.viewPager).offscreenPageLimit = 3
        findViewById<ViewPager>(R.id.viewPager).setCurrentItem(currentPosition, true)
        findViewById<ViewPager>(R.id.viewPager).setPageTransformer(
            true,
            ScalePagerTransformer(0.9f)
        )
        pagerAdapter.notifyDataSetChanged()
        // The page listener is attached only after this point, so the first user is reported here
        // rather than by onPageSelected.
        if (userList.isNotEmpty()) {
            sendUserInfo(userList[0])
        }
        pageListener?.let { findViewById<ViewPager>(R.id.viewPager).removeOnPageChangeListener(it) }
        pageListener = object :
                ViewPager.SimpleOnPageChangeListener() {
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    // A UserFragment page index is below userList.size, so userList[position] is
                    // the matching user.
                    if (fragments[position] is UserFragment) {
                        val userBean = userList[position]
                        sendUserInfo(userBean)
                        findViewById<GotoChatButton>(R.id.gotoChat).visibility = View.VISIBLE
                        findViewById<RelativeLayout>(R.id.rlChangeUser).visibility = View.GONE
                        (fragments[position] as UserFragment).syncIndicatorSelection()
                        findViewById<GotoChatButton>(R.id.gotoChat).resetToChat()
                        // The thanks icon follows thankedPositions for this position.
                        if (thankedPositions.get(position)) {
                            findViewById<ImageView>(R.id.ivThanks).setImageResource(R.mipmap.icon_thanks_selected)
                        } else {
                            findViewById<ImageView>(R.id.ivThanks).setImageResource(R.mipmap.icon_thanks)
                        }
                    } else {
                        // On the change-user page the price row is hidden. The chat and
                        // change-user controls are shown only for the first batch; otherwise
                        // INVISIBLE keeps their layout space.
                        if (findViewById<RelativeLayout>(R.id.rlPrice).visibility == View.VISIBLE) {
                            findViewById<RelativeLayout>(R.id.rlPrice).visibility = View.GONE
                        }
                        if (firstBatchOf) {
                            findViewById<GotoChatButton>(R.id.gotoChat).visibility = View.VISIBLE
                            findViewById<RelativeLayout>(R.id.rlChangeUser).visibility = View.VISIBLE
                        } else {
                            findViewById<GotoChatButton>(R.id.gotoChat).visibility = View.INVISIBLE
                            findViewById<RelativeLayout>(R.id.rlChangeUser).visibility = View.INVISIBLE
                        }
                    }
                }

                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                    super.onPageScrolled(position, positionOffset, positionOffsetPixels)
                }

                override fun onPageScrollStateChanged(state: Int) {
                    super.onPageScrollStateChanged(state)
                }
            }
        findViewById<ViewPager>(R.id.viewPager).addOnPageChangeListener(pageListener!!)
    }

    /**
     * Copies the server target into a ConversationBean and stores it through
     * ConversationRepository, so later findByUserKey lookups find it, then opens the chat.
     */
    private fun openConversation(target: Target) {
        val item = ConversationBean()
        item.avatarUrl = target.avatarUrl
        item.conversationId = target.conversationId
        item.userKey = target.userKey
        item.userName = target.userName
        item.stage = target.stage
        item.similarity = target.similarity
        ConversationRepository.updateConversation(item)
        ActivityNavigator.openChat(context, item)
    }

    /**
     * Does nothing when no filter exists for modelIdOf.
     */
    private fun saveFilterUsers(users: Array<Item>) {
        val filter = FilterRepository.findFilterByModelId(modelIdOf)
        if (filter != null) {
            filter.userList = FilterRepository.toUserBeans(users)
            FilterRepository.saveFilter(filter)
        }
    }

    /**
     * Reports event 236 for a new conversation under a page id chosen by mode: dailyListPageId for
     * 5, medalListPageId for 6, filterListPageId for 7, else 0. It adds createType, convID and, in
     * mode 7, modelID.
     */
    private fun requestConversation(conversationId: String) {
        val json = JSONObject()
        json.put("state", if (AppConfig2.isRegistered) 1 else 2)
        json.put("createType", createType)
        val key = if (modeOf == 5) ActionCodes.dailyListPageId else if (modeOf == 6) ActionCodes.medalListPageId else if (modeOf == 7) ActionCodes.filterListPageId else 0
        if (modeOf == 7) {
            json.put("modelID", modelIdOf)
        }
        json.put("isLimitedTime", 2)
        json.put("convID", conversationId)
        MarkReporter.StatsReporterHolder.get().report(key, 236, json.toString())
    }

    /**
     * expiresAt is treated as epoch seconds. For example, if it is 90 seconds ahead, a 90000 ms
     * timer ticks every second, onTick shows 90, 89 and so on through formatClock, and onFinish
     * requests new users again with myHandler. A time already past shows 00:00 and cancels any
     * running timer.
     */
    private fun startCountdown(expiresAt: Int) {
        val expiration = expiresAt.toLong() - System.currentTimeMillis() / 1000L
        if (expiration > 0) {
            // Only one timer runs at a time; any previous one is cancelled before its replacement
            // starts.
            if (countDownTimer != null) {
                countDownTimer!!.cancel()
                countDownTimer = null
            }
            countDownTimer = object :
                    CountDownTimer(expiration * 1000L, 1000L) {
                    override fun onTick(millisUntilFinished: Long) {
                        findViewById<TextView>(R.id.tv_subtitle)?.visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tv_subtitle).text = "${PhoneUtils.formatClock((millisUntilFinished / 1000).toInt())}后刷新（每天9点至凌晨2点为您推荐）"
                    }

                    override fun onFinish() {
                        ApiRequests.fetchNewUsers(context, myHandler)
                    }
                }
            countDownTimer!!.start()
        } else {
            findViewById<TextView>(R.id.tv_subtitle)?.visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_subtitle).text = "00:00后刷新（每天9点至凌晨2点为您推荐）"
            if (countDownTimer != null) {
                countDownTimer!!.cancel()
                countDownTimer = null
            }
        }
    }

    /**
     * Request codes match those passed to openVipPay: 2000 from the chat button and 2001 from
     * change user. Clicking again repeats the action now that payment succeeded; other results are
     * ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            if (requestCode == 2000) {
                findViewById<RelativeLayout>(R.id.rlGotoChat).performClick()
            } else if (requestCode == 2001) {
                findViewById<RelativeLayout>(R.id.rlChangeUser)?.performClick()
            }
        }
    }

    /**
     * Starts loading for the current mode. refresh is true only when called from onCreate; false
     * means the viewer asked for another batch. Each branch that makes no request calls
     * dismissLoading itself, while branches that send a request leave the loading view to the
     * handler.
     */
    private fun updateHeader(refresh: Boolean) {
        showLoading(false)
        if (modeOf == 6) {
            findViewById<ImageView>(R.id.iv_medal).visibility = View.VISIBLE
        } else {
            findViewById<ImageView>(R.id.iv_medal).visibility = View.GONE
        }
        if (!TextUtils.isEmpty(listTitle)) {
            findViewById<TextView>(R.id.tv_title).text = listTitle
        }
        if (modeOf == 5) {
            findViewById<TextView>(R.id.tv_subtitle).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_subtitle).text = "每天20:00更新"
            findViewById<TextView>(R.id.tvPrice).text = AppConfig2.mapPrice.toString()
            // In mode 5 the first load uses argument 1 without a quota check; a later batch needs
            // checkChatQuota to pass for mapPrice and uses argument 2.
            if (!refresh) {
                if (PhoneUtils.checkChatQuota(context, AppConfig2.mapPrice)) {
                    ApiRequests.fetchHighScorers(context, 2, myHandler)
                } else {
                    dismissLoading()
                }
            } else {
                ApiRequests.fetchHighScorers(context, 1, myHandler)
            }
        } else if (modeOf == 6) {
            ApiRequests.fetchNewUsers(context, myHandler)
        } else if (modeOf == 7) {
            findViewById<TextView>(R.id.tv_subtitle).visibility = View.GONE
            val grabFilter = FilterRepository.findFilterByModelId(modelIdOf)
            // Without a stored filter, the price falls back to 35.
            val chatPrice = if (grabFilter != null) grabFilter.newPrice else 35
            findViewById<TextView>(R.id.tvPrice).text = chatPrice.toString()
            // The cached list is used only on the first load and only when the filter holds one;
            // otherwise the request goes out after the quota check.
            if (!refresh || grabFilter?.userList == null) {
                if (PhoneUtils.checkChatQuota(context, chatPrice)) {
                    ApiRequests.fetchFilteredUsers(context, modelIdOf, myHandler)
                } else {
                    dismissLoading()
                }
            } else {
                userList.clear()
                userList.addAll(FilterRepository.toUserDaos(grabFilter.userList))
                dismissLoading()
                setupPager()
                updateChatButton()
            }
        }
    }

    /**
     * Reports event 236 at the moment a user is chosen, with the same mode-based page id as
     * requestConversation.
     */
    private fun sendUserChoice(userKey: String) {
        val json = JSONObject()
        json.put("state", if (AppConfig2.isRegistered) 1 else 2)
        json.put("userid", userKey)
        val key = if (modeOf == 5) ActionCodes.dailyListPageId else if (modeOf == 6) ActionCodes.medalListPageId else if (modeOf == 7) ActionCodes.filterListPageId else 0
        json.put("isLimitedTime", 2)
        MarkReporter.StatsReporterHolder.get().report(key, 236, json.toString())
    }

    /**
     * Impression report for one profile. The event key is 215, 218 or 219 for modes 5, 6 and 7,
     * and 0 otherwise; mode 7 adds modelID, and mode 5 adds changeBatch 1 for the first batch and
     * 2 after it.
     */
    private fun sendUserInfo(userBean: Item) {
        val json = JSONObject()
        json.put("userid", userBean.userKey)
        val key = if (modeOf == 5) 215 else if (modeOf == 6) 218 else if (modeOf == 7) 219 else 0
        if (modeOf == 7) {
            json.put("modelID", modelIdOf)
        } else if (modeOf == 5) {
            json.put("changeBatch", if (isFirstBatch) 1 else 2)
        }
        MarkReporter.StatsReporterHolder.get().reportWithFlag(0, key, json.toString())
    }

    /**
     * Binds the chat button to the user at the current pager index, passing whether a conversation
     * already exists and both prices; with no users the button is INVISIBLE. The price row and the
     * change-user control are hidden on every call.
     */
    private fun updateChatButton() {
        if (userList.isNotEmpty()) {
            findViewById<GotoChatButton>(R.id.gotoChat).visibility = View.VISIBLE
            val currentItem = findViewById<ViewPager>(R.id.viewPager).currentItem
            val item = userList[currentItem]
            val conversation = ConversationRepository.findByUserKey(item.userKey)
            findViewById<GotoChatButton>(R.id.gotoChat)
                .bind(false, conversation != null, item.currentPrice, item.originalPrice)
        } else {
            findViewById<GotoChatButton>(R.id.gotoChat).visibility = View.INVISIBLE
        }
        if (findViewById<RelativeLayout>(R.id.rlPrice).getVisibility() == View.VISIBLE) {
            findViewById<RelativeLayout>(R.id.rlPrice).setVisibility(View.GONE)
        }
        findViewById<RelativeLayout>(R.id.rlChangeUser).visibility = View.GONE
    }
}
