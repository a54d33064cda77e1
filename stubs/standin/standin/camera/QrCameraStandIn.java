/*
 * Stand-in for the phone's camera looking at a QR code, for QRCaptureActivity under
 * Robolectric's ShadowCamera: the code zxing makes from the given text, drawn dark on white in
 * the middle of an NV21 preview frame of the camera's preview size, goes to the camera's
 * preview callback.
 */
package standin.camera;

import android.hardware.Camera;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.robolectric.shadows.ShadowCamera;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

public class QrCameraStandIn {

    private static final byte WHITE = (byte) 235;
    private static final byte DARK = (byte) 16;

    /** The code of the text is held in front of the previewing camera: its next frame shows it. */
    public static void show(Camera camera, String text) {
        ShadowCamera shadowCamera = shadowOf(camera);
        if (!shadowCamera.isPreviewing()) {
            throw new IllegalStateException("the camera shows no preview");
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        shadowCamera.invokePreviewCallback(frame(text, size.width, size.height));
    }

    /** An NV21 frame of the given size: the text's QR code, a square of 2/3 of the shorter side. */
    public static byte[] frame(String text, int width, int height) {
        int side = Math.min(width, height) * 2 / 3;
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix code;
        try {
            code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side, hints);
        } catch (WriterException e) {
            throw new IllegalArgumentException("no QR code for " + text, e);
        }
        if (code.getWidth() > width || code.getHeight() > height) {
            throw new IllegalArgumentException("the code of " + text + " is larger than the frame");
        }
        byte[] frame = new byte[width * height * 3 / 2];
        Arrays.fill(frame, 0, width * height, WHITE);
        // chroma of grey
        Arrays.fill(frame, width * height, frame.length, (byte) 128);
        int left = (width - code.getWidth()) / 2;
        int top = (height - code.getHeight()) / 2;
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                if (code.get(x, y)) {
                    frame[(top + y) * width + left + x] = DARK;
                }
            }
        }
        return frame;
    }
}
