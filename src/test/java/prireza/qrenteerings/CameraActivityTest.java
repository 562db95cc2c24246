package prireza.qrenteerings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.common.BitMatrix;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowCamera;

import java.util.Arrays;

@SuppressWarnings("deprecation")
public class CameraActivityTest extends ScreenTest {

    /** An NV21 preview frame: grey, or showing a QR code holding text. */
    static byte[] frame(Camera.Size size, String text) throws Exception {
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(nv21, (byte) 128);
        if (text != null) {
            BitMatrix code = qrCode(text, size.width, size.height);
            for (int i = 0; i < size.width * size.height; i++)
                nv21[i] = code.get(i % size.width, i / size.width) ? (byte) 16 : (byte) 235;
        }
        return nv21;
    }

    @Test
    public void firstCodeSeenEndsTheScanAndFillsTheSignIn() throws Exception {
        PassActivity pass = PassActivityTest.passScreen();
        prefs().edit().putBoolean("QRDati_IsFlashOn", true).apply();
        pass.findViewById(R.id.scan_button).performClick();
        Intent scan = nextIntent(pass);
        CameraActivity screen = Robolectric.buildActivity(CameraActivity.class, scan).setup().get();
        SurfaceView preview = screen.findViewById(R.id.cameraPreview);
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks())
            callback.surfaceCreated(preview.getHolder());
        Camera camera = screen.camera;
        ShadowCamera device = shadowOf(camera);
        assertTrue(device.isPreviewing());
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        Camera.Size size = camera.getParameters().getPreviewSize();

        device.invokePreviewCallback(frame(size, null));
        assertFalse(screen.isFinishing());
        assertEquals("", prefs().getString("QRDati_QR", null));

        device.invokePreviewCallback(frame(size, "QROEvent#C7#secret#http://127.0.0.1:8765"));
        assertTrue(screen.isFinishing());
        assertTrue(device.isReleased());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        shadowOf(pass).receiveResult(scan, Activity.RESULT_OK, null);
        assertEquals("C7", PassActivityTest.text(pass, R.id.editText5));
        assertEquals("secret", PassActivityTest.text(pass, R.id.editText2));
        assertEquals("http://127.0.0.1:8765", prefs().getString("QRDati_ServerURL", ""));
    }
}
