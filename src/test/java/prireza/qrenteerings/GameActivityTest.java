package prireza.qrenteerings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GameActivityTest extends ScreenTest {

    /** Scans a code as the camera screen hands it back. */
    static void scan(Activity game, String code) {
        game.findViewById(R.id.scanControl).performClick();
        Intent camera = nextIntent(game);
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        prefs().edit().putString("QRDati_QR", code).apply();
        shadowOf(game).receiveResult(camera, Activity.RESULT_OK, null);
    }

    /** The shown rows, each as control, title and status; waits for the count to be reached. */
    static String rows(GameActivity game, int count) throws InterruptedException {
        waitFor(() -> game.adapter.getItemCount() == count);
        RecyclerView list = game.findViewById(R.id.controlList);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++)
            shown.append(((TextView) list.getChildAt(i).findViewById(R.id.control)).getText()).append(' ')
                    .append(game.adapter.getItems().get(i).getTitle()).append(' ')
                    .append(((TextView) list.getChildAt(i).findViewById(R.id.status)).getText()).append(';');
        return shown.toString();
    }

    static ActivityController<GameActivity> startTraining(StartupActivity start) {
        start.findViewById(R.id.train_button).performClick();
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        return nextController(start, GameActivity.class);
    }

    @Test
    public void trainingRunTakesAnyScannedCode() throws Exception {
        GameActivity game = startTraining(startScreen()).get();
        scan(game, "X17");
        assertEquals("X17 X17 on phone;", rows(game, 1));
        assertEquals(1, prefs().getInt("QRDati_RowCount", 0));
        assertTrue(prefs().getBoolean("QRDati_Started", false));
    }

    @Test
    public void nfcTagsFirstTextRecordIsPunched() throws Exception {
        StartupActivity start = startScreen();
        prefs().edit().putBoolean("QRDati_NFCMode", true).apply();
        ActivityController<GameActivity> run = startTraining(start);
        NdefMessage tag = new NdefMessage(NdefRecord.createUri("https://example.org"), NdefRecord.createTextRecord("en", "X17"));
        run.newIntent(new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[]{tag}));
        assertEquals("X17 X17 on phone;", rows(run.get(), 1));
    }

    @Test
    public void qrEventTakesCourseCodesRefusesOthersAndPunchesByGps() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        StartupActivity start = startScreen();
        prefs().edit().putString("QRDati_AllControls", "31#C1#10#32#C2#10")
                .putString("QRDati_AllControlsGPS", "46.05#14.50#30#46.06#14.51#30")
                .putBoolean("QRDati_WithGPS", true).apply();
        start.findViewById(R.id.QRE_button).performClick();
        QREventsActivity setUp = next(start, QREventsActivity.class);
        ((EditText) setUp.findViewById(R.id.editText4)).setText("7");
        tap(setUp, R.string.enter_event);
        GameActivity game = next(setUp, GameActivity.class);

        scan(game, "99");
        assertEquals(game.getString(R.string.badCode), lastToast());
        scan(game, "31");
        assertEquals("31 C1 on phone;", rows(game, 1));

        Location near = new Location(LocationManager.GPS_PROVIDER);
        near.setLatitude(46.0601);
        near.setLongitude(14.5101);
        near.setTime(System.currentTimeMillis());
        shadowOf(game.locationManager).simulateLocation(near);
        assertEquals("31 C1 on phone;32 C2 on phone;", rows(game, 2));
    }

    @Test
    public void serverEventPunchTurnsOnServerOnceTheServerAnswers() throws Exception {
        List<String> punches = new CopyOnWriteArrayList<>();
        HttpServer server = eventServer(0, punches);
        int port = server.getAddress().getPort();
        StartupActivity start = startScreen();
        prefs().edit().putString("QRDati_ServerURL", "http://127.0.0.1:" + port).apply();
        start.findViewById(R.id.wifi_button).performClick();
        PassActivity pass = next(start, PassActivity.class);
        ((EditText) pass.findViewById(R.id.editText5)).setText("C7");
        ((EditText) pass.findViewById(R.id.editText2)).setText("secret");
        pass.findViewById(R.id.regenter).performClick();
        waitFor(() -> prefs().getString("QRDati_TeamName", "").equals("Foxes"));
        ActivityController<GameActivity> run = nextController(pass, GameActivity.class);
        GameActivity game = run.get();

        server.stop(0);
        scan(game, "31");
        assertEquals("31 C1 on phone;", rows(game, 1));
        Thread.sleep(300);
        assertEquals("31 C1 on phone;", rows(game, 1));

        server = eventServer(port, punches);
        run.pause().resume();
        waitFor(() -> game.adapter.getItems().get(0).getStatus().equals("1"));
        assertEquals("31 C1 on server;", rows(game, 1));
        assertEquals("/qr/qrpunch/secret/C7/31/" + game.adapter.getItems().get(0).getTime(), punches.get(0));
        server.stop(0);
    }

    @Test
    public void quizControlOpensTheQuizAndListsTheAnswersControl() throws Exception {
        prefs().edit().putString("QRDati_AllControls", "31#Q1#10#41#Q1A#0#42#Q1B#0")
                .putString("QRDati_AllControlsGPS", "null").putString("QRDati_AllControlsQuiz", "Q1#2#1").putBoolean("QRDati_WithQuiz", true)
                .putString("QRDati_ShowCorr", "1").putString("QRDati_EventType", "QRServer").apply();
        quizMap();
        // An event entered earlier: the start screen goes back into it.
        prefs().edit().putBoolean("QRDati_EventEntered", true).putString("QRDati_QRBib", "7").apply();
        GameActivity game = next(next(startScreen(), QREventsActivity.class), GameActivity.class);
        scan(game, "31");
        Intent quizIntent = nextIntent(game);
        assertEquals("Q1", quizIntent.getStringExtra("cptitle"));
        assertEquals(game.getString(R.string.correctAnswer), QuizActivityTest.answer(quizIntent, 1));
        shadowOf(game).receiveResult(quizIntent, Activity.RESULT_OK, null);
        assertEquals("31 Q1 on phone;42 Q1B on phone;", rows(game, 2));
    }

    @Test
    public void endingTheEventShowsResultsEmptiesTheListAndLeavesNoEventToResume() throws Exception {
        ActivityController<StartupActivity> start = ActivityController.of(new StartupActivity()).setup();
        GameActivity game = startTraining(start.get()).get();
        scan(game, "X17");
        rows(game, 1);
        shadowOf(game).clickMenuItem(R.id.end_menu);
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        Intent results = nextIntent(game);
        assertEquals(ResultsActivity.class.getName(), results.getComponent().getClassName());
        shadowOf(game).receiveResult(results, Activity.RESULT_CANCELED, null);
        rows(game, 0);
        assertTrue(game.isFinishing());
        assertEquals("", prefs().getString("QRDati_EventType", null));
        assertEquals(0, prefs().getInt("QRDati_RowCount", -1));
        start.pause().resume();
        assertNull(nextScreen(start.get()));
    }
}
