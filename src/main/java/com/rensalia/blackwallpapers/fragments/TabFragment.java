/*
 * Hosts a four-page ViewPager holding CategoryFragment, RecentFragment, PopularFragment and
 * RandomFragment, linked to a TabLayout with icons. Selecting a tab tints its icon and sets the
 * action bar title from the static adapter. The second tab is selected on creation. The adapter is
 * rebuilt with each view and nulled in onDestroyView.
 */
package com.rensalia.blackwallpapers.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.rensalia.blackwallpapers.R;
import com.rensalia.blackwallpapers.activities.HomeActivity;
import com.rensalia.blackwallpapers.adapter.TabAdapter;

import java.util.Objects;

public class TabFragment extends Fragment {

    private ViewPager view_pager;
    private TabLayout tab_layout;
    /**
     * Static so the tab listener can read titles. It is replaced each time the view is created,
     * and released when the view is destroyed.
     */
    public static TabAdapter viewPagerAdapter;

    /**
     * The framework needs a public no-argument constructor to recreate the fragment.
     */
    public TabFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab, container, false);
        view_pager = view.findViewById(R.id.view_pager);
        tab_layout = view.findViewById(R.id.tab_layout);

        initComponent();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewPagerAdapter = null;
    }

    /**
     * Must run after setupViewPager has created the four tabs; requireNonNull throws if any of
     * tabs 0 to 3 is missing.
     */
    private void initComponent() {
        setupViewPager(view_pager);
        tab_layout.setupWithViewPager(view_pager);
        Objects.requireNonNull(tab_layout.getTabAt(0)).setIcon(R.drawable.ic_baseline_collections_24);
        Objects.requireNonNull(tab_layout.getTabAt(1)).setIcon(R.drawable.ic_baseline_fiber_new_24);
        Objects.requireNonNull(tab_layout.getTabAt(2)).setIcon(R.drawable.ic_baseline_trending_up_24);
        Objects.requireNonNull(tab_layout.getTabAt(3)).setIcon(R.drawable.ic_baseline_shuffle_24);
        Objects.requireNonNull(tab_layout.getTabAt(0)).setContentDescription(getString(R.string.tab1));
        Objects.requireNonNull(tab_layout.getTabAt(1)).setContentDescription(getString(R.string.tab2));
        Objects.requireNonNull(tab_layout.getTabAt(2)).setContentDescription(getString(R.string.tab3));
        Objects.requireNonNull(tab_layout.getTabAt(3)).setContentDescription(getString(R.string.tab4));
        // Tab 1 starts with the selected tint, to match the select() call at the end of this
        // method.
        Objects.requireNonNull(Objects.requireNonNull(tab_layout.getTabAt(0)).getIcon()).setTint(requireActivity().getColor(R.color.tabIconColor));
        Objects.requireNonNull(Objects.requireNonNull(tab_layout.getTabAt(1)).getIcon()).setTint(requireActivity().getColor(R.color.tabIconSelectedColor));
        Objects.requireNonNull(Objects.requireNonNull(tab_layout.getTabAt(2)).getIcon()).setTint(requireActivity().getColor(R.color.tabIconColor));
        Objects.requireNonNull(Objects.requireNonNull(tab_layout.getTabAt(3)).getIcon()).setTint(requireActivity().getColor(R.color.tabIconColor));
        tab_layout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Takes the title from the static adapter at the tab's position; the cast requires
                // the host activity to be a HomeActivity.
                Objects.requireNonNull(((HomeActivity) requireActivity()).getSupportActionBar()).setTitle(viewPagerAdapter.getTitle(tab.getPosition()));
                Objects.requireNonNull(tab.getIcon()).setTint(requireActivity().getColor(R.color.tabIconSelectedColor));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                Objects.requireNonNull(tab.getIcon()).setTint(requireActivity().getColor(R.color.tabIconColor));
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });


        // Called after the listener is added, so onTabSelected sets the initial title and tint.
        Objects.requireNonNull(tab_layout.getTabAt(1)).select();

    }

    /**
     * The order of the addFragment calls fixes the tab indices used for icons and descriptions in
     * initComponent.
     */
    private void setupViewPager(ViewPager viewPager) {
        viewPagerAdapter = new TabAdapter(getChildFragmentManager());
        viewPagerAdapter.addFragment(CategoryFragment.newInstance(), getString(R.string.tab1));
        viewPagerAdapter.addFragment(RecentFragment.newInstance(), getString(R.string.tab2));
        viewPagerAdapter.addFragment(PopularFragment.newInstance(), getString(R.string.tab3));
        viewPagerAdapter.addFragment(RandomFragment.newInstance(), getString(R.string.tab4));
        viewPager.setAdapter(viewPagerAdapter);
    }
}
