/*
 * Checks the results screen's three outcomes. It loads the stored results address into its web
 * view; with no active network it loads nothing and shows the no-network toast; with no stored
 * address it shows a dialog whose button closes the screen.
 */
package prireza.qrenteerings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class ResultsActivityTest extends ScreenTest {

    @Test
    public void showsTheResultsPageOrSaysWhyNot() {
        prefs().edit().putString("QRDati_ResultsURL", "http://127.0.0.1:8765/qr/results/C7").apply();
        ResultsActivity results = Robolectric.buildActivity(ResultsActivity.class).setup().get();
        assertEquals("http://127.0.0.1:8765/qr/results/C7", shadowOf((WebView) results.findViewById(R.id.webview1)).getLastLoadedUrl());

        // The missing network stays in place for the rest of this test, so the last screen is also
        // built without one.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        results = Robolectric.buildActivity(ResultsActivity.class).setup().get();
        assertNull(shadowOf((WebView) results.findViewById(R.id.webview1)).getLastLoadedUrl());
        assertEquals(results.getString(R.string.no_net), lastToast());

        // An empty address gives the no-results dialog, and its button finishes the screen with
        // RESULT_OK.
        prefs().edit().putString("QRDati_ResultsURL", "").apply();
        results = Robolectric.buildActivity(ResultsActivity.class).setup().get();
        Dialog noPage = ShadowDialog.getLatestDialog();
        assertEquals(results.getString(R.string.noResults), ((TextView) noPage.findViewById(R.id.textView5)).getText().toString());
        noPage.findViewById(R.id.button4).performClick();
        assertTrue(results.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(results).getResultCode());
    }
}
