/*
 * Shows a list of image URLs as full-screen swipeable pages, with a position line at the bottom
 * and a close cross at the top end. Callers build a PhotoSlideshowInfos with its chained setters
 * and pass it to startActivity, which puts it in the intent. onCreate calls showFromIntent, which
 * reads it back, picks the start page and calls showPhotos to build the views. A subclass can
 * override showFromIntent to take its photos from other extras and still reuse showPhotos.
 */
package com.obvizo.v2.core.common.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.obvizo.v2.core.data.images.GBImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Photos shown full screen, one page each, from a given one; a pager line ("2 / 5") and a close
 * cross in the given colours.
 */
public class PhotoSlideshowActivity extends GBBaseActivity {

    private static final String EXTRA_INFOS = "PHOTO_SLIDESHOW_INFOS";

    /** What the slideshow shows, and how. */
    public static class PhotoSlideshowInfos implements Serializable {
        /**
         * The whole object travels as one serializable extra, so each field must be serializable;
         * colours are ARGB ints.
         */
        final String sectionId;
        final ArrayList<String> photos;
        final String currentPhoto;
        int backgroundColor = Color.BLACK;
        int pagerBackgroundColor = Color.TRANSPARENT;
        float pagerBackgroundOpacity = 1f;
        int pagerOnColor = Color.WHITE;
        int closeCrossColor = Color.WHITE;
        int imageYStarterPos;
        /**
         * -1 means no index was given, and the start page is then found from currentPhoto.
         */
        int imageStartIndex = -1;
        int imageOriginalHeight;

        public PhotoSlideshowInfos(String sectionId, List<String> photos, String currentPhoto) {
            this.sectionId = sectionId;
            // Held as an ArrayList, which is serializable, whatever List type the caller passes.
            this.photos = new ArrayList<>(photos);
            this.currentPhoto = currentPhoto;
        }

        public PhotoSlideshowInfos setBackgroundColor(int color) {
            backgroundColor = color;
            return this;
        }

        public PhotoSlideshowInfos setPagerBackgroundColor(int color) {
            pagerBackgroundColor = color;
            return this;
        }

        public PhotoSlideshowInfos setPagerBackgroundOpacity(float opacity) {
            pagerBackgroundOpacity = opacity;
            return this;
        }

        public PhotoSlideshowInfos setPagerOnColor(int color) {
            pagerOnColor = color;
            return this;
        }

        public PhotoSlideshowInfos setCloseCrossColor(int color) {
            closeCrossColor = color;
            return this;
        }

        /** Where (y on screen) the photo was, for the opening to start from there. */
        public PhotoSlideshowInfos setImageYStarterPos(int y) {
            imageYStarterPos = y;
            return this;
        }

        public PhotoSlideshowInfos setImageStartIndex(int index) {
            imageStartIndex = index;
            return this;
        }

        public PhotoSlideshowInfos setImageOriginalHeight(int height) {
            imageOriginalHeight = height;
            return this;
        }
    }

    public static void startActivity(Context context, PhotoSlideshowInfos infos) {
        Intent intent = new Intent(context, PhotoSlideshowActivity.class);
        intent.putExtra("sectionId", infos.sectionId);
        intent.putExtra(EXTRA_INFOS, infos);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showFromIntent();
    }

    /** Shows the photos that the intent gives. */
    protected void showFromIntent() {
        PhotoSlideshowInfos infos = (PhotoSlideshowInfos) getIntent().getSerializableExtra(EXTRA_INFOS);
        if (infos == null) {
            finish();
            return;
        }
        // An explicit index of 0 or more wins; otherwise the position of currentPhoto is used, or
        // 0 when it is absent. For photos [a, b, c], index 1 starts on b, currentPhoto c starts on
        // 2, and currentPhoto z starts on 0.
        int start = infos.imageStartIndex >= 0 ? infos.imageStartIndex : Math.max(0, infos.photos.indexOf(infos.currentPhoto));
        showPhotos(infos.photos, start, infos.backgroundColor, infos.pagerBackgroundColor, infos.pagerBackgroundOpacity, infos.pagerOnColor, infos.closeCrossColor);
    }

    /** Fills the screen with a pager of the photos, from the given one. */
    protected void showPhotos(List<String> photos, int start, int backgroundColor, int pagerBackgroundColor,
                              float pagerBackgroundOpacity, int pagerOnColor, int closeCrossColor) {
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(backgroundColor);
        ViewPager2 pager = new ViewPager2(this);
        pager.setAdapter(new PhotosAdapter(photos));
        root.addView(pager, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        TextView pagerLine = new TextView(this);
        pagerLine.setTextColor(pagerOnColor);
        pagerLine.setBackgroundColor(pagerBackgroundColor);
        // The opacity is set as the alpha of the whole line, so it fades the text as well as its
        // background.
        pagerLine.setAlpha(pagerBackgroundOpacity);
        pagerLine.setGravity(Gravity.CENTER);
        root.addView(pagerLine, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        TextView close = new TextView(this);
        // The cross is a text character, so setTextColor gives it closeCrossColor.
        close.setText("\u2715");
        close.setTextSize(24);
        close.setTextColor(closeCrossColor);
        // Screen readers announce the cross by this label instead of the bare glyph.
        close.setContentDescription("Close");
        // Padding in pixels widens the area that takes the tap around the small glyph.
        close.setPadding(32, 32, 32, 32);
        close.setOnClickListener(v -> finish());
        root.addView(close, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));

        // Keeps the position line in step with swipes; positions start at 0, so the third of seven
        // pages reads "3 / 7".
        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                pagerLine.setText((position + 1) + " / " + photos.size());
            }
        });
        // The start is clamped to the last page, so a start of 7 with 3 photos opens on index 2;
        // false jumps there without a scroll animation.
        pager.setCurrentItem(Math.min(start, Math.max(0, photos.size() - 1)), false);
        // Set directly for the opening page too, rather than relying on the callback for it.
        pagerLine.setText((pager.getCurrentItem() + 1) + " / " + photos.size());
        setContentView(root);
    }

    /**
     * Pages are plain ImageViews recycled by the pager; each bind loads the URL at that position
     * into the view it is given.
     */
    private static class PhotosAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final List<String> photos;

        PhotosAdapter(List<String> photos) {
            this.photos = photos;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ImageView image = new ImageView(parent.getContext());
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // ViewPager2 requires its pages to fill the pager, hence MATCH_PARENT both ways.
            image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass around the
            // image.
            return new RecyclerView.ViewHolder(image) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            GBImageLoader.Companion.init().url(photos.get(position)).displayInto((ImageView) holder.itemView).useCache().loadImage();
        }

        @Override
        public int getItemCount() {
            return photos.size();
        }
    }
}
