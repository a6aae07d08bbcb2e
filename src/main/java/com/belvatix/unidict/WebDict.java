package com.belvatix.unidict;

import io.realm.RealmObject;

/**
 * A site of the web dictionary screen: url + queryString + keyword is the page to show.
 */
public class WebDict extends RealmObject {
    private String title;
    private String url;
    private String queryString;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getQueryString() {
        return queryString;
    }

    public void setQueryString(String queryString) {
        this.queryString = queryString;
    }

    @Override
    public String toString() {
        return title;
    }
}
