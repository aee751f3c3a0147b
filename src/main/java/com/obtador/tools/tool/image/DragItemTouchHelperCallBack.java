/*
 * Reorders a RecyclerView's list by long-press dragging. Each onMove step moves the item in the
 * data list and tells the adapter. When the drag ends, clearView reports the last move to the
 * listener and rebinds every item. setDatas must be given the same list the adapter shows, so both
 * keep one order.
 */
package com.obtador.tools.tool.image;

import android.content.Context;
import android.os.Vibrator;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.List;

public class DragItemTouchHelperCallBack<D, A extends RecyclerView.Adapter<? extends RecyclerView.ViewHolder>> extends ItemTouchHelper.Callback {
    private static final String TAG = "DragItemTouchHelper";
    private List<D> datas;
    private final A adapter;
    private int fromPosition;
    private int toPosition;
    private OnItemChange onItemChange;

    public DragItemTouchHelperCallBack(A adapter) {
        this.adapter = adapter;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        int movements = 0;
        // GridLayoutManager extends LinearLayoutManager, so the grid check must come first; any
        // other layout manager gets no drag directions. Swipe flags are 0, so swiping is off.
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            movements = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        } else if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            movements = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        }
        return makeMovementFlags(movements, 0);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        // Without a list from setDatas the move is refused and nothing is reordered.
        if (datas == null) {
            return false;
        }

        fromPosition = viewHolder.getAdapterPosition();
        toPosition = target.getAdapterPosition();
        // Adjacent swaps shift the items in between by one. Example: [A, B, C] moved from 0 to 2
        // swaps (0,1) then (1,2), giving [B, C, A].
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(datas, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(datas, i, i - 1);
            }
        }
        adapter.notifyItemMoved(fromPosition, toPosition);

        return true;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {

    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public void onSelectedChanged(@Nullable RecyclerView.ViewHolder viewHolder, int actionState) {
        // A drag has started; viewHolder is non-null in this state, and a 70 ms vibration marks
        // it.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            // 震动一下
            Vibrator vibrator = (Vibrator) viewHolder.itemView.getContext().getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(70);
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        Log.e(TAG, "clearView: ");
        // fromPosition and toPosition hold the most recent onMove step, since each step overwrites
        // them, and keep their old values if nothing moved.
        if (onItemChange != null){
            onItemChange.onMove(fromPosition, toPosition);
        }
        // Full rebind so each holder's bound position matches its new slot after the move.
        adapter.notifyDataSetChanged();
    }

    public void setDatas(List<D> datas) {
        this.datas = datas;
    }

    public void setOnItemChange(OnItemChange onItemChange) {
        this.onItemChange = onItemChange;
    }
    public interface OnItemChange{
        void onMove(int fromPosition, int toPosition);
    }
}
