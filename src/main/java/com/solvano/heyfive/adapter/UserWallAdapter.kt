/*
 * Shows a list of user avatars, each loading a thumbnail of the user's first avatar URL. Tapping a
 * row opens that user's profile and then logs an action event whose JSON payload carries the user
 * key.
 */
package com.solvano.heyfive.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.net.common.Item
import com.solvano.base.util.ImageLoader
import com.solvano.heyfive.R
import com.solvano.heyfive.config.ActionCodes
import com.solvano.heyfive.config.AppConfig
import com.solvano.heyfive.util.ActivityNavigator
import com.solvano.heyfive.util.ImageHelper
import com.solvano.heyfive.util.MarkReporter
import java.util.ArrayList
import org.json.JSONObject

class UserWallAdapter(val context: Context, private val userList: ArrayList<Item>) : RecyclerView.Adapter<UserWallAdapter.MyViewHolder>() {

    class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val avatarView: ImageView = view.findViewById(R.id.ivUserAvatar)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val itemView: View = LayoutInflater.from(context).inflate(R.layout.item_user_wall, parent, false)
        return MyViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return userList.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val userItem = userList[position]
        // Only index 0 of `avator` is read, so every item needs at least one avatar entry; an
        // empty list throws when the row binds.
        ImageLoader.loadUrlWithDefaultSize(context, ImageHelper.getThumbUrl(userItem.avator[0]), holder.avatarView, AppConfig.defaultRectPictureRes)

        // The listener captures this bind's `userItem`, so a recycled holder reports whichever
        // user was bound to it last.
        holder.itemView.setOnClickListener {
            ActivityNavigator.openUserProfile(context, userItem.userKey)

            val jsonObject = JSONObject()

            jsonObject.put("userid", userItem.userKey)

            // Logging runs after navigation starts, so the event is recorded even while the
            // profile screen opens.
            MarkReporter.Holder.get().log(ActionCodes.codeTwoHundredSeven, 103, jsonObject.toString())
        }
    }
}
