/*
 * Tests the profile editor against the server's user rows. setUp signs in u1, builds the screen
 * and waits until the username field reads "alice" and the avatar has a picture. The tests open
 * the avatar's source dialog through pick and feed back a gallery or camera result using
 * Robolectric's shadows. They then read the avatar's shown size through size and check the saved
 * user row.
 */
package download.free4kwallpaper.homelockpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.exifinterface.media.ExifInterface;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;

@RunWith(RobolectricTestRunner.class)
public class EditProfileTest {
    @Rule
    public final AppHost host = new AppHost();

    EditProfile a;
    ImageView avatar;

    @Before
    public void setUp() throws Exception {
        AppHost.signIn("u1");
        a = Robolectric.buildActivity(EditProfile.class).setup().get();
        avatar = a.findViewById(R.id.epAvatarImg);
        AppHost.waitFor(() -> text(R.id.epUsernameTxt).equals("alice") && avatar.getDrawable() != null);
    }

    @Test
    public void showsTheUserTakesAGalleryPhotoAndUpdatesTheProfile() throws Exception {
        assertEquals("Alice Moreau alice@example.com", text(R.id.epFullnameTxt) + " " + text(R.id.epEmailTxt));
        // Position 1 in the source dialog is the gallery, which starts a chooser wrapping a
        // GET_CONTENT intent for images.
        Intent picker = pick(1), get = picker.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER + " " + Intent.ACTION_GET_CONTENT + " image/*",
                picker.getAction() + " " + get.getAction() + " " + get.getType());
        // Robolectric's MediaStore answers a picked image with a bitmap of the size hinted here
        Uri picked = Uri.parse("content://media/external/images/media/7");
        ShadowBitmapFactory.provideWidthAndHeightHints(picked, 1200, 800);
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picked));
        // The 1200x800 picked image is shown at 600x400, half of each side with the ratio kept.
        assertEquals("600x400", size());

        ((EditText) a.findViewById(R.id.epUsernameTxt)).setText("alice_m");
        a.findViewById(R.id.epUpdateProfileButt).performClick();
        AppHost.waitFor(() -> "Your Profile has been updated.".equals(Xs.alert()));
        JSONObject user = Xs.row("Users", "u1");
        assertEquals("alice_m Alice Moreau", user.getString("username") + " " + user.getString("fullName"));
        String pic = user.getString("profilePic");
        // The new picture URL lies under the stub server's uploads path and ends in
        // profile_pic.jpg.
        assertTrue(pic, pic.startsWith(AppHost.server.xserverUrl() + "uploads/") && pic.endsWith("profile_pic.jpg"));
        // Fetching the upload back over HTTP checks that the scaled 600x400 image was sent, not
        // the 1200x800 original.
        BufferedImage uploaded = ImageIO.read(new URL(pic));
        assertEquals("600x400", uploaded.getWidth() + "x" + uploaded.getHeight());
    }

    @Test
    public void turnsACameraPhotoByItsExifAndRefusesEmptyFields() throws Exception {
        // Position 0 is the camera, whose output goes to image.jpg under the app's FileProvider
        // authority; AppHost placed that folder inside external storage.
        Intent camera = pick(0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        assertEquals(Uri.parse("content://download.free4kwallpaper.homelockpage.provider/external/image.jpg"),
                camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        File shot = new File(Environment.getExternalStorageDirectory(), "image.jpg"); // the camera's photo
        ImageIO.write(new BufferedImage(1200, 900, BufferedImage.TYPE_INT_RGB), "jpg", shot);
        ExifInterface exif = new ExifInterface(shot.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        // The result carries a null data intent, as it does from a camera that wrote its photo to
        // EXTRA_OUTPUT.
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
        // ROTATE_90 swaps the sides, so 1200x900 turned becomes 900x1200 and is shown at half size
        // as 450x600.
        assertEquals("450x600", size());

        ((EditText) a.findViewById(R.id.epEmailTxt)).setText("");
        a.findViewById(R.id.epUpdateProfileButt).performClick();
        // An empty email stops the update, so the server row keeps the old address.
        assertEquals("All fields must not be empty!", Xs.alert());
        assertEquals("alice@example.com", Xs.row("Users", "u1").getString("email"));
    }

    @Test
    public void anUnreadablePhotoNoPictureOrNoUserLeaveTheProfileAsItIs() throws Exception {
        // The bitmap is kept so an identity check can show later that it was never replaced.
        Bitmap before = ((BitmapDrawable) avatar.getDrawable()).getBitmap();
        Intent camera = pick(0);
        Files.write(new File(Environment.getExternalStorageDirectory(), "image.jpg").toPath(), "not a photo".getBytes());
        // Makes Robolectric's BitmapFactory fail on bytes that are not an image instead of
        // decoding them into a bitmap anyway.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
        // The same bitmap object is still shown, so the unreadable photo changed nothing.
        assertSame(before, ((BitmapDrawable) avatar.getDrawable()).getBitmap());

        Xs.save("Users", "u1", "profilePic", ""); // no picture to show
        a = Robolectric.buildActivity(EditProfile.class).setup().get();
        avatar = a.findViewById(R.id.epAvatarImg);
        // Waiting for a null drawable confirms that no picture was loaded for the empty
        // profilePic.
        AppHost.waitFor(() -> text(R.id.epUsernameTxt).equals("alice") && avatar.getDrawable() == null);
        a.findViewById(R.id.epUpdateProfileButt).performClick();
        assertEquals("Please choose a profile picture.", Xs.alert());

        AppHost.signIn("u9"); // no such user: the fields are typed in
        a = Robolectric.buildActivity(EditProfile.class).setup().get();
        for (int id : new int[]{R.id.epUsernameTxt, R.id.epFullnameTxt, R.id.epEmailTxt}) {
            ((EditText) a.findViewById(id)).setText("x");
        }
        a.findViewById(R.id.epUpdateProfileButt).performClick();
        // The failed update for u9 ends in the generic error alert.
        AppHost.waitFor(() -> "Something went wrong. Try again".equals(Xs.alert()));
        // u1's row is untouched by the attempt made as u9.
        assertEquals("alice", Xs.row("Users", "u1").getString("username"));
    }

    /** Taps the avatar, picks the source at this position and returns the intent it starts. */
    private Intent pick(int source) {
        avatar.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(source);
        // The started intent is taken from the activity's queue, so each call returns the intent
        // from that pick.
        return shadowOf(a).getNextStartedActivity();
    }

    private String size() {
        Bitmap shown = ((BitmapDrawable) avatar.getDrawable()).getBitmap();
        return shown.getWidth() + "x" + shown.getHeight();
    }

    private String text(int id) {
        return ((EditText) a.findViewById(id)).getText().toString();
    }
}
