// Stand-in for MNImageBrowser: a full-screen dialog paging through picture URLs, each loaded by
// the given ImageEngine, with "n/total" at the bottom.
package com.maning.imagebrowserlibrary;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.maning.imagebrowserlibrary.listeners.OnClickListener;
import com.maning.imagebrowserlibrary.model.ImageBrowserConfig;

import java.util.ArrayList;

public class MNImageBrowser {

    private static Dialog current;

    private final Context context;
    private int currentPosition;
    private ArrayList<String> imageList = new ArrayList<>();
    private ImageEngine imageEngine;
    private ImageBrowserConfig.ScreenOrientationType orientation;
    private OnClickListener onClickListener;

    private MNImageBrowser(Context context) {
        this.context = context;
    }

    public static MNImageBrowser with(Context context) {
        return new MNImageBrowser(context);
    }

    public MNImageBrowser setCurrentPosition(int position) {
        currentPosition = position;
        return this;
    }

    public MNImageBrowser setImageEngine(ImageEngine engine) {
        imageEngine = engine;
        return this;
    }

    public MNImageBrowser setImageList(ArrayList<String> list) {
        imageList = new ArrayList<>(list);
        return this;
    }

    /** A single picture. */
    public MNImageBrowser setImageUrl(String url) {
        imageList = new ArrayList<>();
        imageList.add(url);
        return this;
    }

    public MNImageBrowser setScreenOrientationType(ImageBrowserConfig.ScreenOrientationType type) {
        orientation = type;
        return this;
    }

    /** Called on a tap on a picture; without one a tap closes the browser. */
    public MNImageBrowser setOnClickListener(OnClickListener listener) {
        onClickListener = listener;
        return this;
    }

    /** Opens the browser (from the view that was tapped). */
    public void show(View fromView) {
        Activity activity = (Activity) context;
        finishImageBrowser();
        // Here the browser is a full-screen Dialog over the calling activity, whereas
        // MNImageBrowser starts its own activity for it.
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        FrameLayout root = new FrameLayout(activity);
        root.setBackgroundColor(Color.BLACK);
        ViewPager pager = new ViewPager(activity);
        root.addView(pager);
        TextView indicator = new TextView(activity);
        indicator.setTextColor(Color.WHITE);
        indicator.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, activity.getResources().getDisplayMetrics());
        indicator.setPadding(0, 0, 0, pad);
        root.addView(indicator, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        pager.setAdapter(new Pages(activity));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                indicator.setText((position + 1) + "/" + imageList.size());
            }
        });
        int start = Math.max(0, Math.min(currentPosition, imageList.size() - 1));
        pager.setCurrentItem(start, false);
        indicator.setText((start + 1) + "/" + imageList.size());
        dialog.setContentView(root);

        int previousOrientation = activity.getRequestedOrientation();
        if (orientation == ImageBrowserConfig.ScreenOrientationType.ScreenOrientation_Portrait) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        dialog.setOnDismissListener(d -> {
            activity.setRequestedOrientation(previousOrientation);
            if (current == d) {
                current = null;
            }
        });
        current = dialog;
        dialog.show();
    }

    /** Closes the open browser, if any. */
    public static void finishImageBrowser() {
        if (current != null) {
            current.dismiss();
            current = null;
        }
    }

    private class Pages extends PagerAdapter {
        private final Activity activity;

        Pages(Activity activity) {
            this.activity = activity;
        }

        @Override
        public int getCount() {
            return imageList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            FrameLayout page = new FrameLayout(activity);
            ImageView image = new ImageView(activity);
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            page.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            ProgressBar progress = new ProgressBar(activity);
            page.addView(progress, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            String url = imageList.get(position);
            image.setOnClickListener(v -> {
                if (onClickListener != null) {
                    onClickListener.click(activity, image, position, url);
                } else {
                    finishImageBrowser();
                }
            });
            if (imageEngine != null) {
                imageEngine.loadImage(activity, url, image, progress);
            }
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
