/*
 * Builds a RecyclerView list with one caller-supplied header view at position 0 and one tab row
 * per HomePageTabItem after it, so item i sits at adapter position i + 1. getItemViewType asks
 * isHeader to pick the type. onCreateViewHolder wraps the header view or inflates a row layout,
 * and onBindViewHolder fills the rows. Row clicks go to the listener registered through
 * setOnHomePageTabClickListener.
 */
package com.valdavel.doctorQH.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdavel.doctorQH.R;
import com.valdavel.doctorQH.model.HomePageTabItem;

import java.util.List;

/**
 * 首页选项列表适配器
 */
public class HomePageTabAdapter extends RecyclerView.Adapter {

    /**
     * View type codes returned by getItemViewType and checked again in onCreateViewHolder; the
     * header is type 0 and every other position is type 1.
     */
    private static final int ITEM_VIEW_TYPE_HEADER = 0;
    private static final int ITEM_VIEW_TYPE_ITEM = 1;


    /**
     * Backing list; getItemCount dereferences it, so it must not be null.
     */
    private List<HomePageTabItem> data;

    private Context mContext;
    /**
     * The header view is supplied by the caller and wrapped as is, so its content is set up
     * outside this adapter.
     */
    private final View header;

    private LayoutInflater inflater;

    private OnHomePageTabClickListener mOnHomePageTabClickListener;

    public HomePageTabAdapter(Context context, View header, List<HomePageTabItem> items) {
        mContext = context;
        this.inflater =  LayoutInflater.from(mContext);
        this.header = header;
        this.data = items;
    }

    /**
     * Only replaces the reference and calls no notify method, so the RecyclerView shows the new
     * items only after the caller triggers a refresh.
     */
    public void setData(List<HomePageTabItem> items){
        this.data = items;
    }

    @Override
    public int getItemCount() {
        // The extra slot is the header; an empty list still gives a count of 1, showing only the
        // header.
        return data.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return isHeader(position) ? ITEM_VIEW_TYPE_HEADER : ITEM_VIEW_TYPE_ITEM;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The header view arrives already filled, so there is nothing to bind.
        if (isHeader(position)) {
            return;
        }
        // Undoes the header offset: adapter position 3 reads data index 2.
        final HomePageTabItem item = data.get(position - 1);
        MyViewHolder myHolder = (MyViewHolder) holder;
        // Gives the row the item's view id, so a listener can tell which tab was clicked from
        // v.getId().
        myHolder.itemView.setId(item.getViewId());
        // Shows the drawable at index 1, so each item's drawable array needs at least two entries.
        myHolder.imageView.setImageDrawable(item.getDrawables()[1]);
        myHolder.textView.setText(item.getText());

        // The listener field is read at click time, so a listener registered after binding still
        // receives clicks.
        myHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnHomePageTabClickListener != null){
                    mOnHomePageTabClickListener.onClick(v);
                }
            }
        });

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ITEM_VIEW_TYPE_HEADER) {
            return new HeaderViewHolder(header);
        }
        View view = inflater.inflate(R.layout.fragment_hometab_homepage_item,null);
        return new MyViewHolder(view);
    }

    public void setOnHomePageTabClickListener(OnHomePageTabClickListener listener){
        this.mOnHomePageTabClickListener = listener;
    }

    public static interface OnHomePageTabClickListener{
        void onClick(View view);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so the header always has id 0.
        return position;
    }

    /**
     * Only position 0 counts as the header.
     */
    public boolean isHeader(int position) {
        return position == 0;
    }

    private class MyViewHolder extends RecyclerView.ViewHolder {

        public ImageView imageView;
        public TextView textView;

        public MyViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.image);
            textView = (TextView) itemView.findViewById(R.id.text);
        }
    }

    private class HeaderViewHolder extends RecyclerView.ViewHolder{

        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }
}
