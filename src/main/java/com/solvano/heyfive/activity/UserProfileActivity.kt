/*
 * Shows either the viewer's own profile or another member's, using the user key and entry source
 * read from the launching intent. The profile is requested through ApiRequests, and ProfileHandler
 * passes the reply to bindProfile, which fills the avatar pager, the basic fields and five extra
 * fields. That reply's relation value, the entry source and the viewer's own flags in AppConfig2
 * together decide which toolbar actions, chat button state and fill-in prompt appear. A tap on the
 * chat area runs a chain of checks before asking the server to open a conversation, and a
 * successful reply is stored and opened as a chat. Most requests report back to the one handler,
 * so values set during a tap, such as createType and isLimitedTime, are still there when the reply
 * is logged.
 */
package com.solvano.heyfive.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager

import app.net.message.Envelope2
import app.net.social.Target
import app.net.social.PageSummary

import com.airbnb.lottie.LottieAnimationView
import com.blankj.utilcode.util.ToastUtils
import com.rd.PageIndicatorView
import com.solvano.base.util.StatusBarUtil
import com.solvano.heyfive.DialogUtil
import com.solvano.heyfive.R
import com.solvano.heyfive.adapter.UserAvatarAdapter
import com.solvano.heyfive.config.ActionCodes
import com.solvano.heyfive.config.AppConfig
import com.solvano.heyfive.config.AppConfig2
import com.solvano.heyfive.config.IntentKeys
import com.solvano.heyfive.bean.ConversationBean
import com.solvano.heyfive.db.ConversationRepository
import com.solvano.heyfive.util.ActivityNavigator
import com.solvano.heyfive.util.ApiRequests
import com.solvano.heyfive.util.MarkReporter
import com.solvano.heyfive.util.PhoneUtils
import com.solvano.heyfive.util.PopupHelper
import com.solvano.heyfive.view.GotoChatButton
import com.solvano.heyfive.view.MyToolbarWidget

import app.net.common.Extra
import app.net.common.Item

import java.lang.ref.WeakReference

import org.json.JSONObject

/**
 * Uses currentActivity() from BaseActivity as the context for every popup, navigation and request
 * made here.
 */
class UserProfileActivity : BaseActivity() {

    /**
     * Built in setupAvatarPager over the avatars list. bindProfile refreshes the pager by changing
     * that list in place and calling notifyDataSetChanged, not by creating a new adapter.
     */
    private lateinit var adapter: UserAvatarAdapter
    /**
     * Edit request code of a field the viewed user has filled but the viewer has not. bindProfile
     * overwrites it field by field in the order drinking, smoking, blood, figure, height, so the
     * last missing field in that order wins. The fill-in button passes it to the editor.
     */
    private var missingInfoType: Int = 0
    private lateinit var myHandler: ProfileHandler
    /**
     * Stays false until the first profile reply is bound. The quota, VIP and payment paths of the
     * chat button refuse to run before then.
     */
    private var isDataLoaded: Boolean = false

    /**
     * Key of the profile being shown. Comparing it with AppConfig2.userKey separates the viewer's
     * own profile from other users' profiles.
     */
    private lateinit var userKey: String
    /**
     * Stored conversation with this user. It is looked up in onCreate and again on each chat tap,
     * and it decides whether the more-menu offers block or unblock and whether bindProfile
     * computes a chat cost.
     */
    private var conversation: ConversationBean? = null
    /**
     * Entry source from the intent. It selects the toolbar left icon, the high-score removal
     * option, the shortcut chat path, the chat cost field and the logged source.
     */
    private var profileSource: Int = 0
    /**
     * Holds -1 until set. onCreate sets it to typeNone for the viewer's own profile, and for
     * others bindProfile copies it from the reply's count.
     */
    private var relation: Int = -1
    /**
     * Sent in both chat logs. It stays 2 unless bindProfile finds a non-VIP viewer with no stored
     * conversation who came from source 1, 2 or 4, in which case it becomes 1.
     */
    private var isLimitedTime: Int = 2
    /**
     * Records the chat path taken: 1 for sources 1 and 4, 2 for spare quota, 3 for the paid path.
     * It is set before the request so that logConversationCreated can report it when the reply
     * arrives.
     */
    private var createType: Int = 0
    private var sourceType: Int = 0
    /**
     * Added to the logs as modelID only when profileSource is 7.
     */
    private var modelId: Int = 0

    /**
     * Backing list shared with the avatar adapter. It is cleared and refilled on each bind.
     */
    private val avatars = ArrayList<String>()

    /**
     * Non-OK results are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode != RESULT_OK) {
            return
        }

        // The five extra-field edit codes reload the profile, so the viewer's newly filled values
        // change what bindProfile masks. Code 2000 is the request code passed when opening VIP
        // payment. Replaying the chat click runs the whole chain of chat checks again once payment
        // returns.
        if (requestCode == EditProfileActivity.REQUEST_EDIT_HEIGHT
                || requestCode == EditProfileActivity.REQUEST_EDIT_BLOOD
                || requestCode == EditProfileActivity.REQUEST_EDIT_FIGURE
                || requestCode == EditProfileActivity.REQUEST_EDIT_SMOKING
                || requestCode == EditProfileActivity.REQUEST_EDIT_DRINKING
        ) {
            run {
                refreshProfile()
            }
        } else if (requestCode == 2000) {
            findViewById<RelativeLayout>(R.id.rlGotoChat).performClick()
        }
    }

    /**
     * myHandler must exist before any request is sent. profileSource must be read before
     * computeSourceType, which depends on it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_profile)
        myHandler = ProfileHandler(this)

        userKey = intent.getStringExtra(IntentKeys.userKeyExtra)
        profileSource = intent.getIntExtra("ikey_profile_source", 0)
        modelId = intent.getIntExtra("ikey_special_recommend_modelid", 0)
        sourceType = computeSourceType()

        if (TextUtils.isEmpty(userKey)) {
            ToastUtils.showShort("用户ID错误")
            finish()
        }

        // Viewer's own profile. Setting relation to typeNone makes onResume reload the profile on
        // every resume and makes bindProfile show all extra fields. The toolbar gets an edit
        // action, and the chat, spacer and fill-in controls are hidden. No request is sent here,
        // because onResume follows onCreate.
        if (userKey == AppConfig2.userKey) {
            relation = AppConfig.typeNone
            findViewById<MyToolbarWidget>(R.id.myToolbar)
                    .setFuncIcon(
                            R.mipmap.ic_edit_black,
                            View.OnClickListener {
                                ActivityNavigator.openEditProfileDefault(currentActivity())
                                MarkReporter.StatsReporterHolder.instance.report(
                                        ActionCodes.codeTwoHundred, 78, ""
                                )
                            }
                    )

            findViewById<GotoChatButton>(R.id.gotoChat).visibility = View.GONE
            findViewById<View>(R.id.emptyView).visibility = View.GONE
            findViewById<Button>(R.id.btFillInfoGuide).visibility = View.GONE
        } else {
            // Another user's profile. Orientation stays hidden. The left icon depends on the entry
            // source: a down arrow for 5 to 8, a close icon for 1, 2 and 4, and the layout default
            // otherwise.
            findViewById<TextView>(R.id.tvOrientationTitle).visibility = View.GONE
            findViewById<TextView>(R.id.tvOrientation).visibility = View.GONE

            when (profileSource) {
                5, 6, 7, 8 -> {
                    findViewById<MyToolbarWidget>(R.id.myToolbar)
                            .setLeftIcon(R.mipmap.ic_down)
                }

                2 -> {
                    findViewById<MyToolbarWidget>(R.id.myToolbar)
                            .setLeftIcon(R.mipmap.close_black)
                }

                1, 4 -> {
                    findViewById<MyToolbarWidget>(R.id.myToolbar)
                            .setLeftIcon(R.mipmap.close_black)
                }
            }

            // The menu built below reads this field each time it is tapped, together with relation
            // as bindProfile last set it.
            conversation = ConversationRepository.findByUserKey(userKey)
            findViewById<MyToolbarWidget>(R.id.myToolbar)
                    .setFuncIcon(
                            R.mipmap.ic_black_more,
                            View.OnClickListener {
                                val extra = JSONObject().apply {
                                    put("userid", userKey)
                                }
                                val s = extra.toString()
                                MarkReporter.StatsReporterHolder.instance.report(
                                        ActionCodes.codeTwoHundred,
                                        175,
                                        s
                                )

                                // The two lists are parallel, with each title and its click
                                // handler sharing an index, so entries must always be added in
                                // pairs and in the same order.
                                val titleList = ArrayList<String>()
                                val clickList = ArrayList<View.OnClickListener>()

                                // Both removal handlers send the same removeHighScoreUsers request
                                // with this single key and differ only in the event code they log.
                                // The reply goes to myHandler.
                                val deleteAFromB = View.OnClickListener {
                                    PopupHelper.dismiss()
                                    val params = JSONObject().apply {
                                        put("userid", userKey)
                                    }.toString()
                                    MarkReporter.StatsReporterHolder.instance.report(
                                            ActionCodes.codeTwoHundred,
                                            178,
                                            params
                                    )
                                    ApiRequests.removeHighScoreUsers(currentActivity(), arrayOf(userKey), myHandler)
                                }

                                val deleteBFromA = View.OnClickListener {
                                    PopupHelper.dismiss()
                                    val params = JSONObject().apply {
                                        put("userid", userKey)
                                    }.toString()
                                    MarkReporter.StatsReporterHolder.instance.report(
                                            ActionCodes.codeTwoHundred,
                                            176,
                                            params
                                    )
                                    ApiRequests.removeHighScoreUsers(currentActivity(), arrayOf(userKey), myHandler)
                                }

                                // Source 2 offers removal from the list of people the viewer rated
                                // highly, and source 1 offers removal from the list of people who
                                // rated the viewer highly. Other sources offer neither.
                                if (profileSource == 2) {
                                    titleList.add("从我给高分的人列表删除")
                                    clickList.add(deleteAFromB)
                                } else if (profileSource == 1) {
                                    titleList.add("从给我高分的人列表删除")
                                    clickList.add(deleteBFromA)
                                }

                                // Block appears only with a stored conversation and relation
                                // typeOne or typeThree. Unblock appears only with no stored
                                // conversation and relation typeTwo or typeFour. Other
                                // combinations offer neither. Each asks for confirmation first and
                                // then sends state 1 or 2 to updateBlockState.
                                if (conversation != null) {
                                    if (relation == AppConfig.typeOne || relation == AppConfig.typeThree) {
                                        titleList.add(getString(R.string.string_id_block))
                                        clickList.add(
                                                View.OnClickListener {
                                                    PopupHelper.showConfirm(
                                                            currentActivity(),
                                                            getString(R.string.string_id_are_u_sure_blocked),
                                                            getString(R.string.string_id_comfirm),
                                                            View.OnClickListener {
                                                                ApiRequests.updateBlockState(
                                                                        currentActivity(),
                                                                        userKey,
                                                                        1,
                                                                        myHandler
                                                                )

                                                                PopupHelper.dismiss()
                                                            },
                                                            findViewById<MyToolbarWidget>(R.id.myToolbar)
                                                    )
                                                }
                                        )
                                    }
                                } else {
                                    if (relation == AppConfig.typeTwo || relation == AppConfig.typeFour) {
                                        titleList.add(getString(R.string.string_id_unblock))
                                        clickList.add(
                                                View.OnClickListener {
                                                    PopupHelper.showConfirm(
                                                            currentActivity(),
                                                            getString(R.string.string_id_are_u_sure_unblocked),
                                                            getString(R.string.string_id_comfirm),
                                                            View.OnClickListener {
                                                                ApiRequests.updateBlockState(currentActivity(), userKey, 2, myHandler)
                                                                PopupHelper.dismiss()
                                                            },
                                                            findViewById<MyToolbarWidget>(R.id.myToolbar)
                                                    )
                                                }
                                        )
                                    }
                                }

                                // Report is always present and always last, so even the minimal
                                // menu has one entry.
                                titleList.add(getString(R.string.string_id_report))
                                clickList.add(
                                        View.OnClickListener {
                                            MarkReporter.StatsReporterHolder.instance.report(
                                                    ActionCodes.codeTwoHundred,
                                                    177,
                                                    s
                                            )
                                            ActivityNavigator.openReportList(currentActivity(), userKey)
                                            PopupHelper.dismiss()
                                        }
                                )

                                PopupHelper.showMessageList(
                                        currentActivity(),
                                        titleList, clickList,
                                        findViewById<MyToolbarWidget>(R.id.myToolbar)
                                )
                            }
                    )

            // Only other users' profiles are requested here; the viewer's own profile is loaded by
            // onResume.
            refreshProfile()
        }

        // 用户头像列表
        setupAvatarPager()

        // Whichever image the entry source chose, the left icon always behaves like back.
        findViewById<MyToolbarWidget>(R.id.myToolbar).setLeftIconClickListener(View.OnClickListener {
            onBackPressed()
        })

        // 底部填充个人信息提示
        findViewById<Button>(R.id.btFillInfoGuide).setOnClickListener {
            // Opens the extra-info editor on the field chosen by bindProfile, then closes this
            // screen instead of waiting for a result.
            val params = JSONObject().apply {
                put("userid", userKey)
            }.toString()
            MarkReporter.StatsReporterHolder.instance.report(
                    ActionCodes.codeTwoHundred, 87, params
            )
            ActivityNavigator.openEditExtraInfo(currentActivity(), missingInfoType, false)
            finish()
        }

        // 发起会话按钮
        findViewById<RelativeLayout>(R.id.rlGotoChat).setOnClickListener {
            // Re-reading the stored conversation means a chat created since onCreate is opened
            // directly rather than a second one being requested.
            conversation = ConversationRepository.findByUserKey(userKey)
            // 已有会话
            if (conversation != null) {
                ActivityNavigator.openChat(currentActivity(), conversation!!)
                finish()
                return@setOnClickListener
            }

            // A low charm flag stops chat creation on every remaining path and offers the charm
            // test instead.
            if (AppConfig2.isCharmLow) {
                MarkReporter.StatsReporterHolder.instance.report(ActionCodes.codeTwoHundred, 208, "")
                PopupHelper.showCoverPopup(
                        currentActivity(),
                        View.OnClickListener {
                            PopupHelper.dismiss()
                            ActivityNavigator.openCharmDefault(currentActivity())
                            MarkReporter.StatsReporterHolder.instance.report(ActionCodes.codeTwoHundred, 209, "")
                        },
                        currentActivity().getString(R.string.string_id_charm_low_hint_for_chat),
                        "",
                        "开始魅力测试",
                        R.mipmap.popup_window_fail_cover,
                        findViewById<RelativeLayout>(R.id.rlGotoChat)
                )
                return@setOnClickListener
            }

            // Sources 1 and 4 send openOrUnlockChat with the extra argument 1 and finish at once.
            // This skips the load, quota and VIP checks below, and the reply is left to myHandler.
            if (profileSource == 1 || profileSource == 4) {
                createType = 1
                logProfileView()
                ApiRequests.openOrUnlockChat(currentActivity(), userKey, 1, myHandler)
                finish()
                return@setOnClickListener
            }

            // The quota and paid paths rely on the price and cost state that bindProfile gives the
            // chat button, so they wait for the first reply.
            if (isDataLoaded == false) {
                ToastUtils.showShort(R.string.please_wait_a_moment)
                return@setOnClickListener
            }

            // With spare quota the chat is requested at once and no payment check is made.
            if (AppConfig2.chatQuota > 0) {
                createType = 2
                logProfileView()
                ApiRequests.openOrUnlockChat(currentActivity(), userKey, myHandler)
                return@setOnClickListener
            }

            // 没有创建会话的次数

            createType = 3
            // No quota is left. For a VIP, the first tap only reveals the price on the button. The
            // next tap sees isShowingPrice true, logs that price with state 1, and goes through
            // requestChat.
            if (AppConfig2.isVip) {
                if (findViewById<GotoChatButton>(R.id.gotoChat).isShowingPrice() == false) {
                    logProfileView()
                    findViewById<GotoChatButton>(R.id.gotoChat).showPrice()
                } else {
                    val params = JSONObject().apply {
                        put("price", findViewById<GotoChatButton>(R.id.gotoChat).getCurrentPrice())
                        put("state", if (AppConfig2.isVip) 1 else 2)
                    }.toString()
                    MarkReporter.StatsReporterHolder.instance.report(ActionCodes.codeTwoHundred, 207, params)

                    requestChat()
                }

            } else {
                // Non-VIP path. The logged source maps entry 5 to 11 or 12 by the viewer's gender,
                // keeps 6 and 7, and sends 0 for everything else; for example, profileSource 5
                // with gender stateTwo logs 11. Verified viewers go straight to payment with
                // request code 2000. Others get a guide whose first action tries requestChat and
                // whose second opens payment.
                val params = JSONObject().apply {
                    put(
                            "source", when (profileSource) {
                        5 -> if (AppConfig2.gender == AppConfig.stateTwo) 11 else 12
                        6 -> 6
                        7 -> 7
                        else -> 0
                    }
                    )
                }.toString()
                MarkReporter.StatsReporterHolder.instance.report(ActionCodes.codeTwoHundred, 241, params)

                if (AppConfig2.isVerified) {
                    ActivityNavigator.openVipPay(
                            currentActivity(),
                            2000, 8
                    )
                } else {
                    PopupHelper.showVipPayGuide(
                            currentActivity(),
                            View.OnClickListener {
                                MarkReporter.StatsReporterHolder.instance.report(ActionCodes.codeTwoHundred, 242, params)
                                PopupHelper.dismiss()
                                requestChat()
                            },
                            View.OnClickListener {
                                MarkReporter.StatsReporterHolder.instance.report(ActionCodes.codeTwoHundred, 243, params)
                                PopupHelper.dismiss()
                                ActivityNavigator.openVipPay(
                                        currentActivity(),
                                        2000, 8
                                )
                            },
                            2000,
                            findViewById<RelativeLayout>(R.id.rlGotoChat)
                    )
                }
            }
        }

        // This flag is local to this onCreate call and captured by the listener. The thanks
        // request, the selected icon and the vibration therefore happen only on the first tap per
        // screen instance, while the animation and bounce repeat on every tap.
        var thanked = false
        findViewById<RelativeLayout>(R.id.rlThanks).setOnClickListener {
            // state is 2 when no conversation with this user is stored and 1 when one is.
            val params = JSONObject().apply {
                put("userid", userKey)
                put("state", if (ConversationRepository.findByUserKey(userKey) == null) 2 else 1)
            }.toString()
            MarkReporter.StatsReporterHolder.instance.report(
                    ActionCodes.codeTwoHundredNine, 171, params
            )

            findViewById<LottieAnimationView>(R.id.lottieView).playAnimation()
            PhoneUtils.bounceView(findViewById<ImageView>(R.id.ivThanks), 500)

            if (!thanked) {
                ApiRequests.sendThanks(this@UserProfileActivity, userKey, null)
                findViewById<ImageView>(R.id.ivThanks).setImageResource(R.mipmap.icon_thanks_selected)
                PhoneUtils.vibrateLong(currentActivity())
                thanked = true
            }
        }
    }

    /**
     * Only the viewer's own profile reloads on each resume, which picks up edits made on other
     * screens. Other profiles reload only after edit results or block changes.
     */
    override fun onResume() {
        super.onResume()
        if (relation == AppConfig.typeNone) {
            refreshProfile()
        }
    }

    /**
     * The white status bar colour is applied again on every start, so it is restored after
     * returning from other screens.
     */
    override fun onStart() {
        super.onStart()
        StatusBarUtil.setStatusBarColor2(
                this,
                ContextCompat.getColor(currentActivity(), R.color.white),
                true
        )
    }

    /**
     * Sends the chat request only when PhoneUtils.checkChatQuota accepts the price the chat button
     * currently shows. Otherwise nothing is requested from here.
     */
    private fun requestChat() {
        if (PhoneUtils.checkChatQuota(
                        currentActivity(), findViewById<GotoChatButton>(R.id.gotoChat).getCurrentPrice()
                )
        ) {
            ApiRequests.openOrUnlockChat(currentActivity(), userKey, myHandler)
        }
    }

    /**
     * ProfileHandler calls this for message 1009. It marks the data loaded, takes relation from
     * data.count, fills the basic fields from meta when present, and then uses extra either to
     * list all five extra fields or to build the comparison view for another user.
     */
    fun bindProfile(data: Envelope2.Payload) {
        isDataLoaded = true
        val user: Item? = data.meta
        val extra: Extra? = data.extra
        // Later menu taps and onResume read this value, so it is set before any view work.
        relation = data.count

        if (user != null) {
            // Clearing and refilling keeps the adapter's list reference while replacing its
            // contents.
            avatars.clear()
            avatars.addAll(user.avator)
            adapter.notifyDataSetChanged()

            findViewById<TextView>(R.id.tvName).text = user.nickname
            // stateTwo shows the male symbol and stateOne the female symbol; any other value
            // leaves the layout's image unchanged.
            if (user.gender == AppConfig.stateTwo) {
                findViewById<ImageView>(R.id.ivGender).setImageResource(R.mipmap.ic_male_symbol)
            } else if (user.gender == AppConfig.stateOne) {
                findViewById<ImageView>(R.id.ivGender).setImageResource(R.mipmap.ic_female_symbol)
            }
            findViewById<TextView>(R.id.tvAge).text = user.age.toString()
            findViewById<TextView>(R.id.tvConstellation).text = user.constellation
            findViewById<TextView>(R.id.tvOrientation).text =
                    PhoneUtils.getItemByIndex(user.orientation, AppConfig.sexualPreferenceOptions)
            // Shows city before province, separated by one space.
            findViewById<TextView>(R.id.tvCity).text = "${user.city} ${user.province}"
            findViewById<TextView>(R.id.tvEdu).text =
                    PhoneUtils.getItemByIndex(user.eduStatus, resources.getStringArray(R.array.edu_status))
            findViewById<TextView>(R.id.tvCareer).text =
                    PhoneUtils.getCareerName(currentActivity(), user.industry, user.career)
        }

        if (extra != null) {
            // The viewer's own profile shows every extra field, zero values included, through the
            // option lookups.
            if (relation == AppConfig.typeNone) {
                findViewById<TextView>(R.id.tvHeight).text =
                        PhoneUtils.getItemByIndex(extra.height, resources.getStringArray(R.array.height_list))
                findViewById<TextView>(R.id.tvFigure).text =
                        PhoneUtils.getItemByIndex(extra.figure, resources.getStringArray(R.array.figure_list))
                findViewById<TextView>(R.id.tvBlood).text =
                        PhoneUtils.getItemByIndex(extra.blood, resources.getStringArray(R.array.blood_list))
                findViewById<TextView>(R.id.tvSmoking).text =
                        PhoneUtils.getItemByIndex(extra.smoking, AppConfig.smokingOptions)
                findViewById<TextView>(R.id.tvDrinking).text =
                        PhoneUtils.getItemByIndex(extra.drinking, AppConfig.drinkingOptions)
            } else {
                // The chat button and its spacer are shown only for relation typeOne or typeThree.
                if ((relation == AppConfig.typeOne) || (relation == AppConfig.typeThree)) {
                    findViewById<GotoChatButton>(R.id.gotoChat).visibility = View.VISIBLE
                    findViewById<View>(R.id.emptyView).visibility = View.VISIBLE
                } else {
                    findViewById<GotoChatButton>(R.id.gotoChat).visibility = View.GONE
                    findViewById<View>(R.id.emptyView).visibility = View.GONE
                }

                var fillInfo = false
                // Zero means unset for every extra field. noInfo is true only when all five are
                // zero, and then the whole extra block is hidden.
                val noInfo: Boolean = extra.drinking == 0
                        && extra.smoking == 0
                        && extra.blood == 0
                        && extra.figure == 0
                        && extra.height == 0

                if (noInfo) {
                    findViewById<RelativeLayout>(R.id.rlExtra).visibility = View.GONE
                } else {
                    findViewById<RelativeLayout>(R.id.rlExtra).visibility = View.VISIBLE

                    // For each field the viewed user has set: if the viewer's own value in
                    // AppConfig2 is zero, a placeholder is shown instead and the fill-in prompt is
                    // armed. A field the viewed user left at zero hides its title and value.
                    if (extra.drinking != 0) {
                        if (AppConfig2.drinking == 0) {
                            missingInfoType = EditProfileActivity.REQUEST_EDIT_DRINKING
                            fillInfo = true
                            findViewById<TextView>(R.id.tvDrinking).text = getString(R.string.string_id_no_word_display)
                        } else {
                            findViewById<TextView>(R.id.tvDrinking).text =
                                    PhoneUtils.getItemByIndex(extra.drinking, AppConfig.drinkingOptions)
                        }
                    } else {
                        findViewById<TextView>(R.id.tvDrinkingTitle).visibility = View.GONE
                        findViewById<TextView>(R.id.tvDrinking).visibility = View.GONE
                    }

                    if (extra.smoking != 0) {
                        if (AppConfig2.smoking == 0) {
                            missingInfoType = EditProfileActivity.REQUEST_EDIT_SMOKING
                            fillInfo = true
                            findViewById<TextView>(R.id.tvSmoking).text = getString(R.string.string_id_no_word_display)
                        } else {
                            findViewById<TextView>(R.id.tvSmoking).text =
                                    PhoneUtils.getItemByIndex(extra.smoking, AppConfig.smokingOptions)
                        }
                    } else {
                        findViewById<TextView>(R.id.tvSmokingTitle).visibility = View.GONE
                        findViewById<TextView>(R.id.tvSmoking).visibility = View.GONE
                    }

                    if (extra.blood != 0) {
                        if (AppConfig2.bloodType == 0) {
                            missingInfoType = EditProfileActivity.REQUEST_EDIT_BLOOD
                            fillInfo = true
                            findViewById<TextView>(R.id.tvBlood).text = getString(R.string.string_id_no_word_display)
                        } else {
                            findViewById<TextView>(R.id.tvBlood).text =
                                    PhoneUtils.getItemByIndex(
                                            extra.blood, resources.getStringArray(R.array.blood_list)
                                    )
                        }
                    } else {
                        findViewById<TextView>(R.id.tvBloodTitle).visibility = View.GONE
                        findViewById<TextView>(R.id.tvBlood).visibility = View.GONE
                    }

                    if (extra.figure != 0) {
                        if (AppConfig2.figure == 0) {
                            missingInfoType = EditProfileActivity.REQUEST_EDIT_FIGURE
                            fillInfo = true
                            findViewById<TextView>(R.id.tvFigure).text = getString(R.string.string_id_no_word_display)
                        } else {
                            findViewById<TextView>(R.id.tvFigure).text =
                                    PhoneUtils.getItemByIndex(
                                            extra.figure, resources.getStringArray(R.array.figure_list)
                                    )
                        }
                    } else {
                        findViewById<TextView>(R.id.tvFigureTitle).visibility = View.GONE
                        findViewById<TextView>(R.id.tvFigure).visibility = View.GONE
                    }

                    // Example: the viewed user has drinking and height set while the viewer has
                    // neither. Both fields show the placeholder, fillInfo is true, and
                    // missingInfoType ends as REQUEST_EDIT_HEIGHT because height is checked last.
                    if (extra.height != 0) {
                        if (AppConfig2.height == 0) {
                            missingInfoType = EditProfileActivity.REQUEST_EDIT_HEIGHT
                            fillInfo = true
                            findViewById<TextView>(R.id.tvHeight).text = getString(R.string.string_id_no_word_display)
                        } else {
                            findViewById<TextView>(R.id.tvHeight).text =
                                    PhoneUtils.getItemByIndex(
                                            extra.height, resources.getStringArray(R.array.height_list)
                                    )
                        }
                    } else {
                        findViewById<TextView>(R.id.tvHeightTitle).visibility = View.GONE
                        findViewById<TextView>(R.id.tvHeight).visibility = View.GONE
                    }
                }

                // The prompt appears only if at least one field above was masked.
                if (fillInfo) {
                    findViewById<Button>(R.id.btFillInfoGuide).visibility = View.VISIBLE
                } else {
                    findViewById<Button>(R.id.btFillInfoGuide).visibility = View.GONE
                }

                // showVicPrice is true on every path here, so the second bind argument depends
                // only on whether a stored conversation exists. showNoScoreTag needs charm enabled
                // and charmStatus 1.
                var showVicPrice = true
                var showNoScoreTag = false
                var originalChatCost = 0

                if (AppConfig2.charmEnabled) {
                    val charmStatus = data.meta.charmStatus
                    showVicPrice = true
                    showNoScoreTag = charmStatus == 1
                }

                // A cost is read only when no conversation is stored. Sources 1 and 4 use
                // chatCost, source 2 uses chatCostAlt, and other sources keep 0. A non-VIP viewer
                // on those sources is also marked limited-time for logging.
                if (conversation == null) {
                    if (profileSource == 1 || profileSource == 4) {
                        originalChatCost = user!!.chatCost
                        if (AppConfig2.isVip == false) {
                            isLimitedTime = 1
                        }
                    } else if (profileSource == 2) {
                        originalChatCost = user!!.chatCostAlt
                        if (AppConfig2.isVip == false) {
                            isLimitedTime = 1
                        }
                    }
                }

                // The fresh repository lookup is used here, not the conversation field.
                findViewById<GotoChatButton>(R.id.gotoChat)
                        .bind(
                                showNoScoreTag,
                                if (ConversationRepository.findByUserKey(userKey) == null) false else showVicPrice,
                                user!!.discountType, originalChatCost
                        )
            }

        }
    }

    /**
     * Turns the entry source into the logged source code. Most sources keep their number, but 4
     * becomes 8, 8 becomes 4 and 9 becomes 3; an unlisted code such as 3 gives 0.
     */
    private fun computeSourceType(): Int {
        return when (profileSource) {
            1 -> 1
            2 -> 2
            4 -> 8
            5 -> 5
            6 -> 6
            7 -> 7
            8 -> 4
            9 -> 3
            else -> 0
        }
    }

    /**
     * Reads relation once, at setup. typeNone, set earlier in onCreate for the viewer's own
     * profile, gives scene -1; any other value gives AppConfig2.defaultSource.
     */
    private fun setupAvatarPager() {
        findViewById<PageIndicatorView>(R.id.pageIndicatorView).setRadius(4)

        var scene = AppConfig2.defaultSource
        if (relation == AppConfig.typeNone) {
            scene = -1
        }

        adapter = UserAvatarAdapter(currentActivity(), avatars, scene, userKey)
        findViewById<ViewPager>(R.id.vpAvatar).adapter = adapter
        findViewById<ViewPager>(R.id.vpAvatar)
                .addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                    override fun onPageScrollStateChanged(state: Int) {
                    }

                    override fun onPageScrolled(
                            position: Int, positionOffset: Float, positionOffsetPixels: Int
                    ) {
                    }

                    // Keeps the indicator in step with the pager. Swipes are logged, with the
                    // current avatar count, only on other users' profiles.
                    override fun onPageSelected(position: Int) {
                        findViewById<PageIndicatorView>(R.id.pageIndicatorView).setSelection(position)
                        if (userKey != AppConfig2.userKey) {
                            val params = JSONObject().apply {
                                put("userid", userKey)
                                put("avatarSum", avatars.size)
                            }.toString()

                            MarkReporter.StatsReporterHolder.instance.report(
                                    ActionCodes.codeTwoHundred,
                                    174,
                                    params
                            )
                        }
                    }
                })
    }

    /**
     * Logged before a chat request on the source 1/4 and quota paths, and when a VIP first reveals
     * the price. It carries the same fields as logConversationCreated except createType and
     * convID.
     */
    private fun logProfileView() {
        val extra = JSONObject().apply {
            put("state", if (AppConfig2.isVip) 1 else 2)
            put("userid", userKey)
            put("source", sourceType)
            put("isLimitedTime", isLimitedTime)
            if (profileSource == 7) {
                put("modelID", modelId)
            }
        }.toString()
        MarkReporter.StatsReporterHolder.instance.report(
                ActionCodes.codeTwoHundred, 236, extra
        )
    }

    /**
     * Every reload goes through myHandler, which passes the reply to bindProfile.
     */
    private fun refreshProfile() {
        ApiRequests.fetchUserKeyInfo(currentActivity(), userKey, myHandler)
    }

    /**
     * Called from the handler after a conversation is saved, so createType and isLimitedTime still
     * hold the values set by the tap and by bindProfile.
     */
    private fun logConversationCreated(conversationId: String) {
        val extra = JSONObject().apply {
            put("state", if (AppConfig2.isVip) 1 else 2)
            put("userid", userKey)
            put("source", sourceType)
            put("isLimitedTime", isLimitedTime)
            put("createType", createType)
            put("convID", conversationId)
            if (profileSource == 7) {
                put("modelID", modelId)
            }
        }.toString()
        MarkReporter.StatsReporterHolder.instance.report(
                ActionCodes.codeTwoHundred, 237, extra
        )
    }

    /**
     * Copies the server's target into a ConversationBean and stores it, so later lookups by this
     * user key find it. It then opens the chat and closes this screen.
     */
    private fun saveConversation(user: Target) {
        val conversation = ConversationBean().apply {
            setAvatarUrl(user.avatarUrl)
            setConversationId(user.conversationId)
            setUserKey(user.userKey)
            setUserName(user.userName)
            setStage(user.stage)
            setSimilarity(user.similarity)
        }
        ConversationRepository.updateConversation(conversation)

        ActivityNavigator.openChat(currentActivity(), conversation)
        finish()
    }

    /**
     * The no-argument Handler constructor binds to the looper of the thread that creates it, here
     * the thread running onCreate, so replies are handled on that thread. The activity is held
     * weakly, and any message that arrives after it has been collected is dropped.
     */
    class ProfileHandler(activity: UserProfileActivity) : Handler() {
        private val activityRef: WeakReference<UserProfileActivity>

        init {
            activityRef = WeakReference<UserProfileActivity>(activity)
        }

        override fun handleMessage(msg: Message) {
            val activity = activityRef.get()
            if (activity == null) {
                return
            }
            super.handleMessage(msg)
            when (msg.what) {
                // Binds only a Payload; any other object is ignored.
                1009 -> {
                    val data = msg.obj
                    if (data is Envelope2.Payload) {
                        activity.bindProfile(data)
                    }
                }

                // A string reply is shown as a toast and the screen closes.
                1010 -> {
                    if (msg.obj is String) {
                        ToastUtils.showShort(msg.obj.toString())
                        activity.finish()
                    }
                }

                // The viewer's own info is refreshed first. An Indexed reply is stored and opened
                // before logging; the finish inside saveConversation does not prevent the log call
                // that follows. Any other object shows a failure toast.
                1029 -> {
                    ApiRequests.refreshUserInfo(activity, null)
                    val data = msg.obj
                    if (data is PageSummary.Indexed) {
                        val saved = data.value
                        activity.saveConversation(saved)
                        val conversationId: String? = saved.conversationId
                        activity.logConversationCreated(conversationId!!)
                    } else {
                        ToastUtils.showShort("创建会话失败")
                    }
                }

                1023 -> run {
                    // Reloading lets relation, the menu options and the chat button follow the new
                    // block state.
                    activity.refreshProfile()

                    if (msg.arg1 == 1) {
                        // Arg1 of 1 is the same value passed to updateBlockState by the block
                        // action, so only a block also drops the stored conversation with this
                        // user; an unblock (2) only reloads the profile.
                        ConversationRepository.removeConversationByUserKey(activity.userKey)
                        com.blankj.utilcode.util.ActivityUtils.finishActivity(
                                ChatActivity::class.java
                        )
                    }
                }

                // 服务器错误
                1030, 1024 -> {
                    // An arg1 equal to the system push type shows a crouton notice on the
                    // activity, and any other arg1 shows a toast. Non-string objects are ignored.
                    if (msg.obj is String) {
                        if (msg.arg1 == AppConfig.pushTypeSystem) {
                            DialogUtil.showCroutonNoti(activity, msg.obj.toString(), false, null)
                        } else {
                            ToastUtils.showShort(msg.obj.toString())
                        }
                    }
                }

                // After a successful removal the screen shows a toast and closes, since its entry
                // source no longer applies.
                1021 -> run {
                    ToastUtils.showShort("已删除")
                    activity.finish()
                }

                // Shows the string as a toast only; the screen stays open.
                1022 -> {
                    if (msg.obj is String) {
                        ToastUtils.showShort(msg.obj.toString())
                    }
                }
            }
        }
    }
}
