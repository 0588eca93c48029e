/*
 * Binds Item entries to rows that show the first avatar's thumbnail and the nickname. Like the
 * bill list, each row's tag holds its adapter position set at bind time. The single listener
 * attached in onCreateViewHolder reads that tag to report clicks through BlackItemClickCallback.
 */
package com.solvano.heyfive.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.net.common.Item
import com.solvano.base.util.ImageLoader
import com.solvano.heyfive.R
import com.solvano.heyfive.util.ImageHelper
import java.util.ArrayList

class BlackListAdapter(
    private val mContext: Context,
    private val blackList: ArrayList<Item>,
    private var onClickCallback: BlackItemClickCallback
) : RecyclerView.Adapter<BlackListAdapter.MyViewHolder>() {

    /**
     * 重写onCreateViewHolder方法，返回一个自定义的ViewHolder
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view: View = LayoutInflater.from(mContext).inflate(R.layout.item_black_list, parent, false)
        val holder = MyViewHolder(view)
        view.setOnClickListener(BlackClickListener())
        return holder
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val black = blackList[position]
        holder.itemView.tag = position
        // Reads avator[0], so every item needs at least one avatar entry; the thumbnail URL comes
        // from ImageHelper.getThumbUrl.
        ImageLoader.loadUrlSimple(mContext, ImageHelper.getThumbUrl(black.avator[0]), holder.avatarView)
        holder.nameView.text = black.nickname
    }

    override fun getItemCount(): Int {
        return blackList.size
    }


    class MyViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        var avatarView: ImageView = itemView.findViewById(R.id.ivAvatar)
        var nameView: TextView = itemView.findViewById(R.id.tvName)
    }

    interface BlackItemClickCallback{
        fun onItemClick(view: View, position: Int)
    }

    inner class BlackClickListener: View.OnClickListener{
        override fun onClick(view: View?) {
            // view is the row's itemView, whose tag holds the Int position written during binding.
            onClickCallback.onItemClick(view!!,view.tag as Int)
        }
    }

}
