/*
 * Reports a missing word by posting kind=missing and its spelling to the URL in
 * R.string.report_url. The static post helper does the network work both for this class and for
 * WordEditReporter. Each call starts its own thread and returns at once. The listener is called
 * later on the main thread with whether the answer was 200.
 */
package com.belvatix.unidict.misc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.belvatix.unidict.R;
import com.belvatix.unidict.Word;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Asks the report server to add a word the dictionary lacks.
 */
public class WordReporter {
    public interface OnReportListener {
        void onReportFinish(boolean ok);
    }

    private final Context context;
    private final Word word;
    private final OnReportListener listener;

    public WordReporter(Context context, Word word, OnReportListener listener) {
        this.context = context;
        this.word = word;
        this.listener = listener;
    }

    public void report() {
        post(context, listener, "kind", "missing", "word", word.spell);
    }

    /**
     * POSTs the form made of name/value pairs to R.string.report_url on a background thread, then
     * tells listener on the main thread whether the server answered 200.
     */
    static void post(Context context, final OnReportListener listener, final String... pairs) {
        final String url = context.getString(R.string.report_url);
        // The handler is created on the calling thread but bound to the main looper, so the
        // callback reaches the UI thread whichever thread called post.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok = false;
                try {
                    StringBuilder body = new StringBuilder();
                    // Names at even indexes go in unencoded and values at odd indexes are
                    // URL-encoded, so "kind","missing","word","zzq" gives kind=missing&word=zzq.
                    // An odd count throws inside the try and reports false.
                    for (int i = 0; i < pairs.length; i += 2) {
                        if (i > 0)
                            body.append('&');
                        body.append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
                    }
                    HttpURLConnection con = (HttpURLConnection)new URL(url).openConnection();
                    // Connecting and reading each give up after 5 seconds.
                    con.setConnectTimeout(5000);
                    con.setReadTimeout(5000);
                    con.setRequestMethod("POST");
                    con.setDoOutput(true);
                    con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    OutputStream out = con.getOutputStream();
                    out.write(body.toString().getBytes("UTF-8"));
                    out.close();
                    // Only exactly 200 counts as success; any other code, a timeout or a refused
                    // connection leaves ok false.
                    ok = con.getResponseCode() == 200;
                    con.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final boolean result = ok;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onReportFinish(result);
                    }
                });
            }
        }).start();
    }
}
