/*
 * Runs the face capture screen on top of camera2: onResume starts a camera thread and opens the
 * camera, whose frames go to an ImageReader and, once the TextureView is ready, to the on-screen
 * preview; onPause closes the camera before stopping that thread. Frames reach the subclass one at
 * a time through a flag shared by the camera thread and readyForNextImage. The subclass fills the
 * five pose strings and calls the matching update method, and the thumbnails and the upload button
 * follow from those strings.
 */
package itc.booking.mars.activites;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.Size;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import itc.booking.mars.BookingApplication;
import itc.booking.mars.ImageUtils;

import ralleren.mars.R;

/**
 * Base of the face capture screen. It opens the front camera through camera2, shows its picture
 * in the TextureView "texture" of the subclass layout (getLayoutId()), and hands every camera frame to the subclass:
 * onImageAvailable takes the newest frame of the ImageReader and passes it to onCameraFrame, which
 * converts it to ARGB (getRgbBytes()) and calls processImage(). Until the subclass calls
 * readyForNextImage(), further frames are dropped. Below the picture it shows the rider's guidance
 * text, a thumbnail per captured head pose (tap to preview) and the upload button, which sends the
 * five poses with RegisterRiderFaceImage (API 65).
 */
public abstract class ActivityCamera extends Activity implements ImageReader.OnImageAvailableListener {

    private static final String TAG = "ActivityCamera";
    private static final int PERMISSIONS_REQUEST = 1;
    /**
     * Pose numbers index iv_poses and POSE_NAMES and are mapped to the image fields by poseImage,
     * so all three must keep the same order.
     */
    private static final int POSE_STRAIGHT = 0, POSE_UP = 1, POSE_DOWN = 2, POSE_LEFT = 3, POSE_RIGHT = 4;
    private static final String[] POSE_NAMES = {"Straight", "Up", "Down", "Left", "Right"};

    /**
     * Set once in openCamera from the chosen frame size; 0 until then.
     */
    protected int previewWidth = 0;
    protected int previewHeight = 0;

    /**
     * Base64 PNG of each head pose; "" until captured.
     */
    protected String front_image = "", up_image = "", down_image = "", left_image = "", right_image = "";

    private final boolean debug = false;

    /**
     * Created in onResume and dropped in onPause; between the two the handler is null and
     * runInBackground posts nothing.
     */
    private HandlerThread backgroundThread;
    private Handler backgroundHandler;

    /**
     * frameLock guards only isProcessingFrame; the conversion itself runs outside the lock.
     */
    private final Object frameLock = new Object();
    private boolean isProcessingFrame = false;
    /**
     * One reusable buffer per YUV plane, replaced only when a plane's size changes.
     */
    private final byte[][] yuvBytes = new byte[3][];
    /**
     * Allocated once, previewWidth x previewHeight, and overwritten by every converted frame.
     */
    private int[] rgbBytes = null;

    /**
     * Keeps the size choice and the onPreviewSizeChosen call to the first openCamera of this
     * instance; later reopens reuse the same size.
     */
    private boolean previewSizeChosen = false;
    private int cameraFacing = -1;
    private int sensorOrientation = 0;
    private String cameraId;
    private CameraDevice cameraDevice;
    private CameraCaptureSession captureSession;
    private ImageReader previewReader;

    private TextureView textureView;
    private TextView tv_guide;
    private final ImageView[] iv_poses = new ImageView[5];
    private Button btn_upload;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The subclass layout goes into a FrameLayout so the guide text and bottom bar can be laid
        // over it; that layout must contain a TextureView with id texture.
        FrameLayout root = new FrameLayout(this);
        getLayoutInflater().inflate(getLayoutId(), root, true);
        textureView = root.findViewById(R.id.texture);
        textureView.setSurfaceTextureListener(surfaceTextureListener);

        tv_guide = new TextView(this);
        tv_guide.setTextColor(Color.WHITE);
        tv_guide.setBackgroundColor(0xAA000000);
        tv_guide.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        tv_guide.setGravity(Gravity.CENTER);
        tv_guide.setPadding(dp(12), dp(12), dp(12), dp(12));
        root.addView(tv_guide, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));

        LinearLayout bottom = new LinearLayout(this);
        bottom.setOrientation(LinearLayout.VERTICAL);
        bottom.setBackgroundColor(0xAA000000);
        LinearLayout poses = new LinearLayout(this);
        poses.setOrientation(LinearLayout.HORIZONTAL);
        poses.setGravity(Gravity.CENTER);
        // One thumbnail per pose, hidden until its picture arrives; pose is copied into a final
        // local so each click listener previews its own pose.
        for (int i = 0; i < iv_poses.length; i++) {
            final int pose = i;
            ImageView iv_pose = new ImageView(this);
            iv_pose.setScaleType(ImageView.ScaleType.CENTER_CROP);
            iv_pose.setContentDescription(POSE_NAMES[i] + " picture");
            iv_pose.setVisibility(View.INVISIBLE);
            iv_pose.setOnClickListener(v -> previewPose(pose));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(56), dp(56));
            params.setMargins(dp(4), dp(4), dp(4), dp(4));
            poses.addView(iv_pose, params);
            iv_poses[i] = iv_pose;
        }
        bottom.addView(poses, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        btn_upload = new Button(this);
        btn_upload.setText("Upload images");
        // Enabled later by showPose, once allPosesCaptured is true.
        btn_upload.setEnabled(false);
        btn_upload.setOnClickListener(v -> uploadImages());
        bottom.addView(btn_upload, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(bottom, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        setContentView(root);

        guideRiderforImage("Look straight ahead", Html.fromHtml("Look <font><b>straight</b></font> ahead"));
    }

    @Override
    public void onResume() {
        super.onResume();
        // The thread must exist before openCamera, which hands backgroundHandler to the
        // ImageReader and the camera.
        startBackgroundThread();
        // A frame left in processing when the screen was paused is dropped.
        readyForNextImage();
        // Without the permission the camera is opened later from onRequestPermissionsResult.
        if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        } else {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, PERMISSIONS_REQUEST);
        }
    }

    @Override
    public void onPause() {
        // The camera is closed first because its callbacks run on the background thread that is
        // stopped next.
        closeCamera();
        stopBackgroundThread();
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSIONS_REQUEST) {
            // An empty result, as when the request is cancelled, counts as a refusal and closes
            // the screen.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            } else {
                Toast.makeText(this, "Camera permission is required to capture your face.", Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }

    /**
     * Picks the front camera (or the first one when there is none), tells the subclass the frame
     * size once, and opens the camera with an ImageReader that receives its frames.
     */
    private void openCamera() {
        // Already open, e.g. when a permission result follows a resume that opened the camera.
        if (cameraDevice != null) {
            return;
        }
        CameraManager manager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
        try {
            CameraCharacteristics characteristics = null;
            // The first listed camera is taken, then replaced by the first front camera; e.g. for
            // ids back, front, front the second is chosen and the third skipped, because
            // cameraFacing is then already front.
            for (String id : manager.getCameraIdList()) {
                CameraCharacteristics candidate = manager.getCameraCharacteristics(id);
                Integer facing = candidate.get(CameraCharacteristics.LENS_FACING);
                if (characteristics == null || (facing != null && facing == CameraCharacteristics.LENS_FACING_FRONT
                        && cameraFacing != CameraCharacteristics.LENS_FACING_FRONT)) {
                    characteristics = candidate;
                    cameraId = id;
                    cameraFacing = facing == null ? -1 : facing;
                }
            }
            // Only happens when the device lists no camera at all.
            if (characteristics == null) {
                Toast.makeText(this, "No camera found.", Toast.LENGTH_LONG).show();
                finish();
                return;
            }
            Integer orientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
            sensorOrientation = orientation == null ? 0 : orientation;

            if (!previewSizeChosen) {
                StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                // A missing stream map falls back to the subclass's desired size.
                Size size = chooseSize(map == null ? null : map.getOutputSizes(ImageFormat.YUV_420_888), getDesiredPreviewFrameSize());
                previewWidth = size.getWidth();
                previewHeight = size.getHeight();
                rgbBytes = new int[previewWidth * previewHeight];
                previewSizeChosen = true;
                // Called after previewWidth, previewHeight and rgbBytes are set, so the subclass
                // can size its own buffers from them.
                onPreviewSizeChosen(size, sensorOrientation);
            }

            // Holds at most two frames; the listener runs on the camera thread, so
            // onImageAvailable and processImage run there too.
            previewReader = ImageReader.newInstance(previewWidth, previewHeight, ImageFormat.YUV_420_888, 2);
            previewReader.setOnImageAvailableListener(this, backgroundHandler);
            // Opening is asynchronous: the session is built in onOpened.
            manager.openCamera(cameraId, cameraStateCallback, backgroundHandler);
        } catch (CameraAccessException | SecurityException e) {
            Log.e(TAG, "Camera could not be opened", e);
            Toast.makeText(this, "The camera could not be opened.", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /**
     * The smallest offered size that covers the desired one, else the largest offered size; the
     * desired size itself when the camera lists none.
     */
    private static Size chooseSize(Size[] choices, Size desired) {
        // With no listed sizes the desired one is used as is, e.g. for a missing stream map.
        if (choices == null || choices.length == 0) {
            return desired;
        }
        Size best = null;
        for (Size choice : choices) {
            // A size counts only if both sides cover the desired ones; e.g. for 1920x1080,
            // 1280x720 and 640x480 against 640x480, 640x480 is the smallest cover.
            if (choice.getWidth() >= desired.getWidth() && choice.getHeight() >= desired.getHeight()
                    && (best == null || area(choice) < area(best))) {
                best = choice;
            }
        }
        // Nothing covers, e.g. a desired 4000x3000: the largest area wins, 1920x1080 in the
        // example above.
        if (best == null) {
            best = choices[0];
            for (Size choice : choices) {
                if (area(choice) > area(best)) {
                    best = choice;
                }
            }
        }
        return best;
    }

    private static long area(Size size) {
        // Multiplied as long, so the product cannot overflow.
        return (long) size.getWidth() * size.getHeight();
    }

    private final CameraDevice.StateCallback cameraStateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(CameraDevice camera) {
            // Stored before the session is built, since createCaptureSession returns at once on a
            // null device.
            cameraDevice = camera;
            createCaptureSession();
        }

        @Override
        public void onDisconnected(CameraDevice camera) {
            // Clearing the field lets the next openCamera open the camera again.
            camera.close();
            cameraDevice = null;
        }

        @Override
        public void onError(CameraDevice camera, int error) {
            Log.e(TAG, "Camera error " + error);
            camera.close();
            cameraDevice = null;
        }
    };

    private final TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            // The picture is shown from now on: restart the session with the preview surface.
            if (cameraDevice != null && backgroundHandler != null) {
                // Runs on the camera thread so session changes stay on the same thread as the
                // camera callbacks.
                backgroundHandler.post(() -> createCaptureSession());
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            // Returning true lets the TextureView release its SurfaceTexture itself.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        }
    };

    /**
     * Streams the camera into the ImageReader, and into the on-screen preview when it is ready.
     */
    private void createCaptureSession() {
        if (cameraDevice == null || previewReader == null) {
            return;
        }
        try {
            // A device allows one session at a time, so the old one is closed before a new one is
            // created.
            if (captureSession != null) {
                captureSession.close();
                captureSession = null;
            }
            final CaptureRequest.Builder requestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            List<Surface> surfaces = new ArrayList<>();
            surfaces.add(previewReader.getSurface());
            requestBuilder.addTarget(previewReader.getSurface());
            // Before the texture exists the session feeds only the ImageReader;
            // onSurfaceTextureAvailable rebuilds it with the preview added.
            if (textureView.isAvailable()) {
                SurfaceTexture texture = textureView.getSurfaceTexture();
                // The preview buffers get the same size as the frames sent to the subclass.
                texture.setDefaultBufferSize(previewWidth, previewHeight);
                Surface previewSurface = new Surface(texture);
                surfaces.add(previewSurface);
                requestBuilder.addTarget(previewSurface);
            }
            cameraDevice.createCaptureSession(surfaces, new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(CameraCaptureSession session) {
                    // The camera may have been closed while the session was being configured.
                    if (cameraDevice == null) {
                        return;
                    }
                    captureSession = session;
                    try {
                        // Continuous autofocus keeps the face sharp while the rider moves the
                        // head.
                        requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
                        session.setRepeatingRequest(requestBuilder.build(), null, backgroundHandler);
                    } catch (CameraAccessException e) {
                        Log.e(TAG, "Camera preview could not start", e);
                    }
                }

                @Override
                public void onConfigureFailed(CameraCaptureSession session) {
                    Log.e(TAG, "Camera session could not be configured");
                }
            }, backgroundHandler);
        } catch (CameraAccessException e) {
            Log.e(TAG, "Camera session could not be created", e);
        }
    }

    private void closeCamera() {
        // Closed in order session, device, reader, each nulled so a later openCamera starts
        // afresh.
        if (captureSession != null) {
            captureSession.close();
            captureSession = null;
        }
        if (cameraDevice != null) {
            cameraDevice.close();
            cameraDevice = null;
        }
        if (previewReader != null) {
            previewReader.close();
            previewReader = null;
        }
    }

    private void startBackgroundThread() {
        backgroundThread = new HandlerThread("CameraBackground");
        backgroundThread.start();
        backgroundHandler = new Handler(backgroundThread.getLooper());
    }

    /**
     * quitSafely lets posted work finish, and join waits for it; synchronized with runInBackground
     * so no task is posted while the handler is being cleared.
     */
    private synchronized void stopBackgroundThread() {
        backgroundThread.quitSafely();
        try {
            backgroundThread.join();
        } catch (InterruptedException e) {
            Log.e(TAG, "Interrupted while stopping the camera thread", e);
        }
        backgroundThread = null;
        backgroundHandler = null;
    }

    /**
     * A new camera frame is in the ImageReader (camera background thread).
     */
    @Override
    public void onImageAvailable(ImageReader reader) {
        // acquireLatestImage skips older queued frames and returns null when none is waiting.
        Image image = reader.acquireLatestImage();
        if (image != null) {
            onCameraFrame(image);
        }
    }

    /**
     * Takes one camera frame (YUV_420_888, previewWidth x previewHeight): unless the previous frame
     * is still being processed, converts it into the ARGB pixels of getRgbBytes() and calls
     * processImage(). The image is closed here either way.
     */
    protected void onCameraFrame(Image image) {
        synchronized (frameLock) {
            // A busy frame, or one arriving before the preview size is chosen, is closed at once
            // so the ImageReader's two buffers never run out.
            if (isProcessingFrame || rgbBytes == null) {
                image.close();
                return;
            }
            isProcessingFrame = true;
        }
        Image.Plane[] planes = image.getPlanes();
        for (int i = 0; i < 3; i++) {
            // duplicate() reads the plane without moving the position of the camera's own buffer.
            ByteBuffer buffer = planes[i].getBuffer().duplicate();
            if (yuvBytes[i] == null || yuvBytes[i].length != buffer.remaining()) {
                yuvBytes[i] = new byte[buffer.remaining()];
            }
            buffer.get(yuvBytes[i]);
        }
        // Strides come from the planes because rows may be padded and chroma samples spaced out; U
        // and V share row and pixel strides.
        ImageUtils.convertYUV420ToARGB8888(yuvBytes[0], yuvBytes[1], yuvBytes[2], previewWidth, previewHeight,
                planes[0].getRowStride(), planes[1].getRowStride(), planes[1].getPixelStride(), rgbBytes);
        // Closed before processImage so the reader can reuse the buffer while the subclass works
        // on rgbBytes.
        image.close();
        // processImage must end with readyForNextImage, directly or later; until then every new
        // frame is dropped.
        processImage();
    }

    /**
     * ARGB pixels of the frame being processed, previewWidth x previewHeight, row by row.
     */
    protected int[] getRgbBytes() {
        // The same array every time; after readyForNextImage the next frame overwrites it.
        return rgbBytes;
    }

    /**
     * The subclass is done with the current frame; the next camera frame will be processed.
     */
    protected void readyForNextImage() {
        synchronized (frameLock) {
            // Also called from onResume so a frame left busy before a pause cannot block the
            // stream.
            isProcessingFrame = false;
        }
    }

    /**
     * Work posted while paused is dropped, because the handler is null then.
     */
    protected synchronized void runInBackground(Runnable r) {
        if (backgroundHandler != null) {
            backgroundHandler.post(r);
        }
    }

    public boolean isDebug() {
        return debug;
    }

    protected int getScreenOrientation() {
        // Turns the display rotation constant into degrees, 0 for ROTATION_0 and anything
        // unlisted.
        switch (getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_270:
                return 270;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_90:
                return 90;
            default:
                return 0;
        }
    }

    /**
     * CameraCharacteristics.LENS_FACING of the camera in use, -1 before one is chosen.
     */
    protected int getCameraFacing() {
        return cameraFacing;
    }

    protected void updateStraightImageIcon() {
        // The subclass sets front_image first; this shows it and re-checks the upload button.
        showPose(POSE_STRAIGHT, front_image);
    }

    protected void updateUpImageIcon() {
        showPose(POSE_UP, up_image);
    }

    protected void updateDownImageIcon() {
        showPose(POSE_DOWN, down_image);
    }

    protected void updateLeftImageIcon() {
        showPose(POSE_LEFT, left_image);
    }

    protected void updateRightImageIcon() {
        showPose(POSE_RIGHT, right_image);
    }

    /**
     * Shows the guidance on screen and has it spoken by the screen reader. May be called from any
     * thread.
     */
    protected void guideRiderforImage(final String speech, final Spanned display) {
        runOnUiThread(() -> {
            tv_guide.setText(display);
            tv_guide.announceForAccessibility(speech);
        });
    }

    private static Bitmap decodePose(String image) {
        // Strings in Base64 DEFAULT form; a value that is not an image gives a null bitmap, which
        // leaves the thumbnail empty.
        byte[] bytes = Base64.decode(image, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    private void showPose(final int pose, final String image) {
        // Runs on the UI thread because the pose fields are filled from the camera thread.
        runOnUiThread(() -> {
            iv_poses[pose].setImageBitmap(decodePose(image));
            iv_poses[pose].setVisibility(View.VISIBLE);
            // Re-evaluated after each pose, so the button turns on with the fifth picture.
            btn_upload.setEnabled(allPosesCaptured());
        });
    }

    private String poseImage(int pose) {
        switch (pose) {
            case POSE_UP:
                return up_image;
            case POSE_DOWN:
                return down_image;
            case POSE_LEFT:
                return left_image;
            case POSE_RIGHT:
                return right_image;
            default:
                // POSE_STRAIGHT and any unknown number map to front_image.
                return front_image;
        }
    }

    private boolean allPosesCaptured() {
        for (int pose = POSE_STRAIGHT; pose <= POSE_RIGHT; pose++) {
            // A string shorter than 10 characters, such as the initial "", counts as not yet
            // captured.
            if (poseImage(pose) == null || poseImage(pose).length() < 10) {
                return false;
            }
        }
        return true;
    }

    private void previewPose(int pose) {
        ImageView iv_preview = new ImageView(this);
        iv_preview.setAdjustViewBounds(true);
        // Decoded again from the stored string, so the dialog shows the full picture rather than
        // the thumbnail.
        iv_preview.setImageBitmap(decodePose(poseImage(pose)));
        new AlertDialog.Builder(this)
                .setTitle(POSE_NAMES[pose])
                .setView(iv_preview)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> dialog.dismiss())
                .show();
    }

    /**
     * Sends the five poses, comma separated in the order straight, up, down, left, right, as a
     * face image registration; the answer (API 65) goes to the subclass's callback.
     */
    private void uploadImages() {
        // Not checked here: the button is enabled only once allPosesCaptured holds.
        BookingApplication.RegisterRiderFaceImage(true,
                TextUtils.join(",", new String[]{front_image, up_image, down_image, left_image, right_image}));
    }

    /**
     * Called on the camera thread for each accepted frame, with the pixels already in
     * getRgbBytes().
     */
    protected abstract void processImage();

    /**
     * Called once per instance with the chosen frame size and the sensor orientation in degrees.
     */
    protected abstract void onPreviewSizeChosen(Size size, int rotation);

    /**
     * Read in onCreate to build the screen.
     */
    protected abstract int getLayoutId();

    /**
     * Read on the first openCamera and passed to chooseSize.
     */
    protected abstract Size getDesiredPreviewFrameSize();

    private int dp(int value) {
        // Rounded to whole pixels, e.g. 56 dp become 168 px at density 3.0.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics()));
    }
}
