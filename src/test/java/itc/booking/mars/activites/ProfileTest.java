/*
 * Robolectric tests for the profile screen that opens from the trip list's side menu: showing the
 * rider's photo and QR code, rotating the photo and saving it, and the server's error when no
 * photo is there. The fake server keeps photos as base64 PNG, so tests seed one with setPhoto and
 * read the saved one back through rider. The helpers openProfile, click and dialogMessage are
 * static so that other tests can use them. photo and decode convert between Bitmap and the base64
 * text the server holds.
 */
package itc.booking.mars.activites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import itc.booking.mars.AppTest;
import ralleren.mars.R;

/**
 * Native graphics mode gives real canvas drawing, PNG encoding and getPixel, which the colour
 * checks on the photo rely on.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest extends AppTest {

    /** Signs rider 100234 in from the splash and opens Profile from the trip list's side menu. */
    static ChangeProfile openProfile(List<ActivityController<?>> screens) {
        // Credentials are stored before the splash is built so that setup signs rider 100234 in;
        // each screen opened is passed screens, the caller's controller list.
        storeCredentials("100234", "Ride2Go!", "5001");
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        AccessTripList list = open(screens, splash, AccessTripList.class);
        list.findViewById(R.id.iv_menu_side).performClick();
        // The menu entry is found by its string resource, so the test follows whatever text the
        // app shows for it.
        click(list.getWindow().getDecorView(), list.getString(R.string.menu_profile));
        return open(screens, list, ChangeProfile.class);
    }

    /** Clicks the visible view showing exactly this text. */
    static void click(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches substrings without regard to case, so a search for "Save"
        // would also return "Save Picture"; the filter below keeps only exact matches.
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.removeIf(view -> !((TextView) view).getText().toString().equals(text));
        // Each hit is cast to TextView, and get(0) throws IndexOutOfBoundsException when no view
        // shows the text.
        found.get(0).performClick();
    }

    /** A 40 x 20 photo, red above and blue below, as base64 PNG. */
    private static String photo() {
        Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The whole bitmap is filled blue first; the red rectangle then covers rows 0 to 9, the
        // top half of the 20 rows.
        canvas.drawColor(Color.BLUE);
        Paint red = new Paint();
        red.setColor(Color.RED);
        canvas.drawRect(0, 0, 40, 10, red);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument has no effect and every pixel survives the
        // round trip.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        // NO_WRAP yields a single line with no line breaks; decode below reads it with DEFAULT,
        // which also accepts wrapped input.
        return Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);
    }

    private static Bitmap decode(String base64) {
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    private static Bitmap shown(ImageView view) {
        // This throws ClassCastException unless a BitmapDrawable is showing, which is why the
        // waits check instanceof before calling it.
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /** The message of the latest app dialog (dialog_layout), null when none is showing. */
    static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The result is null when there is no dialog, when the latest one is dismissed, or when it
        // has no dialog_msg view.
        TextView message = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(R.id.dialog_msg);
        return message == null ? null : message.getText().toString();
    }

    @Test
    public void profileShowsTheStoredPhotoAndTheQrCode() {
        server.setPhoto("100234", photo());
        ChangeProfile profile = openProfile(screens);
        ImageView picture = profile.findViewById(R.id.profile_image);
        // The picture loads asynchronously, so the wait ends only once a 40-pixel-wide bitmap is
        // showing and no earlier drawable counts.
        assertTrue(waitFor(() -> picture.getDrawable() instanceof BitmapDrawable && shown(picture).getWidth() == 40));
        // Pixel (20, 2) sits in the red band of rows 0 to 9.
        assertEquals(Color.RED, shown(picture).getPixel(20, 2));

        View qrButton = profile.findViewById(R.id.iv_qr_button);
        assertTrue(waitFor(() -> qrButton.getVisibility() == View.VISIBLE));
        qrButton.performClick();
        Dialog qr = ShadowDialog.getLatestDialog();
        assertTrue(qr.isShowing());
        Bitmap code = shown((ImageView) qr.findViewById(R.id.iv_qr));
        // The QR image must be square. The header is hidden while the QR dialog shows and returns
        // once Close dismisses it.
        assertEquals(code.getWidth(), code.getHeight());
        assertEquals(View.GONE, profile.findViewById(R.id.top_header_view).getVisibility());
        qr.findViewById(R.id.btnCLOSE).performClick();
        assertFalse(qr.isShowing());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.top_header_view).getVisibility());
    }

    @Test
    public void rotatedPhotoIsSaved() throws Exception {
        server.setPhoto("100234", photo());
        ChangeProfile profile = openProfile(screens);
        View root = profile.getWindow().getDecorView();
        ImageView picture = profile.findViewById(R.id.profile_image);
        click(root, profile.getString(R.string.rotate_left));
        // Turned a quarter to the left: 20 x 40, the red top now on the left.
        assertEquals(20, shown(picture).getWidth());
        click(root, profile.getString(R.string.save_picture));
        assertTrue(waitFor(() -> "Your profile photo has been saved.".equals(dialogMessage())));

        // The saved photo comes back from the server as base64 and is decoded to check its size
        // and colours.
        Bitmap saved = decode(server.rider("100234").getString("Photo"));
        assertEquals(20, saved.getWidth());
        assertEquals(40, saved.getHeight());
        // After the left turn the picture is 20 wide and 40 high, with the red half in columns 0
        // to 9 and the blue half in 10 to 19; column 4 must be mostly red and column 15 mostly
        // blue. The wide thresholds allow for small colour shifts.
        assertTrue(Color.red(saved.getPixel(4, 20)) > 200 && Color.blue(saved.getPixel(4, 20)) < 60);
        assertTrue(Color.blue(saved.getPixel(15, 20)) > 200 && Color.red(saved.getPixel(15, 20)) < 60);

        // Yes on the saved message finishes the profile screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYES).performClick();
        assertTrue(profile.isFinishing());
    }

    @Test
    public void aPhotoThatComesWithTheProfileIsTheOneRotated() {
        storeCredentials("100234", "Ride2Go!", "5001");
        AccessTripList list = open(screens, Robolectric.buildActivity(ActivitySplash.class).setup().get(), AccessTripList.class);
        // The photo was taken elsewhere after this sign-in, so only the profile's answer brings it.
        server.setPhoto("100234", photo());
        list.findViewById(R.id.iv_menu_side).performClick();
        click(list.getWindow().getDecorView(), list.getString(R.string.menu_profile));
        ChangeProfile profile = open(screens, list, ChangeProfile.class);
        ImageView picture = profile.findViewById(R.id.profile_image);
        // Width 40 confirms the photo now comes from the profile's own answer and not from the
        // sign-in data.
        assertTrue(waitFor(() -> picture.getDrawable() instanceof BitmapDrawable && shown(picture).getWidth() == 40));
        click(profile.getWindow().getDecorView(), profile.getString(R.string.rotate_left));
        assertEquals(20, shown(picture).getWidth());
    }

    @Test
    public void savingWithoutAPhotoShowsTheServersMessageAndStays() {
        ChangeProfile profile = openProfile(screens);
        click(profile.getWindow().getDecorView(), profile.getString(R.string.save_picture));
        // Without a stored photo the save fails; the server's text is shown, Yes keeps the screen
        // open and the rider gets no Photo field.
        assertTrue(waitFor(() -> "The image could not be read. Please try again.".equals(dialogMessage())));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYES).performClick();
        assertFalse(profile.isFinishing());
        assertFalse(server.rider("100234").has("Photo"));
    }
}
