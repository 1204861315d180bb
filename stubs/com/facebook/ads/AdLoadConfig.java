// Stand-in for Facebook Audience Network's load configs and their builders: they carry the listener a load answers.
package com.facebook.ads;

public class AdLoadConfig<L extends AdListener, C extends AdLoadConfig<L, C>> {
    L listener;

    @SuppressWarnings("unchecked")
    public C withAdListener(L listener) {
        this.listener = listener;
        return (C) this;
    }

    @SuppressWarnings("unchecked")
    public C build() {
        return (C) this;
    }
}
