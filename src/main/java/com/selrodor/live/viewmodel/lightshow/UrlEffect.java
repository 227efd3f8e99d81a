package com.selrodor.live.viewmodel.lightshow;

/**
 * Effect implementation for describing url-linking.
 */
public final class UrlEffect extends LightEffect {

    /**
     * Custom URL for rendering.
     */
    public final String url;

    /**
     * Constructs a new url effect.
     *
     * @param url custom url string
     */
    UrlEffect(String url) {
        // Type 10 is persistent, and the dispatcher emits it at once rather than storing it.
        super(10);
        this.url = url;
    }
}
