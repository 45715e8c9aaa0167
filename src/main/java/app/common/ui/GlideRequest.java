package app.common.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;

import i.b.a.i_2;
import i.b.a.j_2;
import i.b.a.r.a;

import java.io.File;

/**
 * Typed request wrapper. Every override casts the parent's result back to GlideRequest so chains
 * keep the TranscodeType. These casts are unchecked, because the generic type is erased at
 * runtime.
 */
public class GlideRequest<TranscodeType> extends i.b.a.h_2<TranscodeType> implements Cloneable {
    /**
     * GlideRequests.f builds instances by passing its own fields and itself as the request
     * manager.
     */
    public GlideRequest(i.b.a.c glide, i_2 requestManager, Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @Override
    public GlideRequest<TranscodeType> j1(String str) {
        return (GlideRequest) super.j1(str);
    }

    @Override
    public GlideRequest<TranscodeType> i1(Object obj) {
        return (GlideRequest) super.i1(obj);
    }

    @Override
    public GlideRequest<TranscodeType> h1(Integer num) {
        return (GlideRequest) super.h1(num);
    }

    @Override
    public GlideRequest<TranscodeType> g1(File file) {
        return (GlideRequest) super.g1(file);
    }

    @Override
    public GlideRequest<TranscodeType> f1(Uri uri) {
        return (GlideRequest) super.f1(uri);
    }

    @Override
    public GlideRequest<TranscodeType> clone() {
        // The cast keeps a cloned request typed for further chaining.
        return (GlideRequest) super.clone();
    }

    @Override
    public GlideRequest<TranscodeType> Q0(i.b.a.r.g_2<TranscodeType> listener) {
        return (GlideRequest) super.Q0(listener);
    }

    @Override
    public GlideRequest<TranscodeType> W0(i.b.a.h_2<TranscodeType> request) {
        return (GlideRequest) super.W0(request);
    }

    @Override
    public GlideRequest<TranscodeType> a(a<?> options) {
        return (GlideRequest) super.a(options);
    }

    @Override
    public GlideRequest<TranscodeType> e(Class<?> cls) {
        return (GlideRequest) super.e(cls);
    }

    @Override
    public GlideRequest<TranscodeType> f(i.b.a.n.j.h_2 cacheStrategy) {
        return (GlideRequest) super.f(cacheStrategy);
    }

    @Override
    public GlideRequest<TranscodeType> g(DownsampleStrategy downsampleStrategy) {
        return (GlideRequest) super.g(downsampleStrategy);
    }

    @Override
    public GlideRequest<TranscodeType> h(int i) {
        return (GlideRequest) super.h(i);
    }

    @Override
    public GlideRequest<TranscodeType> L() {
        // Unlike the other overrides, this ignores the parent's return value and always returns
        // this.
        super.L();
        return this;
    }

    @Override
    public GlideRequest<TranscodeType> M() {
        return (GlideRequest) super.M();
    }

    @Override
    public GlideRequest<TranscodeType> N() {
        return (GlideRequest) super.N();
    }

    @Override
    public GlideRequest<TranscodeType> O() {
        return (GlideRequest) super.O();
    }

    @Override
    public GlideRequest<TranscodeType> W(int i, int i2) {
        return (GlideRequest) super.W(i, i2);
    }

    @Override
    public GlideRequest<TranscodeType> f0(int i) {
        return (GlideRequest) super.f0(i);
    }

    @Override
    public GlideRequest<TranscodeType> k0(Priority priority) {
        return (GlideRequest) super.k0(priority);
    }

    @Override
    public <Y> GlideRequest<TranscodeType> F0(i.b.a.n.d<Y> option, Y value) {
        // Y binds the value to the option's type, as in RequestOptions.
        return (GlideRequest) super.F0(option, value);
    }

    @Override
    public GlideRequest<TranscodeType> H0(i.b.a.n.c key) {
        return (GlideRequest) super.H0(key);
    }

    @Override
    public GlideRequest<TranscodeType> I0(float value) {
        return (GlideRequest) super.I0(value);
    }

    @Override
    public GlideRequest<TranscodeType> J0(boolean flag) {
        return (GlideRequest) super.J0(flag);
    }

    @Override
    public GlideRequest<TranscodeType> L0(i.b.a.n.h_2<Bitmap> transformation) {
        return (GlideRequest) super.L0(transformation);
    }

    /**
     * The wildcard accepts options declared for TranscodeType or any of its supertypes.
     */
    @Override
    public GlideRequest<TranscodeType> q1(j_2<?, ? super TranscodeType> options) {
        return (GlideRequest) super.q1(options);
    }

    @Override
    public GlideRequest<TranscodeType> P0(boolean flag) {
        return (GlideRequest) super.P0(flag);
    }

    @Override
    public GlideRequest<TranscodeType> e1(i.b.a.r.g_2<TranscodeType> listener) {
        return (GlideRequest) super.e1(listener);
    }
}
