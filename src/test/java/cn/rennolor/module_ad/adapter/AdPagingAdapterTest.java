/*
 * Checks that an AdPagingAdapter subclass fed by a Pager loads every page and places ad rows among
 * the items. shown() lays the list out in a Robolectric activity, submits each PagingData from the
 * Pager, waits for the last page and reads back what each child row shows. itemsWithAdsAt builds
 * the expected rows, and Items records each range it loads so the paging order can be asserted
 * too.
 */
package cn.rennolor.module_ad.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.paging.Pager;
import androidx.paging.PagingConfig;
import androidx.paging.PagingSource;
import androidx.paging.PagingState;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obtador.tools.TestSupport;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.flow.FlowKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdPagingAdapterTest {

  /**
   * Rows of text items, each data row showing the item it binds.
   */
  static class Rows extends AdPagingAdapter<String> {
    Rows() {
      // Items match by equal text, for identity and content alike.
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
      TextView row = new TextView(parent.getContext());
      // Short rows: the whole list fits on the screen.
      row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 10));
      // The empty body is needed because RecyclerView.ViewHolder is abstract.
      return new RecyclerView.ViewHolder(row) { };
    }

    @Override
    protected void onBindOthersViewHolder(String item, RecyclerView.ViewHolder holder, int position) {
      ((TextView) holder.itemView).setText(item);
    }

    @Override
    protected int getOthersItemViewType(int position) {
      // One type for every data row, so one holder layout serves all items.
      return 0;
    }
  }

  /**
   * The items "item 0" onwards, in pages of four; the pages that it loaded.
   */
  static class Items extends PagingSource<Integer, String> {
    final int count;
    /**
     * Each load appends its inclusive range, such as 0-3, in call order.
     */
    final List<String> loaded = new ArrayList<>();

    Items(int count) {
      this.count = count;
    }

    @Override
    public Integer getRefreshKey(@NonNull PagingState<Integer, String> state) {
      return null;
    }

    @Override
    public Object load(@NonNull LoadParams<Integer> params, @NonNull Continuation<? super LoadResult<Integer, String>> continuation) {
      // A null key marks the first load, which starts at item 0.
      int from = params.getKey() == null ? 0 : params.getKey();
      // Clamped to count: with 14 items and a load size of 4, key 12 yields items 12 and 13.
      int to = Math.min(count, from + params.getLoadSize());
      List<String> page = new ArrayList<>();
      for (int i = from; i < to; i++) {
        page.add("item " + i);
      }
      loaded.add(from + "-" + (to - 1));
      // There is no previous key, so paging runs only forward; the next key becomes null once to
      // reaches count, which ends loading.
      return new LoadResult.Page<>(page, null, to < count ? to : null);
    }
  }

  /**
   * The rows that a list on the screen shows, fed by a Pager, once it has loaded every item.
   */
  private static List<String> shown(Items source, int ads) throws InterruptedException {
    FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    RecyclerView list = new RecyclerView(activity);
    list.setLayoutManager(new LinearLayoutManager(activity));
    Rows rows = new Rows();
    list.setAdapter(rows);
    activity.setContentView(list);
    List<String> adObjects = new ArrayList<>();
    for (int i = 0; i < ads; i++) {
      adObjects.add("ad " + i);
    }
    rows.setAdObjects(adObjects, activity);
    // Page size, prefetch distance and initial load size are all 4, with no placeholders, so every
    // load, the first included, asks for four items.
    Pager<Integer, String> pager = new Pager<>(new PagingConfig(4, 4, false, 4), () -> source);
    FlowKt.launchIn(FlowKt.onEach(pager.getFlow(), (data, next) -> {
      rows.submitData(activity.getLifecycle(), data);
      return Unit.INSTANCE;
    }), CoroutineScopeKt.MainScope());
    // Waits until the snapshot holds all count items, that is until the last page has arrived.
    assertTrue(TestSupport.await(() -> rows.snapshot().size() == source.count));
    // Advances the main looper 100 ms so pending updates reach the list before its children are
    // read.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    List<String> shown = new ArrayList<>();
    for (int i = 0; i < list.getChildCount(); i++) {
      RecyclerView.ViewHolder holder = list.getChildViewHolder(list.getChildAt(i));
      // Ad holders become "ad" and data rows their text, the same form itemsWithAdsAt uses.
      shown.add(holder instanceof AdViewHolder ? "ad" : ((TextView) holder.itemView).getText().toString());
    }
    // Every adapter row must be on screen as a child, or a missing row would go unseen in the
    // comparison.
    assertEquals(rows.getItemCount(), shown.size());
    return shown;
  }

  private static List<String> itemsWithAdsAt(int items, int... ads) {
    List<String> rows = new ArrayList<>();
    for (int i = 0; i < items; i++) {
      rows.add("item " + i);
    }
    for (int ad : ads) {
      // Inserts in the given order, so each index is a final position: 14 items with 5, 10, 15
      // give item 0-4, ad, item 5-8, ad, item 9-12, ad, item 13.
      rows.add(ad, "ad");
    }
    return rows;
  }

  @Test
  public void pagesLoadToTheEndWithAdsAfterEveryFiveRows() throws InterruptedException {
    Items source = new Items(14);
    assertEquals(itemsWithAdsAt(14, 5, 10, 15), shown(source, 3));
    // Four loads, the last cut to 12-13 by the count.
    assertEquals(List.of("0-3", "4-7", "8-11", "12-13"), source.loaded);
  }

  @Test
  public void adRowsMatchTheCount() throws InterruptedException {
    // One ad fills only row 5; two fill rows 5 and 10; with none, the rows are just the items.
    assertEquals(itemsWithAdsAt(12, 5), shown(new Items(12), 1));
    assertEquals(itemsWithAdsAt(12, 5, 10), shown(new Items(12), 2));
    assertEquals(itemsWithAdsAt(6), shown(new Items(6), 0));
  }
}
