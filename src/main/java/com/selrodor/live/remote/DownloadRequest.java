/*
 * Immutable pair of a source URL and the destination path that JsonRepository writes the
 * downloaded JSON to.
 */
package com.selrodor.live.remote;

/** Download request */
public class DownloadRequest {

    private final String url;

    private final String path;

    public DownloadRequest(String url, String path) {
        this.url = url;
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public String getUrl() {
        return url;
    }
}
