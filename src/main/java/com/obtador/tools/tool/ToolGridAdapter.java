/*
 * Shows tool entries as a grid of cards in a RecyclerView. Each card shows the entry's name, a
 * card color picked by position, and an icon chosen by matching the name against string resources.
 * The owner supplies the list through setData and a click callback through setOnItemClick.
 * onBindViewHolder passes the current callback into each holder's bind, where it is captured for
 * that card's two click listeners.
 */
package com.obtador.tools.tool;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import cn.rennolor.scyh_account.onClick.OnMultiClickListener;

import com.obtador.tools.R;
import com.obtador.tools.db.entity.ToolsBean;
import com.obtador.tools.view.MetroImageView;
import com.obtador.tools.wallper.MyApplication;

import java.util.List;

public class ToolGridAdapter extends RecyclerView.Adapter<ToolGridAdapter.GridViewHolder> {

    /**
     * Used only to get the LayoutInflater for new rows.
     */
    private final Context context;
    /**
     * Null until setData runs; getItemCount then reports zero, so no rows are bound while it is
     * null.
     */
    private List<ToolsBean> data;
    private OnItemClick onItemClick;

    public ToolGridAdapter(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public GridViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with attachToRoot false, because the RecyclerView attaches the row itself.
        return new GridViewHolder(LayoutInflater.from(context).inflate(R.layout.item_tools_grid, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull GridViewHolder holder, int position) {
        holder.bind(data.get(position), position, onItemClick);
    }

    @Override
    public int getItemCount() {
        if (data == null) {
            return 0;
        } else {
            return data.size();
        }
    }

    public void setOnItemClick(OnItemClick onItemClick) {
        this.onItemClick = onItemClick;
    }

    /**
     * Keeps the caller's list reference rather than a copy, so getData returns that same list.
     * notifyDataSetChanged rebinds every row, since no finer change is tracked.
     */
    public void setData(List<ToolsBean> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public List<ToolsBean> getData() {
        return data;
    }

    static class GridViewHolder extends RecyclerView.ViewHolder {

        private final TextView tv;
        private final MetroImageView iv;
        private final CardView cv;

        public GridViewHolder(@NonNull View itemView) {
            super(itemView);
            this.tv = itemView.findViewById(R.id.tv_item_grid);
            this.iv = itemView.findViewById(R.id.iv_item_grid);
            // The press scale effect is set once per holder, not per bind, because holders are
            // reused across rows.
            this.iv.addClickScale(0.5f,150);
            this.cv = itemView.findViewById(R.id.root);
        }


        /**
         * getName returns a string resource id: it is passed to setText(int) and compared with
         * R.string constants, so each comparison is int equality. A name matching no branch leaves
         * the image view as it was, so a reused holder keeps its previous icon. The callback is
         * captured at bind time, so a callback set later applies only to rows bound after that.
         */
        public void bind(ToolsBean toolsBean, int position, OnItemClick onItemClick) {
            tv.setText(toolsBean.getName());
            // The color depends on adapter position, so the same tool can get a different card
            // color if the list order changes.
            cv.setCardBackgroundColor(MyApplication.colorBanner(position));
            if (toolsBean.getName() == R.string.str_pmd) {
                iv.setImageResource(R.drawable.ic_pmd);
            } else if (toolsBean.getName() == R.string.str_ssq) {
                iv.setImageResource(R.drawable.ic_ssq);
            } else if (toolsBean.getName() == R.string.str_dsr) {
                iv.setImageResource(R.drawable.ic_dsr);
            } else if (toolsBean.getName() == R.string.str_zc) {
                iv.setImageResource(R.drawable.ic_ruler);
            } else if (toolsBean.getName() == R.string.str_znz) {
                iv.setImageResource(R.drawable.ic_compass);
            } else if (toolsBean.getName() == R.string.str_tmpm) {
                iv.setImageResource(R.drawable.ic_tmpm);
            } else if (toolsBean.getName() == R.string.str_mp) {
                iv.setImageResource(R.drawable.ic______);

            } else if (toolsBean.getName() == R.string.str_spzyp) {
                iv.setImageResource(R.drawable.ic_tqyp);
            } else if (toolsBean.getName() == R.string.str_sgd) {
                iv.setImageResource(R.drawable.ic_shanguandeng);
            } else if (toolsBean.getName() == R.string.str_ljfl) {
                iv.setImageResource(R.drawable.ic_ljfl);

            } else if (toolsBean.getName() == R.string.str_tppj) {
                iv.setImageResource(R.drawable.ic_tppj);
            } else if (toolsBean.getName() == R.string.str_qbz) {
                iv.setImageResource(R.drawable.ic_wallpaper);
            } else if (toolsBean.getName() == R.string.str_ljq) {
                iv.setImageResource(R.drawable.ic_protractor);

            } else if (toolsBean.getName() == R.string.str_tptqwz) {
                iv.setImageResource(R.drawable.ic_image_text);
            } else if (toolsBean.getName() == R.string.str_zywfy) {
                iv.setImageResource(R.drawable.ic_translate);
            } else if (toolsBean.getName() == R.string.str_ty) {
                iv.setImageResource(R.drawable.ic_doolle);
            }
            // Both the icon and the whole row report the same bean. The icon uses a plain listener
            // while the row goes through OnMultiClickListener.
            iv.setOnClickListener(v -> {
                if (onItemClick != null) {
                    onItemClick.onClick(toolsBean);
                }
            });
            itemView.setOnClickListener(new OnMultiClickListener() {
                @Override
                public void onMultiClick(View v) {
                    if (onItemClick != null) {
                        onItemClick.onClick(toolsBean);
                    }
                }
            });
        }
    }
    public interface OnItemClick {
        void onClick(ToolsBean toolsBean);
    }
}
