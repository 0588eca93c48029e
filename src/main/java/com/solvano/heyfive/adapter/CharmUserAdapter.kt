/*
 * Binds a list of Item entries into avatar cards and applies a flip-in animation to each card when
 * it is attached. A card is "blurred" when its user's lastTime is more than 24 hours old. For a
 * non-VIP viewer, a blurred card shows a blurred thumbnail, and tapping it leads to a charm-test
 * popup or VIP payment instead of the user's profile. Every tap also reports an event, whose
 * payload depends on AppConfig2.charmMode. Blur and VIP state are read once per bind and captured
 * by the click listener.
 */
package com.solvano.heyfive.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.net.common.Item
import com.google.gson.JsonObject
import com.solvano.base.util.CornerTransform
import com.solvano.base.util.ImageLoader
import com.solvano.heyfive.R
import com.solvano.heyfive.activity.CharmActivity
import com.solvano.heyfive.config.ActionCodes
import com.solvano.heyfive.config.AppConfig2
import com.solvano.heyfive.util.ActivityNavigator
import com.solvano.heyfive.util.ImageHelper
import com.solvano.heyfive.util.MarkReporter
import com.solvano.heyfive.util.PopupHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

// Charm user list adapter
class CharmUserAdapter(
    mContext: Context,
    briefUserList: ArrayList<Item>
) : BaseAdditionalAdapter(briefUserList) {

    private val context: Context = mContext
    /**
     * The same list instance handed to BaseAdditionalAdapter, so a bound position indexes the data
     * the base adapter was given.
     */
    private val userList: ArrayList<Item> = briefUserList

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val avatarView: ImageView = itemView.findViewById(R.id.iv_avatar)
    }

    override fun createItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Inflating with a null parent means the item root's layout params are not resolved
        // against the RecyclerView.
        val itemView = View.inflate(context, R.layout.item_charm_user, null)
        return MyViewHolder(itemView)
    }

    override fun bindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val user = userList[position]
        val vh = holder as MyViewHolder
        // The current time is divided by 1000, so lastTime is compared as epoch seconds. The
        // comparison is strict: a lastTime 90000 s old blurs, while exactly 86400 s does not.
        val isBlurred = (System.currentTimeMillis() / 1000 - user.lastTime) > (24 * 3600)
        val isVip = AppConfig2.isVip

        // Only the first avatar entry is used. With a null or empty list, no image load is started
        // for this bind.
        if (user.avator != null && user.avator!!.size > 0) {
            if (isBlurred && !isVip) {
                // Loads a blurred thumbnail with radius 30. The unblurred branch below loads the
                // same thumbnail with all corners rounded.
                ImageLoader.loadUrlBlur(context, ImageHelper.getThumbUrl(user.avator!![0]), vh.avatarView, 30, R.drawable.middle_top_round_rect_background)
            } else {
                ImageLoader.loadUrlCorner(context, ImageHelper.getThumbUrl(user.avator!![0]), vh.avatarView, CornerTransform.CornerType.ALL, R.drawable.middle_top_round_rect_background)
            }
        }

        // The listener uses the isBlurred and isVip captured at bind time, so a later VIP change
        // is only seen after the row is rebound.
        vh.itemView.setOnClickListener {
            if (isBlurred && !isVip) {
                // While charm-test chances remain, a popup offers the test; once they reach zero,
                // the tap goes straight to VIP payment.
                if (AppConfig2.charmTestChances > 0) {
                    PopupHelper.showCoverPopup(context, View.OnClickListener {
                        PopupHelper.dismiss()
                        // Inside CharmActivity the popup button reuses that screen's pay action;
                        // from any other context it opens the charm screen through the navigator.
                        if (context is CharmActivity) context.clickPayButton() else ActivityNavigator.openCharmDefault(context)
                    }, context.getString(R.string.string_id_charm_low_hint_for_chat), "", "开始魅力测试", R.mipmap.popup_window_fail_cover, vh.itemView)
                    MarkReporter.instance.report(ActionCodes.codeTwoHundredOne, 206, "")
                } else {
                    ActivityNavigator.openVipPay(context, 2005, 5)
                }
            } else {
                ActivityNavigator.openUserProfile(context, user.userKey, 4)
            }

            // The report runs after navigation on every tap, whichever branch was taken.
            val charmMode = AppConfig2.charmMode
            if (charmMode == 1) {
                val extras = JsonObject()
                extras.addProperty("userid", user.userKey)
                MarkReporter.instance.report(ActionCodes.codeTwoHundredOne, 202, extras.toString())
            } else {
                val extras = JsonObject()
                extras.addProperty("userid", user.userKey)
                extras.addProperty("scoreId", AppConfig2.scoreId)
                // state is 2 while charmStage is below 3, otherwise 1; isBlur is 1 for a blurred
                // card and 2 otherwise.
                extras.addProperty("state", if (AppConfig2.charmStage < 3) 2 else 1)
                extras.addProperty("isBlur", if (isBlurred) 1 else 2)
                MarkReporter.instance.report(ActionCodes.codeTwoHundredOne, 144, extras.toString())
            }
        }
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        // Starts edge-on at 90 degrees, pivoting about the top edge.
        holder.itemView.rotationY = 90f
        holder.itemView.pivotY = 0f
        // A background loop posts one animation frame to the main thread every 10 ms. step and
        // rotation are shared between the loop and the posted frames, and the loop stops once a
        // frame sets step to 4. Traced: phase 1 subtracts 3 per frame from 90 and reaches -6 after
        // 32 frames; phase 2 adds 0.5 per frame up to 5.5 after 23 frames; phase 3 subtracts 0.5
        // per frame down to 0.0 after 11 frames.
        GlobalScope.launch {
            var step = 1
            var rotation = 90f
            // Animation phases
            while (step < 4) {
                GlobalScope.launch(Dispatchers.Main) {
                    when (step) {
                        1 -> {
                            rotation -= 3.0f
                            holder.itemView.rotationY = rotation
                            if (rotation < -5.0f) {
                                step = 2
                            }
                        }
                        2 -> {
                            rotation += 0.5f
                            holder.itemView.rotationY = rotation
                            if (rotation > 5.0f) {
                                step = 3
                            }
                        }
                        3 -> {
                            rotation -= 0.5f
                            holder.itemView.rotationY = rotation
                            if (rotation <= 0.0f) {
                                step = 4
                            }
                        }
                    }
                }
                delay(10)
            }
        }
    }
}
