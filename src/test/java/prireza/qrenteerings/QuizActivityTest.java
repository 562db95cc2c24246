/*
 * Runs the quiz screen for control Q1, whose course rows give two answers, and checks the message
 * shown after answering and the code then stored in QRDati_QR. The helpers store the course, quiz
 * and ShowCorr preferences, write the quiz map, open the quiz and its answers, click one and close
 * the result dialog. The second test does the same without a map file under native graphics.
 */
package prireza.qrenteerings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

public class QuizActivityTest extends ScreenTest {

    /**
     * Opens the quiz of control Q1 (two answers, B right) that quizIntent asks for, answers with
     * the given button and closes the result; returns what the result said.
     */
    static String answer(Intent quizIntent, int button) {
        // setup runs create, start and resume, so the quiz's views exist before any click.
        QuizActivity quiz = Robolectric.buildActivity(QuizActivity.class, quizIntent).setup().get();
        quiz.findViewById(R.id.button5).performClick();
        LinearLayout answers = quiz.findViewById(R.id.toolbar2);
        assertEquals(2, answers.getChildCount());
        answers.getChildAt(button).performClick();
        // The result text is read before the dialog's button is clicked; that click closes the
        // quiz with RESULT_OK.
        TextView shown = ShadowDialog.getLatestDialog().findViewById(R.id.textView5);
        ShadowDialog.getLatestDialog().findViewById(R.id.button4).performClick();
        assertTrue(quiz.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(quiz).getResultCode());
        return shown.getText().toString();
    }

    /**
     * Rows 41 and 42 of the course are answers A and B of Q1. Q1#2#1 is the quiz row the Javadoc
     * above describes.
     */
    static String answer(String showCorr, int button) throws Exception {
        prefs().edit().putString("QRDati_AllControls", "31#Q1#10#41#Q1A#0#42#Q1B#0")
                .putString("QRDati_AllControlsQuiz", "Q1#2#1").putString("QRDati_ShowCorr", showCorr).apply();
        quizMap();
        return answer(new Intent(RuntimeEnvironment.getApplication(), QuizActivity.class).putExtra("cptitle", "Q1"), button);
    }

    @Test
    public void wrongAnswerNamesTheRightOneOnlyWhenShowCorrIsTwo() throws Exception {
        // Button 0 is A, the wrong answer: ShowCorr 2 names the right one, 1 only says wrong, and
        // 0 gives a neutral message. The stored code is the row of the answer picked, 41 for A and
        // 42 for B.
        assertEquals("Wrong answer.\nThe right answer is B!", answer("2", 0));
        assertEquals("41", prefs().getString("QRDati_QR", ""));
        assertEquals("Wrong answer.", answer("1", 0));
        assertEquals("Your answer is recorded.", answer("0", 1));
        assertEquals("42", prefs().getString("QRDati_QR", ""));
    }

    /** Real decoding, which gives no bitmap for a missing file. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void quizWithoutItsMapStillTakesAnAnswer() {
        // quizMap is not called here, so no map file exists; the answer must still be recorded as
        // row 42.
        prefs().edit().putString("QRDati_AllControls", "31#Q1#10#41#Q1A#0#42#Q1B#0").putString("QRDati_AllControlsQuiz", "Q1#2#1").apply();
        answer(new Intent(RuntimeEnvironment.getApplication(), QuizActivity.class).putExtra("cptitle", "Q1"), 1);
        assertEquals("42", prefs().getString("QRDati_QR", ""));
    }
}
