/*
 * Drives the team sign-in screen and checks how it fills its fields from a picked QR picture,
 * which sign-in attempts it refuses, and when it goes straight on to the event run. Each test
 * reaches the screen through the start screen's network button and works on the shared preferences
 * file that ScreenTest reads. The second test runs a local event server, so sign-in makes real
 * HTTP requests, and it polls with waitFor until the expected toast appears.
 */
package prireza.qrenteerings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

public class PassActivityTest extends ScreenTest {

    /**
     * Opens the start screen and taps its network button; next then builds the PassActivity that
     * click started, and fails if another screen was started instead.
     */
    static PassActivity passScreen() {
        StartupActivity start = startScreen();
        start.findViewById(R.id.wifi_button).performClick();
        return next(start, PassActivity.class);
    }

    /**
     * Reads a TextView's text as a plain String, since getText returns a CharSequence that
     * assertEquals would not compare by contents.
     */
    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void registrationCodeInAPickedImageFillsTheFields() throws Exception {
        PassActivity pass = passScreen();
        // The registration button asks the gallery for an image, so the started intent must be a
        // pick from external images.
        pass.findViewById(R.id.reg_button).performClick();
        Intent pick = nextIntent(pass);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
        // A code of the form QROEvent#team#password#server puts C7 in the team field and secret in
        // the password field, and stores the server address in preferences.
        shadowOf(pass).receiveResult(pick, Activity.RESULT_OK, pickedImage(pass, "QROEvent#C7#secret#http://127.0.0.1:8765"));
        assertEquals("C7", text(pass, R.id.editText5));
        assertEquals("secret", text(pass, R.id.editText2));
        assertEquals("http://127.0.0.1:8765", prefs().getString("QRDati_ServerURL", ""));

        pass.findViewById(R.id.reg_button).performClick();
        // A course code is not a registration code, so it is refused with the bad-code toast and
        // the team field keeps C7.
        shadowOf(pass).receiveResult(nextIntent(pass), Activity.RESULT_OK, pickedImage(pass, "31#C1#10"));
        assertEquals(pass.getString(R.string.badCode), lastToast());
        assertEquals("C7", text(pass, R.id.editText5));

        pass.findViewById(R.id.reg_button).performClick();
        // An image that cannot be read must leave the fields as they were.
        shadowOf(pass).receiveResult(nextIntent(pass), Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///no/such/image.png")));
        assertEquals("C7", text(pass, R.id.editText5));
    }

    @Test
    public void signInRefusesAnEmptyPasswordUnknownTeamsTeamsWithoutCourseAndNoNetwork() throws Exception {
        // Port 0 lets the system pick a free port, which is read back through getAddress and
        // stored as the server address so the screen calls this server.
        HttpServer server = eventServer(0, new ArrayList<>());
        PassActivity pass = passScreen();
        prefs().edit().putString("QRDati_ServerURL", "http://127.0.0.1:" + server.getAddress().getPort()).apply();
        ((EditText) pass.findViewById(R.id.editText5)).setText("C7");
        // With a team but no password, sign-in shows no toast and keeps the button enabled, so
        // nothing was sent.
        pass.findViewById(R.id.regenter).performClick();
        assertNull(ShadowToast.getLatestToast());
        assertTrue(pass.findViewById(R.id.regenter).isEnabled());

        // Following eventServer's replies, an unknown pair and a team with no course each give
        // their own toast, and the button is enabled again afterwards.
        String[][] cases = {{"nobody", pass.getString(R.string.code_not_reg)}, {"nocourse", pass.getString(R.string.no_course)}};
        for (String[] refused : cases) {
            ((EditText) pass.findViewById(R.id.editText2)).setText(refused[0]);
            pass.findViewById(R.id.regenter).performClick();
            // The reply comes over a real socket, off the main thread, so the toast is polled for
            // rather than asserted at once.
            waitFor(() -> lastToast().equals(refused[1]));
            assertTrue(pass.findViewById(R.id.regenter).isEnabled());
        }
        // Once the server is stopped the same request cannot connect, which the screen reports as
        // no network; the stored course stays empty and no screen is started.
        server.stop(0);
        pass.findViewById(R.id.regenter).performClick();
        waitFor(() -> lastToast().equals(pass.getString(R.string.no_net)));
        assertEquals("", prefs().getString("QRDati_AllControls", null));
        assertNull(nextScreen(pass));
    }

    @Test
    public void registeredPasswordGoesStraightToTheEventRun() {
        StartupActivity start = startScreen();
        // A course and password already stored make the sign-in button start GameActivity
        // directly, with no server running, and record webServer as the event type.
        prefs().edit().putString("QRDati_AllControls", "31#C1#10").putString("QRDati_Passw", "secret").apply();
        start.findViewById(R.id.wifi_button).performClick();
        PassActivity pass = next(start, PassActivity.class);
        pass.findViewById(R.id.regenter).performClick();
        assertEquals(GameActivity.class.getName(), nextScreen(pass));
        assertEquals("webServer", prefs().getString("QRDati_EventType", ""));
    }
}
