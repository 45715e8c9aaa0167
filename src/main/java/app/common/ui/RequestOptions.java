package app.common.ui;

import android.graphics.Bitmap;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;

import i.b.a.r.a;

/**
 * Each override calls the parent and casts the result, so chained calls keep the RequestOptions
 * type. The cast holds only when the parent returns a RequestOptions instance.
 */
public final class RequestOptions extends i.b.a.r.h_2 implements Cloneable {
    @Override
    public RequestOptions a(a<?> options) {
        // GlideRequests calls this on a fresh instance to wrap options that are not already
        // RequestOptions.
        return (RequestOptions) super.a(options);
    }

    @Override
    public RequestOptions b() {
        return (RequestOptions) super.b();
    }

    @Override
    public RequestOptions c() {
        return (RequestOptions) super.c();
    }

    @Override
    public RequestOptions clone() {
        // Casting the clone keeps copies typed as RequestOptions for further chaining.
        return (RequestOptions) super.clone();
    }

    @Override
    public RequestOptions e(Class<?> cls) {
        return (RequestOptions) super.e(cls);
    }

    @Override
    public RequestOptions f(i.b.a.n.j.h_2 cacheStrategy) {
        return (RequestOptions) super.f(cacheStrategy);
    }

    @Override
    public RequestOptions g(DownsampleStrategy downsampleStrategy) {
        return (RequestOptions) super.g(downsampleStrategy);
    }

    @Override
    public RequestOptions h(int i) {
        return (RequestOptions) super.h(i);
    }

    @Override
    public RequestOptions L() {
        // Unlike the other overrides, this ignores the parent's return value and always returns
        // this.
        super.L();
        return this;
    }

    @Override
    public RequestOptions M() {
        return (RequestOptions) super.M();
    }

    @Override
    public RequestOptions N() {
        return (RequestOptions) super.N();
    }

    @Override
    public RequestOptions O() {
        return (RequestOptions) super.O();
    }

    @Override
    public RequestOptions R(int i) {
        return (RequestOptions) super.R(i);
    }

    @Override
    public RequestOptions W(int i, int i2) {
        return (RequestOptions) super.W(i, i2);
    }

    @Override
    public RequestOptions f0(int i) {
        return (RequestOptions) super.f0(i);
    }

    @Override
    public RequestOptions k0(Priority priority) {
        return (RequestOptions) super.k0(priority);
    }

    /**
     * The type parameter Y ties the value's type to the option's type at compile time.
     */
    @Override
    public <Y> RequestOptions F0(i.b.a.n.d<Y> option, Y value) {
        return (RequestOptions) super.F0(option, value);
    }

    @Override
    public RequestOptions H0(i.b.a.n.c key) {
        return (RequestOptions) super.H0(key);
    }

    @Override
    public RequestOptions I0(float value) {
        return (RequestOptions) super.I0(value);
    }

    @Override
    public RequestOptions J0(boolean flag) {
        return (RequestOptions) super.J0(flag);
    }

    @Override
    public RequestOptions L0(i.b.a.n.h_2<Bitmap> transformation) {
        return (RequestOptions) super.L0(transformation);
    }

    @Override
    public RequestOptions P0(boolean flag) {
        return (RequestOptions) super.P0(flag);
    }
}
