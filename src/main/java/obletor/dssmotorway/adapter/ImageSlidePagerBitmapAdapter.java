/*
 * Builds the pager's pages on demand. instantiateItem makes one ImageView for the bitmap at a
 * position, adds it to the container and returns that view as the page's key. Because the key is
 * the view itself, isViewFromObject is an identity check and destroyItem removes the same view.
 */
package obletor.dssmotorway.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

/**
 * Banner slider adapter: one ImageView page per bitmap.
 */
public class ImageSlidePagerBitmapAdapter extends PagerAdapter {
    private Context context;
    /**
     * Held by reference, so getCount reads the current size of the caller's list on each call.
     */
    private ArrayList<Bitmap> imageList;

    public ImageSlidePagerBitmapAdapter(Context context, ArrayList<Bitmap> imageList) {
        this.context = context;
        this.imageList = imageList;
    }

    @Override
    public int getCount() { return imageList.size(); }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        // FIT_XY stretches each bitmap to fill the whole page and ignores its aspect ratio.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setImageBitmap(imageList.get(position));
        // The page is attached here before it is returned, as PagerAdapter expects of
        // instantiateItem.
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
