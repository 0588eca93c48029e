/*
 * Shows one daily report, fetched by the id from the intent, with a paged three-column grid of
 * user-wall items below it and a button for buying a prop. ApiRequests calls post their results to
 * ReportHandler, which updates this activity's fields and views. The first page also fills the
 * header through showReport, which either sets up the start button through updateStartState or
 * shows the guide and upload buttons. The paging fields page, loading and noMoreData are shared by
 * loadNextPage, the scroll listener and the handler, and loading keeps a second request from
 * starting while one is pending.
 */
package com.solvano.heyfive.activity

import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.ToastUtils
import com.solvano.base.util.DimenUtils
import com.solvano.base.widget.TataGridLayoutManager
import com.solvano.heyfive.DialogUtil
import com.solvano.heyfive.R
import com.solvano.heyfive.adapter.UserWallAdapter
import com.solvano.heyfive.bean.MallPropsBean
import com.solvano.heyfive.config.ActionCodes
import com.solvano.heyfive.config.AppConfig
import com.solvano.heyfive.config.AppConfig2
import com.solvano.heyfive.util.ActivityNavigator
import com.solvano.heyfive.util.ApiRequests
import com.solvano.heyfive.util.ApiUrls
import com.solvano.heyfive.util.MarkReporter
import com.solvano.heyfive.util.PhoneUtils

import kotlinx.android.synthetic.main.activity_daily_report.*

import app.net.common.Item
import proto.mall.api.model.MallProps
import app.net.social.PageRequest

import java.lang.ref.WeakReference

import org.json.JSONObject

class DailyReportActivity : BaseActivity() {

    /**
     * Holds the activity only weakly, so pending messages don't keep a closed screen alive; a
     * message that arrives after the activity is collected is dropped.
     */
    class ReportHandler(activity: DailyReportActivity) : Handler() {
        private val weakRef = WeakReference(activity)

        override fun handleMessage(msg: Message) {
            val activity = weakRef.get() ?: return
            super.handleMessage(msg)
            when (msg.what) {
                // a page of the report has been loaded
                1069 -> {
                    // Cleared on success and on failure alike, so loadNextPage can send again.
                    activity.loading = false
                    val item = msg.obj
                    if (item != null && item is PageRequest.Body) {
                        // page was incremented before the request, so a value of 1 means the first
                        // response, the only one that fills the header.
                        if (activity.page == 1) {
                            activity.showReport(item)
                        }
                        // items is asserted non-null, so a body with null items throws here.
                        activity.userWallList.addAll((msg.obj as PageRequest.Body).items!!)
                        if (activity.userWallList.size > 0) {
                            activity.tvUserWallTitle.visibility = View.VISIBLE
                        }
                        activity.adapter.notifyDataSetChanged()
                        // A short page ends paging: 15 items stops further loads, while exactly 21
                        // lets one more request go out.
                        if ((msg.obj as PageRequest.Body).items!!.size < activity.pageSize) {
                            activity.noMoreData = true
                        }
                    } else {
                        // A null result, or one that is not a body, also ends paging.
                        activity.noMoreData = true
                    }
                }
                // loading a page failed
                1070 -> {
                    activity.loading = false
                    // Undoes the increment made in loadNextPage, so the next scroll asks for the
                    // same page again.
                    activity.page--
                    val errorMsg = msg.obj
                    if (errorMsg != null && errorMsg is String) {
                        ToastUtils.showLong(errorMsg.toString())
                    }
                }
                // the super show has been started
                1067 -> {
                    // Closes the dialog opened by showLoadingWithText before submitSuperShowPurchase.
                    activity.dismissLoading()
                    activity.showStartedState()
                }
                // starting the super show failed
                1068 -> {
                    // Also closes the loading dialog on failure; the error appears as a crouton,
                    // not a toast.
                    activity.dismissLoading()
                    val errorMsg = msg.obj
                    if (errorMsg != null && errorMsg is String)
                        DialogUtil.showCroutonNoti(activity, errorMsg.toString(), false, null)
                }
            }
        }
    }

    lateinit var adapter: UserWallAdapter
    /**
     * Backing list shared with the adapter; the handler appends to it and then calls
     * notifyDataSetChanged.
     */
    val userWallList = ArrayList<Item>()
    private lateinit var myHandler: ReportHandler
    /**
     * Used only to detect the last page; 21 items fill seven rows of three.
     */
    val pageSize = 21
    /**
     * The last page number requested, counting from 1; 0 means no request has been sent yet.
     */
    var page = 0
    var loading = false
    var noMoreData = false
    private var dailyReportId = 0
    /**
     * Set from the report's code in showReport: 1, 2 and 4 show the start button and 3 shows the
     * guide and upload buttons. It is also sent as dailyType in the stats event.
     */
    var reportType = 0
    private val typeOne = 1
    private val typeTwo = 2
    private val typeThree = 3
    private val typeFour = 4

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_daily_report)
        dailyReportId = intent.getIntExtra("daily_report_id", 0)
        // A missing or non-positive id closes the screen.
        if (dailyReportId <= 0) {
            finish()
        }
        myHandler = ReportHandler(this)
        val layoutManager = TataGridLayoutManager(this, 3, RecyclerView.VERTICAL, false)
        rvUserWall.layoutManager = layoutManager
        adapter = UserWallAdapter(getActivity(), userWallList)
        rvUserWall.adapter = adapter
        rvUserWall.addItemDecoration(GridSpacingDecoration(getActivity()))
        rvUserWall.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Asks for more only once scrolling settles with the last item visible;
                // loadNextPage ignores the call while a request is pending or paging has ended.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    val lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition()
                    if (lastVisibleItemPosition == userWallList.size - 1) {
                        loadNextPage()
                    }
                }
            }
        })
        myToolbar.setLeftIconClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
                onBackPressed()
            }
        })
        tvGuide.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
                ActivityNavigator.openWebPage(getActivity(), ApiUrls.ServerConfig.getGuideUrl())
                MarkReporter.StatsReporterHolder.getInstance().reportEvent(ActionCodes.dailyReportPage,105,"")
            }
        })
        btUpload.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
                ActivityNavigator.openEditProfileDefault(getActivity())
                MarkReporter.StatsReporterHolder.getInstance().reportEvent(ActionCodes.dailyReportPage,104,"")
            }
        })
        // First request; page becomes 1, so its response fills the header.
        loadNextPage()
    }

    /**
     * Set on the start button after the show starts, so further taps do nothing.
     */
    private object EmptyClickListener: View.OnClickListener {
        override fun onClick(v: View) {
        }
    }

    override fun onResume() {
        super.onResume()
        // AppConfig2.viewMode is global and is read fresh on every resume, not cached, so the
        // visible button moves to its started state once that mode equals viewModeList.
        if (rlStartButton.visibility == View.VISIBLE && AppConfig2.viewMode == AppConfig.viewModeList) {
            showStartedState()
        }
    }

    /**
     * Hides the price, shows the started text dimmed and attaches the no-op listener, so the
     * button cannot start the show again.
     */
    private fun showStartedState() {
        rlPriceLayout.visibility = View.GONE
        tvMain.visibility = View.VISIBLE
        rlStartButton.setBackgroundResource(R.drawable.big_round_rect_red_disable)
        tvMain.text = getString(R.string.string_id_super_show_started)
        tvMain.setTextColor(ContextCompat.getColor(getActivity(), R.color.white_trans_50))
        ivDiscout.visibility = View.GONE
        rlStartButton.setOnClickListener(EmptyClickListener)
    }

    fun loadNextPage() {
        // page is incremented before the call, so the handler's page check sees the number that
        // was requested.
        if (!loading && !noMoreData) {
            ApiRequests.fetchDailyReport(getActivity(), dailyReportId,++page, myHandler)
            loading = true
        }
    }

    /**
     * Forces each cell to a square sized from the screen width and adds a gap only on its right
     * and bottom.
     */
    private class GridSpacingDecoration(context: Context) : RecyclerView.ItemDecoration() {
        private var spacing: Int = DimenUtils.getDimensionPixelSize(context, R.dimen.basic_activity_margin3)
        private var margin: Int = DimenUtils.getDimensionPixelSize(context, R.dimen.basic_activity_margin)
        /**
         * Three cells share the value of ScreenUtils.getScreenWidth() minus two margins and four spacings. For example,
         * 1080, margin 30 and spacing 10 give (1080 - 60 - 40) / 3 = 326.
         */
        private var itemSize = (ScreenUtils.getScreenWidth() - margin* 2 - spacing * 4) / 3

        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            super.getItemOffsets(outRect, view, parent, state)
            val layoutParams = view.layoutParams as RecyclerView.LayoutParams
            // Setting the size here, during layout, replaces whatever size the item's layout
            // declared.
            layoutParams.height = itemSize
            layoutParams.width = itemSize

            // Left and top are zero, so this decoration adds no gap before the first column or
            // above the first row.
            outRect.left = 0
            outRect.right = spacing
            outRect.top = 0
            outRect.bottom = spacing
            view.layoutParams = layoutParams
        }
    }

    private fun updateStartState(mallProps: MallProps) {
        // A propState equal to viewModeList hides the start button; any other value shows it with
        // the start text and wires it for purchase.
        if (mallProps.propState == AppConfig.viewModeList) {
            rlStartButton.visibility = View.GONE
            ivDiscout.visibility = View.GONE
        } else {
            PhoneUtils.instance.reportPropUsage(ActionCodes.dailyReportPage, 125)
            rlStartButton.visibility = View.VISIBLE
            rlStartButton.setBackgroundResource(R.drawable.big_round_rect_red)
            tvMain.text = getString(R.string.string_id_start_super_show)
            // A prop-level isDiscount equal to sortDefault shows the discount badge.
            if (mallProps.isDiscount == AppConfig.sortDefault) {
                ivDiscout.visibility = View.VISIBLE
            } else {
                ivDiscout.visibility = View.GONE
            }
            rlStartButton.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // Taps act only while AppConfig2.viewMode equals viewModeGrid; in any other
                    // mode the click does nothing.
                    if (AppConfig2.viewMode == AppConfig.viewModeGrid) {
                        // With several prices the choice is made on the super show screen;
                        // getMallPropsBean gives null unless propType is 1, which ends in a wait
                        // toast.
                        if (mallProps.prices.size > 1) {
                            val mallPropsBean = getMallPropsBean(mallProps)
                            if (mallPropsBean != null) {
                                ActivityNavigator.openSuperShow(getActivity(), mallPropsBean)
                                PhoneUtils.instance.reportAllMallProps(ActionCodes.dailyReportPage, 128, mallPropsBean)
                            } else {
                                ToastUtils.showShort(R.string.please_wait_a_moment)
                            }
                        } else {
                            // A single price takes two taps: the first reveals the price layout
                            // and logs the offer, and the second checks the quota and submits the
                            // purchase.
                            if (rlPriceLayout.visibility == View.VISIBLE) {
                                // When checkChatQuota returns false, nothing is sent and no dialog
                                // opens; otherwise the handler's start branches close the dialog.
                                if (PhoneUtils.instance.checkChatQuota(getActivity(), mallProps.prices[0].discountPrice)) {
                                    showLoadingWithText(false, getString(R.string.please_wait_a_moment))
                                    ApiRequests.submitSuperShowPurchase(getActivity(), mallProps.prices[0].priceSelectId, myHandler)
                                    PhoneUtils.instance.reportMallPropPriceDto(ActionCodes.dailyReportPage, 127, mallProps.prices[0])
                                }
                            } else {
                                rlStartButton.setBackgroundResource(R.drawable.big_round_rect_black)
                                rlPriceLayout.visibility = View.VISIBLE
                                tvMain.visibility = View.GONE
                                val jsonObject = JSONObject()
                                jsonObject.put("propType", 1)
                                jsonObject.put("priceSelectId", mallProps.prices[0].priceSelectId)
                                jsonObject.put("price", mallProps.prices[0].discountPrice)
                                // reportType is sent as dailyType, so this event carries the
                                // report's code.
                                jsonObject.put("dailyType", reportType)
                                MarkReporter.StatsReporterHolder.getInstance().reportEventExtra(ActionCodes.dailyReportPage, 126, jsonObject.toString())
                            }
                        }
                    }
                }
            })
        }
        // Runs in both view modes and always reads the first price, so prices must not be
        // empty.
        if (mallProps.prices[0].isDiscount == AppConfig.sortDefault) {
            tvOriginalPrice.visibility = View.VISIBLE
            tvCurrentPrice.visibility = View.VISIBLE
            tvCurrentPrice.text = mallProps.prices[0].discountPrice.toString()
            // Only the original price carries the heart symbol, so a discount shows, for example,
            // "50" next to "80" followed by the symbol.
            tvOriginalPrice.text = "${mallProps.prices[0].originalPrice}${AppConfig.heartSymbol}"
        } else {
            tvOriginalPrice.visibility = View.GONE
            tvCurrentPrice.visibility = View.VISIBLE
            tvCurrentPrice.text = mallProps.prices[0].discountPrice.toString()
        }
    }

    private fun showReport(item: PageRequest.Body) {
        tvTitle.text = item.note
        tvContent.text = item.name
        // Only prop type 1 writes the global iconUrl and viewMode, which onResume and the start
        // button read later.
        if (item.detail != null && item.detail!!.propType == 1) {
            AppConfig2.iconUrl = item.detail!!.endTime
            AppConfig2.viewMode = item.detail!!.propState
        }
        reportType = item.code
        // Types 1, 2 and 4 assert that detail is non-null; a code other than 1 to 4 leaves the
        // header buttons as they are.
        if (reportType == typeOne || reportType == typeTwo || reportType == typeFour) {
            updateStartState(item.detail!!)
        } else if (reportType == typeThree) {
            tvGuide.visibility = View.VISIBLE
            btUpload.visibility = View.VISIBLE
            rlStartButton.visibility = View.GONE
            ivDiscout.visibility = View.GONE
        }
    }

    /**
     * Copies the proto MallProps and each of its prices into a MallPropsBean for the super show
     * screen; any propType other than 1 returns null.
     */
    private fun getMallPropsBean(mallProps: MallProps): MallPropsBean? {
        if (mallProps.propType == 1) {
            val mallPropsPriceList = ArrayList<MallPropsBean.MallPropsPriceBean>()
            mallProps.prices.forEach { priceItem ->
                mallPropsPriceList.add(
                        MallPropsBean.MallPropsPriceBean(
                                priceItem.priceSelectId,
                                priceItem.originalPrice,
                                priceItem.discountPrice,
                                priceItem.isDiscount,
                                priceItem.duration
                        )
                )
            }
            return MallPropsBean(
                    mallProps.page, mallProps.propType, mallProps.title, mallProps.description, mallProps.endTime,
                    mallProps.propState, mallProps.isDiscount, mallProps.showStartTime, mallProps.showEndTime, mallPropsPriceList
            )
        }
        return null
    }
}
