/*
 * Shows the users stored for one saved filter, chosen by the "intent_model_id" extra, and lets the
 * user pay to run the filter again. onCreate loads the filter from FilterRepository, binds its
 * users, title and price to the views, and requests a question; nothing is bound when no filter
 * matches the id. Replies arrive in handleMessage: 1041 replaces the list and saves it through
 * updateUserList, 1043 adds a two-answer question as the adapter's footer, and 1042 and 1044 show
 * errors. MarkReporter receives events when the refilter price is shown, when a question is shown
 * or answered, and on one kind of failure.
 */
package com.solvano.heyfive.activity

import android.graphics.Color
import android.os.Bundle
import android.os.Message
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.net.message.CacheRequest3
import app.net.message.CacheUpdate2
import app.net.common.Item
import com.blankj.utilcode.util.ToastUtils
import com.google.gson.JsonObject
import com.solvano.base.util.StatusBarUtil
import com.solvano.base.util.ToastUtil
import com.solvano.heyfive.DialogUtil
import com.solvano.heyfive.R
import com.solvano.heyfive.adapter.FilterDetailsAdapter
import com.solvano.heyfive.bean.UserBean
import com.solvano.heyfive.config.ActionCodes
import com.solvano.heyfive.config.AppConfig
import com.solvano.heyfive.db.FilterRepository
import com.solvano.heyfive.util.ApiRequests
import com.solvano.heyfive.util.MarkReporter
import com.solvano.heyfive.util.PhoneUtils

class FilterDetailsActivity : BaseActivity() {
    private val users = ArrayList<UserBean>()
    private lateinit var adapter: FilterDetailsAdapter
    /**
     * Defaults to 0 when the intent has no "intent_model_id" extra.
     */
    private var filterId = 0
    /**
     * Copied out of the local filter bean so the 1042 branch can report the title later.
     */
    private var filterTitle = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_filter_details)
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            onBackPressed()
        }

        filterId = intent.getIntExtra("intent_model_id", 0)
        val bean = FilterRepository.findFilterByModelId(filterId)
        if (bean != null) {
            // The adapter is built on this same list instance, so later changes to users show
            // after notifyDataSetChanged.
            bean.userList.let { users.addAll(it) }
            filterTitle = bean.title
            adapter = FilterDetailsAdapter(context, bean.title, users)
            findViewById<RecyclerView>(R.id.rv_user).layoutManager = LinearLayoutManager(context)
            findViewById<RecyclerView>(R.id.rv_user).adapter = adapter
            findViewById<TextView>(R.id.tv_title).text = bean.title
            // Refiltering takes two taps: this one swaps the refilter text for the pay panel
            // showing newPrice, and tapping the panel swaps them back and may start the request.
            findViewById<TextView>(R.id.tv_refilter).setOnClickListener {
                findViewById<TextView>(R.id.tv_refilter).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_pay_token).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_pay_num).text = bean.newPrice.toString()

                val props = JsonObject().apply {
                    addProperty("filter", bean.title)
                    addProperty("price", bean.newPrice)
                }
                // Reports the filter title and its price when the pay panel is shown.
                MarkReporter.getInstance().reportPurchase(ActionCodes.codeFourHundred, 50, props.toString())
            }
            findViewById<LinearLayout>(R.id.ll_pay_token).setOnClickListener {
                findViewById<TextView>(R.id.tv_refilter).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_pay_token).visibility = View.GONE

                // The fetch is only sent when PhoneUtils.checkChatQuota returns true for the
                // filter's price; otherwise the views are reset and nothing is requested.
                if (PhoneUtils.checkChatQuota(context, bean.newPrice))
                    ApiRequests.fetchFilteredUsers(context, filterId, mHandler)
            }
            // The same 2 is passed as the first argument of submitAnswer when the question is
            // answered.
            ApiRequests.fetchQuestion(context, 2, "", mHandler)
        }
    }

    override fun onStart() {
        super.onStart()
        StatusBarUtil.setStatusBarColor2(context, Color.WHITE, true)
    }

    override fun handleMessage(msg: Message) {
        when(msg.what) {
            // refreshed user list for this filter
            1041 -> {
                val obj = msg.obj
                if (obj is CacheUpdate2.CacheBatch) {
                    // The entries are converted and saved first; a null result means the filter no
                    // longer exists, and the list on screen is then left as it is.
                    val list = updateUserList(obj.entries)
                    if (list != null) {
                        // Clears and refills the existing list instead of replacing it, since the
                        // adapter keeps a reference to this instance.
                        users.clear()
                        users.addAll(list)
                        adapter.notifyDataSetChanged()
                    }
                }
            }

            // refilter request failed
            1042 -> {
                if (msg.obj is String) {
                    // When arg1 equals AppConfig.pushTypeGift, the error is shown as a crouton and
                    // a report with isRepeatFilter set to true is sent; any other arg1 gets a
                    // short toast.
                    if (msg.arg1 == AppConfig.pushTypeGift) {
                        DialogUtil.showCroutonNoti(this, msg.obj.toString(), false, null)
                        MarkReporter.getInstance().report(ActionCodes.codeFourHundred, 89,
                            JsonObject().apply {
                                addProperty("filter", filterTitle)
                                addProperty("isRepeatFilter", true)
                            }.toString()
                        )
                    } else {
                        ToastUtils.showShort(msg.obj.toString())
                    }
                }
            }

            // question loaded
            1043 -> {
                val obj = msg.obj
                if (obj is CacheRequest3.Options) {
                    if (obj is CacheRequest3.Options) {
                        showStochasticQuestion(obj.item)
                        adapter.notifyDataSetChanged()
                    }
                }
            }

            // question request failed
            1044 -> {
                if (msg.obj is String) {
                    ToastUtil.showToast(context, msg.obj.toString())
                }
            }
        }
    }

    /**
     * Looks the filter up again by filterId, replaces its userList with the converted items and
     * saves it, returning that same list, or null when no filter has this id.
     */
    private fun updateUserList(items: kotlin.Array<Item>): ArrayList<UserBean>? {
        val bean = FilterRepository.findFilterByModelId(filterId)
        if (bean != null) {
            val list = FilterRepository.toUserBeans(items)
            bean.userList = list
            FilterRepository.saveFilter(bean)
            return list
        }
        return null
    }

    /**
     * Builds a full-width footer showing page.key as the question and page.name and page.path as
     * the two answers, then reports that the question was shown.
     */
    private fun showStochasticQuestion(page: CacheRequest3.Options.Page) {
        val answer = View.inflate(context, R.layout.layout_answer, null)
        val param = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        answer.layoutParams = param
        adapter.setFootView(answer)

        val qTitle = answer.findViewById<TextView>(R.id.tv_question_title)
        val tv1 = answer.findViewById<TextView>(R.id.tv_answer1)
        val tv2 = answer.findViewById<TextView>(R.id.tv_answer2)
        qTitle.text = page.key
        tv1.text = page.name
        tv2.text = page.path

        // The tapped answer is sent as choice 1 or 2 with page.type and no handler, so no reply is
        // processed; the footer is removed at once.
        tv1.setOnClickListener {
            ApiRequests.submitAnswer(context, 2, page.type, 1, null)
            adapter.clearFootView()
            adapter.notifyDataSetChanged()

            MarkReporter.getInstance().report(ActionCodes.codeFourHundred, 53, JsonObject().apply {
                addProperty("question", page.key)
                addProperty("answer", tv1.text.toString())
            }.toString())
        }
        tv2.setOnClickListener {
            ApiRequests.submitAnswer(context, 2, page.type, 2, null)
            adapter.clearFootView()
            adapter.notifyDataSetChanged()

            MarkReporter.getInstance().report(ActionCodes.codeFourHundred, 53, JsonObject().apply {
                addProperty("question", page.key)
                addProperty("answer", tv2.text.toString())
            }.toString())
        }

        // Runs once for each question that is shown, separately from the answer reports.
        MarkReporter.getInstance().report(ActionCodes.codeFourHundred, 52, JsonObject().apply {
            addProperty("question", page.key)
        }.toString())
    }
}
