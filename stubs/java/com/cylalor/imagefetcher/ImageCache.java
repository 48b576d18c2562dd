// Stand-in for the outside image library's cache, which no registry serves: it keeps the cache
// folder that the app names, and nothing more.
package com.cylalor.imagefetcher;

import android.content.Context;
import android.support.v4.app.Fragment;

import java.io.File;

public class ImageCache {

    ImageCache(ImageCacheParams params) {
        params.directory.mkdirs();
    }

    /** Names a cache folder under the app's cache dir. */
    public static class ImageCacheParams {
        final File directory;

        public ImageCacheParams(Context context, String uniqueName) {
            directory = new File(context.getCacheDir(), uniqueName);
        }
    }

    /** Holds the cache across the adapters that ask for it, found in a fragment manager by its tag. */
    public static class RetainFragment extends Fragment {
        ImageCache cache;

        public RetainFragment() {
            setRetainInstance(true);
        }
    }
}
