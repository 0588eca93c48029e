/*
 * Binds notification items into RecyclerView rows with a title, content, a formatted time and an
 * unread marker. Each bind stores the row's position in the item view's tag, and the click
 * listener made per row reads that tag to call the owner back and record the id as read. Read ids
 * live only in this adapter, and nothing here calls notify, so a clicked row's marker stays until
 * the row is bound again.
 */
package com.solvano.heyfive.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.net.message.NotificationProto
import com.blankj.utilcode.util.TimeUtils
import com.solvano.heyfive.R
import com.solvano.heyfive.config.AppConfig2

/**
 * Unread state comes from comparing each id with AppConfig2.lastReadNotiId and with the ids clicked
 * in this adapter.
 */
class NotiListAdapter(private val context: Context, val notiList: java.util.ArrayList<NotificationProto.NotiListResponse.NotiItem>, private var onClickCallback: OnItemClickCallback) : RecyclerView.Adapter<NotiListAdapter.MyViewHolder>() {
    // Notifications clicked in this session, shown as read
    private val readIds = ArrayList<Int>()

    override fun getItemCount(): Int {
        return notiList.size
    }

    interface OnItemClickCallback {
        fun onItemClick(v: View, position: Int)
    }

    /**
     * One instance is made per view in onCreateViewHolder, so it reads the position from the tag
     * set at the latest bind instead of holding its own.
     */
    inner class ItemClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            // The callback runs before the id is recorded.
            onClickCallback.onItemClick(v!!, v.tag as Int)

            val id = notiList[v.tag as Int].id
            // Only ids above lastReadNotiId are stored; clicking the same row again adds a
            // duplicate, which contains still treats as read.
            if (id > AppConfig2.lastReadNotiId) {
                readIds.add(id)
            }
        }

    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val notiItem = notiList[position]

        holder.itemView.tag = position

        val id = notiItem.id
        // A lastReadNotiId of 0 hides every marker; with 40, id 41 shows the marker until clicked
        // and id 40 never does.
        if (AppConfig2.lastReadNotiId != 0 && id > AppConfig2.lastReadNotiId && !readIds.contains(id)) {
            holder.unreadIcon.visibility = View.VISIBLE
        } else {
            holder.unreadIcon.visibility = View.GONE
        }

        holder.titleView.text = notiItem.title
        holder.contentView.text = notiItem.content
        // The item time is in seconds and is scaled to milliseconds for TimeUtils' default
        // pattern.
        holder.timeView.text = TimeUtils.millis2String(notiItem.time * 1000L)

    }


    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val unreadIcon: ImageView = itemView.findViewById(R.id.ivUnread)
        val titleView: TextView = itemView.findViewById(R.id.tvNotiTitle)
        val contentView: TextView = itemView.findViewById(R.id.tvNotiContent)
        val timeView: TextView = itemView.findViewById(R.id.tvNotiTime)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        // Inflating against the parent with attach false lets the row's root layout attributes
        // resolve against the RecyclerView.
        val view = LayoutInflater.from(context).inflate(R.layout.item_noti_list, parent, false)
        view.setOnClickListener(ItemClickListener())
        return MyViewHolder(view)
    }


}
