/*
 * Feeds a ViewPager from a growing list of Preview items. addItems appends and notifies.
 * instantiateItem inflates layoutRes as a NetworkImageView, loads the full picture through the
 * shared Volley image loader and forwards taps and long presses to the listener. destroyItem
 * removes the page again. The page view itself is the key object the pager tracks.
 */
package com.rensalia.blackwallpapers.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.android.volley.toolbox.NetworkImageView;
import com.rensalia.blackwallpapers.model.VolleySingleton;
import com.rensalia.blackwallpapers.model.entities.Preview;
import com.rensalia.blackwallpapers.util.OnItemClickListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One page a picture, loaded from PAGES_URL/pic_v/<the url's last segment>. A tap reports
 * "click", a long press "long".
 */
public class DetailPagerAdapter extends PagerAdapter {
    private final Context context;
    private final int layoutRes;
    private final OnItemClickListener listener;
    private final List<Preview> previews = new ArrayList<>();

    public DetailPagerAdapter(Context context, int layoutRes, OnItemClickListener listener) {
        this.context = context;
        this.layoutRes = layoutRes;
        this.listener = listener;
    }

    /**
     * Pages only grow: this is the one method that changes the list.
     */
    public void addItems(Preview[] items) {
        previews.addAll(Arrays.asList(items));
        notifyDataSetChanged();
    }

    public Object getItem(int position) {
        return previews.get(position);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        NetworkImageView page = (NetworkImageView) LayoutInflater.from(context).inflate(layoutRes, container, false);
        String url = previews.get(position).getUrl();
        // Only the part after the last slash is kept, so a url ending in /thumbs/a.jpg loads
        // PAGES_URL/pic_v/a.jpg. A url with no slash is used whole, because lastIndexOf gives -1
        // and the substring starts at 0.
        page.setImageUrl(String.format("%s/pic_v/%s", VolleySingleton.PAGES_URL, url.substring(url.lastIndexOf("/") + 1)),
                VolleySingleton.getInstance(context).getImageLoader());
        page.setOnClickListener(view -> listener.onItemClick("click"));
        page.setOnLongClickListener(view -> {
            listener.onItemClick("long");
            // Returning true consumes the long press, so a click is not reported as well.
            return true;
        });
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return previews.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
