/*
 * Shows each string of the given list as one item_tag row. The adapter keeps the caller's list by
 * reference, so edits to that list appear only after the caller notifies the adapter.
 */
package com.example.hp.xinmimagicmed.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.hp.xinmimagicmed.R;

import java.util.ArrayList;

/**
 * 标签列表（病史、症状等），每个标签一个TextView
 */
public class TagAdapter extends RecyclerView.Adapter<TagAdapter.TagViewHolder> {
    private Context mContext;
    private ArrayList<String> mlist;

    public TagAdapter(Context context, ArrayList<String> list) {
        mContext = context;
        mlist = list;
    }

    /**
     * Only swaps the reference; call notifyDataSetChanged afterwards or the RecyclerView keeps
     * showing the old rows.
     */
    public void setData(ArrayList<String> list) {
        mlist = list;
    }

    @Override
    public TagViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the view itself; the parent is passed
        // only for layout params.
        return new TagViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_tag, parent, false));
    }

    @Override
    public void onBindViewHolder(TagViewHolder holder, int position) {
        holder.tv_tag.setText(mlist.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so passing null shows nothing instead of failing.
        return mlist == null ? 0 : mlist.size();
    }

    static class TagViewHolder extends RecyclerView.ViewHolder {
        TextView tv_tag;

        TagViewHolder(View itemView) {
            super(itemView);
            tv_tag = (TextView) itemView.findViewById(R.id.tv_tag);
        }
    }
}
