/*
 * Subclass of Glide's RequestOptions whose overrides call the parent and cast the result, so a
 * chain of option calls keeps this type. lock returns this directly. The casts hold only while the
 * parent returns this object or a clone of it, and Object.clone keeps the runtime class.
 * GlideRequests.setRequestOptions copies plain options into an instance of this class through
 * apply.
 */
package app.common.ui;

import android.graphics.Bitmap;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.BaseRequestOptions;

public final class RequestOptions extends com.bumptech.glide.request.RequestOptions implements Cloneable {
    @Override
    public RequestOptions apply(BaseRequestOptions<?> options) {
        // Copies only the options explicitly set in the argument onto this object.
        return (RequestOptions) super.apply(options);
    }

    @Override
    public RequestOptions autoClone() {
        // After autoClone, changes to a locked instance go to a clone instead of throwing, and the
        // locked copy is left untouched.
        return (RequestOptions) super.autoClone();
    }

    @Override
    public RequestOptions centerCrop() {
        return (RequestOptions) super.centerCrop();
    }

    @Override
    public RequestOptions clone() {
        return (RequestOptions) super.clone();
    }

    @Override
    public RequestOptions decode(Class<?> cls) {
        return (RequestOptions) super.decode(cls);
    }

    @Override
    public RequestOptions diskCacheStrategy(DiskCacheStrategy cacheStrategy) {
        return (RequestOptions) super.diskCacheStrategy(cacheStrategy);
    }

    @Override
    public RequestOptions downsample(DownsampleStrategy downsampleStrategy) {
        return (RequestOptions) super.downsample(downsampleStrategy);
    }

    @Override
    public RequestOptions error(int i) {
        return (RequestOptions) super.error(i);
    }

    @Override
    public RequestOptions lock() {
        super.lock();
        // Locking freezes the options, and later changes throw IllegalStateException unless
        // autoClone was called.
        return this;
    }

    @Override
    public RequestOptions optionalCenterCrop() {
        // The optional crop is skipped for resource types that have no matching transformation,
        // where centerCrop would make the load fail.
        return (RequestOptions) super.optionalCenterCrop();
    }

    @Override
    public RequestOptions optionalCenterInside() {
        return (RequestOptions) super.optionalCenterInside();
    }

    @Override
    public RequestOptions optionalFitCenter() {
        return (RequestOptions) super.optionalFitCenter();
    }

    @Override
    public RequestOptions override(int i) {
        // override(300) means override(300, 300), a square target size in pixels.
        return (RequestOptions) super.override(i);
    }

    @Override
    public RequestOptions override(int i, int i2) {
        return (RequestOptions) super.override(i, i2);
    }

    @Override
    public RequestOptions placeholder(int i) {
        // The resource id is shown while the load runs; error(int) above is shown when it fails.
        return (RequestOptions) super.placeholder(i);
    }

    @Override
    public RequestOptions priority(Priority priority) {
        return (RequestOptions) super.priority(priority);
    }

    @Override
    public <Y> RequestOptions set(Option<Y> option, Y value) {
        return (RequestOptions) super.set(option, value);
    }

    @Override
    public RequestOptions signature(Key key) {
        return (RequestOptions) super.signature(key);
    }

    @Override
    public RequestOptions sizeMultiplier(float value) {
        // The value must lie between 0 and 1. For example, 0.25 of a 400 × 400 target loads at 100
        // × 100.
        return (RequestOptions) super.sizeMultiplier(value);
    }

    @Override
    public RequestOptions skipMemoryCache(boolean flag) {
        // Passing true bypasses only the memory cache; diskCacheStrategy governs the disk cache.
        return (RequestOptions) super.skipMemoryCache(flag);
    }

    @Override
    public RequestOptions transform(Transformation<Bitmap> transformation) {
        return (RequestOptions) super.transform(transformation);
    }

    @Override
    public RequestOptions useUnlimitedSourceGeneratorsPool(boolean flag) {
        return (RequestOptions) super.useUnlimitedSourceGeneratorsPool(flag);
    }
}
