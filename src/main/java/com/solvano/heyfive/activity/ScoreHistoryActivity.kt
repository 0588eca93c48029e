/*
 * Shows a user's charm score history in a RecyclerView. onCreate wires the adapter to the shared
 * scoreItems list and starts a single fetch. The result comes back through the activity's own
 * handler into handleMessage: code 1027 carries the history data and code 1028 carries an error
 * text shown as a toast.
 */
package com.solvano.heyfive.activity

import android.os.Bundle
import android.os.Message
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.net.message.CharmHistoryMessage
import com.solvano.base.util.ToastUtil
import com.solvano.heyfive.R
import com.solvano.heyfive.adapter.ConversationDecoration
import com.solvano.heyfive.adapter.ScoreHistoryAdapter
import com.solvano.heyfive.util.ApiRequests

class ScoreHistoryActivity : BaseActivity() {
    /**
     * The adapter holds this same list. Rows are appended to it and then notifyDataSetChanged is
     * called, rather than a new list being handed over.
     */
    private val scoreItems = ArrayList<CharmHistoryMessage.HistoryData.CharmHistory>()
    private lateinit var scoreHistoryAdapter: ScoreHistoryAdapter

    override fun handleMessage(msg: Message) {
        when (msg.what) {
            1027 -> {
                val value = msg.obj
                if (value is CharmHistoryMessage.HistoryData) {
                    // New items are appended after any existing ones. The list is never cleared in
                    // this class.
                    for (context in value.items) {
                        scoreItems.add(context)
                    }
                    scoreHistoryAdapter.notifyDataSetChanged()

                }
            }

            1028 -> {
                if (msg.obj is String) ToastUtil.showToast(getActivity(), msg.obj.toString())
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_score_history)
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            onBackPressed()
        }

        findViewById<RecyclerView>(R.id.rv_score).layoutManager = LinearLayoutManager(getActivity())
        scoreHistoryAdapter = ScoreHistoryAdapter(getActivity(), scoreItems)
        findViewById<RecyclerView>(R.id.rv_score).adapter = scoreHistoryAdapter
        findViewById<RecyclerView>(R.id.rv_score).addItemDecoration(
            ConversationDecoration(
                resources.getDimension(R.dimen.basic_activity_margin2).toInt()
            )
        )
        // Called after the adapter is assigned, so the lateinit scoreHistoryAdapter is set by the
        // time the 1027 result is handled.
        ApiRequests.fetchCharmHistory(getActivity(), getHandler())

    }
}
