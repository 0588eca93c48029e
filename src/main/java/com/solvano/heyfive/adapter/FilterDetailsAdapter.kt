/*
 * Lists UserBean cards for a filter named by title, optionally followed by one footer view. Type 0
 * is a user card and type 1 is the footer, which is only reported at index userList.size while
 * footView is set. Clicking a card opens that user's profile and reports the user key with the
 * filter title. Changing the footer does not notify the adapter, so the item count only changes on
 * the caller's next refresh.
 */
package com.solvano.heyfive.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.solvano.base.util.ImageLoader
import com.solvano.heyfive.R
import com.solvano.heyfive.bean.UserBean
import com.solvano.heyfive.config.ActionCodes
import com.solvano.heyfive.util.ActivityNavigator
import com.solvano.heyfive.util.ImageHelper
import com.solvano.heyfive.util.MarkReporter
import com.solvano.heyfive.util.PhoneUtils

class FilterDetailsAdapter(mContext: Context, title: String, userList: ArrayList<UserBean>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val context: Context = mContext
    private val title: String = title
    private val userList: ArrayList<UserBean> = userList
    private var footView: View? = null

    /**
     * The footer adds one extra row after all users. With 10 users and a footer, the count is 11.
     */
    override fun getItemCount(): Int {
        return if (footView != null) userList.size + 1 else userList.size
    }

    override fun getItemViewType(position: Int): Int {
        return if (footView != null && position == userList.size) {
            1
        } else {
            0
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The footer holder is anonymous and fails this check, so it is never bound.
        if (holder is MyViewHolder) {
            val userBean = userList.get(position)
            if (userBean.avator != null && !userBean.avator.isEmpty()) {
                // Only the first avatar entry is shown. When the list is null or empty, the
                // placeholder is shown instead.
                ImageLoader.loadUrlWithDefaultSize(context, ImageHelper.getFullUrl(userBean.avator[0] as String), holder.getAvatar(), R.drawable.middle_round_rect_grey)
            } else {
                holder.getAvatar().setImageResource(R.drawable.middle_round_rect_grey)
            }
            holder.getName().setText(userBean.nickname)
            val career = PhoneUtils.getCareerName(context, userBean.industry, userBean.career)
            // Builds four lines: age, province with city, career, and constellation, each with its
            // fixed suffix. Age 25 gives a first line of "25岁".
            val local = userBean.age.toString() + "岁\n" + userBean.province + " " + userBean.city + "\n" + career + "\n" + userBean.constellation + "座"
            holder.getLocal().setText(local)

            holder.itemView.setOnClickListener {
                //跳转到用户资料
                ActivityNavigator.openUserProfile(context, userBean.userKey)

                // report the user click
                val jsonObject = JsonObject()
                jsonObject.addProperty("userid", userBean.userKey)
                jsonObject.addProperty("filter", title)
                MarkReporter.getInstance().report(ActionCodes.codeFourHundred, 49, jsonObject.toString())
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewHolder: RecyclerView.ViewHolder

        if (viewType == 1) {
            // Only reached while footView is set, because getItemViewType returns 1 only in that
            // case.
            viewHolder = object : RecyclerView.ViewHolder(footView!!) {

            }
        } else {
            val itemView = View.inflate(context, R.layout.item_filter_details, null)
            viewHolder = MyViewHolder(itemView)
        }
        return viewHolder
    }

    fun getContext(): Context {
        return context
    }

    fun getTitle(): String {
        return title
    }

    /**
     * Replaces any earlier footer. A holder already created keeps the old view until it is
     * recreated.
     */
    fun setFootView(footView: View) {
        this.footView = footView
    }

    fun clearFootView() {
        this.footView = null
    }

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val avatar: ImageView = itemView.findViewById(R.id.iv_avatar)
        private val name: TextView = itemView.findViewById(R.id.tv_name)
        private val local: TextView = itemView.findViewById(R.id.tv_local)

        init {
            // MarginLayoutParams is needed to carry the bottom margin. It gives each card full
            // width and a fixed dp130 height.
            val layoutParams = ViewGroup.MarginLayoutParams(-1, itemView.resources.getDimension(R.dimen.dp130).toInt())
            layoutParams.bottomMargin = itemView.resources.getDimension(R.dimen.basic_activity_margin).toInt()
            itemView.setLayoutParams(layoutParams)
        }

        fun getAvatar(): ImageView {
            return avatar
        }

        fun getLocal(): TextView {
            return local
        }

        fun getName(): TextView {
            return name
        }
    }

}
