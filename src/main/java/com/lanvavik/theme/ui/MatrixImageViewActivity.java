/*
 * Full-screen pager of theme preview images. onCreate loads every preview from
 * ThemeManagerFactory's theme source into a Drawable array. ImagePagerAdapter turns each entry
 * into a zoomable page, and IndicatorView tracks the page on screen. The starting page comes from
 * the "image_index_intent_flag" extra, which defaults to 0. Tapping an image finishes the
 * activity, and the finish override plays the slide-out transition for that and every other exit.
 */
package com.lanvavik.theme.ui;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.lanvavik.theme.widget.HackyViewPager;
import com.lanvavik.theme.widget.IndicatorView;

import java.util.List;

import app.collect.PagerAdapterBase;
import app.collect.ResourceIds;
import app.collect.ThemeManagerFactory;
import app.collect.ThemePageListener;
import app.collect.ThemeSource;
import app.collect.ViewPagerTransformer;
import app.collect.ZoomAttacher;
import app.collect.ZoomImageView;

public class MatrixImageViewActivity extends Activity {
    private HackyViewPager viewPager;
    private IndicatorView  indicatorView;
    private ResourceIds            resourceHelper;

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(resourceHelper.getAnimId("window_translate_in"), resourceHelper.getAnimId("window_translate_out"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resourceHelper=ResourceIds.getInstance(this.getApplicationContext());
        setContentView(resourceHelper.getLayoutId("matrix_imageview_activity"));
        viewPager=findViewById(resourceHelper.getViewId("view_pager"));
        indicatorView=findViewById(resourceHelper.getViewId("indicator_view"));
        List<ThemeSource.ThemePreview> previews = ThemeManagerFactory.getInstance().getThemeSource().getItems();
        // All previews are loaded up front in list order, so an array index equals its page
        // position.
        Drawable[]                     imgArr     = new Drawable[previews.size()];
        int                            i          = 0;
        for (ThemeSource.ThemePreview preview : previews) {
            imgArr[i++] = preview.loadPreview();
        }
        int imgCount   = imgArr.length;
        int imgPosition = getIntent().getIntExtra("image_index_intent_flag", 0);
        viewPager.setAdapter(new ImagePagerAdapter(imgArr,this));
        viewPager.setCurrentItem(imgPosition);
        viewPager.setPageTransformer(false, new ViewPagerTransformer());
        // With zero or one image the indicator is hidden but keeps its layout space, since it is
        // INVISIBLE and not GONE.
        if (imgCount <= 1) {
            indicatorView.setVisibility(View.INVISIBLE);
        } else {
            // 设置指示器
            indicatorView.setCount(imgCount);
            // Set by hand because the page-change listener is attached only after setCurrentItem
            // has run.
            indicatorView.setIndicatorSelected(imgPosition);
        }
        viewPager.setOnPageChangeListener(new ThemePageListener() {
            @Override
            public final void onPageSelected(int position) {
                indicatorView.setIndicatorSelected(position);
            }
        });
    }
    /**
     * Builds pages on demand. Each page key is the ZoomImageView itself, so isViewFromObject
     * compares by identity and destroyItem can cast the key back to a View and remove it.
     */
    static final class ImagePagerAdapter extends PagerAdapterBase {
        private Drawable[] drawables;
        Activity hostActivity;

        public ImagePagerAdapter(Drawable[] drawables, Activity hostActivity) {
            this.drawables  = drawables;
            this.hostActivity=hostActivity;
        }

        @Override
        public final int getCount() {
            return drawables.length;
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            // A new view is built each time the pager asks for a position, sized to fill the
            // container.
            ZoomImageView photoView = new ZoomImageView(container.getContext());
            photoView.setImageDrawable(drawables[position]);
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            photoView.setOnPhotoTapListener(new ZoomAttacher.OnTapListener() {
                @Override
                public final void onTap() {
                    // Goes through the activity's overridden finish, so the slide-out transition
                    // plays.
                    hostActivity.finish();
                }
            });
            return photoView;
        }

        @Override
        public final void destroyItem(ViewGroup container, Object object) {
            container.removeView((View) object);
        }

        @Override
        public final boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
