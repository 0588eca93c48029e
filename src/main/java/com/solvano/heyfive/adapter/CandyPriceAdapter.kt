/*
 * Binds tariff packages to rows that show an icon, a count and a price button. Unlike the other
 * adapters, it attaches listeners in onBindViewHolder on every bind. A click on the price button
 * is forwarded to the row through performClick. Row and button therefore reach the callback
 * through one path, always with the row view and its tagged position.
 */
package com.solvano.heyfive.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import proto.api.model.wallet.response.PurchaseResponse
import com.solvano.base.util.ImageLoader
import com.solvano.heyfive.R
import com.solvano.heyfive.util.ImageHelper
import java.util.ArrayList

class CandyPriceAdapter(
    val context: Context,
    val candyPriceList: ArrayList<PurchaseResponse.PurchaseData.TariffPackage>,
    private var onClickCallback: CandyItemClickCallback
) : RecyclerView.Adapter<CandyPriceAdapter.MyViewHolder>() {

    /**
     * 重写onCreateViewHolder方法，返回一个自定义的ViewHolder
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        return MyViewHolder(LayoutInflater.from(context).inflate(R.layout.candy_price_item, parent, false))
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val candy = candyPriceList[position]
        holder.itemView.tag = position
        // The icon path is turned into an absolute URL by ImageHelper before loadUrlIfValid loads
        // it.
        ImageLoader.loadUrlIfValid(context, ImageHelper.toAbsoluteUrl(candy.icon), holder.levelView)
        holder.numView.text = candy.count.toString()
        // "%.0f" drops the fraction with half-up rounding, e.g. cost 6.0 shows "￥6" and 12.5 shows
        // "￥13".
        holder.priceButton.text = "￥${String.format("%.0f", candy.cost)}"
        // Set on each bind, which replaces any listener from an earlier binding of this holder.
        holder.itemView.setOnClickListener(CandyClickListener())
        holder.priceButton.setOnClickListener(CandyButtonClickListener(holder))
    }

    override fun getItemCount(): Int {
        return candyPriceList.size
    }


    class MyViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        var levelView: ImageView = itemView.findViewById(R.id.ivCandyLev)
        var numView: TextView = itemView.findViewById(R.id.tvCandyNum)
        var priceButton: Button = itemView.findViewById(R.id.btCandyPrice)
    }

    interface CandyItemClickCallback{
        fun onItemClick(view: View, position: Int)
    }

    inner class CandyClickListener: View.OnClickListener{
        override fun onClick(view: View?) {
            onClickCallback.onItemClick(view!!, view.tag as Int)
        }
    }

    private class CandyButtonClickListener(val holder: MyViewHolder): View.OnClickListener{
        override fun onClick(view: View?) {
            // performClick runs the row's CandyClickListener, so the callback receives itemView
            // and its tag rather than the button.
            holder.itemView.performClick()
        }
    }


}
