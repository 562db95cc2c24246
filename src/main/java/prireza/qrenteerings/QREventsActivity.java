/*
 * Lets a player load a course into shared preferences and then start the game. Course text arrives
 * in two ways: by scanning with CameraActivity (request codes 1–3), which leaves the text under
 * the QR key, or by picking a gallery image that the barcode detector decodes (codes 4–6). Codes 1
 * and 4 set the main control list and reset the GPS list to the "null" marker, 2 and 5 set the GPS
 * list, and 3 and 6 set the mass start time. enterQREvent checks the bib and the stored controls,
 * saves the bib and an entered flag, and opens GameActivity; onResume calls it again while that
 * flag is set and finishes the activity when the QR key holds "CLEAR". prefs is the shared state
 * for all of this and is opened in onCreate, before any other method runs.
 */
package prireza.qrenteerings;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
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
import java.util.StringTokenizer;

import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

public class QREventsActivity extends Activity
{
    /**
     * Opened in onCreate; every other method reads it, so none may run before onCreate.
     */
    SharedPreferences prefs;
    /**
     * A fresh editor is taken from prefs before each batch of writes; the field only keeps the
     * latest one.
     */
    SharedPreferences.Editor prefsEditor;

    private EditText bibInput;
    /**
     * Rows of three tokens from the main control list, filled by loadControls.
     */
    String controls[][];
    /**
     * Rows parallel to controls, taken from the GPS list; a row stays null when no GPS triple
     * exists for it.
     */
    String controlsGps[][];

    /**
     * Built anew for each picked image in onActivityResult and released once that image is
     * handled.
     */
    BarcodeDetector barcodeDetector;


    /**
     * Splits both stored '#'-separated strings into triples. A token count that is not a multiple
     * of three drops the remainder: "A#B#C#D#E#F#G" gives controls {A,B,C} and {D,E,F}, and G is
     * ignored.
     */
    void loadControls()
    {
        String QRData = prefs.getString(getString(R.string.QRDati_AllControls),"");
        StringTokenizer qrd = new StringTokenizer(QRData,"#");
        int NQRData = qrd.countTokens();
        controls = new String[qrd.countTokens()/3][3];
        String QRDataGPS = prefs.getString(getString(R.string.QRDati_AllControlsGPS),"");
        StringTokenizer qrdg = new StringTokenizer(QRDataGPS,"#");
        // The stored "null" marker is a single token, so it yields zero GPS rows.
        controlsGps = new String[qrdg.countTokens()/3][3];

        for(int i=0;i<NQRData/3;i++)
        {
            controls[i][0] = qrd.nextToken();
            controls[i][1] = qrd.nextToken();
            controls[i][2] = qrd.nextToken();
            // The literal text "null" is stored whenever a new main course replaces the old one.
            // It marks that no GPS data belongs to this course, so those rows stay null, as do
            // the rows past the end of shorter GPS data.
            if(!Objects.equals(QRDataGPS, "null") && i < controlsGps.length)
            {
                controlsGps[i][0] = qrdg.nextToken();
                controlsGps[i][1] = qrdg.nextToken();
                controlsGps[i][2] = qrdg.nextToken();
            }
        }
    }

    /**
     * Runs from the button and from onResume, which passes a null view that is never used. Four
     * checks run in order, and each failure shows a centered long toast and returns: a blank bib,
     * no stored course, a course with fewer than three tokens, or a first token equal to
     * "QROEvent". Only when all four pass does it save the bib and the flag and start
     * GameActivity.
     */
    public void enterQREvent(View view)
    {
        // This is the same view that onCreate stores in bibInput.
        EditText bibView = findViewById(R.id.editText4);
        String bib = bibView.getText().toString();
        // All spaces are removed, so a bib made only of blanks counts as empty.
        bib = bib.replace(" ","");
        if(bib.equals(""))
        {
            LayoutInflater inflater = getLayoutInflater();
            View layout = inflater.inflate(R.layout.activity_toast_custom_view_neg, null);
            TextView txt = layout.findViewById(R.id.customToastText);
            txt.setText(R.string.qr_empty_name);
            Toast t = new Toast(getApplicationContext());
            t.setView(layout);
            t.setDuration(Toast.LENGTH_LONG);
            t.setGravity(Gravity.CENTER, 0, 0);
            t.show();
            return;
        }
        String qrData = prefs.getString(getString(R.string.QRDati_AllControls), "");
        if(Objects.equals(qrData, ""))
        {
            LayoutInflater inflater = getLayoutInflater();
            View layout = inflater.inflate(R.layout.activity_toast_custom_view_neg, null);
            TextView txt = layout.findViewById(R.id.customToastText);
            txt.setText(R.string.qr_empty_course);
            Toast t = new Toast(getApplicationContext());
            t.setView(layout);
            t.setDuration(Toast.LENGTH_LONG);
            t.setGravity(Gravity.CENTER, 0, 0);
            t.show();
            return;
        }
        loadControls();
        // Zero rows means the stored string had fewer than three tokens.
        if(controls.length==0)
        {
            LayoutInflater inflater = getLayoutInflater();
            View layout = inflater.inflate(R.layout.activity_toast_custom_view_neg, null);
            TextView txt = layout.findViewById(R.id.customToastText);
            txt.setText(R.string.badQREvents);
            Toast t = new Toast(getApplicationContext());
            t.setView(layout);
            t.setDuration(Toast.LENGTH_LONG);
            t.setGravity(Gravity.CENTER, 0, 0);
            t.show();
            return;
        }
        // A list whose first control token is "QROEvent" is rejected with its own message.
        if(Objects.equals(controls[0][0], "QROEvent"))
        {
            LayoutInflater inflater = getLayoutInflater();
            View layout = inflater.inflate(R.layout.activity_toast_custom_view_neg, null);
            TextView txt = layout.findViewById(R.id.customToastText);
            txt.setText(R.string.badQREvents1);
            Toast t = new Toast(getApplicationContext());
            t.setView(layout);
            t.setDuration(Toast.LENGTH_LONG);
            t.setGravity(Gravity.CENTER, 0, 0);
            t.show();
            return;
        }
        // The saved bib is the raw text with its spaces kept; the stripped copy only served the
        // emptiness check.
        prefsEditor = prefs.edit();
        prefsEditor.putString(getString(R.string.QRDati_QRBib), bibInput.getText().toString());
        // While this flag stays true, each onResume calls this method again and so goes straight
        // back to the game.
        prefsEditor.putBoolean(getString(R.string.QRDati_EventEntered),true);
        prefsEditor.apply();
        Intent intent = new Intent(this, GameActivity.class);
        startActivity(intent);
    }

    /**
     * Clears the QR key before launching the camera, so an empty value afterwards means nothing
     * was read. The result is handled under code 2 as the GPS list.
     */
    public void getEventExtra(View view)
    {
        prefsEditor = prefs.edit();
        prefsEditor.putString(getString(R.string.QRDati_QR),"");
        prefsEditor.apply();
        Intent intent = new Intent(this, CameraActivity.class);
        startActivityForResult(intent, 2);
    }

    /**
     * Same pattern as getEventExtra; the result is handled under code 3 as the mass start time.
     */
    public void getEventOpt(View view)
    {
        prefsEditor = prefs.edit();
        prefsEditor.putString(getString(R.string.QRDati_QR),"");
        prefsEditor.apply();
        Intent intent = new Intent(this, CameraActivity.class);
        startActivityForResult(intent, 3);
    }

    /**
     * Same pattern; the result is handled under code 1 as the main control list, which also resets
     * the GPS list.
     */
    public void getEventQR(View view)
    {
        prefsEditor = prefs.edit();
        prefsEditor.putString(getString(R.string.QRDati_QR),"");
        prefsEditor.apply();
        Intent  intent = new Intent(this, CameraActivity.class);
        startActivityForResult(intent, 1);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // For camera results the scanned text is read from the QR preference, not from the
        // returned Intent.
        if(requestCode == 1 || requestCode == 2 || requestCode == 3)
        {
            if(resultCode == RESULT_OK)
            {
                String qrData = prefs.getString(getString(R.string.QRDati_QR),"");
                if(!Objects.equals(qrData, ""))
                {
                    if(requestCode == 1)
                    {
                        prefsEditor = prefs.edit();
                        prefsEditor.putString(getString(R.string.QRDati_AllControls), prefs.getString(getString(R.string.QRDati_QR), ""));
                        // Replacing the main course writes the "null" marker that loadControls
                        // checks for.
                        prefsEditor.putString(getString(R.string.QRDati_AllControlsGPS), "null");
                        prefsEditor.apply();
                    }
                    if(requestCode == 2)
                    {
                        prefsEditor = prefs.edit();
                        prefsEditor.putString(getString(R.string.QRDati_AllControlsGPS), prefs.getString(getString(R.string.QRDati_QR), ""));
                        prefsEditor.apply();
                    }
                    if(requestCode == 3)
                    {
                        prefsEditor = prefs.edit();
                        // "0" stores 0. Any other text is parsed in the US locale as "yyyy-MM-dd
                        // HH:mm:ss" in the device's default time zone and stored as epoch
                        // milliseconds. Text that fails to parse leaves the earlier value in
                        // place, since only the stack trace is printed.
                        SimpleDateFormat parserSDF=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                        if(!Objects.equals(prefs.getString(getString(R.string.QRDati_QR),""), "0")) {
                            try {
                                Date date = parserSDF.parse(prefs.getString(getString(R.string.QRDati_QR),""));
                                if (date != null) {
                                    prefsEditor.putLong(getString(R.string.QRDati_MassStart), date.getTime());
                                }
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                        else prefsEditor.putLong(getString(R.string.QRDati_MassStart), 0);
                        prefsEditor.apply();
                    }
                }
            }
        }
        // Gallery picks decode the chosen image themselves instead of using the camera screen.
        if(requestCode == 4 || requestCode == 5 || requestCode == 6)
        {
            if(resultCode == RESULT_OK)
            {
                Uri imageUri = data.getData();
                InputStream in = null;
                if (imageUri != null)
                {
                    try {
                        in = getContentResolver().openInputStream(imageUri);
                    } catch (FileNotFoundException e)
                    {
                        e.printStackTrace();
                    }
                    // A new detector is made for each image, and the release further down frees it
                    // on every path where it was built.
                    barcodeDetector = new BarcodeDetector.Builder(this).build();
                    // Decoding happens only when the image could be opened and the detector
                    // reports it is ready. Otherwise nothing is stored and no message is shown.
                    if(in != null && barcodeDetector.isOperational())
                    {
                        Frame frame = new Frame.Builder().setBitmap(BitmapFactory.decodeStream(in)).build();
                        // badCode starts true and is cleared for each accepted case. It stays true
                        // only for a code 4 or 5 barcode whose token count is not a multiple of
                        // three; an image with no barcode clears it, so no toast appears.
                        boolean badCode = true;
                        SparseArray<Barcode> barcodes = barcodeDetector.detect(frame);
                        if(barcodes.size()>0)
                        {
                            // Only the first detected barcode is used.
                            Barcode tbarcode = barcodes.valueAt(0);
                            if(requestCode==4 || requestCode==5)
                            {
                                String tBcCode = tbarcode.rawValue;
                                String[] tArray = tBcCode.split("#");
                                // For example "K1#T1#X#K2" splits into 4 pieces and is rejected,
                                // while 6 pieces are accepted. split drops trailing empty strings,
                                // so a trailing '#' does not count as a piece.
                                if(tArray.length%3==0)
                                {
                                    badCode = false;
                                    if(requestCode == 4)
                                    {
                                        prefsEditor = prefs.edit();
                                        prefsEditor.putString(getString(R.string.QRDati_AllControls), tBcCode);
                                        prefsEditor.putString(getString(R.string.QRDati_AllControlsGPS), "null");
                                        prefsEditor.apply();
                                    }
                                    if(requestCode == 5)
                                    {
                                        prefsEditor = prefs.edit();
                                        prefsEditor.putString(getString(R.string.QRDati_AllControlsGPS), tBcCode);
                                        prefsEditor.apply();
                                    }
                                }
                            }
                            // Code 6 accepts any text and applies the same "0" and date rules as
                            // code 3.
                            if(requestCode == 6)
                            {
                                badCode = false;
                                prefsEditor = prefs.edit();
                                SimpleDateFormat parserSDF=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                                if(!tbarcode.rawValue.equals("0"))
                                {
                                    try {
                                        Date date = parserSDF.parse(tbarcode.rawValue);
                                        if (date != null) {
                                            prefsEditor.putLong(getString(R.string.QRDati_MassStart), date.getTime());
                                        }
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                }
                                else prefsEditor.putLong(getString(R.string.QRDati_MassStart), 0);
                                prefsEditor.apply();
                            }
                        }
                        else badCode = false;
                        // The toast appears only for a rejected code 4 or 5 list.
                        if(badCode)
                        {
                            LayoutInflater inflater = getLayoutInflater();
                            View layout = inflater.inflate(R.layout.activity_toast_custom_view_neg, null);
                            TextView txt = layout.findViewById(R.id.customToastText);
                            txt.setText(R.string.badCode);
                            Toast t = new Toast(getApplicationContext());
                            t.setView(layout);
                            t.setDuration(Toast.LENGTH_LONG);
                            t.setGravity(Gravity.CENTER, 0, 0);
                            t.show();
                        }
                    }
                    // Runs whether or not the detector was operational; the stream is closed after
                    // it.
                    barcodeDetector.release();
                    try {
                        if(in != null)
                            in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Clears the event type key before leaving this screen.
     */
    @Override
    public void onBackPressed()
    {
        prefsEditor = prefs.edit();
        prefsEditor.putString(getString(R.string.QRDati_EventType),"");
        prefsEditor.apply();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrevents);
        bibInput = findViewById(R.id.editText4);
        prefs = getSharedPreferences(getString(R.string.QRDati), MODE_PRIVATE);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The bib defaults to "1" when none is stored; it is restored on each resume and saved
        // again in onStop.
        bibInput.setText(prefs.getString(getString(R.string.QRDati_QRBib), "1"));
        // "CLEAR" in the QR key closes this activity as soon as it resumes.
        if(Objects.equals(prefs.getString(getString(R.string.QRDati_QR), ""), "CLEAR"))
            finish();
        if(prefs.getBoolean(getString(R.string.QRDati_EventEntered), false))
            enterQREvent(null);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        prefsEditor = prefs.edit();
        prefsEditor.putString(getString(R.string.QRDati_QRBib), bibInput.getText().toString());
        prefsEditor.apply();
    }

    /**
     * Picks an image for the GPS list (code 5).
     */
    public void selectImageExtra(View view)
    {
        Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, 5);
    }

    /**
     * Picks an image for the main control list (code 4), which resets the GPS list.
     */
    public void selectImageMain(View view)
    {
        Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, 4);
    }

    /**
     * Picks an image for the mass start time (code 6).
     */
    public void selectImageOpt(View view)
    {
        Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, 6);
    }
}
