package com.obtador.tools.tool;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import cn.rennolor.scyh_account.onClick.OnMultiClickListener;
import cn.rennolor.scyh_account.statusbar.StatusBarUtil;

import com.obtador.tools.R;
import com.obtador.tools.db.entity.CalenderToolDatabase;
import com.obtador.tools.db.entity.ToolsBean;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Objects;

/**
 * Shell for every tool screen: a toolbar titled by getToolName, the subclass view inside the
 * content frame, and a favourite toggle backed by the tools row with the same name id.
 */
public abstract class ToolBaseActivity extends AppCompatActivity {

  protected static final String TAG = "ToolBaseActivity";
  protected CompositeDisposable mDisposable = new CompositeDisposable();
  FrameLayout content;
  private ToolsBean toolsBean;
  private boolean isDoing = false;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_tools_base);

    // setBackground() is called twice, so subclasses should return an equivalent drawable each
    // time. Returning null keeps the layout's own background.
    if (setBackground() != null) {
      View root = findViewById(R.id.root);
      root.setBackground(setBackground());
    }

    StatusBarUtil.setImmersiveStatusBar(this, true);

    Toolbar toolbar = findViewById(R.id.toolBar);
    setSupportActionBar(toolbar);
    // Fails here, rather than with a null pointer on the next line, if no action bar was set.
    Objects.requireNonNull(getSupportActionBar());
    getSupportActionBar().setTitle(getToolName());
    toolbar.setNavigationOnClickListener(new OnMultiClickListener() {
      @Override
      public void onMultiClick(View v) {
        onBackPressed();
      }
    });

    content = findViewById(R.id.content);
    // Subclasses inflate with a null parent, so their root's XML layout params are dropped and the
    // frame's defaults apply.
    content.addView(setRealContentView(content));

    // Loads the row whose name matches this tool; the favourite toggle relies on it, and with no
    // match toolsBean stays null. Only the first result is taken: a later one, read before this
    // screen's own write, would put back the old flag. The menu is built again to show its state.
    mDisposable.add(
        CalenderToolDatabase.getInstance(getApplication())
            .toolsDao()
            .getDataByName(getToolName())
            .take(1)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(toolsBeans -> {
              if (toolsBeans.size() > 0) {
                toolsBean = toolsBeans.get(0);
                invalidateOptionsMenu();
              }
            }, throwable -> Log.e(TAG, "onCreate: ", throwable))
    );
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(setOptionsMenu(), menu);
    // The menu can be built before the query returns; the icon keeps its default tint until the
    // row arrives and the menu is built again.
    if (toolsBean != null) {
      MenuItem item = menu.getItem(0);

      if (!toolsBean.isAdd()) {
        item.getIcon().setTint(ContextCompat.getColor(this, R.color.gray));
      } else {
        item.getIcon().setTint(ContextCompat.getColor(this, R.color.like));
      }
    }
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(@NonNull MenuItem item) {
    if (item.getItemId() == R.id.like) {

      // isDoing blocks a second toggle until the write finishes or fails; without a loaded row
      // there is nothing to toggle.
      if (!isDoing && toolsBean != null) {
        isDoing = true;
        // The flag is flipped before the write; the icon is only recoloured after insertOne
        // completes.
        toolsBean.setAdd(!toolsBean.isAdd());
        mDisposable.add(
            CalenderToolDatabase.getInstance(getApplication())
                .toolsDao()
                .insertOne(toolsBean)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {

                  if (toolsBean.isAdd()) {
                    item.getIcon().setTint(ContextCompat.getColor(this, R.color.like));
                  } else {
                    item.getIcon().setTint(ContextCompat.getColor(this, R.color.gray));
                  }
                  isDoing = false;
                }, throwable -> {
                  isDoing = false;
                  Log.e(TAG, "onCreate: ", throwable);
                })
        );
      }

      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Disposes pending queries and writes so their callbacks never run against a destroyed
    // activity.
    mDisposable.clear();
  }

  protected int setOptionsMenu() {
    return R.menu.tools;
  }

  protected abstract View setRealContentView(FrameLayout content);

  protected abstract Drawable setBackground();

  protected abstract int getToolName();

}
