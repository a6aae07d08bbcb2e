/*
 * Sends an edit report for one entry, identified by type and id, through WordReporter's shared
 * POST helper, and forwards the result to its own listener.
 */
package com.belvatix.unidict.misc;

import android.content.Context;

/**
 * Asks the report server to correct the entry with the given type and id.
 */
public class WordEditReporter {
    public interface OnReportListener {
        void onReportEditFinish(boolean ok);
    }

    private final Context context;
    private final String type;
    private final long id;
    private final OnReportListener listener;

    public WordEditReporter(Context context, String type, long id, OnReportListener listener) {
        this.context = context;
        this.type = type;
        this.id = id;
        this.listener = listener;
    }

    public void report() {
        // Produces a form body such as kind=edit&type=mean&id=7; the listener runs on the main
        // thread once the request ends.
        WordReporter.post(context, new WordReporter.OnReportListener() {
            @Override
            public void onReportFinish(boolean ok) {
                listener.onReportEditFinish(ok);
            }
        }, "kind", "edit", "type", type, "id", String.valueOf(id));
    }
}
