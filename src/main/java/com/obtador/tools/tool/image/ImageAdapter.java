/*
 * Shows a list of image file paths as tiles and forwards each tile's tap and delete presses, with
 * the tile's bound position, to one OnItemClick listener.
 */
package com.obtador.tools.tool.image;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obtador.tools.R;

import java.util.List;

public class ImageAdapter extends RecyclerView.Adapter<ImageViewHolder> {
    /**
     * Held by reference, so changes made through getListData or by other holders of the same list
     * show here after a notify call.
     */
    private List<String> listData;
    private OnItemClick onItemClick;

    public interface OnItemClick {
        void onItemClick(int position);

        void onDelete(int position);
    }

    @NonNull
    @Override
    public ImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ImageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_iamge, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ImageViewHolder holder, int position) {
        holder.bind(listData.get(position), onItemClick, position);
    }

    @Override
    public int getItemCount() {
        return listData == null ? 0 : listData.size();
    }

    public void setListData(List<String> listData) {
        this.listData = listData;
        notifyDataSetChanged();
    }

    public List<String> getListData() {
        return listData;
    }

    public void setOnItemClick(OnItemClick onItemClick) {
        this.onItemClick = onItemClick;
    }

    public void clear() {
        // Requires setListData to have been given a list; with a null list this call throws.
        listData.clear();
        notifyDataSetChanged();
    }
}
