/*
 * Inserts up to three ad rows among the items of a paging adapter. getItemCount adds the ad rows
 * to the paged count, getItemViewType marks the ad positions with the AD type, and
 * onBindViewHolder either binds an ad or maps the row back to its paged item by subtracting the
 * ads above it. getItemCount caches the paged count in a field that getItemViewType reads, so
 * positions follow the last count computed. Subclasses supply the holders, view types and binding
 * of ordinary items, and setAdObjects installs the ads and redraws every row.
 */
package cn.rennolor.module_ad.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.paging.PagingDataAdapter;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import cn.rennolor.module_ad.R;

import java.util.List;

import kotlin.Unit;

/**
 * 泛型基类：通用分页广告适配器
 */
public abstract class AdPagingAdapter<T> extends PagingDataAdapter<T, RecyclerView.ViewHolder> {
    /**
     * Activity handed to each ad holder when it is bound; it is set together with the ads in
     * setAdObjects.
     */
    private Activity activity;
    /**
     * View type for ad rows; a subclass's getOthersItemViewType must not return this value, or its
     * rows would be inflated with the ad layout.
     */
    private final static int AD = 1987;
    private final static String TAG = "AdPagingAdapter";
    /**
     * Ads to place. A null or empty list adds no ad rows, and neither does a list of more than
     * three, since only sizes one to three have slots.
     */
    private List<?> adObjects;
    /**
     * Paged item count without ads, rewritten on every getItemCount call.
     */
    private int itemCount;

    public AdPagingAdapter(@NonNull DiffUtil.ItemCallback<T> diffCallback) {
        super(diffCallback);
        // Paging's own item-range notices count no ad rows, so every row is refreshed instead.
        addOnPagesUpdatedListener(() -> {
            notifyDataSetChanged();
            return Unit.INSTANCE;
        });
    }

    /**
     * Ad rows use the module's own item layout; every other view type goes to the subclass.
     */
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == AD) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ad, parent, false);
            return new AdViewHolder(view);
        } else {
            return setOthersViewHolder(parent, viewType);
        }
    }

    /**
     * Ad slots come after the fifth, tenth and fifteenth items, with at most one slot per ad, but
     * a list of five or fewer items puts its single ad at the end. For example, with two ads and
     * 12 items, rows 5 and 10 are ads and rows 0-4, 6-9 and 11-13 are items.
     */
    @Override
    public int getItemViewType(int position) {

        if (adObjects != null && itemCount > 0) {
            switch (adObjects.size()) {
                case 1: {
                    if (itemCount <= 5 && position == itemCount) {
                        return AD;
                    }
                    if (itemCount > 5 && position == 5) {
                        return AD;
                    }
                    break;
                }
                case 2: {
                    if (itemCount <= 5) {
                        if (position == itemCount) {
                            return AD;
                        }
                    } else if (itemCount <= 9) {
                        if (position == 5) {
                            return AD;
                        }
                    } else {
                        if (position == 5) {
                            return AD;
                        }
                        if (position == 10) {
                            return AD;
                        }
                    }
                    break;
                }
                case 3: {
                    if (itemCount <= 5) {
                        if (position == itemCount) {
                            return AD;
                        }
                    } else if (itemCount <= 9) {
                        if (position == 5) {
                            return AD;
                        }
                    } else if (itemCount < 14) {
                        if (position == 5) {
                            return AD;
                        }
                        if (position == 10) {
                            return AD;
                        }
                    } else {
                        if (position == 5) {
                            return AD;
                        }
                        if (position == 10) {
                            return AD;
                        }
                        if (position == 15) {
                            return AD;
                        }
                    }
                }
            }
        }
        // Any row not claimed as an ad takes its type from the subclass.
        return getOthersItemViewType(position);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof AdViewHolder) {
            if (adObjects != null) {
                // Each slot keeps its own ad: 5 (or the end of a short list) the first, 10 the
                // second, 15 the third.
                int adIndex = Math.max(0, position / 5 - 1);
                ((AdViewHolder) holder).bind(activity, adObjects.get(adIndex % adObjects.size()));
                return;
            }
            return;
        }

        try {
            T object = null;
            // Without ad slots (no ads, or more than the three that have slots) no item is shifted.
            if (adObjects == null || adObjects.isEmpty() || adObjects.size() > 3) {
                onBindOthersViewHolder(getItem(position), holder, position);
                return;
            }


            // Rows after each ad slot are shifted down by the number of ads above them; for
            // example, with one ad, row 7 shows item 6.
            if (adObjects.size() == 1 && position < 5) {
                object = getItem(position);
            }else if (adObjects.size() == 1 && position > 5) {
                object = getItem(position - 1);
            }

            if (adObjects.size() == 2 && position < 5) {
                object = getItem(position);
            }else if (adObjects.size() == 2 && position > 5 && position < 10) {
                object = getItem(position - 1);
            }else if (adObjects.size() == 2 && position > 10) {
                object = getItem(position - 2);
            }

            if (adObjects.size() == 3 && position < 5) {
                object = getItem(position);
            }else if (adObjects.size() == 3 && position > 5 && position < 10) {
                object = getItem(position - 1);
            }else if (adObjects.size() == 3 && position > 10 && position < 15) {
                object = getItem(position - 2);
            }else if (adObjects.size() == 3 && position > 15) {
                object = getItem(position - 3);
            }
            onBindOthersViewHolder(object, holder, position);

        } catch (Exception e) {
            Log.e(TAG, "onBindViewHolder: ", e);
        }
    }

    /**
     * Creates holders for every view type other than AD.
     */
    protected abstract RecyclerView.ViewHolder setOthersViewHolder(@NonNull ViewGroup parent, int viewType);

    /**
     * item is the paged item already shifted past any ads and may be null, while position is the
     * adapter row counted with the ad rows.
     */
    protected abstract void onBindOthersViewHolder(T item, RecyclerView.ViewHolder holder, int position);

    /**
     * Receives the adapter position counted with the ad rows, not the paged index.
     */
    protected abstract int getOthersItemViewType(int position);

    /**
     * Ad rows are added only where a slot exists: three ads with 12 items give 14 rows (slots 5
     * and 10), and with 20 items give 23 rows.
     */
    @Override
    public final int getItemCount() {
        itemCount = super.getItemCount();
        if (adObjects != null && itemCount > 0) {
            switch (adObjects.size()) {
                case 1:
                    return itemCount + 1;
                case 2:
                    if (itemCount <= 9) {
                        return itemCount + 1;
                    }
                    return itemCount + 2;
                case 3:
                    if (itemCount <= 9) {
                        return itemCount + 1;
                    } else if (itemCount < 14) {
                        return itemCount + 2;
                    }
                    return itemCount + 3;
            }
        }
        return itemCount;
    }


    /**
     * Replaces the ads and the activity, then redraws every row, since the number and positions of
     * ad rows depend on the list size.
     */
    public void setAdObjects(List<?> adObjects, Activity activity) {
        this.adObjects = adObjects;
        this.activity = activity;
        notifyDataSetChanged();
    }


}
