package app.common.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import i.b.a.i_2;
import i.b.a.o.l_2;
import i.b.a.o.q_2;

import java.io.File;

/**
 * Request manager whose request-building methods are typed to return GlideRequest.
 */
public class GlideRequests extends i_2 {
    public GlideRequests(i.b.a.c glide, l_2 lifecycle, q_2 requestManagerTreeNode, Context context) {
        super(glide, lifecycle, requestManagerTreeNode, context);
    }

    // Plain options are wrapped so the app's own options type is always stored
    @Override
    public void A(i.b.a.r.h_2 options) {
        // An instance that is already a RequestOptions is stored as it is, without a copy.
        if (options instanceof RequestOptions) {
            super.A(options);
        } else {
            super.A(new RequestOptions().a(options));
        }
    }

    @Override
    public synchronized GlideRequests d(i.b.a.r.h_2 options) {
        // The parent's result is ignored and this is returned, so chains keep the GlideRequests
        // type.
        super.d(options);
        return this;
    }

    @Override
    public <ResourceType> GlideRequest<ResourceType> f(Class<ResourceType> cls) {
        // Every GlideRequest is built here. The casts in the methods below hold only if the parent
        // builds its requests through f.
        return new GlideRequest<>(this.a, this, cls, this.b);
    }

    @Override
    public GlideRequest<Bitmap> k() {
        return (GlideRequest) super.k();
    }

    @Override
    public GlideRequest<Drawable> l() {
        return (GlideRequest) super.l();
    }

    @Override
    public GlideRequest<i.b.a.n.l.h.c> m() {
        return (GlideRequest) super.m();
    }

    @Override
    public GlideRequest<File> o() {
        return (GlideRequest) super.o();
    }

    @Override
    public GlideRequest<Drawable> s(Uri uri) {
        return (GlideRequest) super.s(uri);
    }

    @Override
    public GlideRequest<Drawable> t(Integer num) {
        return (GlideRequest) super.t(num);
    }

    @Override
    public GlideRequest<Drawable> u(Object obj) {
        return (GlideRequest) super.u(obj);
    }

    @Override
    public GlideRequest<Drawable> v(String str) {
        return (GlideRequest) super.v(str);
    }
}
