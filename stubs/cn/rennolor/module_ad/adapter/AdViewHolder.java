package cn.rennolor.module_ad.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.rennolor.module_ad.R;

/**
 * Stand-in for the ad module's ad row (an ad network's SDK, not served): it shows the ad object's
 * text where the ad would be.
 */
public class AdViewHolder extends RecyclerView.ViewHolder {
    private final TextView text;

    public AdViewHolder(@NonNull View itemView) {
        super(itemView);
        text = itemView.findViewById(R.id.ad_text);
    }

    public void bind(Activity activity, Object ad) {
        text.setText(String.valueOf(ad));
    }
}
