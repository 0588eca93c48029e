/*
 * Lists VIP price packages and tracks one selected row by index. Binding fills duration, price and
 * description. When the package's discount price differs from its price, the description slot
 * shows the discount price struck through. A tap moves the selection and rebinds every row, and
 * `getSelectedItem` reads the same index back for the purchase flow.
 */
package com.solvano.heyfive.adapter

import android.content.Context
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import proto.api.model.wallet.response.PurchaseResponse
import com.solvano.heyfive.R
import java.util.ArrayList

class VipPriceAdapter(private val context: Context, private val vipPriceList: ArrayList<PurchaseResponse.PurchaseData.VipTariffPackage>) : RecyclerView.Adapter<VipPriceAdapter.MyViewHolder>() {

    class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val rootLayout: RelativeLayout = view.findViewById(R.id.rlItem)
        val durationView: TextView = view.findViewById(R.id.tvDuration)
        val priceView: TextView = view.findViewById(R.id.tvPrice)
        val discountView: TextView = view.findViewById(R.id.tvDiscount)
        val descView: TextView = view.findViewById(R.id.tvDesc)
    }

    /**
     * The second package starts selected. With fewer than two packages, no row is highlighted and
     * `getSelectedItem` returns null until the user taps one.
     */
    private var selectedIndex: Int = 1

    /**
     * This only matters for rows without a discount: true makes the description invisible while it
     * still keeps its space.
     */
    var hideStrikePrice: Boolean = false

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val itemView: View = LayoutInflater.from(context).inflate(R.layout.vip_price_item, parent, false)
        return MyViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return vipPriceList.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val priceItem: PurchaseResponse.PurchaseData.VipTariffPackage = vipPriceList[position]

        holder.durationView.text = priceItem.duration

        // `toInt()` drops any fraction, so a price of 29.9 shows as "¥29".
        holder.priceView.text = "¥${priceItem.price.toInt()}"

        // For discounted packages this text is replaced below with the discount price.
        holder.descView.text = priceItem.desc

        if (priceItem.discountPrice != priceItem.price) {
            holder.discountView.visibility = View.VISIBLE
            // The strike flag is OR-ed in here and masked out in the else branch, because recycled
            // holders keep paint flags from their previous row.
            holder.descView.paintFlags = holder.descView.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            holder.descView.visibility = View.VISIBLE
            holder.descView.text = "¥${priceItem.discountPrice}"
        } else {
            holder.discountView.visibility = View.GONE
            holder.descView.paintFlags = holder.descView.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
            if (hideStrikePrice) {
                holder.descView.visibility = View.INVISIBLE
            } else {
                holder.descView.visibility = View.VISIBLE
            }
        }

        // Both branches set all three views so that a recycled holder never keeps a stale selected
        // state.
        if (selectedIndex == position) {
            holder.rootLayout.isSelected = true
            holder.priceView.isSelected = true
            holder.discountView.isSelected = true
        } else {
            holder.rootLayout.isSelected = false
            holder.priceView.isSelected = false
            holder.discountView.isSelected = false
        }

        holder.itemView.setOnClickListener {
            // `position` is the index captured at bind time. `notifyDataSetChanged` rebinds all
            // rows so that the previous selection clears.
            selectedIndex = position
            notifyDataSetChanged()
        }
    }

    /**
     * Returns null when the selected index is past the end, for example with an empty list or a
     * single item at the default index 1.
     */
    fun getSelectedItem(): PurchaseResponse.PurchaseData.VipTariffPackage? {
        if (selectedIndex < vipPriceList.size) {
            return vipPriceList[selectedIndex]
        }

        return null
    }
}
