package com.obvizo.v2.core.common.activities;

import android.graphics.Color;

import com.obvizo.v2.core.data.models.GBPhotoGalleryContent;

import java.util.ArrayList;
import java.util.List;

/**
 * The photos of a web page (e.g. a product's description) full screen, from the one tapped: the
 * "itemList" extra of gallery contents, from "clickedIndex".
 */
public class OpenPhotoGalleryActivity extends PhotoSlideshowActivity {

    @Override
    protected void showFromIntent() {
        // The base reading is replaced: here the extras are a parcelable list, not slideshow
        // infos.
        ArrayList<GBPhotoGalleryContent> items = getIntent().getParcelableArrayListExtra("itemList");
        if (items == null) {
            finish();
            return;
        }
        List<String> photos = new ArrayList<>();
        for (GBPhotoGalleryContent item : items) {
            photos.add(item.getUrl());
        }
        // The look is fixed: black background and white pager text and cross. showPhotos clamps
        // the start index.
        showPhotos(photos, getIntent().getIntExtra("clickedIndex", 0), Color.BLACK, Color.TRANSPARENT, 1f, Color.WHITE, Color.WHITE);
    }
}
