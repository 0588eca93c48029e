/*
 * Shows charm score history entries as rows with an avatar, the score and a date. The adapter
 * keeps a reference to the caller's ArrayList and reads it by position on each bind. Rows
 * therefore reflect that list's contents once the caller notifies the adapter.
 */
package com.solvano.heyfive.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.net.message.CharmHistoryMessage
import com.solvano.base.util.ImageLoader
import com.solvano.heyfive.R
import com.solvano.heyfive.config.AppConfig
import com.solvano.heyfive.util.ImageHelper
import com.solvano.heyfive.util.PhoneUtils

class ScoreHistoryAdapter(private val mContext: Context, private val charmHistoryList: java.util.ArrayList<CharmHistoryMessage.HistoryData.CharmHistory>) : RecyclerView.Adapter<ScoreHistoryAdapter.MyViewHolder>() {

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val charmHistory = charmHistoryList[position]
        // AppConfig.defaultAvatarRes is passed as the default image resource for the avatar load.
        ImageLoader.loadUrl(mContext, ImageHelper.getFullUrl(charmHistory.avator), holder.avatarView, AppConfig.defaultAvatarRes)
        holder.scoreView.text = charmHistory.score.toString()
        // The entry time is in seconds and is scaled to milliseconds before formatting.
        holder.dateView.text = PhoneUtils.formatDate(charmHistory.time * 1000L)
    }

    override fun getItemCount(): Int {
        return charmHistoryList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        // Inflated with no root, so the row gets its layout params from the RecyclerView's layout
        // manager, not from the layout root's attributes.
        val view = View.inflate(mContext, R.layout.item_score_history, null)
        return MyViewHolder(view)
    }


    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val avatarView: ImageView = itemView.findViewById(R.id.iv_avatar)
        val scoreView: TextView = itemView.findViewById(R.id.tv_score)
        val dateView: TextView = itemView.findViewById(R.id.tv_date)
    }
}
