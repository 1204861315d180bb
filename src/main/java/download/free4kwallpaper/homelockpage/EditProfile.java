/*
 * Lets a signed-in user edit their username, full name, email and profile picture, then save them
 * to the XServer users table. onCreate binds the views and asks XServerSDK for the current user.
 * When a user arrives, it fills the fields and loads the avatar with Glide. Tapping the avatar
 * opens an action sheet that starts a camera or gallery activity. onActivityResult turns that
 * result into a bitmap and shows it in the avatar view, which also holds the picture to be
 * uploaded. The update button uploads that bitmap first, and only once a file URL comes back does
 * it write the text fields and the URL to the user's row.
 */
package download.free4kwallpaper.homelockpage;

import android.actionsheet.demo.com.khoiron.actionsheetiosforandroid.ActionSheet;
import android.actionsheet.demo.com.khoiron.actionsheetiosforandroid.Interface.ActionSheetCallBack;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.exifinterface.media.ExifInterface;

import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import download.free4kwallpaper.homelockpage.http.RequestParams;

import eu.amirs.JSON;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class EditProfile extends AppCompatActivity {

    /**
     * Held as a Context so the anonymous callbacks can reach the activity; the (Activity) casts
     * below hold because it is always this activity.
     */
    Context ctx = this;
    /**
     * Null until the current-user callback delivers a user. The update button refuses to save
     * while it is still null, and showCurrentUserInfo reads it without a check.
     */
    JSON currentUser;

    TextView titleTxt;
    Button backButt;
    CircleImageView avatarImg;
    TextView usernameTxtView, fullnameTxtView, emailTxtView;
    EditText usernameTxt, fullnameTxt, emailTxt;
    Button updateProfileButt;

    /**
     * Request codes passed to startActivityForResult and compared in onActivityResult to tell a
     * camera capture from a gallery pick.
     */
    int CAMERA = 0, GALLERY = 1;

    /**
     * Set by openCamera and read in onActivityResult, so a camera result is only handled after
     * openCamera has run in this activity instance. The file name is fixed, so each capture
     * overwrites the previous one.
     */
    Uri imageURI;
    File file;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, which would otherwise return
        // null.
        setContentView(R.layout.edit_profile);
        super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // requireNonNull throws at once if the theme provides no action bar, instead of failing
        // later on hide().
        Objects.requireNonNull(getSupportActionBar()).hide();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        titleTxt = findViewById(R.id.epTitleTxt);
        titleTxt.setTypeface(XServerSDK.lemonMilk);
        backButt = findViewById(R.id.epBackButt);
        avatarImg = findViewById(R.id.epAvatarImg);
        usernameTxtView = findViewById(R.id.epUsernameTxtView);
        usernameTxtView.setTypeface(XServerSDK.lemonMilk);
        fullnameTxtView = findViewById(R.id.epFullnameTxtView);
        fullnameTxtView.setTypeface(XServerSDK.lemonMilk);
        emailTxtView = findViewById(R.id.epEmailTxtView);
        emailTxtView.setTypeface(XServerSDK.lemonMilk);
        usernameTxt = findViewById(R.id.epUsernameTxt);
        usernameTxt.setTypeface(XServerSDK.osRegular);
        fullnameTxt = findViewById(R.id.epFullnameTxt);
        fullnameTxt.setTypeface(XServerSDK.osRegular);
        emailTxt = findViewById(R.id.epEmailTxt);
        emailTxt.setTypeface(XServerSDK.osRegular);
        updateProfileButt = findViewById(R.id.epUpdateProfileButt);
        updateProfileButt.setTypeface(XServerSDK.osSemibold);

        // current user info
        XServerSDK.XSCurrentUser((Activity) ctx, new XServerSDK.XSCurrentUserHandler() {
            @Override
            public void done(JSON user) {
                // A null user leaves the fields empty and currentUser null, so a later tap on
                // update shows the error alert rather than saving.
                if (user != null) {
                    currentUser = user;
                    showCurrentUserInfo();
                }
            }
        });
        // picker button
        avatarImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The list order fixes the positions the callback's switch maps: 0 to the camera,
                // 1 to the gallery.
                List<String> menuList = new ArrayList<>();
                menuList.add("Take a photo");
                menuList.add("Choose photo");
                new ActionSheet(ctx, menuList).setTitle("Select source")
                        .setCancelTitle("Cancel")
                        .setColorTitle(Color.parseColor(XServerSDK.GRAY)) // Optional
                        .setColorTitleCancel(Color.parseColor(XServerSDK.GRAY)) //Optional
                        .setColorData(Color.parseColor(XServerSDK.BLACK_COLOR)) //Optional
                        .create(new ActionSheetCallBack() {
                            @Override
                            public void data(String data, int position) {
                                // Any other position matches no case and does nothing.
                                switch (position) {
                                    case 0:
                                        openCamera();
                                        break;
                                    case 1:
                                        openGallery();
                                        break;
                                }
                            }
                        });

            }
        });
        // update profile button
        updateProfileButt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // check user input
                if (usernameTxt.getText().toString().matches("") || fullnameTxt.getText().toString().matches("") || emailTxt.getText().toString().matches("")) {
                    // Reached when any field is empty. matches("") is true only for the empty
                    // string, so a field holding only spaces passes this check.
                    XServerSDK.simpleAlert("All fields must not be empty!", ctx);
                } else if (currentUser == null) {
                    // No user has come back (yet), so there is no row to update.
                    XServerSDK.simpleAlert("Something went wrong. Try again", ctx);
                } else if (avatarImg.getDrawable() == null) {
                    // The picture is still loading or failed to load.
                    XServerSDK.simpleAlert("Please choose a profile picture.", ctx);
                } else {
                    // show hud
                    XServerSDK.showHUD(ctx);
                    // dismiss Keyboard
                    dismissKeyboard();
                    // save new image
                    avatarImg.invalidate();
                    // The upload always sends what the avatar view shows now, either a newly
                    // picked photo or the one Glide loaded. The cast requires that drawable to be
                    // a BitmapDrawable; an empty view is turned away above.
                    Drawable drawable = avatarImg.getDrawable();
                    Bitmap imgBitmap = ((BitmapDrawable) drawable).getBitmap();
                    // XSUploadFile takes a String, so the bitmap is first turned into a Uri and
                    // then into a file path.
                    Uri imgUri = XServerSDK.getImageUri(imgBitmap, ctx);
                    String imgPath = XServerSDK.getFilePathFromURI(imgUri, ctx);
                    // saving to XServer
                    XServerSDK.XSUploadFile(imgPath, "profile_pic.jpg", (Activity) ctx, new XServerSDK.XSFileHandler() {
                        @Override
                        public void done(String fileURL, String fileMesg) {
                            // The user row is written only after the upload returns a URL. A
                            // failed upload leaves the profile unchanged and shows fileMesg
                            // instead.
                            if (fileURL != null) {
                                Log.i(XServerSDK.TAG, "FILE URL: " + fileURL);
                                // saving new infos to xserver (user table)
                                RequestParams params = new RequestParams();
                                params.put("tableName", XServerSDK.USERS_TABLE_NAME);
                                // ID_id names the existing row to update. It is copied from the
                                // fetched user, which the guard above made sure is present.
                                params.put("ID_id", currentUser.key("ID_id").stringValue());
                                params.put(XServerSDK.USERS_USERNAME, usernameTxt.getText().toString());
                                params.put(XServerSDK.USERS_FULLNAME, fullnameTxt.getText().toString());
                                params.put(XServerSDK.USERS_EMAIL, emailTxt.getText().toString());
                                // The row stores the uploaded file's URL, which
                                // showCurrentUserInfo hands to Glide the next time the screen
                                // opens.
                                params.put(XServerSDK.USERS_PROFILEPIC, fileURL);

                                XServerSDK.XSObject((Activity) ctx, params, new XServerSDK.XSObjectHandler() {
                                    @Override
                                    public void done(String errorMesg, JSON objectData) {
                                        // This branch, the one below it and the failed-upload
                                        // branch each hide the HUD shown before the upload, so
                                        // each of the three outcomes removes it.
                                        if (errorMesg == null) {
                                            XServerSDK.hideHUD();
                                            XServerSDK.simpleAlert("Your Profile has been updated.", ctx);
                                        } else {
                                            XServerSDK.hideHUD();
                                            XServerSDK.simpleAlert(errorMesg, ctx);
                                        }
                                    }
                                });
                            } else {
                                XServerSDK.hideHUD();
                                XServerSDK.simpleAlert(fileMesg, ctx);
                            }
                        }
                    });
                }
            }
        });
        // back button
        backButt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dismissKeyboard();
                finish();
            }
        });
    }

    // show current user info
    void showCurrentUserInfo() {

        usernameTxt.setText(currentUser.key(XServerSDK.USERS_USERNAME).stringValue());
        fullnameTxt.setText(currentUser.key(XServerSDK.USERS_FULLNAME).stringValue());
        emailTxt.setText(currentUser.key(XServerSDK.USERS_EMAIL).stringValue());
        // Glide loads the picture into the view asynchronously, so the avatar may still be empty
        // when update is tapped, which the drawable check there catches.
        Glide.with(ctx).load(currentUser.key(XServerSDK.USERS_PROFILEPIC).stringValue()).into(avatarImg);
    }

    // open camera
    public void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Points the camera at a fixed image.jpg in the root of external storage.
        file = new File(Environment.getExternalStorageDirectory(), "image.jpg");

        // The file is shared through a FileProvider whose authority is the package name plus
        // ".provider". That authority must match a provider declared for the app, or getUriForFile
        // throws IllegalArgumentException.
        imageURI = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider", file);

        // With EXTRA_OUTPUT the camera writes the full-size picture into file, so onActivityResult
        // reads file rather than the returned Intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageURI);
        startActivityForResult(intent, CAMERA);
    }

    // open gallery
    public void openGallery() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Image"), GALLERY);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results change nothing and keep the current avatar.
        if (resultCode == RESULT_OK) {
            Bitmap photo = null;
            if (requestCode == CAMERA) {
                try {
                    ExifInterface ei = new ExifInterface(file.getPath());
                    // A camera may store the pixels unrotated and record the turn in EXIF. Reading
                    // the tag here lets the bitmap be turned upright before display.
                    int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                    int rotate = 0;
                    // Only the three plain rotations map to an angle; mirrored, transposed or
                    // unknown values keep rotate at 0. Example: ORIENTATION_ROTATE_90 gives 90, so
                    // a 4000x3000 capture becomes 3000x4000.
                    switch (orientation) {
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            rotate = 90;
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_180:
                            rotate = 180;
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_270:
                            rotate = 270;
                            break;
                    }
                    Log.i("log-", "ORIENTATION: " + orientation);
                    Matrix matrix = new Matrix();
                    matrix.postRotate(rotate);
                    // This decodes the full-size file. An OutOfMemoryError is caught below and,
                    // like a file that does not decode, leaves photo null.
                    try (FileInputStream in = new FileInputStream(file)) {
                        Bitmap bmp = BitmapFactory.decodeStream(in, null, null);
                        if (bmp != null) {
                            // createBitmap applies the rotation matrix with filtering. With rotate
                            // at 0 the matrix is the identity and the orientation is kept.
                            photo = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
                        }
                    }
                } catch (IOException | OutOfMemoryError e) {
                    Log.i(XServerSDK.TAG, Objects.requireNonNull(e.getMessage()));
                }
            } else if (requestCode == GALLERY) {
                try {
                    // The gallery image is read through the content Uri in the returned Intent. No
                    // EXIF rotation is applied on this path.
                    photo = MediaStore.Images.Media.getBitmap(getApplicationContext().getContentResolver(), data.getData());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // The photo is scaled to the 600 limit before display. Because the upload reads the
            // bitmap back from avatarImg, the scaled image is what gets sent. Without a photo the
            // current avatar stays.
            if (photo != null) {
                Bitmap bmp = XServerSDK.scaleBitmapToMaxSize(600, photo);
                avatarImg.setImageBitmap(bmp);
            }
        }
    }

    // dismiss keyboard method
    void dismissKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Each field's window token is passed in turn, so the keyboard is hidden whichever field
        // had focus.
        inputManager.hideSoftInputFromWindow(usernameTxt.getWindowToken(), 0);
        inputManager.hideSoftInputFromWindow(fullnameTxt.getWindowToken(), 0);
        inputManager.hideSoftInputFromWindow(emailTxt.getWindowToken(), 0);
    }
}
