/*
 * Runs a face-capture flow over camera preview frames. Each frame is copied into an RGB bitmap,
 * drawn at half screen size into a detection bitmap and passed to ML Kit face detection. For the
 * first detected face, the face region is cut from a full-size rotated portrait bitmap and passed
 * to a mask classifier. The head's Euler angles then choose which pose image (straight, up, down,
 * left or right) to save from the portrait as Base64 PNG into the inherited pose strings.
 * onPreviewSizeChosen must run before processImage because it creates every bitmap and matrix used
 * there, and faces are ignored until a three-second start timer fires. Each frame ends in
 * updateResults, which releases the next frame and hands boxes to the tracker for the overlay,
 * while a request-code 65 server reply is shown in a dialog.
 */
package itc.booking.mars.activites;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.hardware.camera2.CameraCharacteristics;
import android.location.Address;
import android.media.ImageReader;
import android.os.Bundle;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.util.Size;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.face.Face;
import com.google.mlkit.vision.face.FaceDetection;
import com.google.mlkit.vision.face.FaceDetector;
import com.google.mlkit.vision.face.FaceDetectorOptions;

import itc.booking.mars.BookingApplication;
import itc.booking.mars.BorderedText;
import itc.booking.mars.CallbackResponseListener;
import itc.booking.mars.FaceDirection;
import itc.booking.mars.ImageUtils;
import itc.booking.mars.Logger;
import itc.booking.mars.MultiBoxTracker;
import itc.booking.mars.OverlayView;
import itc.booking.mars.tflite.MaskClassifier;
import itc.booking.mars.tflite.SimilarityClassifier;
import itc.booking.mars.tflite.TFFaceMaskDetectionModel;

import ralleren.mars.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class DetectorActivity extends ActivityCamera implements ImageReader.OnImageAvailableListener, CallbackResponseListener
{
    private static final boolean SAVE_PREVIEW_BITMAP = false;
    /**
     * Side length of the square face bitmap faceBmp.
     */
    private static final int TF_OD_API_INPUT_SIZE = 112;
    /**
     * Side length of the square bitmap fed to the mask classifier; the face region is scaled to
     * exactly this size.
     */
    private static final int TF_FACE_MASK_INPUT_SIZE = 224;
    private static final boolean TF_OD_API_IS_QUANTIZED = false;
    private static final String TF_OD_API_MODEL_FILE = "mobile_face_net.tflite";
    private static final String TF_OD_API_LABELS_FILE = "file:///android_asset/labelmap.txt";
    private static final String TF_MASk_MODEL_FILE = "mask_detector.tflite";
    private static final String TF_MASK_LABELS_FILE = "file:///android_asset/mask_labelmap.txt";
    private static final DetectorMode MODE = DetectorMode.TF_OD_API;
    private static final float MINIMUM_CONFIDENCE_TF_OD_API = 0.5f;
    private static final boolean MAINTAIN_ASPECT = false;
    private static final Size DESIRED_PREVIEW_SIZE = new Size(800, 600);
    private static final float TEXT_SIZE_DIP = 10;

    private static final Logger LOGGER = new Logger();
    OverlayView trackingOverlay;
    private MaskClassifier maskClassifier;
    private Bitmap rgbFrameBitmap = null;
    private Bitmap croppedBitmap = null;
    private Bitmap cropCopyBitmap = null;

    /**
     * Passed to onFacesDetected as its add flag and reset to false after each background run; when
     * true, a crop of the face is attached to the result.
     */
    private boolean addPending = false;
    /**
     * Set by the start timer in onCreate; until then onFacesDetected returns at once and no pose
     * image is captured.
     */
    private boolean isStartTimePassed = false;

    /**
     * Frame counter; each processed frame gets the next value, which the tracker receives with
     * that frame's results.
     */
    private long timestamp = 0;

    /**
     * Maps preview-frame pixels into croppedBitmap, with rotation and a halving of size; its
     * inverse maps detected boxes back to frame coordinates.
     */
    private Matrix frameToCropTransform;
    private Matrix cropToFrameTransform;

    private MultiBoxTracker tracker;

    private BorderedText borderedText;

    private FaceDetector faceDetector;

    /**
     * Full-size, rotated copy of the frame; face crops and saved pose images come from this
     * bitmap.
     */
    private Bitmap portraitBmp = null;
    private Bitmap faceBmp = null;
    private Bitmap faceMaskBmp = null;

    /**
     * Rotation difference between camera and screen in degrees; 90 or 270 swaps width and height
     * everywhere below.
     */
    private Integer sensorOrientation;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The accurate mode with classification enabled gives the eye-open and smiling
        // probabilities that the straight-pose check needs, and a minimum face size of 0.5 makes
        // the detector skip faces smaller than half the image width.
        FaceDetectorOptions highAccuracyOpts =
                new FaceDetectorOptions.Builder()
                        .setPerformanceMode(FaceDetectorOptions.PERFORMANCE_MODE_ACCURATE)
                        .setContourMode(FaceDetectorOptions.CONTOUR_MODE_ALL)
                        .setClassificationMode(FaceDetectorOptions.CLASSIFICATION_MODE_ALL)
                        .setMinFaceSize(0.5F)
                        .build();

        faceDetector = FaceDetection.getClient(highAccuracyOpts);

        Timer t = new Timer();
        // Runs on the Timer's own thread three seconds after creation, enabling capture and
        // requesting the next frame.
        TimerTask tt = new TimerTask()
        {
            @Override
            public void run()
            {
                isStartTimePassed = true;
                readyForNextImage();
            }
        };

        t.schedule(tt, 3000);

    }

    @Override
    public void onPreviewSizeChosen(final Size size, final int rotation)
    {
        final float textSizePx =
                TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, TEXT_SIZE_DIP, getResources().getDisplayMetrics());
        borderedText = new BorderedText(textSizePx);
        borderedText.setTypeface(Typeface.MONOSPACE);

        tracker = new MultiBoxTracker(this);

        try
        {
            maskClassifier = TFFaceMaskDetectionModel.create(
                    getAssets(),
                    TF_MASk_MODEL_FILE,
                    TF_MASK_LABELS_FILE,
                    TF_FACE_MASK_INPUT_SIZE);
        }
        catch (final IOException e)
        {
            e.printStackTrace();
            LOGGER.e(e, "Exception initializing classifier!");
            Toast toast =
                    Toast.makeText(
                            getApplicationContext(), "Classifier could not be initialized", Toast.LENGTH_SHORT);
            toast.show();
            // A failed mask model load ends the activity, because onFacesDetected calls
            // maskClassifier for every face.
            finish();
        }


        previewWidth = size.getWidth();
        previewHeight = size.getHeight();

        // E.g. a camera rotation of 90 with a screen orientation of 0 gives 90, so the frame is
        // treated as rotated a quarter turn.
        sensorOrientation = rotation - getScreenOrientation();
        LOGGER.i("Camera orientation relative to screen canvas: %d", sensorOrientation);

        LOGGER.i("Initializing at size %dx%d", previewWidth, previewHeight);
        rgbFrameBitmap = Bitmap.createBitmap(previewWidth, previewHeight, Bitmap.Config.ARGB_8888);

        // For 90 or 270 the screen dimensions are the preview's swapped: an 800x600 preview
        // becomes 600 wide and 800 high, giving a 300x400 croppedBitmap and a 600x800 portraitBmp.
        final int screenWidth = (sensorOrientation == 90 || sensorOrientation == 270) ? previewHeight : previewWidth;
        final int screenHeight = (sensorOrientation == 90 || sensorOrientation == 270) ? previewWidth : previewHeight;

        croppedBitmap = Bitmap.createBitmap((int) (screenWidth / 2.0), (int) (screenHeight / 2.0), Bitmap.Config.ARGB_8888);
        portraitBmp = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
        faceBmp = Bitmap.createBitmap(TF_OD_API_INPUT_SIZE, TF_OD_API_INPUT_SIZE, Bitmap.Config.ARGB_8888);
        faceMaskBmp = Bitmap.createBitmap(TF_FACE_MASK_INPUT_SIZE, TF_FACE_MASK_INPUT_SIZE, Bitmap.Config.ARGB_8888);

        frameToCropTransform =
                ImageUtils.getTransformationMatrix(
                        previewWidth, previewHeight,
                        (int) (screenWidth / 2.0), (int) (screenHeight / 2.0),
                        sensorOrientation, MAINTAIN_ASPECT);

        // The inverse maps boxes found in croppedBitmap coordinates back to preview-frame
        // coordinates, which the tracker and the portrait transform both expect.
        cropToFrameTransform = new Matrix();
        frameToCropTransform.invert(cropToFrameTransform);

        Matrix frameToCropTransform1 =
                ImageUtils.getTransformationMatrix(
                        previewWidth, previewHeight,
                        screenWidth, screenHeight,
                        sensorOrientation, MAINTAIN_ASPECT);

        trackingOverlay = findViewById(R.id.tracking_overlay);

        // The overlay redraws by asking the tracker to paint its current boxes, plus debug drawing
        // when debug mode is on.
        trackingOverlay.addCallback(
                new OverlayView.DrawCallback()
                {
                    @Override
                    public void drawCallback(final Canvas canvas)
                    {
                        tracker.draw(canvas);
                        if (isDebug())
                        {
                            tracker.drawDebug(canvas);
                        }
                    }
                });

        // Gives the tracker the frame size and rotation so it can map frame-coordinate boxes onto
        // the overlay.
        tracker.setFrameConfiguration(previewWidth, previewHeight, sensorOrientation);
    }

    @Override
    protected void processImage()
    {
        ++timestamp;
        // The value is copied to a final local so the asynchronous callbacks below report this
        // frame's number even if later frames advance the counter.
        final long currTimestamp = timestamp;
        trackingOverlay.postInvalidate();

        LOGGER.i("Preparing image " + currTimestamp + " for detection in bg thread.");

        // getRgbBytes is read as previewWidth by previewHeight pixels, so rgbFrameBitmap must have
        // exactly that size.
        rgbFrameBitmap.setPixels(getRgbBytes(), 0, previewWidth, 0, 0, previewWidth, previewHeight);

        final Canvas canvas = new Canvas(croppedBitmap);
        canvas.drawBitmap(rgbFrameBitmap, frameToCropTransform, null);

        // Detection runs on the already rotated, half-size bitmap, so the rotation passed to ML
        // Kit is 0 and the boxes it returns are in croppedBitmap coordinates.
        InputImage image = InputImage.fromBitmap(croppedBitmap, 0);

        faceDetector
                .process(image)
                .addOnSuccessListener(faces ->
                {
                    // With no faces the frame finishes at once; updateResults clears the tracker
                    // and releases the next frame.
                    if (faces.size() == 0)
                    {
                        updateResults(currTimestamp, new LinkedList<>());
                        return;
                    }

                    // Classification and bitmap encoding run off the detector callback thread;
                    // addPending is read for this frame and then cleared.
                    runInBackground(() ->
                    {
                        onFacesDetected(currTimestamp, faces, addPending);
                        addPending = false;
                    });

                })
                // A failed frame is passed on as empty, so the next frame is still delivered.
                .addOnFailureListener(e -> updateResults(currTimestamp, new LinkedList<>()));
    }

    @Override
    protected Size getDesiredPreviewFrameSize()
    {
        return DESIRED_PREVIEW_SIZE;
    }

    @Override
    public void onPointerCaptureChanged(final boolean hasCapture)
    {

    }


    /**
     * Builds a matrix that rotates the source about its centre and recentres it in the destination
     * without scaling. For an 800x600 source turned 90 degrees into 600x800, the corner (0,0) goes
     * to (-400,-300), then to (300,-400), then to (600,0). With zero rotation the matrix is the
     * identity.
     */
    private Matrix createTransform
            (
                    final int srcWidth,
                    final int srcHeight,
                    final int dstWidth,
                    final int dstHeight,
                    final int applyRotation
            )
    {
        Matrix matrix = new Matrix();
        if (applyRotation != 0)
        {
            // A rotation that is not a multiple of 90 is only logged; the matrix is built anyway.
            if (applyRotation % 90 != 0)
            {
                LOGGER.w("Rotation of %d % 90 != 0", applyRotation);
            }
            matrix.postTranslate(-srcWidth / 2.0f, -srcHeight / 2.0f);
            matrix.postRotate(applyRotation);
        }

        if (applyRotation != 0)
        {
            matrix.postTranslate(dstWidth / 2.0f, dstHeight / 2.0f);
        }

        return matrix;
    }

    /**
     * Every path through processImage and onFacesDetected ends here, so this is where the next
     * camera frame is requested; the tracker gets the boxes and the overlay is asked to redraw.
     */
    private void updateResults(long currTimestamp, final List<SimilarityClassifier.Recognition> mappedRecognitions)
    {
        readyForNextImage();
        tracker.trackResults(mappedRecognitions, currTimestamp);
        trackingOverlay.postInvalidate();

    }

    private void onFacesDetected(long currTimestamp, List<Face> faces, boolean add)
    {
        try
        {
            // This return skips updateResults, so before the start time the next frame is
            // requested only by the timer's readyForNextImage call.
            if (!isStartTimePassed) return;
            cropCopyBitmap = Bitmap.createBitmap(croppedBitmap);
            final Canvas canvas = new Canvas(cropCopyBitmap);
            final Paint paint = new Paint();
            paint.setColor(Color.RED);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2.0f);

            List<SimilarityClassifier.Recognition> mappedRecognitions =
                    new LinkedList<>();

            int sourceW = rgbFrameBitmap.getWidth();
            int sourceH = rgbFrameBitmap.getHeight();
            int targetW = portraitBmp.getWidth();
            int targetH = portraitBmp.getHeight();
            // Takes the full-resolution frame into portrait orientation, e.g. an 800x600 frame at
            // 90 degrees into the 600x800 portraitBmp.
            Matrix transform = createTransform(
                    sourceW,
                    sourceH,
                    targetW,
                    targetH,
                    sensorOrientation);

            final Canvas c = new Canvas(portraitBmp);
            c.drawBitmap(rgbFrameBitmap, transform, null);

            final Canvas cv = new Canvas(faceBmp);

            // Only the first detected face is processed.
            Iterator<Face> iterator = faces.iterator();
            if (iterator.hasNext())
            {
                Face face = iterator.next();

                RectF boundingBox = new RectF(face.getBoundingBox());
                // boundingBox2 is the box in portraitBmp, which the face is cut from, while
                // boundingBox is later mapped into frame coordinates.
                RectF boundingBox2 = new RectF(boundingBox);
                // The box goes from croppedBitmap to frame coordinates, then through the rotation
                // into portraitBmp coordinates.
                cropToFrameTransform.mapRect(boundingBox2);
                transform.mapRect(boundingBox2);
                // Scales each axis separately so the box fills the classifier input: a 150x200 box
                // gives sx = 224/150 ≈ 1.49 and sy = 224/200 = 1.12, so the aspect ratio is not
                // kept.
                float sx = ((float) TF_FACE_MASK_INPUT_SIZE) / boundingBox2.width();
                float sy = ((float) TF_FACE_MASK_INPUT_SIZE) / boundingBox2.height();
                Matrix matrix = new Matrix();
                matrix.postTranslate(-boundingBox2.left, -boundingBox2.top);

                matrix.postScale(sx, sy);

                Canvas ca = new Canvas(faceMaskBmp);

                // Scales the face region of the portrait image into the mask classifier input.
                ca.drawBitmap(portraitBmp, matrix, null);

                // The first result is the one acted on below; label id "0" counts as a mask.
                List<MaskClassifier.Recognition> maskResults = maskClassifier.recognizeImage(faceMaskBmp);
                // Stays true when a mask is detected or the result is not confident enough.
                boolean res = true;

                // A result under 0.95 confidence leaves res true, the same as a mask, so only a
                // confident no-mask result or an empty result list sets res to false.
                if (maskResults.size() > 0)
                {
                    MaskClassifier.Recognition result = maskResults.get(0);

                    if (result.getConfidence() >= 0.95f)
                    {
                        if (result.getId().equals("0"))
                        {
                            res = true;
                            Log.d("Mask", " Detected , Confidence Level : " + result.getConfidence());
                        }
                        else
                        {
                            res = false;
                            Log.d("Mask", " Not Detected , Confidence Level : " + result.getConfidence());
                        }
                    }
                    else
                    {
                        Log.d("Mask", "Not confidenct enough: Detected , Confidence Level : " + result.getConfidence() + " Result: " + result.getId());
                    }
                }
                else
                    res = false;

                // Pose capture runs only when the box top lies in the upper half of the detection
                // image, e.g. above row 200 of a 400-row crop.
                if (boundingBox.top < cropCopyBitmap.getHeight() / 2)
                {
                    float rotX = face.getHeadEulerAngleX();
                    float rotY = face.getHeadEulerAngleY();
                    float rotZ = face.getHeadEulerAngleZ();

                    // ML Kit leaves these probabilities null when it did not compute them; the
                    // default 0 then makes the straight-pose test fail, since it needs both eyes
                    // above 0.8.
                    float openLeftEyeProbability = 0f;
                    if (face.getLeftEyeOpenProbability() != null)
                        openLeftEyeProbability = face.getLeftEyeOpenProbability();
                    float openRightEyeProbability = 0f;
                    if (face.getRightEyeOpenProbability() != null)
                        openRightEyeProbability = face.getRightEyeOpenProbability();
                    float smile = 0;
                    if (face.getSmilingProbability() != null)
                        smile = face.getSmilingProbability();

                    Log.d("MyFace", face.toString());

                    FaceDirection direction = FaceDirection.STRAIGHT;

                    // Each pose needs one angle past its threshold (Y above 25 for left, below -25
                    // for right, X above 20 for up, below -20 for down) while the other two stay
                    // within 10 degrees, and the branches are tried in this order.
                    if (Math.abs(rotX) < 10 && rotY > 25 && Math.abs(rotZ) < 10)
                    {
                        direction = FaceDirection.LEFT;
                        // A pose is saved only while its string is non-null and shorter than 10
                        // characters, and only when the deciding angle changed by under 5 degrees
                        // since the previous frame, so a head still turning is not captured; e.g.
                        // Y values of 28 then 30 pass, 20 then 30 do not.
                        if (left_image != null && left_image.length() < 10 && (Math.abs(rotY - previousHeadEulerAngleY) < 5))
                        {
                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
                            portraitBmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
                            byte[] byteArray = stream.toByteArray();
                            // Left and right captures are mirrored by flipImage before encoding,
                            // while up, down and straight are stored as the unmirrored portrait.
                            left_image = flipImage(byteArray);
                            super.updateLeftImageIcon();
                                guideRider();
                        }
                    }
                    else if (Math.abs(rotX) < 10 && rotY < -25 && Math.abs(rotZ) < 10)
                    {
                        direction = FaceDirection.RIGHT;
                        if (right_image != null && right_image.length() < 10 && (Math.abs(rotY - previousHeadEulerAngleY) < 5))
                        {
                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
                            portraitBmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
                            byte[] byteArray = stream.toByteArray();
                            right_image = flipImage(byteArray);
                            super.updateRightImageIcon();
                                guideRider();
                        }
                    }
                    else if (rotX > 20 && Math.abs(rotY) < 10 && Math.abs(rotZ) < 10)
                    {
                        direction = FaceDirection.UPWARD;

                        if (up_image != null && up_image.length() < 10 && (Math.abs(rotX - previousHeadEulerAngleX) < 5))
                        {
                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
                            portraitBmp.compress(Bitmap.CompressFormat.PNG, 100, stream);

                            up_image = Base64.encodeToString(stream.toByteArray(), Base64.NO_WRAP);
                            super.updateUpImageIcon();
                                guideRider();
                        }

                    }
                    else if (rotX < -20 && Math.abs(rotY) < 10 && Math.abs(rotZ) < 10)
                    {
                        direction = FaceDirection.DOWN;

                        if (down_image != null && down_image.length() < 10 && (Math.abs(rotX - previousHeadEulerAngleX) < 5))
                        {
                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
                            portraitBmp.compress(Bitmap.CompressFormat.PNG, 100, stream);

                            down_image = Base64.encodeToString(stream.toByteArray(), Base64.NO_WRAP);
                            super.updateDownImageIcon();
                                guideRider();
                        }

                    }
                    else if (!res &&
                            ((Math.abs(rotX) < 8 && Math.abs(rotY) < 8 && Math.abs(rotZ) < 8) &&
                            (openLeftEyeProbability > 0.8 && openRightEyeProbability > 0.8 && smile < 0.3)))
                    {
                        direction = FaceDirection.STRAIGHT;
                        if (front_image != null && front_image.length() < 10)
                        {
                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
                            portraitBmp.compress(Bitmap.CompressFormat.PNG, 100, stream);

                            front_image = Base64.encodeToString(stream.toByteArray(), Base64.NO_WRAP);
                            super.updateStraightImageIcon();
                                guideRider();
                        }

                    }

                    Log.d("FaceAngle", direction.toString());
                    // Stored only when the upper-half test passed, so the stability checks compare
                    // against the last frame that reached pose checks.
                    previousHeadEulerAngleX = rotX;
                    previousHeadEulerAngleY = rotY;
                    previousHeadEulerAngleZ = rotZ;
                }

                // After this the box is in preview-frame coordinates for the tracker; boundingBox2
                // keeps the portrait coordinates for the crop below.
                cropToFrameTransform.mapRect(boundingBox);

                Integer color = Color.BLUE;

                Bitmap crop = null;
                if (add)
                {
                    // Casts truncate the box to whole pixels; a box reaching past portraitBmp
                    // makes createBitmap throw, and the catch below then reports the frame as
                    // empty.
                    crop = Bitmap.createBitmap(portraitBmp,
                            (int) boundingBox2.left,
                            (int) boundingBox2.top,
                            (int) boundingBox2.width(),
                            (int) boundingBox2.height());
                }

                String label = "";
                float confidence = -1f;

                // For a front-facing lens the box is mirrored around the frame centre; with 90 or
                // 270 rotation the frame's vertical axis is flipped because it appears horizontal
                // on screen.
                if (getCameraFacing() == CameraCharacteristics.LENS_FACING_FRONT)
                {
                    Matrix matrix1 = new Matrix();
                    if (sensorOrientation == 90 || sensorOrientation == 270)
                        matrix1.postScale(1.0f, -1.0f, previewWidth / 2.0f, previewHeight / 2.0f);
                    else
                        matrix1.postScale(-1.0f, 1.0f, previewWidth / 2.0f, previewHeight / 2.0f);
                    matrix1.mapRect(boundingBox);
                }

                // The result has id "0", an empty label and confidence -1, so it carries only a
                // location, colour and optional crop for the tracker.
                SimilarityClassifier.Recognition result = new SimilarityClassifier.Recognition(
                        "0", label, confidence, boundingBox);

                result.setColor(color);
                result.setLocation(boundingBox);
                result.setExtra(null);
                result.setCrop(crop);
                mappedRecognitions.add(result);
            }
            updateResults(currTimestamp, mappedRecognitions);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            updateResults(currTimestamp, new LinkedList<>());
        }

    }

    /**
     * Decodes the PNG bytes, mirrors them horizontally and returns the result as PNG in unwrapped
     * Base64.
     */
    public static String flipImage(byte[] imageBytes)
    {
        // The bytes must decode to a bitmap; decodeByteArray returns null otherwise, and src is
        // then dereferenced.
        Bitmap src = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);

        Matrix m = new Matrix();
        m.postScale(-1, 1, src.getWidth() / 2f, src.getHeight() / 2f);
        // Applies the mirror matrix with filtering to make a new bitmap of the same size.
        Bitmap flip = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), m, true);

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        flip.compress(Bitmap.CompressFormat.PNG, 100, stream);
        byte[] byteArray = stream.toByteArray();

        return Base64.encodeToString(byteArray, Base64.NO_WRAP);
    }


    @Override
    public synchronized void onResume()
    {
        super.onResume();
        // Registers this activity as the global context and listener so the application delivers
        // server replies to callbackResponseReceived.
        BookingApplication.callerContext = this;
        BookingApplication.currentCallbackListener = this;
    }

    @Override
    public void onNewIntent(Intent intent)
    {
        // The intent goes to the application handler before the base class sees it.
        BookingApplication.handleIntent(this, intent);
        super.onNewIntent(intent);
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.tfe_od_camera_connection_fragment_tracking;
    }


    private enum DetectorMode
    {
        TF_OD_API

    }

    @Override
    public void callbackResponseReceived(int requestCode, Activity callingActivity, JSONObject items, List<Address> addresses, boolean value)
    {
        // Only request code 65 is handled; any other code is ignored.
        if (requestCode == 65)
        {
            try
            {
                if (BookingApplication.customProgressDialog != null && BookingApplication.customProgressDialog.isShowing())
                {
                    BookingApplication.customProgressDialog.dismiss();
                }
                // A ResponseCode of 0 means success: the straight pose image becomes the
                // application's CustomerImage and the dialog uses reason 14, so OK closes the
                // activity. A missing key throws a JSONException, which is only printed.
                if (items.has("ResponseCode") && items.getInt("ResponseCode") == 0)
                {
                    BookingApplication.CustomerImage = front_image;
                    showCustomDialog(14, "Alert!", items.getString("responseMessage"), 0, false);
                }
                else
                {
                    showCustomDialog(-1, "Alert!", items.getString("responseMessage"), 0, false);
                }

            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }


    /**
     * Shows a non-cancelable message dialog; reason 14 makes the positive button finish the
     * activity, and btn false hides the negative button and its dividers so the positive button is
     * the only way out.
     */
    public void showCustomDialog(final int reason, String Title, final String Message,int logo,final Boolean btn)
    {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View layout = inflater.inflate(R.layout.dialog_layout, null);
        final Dialog alertDialog = new Dialog(this);
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The transparent decor background lets the dialog layout's own shape show without the
        // default window frame.
        alertDialog.getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
        alertDialog.setContentView(layout);
        alertDialog.setCancelable(false);

        TextView alert_title = layout.findViewById(R.id.dialog_title);
        TextView body_msg = layout.findViewById(R.id.dialog_msg);
        alert_title.setText(Title);
        body_msg.setText(Message);

        TextView positiveButton = layout.findViewById(R.id.btnYES);
        TextView negativeButton = layout.findViewById(R.id.btnNo);

        View v1 = layout.findViewById(R.id.view_three_dialog);
        View v2 = layout.findViewById(R.id.view_yes_no_dialog);
        if(!btn)
        {
            negativeButton.setVisibility(View.GONE);
            v1.setVisibility(View.GONE);
            v2.setVisibility(View.GONE);
        }

        positiveButton.setOnClickListener(v ->
        {
            alertDialog.dismiss();
            if(reason == 14)
                finish();

        });

        negativeButton.setOnClickListener(v -> alertDialog.dismiss());

        alertDialog.show();
    }

    /**
     * After 300 ms on a new Timer thread, prompts for the first pose still missing, in the order
     * straight, up, down, left, right, and shows a done message once all five exist. A pose string
     * that is null or shorter than 5 characters counts as missing.
     */
    private void guideRider()
    {
        Timer t = new Timer();
        TimerTask tt = new TimerTask()
        {
            @Override
            public void run()
            {
                if(front_image == null || front_image.length() < 5)
                {
                    guideRiderforImage("Look straight ahead",Html.fromHtml("Look <font><b>straight</b></font> ahead"));
                    return;
                }

                if(up_image == null || up_image.length() < 5)
                {
                    guideRiderforImage("Please slowly move your head up.",Html.fromHtml("Please slowly move your head <font><b>up</b></font>"));
                    return;
                }

                if(down_image == null || down_image.length() < 5)
                {
                    guideRiderforImage("Please slowly move your head down.",Html.fromHtml("Please slowly move your head <font><b>down</b></font>"));
                    return;
                }

                if(left_image == null || left_image.length() < 5)
                {
                    guideRiderforImage("Please slowly move your head left.",Html.fromHtml("Please slowly move your head <font><b>left</b></font>"));
                    return;
                }

                if(right_image == null || right_image.length() < 5)
                {
                    guideRiderforImage("Please slowly move your head right.",Html.fromHtml("Please slowly move your head <font><b>right</b></font>"));
                    return;
                }

                guideRiderforImage("Your face has been captured, click thumbnail to preview the image. Click upload images when done. ",Html.fromHtml("Your face has been captured, click thumbnail to preview the image. Click upload images when done."));
            }
        };

        t.schedule(tt,300);

    }

    /**
     * Head angles from the last frame that passed the upper-half test, used by the under-5-degree
     * stability check before a left, right, up or down capture.
     */
    float previousHeadEulerAngleX = 0;
    float previousHeadEulerAngleY = 0;
    float previousHeadEulerAngleZ = 0;
}
