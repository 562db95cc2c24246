/*
 * Checks the start screen. It covers what a first launch writes to preferences and shows in its
 * action bar, which screen each event button opens, resuming a stored event, the GPS and NFC
 * reminder, and the app info screen reached from the menu.
 */
package prireza.qrenteerings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

public class StartupActivityTest extends ScreenTest {

    @Test
    public void firstLaunchSeedsPreferencesAndColoursTheTitledBar() {
        StartupActivity start = startScreen();
        // The null, -1 and true defaults differ from the expected values, so each check proves
        // that the first launch wrote its key.
        assertEquals("", prefs().getString("QRDati_EventType", null));
        assertEquals("https://server.example", prefs().getString("QRDati_ServerURL", null));
        assertEquals(0, prefs().getInt("QRDati_RowCount", -1));
        assertFalse(prefs().getBoolean("QRDati_NFCMode", true));
        assertEquals("QR orienteering 3.3.75", start.getSupportActionBar().getTitle());
        // The bar colour is read through reflection from the private background field of the
        // action bar container.
        ColorDrawable barColour = ReflectionHelpers.getField(start.findViewById(androidx.appcompat.R.id.action_bar_container), "mBackground");
        assertEquals(0xFFC62828, barColour.getColor());
    }

    @Test
    public void eventButtonsOpenTheirScreens() {
        StartupActivity start = startScreen();
        start.findViewById(R.id.train_button).performClick();
        // The training button asks for confirmation first; nothing starts until the positive
        // button is pressed, which then starts GameActivity with event type noServer.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertNull(nextScreen(start));
        press(confirm, DialogInterface.BUTTON_POSITIVE);
        assertEquals(GameActivity.class.getName(), nextScreen(start));
        assertEquals("noServer", prefs().getString("QRDati_EventType", null));

        // The QR event and network buttons start their screens straight from the click.
        start.findViewById(R.id.QRE_button).performClick();
        assertEquals(QREventsActivity.class.getName(), nextScreen(start));
        start.findViewById(R.id.wifi_button).performClick();
        assertEquals(PassActivity.class.getName(), nextScreen(start));
    }

    @Test
    public void resumeGoesBackIntoTheStoredEvent() {
        // A stored QRServer event type makes a fresh start screen go straight to QREventsActivity.
        prefs().edit().putString("QRDati_EventType", "QRServer").apply();
        StartupActivity start = startScreen();
        assertEquals(QREventsActivity.class.getName(), nextScreen(start));
    }

    @Test
    public void remindsToTurnOnGpsAndNfcWhenTheyAreUsed() {
        // With both GPS and NFC in use, a single dialog gives both reminders on separate lines,
        // GPS first.
        prefs().edit().putString("QRDati_EventType", "").putBoolean("QRDati_WithGPS", true).putBoolean("QRDati_NFCMode", true).apply();
        StartupActivity start = startScreen();
        assertEquals(start.getString(R.string.setGPS) + "\n" + start.getString(R.string.setNFC),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void appMenuShowsNameAndVersion() {
        StartupActivity start = startScreen();
        // The app menu item opens AppInfoActivity, whose text matches the title in the action bar.
        shadowOf(start).clickMenuItem(R.id.app_menu);
        AppInfoActivity info = next(start, AppInfoActivity.class);
        assertEquals("QR orienteering 3.3.75", ((TextView) info.findViewById(R.id.appInfoText)).getText().toString());
    }
}
