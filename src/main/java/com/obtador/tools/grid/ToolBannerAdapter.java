/*
 * The banner library creates each page with onCreateHolder and binds it with onBindView, passing
 * the tool and its page position. The page's text, colour and click are all set at bind time. A
 * click is handed to whatever OnItemClick is set when it happens.
 */
package com.obtador.tools.grid;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obtador.tools.R;
import com.obtador.tools.db.entity.ToolsBean;
import com.obtador.tools.wallper.MyApplication;
import com.youth.banner.adapter.BannerAdapter;

import java.util.List;

/**
 * The favourites banner: one page a favourite tool, showing its name on a colour of the banner
 * colours; tapping a page hands its tool to the item click.
 */
public class ToolBannerAdapter extends BannerAdapter<ToolsBean, ToolBannerAdapter.BannerViewHolder> {
  /**
   * Null until set; clicks are ignored until then.
   */
  private OnItemClick onItemClick;

  public ToolBannerAdapter(Context context, List<ToolsBean> datas) {
    super(datas);
  }

  public void setOnItemClick(OnItemClick onItemClick) {
    this.onItemClick = onItemClick;
  }

  @Override
  public BannerViewHolder onCreateHolder(ViewGroup parent, int viewType) {
    return new BannerViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_banner, parent, false));
  }

  @Override
  public void onBindView(BannerViewHolder holder, ToolsBean data, int position, int size) {
    // getName holds a string resource id, so the setText(int) overload shows that string, not the
    // number.
    holder.name.setText(data.getName());
    // The colour depends on the position, not the tool, so reordering changes a tool's colour.
    holder.itemView.setBackgroundColor(MyApplication.colorBanner(position));
    holder.itemView.setOnClickListener(v -> {
      if (onItemClick != null) {
        onItemClick.onClick(data);
      }
    });
  }

  static class BannerViewHolder extends RecyclerView.ViewHolder {
    final TextView name;

    BannerViewHolder(@NonNull View itemView) {
      super(itemView);
      name = itemView.findViewById(R.id.tv_banner);
    }
  }

  public interface OnItemClick {
    void onClick(ToolsBean toolsBean);
  }
}
