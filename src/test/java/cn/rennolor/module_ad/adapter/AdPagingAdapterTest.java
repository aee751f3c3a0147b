package cn.rennolor.module_ad.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.paging.PagingData;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obtador.tools.TestSupport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AdPagingAdapterTest {

  /**
   * Rows of text items; each data row records the item it binds.
   */
  static class Rows extends AdPagingAdapter<String> {
    final Map<Integer, String> bound = new HashMap<>();

    Rows() {
      super(new DiffUtil.ItemCallback<String>() {
        @Override
        public boolean areItemsTheSame(@NonNull String a, @NonNull String b) {
          return a.equals(b);
        }

        @Override
        public boolean areContentsTheSame(@NonNull String a, @NonNull String b) {
          return a.equals(b);
        }
      });
    }

    @Override
    protected RecyclerView.ViewHolder setOthersViewHolder(@NonNull ViewGroup parent, int viewType) {
      return new RecyclerView.ViewHolder(new TextView(parent.getContext())) { };
    }

    @Override
    protected void onBindOthersViewHolder(String item, RecyclerView.ViewHolder holder, int position) {
      bound.put(position, item);
    }

    @Override
    protected int getOthersItemViewType(int position) {
      return 0;
    }
  }

  /**
   * An adapter showing the items with the ads; the positions of its ad rows.
   */
  private static List<Integer> adRows(Rows rows, int items, int ads) throws InterruptedException {
    ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
    List<String> data = new ArrayList<>();
    for (int i = 0; i < items; i++) {
      data.add("item " + i);
    }
    List<String> adObjects = new ArrayList<>();
    for (int i = 0; i < ads; i++) {
      adObjects.add("ad " + i);
    }
    rows.setAdObjects(adObjects, controller.get());
    rows.submitData(controller.get().getLifecycle(), PagingData.from(data));
    assertTrue(TestSupport.await(() -> rows.snapshot().size() == items));
    RecyclerView list = new RecyclerView(controller.get());
    list.setLayoutManager(new LinearLayoutManager(controller.get()));
    List<Integer> adRows = new ArrayList<>();
    for (int position = 0; position < rows.getItemCount(); position++) {
      int type = rows.getItemViewType(position);
      RecyclerView.ViewHolder holder = rows.onCreateViewHolder(list, type);
      rows.onBindViewHolder(holder, position);
      if (holder instanceof AdViewHolder) {
        adRows.add(position);
      }
    }
    return adRows;
  }

  @Test
  public void adsSitAfterEveryFiveRows() throws InterruptedException {
    Rows rows = new Rows();
    assertEquals(List.of(5, 10), adRows(rows, 12, 2));
    assertEquals(14, rows.getItemCount());
    for (int position = 0; position < 14; position++) {
      if (position != 5 && position != 10) {
        assertEquals("item " + (position - (position > 10 ? 2 : position > 5 ? 1 : 0)), rows.bound.get(position));
      }
    }
  }

  @Test
  public void adRowsMatchTheCount() throws InterruptedException {
    Rows one = new Rows();
    assertEquals(List.of(5), adRows(one, 12, 1));
    assertEquals(13, one.getItemCount());
    assertEquals("item 11", one.bound.get(12));

    Rows three = new Rows();
    assertEquals(List.of(5, 10, 15), adRows(three, 14, 3));
    assertEquals(17, three.getItemCount());
    assertEquals("item 13", three.bound.get(16));
  }
}
