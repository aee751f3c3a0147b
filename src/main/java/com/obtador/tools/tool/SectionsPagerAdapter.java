package com.obtador.tools.tool;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.obtador.tools.R;

/**
 * The six tabs of the main screen. Each page lists the tools stored for its tab, whose R.string id
 * MyApplication keeps as the tool's tab.
 */
public class SectionsPagerAdapter extends FragmentPagerAdapter {
  private static final int[] TAB_TITLES = new int[]{R.string.tab_text_0, R.string.tab_text_1, R.string.tab_text_2,
      R.string.tab_text_3, R.string.tab_text_4, R.string.tab_text_5};
  private final Context context;

  public SectionsPagerAdapter(Context context, FragmentManager fm) {
    super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    this.context = context;
  }

  @NonNull
  @Override
  public Fragment getItem(int position) {
    return PlaceholderFragment.newInstance(TAB_TITLES[position]);
  }

  @Override
  public CharSequence getPageTitle(int position) {
    return context.getString(TAB_TITLES[position]);
  }

  @Override
  public int getCount() {
    return TAB_TITLES.length;
  }
}
