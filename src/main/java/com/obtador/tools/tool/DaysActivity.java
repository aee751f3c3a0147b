/*
 * Tool screen that hosts two swipeable fragment pages on top of ToolBaseActivity, whose onCreate
 * inflates activity_days through setRealContentView before this class looks up the pager. The
 * adapter reads its pages by index from the activity's own list.
 */
package com.obtador.tools.tool;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.obtador.tools.R;
import com.obtador.tools.model.DateCalcFragment;
import com.obtador.tools.model.EventListFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Two-page tool screen. Page 0 is EventListFragment and page 1 is DateCalcFragment, in the order they
 * are added to the list.
 */
public class DaysActivity extends ToolBaseActivity {

  private final List<Fragment> list = new ArrayList<>();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Must run first: the base class adds the layout that contains R.id.viewpager, so findViewById
    // before it would return null.
    super.onCreate(savedInstanceState);
    ViewPager viewPager = findViewById(R.id.viewpager);
    list.add(new EventListFragment());
    list.add(new DateCalcFragment());
    viewPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager(), list));
  }

  @Override
  protected int getToolName() {
    return R.string.str_dsr;
  }

  @Override
  protected Drawable setBackground() {
    // Null makes the base class skip setting a root background.
    return null;
  }

  @Override
  protected View setRealContentView(FrameLayout content) {
    return LayoutInflater.from(this)
        .inflate(R.layout.activity_days, null);
  }

  public static class ViewPagerAdapter extends FragmentPagerAdapter {

    private final List<Fragment> list;

    public ViewPagerAdapter(FragmentManager fm, List<Fragment> list) {
      // Only the page on screen is moved to resumed; off-screen pages stay started.
      super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
      // Holds the same list object as the activity, so getItem and getCount follow it.
      this.list = list;
    }

    @Override
    public Fragment getItem(int position) {
      return list.get(position);
    }

    @Override
    public int getCount() {
      return list.size();
    }
  }
}
