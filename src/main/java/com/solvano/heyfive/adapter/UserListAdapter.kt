/*
 * Binds users into rows of avatar, nickname and check mark, in one of two modes set by the public
 * editable flag. In normal mode a tap opens the user's profile. In edit mode a tap toggles the
 * user in checkedUsers, rebinds that row and asks a hosting HighScoreDetailsActivity to refresh
 * its delete button. The host reads checkedUsers to know which users to remove.
 */
package com.solvano.heyfive.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.net.common.Item
import com.solvano.base.util.ImageLoader
import com.solvano.heyfive.R
import com.solvano.heyfive.activity.HighScoreDetailsActivity
import com.solvano.heyfive.config.AppConfig
import com.solvano.heyfive.util.ActivityNavigator
import com.solvano.heyfive.util.ImageHelper

/**
 * Rows of a high-score list: avatar and nickname. A tap opens the profile; while editable it
 * checks or unchecks the row instead, and the host refreshes its delete button.
 */
class UserListAdapter(private val mContext: Context, private val userList: ArrayList<Item>) : RecyclerView.Adapter<UserListAdapter.MyViewHolder>() {

    /**
     * Changing this does not rebind the rows; the host must notify the adapter so the check marks
     * appear or hide.
     */
    var editable = false
    /**
     * Matched with contains and remove, so it relies on Item equality; nothing here clears it when
     * editing ends.
     */
    val checkedUsers = ArrayList<Item>()

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val user = userList[position]
        // Only the first avatar URL is shown, and a user without one passes an empty string to the
        // thumbnail helper.
        val avatar = if (user.avator.isNotEmpty()) user.avator[0] else ""
        ImageLoader.loadUrl(mContext, ImageHelper.getThumbUrl(avatar), holder.avatarView, AppConfig.defaultAvatarRes)
        holder.nameView.text = user.nickname
        holder.checkView.visibility = if (editable) View.VISIBLE else View.GONE
        holder.checkView.isSelected = checkedUsers.contains(user)
        holder.itemView.setOnClickListener {
            if (editable) {
                // remove returns false when the user was not checked, so one tap adds the user and
                // the next tap removes them.
                if (!checkedUsers.remove(user)) {
                    checkedUsers.add(user)
                }
                // Uses the position captured when the row was bound.
                notifyItemChanged(position)
                (mContext as? HighScoreDetailsActivity)?.refreshDeleteButton()
            } else {
                ActivityNavigator.openUserProfile(mContext, user.userKey)
            }
        }
    }

    override fun getItemCount(): Int {
        return userList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        // Inflated without a parent, so the row root's XML layout params are not resolved against
        // the RecyclerView.
        val view = View.inflate(mContext, R.layout.item_user_list, null)
        return MyViewHolder(view)
    }

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val avatarView: ImageView = itemView.findViewById(R.id.iv_avatar)
        val nameView: TextView = itemView.findViewById(R.id.tv_name)
        val checkView: ImageView = itemView.findViewById(R.id.iv_check)
    }
}
