/*
 * A search runs when the button is pressed. The trimmed word clears the list, then the Rubbish
 * rows stored under that word are read on an I/O thread. Only an empty read falls through to ask,
 * which calls the service and stores its items before passing them on. The results reach the
 * adapter on the main thread, or a toast reports no match or a failure. The subscription is added
 * to mDisposable from ToolBaseActivity.
 */
package com.obtador.tools.Rubbish;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obtador.tools.R;
import com.obtador.tools.db.Bean.TXRootBean;
import com.obtador.tools.db.dao.RubbishDao;
import com.obtador.tools.db.entity.CalenderToolDatabase;
import com.obtador.tools.db.entity.Rubbish;
import com.obtador.tools.net.NetWorkManager;
import com.obtador.tools.tool.ToolBaseActivity;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Collections;
import java.util.List;

/**
 * Garbage classification: the typed item is looked up in the Rubbish table, and when nothing is
 * stored, asked of the classification service, whose answer is stored; each match shows its name,
 * kind, explanation, what the kind contains and a tip.
 */
public class RubbishActivity extends ToolBaseActivity {
  /**
   * Made in setRealContentView and refilled by each search; search is only reachable from the
   * button set up there, so the adapter exists by then.
   */
  private ArrayAdapter<Rubbish> adapter;

  @Override
  protected View setRealContentView(FrameLayout content) {
    View view = LayoutInflater.from(this).inflate(R.layout.activity_rubbish, null);
    String[] kinds = getResources().getStringArray(R.array.rubbish_types);
    adapter = new ArrayAdapter<Rubbish>(this, android.R.layout.simple_list_item_2, android.R.id.text1) {
      @NonNull
      @Override
      public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // super.getView reuses or inflates the two-line row and puts the item's toString in text1,
        // which the next lines overwrite.
        View row = super.getView(position, convertView, parent);
        // A type outside the kinds array shows an empty kind instead of throwing; with four kinds,
        // type 3 shows kinds[3] and type 4 or -1 shows nothing.
        Rubbish rubbish = getItem(position);
        ((TextView) row.findViewById(android.R.id.text1)).setText(getString(R.string.str_rubbish_kind,
            rubbish.getName(), rubbish.getType() >= 0 && rubbish.getType() < kinds.length ? kinds[rubbish.getType()] : ""));
        ((TextView) row.findViewById(android.R.id.text2)).setText(
            rubbish.getExplain() + "\n" + rubbish.getContain() + "\n" + rubbish.getTip());
        return row;
      }
    };
    ((ListView) view.findViewById(R.id.rubbish_list)).setAdapter(adapter);
    EditText word = view.findViewById(R.id.et_word);
    view.findViewById(R.id.btn_search).setOnClickListener(v -> search(word.getText().toString().trim()));
    return view;
  }

  private void search(String word) {
    // Cleared before the checks, so an empty word or a failed search leaves an empty list rather
    // than the last results.
    adapter.clear();
    if (TextUtils.isEmpty(word)) {
      Toast.makeText(this, R.string.str_rubbish_empty, Toast.LENGTH_SHORT).show();
      return;
    }
    RubbishDao dao = CalenderToolDatabase.getInstance(getApplication()).rubbishDao();
    // subscribeOn puts the database read, the service call and the insert on the I/O scheduler; a
    // non-empty stored list is passed on as is, so the service is asked only for words the table
    // does not hold.
    mDisposable.add(dao.getData(word)
        .flatMap(stored -> stored.isEmpty() ? ask(dao, word) : Single.just(stored))
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(found -> {
          if (found.isEmpty()) {
            Toast.makeText(this, R.string.str_rubbish_none, Toast.LENGTH_SHORT).show();
          }
          adapter.addAll(found);
        }, e -> {
          Log.e(TAG, "search: ", e);
          Toast.makeText(this, R.string.str_rubbish_failed, Toast.LENGTH_SHORT).show();
        }));
  }

  /**
   * Asks the classification service and stores what it knows.
   */
  private Single<List<Rubbish>> ask(RubbishDao dao, String word) {
    // firstOrError takes the service's first answer, or errors into the failure toast when none
    // comes. A code other than 200 or a missing list gives an empty list, so it shows as no match
    // rather than a failure; on success the list is emitted only after the insert completes.
    return NetWorkManager.getRequestTX().getRubbish(word, getString(R.string.tianapi_key))
        .firstOrError()
        .flatMap((TXRootBean<Rubbish> answer) -> answer.getCode() == 200 && answer.getNewslist() != null
            ? dao.insert(answer.getNewslist()).toSingleDefault(answer.getNewslist())
            : Single.just(Collections.<Rubbish>emptyList()));
  }

  @Override
  protected Drawable setBackground() {
    return null;
  }

  @Override
  protected int getToolName() {
    return R.string.str_ljfl;
  }
}
