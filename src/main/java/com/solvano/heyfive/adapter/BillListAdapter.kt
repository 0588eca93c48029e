/*
 * Binds wallet bill entries to rows that show a signed amount, a title and a date.
 * onBindViewHolder stores the row's adapter position in its itemView tag. The one listener created
 * per row in onCreateViewHolder reads that tag and passes the view and position to the callback.
 * The list is used by reference, so the caller must notify the adapter after changing it.
 */
package com.solvano.heyfive.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import proto.api.model.wallet.response.BillResponse
import com.solvano.heyfive.R
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale

class BillListAdapter(
    val context: Context,
    val billList: ArrayList<BillResponse.BillData.BillItem>,
    private var onClickCallback: BillItemClickCallback
) : RecyclerView.Adapter<BillListAdapter.MyViewHolder>() {

    /**
     * 重写onCreateViewHolder方法，返回一个自定义的ViewHolder
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view: View = LayoutInflater.from(context).inflate(R.layout.item_bill_list, parent, false)
        val holder = MyViewHolder(view)
        view.setOnClickListener(BillClickListener())
        return holder
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val bill = billList[position]
        // Rebinding overwrites the tag, so a recycled row reports its current position when
        // clicked.
        holder.itemView.tag = position
        // Type 1 prefixes "+" and type 2 prefixes "-"; any other type leaves numView's text
        // unchanged.
        if(bill.type == 1){
            holder.numView.text = "+" + bill.amount.toString()
        }else if(bill.type == 2){
            holder.numView.text = "-" + bill.amount.toString()
        }

        holder.titleView.text = bill.title
        val sdf = SimpleDateFormat("yyyy.MM.dd", Locale.getDefault())
        // The bill time is in seconds and is multiplied by 1000 to get the milliseconds Date
        // expects; the L keeps the product in Long.
        holder.timeView.text = sdf.format(Date(bill.time * 1000L))
    }

    override fun getItemCount(): Int {
        return billList.size
    }


    class MyViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        var titleView: TextView = itemView.findViewById(R.id.tvBillTitle)
        var numView: TextView = itemView.findViewById(R.id.tvBillNum)
        var timeView: TextView = itemView.findViewById(R.id.tvBillTime)
    }

    interface BillItemClickCallback{
        fun onItemClick(view: View, position: Int)
    }

    inner class BillClickListener: View.OnClickListener{
        override fun onClick(view: View?) {
            // The tag is the Int set in onBindViewHolder, which the cast relies on.
            onClickCallback.onItemClick(view!!,view.tag as Int)
        }
    }

}
