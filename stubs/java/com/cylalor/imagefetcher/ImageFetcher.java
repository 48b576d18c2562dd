// Stand-in for the outside image library's fetcher, which no registry serves: the app calls only
// its constructor and addImageCache.
package com.cylalor.imagefetcher;

import android.content.Context;
import android.support.v4.app.FragmentManager;

public class ImageFetcher {

    ImageCache imageCache;

    public ImageFetcher(Context context, int imageSize) {
    }

    /** Makes the cache folder, and keeps the cache in the fragment manager so that later adapters reuse it. */
    public void addImageCache(FragmentManager fragmentManager, ImageCache.ImageCacheParams cacheParams) {
        String tag = ImageCache.class.getName();
        ImageCache.RetainFragment retained = (ImageCache.RetainFragment) fragmentManager.findFragmentByTag(tag);
        if (retained == null) {
            retained = new ImageCache.RetainFragment();
            fragmentManager.beginTransaction().add(retained, tag).commitAllowingStateLoss();
        }
        if (retained.cache == null) {
            retained.cache = new ImageCache(cacheParams);
        }
        imageCache = retained.cache;
    }
}
