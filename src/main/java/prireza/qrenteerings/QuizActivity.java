/*
 * Shows a quiz map image for one control and lets the player pick an answer. onCreate loads the
 * image from the app's "quiz" documents folder, named after the stored course code and the
 * "cptitle" extra, and attaches a pan and zoom touch handler; onResume fits the image to the
 * screen. showRadioButtonDialog looks up this title's answer count and correct index in the quiz
 * list and adds one button per letter. onAnswerSelected compares the choice, shows a result dialog
 * chosen by the ShowCorr preference, and writes the matching control code into the QR key; the
 * dialog's button ends the activity with RESULT_OK. Back presses only show a notice and do not
 * leave.
 */
package prireza.qrenteerings;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class QuizActivity extends AppCompatActivity {

    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;

    String courseTitle;

    LinearLayout toolbarLayout;

    // Matrix objects
    private Matrix matrix, savedMatrix;

    /**
     * Only ACTION_DOWN sets 1, and only a pointer down with a spacing above 10 px sets 2.
     */
    private int touchMode = 0;        // 0 = NONE, 1 = DRAG, 2 = ZOOM

    // Remember some things for zooming
    private final PointF startPoint = new PointF(), midPoint = new PointF();

    ImageView imageView;
    Bitmap mapBitmap;
    /**
     * Finger spacing when the zoom started, used as the divisor of the scale.
     */
    private float oldDistance = 1f;

    /**
     * Matches DialogInterface.OnClickListener for the back-press alert; cancelling only closes the
     * alert.
     */
    private static void dismissDialog(DialogInterface dialog, int id)
    {
        dialog.cancel();
    }

    /**
     * Each move restarts from savedMatrix, the copy taken when the gesture began, so the offset
     * and the scale are measured from the gesture's start instead of piling up event by event. For
     * example, a pinch that starts 100 px apart and reaches 150 px gives scale 1.5 about midPoint.
     */
    private boolean handleTouch(View view, MotionEvent event) {
        ImageView view1 = (ImageView)view;

        switch (event.getAction() & MotionEvent.ACTION_MASK)
        {
            case MotionEvent.ACTION_DOWN:
                savedMatrix.set(matrix);
                startPoint.set(event.getX(), event.getY());
                touchMode = 1;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                oldDistance = computeSpacing(event);
                // At 10 px or less the mode is left unchanged, so fingers almost touching do not
                // start a zoom with a tiny divisor.
                if (oldDistance > 10f) {
                    savedMatrix.set(matrix);
                    computeMidPoint(midPoint, event);
                    touchMode = 2;
                }
                break;
            case MotionEvent.ACTION_UP:
            // Lifting any finger ends both pan and zoom; later moves do nothing until a new
            // ACTION_DOWN.
            case MotionEvent.ACTION_POINTER_UP:
                touchMode = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchMode == 1) { // Pan
                    matrix.set(savedMatrix);
                    float dx = event.getX() - startPoint.x;
                    float dy = event.getY() - startPoint.y;
                    matrix.postTranslate(dx, dy);
                }
                else if (touchMode == 2) { // Zoom
                    float newDistance = computeSpacing(event);
                    if (newDistance > 10f) {
                        matrix.set(savedMatrix);
                        float scale = (newDistance / oldDistance);
                        matrix.postScale(scale, scale, midPoint.x, midPoint.y);
                    }
                }
                break;
        }
        // The matrix is applied after every event, including events that did not change it.
        view1.setImageMatrix(matrix);
        return true; // indicate event was handled
    }

    /**
     * Cancels the dialog and ends the quiz with RESULT_OK and an empty Intent; the answer itself
     * travels through the QR preference set in onAnswerSelected. The three following methods do
     * the same.
     */
    private void closeAndFinishCorrect(Dialog dialog, View v) {
        dialog.cancel();
        Intent resultIntent = new Intent();
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }

    private void closeAndFinishNeutral(Dialog dialog, View v) {
        dialog.cancel();
        Intent resultIntent = new Intent();
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }

    private void closeAndFinishIncorrect(Dialog dialog, View v) {
        dialog.cancel();
        Intent resultIntent = new Intent();
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }

    private void closeAndFinishNeutralAlt(Dialog dialog, View v) {
        dialog.cancel();
        Intent resultIntent = new Intent();
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }

    /**
     * pNum is the position of the pressed button's label in the list, with 0 for A: the label " B"
     * gives 1. If no label matches, pNum stays 0. When ShowCorr is "0", both outcomes show the
     * neutral dialog. Any other value shows a positive dialog with red text or a negative one with
     * white text, and "2" also names the correct letter. Touching outside cannot dismiss a dialog,
     * so only its button finishes the activity.
     */
    private void onAnswerSelected(List<String> myList, Button button, int answer, View v) {
        int pNum = 0;
        for(int i = 0; i< myList.size(); i++)
        {
            if(myList.get(i).equals(button.getText().toString()))
            {
                pNum = i;
                break;
            }
        }
        if(pNum == answer)
        {
            if(!Objects.equals(prefs.getString(getString(R.string.QRDati_ShowCorr), ""), "0")) {
                Dialog dialog = new Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.quiz_result_pos);
                Objects.requireNonNull(dialog.getWindow());
                dialog.getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
                Button dismiss = dialog.findViewById(R.id.button4);
                dismiss.setOnClickListener(v1 -> closeAndFinishCorrect(dialog, v1));

                TextView showRes = dialog.findViewById(R.id.textView5);
                showRes.setText(getResources().getString(R.string.correctAnswer));
                showRes.setTextColor(Color.RED);

                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
            else
            {
                Dialog dialog = new Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.quiz_result_pos1);
                Objects.requireNonNull(dialog.getWindow());
                dialog.getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
                Button dismiss = dialog.findViewById(R.id.button4);
                dismiss.setOnClickListener(v1 -> closeAndFinishNeutral(dialog, v1));

                TextView showRes = dialog.findViewById(R.id.textView5);
                showRes.setText(getResources().getString(R.string.neutralAnswer));
                showRes.setTextColor(Color.BLACK);

                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        }
        else
        {
            if(!Objects.equals(prefs.getString(getString(R.string.QRDati_ShowCorr), ""), "0")) {
                Dialog dialog = new Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.quiz_result_neg);
                Objects.requireNonNull(dialog.getWindow());
                dialog.getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
                Button dismiss = dialog.findViewById(R.id.button4);
                dismiss.setOnClickListener(v12 -> closeAndFinishIncorrect(dialog, v12));

                TextView showRes = dialog.findViewById(R.id.textView5);
                String incAnsText = getResources().getString(R.string.incorrectAnswer);
                // For example, answer 2 appends the isCorrAns text and then "C!".
                if(Objects.equals(prefs.getString(getString(R.string.QRDati_ShowCorr), ""), "2"))
                    showRes.setText(incAnsText.concat("\n")
                        .concat(getString(R.string.isCorrAns))
                            .concat("ABCDEFZ".charAt(answer) + "!"));
                else
                    showRes.setText(incAnsText);
                showRes.setTextColor(Color.WHITE);

                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
            else
            {
                Dialog dialog = new Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.quiz_result_pos1);
                Objects.requireNonNull(dialog.getWindow());
                dialog.getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
                Button dismiss = dialog.findViewById(R.id.button4);
                dismiss.setOnClickListener(v13 -> closeAndFinishNeutralAlt(dialog, v13));

                TextView showRes = dialog.findViewById(R.id.textView5);
                showRes.setText(getResources().getString(R.string.neutralAnswer));
                showRes.setTextColor(Color.BLACK);

                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        }
        // Turns the chosen letter into a control code for the game. Main-list triples are scanned
        // for a second token equal to courseTitle plus the letter: title "Q1" with choice B
        // matches "Q1B", and that triple's first token goes into the QR key. With no match the QR
        // key is emptied.
        String qrData = prefs.getString(getString(R.string.QRDati_AllControls), "");
        assert qrData != null;
        String[] cons = qrData.split("#");
        int conID = -1;

        // Steps by three so that i always points at the first token of a triple.
        for(int i = 0; i<cons.length; i+=3) {
            if(cons[i+1].equals(courseTitle+"ABCDEFZ".charAt(pNum))) {
                conID = i;
                break;
            }
        }
        prefsEditor = prefs.edit();
        if(conID<0)
        {
            prefsEditor.putString(getString(R.string.QRDati_QR), "");
        }
        else{
            prefsEditor.putString(getString(R.string.QRDati_QR), cons[conID]);
        }
        prefsEditor.apply();
    }

    private void computeMidPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    private float computeSpacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    @Override
    public void onBackPressed()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog_Alert);
        builder.setTitle(getResources().getString(R.string.confirm));
        builder.setMessage(getResources().getString(R.string.quiz_alert))
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.ok1), QuizActivity::dismissDialog);
        AlertDialog alert = builder.create();
        alert.show();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz);
        prefs = getSharedPreferences(getString(R.string.QRDati), MODE_PRIVATE);

        ActionBar ab = getSupportActionBar();
        if(ab != null) {
            ab.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorLRed1)));
            setTitle(getResources().getString(R.string.app_name).concat(" ").concat("3.3").concat(".").concat(Integer.toString(75)));
            ab.setDisplayShowTitleEnabled(false);
            ab.setDisplayShowTitleEnabled(true);
        }

        // The title is used for the image file name, the quiz list lookup and the control match.
        courseTitle = getIntent().getStringExtra("cptitle");

        // With course code "X" and title "Q1" this reads quiz/X_Q1.jpg under the app's external
        // documents directory. A missing or unreadable file leaves mapBitmap null, which onResume
        // then skips.
        File imgFile = new File(getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) + "/quiz/" +
                prefs.getString(getString(R.string.QRDati_CourseCode), "") + "_" + courseTitle + ".jpg");
        mapBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());

        imageView = findViewById(R.id.imageView5);

        imageView.setImageBitmap(mapBitmap);

        matrix = new Matrix();
        savedMatrix = new Matrix();
        imageView.setOnTouchListener(this::handleTouch);
        toolbarLayout = findViewById(R.id.toolbar2);
        // The answer row stays hidden until showRadioButtonDialog fills it.
        toolbarLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // With no readable map there is nothing to fit; the answers can still be given.
        if(mapBitmap == null)
            return;
        // Fit the image into the screen and center it
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int windowwidth = dm.widthPixels;
        // The usable height is the screen height reduced by 64 px.
        int windowheight = dm.heightPixels-64;
        float scaleX = (float) windowwidth / (float)  mapBitmap.getWidth();
        float scaleY = (float) windowheight / (float) mapBitmap.getHeight();
        // The smaller ratio makes the whole image fit. For example, a 1080 by 1856 window and a
        // 2160 by 1000 image give scaleX 0.5 and scaleY 1.856, so the scale is 0.5; the shifts are
        // 0 and (1856 - 500) / 2 = 678.
        float scale = Math.min(scaleX, scaleY);
        float shiftx = ((float)windowwidth - scale*mapBitmap.getWidth())*0.5f;
        float shifty = ((float)windowheight - scale*mapBitmap.getHeight())*0.5f;
        matrix.reset();
        matrix.postScale(scale,scale);
        matrix.postTranslate(shiftx,shifty);
        imageView.setImageMatrix(matrix);
    }

    /**
     * The quiz list holds triples of title#count#correct index. "Q1#4#2" makes buttons " A" to "
     * D" with C as the correct answer. When the title is absent, answer stays 10 and no buttons
     * are made. button5 is hidden at the end, so it cannot be pressed again to add a second set of
     * buttons.
     */
    public void showRadioButtonDialog(View v)
    {
        List<String> items = new ArrayList<>();
        String qrData1 = prefs.getString(getString(R.string.QRDati_AllControlsQuiz), "");
        assert qrData1 != null;
        String[] cons1 = qrData1.split("#");
        int answer = 10;
        for(int i = 0; i<cons1.length; i+=3)
        {
            if(cons1[i].equals(courseTitle))
            {
                int ansnum = Integer.parseInt(cons1[i+1]);
                answer = Integer.parseInt(cons1[i+2]);
                for(int c = 0; c<ansnum; c++)
                {
                    items.add(" ".concat("ABCDEFZ".charAt(c) + ""));
                }
                break;
            }
        }
        for(int i = 0; i< items.size(); i++)
        {
            Button button = new Button(this);
            button.setText(items.get(i));
            // Text shrinks by one unit per answer: four answers give size 22.
            button.setTextSize(26-items.size());
            button.setTextColor(Color.RED);
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            // The buttons share the screen width equally, each 5 px narrower than its share; the
            // height is 60 dp rounded to pixels.
            int width = dm.widthPixels/items.size();
            int height = (int) (60 * dm.density + 0.5f);
            button.setLayoutParams(new LinearLayout.LayoutParams(width-5, height));
            // Copied into a local variable that is never reassigned, so the lambda can capture it.
            int finalAnswer = answer;
            button.setOnClickListener(v1 -> this.onAnswerSelected(items, button, finalAnswer, v1));
            toolbarLayout.addView(button);
        }
        toolbarLayout.setVisibility(View.VISIBLE);
        Button toolButton = findViewById(R.id.button5);
        toolButton.setVisibility(View.INVISIBLE);
    }
}
