/*
 * Registers the device for an event, either from a typed password and course code or from a QR
 * code read by CameraActivity or found in a picked image. Both QR paths split the text on "#" and
 * expect QROEvent, course code, password and server URL. They fill the two fields and save the
 * server URL in prefs. signInEvent then either starts GameActivity straight away, when the stored
 * registration matches, or sends a Volley GET. storeEventInfo copies the JSON reply into prefs
 * before starting GameActivity, and onRequestError reports a failure. The three buttons are
 * disabled while an action is pending and re-enabled when it ends or in onResume.
 */
package prireza.qrenteerings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

public class PassActivity extends Activity {

    /**
     * The preferences file named by R.string.QRDati, opened in onCreate. It holds the saved
     * password and course code, the event data copied from the server, the server URL and the QR
     * text handed back from the camera. prefsEditor is re-fetched before each batch of writes.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;

    private EditText passwordInput, courseCodeInput;
    private Button regenterButton, scanButton, regButton;

    /**
     * Volley success callback for the GET sent by signInEvent. Each key is read in its own try
     * block, so a missing key keeps its default ("" or "0" for show_corr) and the rest still get
     * read. A teamname or allcourse equal to the text "null" stops registration with a message;
     * Android's getString also returns that text for a JSON null.
     */
    private void storeEventInfo(JSONObject response) {
        String teamName = "";
        try {
            teamName = response.getString("teamname");
            if (Objects.equals(teamName, "null")) {
                // Create the toast and show it
                LayoutInflater inflater = getLayoutInflater();
                View layout = inflater.inflate(R.layout.activity_toast_custom_view_neg, null);
                TextView text = layout.findViewById(R.id.customToastText);
                text.setText(getString(R.string.code_not_reg));
                Toast toast = new Toast(getApplicationContext());
                toast.setView(layout);
                toast.setDuration(Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                regenterButton.setEnabled(true);
                scanButton.setEnabled(true);
                regButton.setEnabled(true);
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String allCourse = "";
        try {
            allCourse = response.getString("allcourse");
            if (Objects.equals(allCourse, "null")) {
                // Create the toast and show it
                LayoutInflater inflater = getLayoutInflater();
                View layout = inflater.inflate(R.layout.activity_toast_custom_view_neg, null);
                TextView text = layout.findViewById(R.id.customToastText);
                text.setText(getString(R.string.no_course));
                Toast toast = new Toast(getApplicationContext());
                toast.setView(layout);
                toast.setDuration(Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                regenterButton.setEnabled(true);
                scanButton.setEnabled(true);
                regButton.setEnabled(true);
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String allCourseGPS = "";
        try {
            allCourseGPS = response.getString("allcourse_gps");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String allCourseQuiz = "";
        try {
            allCourseQuiz = response.getString("allcourse_quiz");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String allCourseDescr = "";
        try {
            allCourseDescr = response.getString("allcourse_descr");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String massStart = "";
        try {
            massStart = response.getString("mass_start");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String showCorr = "0";
        try {
            showCorr = response.getString("show_corr");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String resultsURL = "";
        try {
            resultsURL = response.getString("results_url");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String resultsShow = "";
        try {
            resultsShow = response.getString("results_show");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Now we have everything. Let's put it into preferences and run game
        prefsEditor = prefs.edit();
        prefsEditor.putString(getString(R.string.QRDati_TeamName), teamName);
        prefsEditor.putString(getString(R.string.QRDati_AllControls), allCourse);
        // Stores an empty GPS list as the text "null". A missing allcourse_gps key and a JSON null
        // then reach prefs as the same value.
        if (allCourseGPS.equals(""))
            allCourseGPS = "null";
        prefsEditor.putString(getString(R.string.QRDati_AllControlsGPS), allCourseGPS);
        prefsEditor.putString(getString(R.string.QRDati_AllControlsQuiz), allCourseQuiz);
        prefsEditor.putString(getString(R.string.QRDati_AllControlsDescr), allCourseDescr);
        // mass_start is parsed as "yyyy-MM-dd HH:mm:ss" in the device's default time zone and
        // stored as epoch milliseconds. An empty value stores 0. A parse failure writes nothing,
        // so any earlier value for that key stays.
        SimpleDateFormat tempSDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        if (!massStart.equals("")) {
            try {
                Date mStart = tempSDF.parse(massStart);
                if (mStart != null)
                    prefsEditor.putLong(getString(R.string.QRDati_MassStart), mStart.getTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            prefsEditor.putLong(getString(R.string.QRDati_MassStart), 0);
        }
        // Quiz and description modes are on whenever the matching text is non-empty.
        prefsEditor.putBoolean(getString(R.string.QRDati_WithQuiz), !allCourseQuiz.equals(""));
        prefsEditor.putBoolean(getString(R.string.QRDati_WithDescr), !allCourseDescr.equals(""));
        prefsEditor.putString(getString(R.string.QRDati_ShowCorr), showCorr);
        prefsEditor.putString(getString(R.string.QRDati_ResultsURL), resultsURL);
        prefsEditor.putString(getString(R.string.QRDati_ResultsShow), resultsShow);
        // Marks the newly loaded event as not started yet.
        prefsEditor.putBoolean(getString(R.string.QRDati_Started), false);
        // The password and code are saved with spaces stripped, the same way signInEvent strips
        // them. Entering the same values again therefore matches the local shortcut and no request
        // is sent.
        prefsEditor.putString(getString(R.string.QRDati_Passw), passwordInput.getText().toString().replace(" ", ""));
        prefsEditor.putString(getString(R.string.QRDati_CourseCode), courseCodeInput.getText().toString().replace(" ", ""));
        // A non-empty event type also makes onResume sign in automatically the next time this
        // screen is shown.
        prefsEditor.putString(getString(R.string.QRDati_EventType), "webServer");
        // apply() updates the in-memory preferences at once and writes to disk later.
        // GameActivity, started just below, already sees the new values.
        prefsEditor.apply();

        regenterButton.setEnabled(true);
        scanButton.setEnabled(true);
        regButton.setEnabled(true);

        Intent mainIntent = new Intent().setClass(PassActivity.this, GameActivity.class);
        startActivity(mainIntent);
    }

    /**
     * Volley error callback. Every failure shows the same no-network message, including timeouts,
     * HTTP error statuses and replies that are not JSON, because the error itself is not examined.
     */
    private void onRequestError(VolleyError error) {
        // Create the toast and show it
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.activity_toast_custom_view_neg, null);
        TextView text = layout.findViewById(R.id.customToastText);
        text.setText(getString(R.string.no_net));
        Toast toast = new Toast(getApplicationContext());
        toast.setView(layout);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();

        regenterButton.setEnabled(true);
        scanButton.setEnabled(true);
        regButton.setEnabled(true);
    }

    /**
     * Request code 1 comes from scanRegData (camera) and 2 from selectImage (gallery pick). On
     * success the buttons are left disabled here. This is fine because onResume runs after this
     * callback and re-enables them, and it does the same after a cancelled result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        String[] tempParams;

        // The camera result is read from prefs, not from the returned Intent. scanRegData blanked
        // QRDati_QR before launching, so an empty value means no code was stored.
        if (requestCode == 1 && resultCode == RESULT_OK && !Objects.equals(prefs.getString(getString(R.string.QRDati_QR), ""), "")) {
            // We've got an QR from camera
            String tempS = prefs.getString(getString(R.string.QRDati_QR), "");
            //noinspection ConstantConditions
            tempParams = tempS.split("#");

            // For example, "QROEvent#C7#pw1#srv" splits into four parts: C7 goes to the course
            // field, pw1 to the password field and srv to the saved server URL. Extra parts after
            // the fourth are ignored. Sign-in is not started; the user still presses the sign-in
            // button.
            if (tempParams.length >= 4 && tempParams[0].equals("QROEvent")) {
                passwordInput.setText(tempParams[2]);
                courseCodeInput.setText(tempParams[1]);
                prefsEditor = prefs.edit();
                prefsEditor.putString(getString(R.string.QRDati_ServerURL), tempParams[3]);
                prefsEditor.apply();
            } else {
                // Create the toast and show it
                LayoutInflater inflater = getLayoutInflater();
                View layout = inflater.inflate(R.layout.activity_toast_custom_view_neg, null);
                TextView text = layout.findViewById(R.id.customToastText);
                text.setText(getString(R.string.invalid_reg_data));
                Toast toast = new Toast(getApplicationContext());
                toast.setView(layout);
                toast.setDuration(Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                regenterButton.setEnabled(true);
                scanButton.setEnabled(true);
                regButton.setEnabled(true);
            }
        }
        if (requestCode == 2 && resultCode == RESULT_OK) {
            // We've got an QR from image
            // Create the scanner
            Uri selectedImageUri = data.getData();
            InputStream selectedImageStream = null;
            // If openInputStream throws, the stream stays null and the pick is ignored.
            if (null != selectedImageUri) {
                try {
                    selectedImageStream = getContentResolver().openInputStream(selectedImageUri);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                // A new detector is built for each pick and released below on every path inside
                // this branch. If the detector is not operational or finds no barcode, the pick is
                // dropped without a message.
                BarcodeDetector detector =
                        new BarcodeDetector.Builder(this).build();
                if (selectedImageStream != null && detector.isOperational()) {
                    Frame frame =
                            new Frame.Builder().setBitmap(BitmapFactory.decodeStream(selectedImageStream)).build();
                    SparseArray<Barcode> barcodes = detector.detect(frame);
                    if (barcodes.size() > 0) {
                        // Only the first detected barcode is used. It must follow the same
                        // four-part QROEvent format as the camera path.
                        String tempS = barcodes.valueAt(0).rawValue;
                        tempParams = tempS.split("#");
                        if (tempParams.length >= 4 && tempParams[0].equals("QROEvent")) {
                            courseCodeInput.setText(tempParams[1]);
                            passwordInput.setText(tempParams[2]);
                            prefsEditor = prefs.edit();
                            prefsEditor.putString(getString(R.string.QRDati_ServerURL), tempParams[3]);
                            prefsEditor.apply();

                        } else {
                            // Create the toast and show it
                            LayoutInflater inflater = getLayoutInflater();
                            View layout = inflater.inflate(R.layout.activity_toast_custom_view_neg, null);
                            TextView text = layout.findViewById(R.id.customToastText);
                            text.setText(getString(R.string.badCode));
                            Toast toast = new Toast(getApplicationContext());
                            toast.setView(layout);
                            toast.setDuration(Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();

                            regenterButton.setEnabled(true);
                            scanButton.setEnabled(true);
                            regButton.setEnabled(true);
                        }
                    }
                }
                // The detector is released and the stream closed whether or not a code was found.
                detector.release();
                try {
                    if (selectedImageStream != null)
                        selectedImageStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Writes the marker "CLEAR" into QRDati_QR before leaving. onResume finishes this activity
     * whenever it finds that marker, and the value stays in prefs until scanRegData overwrites it.
     */
    @Override
    public void onBackPressed() {
        prefsEditor = prefs.edit();
        prefsEditor.putString(getString(R.string.QRDati_QR), "CLEAR");
        prefsEditor.apply();

        super.onBackPressed();
    }

    /**
     * Fills both fields with the password and course code saved by the last successful
     * registration, so that a returning user only has to press sign-in.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pass);

        // Get shared preferences
        prefs = getSharedPreferences(getString(R.string.QRDati), Context.MODE_PRIVATE);

        passwordInput = findViewById(R.id.editText2);
        passwordInput.setText(prefs.getString(getString(R.string.QRDati_Passw), ""));

        regenterButton = findViewById(R.id.regenter);
        scanButton = findViewById(R.id.scan_button);
        regButton = findViewById(R.id.reg_button);

        courseCodeInput = findViewById(R.id.editText5);
        courseCodeInput.setText(prefs.getString(getString(R.string.QRDati_CourseCode), ""));
    }

    @Override
    protected void onResume() {
        super.onResume();

        // finish() does not end this method, so the checks below still run after it.
        if (Objects.equals(prefs.getString(getString(R.string.QRDati_QR), ""), "CLEAR"))
            PassActivity.this.finish();
        // If Event going, run it
        if (prefs.getInt(getString(R.string.QRDati_RowCount), 0) > 0 || !Objects.equals(prefs.getString(getString(R.string.QRDati_EventType), ""), "")) {
            signInEvent(null);
        }
        // Re-enables the buttons after every return to this screen, including after the camera or
        // image picker.
        regenterButton.setEnabled(true);
        scanButton.setEnabled(true);
        regButton.setEnabled(true);
    }

    /**
     * Blanks the stored QR text before opening the camera. A stale code from an earlier scan can
     * then not be taken as the result in onActivityResult.
     */
    public void scanRegData(View view) {
        // Disable buttons
        regenterButton.setEnabled(false);
        scanButton.setEnabled(false);
        regButton.setEnabled(false);

        prefsEditor = prefs.edit();
        prefsEditor.putString(getString(R.string.QRDati_QR), "");
        prefsEditor.apply();
        startActivityForResult(new Intent(this, CameraActivity.class), 1);
    }

    /**
     * Opens the system gallery picker. The chosen image's URI comes back to onActivityResult with
     * request code 2.
     */
    public void selectImage(View view) {
        // Disable buttons
        regenterButton.setEnabled(false);
        scanButton.setEnabled(false);
        regButton.setEnabled(false);

        startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 2);
    }

    public void signInEvent(View view) {
        // Disable buttons so that they can't be pressed again
        regenterButton.setEnabled(false);
        scanButton.setEnabled(false);
        regButton.setEnabled(false);

        // Spaces are removed anywhere in the input: for example "ab 12" becomes "ab12". The same
        // stripping is used when saving, which keeps the comparison below consistent.
        String enteredPassword = passwordInput.getText().toString().replace(" ", "");
        String courseCode = courseCodeInput.getText().toString().replace(" ", "");
        // If nothing entered
        if (enteredPassword.length() == 0) {
            regenterButton.setEnabled(true);
            scanButton.setEnabled(true);
            regButton.setEnabled(true);
            return;
        }
        // If already registered with the same password and course code, run game
        if (!Objects.equals(prefs.getString(getString(R.string.QRDati_AllControls), ""), "") && !Objects.equals(prefs.getString(getString(R.string.QRDati_Passw), ""), "")
                && Objects.equals(prefs.getString(getString(R.string.QRDati_Passw), ""), enteredPassword)
                && Objects.equals(prefs.getString(getString(R.string.QRDati_CourseCode), ""), courseCode)) {
            prefsEditor = prefs.edit();
            prefsEditor.putString(getString(R.string.QRDati_EventType), "webServer");
            prefsEditor.apply();
            Intent mainIntent = new Intent().setClass(PassActivity.this, GameActivity.class);
            startActivity(mainIntent);
            return;
        }
        // If we reach here, it's new to us. Let's try to get it
        // Create the toast and show it
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.activity_toast_custom_view_neg, null);
        TextView text = layout.findViewById(R.id.customToastText);
        text.setText(getString(R.string.now_register));
        Toast toast = new Toast(getApplicationContext());
        toast.setView(layout);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();

        // Gets the server URL from settings file (or default value if settings
        // file doesn't exist (yet)
        String myServerURL = prefs.getString(getString(R.string.QRDati_ServerURL), "https://event-server.example");
        // And generate full URL
        //noinspection ConstantConditions
        String controlURL = myServerURL.concat("/qr/qrpass/").concat(Uri.encode(enteredPassword)).concat("/").concat(Uri.encode(courseCode));

        // Creating JSON object request to fetch JSON data from URL
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(
                Request.Method.GET,
                controlURL,
                null,
                this::storeEventInfo,
                this::onRequestError);

        // Actually doing the request
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(jsObjRequest);
    }

//qrpass: -> Decoded
// QROEvent#CourseCode#Password#ServerURL
// 0 -- QROEvent
// 1 -- CourseCode
// 2 -- Password
// 3 -- ServerURL

}
