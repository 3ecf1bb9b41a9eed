/*
 * Tests the face capture screen by feeding it drawn camera frames instead of a real camera.
 * openCamera registers a front camera and reaches the screen from the profile. face draws a face
 * on an upright bitmap, turns it to the sensor's layout and wraps it as a YUV_420_888 Image in
 * YuvFrame. show hands the same frame to onCameraFrame until a condition holds, then lets the main
 * looper run. The tests read the guidance text, the pose thumbnails found by content description,
 * and the capture log counted by framesSeen. They check the order of the poses, the rejected
 * faces, mirroring and the upload to the server.
 */
package itc.booking.mars.activites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.Image;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.nio.ByteBuffer;
import java.util.function.BooleanSupplier;

import itc.booking.mars.AppTest;
import itc.booking.mars.BookingApplication;
import ralleren.mars.R;

/**
 * Native graphics mode makes Canvas draw real pixels, which the frames are built from.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FaceImagesTest extends AppTest {

    /** The screen's upright picture; the front camera's 800 x 600 frames are turned 270 degrees to it. */
    private static final int WIDTH = 600, HEIGHT = 800;
    /**
     * SKIN has more red than blue and BACKGROUND more blue than red; the mirroring check relies on
     * that difference.
     */
    private static final int BACKGROUND = Color.rgb(40, 60, 120), SKIN = Color.rgb(224, 172, 140),
            MASK = Color.rgb(120, 170, 230);

    /** Gives the phone a front camera, signs rider 100234 in and taps the photo on the profile screen. */
    private DetectorActivity openCamera() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        CameraCharacteristics front = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics frontShadow = Shadow.extract(front);
        frontShadow.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_FRONT);
        // The sensor is declared as turned 270 degrees, matching face, which turns each upright
        // 600 x 800 picture into an 800 x 600 frame.
        frontShadow.set(CameraCharacteristics.SENSOR_ORIENTATION, 270);
        shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE)).addCamera("1", front);
        ChangeProfile profile = ProfileTest.openProfile(screens);
        profile.findViewById(R.id.profile_image).performClick();
        return open(screens, profile, DetectorActivity.class);
    }

    /**
     * A camera frame of a face 0.6 of the screen wide and tall, centred at (x, y) as parts of the
     * screen: dark eyes when open, a thin mouth line or an open mouth when smiling, nose, mouth and chin
     * covered by a mask when masked.
     */
    private static Image face(float x, float y, boolean eyesOpen, boolean smiling, boolean masked) {
        // The face is a plain rectangle with dark features, drawn at screen size before it is
        // turned to the sensor's layout.
        Bitmap screen = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screen);
        canvas.drawColor(BACKGROUND);
        // For example, x 0.5 and y 0.35 give cx 300, cy 280, w 360 and h 480, so the face spans
        // 120 to 480 across and 40 to 520 down.
        float cx = x * WIDTH, cy = y * HEIGHT, w = 0.6f * WIDTH, h = 0.6f * HEIGHT;
        Paint paint = new Paint();
        paint.setColor(SKIN);
        canvas.drawRect(cx - w / 2, cy - h / 2, cx + w / 2, cy + h / 2, paint);
        paint.setColor(Color.BLACK);
        if (eyesOpen) {
            // The eyes sit 0.2 w either side of centre and 0.15 h above it; with w 360 that is 72
            // pixels out, with a radius of 21.6.
            canvas.drawCircle(cx - 0.2f * w, cy - 0.15f * h, 0.06f * w, paint);
            canvas.drawCircle(cx + 0.2f * w, cy - 0.15f * h, 0.06f * w, paint);
        }
        if (smiling) {
            // The open mouth is a block 0.16 h tall; the closed mouth below is a line only 0.02 h
            // tall.
            canvas.drawRect(cx - 0.22f * w, cy + 0.17f * h, cx + 0.22f * w, cy + 0.33f * h, paint);
        } else {
            canvas.drawRect(cx - 0.12f * w, cy + 0.28f * h, cx + 0.12f * w, cy + 0.3f * h, paint);
        }
        if (masked) {
            paint.setColor(MASK);
            // The mask runs from just above the centre to the face's bottom edge and across its
            // full width, so the mouth is hidden.
            canvas.drawRect(cx - w / 2, cy - 0.05f * h, cx + w / 2, cy + h / 2, paint);
        }
        Matrix toSensor = new Matrix();
        // Rotating the 600 x 800 picture by 90 degrees with createBitmap gives an 800 x 600 frame.
        toSensor.postRotate(90);
        return new YuvFrame(Bitmap.createBitmap(screen, 0, 0, WIDTH, HEIGHT, toSensor, true));
    }

    private static Image face(float x, float y) {
        return face(x, y, true, false, false);
    }

    /** A YUV_420_888 camera frame of the bitmap's pixels (full range BT.601). */
    private static class YuvFrame extends Image {
        private final int width, height;
        private final Plane[] planes;

        YuvFrame(Bitmap bitmap) {
            width = bitmap.getWidth();
            height = bitmap.getHeight();
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            // The chroma planes are a quarter of the luma size, so width and height are taken as
            // even; 800 x 600 gives 120000 bytes each.
            byte[] y = new byte[width * height], u = new byte[width * height / 4], v = new byte[width * height / 4];
            for (int row = 0; row < height; row++) {
                for (int col = 0; col < width; col++) {
                    int pixel = pixels[row * width + col];
                    int r = Color.red(pixel), g = Color.green(pixel), b = Color.blue(pixel);
                    // BT.601 luma; for BACKGROUND (40, 60, 120) this is 11.96 + 35.22 + 13.68 =
                    // 60.86, stored as 61.
                    y[row * width + col] = (byte) Math.round(0.299 * r + 0.587 * g + 0.114 * b);
                    // Chroma is taken from the top-left pixel of each 2 x 2 block, not averaged.
                    if (row % 2 == 0 && col % 2 == 0) {
                        int i = (row / 2) * (width / 2) + col / 2;
                        // Clamped to 0..255 before the byte cast, so values above 127 are stored
                        // with the same unsigned bits.
                        u[i] = (byte) Math.max(0, Math.min(255, Math.round(-0.168736 * r - 0.331264 * g + 0.5 * b + 128)));
                        v[i] = (byte) Math.max(0, Math.min(255, Math.round(0.5 * r - 0.418688 * g - 0.081312 * b + 128)));
                    }
                }
            }
            // The planes are separate, with a pixel stride of 1; the row stride is the width for Y
            // and half of it for U and V.
            planes = new Plane[]{plane(y, width), plane(u, width / 2), plane(v, width / 2)};
        }

        private static Plane plane(byte[] bytes, int rowStride) {
            return new Plane() {
                @Override
                public int getRowStride() {
                    return rowStride;
                }

                @Override
                public int getPixelStride() {
                    return 1;
                }

                @Override
                public ByteBuffer getBuffer() {
                    // wrap makes a new buffer at position 0 on each call, so every reader of the
                    // reused frame starts at the first byte.
                    return ByteBuffer.wrap(bytes);
                }
            };
        }

        @Override
        public int getFormat() {
            return ImageFormat.YUV_420_888;
        }

        @Override
        public int getWidth() {
            return width;
        }

        @Override
        public int getHeight() {
            return height;
        }

        @Override
        public long getTimestamp() {
            return 0;
        }

        public int getTransform() {
            return 0;
        }

        public int getScalingMode() {
            return 0;
        }

        @Override
        public Plane[] getPlanes() {
            return planes;
        }

        @Override
        public void close() {
        }
    }

    /** Plays the camera: the frame comes again and again until the condition holds. */
    private static boolean show(DetectorActivity camera, Image frame, BooleanSupplier until) {
        // Each check delivers the frame once more before reading the condition.
        boolean held = waitFor(() -> {
            camera.onCameraFrame(frame);
            return until.getAsBoolean();
        });
        // Runs the UI work that frame handling posted to the main looper, so callers see current
        // views.
        shadowOf(Looper.getMainLooper()).idle();
        return held;
    }

    /** Frames the screen has started to look at. */
    private static int framesSeen() {
        int seen = 0;
        // ShadowLog keeps every message for the whole test, so callers compare this count with one
        // taken earlier.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MarsFaceCapture")) {
            if (item.msg.startsWith("Preparing image")) {
                seen++;
            }
        }
        return seen;
    }

    private static String guidance(DetectorActivity camera) {
        return visibleTexts(camera.getWindow().getDecorView());
    }

    /** The thumbnail of a head pose, shown once the pose is captured. */
    private static ImageView thumbnail(View view, String pose) {
        // A depth-first search for the view described as, for example, "Left picture"; null when
        // there is none.
        if (view instanceof ImageView && (pose + " picture").equals(view.getContentDescription())) {
            return (ImageView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ImageView found = thumbnail(((ViewGroup) view).getChildAt(i), pose);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static ImageView thumbnail(DetectorActivity camera, String pose) {
        return thumbnail(camera.getWindow().getDecorView(), pose);
    }

    @Test
    public void fivePosesAreCapturedAndRegistered() throws Exception {
        DetectorActivity camera = openCamera();
        assertTrue(guidance(camera).contains("Look straight ahead"));
        // Each frame meets the pose being asked for, and the wait lasts until the next prompt
        // appears: centred, higher, lower, right of centre, then left of centre.
        assertTrue(show(camera, face(0.5f, 0.5f), () -> guidance(camera).contains("Please slowly move your head up")));
        assertTrue(show(camera, face(0.5f, 0.35f), () -> guidance(camera).contains("Please slowly move your head down")));
        assertTrue(show(camera, face(0.5f, 0.675f), () -> guidance(camera).contains("Please slowly move your head left")));
        assertTrue(show(camera, face(0.75f, 0.5f), () -> guidance(camera).contains("Please slowly move your head right")));
        assertTrue(show(camera, face(0.25f, 0.5f), () -> guidance(camera).contains("Your face has been captured")));

        ProfileTest.click(camera.getWindow().getDecorView(), "Upload images");
        assertTrue(waitFor(() -> "Your face image has been registered.".equals(ProfileTest.dialogMessage())));
        JSONObject rider = server.rider("100234");
        JSONArray images = rider.getJSONArray("FaceImages");
        // All five poses are uploaded. The first is also the rider's Photo, which the app keeps in
        // CustomerImage.
        assertEquals(5, images.length());
        assertEquals(images.getString(0), rider.getString("Photo"));
        assertEquals(rider.getString("Photo"), BookingApplication.CustomerImage);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYES).performClick();
        assertTrue(camera.isFinishing());

        // Back on the profile screen, the registered photo is the one Save keeps.
        ChangeProfile profile = (ChangeProfile) screens.get(1).get();
        ShadowActivity.IntentForResult request = shadowOf(profile).getNextStartedActivityForResult();
        // The profile screen must have started the camera for a result, or receiveResult below
        // would deliver to nothing.
        assertTrue("the camera was started without asking for a result", request.requestCode >= 0);
        shadowOf(profile).receiveResult(request.intent, shadowOf(camera).getResultCode(), null);
        ProfileTest.click(profile.getWindow().getDecorView(), profile.getString(R.string.save_picture));
        assertTrue(waitFor(() -> "Your profile photo has been saved.".equals(ProfileTest.dialogMessage())));
    }

    @Test
    public void onlyAnOpenEyedUnsmilingBareFaceIsTakenStraight() throws Exception {
        DetectorActivity camera = openCamera();
        // A link that comes while the camera is open is handed to this one camera screen.
        Application app = RuntimeEnvironment.getApplication();
        // Single-top launch mode sends a forwarded link to the open camera screen's onNewIntent
        // instead of a second screen.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, app.getPackageManager().getActivityInfo(new ComponentName(app, DetectorActivity.class), 0).launchMode);
        // The dialog then shows the message without its trailing "^P".
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("marsaccess://open"))
                .putExtra("MessageToShow", "Service resumes at 6 AM^P");
        Intent forwarded = shadowOf(Robolectric.buildActivity(DeeplinkActivity.class, link).setup().get()).getNextStartedActivity();
        assertEquals(DetectorActivity.class.getName(), forwarded.getComponent().getClassName());
        camera.onNewIntent(forwarded);
        assertEquals("Service resumes at 6 AM", latestDialogText());
        // Centred at (1200, 1600), outside the 600 x 800 picture, so the frame shows only
        // background.
        Image noFace = face(2f, 2f);
        // Closed eyes, an open mouth, a mask and no face in turn; none may produce the straight
        // picture.
        for (Image frame : new Image[]{face(0.5f, 0.5f, false, false, false), face(0.5f, 0.5f, true, true, false),
                face(0.5f, 0.5f, true, false, true), noFace}) {
            int seen = framesSeen();
            // Waiting for three more prepared frames shows that the frame was looked at and
            // rejected, not merely not yet seen.
            assertTrue(show(camera, frame, () -> framesSeen() >= seen + 3));
            assertEquals(View.INVISIBLE, thumbnail(camera, "Straight").getVisibility());
            assertTrue(guidance(camera).contains("Look straight ahead"));
        }
        assertTrue(show(camera, face(0.5f, 0.5f), () -> thumbnail(camera, "Straight").getVisibility() == View.VISIBLE));
    }

    @Test
    public void posesAreTakenInAnyOrderAndSidePosesMirrored() {
        DetectorActivity camera = openCamera();
        ImageView left = thumbnail(camera, "Left");
        // A face right of centre on the screen meets the left pose, even though straight has not
        // been taken yet.
        assertTrue(show(camera, face(0.75f, 0.5f), () -> left.getVisibility() == View.VISIBLE));
        // The face was on the right of the screen; the left picture is stored mirrored.
        Bitmap picture = ((BitmapDrawable) left.getDrawable()).getBitmap();
        // With cx 450 and w 360 the face covers x 270 onward, so screen pixel 540 is skin and 60
        // is background; mirroring swaps them.
        int faceSide = picture.getPixel(60, HEIGHT / 2), otherSide = picture.getPixel(WIDTH - 60, HEIGHT / 2);
        assertTrue(Color.red(faceSide) > Color.blue(faceSide) && Color.blue(otherSide) > Color.red(otherSide));
        // Straight is still asked for after the left pose, and once it is taken the prompt moves
        // on to up.
        assertTrue(show(camera, face(0.5f, 0.5f), () -> guidance(camera).contains("Please slowly move your head up")));
    }
}
