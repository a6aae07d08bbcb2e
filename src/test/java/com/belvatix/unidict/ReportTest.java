/*
 * Exercises the report path end to end against a local ReportServer. It covers a missing word's
 * registration request, the failed and offline cases, an edit report, and whether the ad slots
 * fill depending on connectivity. Each test that starts the server uses port 18765, and the server
 * is stopped after each test.
 */
package com.belvatix.unidict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.belvatix.unidict.misc.WordEditReporter;
import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Callable;

import reportserver.ReportServer;

public class ReportTest extends AppHarness {
    ReportServer server;

    @After
    public void stopServer() {
        // Only tests that started a server have one to stop; stopping it frees the port for the
        // next test.
        if (server != null)
            server.stop();
    }

    void goOffline() {
        // Clears the active network so the app's connectivity checks see no network.
        shadowOf(main.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
    }

    /** Searches a word the dictionary lacks and confirms the footer's request button. */
    void requestRegistration() throws Exception {
        type("zzq");
        // Waiting for an empty list makes sure the typed search finished before the entry is
        // opened.
        waitForRows(0);
        // Opens the not-found entry; child 1 of its footer is then clicked as the request button
        // and its confirm dialog accepted.
        click(R.id.btn_search);
        ((ViewGroup) view(R.id.wordview_footer_notfound)).getChildAt(1).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The request runs on a background thread, so its toast appears only after waiting.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getLatestToast() != null;
            }
        });
    }

    @Test
    public void confirmedRequestReachesTheReportServer() throws Exception {
        server = ReportServer.start(18765);
        requestRegistration();
        assertEquals(search.getString(R.string.report_succ), ShadowToast.getTextOfLatestToast());
        // Exactly one report must arrive, carrying the form body the app built.
        assertEquals(Arrays.asList("kind=missing&word=zzq"), server.getReports());
    }

    @Test
    public void requestWithTheServerDownTellsItFailed() throws Exception {
        // No server is started here, so the connection fails and the failure toast shows.
        requestRegistration();
        assertEquals(search.getString(R.string.report_fail), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void requestOfflineAsksToCheckTheNetworkAndSendsNothing() throws Exception {
        server = ReportServer.start(18765);
        goOffline();
        requestRegistration();
        // Offline, the app is expected to stop before posting, so the server receives nothing.
        assertEquals(search.getString(R.string.check_network), ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.emptyList(), server.getReports());
    }

    @Test
    public void wordEditReportSendsTypeAndId() throws Exception {
        server = ReportServer.start(18765);
        // Slot 0 marks that the callback ran and slot 1 keeps its result; an array lets the
        // anonymous listener write them.
        final boolean[] done = new boolean[2];
        new WordEditReporter(search, "mean", 7, new WordEditReporter.OnReportListener() {
            public void onReportEditFinish(boolean ok) {
                done[0] = true;
                done[1] = ok;
            }
        }).report();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return done[0];
            }
        });
        assertTrue(done[1]);
        assertEquals(Arrays.asList("kind=edit&type=mean&id=7"), server.getReports());
    }

    /** Counts the ads in the home view and in the bottom ad slot. */
    int ads(SearchActivity activity) {
        int ads = 0;
        for (int id : new int[] { R.id.homeView, R.id.adView }) {
            LinearLayout slot = activity.findViewById(id);
            for (int i = 0; i < slot.getChildCount(); i++)
                if (slot.getChildAt(i) instanceof AdView)
                    ads++;
        }
        return ads;
    }

    @Test
    public void bothAdSlotsHoldAnAdOnlineAndNoneOffline() {
        // Online, the home view and the bottom slot each hold one ad; an activity built after
        // going offline gets none.
        assertEquals(2, ads(search));
        goOffline();
        MainActivity offline = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(0, ads((SearchActivity) offline.getLocalActivityManager().getActivity("search")));
    }
}
