/*
 * Edits the server URL and four feature switches kept in the app's shared preferences. onCreate
 * loads the current values into the views, and pressing Back saves them all before leaving. If GPS
 * or NFC mode ends up enabled, leaving waits until the user acknowledges a reminder dialog that
 * cannot be dismissed any other way.
 */
package prireza.qrenteerings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.EditText;

import androidx.appcompat.widget.SwitchCompat;

public class SettingsActivity extends Activity {

    private EditText serverUrlInput;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;

    SwitchCompat gpsSwitch;
    SwitchCompat nfcSwitch;
    SwitchCompat soundSwitch;
    SwitchCompat flashSwitch;

    /**
     * Calls the superclass onBackPressed directly, skipping this class's override, so the values
     * are not saved again and the activity simply closes.
     */
    private void confirmExit(DialogInterface dialog, int i) {
        dialog.cancel();
        super.onBackPressed();
    }

    @Override
    public void onBackPressed() {

        // Every Back press writes all five values, whether or not anything changed.
        prefsEditor = prefs.edit();
        // All spaces are stripped from the URL, so " a b " is saved as "ab".
        prefsEditor.putString(getString(R.string.QRDati_ServerURL), serverUrlInput.getText().toString().replace(" ", ""));
        prefsEditor.putBoolean(getString(R.string.QRDati_WithGPS), gpsSwitch.isChecked());
        prefsEditor.putBoolean(getString(R.string.QRDati_NFCMode), nfcSwitch.isChecked());
        prefsEditor.putBoolean(getString(R.string.QRDati_WithSound), soundSwitch.isChecked());
        prefsEditor.putBoolean(getString(R.string.QRDati_IsFlashOn), flashSwitch.isChecked());
        // apply updates the in-memory preferences at once and writes to disk later, so the reads
        // just below already see the new switch states.
        prefsEditor.apply();

                // Reads back the saved flags; with both off, the activity closes at once through
                // the else branch.
                if (prefs.getBoolean(getString(R.string.QRDati_NFCMode), false) || prefs.getBoolean(getString(R.string.QRDati_WithGPS), false))
                {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SettingsActivity.this, R.style.Theme_AppCompat_Light_Dialog_Alert);
                    alertDialogBuilder.setTitle(getResources().getString(R.string.confirm));
                    String message = "";
                    if (prefs.getBoolean(getString(R.string.QRDati_WithGPS), false)) {
                        message = getResources().getString(R.string.setGPS);
                    }
                    if (prefs.getBoolean(getString(R.string.QRDati_NFCMode), false)) {
                        // With both flags set, the message is the GPS text, a newline, then the
                        // NFC text; with only NFC on, it starts with the newline.
                        message = message.concat("\n").concat(getResources().getString(R.string.setNFC));
                    }
                    // Not cancelable, so OK is the only way on, and confirmExit does the actual
                    // closing.
                    alertDialogBuilder
                            .setMessage(message)
                            .setCancelable(false)
                            .setPositiveButton(getResources().getString(R.string.ok1), this::confirmExit);

                    // create alert dialog
                    AlertDialog alertDialog = alertDialogBuilder.create();

                    // show it
                    alertDialog.show();
                } else {
                    super.onBackPressed();
                }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        prefs = getSharedPreferences(getString(R.string.QRDati), Context.MODE_PRIVATE);

        serverUrlInput = findViewById(R.id.TextView10a);
        // Missing keys fall back to an empty URL and switches turned off.
        serverUrlInput.setText(prefs.getString(getString(R.string.QRDati_ServerURL),""));

        gpsSwitch = findViewById(R.id.switch1);
        gpsSwitch.setChecked(prefs.getBoolean(getString(R.string.QRDati_WithGPS), false));

        nfcSwitch = findViewById(R.id.switch2);
        nfcSwitch.setChecked(prefs.getBoolean(getString(R.string.QRDati_NFCMode), false));


        soundSwitch = findViewById(R.id.switch3);
        soundSwitch.setChecked(prefs.getBoolean(getString(R.string.QRDati_WithSound), false));

        flashSwitch = findViewById(R.id.switch4);
        flashSwitch.setChecked(prefs.getBoolean(getString(R.string.QRDati_IsFlashOn), false));
    }
}
