/*
 * Checks the QR event setup screen reached from the start screen's QR event button. It covers
 * loading a course from a picked QR picture, the checks made before entering the event, and
 * storing a scanned mass start time. Buttons are found by their shown text through tap, and
 * outcomes are read from the shared preferences, the last toast and the screen that was started.
 */
package prireza.qrenteerings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class QREventsActivityTest extends ScreenTest {

    /**
     * Opens the start screen, taps its QR event button and builds the screen that click started.
     */
    static QREventsActivity setUpScreen() {
        StartupActivity start = startScreen();
        start.findViewById(R.id.QRE_button).performClick();
        return next(start, QREventsActivity.class);
    }

    @Test
    public void courseFromAPickedImageIsStoredAndAnIncompleteOneRefused() throws Exception {
        QREventsActivity setUp = setUpScreen();
        tap(setUp, R.string.image_course);
        Intent pick = nextIntent(setUp);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
        // A complete course is stored exactly as scanned, and the GPS list is set to the text null
        // rather than left empty.
        shadowOf(setUp).receiveResult(pick, Activity.RESULT_OK, pickedImage(setUp, "31#C1#10#32#C2#10"));
        assertEquals("31#C1#10#32#C2#10", prefs().getString("QRDati_AllControls", ""));
        assertEquals("null", prefs().getString("QRDati_AllControlsGPS", ""));

        tap(setUp, R.string.image_course);
        // An incomplete course is refused with the bad-code toast, and the course stored before
        // stays in place.
        shadowOf(setUp).receiveResult(nextIntent(setUp), Activity.RESULT_OK, pickedImage(setUp, "31#C1#10#32"));
        assertEquals(setUp.getString(R.string.badCode), lastToast());
        assertEquals("31#C1#10#32#C2#10", prefs().getString("QRDati_AllControls", ""));

        tap(setUp, R.string.image_course);
        // An unreadable image leaves the stored course unchanged.
        shadowOf(setUp).receiveResult(nextIntent(setUp), Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///no/such/image.png")));
        assertEquals("31#C1#10#32#C2#10", prefs().getString("QRDati_AllControls", ""));
    }

    @Test
    public void enteringNeedsABibAndAWholeCourse() {
        QREventsActivity setUp = setUpScreen();
        ((EditText) setUp.findViewById(R.id.editText4)).setText(" ");
        // A bib made of a single space counts as empty, so entering is refused with the empty-name
        // toast.
        tap(setUp, R.string.enter_event);
        assertEquals(setUp.getString(R.string.qr_empty_name), lastToast());

        ((EditText) setUp.findViewById(R.id.editText4)).setText("7");
        // Each row pairs a stored course with the toast it must give: no course, a course cut
        // short, and a registration code stored as the course. None of them may start a screen.
        String[][] cases = {{"", setUp.getString(R.string.qr_empty_course)}, {"31#C1", setUp.getString(R.string.badQREvents)},
                {"QROEvent#C7#secret#x", setUp.getString(R.string.badQREvents1)}};
        for (String[] refused : cases) {
            prefs().edit().putString("QRDati_AllControls", refused[0]).putString("QRDati_AllControlsGPS", "null").apply();
            tap(setUp, R.string.enter_event);
            assertEquals(refused[1], lastToast());
        }
        assertNull(nextScreen(setUp));

        // GPS data for fewer controls than the course has
        prefs().edit().putString("QRDati_AllControls", "31#C1#10#32#C2#10").putString("QRDati_AllControlsGPS", "46.05#14.50#30").apply();
        // Fewer GPS entries than controls do not block entering; a whole course is enough to start
        // GameActivity.
        tap(setUp, R.string.enter_event);
        assertEquals(GameActivity.class.getName(), nextScreen(setUp));
    }

    @Test
    public void scannedMassStartIsStoredAndBackClearsTheEventType() throws Exception {
        QREventsActivity setUp = setUpScreen();
        tap(setUp, R.string.scan_start);
        Intent camera = nextIntent(setUp);
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        // The test puts the scanned text where the screen reads it, in QRDati_QR, before handing
        // back the camera result.
        prefs().edit().putString("QRDati_QR", "2026-12-12 10:00:00").apply();
        shadowOf(setUp).receiveResult(camera, Activity.RESULT_OK, null);
        // The start time is stored as epoch milliseconds; the expected value is parsed with the
        // same pattern in the test's default time zone.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse("2026-12-12 10:00:00").getTime(),
                prefs().getLong("QRDati_MassStart", 0));

        // Opening the setup screen marks the event type as QRServer. Back sets it to an empty
        // string rather than removing it, which the null default proves.
        assertEquals("QRServer", prefs().getString("QRDati_EventType", ""));
        setUp.onBackPressed();
        assertEquals("", prefs().getString("QRDati_EventType", null));
    }
}
