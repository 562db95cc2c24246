package prireza.qrenteerings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/**
 * What the screen tests share: the app's preferences, the screen a screen started, waiting for
 * background work, the last toast and a picked QR picture.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTest {

    /**
     * The database, the request queue and the view model factory are kept once per process with
     * the first application; each test has its own application, so they are made anew.
     */
    @After
    public void dropSingletons() {
        // The database is closed before it is dropped, so the next test's application opens a
        // fresh one.
        QRControlRoomDatabase db = ReflectionHelpers.getStaticField(QRControlRoomDatabase.class, "instance");
        if (db != null)
            db.close();
        ReflectionHelpers.setStaticField(QRControlRoomDatabase.class, "instance", null);
        ReflectionHelpers.setStaticField(VolleySingleton.class, "instance", null);
        // These private field names are reached by reflection. A rename breaks this at run time,
        // not at compile time.
        ReflectionHelpers.setStaticField(ViewModelProvider.AndroidViewModelFactory.class, "sInstance", null);
    }

    static SharedPreferences prefs() {
        // The same preferences file the app reads and writes, so a test can seed values and check
        // them.
        return RuntimeEnvironment.getApplication().getSharedPreferences("QRDati", Context.MODE_PRIVATE);
    }

    static StartupActivity startScreen() {
        return Robolectric.buildActivity(StartupActivity.class).setup().get();
    }

    /** What from started last, past the start screen's request for permissions. */
    static Intent nextIntent(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Each call consumes one intent, so repeated permission requests are skipped one by one.
        while (intent != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction()))
            intent = shadowOf(from).getNextStartedActivity();
        return intent;
    }

    static String nextScreen(Activity from) {
        Intent intent = nextIntent(from);
        // null when the screen started nothing, or only asked for permissions.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /** The screen that from started last, created and resumed as the system would. */
    static <T extends Activity> ActivityController<T> nextController(Activity from, Class<T> type) {
        Intent intent = nextIntent(from);
        // Fails at once if a different screen was started.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup takes the new activity through create, start and resume.
        return Robolectric.buildActivity(type, intent).setup();
    }

    static <T extends Activity> T next(Activity from, Class<T> type) {
        return nextController(from, type).get();
    }

    /** Clicks the view that shows the given text, as a user would. */
    static void tap(Activity screen, int textId) {
        ArrayList<View> found = new ArrayList<>();
        // Matching is case-insensitive containment, so another view whose text contains this one
        // can be found first. With no match, get(0) throws.
        screen.getWindow().getDecorView().findViewsWithText(found, screen.getString(textId), View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    /** Clicks a dialog's button, whose handler runs from the main looper. */
    static void press(android.app.Dialog dialog, int button) {
        ((android.app.AlertDialog) dialog).getButton(button).performClick();
        // Idling runs the handler that the click only posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // 400 rounds of 25 ms give up after about ten seconds.
        for (int i = 0; i < 400; i++) {
            // Idling comes first, so results that background work posted to the main thread are
            // seen before the check.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean())
                return;
            Thread.sleep(25);
        }
        // Reached only when the condition never held.
        throw new AssertionError("timed out");
    }

    static String lastToast() {
        // Toasts use a custom view holding customToastText. If no toast was shown, getLatestToast
        // is null and this throws.
        TextView text = ShadowToast.getLatestToast().getView().findViewById(R.id.customToastText);
        return text.getText().toString();
    }

    static BitMatrix qrCode(String text, int width, int height) throws Exception {
        return new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height);
    }

    /** A PNG picture of a QR code holding text, as the gallery hands it to the screen. */
    static Intent pickedImage(Activity screen, String text) throws Exception {
        BitMatrix code = qrCode(text, 240, 240);
        BufferedImage image = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 240; y++)
            for (int x = 0; x < 240; x++)
                image.setRGB(x, y, code.get(x, y) ? 0 : 0xFFFFFF);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        // The URI is built from the text's hash, so different texts get different URIs unless
        // their hashes collide.
        Uri uri = Uri.parse("content://media/external/images/media/" + Math.abs(text.hashCode()));
        shadowOf(screen.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        return new Intent().setData(uri);
    }

    /**
     * An event server on this machine: team C7 / secret with course 31#C1#10, team C7 / nocourse
     * with no course yet, any other pair unknown. It records each punch's path.
     */
    static HttpServer eventServer(int port, List<String> punches) throws Exception {
        // Port 0 picks a free port. A backlog of 0 means the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/qr/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Any other path answers teamname "null", which the app treats as an unknown team.
            String answer = "{\"teamname\":\"null\"}";
            if (path.equals("/qr/qrpass/secret/C7"))
                answer = "{\"teamname\":\"Foxes\",\"allcourse\":\"31#C1#10\"}";
            if (path.equals("/qr/qrpass/nocourse/C7"))
                answer = "{\"teamname\":\"Owls\",\"allcourse\":\"null\"}";
            if (path.startsWith("/qr/qrpunch/")) {
                // Punch paths are recorded in the order they arrive.
                punches.add(path);
                answer = "{}";
            }
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            // The body length is known in advance and sent as the fixed content length.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }

    /** The map a quiz control shows, where QuizActivity looks for it (no course code: a QR event). */
    static void quizMap() throws Exception {
        File map = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "quiz/_Q1.jpg");
        // ImageIO does not create folders.
        map.getParentFile().mkdirs();
        // A blank 40×30 picture is enough; it only has to decode.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", map);
    }
}
