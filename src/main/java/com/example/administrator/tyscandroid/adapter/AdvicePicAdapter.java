/*
 * Binds feedback pictures to a RecyclerView where position 0 is always the add cell, whatever item
 * is stored there, so the owner's list must hold a placeholder at index 0. Every other position
 * decodes its item's file into the image and shows a delete control. The adapter never changes the
 * list itself. Taps are only forwarded to AdviceCallBack: clickPic for the add cell and deletePic
 * with the bound position. The owner must then edit the list and notify the adapter.
 */
package com.example.administrator.tyscandroid.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.administrator.tyscandroid.R;
import com.example.administrator.tyscandroid.bean.ImageItem;

import java.util.List;

/** The feedback pictures: index 0 is the "add" cell, the others a picture with a delete control. */
public class AdvicePicAdapter extends RecyclerView.Adapter<AdvicePicAdapter.ViewHolder> {
    private List<ImageItem> list;
    private Context mContext;
    /**
     * The callback is required: it is called without a null check on every tap the adapter
     * handles.
     */
    private AdviceCallBack adviceCallBack;

    public interface AdviceCallBack {
        void clickPic();

        void deletePic(int position);
    }

    public AdvicePicAdapter(List<ImageItem> list, Context mContext, AdviceCallBack adviceCallBack) {
        this.list = list;
        this.mContext = mContext;
        this.adviceCallBack = adviceCallBack;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_advice_pic, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        boolean isAdd = position == 0;
        // The file is decoded on the main thread at each bind. BitmapFactory.decodeFile gives null
        // for a file it cannot decode, which leaves the image empty rather than failing.
        holder.img_pic.setImageBitmap(isAdd ? null : BitmapFactory.decodeFile(list.get(position).getPath()));
        holder.tv_add.setVisibility(isAdd ? View.VISIBLE : View.GONE);
        holder.tv_delete.setVisibility(isAdd ? View.GONE : View.VISIBLE);
        // Non-add cells get a null listener, so a recycled holder that was once the add cell stops
        // calling clickPic.
        holder.itemView.setOnClickListener(isAdd ? new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adviceCallBack.clickPic();
            }
        } : null);
        // The delete listener is set on the add cell too, but there it is GONE and cannot be
        // tapped.
        holder.tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is the one captured at bind time. After the owner removes an item,
                // the remaining cells must be rebound, or later taps report their old index.
                adviceCallBack.deletePic(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count includes the add cell. For example, three pictures plus the placeholder gives
        // 4.
        return list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView img_pic;
        TextView tv_add, tv_delete;

        ViewHolder(View itemView) {
            super(itemView);
            img_pic = itemView.findViewById(R.id.img_pic);
            tv_add = itemView.findViewById(R.id.tv_add);
            tv_delete = itemView.findViewById(R.id.tv_delete);
        }
    }
}
