/*
 * Shows a paged three-column grid of users for one of two list kinds chosen by readType, with an
 * optional header and footer and an empty-state panel. onActivityCreated builds the grid and calls
 * updatePayButton, which resets paging and requests page one through loadNextPage. Results arrive
 * on the fragment's handler as message codes: 1073 merges a Snapshot.Batch into userList and calls
 * showHeadView to rebuild the header, empty state and first-run guide, while 1074 reports failure.
 * The loading flag and pageNum are shared by every path; loading stays true from a request until
 * either reply clears it.
 */
package com.solvano.heyfive.fragment

import android.os.Bundle
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.StaggeredGridLayoutManager

import app.net.message.Snapshot
import app.net.common.Item

import com.google.gson.JsonObject
import com.solvano.base.util.ImageLoader
import com.solvano.base.util.ToastUtil
import com.solvano.heyfive.R
import com.solvano.heyfive.activity.MainTabActivity
import com.solvano.heyfive.adapter.HighReadUserAdapter
import com.solvano.heyfive.config.ActionCodes
import com.solvano.heyfive.config.AppConfig
import com.solvano.heyfive.config.AppConfig2
import com.solvano.heyfive.util.ActivityNavigator
import com.solvano.heyfive.util.ApiRequests
import com.solvano.heyfive.util.ImageHelper
import com.solvano.heyfive.util.MarkReporter
import com.solvano.heyfive.util.PhoneUtils
import com.solvano.heyfive.util.PopupHelper
import com.solvano.heyfive.view.MainTouchLayout
import com.solvano.heyfive.view.MyLottieAnimationView
import com.solvano.heyfive.view.PayButton
import com.solvano.heyfive.view.ScrollOverRecyclerView

class HighScoreUserFragment : BaseFragment() {
    /**
     * Kind of list to show: 1 and 2 change the request, the pay button, the empty hint, paging and
     * the stats codes; it must be set before onActivityCreated, because the adapter receives it
     * there.
     */
    var readType = 1
    private var adapter: HighReadUserAdapter? = null
    /**
     * Number of the last page requested; 0 means nothing has been requested yet, so the next
     * request asks for page 1.
     */
    private var pageNum = 0
    /**
     * True while a request is in flight; only the 1073 and 1074 replies reset it.
     */
    private var loading = false
    /**
     * Backing list handed to the adapter; it can also hold marker items keyed "super_show_key" and
     * "more_user_key" besides real users.
     */
    private val userList = ArrayList<Item>()

    /**
     * Skips the call while a request is pending, so repeated bottom-reach events send a single
     * request; pageNum advances before the call so the reply handler can tell page 1 apart from
     * later pages, and each request asks for 18 entries.
     */
    private fun loadNextPage() {
        if (!loading) {
            loading = true
            pageNum++
            ApiRequests.fetchHighScoreList(mContext, readType, 1, pageNum, 18, this.handler)
        }
    }

    /**
     * Builds the loading footer shown under the grid; it is only installed for readType 2 or VIP
     * users, the same users who may page further.
     */
    private fun addLoadingFooter() {
        val view = View.inflate(mContext, R.layout.item_foot_high_score_loading, null)
        val params =
            StaggeredGridLayoutManager.LayoutParams(
                StaggeredGridLayoutManager.LayoutParams.MATCH_PARENT,
                StaggeredGridLayoutManager.LayoutParams.WRAP_CONTENT
            )
        // A full-span item stretches across all three grid columns instead of sitting in one.
        params.isFullSpan = true
        view.layoutParams = params
        val myLottieAnimationView = view.findViewById<MyLottieAnimationView>(R.id.myLottieAnimationView)
        myLottieAnimationView.setAnimation("high_score_loading.json")
        myLottieAnimationView.loop(true)
        myLottieAnimationView.playAnimation()
        adapter?.footerView = view
        adapter?.notifyDataSetChanged()
    }

    /**
     * Despite the name, it first reloads the list from page 1 and then sets the pay button and
     * empty-state hint; it does nothing until the recycler view exists. If a request is already
     * pending, pageNum stays 0 and no new request goes out.
     */
    fun updatePayButton() {
        if (view?.findViewById<ScrollOverRecyclerView>(R.id.rv_read_user) != null) {
            pageNum = 0
            loadNextPage()
            if (readType == 1) {
                // The button is shown only for readType 1 when charmTestState is not 1 and
                // retestSwitch is 1; every other case hides it.
                if (AppConfig2.charmTestState != 1 && AppConfig2.retestSwitch == 1) {
                    val payButton = requireView().findViewById<PayButton>(R.id.payButton)
                    payButton.setVisibility(View.VISIBLE)
                    requireView().findViewById<PayButton>(R.id.payButton).refreshTokenInfo()
                    // A failed test with a nonzero failReason sends the user to edit their profile
                    // and labels the button for a photo change; any other case opens the charm
                    // test and labels it as a retest.
                    if (AppConfig2.isCharmTestFailed && AppConfig2.failReason != 0) {
                        requireView().findViewById<PayButton>(R.id.payButton)
                            .onPayClickListener = object : PayButton.OnPayClickListener {
                                override fun onPayShow() {
                                }

                                override fun onPayHide() {
                                }

                                override fun onPaySuccess() {
                                }

                                override fun interceptPayClick(): Boolean {
                                    ActivityNavigator.openEditProfileDefault(mContext)
                                    if (readType == 1) {
                                        MarkReporter.StatsReporterHolder.getInstance().report(
                                            ActionCodes.codeSixHundred,
                                            199,
                                            ""
                                        )
                                    }
                                    return true
                                }
                            }
                        requireView().findViewById<PayButton>(R.id.payButton).setPayButtonStyle(
                            R.drawable.round_main_red_bg,
                            R.color.white,
                            R.dimen.button_text_size,
                            getString(R.string.string_id_change_photo_re_score)
                        )
                    } else {
                        requireView().findViewById<PayButton>(R.id.payButton)
                            .onPayClickListener = object : PayButton.OnPayClickListener {
                                override fun onPayShow() {
                                }

                                override fun onPayHide() {
                                }

                                override fun onPaySuccess() {
                                }

                                override fun interceptPayClick(): Boolean {
                                    ActivityNavigator.openCharm(mContext, false, 3)
                                    if (readType == 1) {
                                        MarkReporter.StatsReporterHolder.getInstance().report(
                                            ActionCodes.codeSixHundred,
                                            198,
                                            ""
                                        )
                                    }
                                    return true
                                }
                            }
                        requireView().findViewById<PayButton>(R.id.payButton).setPayButtonStyle(
                            R.drawable.round_main_red_bg,
                            R.color.white,
                            R.dimen.button_text_size,
                            getString(R.string.string_id_re_score)
                        )
                    }
                } else {
                    val payButton = requireView().findViewById<PayButton>(R.id.payButton)
                    payButton.setVisibility(View.GONE)
                }
                // The empty-state hint text differs by list kind: hint1 for readType 1, hint2 for
                // readType 2.
                requireView().findViewById<TextView>(R.id.tv_not_content_content)
                    .setText(R.string.string_id_high_score_not_content_hint1)
            } else {
                val payButton = requireView().findViewById<PayButton>(R.id.payButton)
                payButton.setVisibility(View.GONE)
                requireView().findViewById<TextView>(R.id.tv_not_content_content)
                    .setText(R.string.string_id_high_score_not_content_hint2)
            }
        }
    }

    /**
     * Paging on reaching the bottom is allowed only for readType 2 or VIP users, and the footer is
     * added only for them.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val rv_read_user = requireView().findViewById<ScrollOverRecyclerView>(R.id.rv_read_user)
        rv_read_user.layoutManager = StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL)
        adapter = HighReadUserAdapter(mContext, readType, this.userList)
        requireView().findViewById<ScrollOverRecyclerView>(R.id.rv_read_user).adapter = adapter
        requireView().findViewById<ScrollOverRecyclerView>(R.id.rv_read_user).setOnLastItemTouchBottomListener(
            object : ScrollOverRecyclerView.OnLastItemTouchBottomListener {
                override fun onReachBottom() {
                    if (readType == 2 || AppConfig2.isVip) {
                        // A trailing "more_user_key" item marks the end of pageable data, so no
                        // further page is requested once it is last.
                        if (userList.size == 0 || userList[userList.size - 1].userKey != "more_user_key") {
                            loadNextPage()
                            updateFooterState(true)
                        }
                    }
                }
            })
        var ll_not_content = requireView().findViewById<LinearLayout>(R.id.ll_not_content)
        ll_not_content?.let {
            // Places the empty-state panel half a screen width down from the top of its parent.
            ll_not_content.setY(PhoneUtils.getScreenWidth(mContext) / 2f)
        }
        if (readType == 2 || AppConfig2.isVip) {
            addLoadingFooter()
        }
        updatePayButton()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return View.inflate(mContext, R.layout.fragment_high_score_user_layout, null)
    }

    /**
     * With isLoading true the animation shows and the footer text is hidden; otherwise the
     * animation is hidden and the text shows only when userList is empty. INVISIBLE keeps the
     * footer's height, so the footer does not jump.
     */
    private fun updateFooterState(isLoading: Boolean) {
        if (adapter?.footerView != null) {
            val myLottieAnimationView = adapter?.footerView!!.findViewById<MyLottieAnimationView>(R.id.myLottieAnimationView)
            val tv_not_content = adapter?.footerView!!.findViewById<TextView>(R.id.tv_not_content)
            if (isLoading) {
                myLottieAnimationView.visibility = View.VISIBLE
                tv_not_content.visibility = View.INVISIBLE
            } else {
                myLottieAnimationView.visibility = View.INVISIBLE
                if (userList.size == 0) {
                    tv_not_content.visibility = View.VISIBLE
                } else {
                    tv_not_content.visibility = View.INVISIBLE
                }
            }
        }
    }

    /**
     * Runs after each successful page merge. It may insert the super-show marker, rebuilds or
     * removes the header from batch.count, toggles the empty-state panel, refreshes the adapter
     * and may start the one-time guide.
     */
    private fun showHeadView(batch: Snapshot.Batch) {
        if (readType == 1) {
            val viewSuperProps = AppConfig2.superShowState
            val superItem = AppConfig.findMallProps(3)
            // Checking the first item keeps the marker from being inserted twice when later pages
            // arrive; a page-1 reload clears the list, so the marker is added again.
            if (viewSuperProps == AppConfig.stateOne && superItem != null && (userList.size == 0 || userList[0].userKey != "super_show_key")) {
                val item = Item()
                item.userKey = "super_show_key"
                userList.add(0, item)
            }
        }
        // A count of zero or less removes any earlier header.
        if (batch.count > 0) {
            val view = View.inflate(context, R.layout.layout_head_out_time_user, null)
            val params =
                StaggeredGridLayoutManager.LayoutParams(
                    StaggeredGridLayoutManager.LayoutParams.MATCH_PARENT,
                    StaggeredGridLayoutManager.LayoutParams.WRAP_CONTENT
                )
            params.isFullSpan = true
            params.bottomMargin = resources.getDimension(R.dimen.basic_activity_margin2).toInt()
            view.layoutParams = params
            adapter?.headerView = view
            val iv_avatar1 = view.findViewById<ImageView>(R.id.iv_avatar1)
            val iv_avatar2 = view.findViewById<ImageView>(R.id.iv_avatar2)
            val iv_avatar3 = view.findViewById<ImageView>(R.id.iv_avatar3)
            val tv_hint = view.findViewById<TextView>(R.id.tv_hint)
            val headList = listOf(iv_avatar1, iv_avatar2, iv_avatar3)
            val avatarSize = mContext.resources.getDimension(R.dimen.dp100).toInt()
            // headList holds three views, so extras must have at most three entries, each
            // with at least one avator entry. A fourth entry would throw
            // IndexOutOfBoundsException.
            batch.extras.forEachIndexed { index, headExtra ->
                ImageLoader.loadUrlBlur(
                    mContext,
                    ImageHelper.getThumbUrl(headExtra.avator[0]),
                    headList[index],
                    avatarSize,
                    R.drawable.middle_top_round_rect_background
                )
            }

            // Above 9999 the hint shows a capped text, from 6 to 9999 it includes the number, and
            // at 5 or below it shows no number; for example 42 gives the numbered text and 3 gives
            // the text without a number.
            if (batch.count > 5) {
                if (batch.count > 9999) {
                    tv_hint.text = "超过24小时的9999+个小可爱"
                } else {
                    tv_hint.text = "超过24小时的${batch.count}个小可爱"
                }
            } else {
                tv_hint.text = "超过24小时的个小可爱"
            }

            view.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (readType == 1) {
                        MarkReporter.StatsReporterHolder.getInstance()
                            .report(ActionCodes.codeSixHundred, 197, "")
                    } else {
                        MarkReporter.StatsReporterHolder.getInstance()
                            .report(ActionCodes.codeSixHundred, 201, "")
                    }
                    // After a failed charm test, the click shows a popup that sends the user to
                    // the charm test; otherwise it opens VIP payment with source 3 for readType 1
                    // and 4 for readType 2.
                    if (AppConfig2.isCharmTestFailed) {
                        PopupHelper.showCoverPopup(
                            mContext,
                            object : View.OnClickListener {
                                override fun onClick(v: View?) {
                                    PopupHelper.dismiss()
                                    ActivityNavigator.openCharmDefault(mContext)
                                }
                            },
                            mContext.getString(R.string.string_id_vip_pay_warning),
                            "",
                            "开始魅力测试",
                            R.mipmap.popup_window_fail_cover,
                            requireView().findViewById<ScrollOverRecyclerView>(R.id.rv_read_user)
                        )
                    } else {
                        ActivityNavigator.openVipPay(
                            mContext,
                            2005,
                            if (readType == 1) 3 else 4
                        )
                    }
                }
            })
        } else {
            adapter?.headerView = null
        }

        // A list that holds only the "more_user_key" marker counts as empty, just like an empty
        // list.
        if (userList.size == 0 || (userList.size == 1 && userList[userList.size - 1].userKey == "more_user_key")) {
            var ll_not_content = this.view?.findViewById<LinearLayout>(R.id.ll_not_content)
            ll_not_content?.visibility = View.VISIBLE
        } else {
            var ll_not_content = this.view?.findViewById<LinearLayout>(R.id.ll_not_content)
            ll_not_content?.visibility = View.GONE
        }
        adapter?.notifyDataSetChanged()
        if (mContext is MainTabActivity) {
            val mainTouchLayout = (mContext as MainTabActivity).findViewById<MainTouchLayout>(R.id.mainTouchLayout)
            if (mainTouchLayout.currentFragment is HighScoreFragment) {
                if (readType == 1 && AppConfig2.isShowHighScoreGuide && !AppConfig2.isVip && userList.size > 0) {
                    // Picks the largest index that is a multiple of 3: size 7 gives 6, size 5
                    // gives 3, size 1 gives 0.
                    val maxIndex = userList.indices.step(3).last()
                    if (maxIndex >= 0) {
                        requireView().findViewById<ScrollOverRecyclerView>(R.id.rv_read_user).smoothScrollToPosition(maxIndex)
                        requireView().findViewById<ScrollOverRecyclerView>(R.id.rv_read_user)
                            .postDelayed(object : Runnable {
                                override fun run() {
                                    AppConfig2.isShowHighScoreGuide = false
                                    // Checked again because, during the delay, the view may be
                                    // destroyed, the tab switched or the list shortened by a
                                    // reload.
                                    if (view != null && maxIndex < userList.size && (mContext as MainTabActivity).findViewById<MainTouchLayout>(R.id.mainTouchLayout).currentFragment is HighScoreFragment) {
                                        val item = userList[maxIndex]
                                        // With a header set, the holder is looked up one position
                                        // later, treating the header as the first adapter
                                        // position.
                                        val view = if (adapter?.headerView != null) {
                                            requireView().findViewById<ScrollOverRecyclerView>(R.id.rv_read_user)?.findViewHolderForAdapterPosition(maxIndex + 1)
                                        } else {
                                            requireView().findViewById<ScrollOverRecyclerView>(R.id.rv_read_user)?.findViewHolderForAdapterPosition(maxIndex)
                                        }
                                        view?.let {
                                            PopupHelper.showUserTime(mContext, item, view.itemView, true)
                                        }
                                    }
                                }
                            }, 500)
                    }
                }
            }
        }
    }

    override fun onMessageReceived(msg: Message) {
        when (msg.what) {
            1067 -> {
                if (mContext is MainTabActivity) {
                    (mContext as MainTabActivity).refreshUserState()
                    (mContext as MainTabActivity).refreshTabViews()
                }
            }
            // A null payload is treated as an empty batch, so the loading flag and footer are
            // still reset.
            1073 -> {
                if (msg.obj == null) {
                    msg.obj = Snapshot.Batch()
                }
                val users = msg.obj as Snapshot.Batch
                // pageNum equals 1 only for a fresh load, so the old items are dropped before the
                // new page is appended; later pages append.
                if (pageNum == 1) {
                    this.userList.clear()
                }
                this.userList.addAll(users.pages)
                // Must run before the report below, which reads the empty-state visibility that
                // showHeadView sets.
                showHeadView(users)
                if (readType == 1) {
                    val jsonObject = JsonObject()
                    jsonObject.addProperty("state", if (AppConfig2.isVip) 1 else 2)
                    val ll_not_content = view?.findViewById<LinearLayout>(R.id.ll_not_content)
                    var haveRetestButton: Int
                    // haveRetestButton is 2 when the empty state and pay button are both visible
                    // and the retest conditions hold, 1 when the button is visible but the
                    // conditions no longer hold, and 3 in all other cases.
                    if (ll_not_content != null && ll_not_content.visibility == View.VISIBLE) {
                        val payButton = requireView().findViewById<PayButton>(R.id.payButton)
                        haveRetestButton = if (payButton.visibility == View.VISIBLE) {
                            if (AppConfig2.charmTestState != 1 && AppConfig2.retestSwitch == 1) {
                                2
                            } else {
                                1
                            }
                        } else {
                            3
                        }
                    } else {
                        haveRetestButton = 3
                    }
                    jsonObject.addProperty("haveRetestButton", haveRetestButton)
                    // Reports 1 when a popup is showing and 2 when none is.
                    jsonObject.addProperty("isShowGuide", if (!PopupHelper.isShowing()) 2 else 1)
                    MarkReporter.StatsReporterHolder.getInstance()
                        .report(ActionCodes.codeSixHundred, 169, jsonObject.toString())
                } else {
                    val jsonObject = JsonObject()
                    jsonObject.addProperty("state", if (!AppConfig2.isVip) 2 else 1)
                    MarkReporter.StatsReporterHolder.getInstance()
                        .report(ActionCodes.codeSixHundred, 200, jsonObject.toString())
                }

                loading = false
                updateFooterState(false)
            }
            // Failure ends the request without changing userList; pageNum keeps its advanced
            // value.
            1074 -> {
                if (msg.obj is String) {
                    ToastUtil.showToast(mContext, msg.obj.toString())
                }
                loading = false
                updateFooterState(false)
            }
            // Shows only the toast; the loading flag and footer are left as they are.
            1068 -> {
                if (msg.obj is String) {
                    ToastUtil.showToast(mContext, msg.obj.toString())
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
