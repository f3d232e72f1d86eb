/*
 * Supplies the pages of a photo pager for a profile, one ImageView per image URL loaded with
 * Picasso. When the list is empty, a single placeholder page is shown instead, chosen by gender.
 * Each page's view is its own key, so it is added on creation and removed on destruction.
 */
package de.velnonia.astrolover.Search;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import de.velnonia.astrolover.AstroloverApp;
import de.velnonia.astrolover.R;

import java.util.ArrayList;

public class ImageAdapter extends PagerAdapter {
    private String gender = "m";
    private ArrayList<String> images;
    private Context context;

    public ImageAdapter(Context context, ArrayList<String> images,String gender) {
        this.context = context;
        this.images = images;
        this.gender = gender;
    }

    @Override
    public int getCount() {
        // There is at least one page, so an empty list still gets one placeholder: 0 URLs give 1
        // page, and 3 URLs give 3.
        return Math.max(1,images.size());
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Reached only with an empty list; "m" picks the male placeholder, and any other gender
        // the female one.
        if (position>=images.size()) {
            if (gender.equals("m")) {
                imageView.setImageDrawable(AstroloverApp.activity.getResources().getDrawable(R.drawable.default_bild_m));
            } else {
                imageView.setImageDrawable(AstroloverApp.activity.getResources().getDrawable(R.drawable.default_bild_w));
            }
        } else {
            Picasso.with(AstroloverApp.activity).load(images.get(position)).into(imageView);
        }
        // The ImageView itself is returned as the page key, which is why isViewFromObject compares
        // identity and destroyItem removes that view.
        container.addView(imageView, 0);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((ImageView) object);
    }

}
