/*
 * Opens the settings screen from the start menu, changes the server address and three switches,
 * and checks that going back writes all of them to the preferences. GPS is turned on, so closing
 * waits on a reminder dialog.
 */
package prireza.qrenteerings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.CompoundButton;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class SettingsActivityTest extends ScreenTest {

    @Test
    public void backSavesTheServerAndTheSwitches() {
        StartupActivity start = startScreen();
        shadowOf(start).clickMenuItem(R.id.settings_menu);
        SettingsActivity settings = next(start, SettingsActivity.class);
        // The field first shows the server address that a first launch seeds.
        assertEquals("https://server.example", ((EditText) settings.findViewById(R.id.TextView10a)).getText().toString());
        ((EditText) settings.findViewById(R.id.TextView10a)).setText("http://127.0.0.1: 8765");
        ((CompoundButton) settings.findViewById(R.id.switch1)).setChecked(true);
        ((CompoundButton) settings.findViewById(R.id.switch3)).setChecked(true);
        ((CompoundButton) settings.findViewById(R.id.switch4)).setChecked(true);
        // Back does the saving: the space typed into the address is dropped in the stored value,
        // and the three switches turned on show up as GPS, sound and flash set to true, while NFC
        // mode stays false.
        settings.onBackPressed();

        assertEquals("http://127.0.0.1:8765", prefs().getString("QRDati_ServerURL", ""));
        assertTrue(prefs().getBoolean("QRDati_WithGPS", false));
        assertFalse(prefs().getBoolean("QRDati_NFCMode", true));
        assertTrue(prefs().getBoolean("QRDati_WithSound", false));
        assertTrue(prefs().getBoolean("QRDati_IsFlashOn", false));
        // GPS is on: the reminder is shown before the screen closes.
        assertFalse(settings.isFinishing());
        // press idles the main looper, so the button's handler has run before isFinishing is
        // checked.
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(settings.isFinishing());
    }
}
