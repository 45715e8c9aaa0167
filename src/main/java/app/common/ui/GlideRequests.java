/*
 * Request manager whose requests are all built as GlideRequest. as creates them, and asBitmap,
 * asDrawable, asGif, asFile and the load overloads take the parent's result and cast it.
 * applyDefaultRequestOptions returns this manager, so callers keep the GlideRequests type while
 * chaining.
 */
package app.common.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;

import java.io.File;

public class GlideRequests extends RequestManager {
    public GlideRequests(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode requestManagerTreeNode, Context context) {
        super(glide, lifecycle, requestManagerTreeNode, context);
    }

    // Plain options are wrapped so the app's own options type is always stored
    @Override
    public void setRequestOptions(com.bumptech.glide.request.RequestOptions options) {
        if (options instanceof RequestOptions) {
            super.setRequestOptions(options);
        } else {
            // A fresh RequestOptions takes every explicitly set value of the given options through
            // apply. A plain centerCrop option, for example, is stored as the same setting on the
            // subclass.
            super.setRequestOptions(new RequestOptions().apply(options));
        }
    }

    @Override
    public synchronized GlideRequests applyDefaultRequestOptions(com.bumptech.glide.request.RequestOptions options) {
        // The parent merges the options into the defaults for later requests; this override only
        // narrows the return type.
        super.applyDefaultRequestOptions(options);
        return this;
    }

    @Override
    public <ResourceType> GlideRequest<ResourceType> as(Class<ResourceType> cls) {
        // Every GlideRequest is built here. The casts in the methods below hold only if the parent
        // builds its requests through as.
        return new GlideRequest<>(this.glide, this, cls, this.context);
    }

    @Override
    public GlideRequest<Bitmap> asBitmap() {
        return (GlideRequest) super.asBitmap();
    }

    @Override
    public GlideRequest<Drawable> asDrawable() {
        return (GlideRequest) super.asDrawable();
    }

    @Override
    public GlideRequest<GifDrawable> asGif() {
        return (GlideRequest) super.asGif();
    }

    @Override
    public GlideRequest<File> asFile() {
        return (GlideRequest) super.asFile();
    }

    @Override
    public GlideRequest<Drawable> load(Uri uri) {
        return (GlideRequest) super.load(uri);
    }

    @Override
    public GlideRequest<Drawable> load(Integer num) {
        return (GlideRequest) super.load(num);
    }

    @Override
    public GlideRequest<Drawable> load(Object obj) {
        return (GlideRequest) super.load(obj);
    }

    @Override
    public GlideRequest<Drawable> load(String str) {
        // Each load overload decodes to Drawable; call asBitmap, asGif or asFile first for another
        // output.
        return (GlideRequest) super.load(str);
    }
}
