/*
 * Binds one image tile: loads its file path with Glide and wires the tile and its delete view to
 * the adapter's listener. The position is captured at bind time, so it stays correct only until
 * items move, which is why callers rebind after deletes and drags.
 */
package com.obtador.tools.tool.image;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.rennolor.scyh_account.onClick.OnMultiClickListener;

import com.bumptech.glide.Glide;
import com.obtador.tools.R;

public class ImageViewHolder extends RecyclerView.ViewHolder {
    public ImageViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    public void bind(String filePath, ImageAdapter.OnItemClick onItemClick, int position){
        ImageView imageView = itemView.findViewById(R.id.image);
        Glide.with(imageView).load(filePath).into(imageView);
        itemView.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                // With a null listener, taps do nothing.
                if (onItemClick != null){
                    onItemClick.onItemClick(position);
                }
            }
        });
        View delete = itemView.findViewById(R.id.delete);
        delete.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                if (onItemClick != null){
                    onItemClick.onDelete(position);
                }
            }
        });
    }
}
