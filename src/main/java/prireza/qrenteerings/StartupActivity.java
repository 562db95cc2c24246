/*
 * Acts as the launch screen: it fills shared preferences with defaults on first run, asks for
 * permissions, and starts one of three event modes from its buttons. A click goes through
 * confirmStart, which resets the stored start state. Only for the no-server mode does it wait for
 * a confirmation dialog before startEvent opens the mode's activity. onResume reads the stored
 * event type and row count back and, when either is set, reopens the running event instead of
 * offering the menu.
 */
package prireza.qrenteerings;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.util.Objects;

public class StartupActivity extends AppCompatActivity {

    /**
     * Opened in onCreate and read by every later method, including onResume, which the lifecycle
     * runs after onCreate.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    Button trainButton;
    Button wifiButton;
    Button qreButton;

    /**
     * Disables all three buttons first, so repeated taps cannot launch a second activity; onResume
     * turns them back on.
     */
    private void startEvent(String eventType) {

        trainButton.setEnabled(false);
        wifiButton.setEnabled(false);
        qreButton.setEnabled(false);
        Intent intent = null;
        // The event type decides the target activity. Only QRServer and noServer store their type,
        // which onResume later uses to reenter a race; webServer leaves the stored type unchanged.
        switch (eventType) {
            case "QRServer":
                prefsEditor = prefs.edit();
                prefsEditor.putString(getString(R.string.QRDati_EventType), "QRServer");
                prefsEditor.apply();
                intent = new Intent(StartupActivity.this, QREventsActivity.class);
                break;

            case "noServer":
                prefsEditor = prefs.edit();
                prefsEditor.putString(getString(R.string.QRDati_EventType), "noServer");
                prefsEditor.apply();
                intent = new Intent(StartupActivity.this, GameActivity.class);
                break;

            case "webServer":
                intent = new Intent(StartupActivity.this, PassActivity.class);
                break;

            default:
                break;
        }

        startActivity(intent);
    }

    /**
     * Builds a confirmation dialog for every mode but shows it only for noServer; the other modes
     * go straight to startEvent.
     */
    private void confirmStart(String eventType) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(StartupActivity.this, R.style.Theme_AppCompat_Light_Dialog_Alert);
        alertDialogBuilder.setTitle(getResources().getString(R.string.confirm));
        alertDialogBuilder
                .setMessage(getResources().getString(R.string.courseNotStarted))
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.ok1), (dialog, i) -> onConfirmedStart(eventType, dialog, i));

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // The start time and started flag are reset for every mode before any dialog is shown, so
        // even a mode entered without confirmation begins with no recorded start.
        prefsEditor = prefs.edit();
        prefsEditor.putLong(getString(R.string.QRDati_StartTime), 0);
        prefsEditor.putBoolean(getString(R.string.QRDati_Started), false);
        prefsEditor.apply();

        // show it
        if (eventType.equals("noServer")) {
            alertDialog.show();
        } else {
            startEvent(eventType);
        }
    }

    /**
     * Runs when OK is pressed: it closes the dialog, then launches the mode.
     */
    private void onConfirmedStart (String eventType, DialogInterface dialog, int i) {
        dialog.cancel();
        startEvent(eventType);
    }

    /**
     * Static because it touches only the dialog, which lets it serve as the method reference for
     * the reminder's OK button.
     */
    private static void dismissDialog(DialogInterface dialog, int i) {
        dialog.cancel();
    }

    // Button Click
    public void goOne(View view) {
        confirmStart("noServer");
    }

    // Button Click
    public void goQR(View view) {
        confirmStart("QRServer");
    }

    // Button Click
    public void goServer(View view) { confirmStart("webServer"); }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_startup);

        trainButton = findViewById(R.id.train_button);
        wifiButton = findViewById(R.id.wifi_button);
        qreButton = findViewById(R.id.QRE_button);

        prefs = getSharedPreferences(getString(R.string.QRDati), MODE_PRIVATE);
        // The event type key is written in the same batch as all the other defaults, so its
        // presence marks the whole set as initialized, and this block runs only while that key is
        // absent.
        if (!prefs.contains(getString(R.string.QRDati_EventType))) {
        // If not initialized yet, set default values
            prefsEditor = prefs.edit();
            prefsEditor.putString(getString(R.string.QRDati_EventType), "");
            prefsEditor.putString(getString(R.string.QRDati_CourseCode), "");
            prefsEditor.putString(getString(R.string.QRDati_Passw), "");
            prefsEditor.putString(getString(R.string.QRDati_ServerURL), "https://server.example");
            prefsEditor.putString(getString(R.string.QRDati_AllControls), "");
            prefsEditor.putString(getString(R.string.QRDati_AllControlsGPS), "");
            prefsEditor.putLong(getString(R.string.QRDati_MassStart), 0);
            prefsEditor.putLong(getString(R.string.QRDati_StartTime), 0);
            prefsEditor.putLong(getString(R.string.QRDati_FinishTime), 0);
            prefsEditor.putString(getString(R.string.QRDati_QRBib), "");
            prefsEditor.putBoolean(getString(R.string.QRDati_Started), false);
            prefsEditor.putLong(getString(R.string.QRDati_PhoneTime), 0);
            prefsEditor.putLong(getString(R.string.QRDati_CalendarTime), 0);
            prefsEditor.putBoolean(getString(R.string.QRDati_IsFlashOn), false);
            prefsEditor.putBoolean(getString(R.string.QRDati_NFCMode), false);
            prefsEditor.putBoolean(getString(R.string.QRDati_WithGPS), false);
            prefsEditor.putBoolean(getString(R.string.QRDati_WithSound), false);
            prefsEditor.putInt(getString(R.string.QRDati_RowCount), 0);
            prefsEditor.putBoolean(getString(R.string.QRDati_WithDescr), false);
            prefsEditor.putBoolean(getString(R.string.QRDati_WithQuiz), false);
            prefsEditor.putBoolean(getString(R.string.QRDati_FreshControl), false);
            prefsEditor.apply();
        }

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorLRed1)));
            final int vcode = 75;
            // Builds the title from the app name, the fixed text 3.3 and vcode, giving "<app_name>
            // 3.3.75".
            setTitle(getResources().getString(R.string.app_name).concat(" ").concat("3.3").concat(".").concat(Integer.toString(vcode)));
            ab.setDisplayShowTitleEnabled(false);
            ab.setDisplayShowTitleEnabled(true);
        }

        // For API 23+ you need to request the read/write permissions even if they are already in your manifest.
        String[] PERMISSIONS = {
                Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        // The request code identifies this request in the permission result callback; the request
        // covers all four permissions, not just storage.
        int REQUEST_EXTERNAL_STORAGE = 1;
        // Runtime permission requests exist only from API 23 (M); older versions grant manifest
        // permissions at install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(PERMISSIONS, REQUEST_EXTERNAL_STORAGE);
        }

        // The same GPS and NFC reminder as the settings screen, shown at launch whenever either
        // flag is stored as on; it only informs, and its OK just closes it.
        if (prefs.getBoolean(getString(R.string.QRDati_NFCMode), false) || prefs.getBoolean(getString(R.string.QRDati_WithGPS), false))
        {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(StartupActivity.this, R.style.Theme_AppCompat_Light_Dialog_Alert);
            alertDialogBuilder.setTitle(getResources().getString(R.string.confirm));
            String message = "";
            if (prefs.getBoolean(getString(R.string.QRDati_WithGPS), false)) {
                message = getResources().getString(R.string.setGPS);
            }
            if (prefs.getBoolean(getString(R.string.QRDati_NFCMode), false)) {
                // As in settings, having only NFC on makes the message begin with a newline.
                message = message.concat("\n").concat(getResources().getString(R.string.setNFC));
            }
            alertDialogBuilder
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(getResources().getString(R.string.ok1), StartupActivity::dismissDialog);

            // create alert dialog
            AlertDialog alertDialog = alertDialogBuilder.create();

            // show it
            alertDialog.show();
        }
    }

    /**
     * Inflates the shared options menu and hides the item at position 1. The item is chosen by
     * position rather than id, so reordering the menu resource changes which item is hidden.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.qroptions, menu);

        //noinspection ConstantConditions
        menu.getItem(1).setVisible(false);

        return true;
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Settings and app info each open their own activity and consume the event; any other item
        // goes to the superclass.
        if (item.getItemId() == R.id.settings_menu) {
            Intent intent = new Intent(StartupActivity.this, SettingsActivity.class);
            startActivity(intent);
            return true;
        }
        if (item.getItemId() == R.id.app_menu) {
            Intent intent = new Intent(StartupActivity.this, AppInfoActivity.class);
            startActivity(intent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Re-enables the buttons disabled by startEvent and blanks the stored QR value each time this
     * screen returns to the front.
     */
    @Override
    protected void onResume() {
        super.onResume();
        trainButton.setEnabled(true);
        wifiButton.setEnabled(true);
        qreButton.setEnabled(true);
        prefsEditor = prefs.edit();
        prefsEditor.putString(getString(R.string.QRDati_QR), "");
        prefsEditor.apply();


        // If the app was left in the middle of the race, go back into the relevant activity
        String eventType = prefs.getString(getString(R.string.QRDati_EventType), "");
        // Reenters a race when rows were recorded or an event type is stored. For example, a
        // stored QRServer reopens QREventsActivity, and noServer reopens GameActivity without the
        // confirmation dialog.
        if ((prefs.getInt(getString(R.string.QRDati_RowCount),0) > 0) || !Objects.equals(eventType, "")) {
            //noinspection ConstantConditions
            startEvent(eventType);
        }

    }
}
