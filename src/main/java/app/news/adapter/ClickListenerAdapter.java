package app.news.adapter;

import m.a.a.b.a.r.b;

public class ClickListenerAdapter extends b.a {
    public m.a.a.a.f_2 listener;

    public ClickListenerAdapter(m.a.a.a.f_2 listener) {
        this.listener = listener;
    }


    /**
     * The item is always forwarded with false, whatever the pinned flag says. Nothing happens
     * while listener is null.
     */
    @Override
    public void a(m.a.a.b.a.d item, boolean pinned) {
        if (listener != null)
            listener.b(item, false);

    }

    @Override
    public void b(m.a.a.b.a.d item) {
    }
}
