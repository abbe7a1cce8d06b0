/*
 * Both ids are fixed at construction. ImageManagerImpl treats null options the same as both ids
 * being 0, which clears the view.
 */
package com.ixtalor.sdk.core.image;

/**
 * How {@link ImageManagerImpl} shows an image while it loads and when it cannot be had: drawable
 * resource ids, 0 for none.
 */
public class ImageOptions {

    private final int loadingDrawableId;
    private final int failureDrawableId;

    public ImageOptions(int loadingDrawableId, int failureDrawableId) {
        this.loadingDrawableId = loadingDrawableId;
        this.failureDrawableId = failureDrawableId;
    }

    public int getLoadingDrawableId() {
        return loadingDrawableId;
    }

    public int getFailureDrawableId() {
        return failureDrawableId;
    }
}
