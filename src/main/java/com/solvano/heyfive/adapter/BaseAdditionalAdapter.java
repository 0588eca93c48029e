/*
 * Lets a RecyclerView show an optional header view before the data items and an optional footer
 * view after them. getItemCount adds one slot for each view that is set, and getItemViewType maps
 * each position to header, footer or item. The final onCreateViewHolder and onBindViewHolder then
 * pass only item positions to the subclass's createItemViewHolder and bindItemViewHolder, shifted
 * back by one when a header exists. Header and footer holders just wrap the set views and get no
 * bind call.
 */
package com.solvano.heyfive.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * 让recycleview可添加头部和底部 只需继承此类，替换掉原有的onCreate和onBind方面即可
 */
public abstract class BaseAdditionalAdapter extends RecyclerView.Adapter {
    /**
     * Because getItemViewType is final, subclasses only ever receive TYPE_ITEM (0) as viewType in
     * createItemViewHolder.
     */
    private final static int TYPE_ITEM = 0;
    private final static int TYPE_HEADER = 1;
    private final static int TYPE_FOOTER = 2;
    public List items;
    private View headerView;
    private View footerView;

    public BaseAdditionalAdapter(List items) {
        this.items = items;
    }

    //添加底部
    public void setFooterView(View footerView) {
        this.footerView = footerView;
    }

    //添加顶部
    public void setHeaderView(View headerView) {
        this.headerView = headerView;
    }

    //返回数据数量
    @Override
    public final int getItemCount() {
        // With 3 items, a header and a footer this gives 5: header at 0, items at 1 to 3, footer
        // at 4.
        int count = items.size();
        if (headerView != null) {
            count++;
        }
        if (footerView != null) {
            count++;

        }
        return count;
    }

    @Override
    public final int getItemViewType(int position) {
        // The footer always takes the last slot: items.size() without a header, items.size() + 1
        // with one.
        if (headerView != null && position == 0) {
            return TYPE_HEADER;
        } else if (footerView != null && headerView == null && position == items.size()) {
            return TYPE_FOOTER;
        } else if (headerView != null && position == items.size() + 1) {
            return TYPE_FOOTER;
        } else {
            return TYPE_ITEM;
        }
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_ITEM) {
            // With a header, adapter position 1 maps to items index 0.
            int realback = headerView != null ? position - 1 : position;
            bindItemViewHolder(holder, realback);
        }
    }

    @NonNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        if (viewType == TYPE_HEADER) {
            return new HeaderViewHolder(headerView);
        } else if (viewType == TYPE_FOOTER) {
            return new FooterViewHolder(footerView);
        }
        return createItemViewHolder(parent, viewType);
    }

    public abstract RecyclerView.ViewHolder createItemViewHolder(@NonNull ViewGroup parent, int viewType);

    public abstract void bindItemViewHolder(@NonNull RecyclerView.ViewHolder holder, int realposition);

    public View getFooterView() {
        return footerView;
    }

    public View getHeaderView() {
        return headerView;
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {

        public HeaderViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    class FooterViewHolder extends RecyclerView.ViewHolder {

        public FooterViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

}
