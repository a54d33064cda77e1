/*
 * Read-only latest version string and package URL, in the forms DownloadUtils.shouldUpdate and
 * start accept.
 */
package com.alroren.lockmanager.model.entity;

import java.io.Serializable;

public class Update implements Serializable {
    private String version;
    private String url;

    public String getVersion() {
        return version;
    }

    public String getUrl() {
        return url;
    }
}
