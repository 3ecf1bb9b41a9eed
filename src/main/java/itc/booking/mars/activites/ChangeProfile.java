/*
 * Shows and edits the rider's profile picture and displays the customer QR code, keeping both in
 * static fields of BookingApplication. onCreate requests the profile and user info and shows what
 * is already stored, and callbackResponseReceived then refreshes the picture, stores the language
 * and QR code and reports the upload result. A new picture comes from the camera through
 * onActivityResult, is scaled to fit 800 pixels, can be turned by RotateLeft, and is kept as
 * Base64 text in img_str until saveProfilePicture uploads it. CustomerImage takes img_str only
 * after the upload reply carries a ResponseCode of zero or more.
 */
package itc.booking.mars.activites;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import itc.booking.mars.BookingApplication;
import itc.booking.mars.CallbackResponseListener;

import ralleren.mars.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeProfile extends Activity implements CallbackResponseListener {
    private View topHeaderView;
    private View white_overlay;
    ImageView iv_qr_button;
    LinearLayout parentBg;
    RelativeLayout innerBg;

    @Override
    public void onNewIntent(Intent intent)
    {
        // Hands the new intent to BookingApplication.handleIntent before the superclass call, so
        // links delivered to this screen while it is open are processed here; DeeplinkActivity
        // sends links to this class when it is the registered callerContext.
        BookingApplication.handleIntent(this, intent);
        super.onNewIntent(intent);
    }

    /**
     * Request code that onActivityResult matches to recognise the camera result started by
     * dispatchTakePictureIntent.
     */
    final int REQUEST_IMAGE_CAPTURE = 1;
    ImageView profile_image;
    Switch cb_ehanced_security;
    String currentPhotoPath;
    /**
     * Content URI the camera writes the full-size photo to; onActivityResult reads the picture
     * back from it, so it must be set before the capture intent is launched.
     */
    Uri outPutfileUri;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_profile);
        iv_qr_button = findViewById(R.id.iv_qr_button);
        white_overlay = findViewById(R.id.white_overlay);
        topHeaderView = findViewById(R.id.top_header_view);
        parentBg = findViewById(R.id.ll_top);
        innerBg = findViewById(R.id.sv_addresses_time);
        profile_image = findViewById(R.id.profile_image);
        cb_ehanced_security = findViewById(R.id.cb_ehanced_security);
        // The progress dialog shown after these requests is dismissed in callbackResponseReceived
        // by the profile and upload reply cases.
        BookingApplication.fetchProfile(this);
        BookingApplication.GetUserInfo(this);
        BookingApplication.showCustomProgress(this,"Please Wait",true);
        //Set Profile Image Click Listener

        profile_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BookingApplication.showCameraScreen();
            }
        });


        iv_qr_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               topHeaderView.setVisibility(View.GONE);
               white_overlay.setVisibility(View.VISIBLE);
               showQRDialog();
            }
        });

        // The switch only mirrors the stored flag here; nothing in this class writes its state
        // back.
        cb_ehanced_security.setChecked(BookingApplication.bEnableEnhancedSecurity);
        // Shows the stored picture at once, before any profile reply replaces it.
        updateProfileView();
        // The QR button stays hidden while no code is stored; the QR reply case in
        // callbackResponseReceived makes it visible again once a code arrives.
        if(BookingApplication.CustomerQRCode.equals(""))
        {
            iv_qr_button.setVisibility(View.GONE);
        }
    }


    private void updateProfileView() {
        // Strings of 10 characters or fewer are skipped, leaving the current image and img_str as
        // they are; otherwise the Base64 text is decoded into a bitmap and also copied into
        // img_str so a later save or rotation starts from it.
        if(BookingApplication.CustomerImage != null)
        {
            if(BookingApplication.CustomerImage.length() > 10) {
                String base64Image = BookingApplication.CustomerImage;
                byte[] decodedString = Base64.decode(base64Image, Base64.DEFAULT);
                Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                profile_image.setImageBitmap(decodedByte);
                img_str = BookingApplication.CustomerImage;
            }

        }
    }

    @Override
    protected void onResume() {

        super.onResume();
        // Registers this activity as BookingApplication's current context and callback listener
        // each time it comes to the front; DeeplinkActivity reads callerContext to send links back
        // to this screen.
        BookingApplication.callerContext = this;
        BookingApplication.currentCallbackListener = this;
    }


    /**
     * Creates an empty, uniquely named .jpg in the app's external Pictures directory;
     * createTempFile inserts random digits between prefix and suffix, so two captures in the same
     * second still get separate files. The path is kept in currentPhotoPath.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        currentPhotoPath = image.getAbsolutePath();
        return image;
    }

    /**
     * Returns the same bitmap when both sides are at most 800 pixels; otherwise scales it so the
     * longer side becomes 800 and the shorter side keeps the aspect ratio, truncated to whole
     * pixels.
     */
    public  Bitmap resizeBitmap(Bitmap image) {


        if(image.getHeight() <= 800 && image.getWidth() <= 800){
            return image;
        }
        int width = image.getWidth();
        int height = image.getHeight();

        int bounding = 800;

        int newWidth = width;
        int newHeight = height;

        // Scale the longer side down to the bound, keeping the aspect ratio
        if(width > height) {
            newWidth = bounding;
            // For 1600x1200: 1600/1200 is about 1.333 and 800/1.333 gives 600, so the result is
            // 800x600.
            newHeight = (int) (bounding / ((float) width / height));
        } else if (height > width) {
            // For 1000x3000: 3000/1000 is 3, so the width is (int)(800/3) = 266 and the result is
            // 266x800.
            newWidth = (int) (bounding / ((float) height / width));
            newHeight = bounding;
        } else {
            newWidth = bounding;
            newHeight = bounding;
        }

        // The final false turns off bilinear filtering, so scaling samples pixels without
        // smoothing.
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(image, newWidth, newHeight, false);

        return scaledBitmap;
    }
    /**
     * Returns a new bitmap turned by angle degrees; createBitmap with a matrix computes the bounds
     * of the rotated area, so a 90 degree turn swaps width and height.
     */
    public  Bitmap RotateBitmap(Bitmap source, float angle)
    {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }
    /**
     * Launches the camera only when an app can handle the capture intent and the target file could
     * be created; otherwise it returns without feedback. The photo goes to a FileProvider URI,
     * which is also kept in outPutfileUri for onActivityResult.
     */
    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
                ex.printStackTrace();
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                Uri photoURI = FileProvider.getUriForFile(this,
                        "com.example.android.fileprovider",
                        photoFile);
                // Kept because, with EXTRA_OUTPUT set, the full image is written to this URI and
                // onActivityResult reads it from here rather than from the returned intent.
                outPutfileUri = photoURI;
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                takePictureIntent.putExtra("android.intent.extras.CAMERA_FACING", 1);
                startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
            }
        }
    }
    /**
     * Base64 text of the picture to upload; filled from the stored image, a new capture, a
     * rotation or the profile reply, and copied to CustomerImage only after a successful upload.
     */
    String img_str = "";
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs for every result, including cancelled captures, so the view and img_str first
        // revert to the stored CustomerImage before a new capture can replace them.
        updateProfileView();
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == RESULT_OK) {

                try {

                // If no capture URI was stored, the NullPointerException here is caught by the
                // outer handler and the view keeps the stored image.
                outPutfileUri.toString();
                try {
                    Bitmap returnedBitmap = resizeBitmap(MediaStore.Images.Media.getBitmap(this.getContentResolver(), outPutfileUri));
                    BitmapDrawable d = new BitmapDrawable(getResources(), returnedBitmap);


                    profile_image.setImageDrawable(d);
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // The scaled bitmap, not the original photo, is encoded, so the uploaded
                    // Base64 text is bounded by the 800-pixel limit.
                    returnedBitmap.compress(Bitmap.CompressFormat.PNG, 40, baos);
                    byte[] imageBytes = baos.toByteArray();
                    img_str = Base64.encodeToString(imageBytes, Base64.DEFAULT);

                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }



    public void saveProfilePicture(View view) {
        // Sends img_str as it stands, which is still the stored image if no capture or rotation
        // happened; the upload case (65) of callbackResponseReceived handles the reply.
        BookingApplication.showCustomProgress(this,"Please Wait",true);
        BookingApplication.RegisterRiderFaceImage(false,img_str);
    }

    public void editProfilePicture(View view) {
        BookingApplication.showCameraScreen();
    }

    @Override
    public void callbackResponseReceived(int resultCode, Activity callingActivity, JSONObject jsonResponseData, List<Address> addressDetails, boolean boolVal) {
        switch ( resultCode)
        {
            // profile data
            case 8:
                try {
                    // Closes the dialog opened in onCreate before applying the profile data.
                    if(BookingApplication.customProgressDialog !=null && BookingApplication.customProgressDialog.isShowing())
                        BookingApplication.customProgressDialog.dismiss();
                    if (jsonResponseData.has("Language")) {
                        BookingApplication.selected_lang = jsonResponseData.getString("Language");
                    }
                    // An image in the reply replaces both the stored CustomerImage and img_str,
                    // discarding any unsaved capture or rotation.
                    if (jsonResponseData.has("base64imagedatastring")) {
                        BookingApplication.CustomerImage = jsonResponseData.getString("base64imagedatastring");
                        img_str = BookingApplication.CustomerImage;
                        String base64Image = BookingApplication.CustomerImage;
                        byte[] decodedString = Base64.decode(base64Image, Base64.DEFAULT);
                        Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                        profile_image.setImageBitmap(decodedByte);
                     }

                }
                catch (JSONException e) {
                        e.printStackTrace();
                }

                break;
            // face image upload
            case 65:
                try {
                    if(BookingApplication.customProgressDialog !=null && BookingApplication.customProgressDialog.isShowing())
                        BookingApplication.customProgressDialog.dismiss();
                    // A missing ResponseCode or one below zero counts as failure; on success
                    // CustomerImage takes the uploaded img_str, and dialog code 14 makes its OK
                    // button close this screen.
                    if(jsonResponseData.has("ResponseCode") && jsonResponseData.getInt("ResponseCode") > -1)
                    {
                        BookingApplication.CustomerImage = img_str;
                        showCustomDialog(14,"Alert!", jsonResponseData.getString("responseMessage"),0,false);

                    }
                    else
                    {
                        // Code -1 matches no case in the dialog's OK handler, so the screen stays
                        // open for another try.
                        showCustomDialog(-1,"Alert!", jsonResponseData.getString("responseMessage"),0,false);

                    }
                } catch (Exception e) {
                    e.printStackTrace();

                }
                break;
            // customer QR code
            case 69:
                try {
                    if(BookingApplication.customProgressDialog !=null)
                        BookingApplication.customProgressDialog.isShowing();

                    Log.d(" ssd",jsonResponseData.toString());

                        // A missing CustomerQRCode key leaves the stored code and the button's
                        // visibility unchanged.
                        if (jsonResponseData.has("CustomerQRCode")) {

                            BookingApplication.CustomerQRCode = jsonResponseData.getString("CustomerQRCode");
                            if(iv_qr_button.getVisibility() != View.VISIBLE)
                                iv_qr_button.setVisibility(View.VISIBLE);

                        }

                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }

                break;



        }
    }
    /**
     * Builds a borderless, undimmed, non-cancelable dialog from dialog_layout with the given title
     * and message. When btnOK is false the No button and its two separator views are hidden,
     * leaving a single OK. Pressing OK always dismisses; responseCode 14 also finishes the
     * activity.
     */
    public void showCustomDialog(final int responseCode, String Title, final String responseMsg,int Type, final Boolean btnOK) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.dialog_layout, null);
        final Dialog alertDialog = new Dialog(this);
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
        alertDialog.getWindow().setDimAmount(0);
        alertDialog.setContentView(view);
        alertDialog.setCancelable(false);
        TextView tvTitle = view.findViewById(R.id.dialog_title);
        TextView tvMsg = view.findViewById(R.id.dialog_msg);
        tvTitle.setText(Title);
        tvMsg.setText(responseMsg);
        TextView btnYES = view.findViewById(R.id.btnYES);
        TextView btnNO = view.findViewById(R.id.btnNo);
        final View view3Dialog = view
                .findViewById(R.id.view_three_dialog);
        final View viewYesNoDailog = view
                .findViewById(R.id.view_yes_no_dialog);
        if (!btnOK) {
            // Init Only Ok Button
            btnNO.setVisibility(View.GONE);
            view3Dialog.setVisibility(View.GONE);
            viewYesNoDailog.setVisibility(View.GONE);
        }
        // OK BUTTON
        btnYES.setOnClickListener(view1 -> {
            alertDialog.dismiss();
            switch (responseCode) {
                case 14:
                    ChangeProfile.this.finish();
                    break;
            }
        });
        btnNO.setOnClickListener(view1 -> {
            alertDialog.dismiss();
        });
        alertDialog.show();
    }
    /**
     * Decodes the stored Base64 QR code into the dialog image and shows only the close controls.
     * The caller hides the header and shows the white overlay first, and both close paths undo
     * that. The dialog is shown only when a code is stored; any decoding or layout exception is
     * printed and the dialog is not shown.
     */
    public void showQRDialog( ) {
try {


    LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_qr, null);
    final Dialog alertDialog = new Dialog(this);
    alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    alertDialog.setContentView(view);
    alertDialog.getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
    alertDialog.getWindow().setDimAmount(0);
    alertDialog.setCancelable(false);
    ImageView ivQR = view.findViewById(R.id.iv_qr);
    RelativeLayout rlClose = view.findViewById(R.id.rl_close_qrc);
    TextView tvClose = view.findViewById(R.id.tv_qrc_message);
    LinearLayout llBtns = view.findViewById(R.id.ll_qrc_bottom_buttons);


    String base64Image = BookingApplication.CustomerQRCode;
    byte[] decodedString = Base64.decode(base64Image, Base64.DEFAULT);
    Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

    ivQR.setImageBitmap(decodedByte);

    TextView btnYES = view.findViewById(R.id.btnCLOSE);


    // The bottom buttons are hidden so closing happens only through btnCLOSE or the close area,
    // both of which restore the header.
    llBtns.setVisibility(View.GONE);
    rlClose.setVisibility(View.VISIBLE);
    tvClose.setVisibility(View.VISIBLE);
    // OK BUTTON
    btnYES.setOnClickListener(view1 -> {
        alertDialog.dismiss();
        topHeaderView.setVisibility(View.VISIBLE);
        white_overlay.setVisibility(View.GONE);
    });

    rlClose.setOnClickListener(view1 -> {
        alertDialog.dismiss();
        topHeaderView.setVisibility(View.VISIBLE);
        white_overlay.setVisibility(View.GONE);
    });
    if(!BookingApplication.CustomerQRCode.equals(""))
        alertDialog.show();

}
catch (Exception e) {
    e.printStackTrace();
    return;
}

    }

    /**
     * Decodes img_str, turns it 90 degrees counter-clockwise, shows it and stores it back as JPEG
     * at quality 100, so after a turn img_str holds JPEG data even if the capture was PNG. Four
     * calls bring the picture back to its starting orientation. If img_str does not decode to a
     * bitmap, the exception is caught and the view and img_str stay unchanged.
     */
    public void RotateLeft(View view) {
        try {
            String base64Image =  img_str;
            byte[] decodedString = Base64.decode(base64Image, Base64.DEFAULT);
            Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            decodedByte = RotateBitmap(decodedByte, -90);
            BitmapDrawable d = new BitmapDrawable(getResources(), decodedByte);
            profile_image.setImageDrawable(d);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            decodedByte.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            byte[] imageBytes = baos.toByteArray();
            base64Image = Base64.encodeToString(imageBytes, Base64.DEFAULT);
            img_str = base64Image;


        } catch (Exception e) {
            e.printStackTrace();
            return;
        }


    }
}
