/*
 * Shows the signed-in user's profile, with username, full name and avatar, plus a four-column grid
 * of the wallpapers that user has liked, and offers editing the profile or logging out. The
 * current user is fetched through XSCurrentUser both in onCreate and in onStart. The shared
 * mustReload flag decides which of the two runs queryLikedWalls, so the liked list is built on
 * first display and rebuilt after the flag is raised. queryLikedWalls downloads the wallpapers
 * table, keeps the rows whose liked-by list holds the user's ID_id, and hands the result to a
 * GridAdapter. Tapping a cell opens WallEditor with the whole liked list.
 */
package download.free4kwallpaper.homelockpage;

import android.actionsheet.demo.com.khoiron.actionsheetiosforandroid.ActionSheet;
import android.actionsheet.demo.com.khoiron.actionsheetiosforandroid.Interface.ActionSheetCallBack;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

import de.hdodenhof.circleimageview.CircleImageView;

import download.free4kwallpaper.homelockpage.model.Urls;

import eu.amirs.JSON;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import static download.free4kwallpaper.homelockpage.XServerSDK.*;

public class MyAccount extends AppCompatActivity implements Serializable {

    TextView titleTxt, usernameTxt, fullnameTxt, likedWallTxt, noResultsTxt;
    CircleImageView avatarImg;
    Button optionsButt, backButt;
    GridView wallsGridView;
    /**
     * Replaced with a new list on every query. GridAdapter reads this field at call time, so it
     * always sees the latest list.
     */
    List<JSON> wallsArray;
    /**
     * Set by both XSCurrentUser callbacks. queryLikedWalls and showCurrentUserInfo read it, so
     * they must only run after a non-null user has arrived.
     */
    JSON currentUser;
    Context ctx = this;

    // initializers
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_account);

        // force portrait mode
        super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // hide status, action bars
        Objects.requireNonNull(getSupportActionBar()).hide();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        titleTxt = findViewById(R.id.maTitleTxt); titleTxt.setTypeface(lemonMilk);
        avatarImg = findViewById(R.id.maAvatarImg);
        usernameTxt = findViewById(R.id.maUsernameTxt); usernameTxt.setTypeface(osSemibold);
        fullnameTxt = findViewById(R.id.maFullnameTxt); fullnameTxt.setTypeface(osRegular);
        optionsButt = findViewById(R.id.maOptionsButt);
        backButt = findViewById(R.id.maBackButt);
        likedWallTxt = findViewById(R.id.maLikedWallTxt); likedWallTxt.setTypeface(lemonMilk);
        wallsGridView = findViewById(R.id.maWallsGridView);
        noResultsTxt = findViewById(R.id.maNoResultsTxt);

        // handle current user info
        XSCurrentUser((Activity)ctx, new XSCurrentUserHandler() {
            @Override
            public void done(JSON user) {
                if (user != null) {
                    currentUser = user;
                    if (!mustReload) {
                        queryLikedWalls();
                    }
                }
            }
        });

        //region buttons click handlers
        // handle options button click
        optionsButt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // create options
                List<String> options = new ArrayList<String>();
                // The order of these two entries must match the indexes tested in the callback: 0
                // is edit profile and 1 is logout.
                options.add("Edit Profile");
                options.add("Logout");
                // show action sheet
                new ActionSheet(ctx, options).setTitle("Select options").setCancelTitle("Cancel")
                        .setColorTitle(Color.parseColor(GRAY)).setColorTitleCancel(Color.parseColor(GRAY))
                        .setColorData(Color.parseColor(BLACK_COLOR))
                        .create(new ActionSheetCallBack() {
                            @Override
                            public void data(String data, int which) {
                                // edit profile
                                if (which == 0) {
                                    // go to edit profile vc
                                    Intent intent = new Intent(ctx, EditProfile.class);
                                    startActivity(intent);
                                }
                                // logout
                                else if (which == 1) {
                                    // logout user
                                    showHUD(ctx);
                                    // The HUD shown just above is hidden on both outcomes, so a
                                    // failed logout does not leave the screen blocked.
                                    XSLogout(new LogoutHandler() {
                                        @Override
                                        public void done(boolean success) {
                                            if (success) {
                                                hideHUD();

                                                // After the backend logout succeeds, the Google
                                                // client built with default sign-in options is
                                                // signed out as well, before Home is opened.
                                                GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).build();
                                                GoogleSignInClient googleSignInClient = GoogleSignIn.getClient(MyAccount.this, gso);
                                                googleSignInClient.signOut();
                                                // go to home screen
                                                Intent intent = new Intent(ctx, Home.class);
                                                startActivity(intent);
                                            } else {
                                                hideHUD();
                                                // On failure the user stays on this screen and can
                                                // retry from the action sheet.
                                                simpleAlert("Something went wrong. Try again", ctx);
                                            }
                                        }
                                    });
                                }
                            }
                        });
            }
        });
        // handle back button click
        backButt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Back simply finishes; unlike LiveWallpapers, no interstitial is tried here.
                finish();
            }
        });

        //endregion
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs every time the screen becomes visible, so profile fields edited in
        // EditProfile show up when the user returns. The liked grid is rebuilt only if mustReload
        // was set.
        XSCurrentUser((Activity)ctx, new XSCurrentUserHandler() {
            @Override
            public void done(JSON user) {
                if (user != null) {
                    currentUser = user;
                    showCurrentUserInfo();

                    if(mustReload){
                        queryLikedWalls();
                        mustReload = false;
                    }
                }
            }
        });
    }

    //region query user's liked walls
    void queryLikedWalls() {
        // A fresh list is assigned before the query, so results never accumulate across reloads.
        wallsArray = new ArrayList<>();
        wallsGridView.invalidateViews();
        wallsGridView.refreshDrawableState();
        // The whole table is fetched and filtered on the client; nothing here narrows the query to
        // the current user.
        XSQuery((Activity)ctx, WALLPAPERS_TABLE_NAME, WALLPAPERS_CREATED_AT, "", new XSQueryHandler() {
            @Override
            public void done(JSON objects, String error) {
                if (error == null) {
                    // Example: with three rows where the user's ID_id appears in the liked-by
                    // lists of the first and third only, wallsArray ends with two entries.
                    for (int i = 0; i < objects.count(); i++) {
                        JSON object = objects.index(i);
                        // The liked-by list is read for every row, and a row is kept only if it
                        // contains the current user's ID_id.
                        List<String> likedBy = XSGetArrayFromJSONArray(object.key(WALLPAPERS_LIKED_BY).getJsonArray());
                        // add to walls array if user's id exists in liked by array
                        if (likedBy.contains(currentUser.key("ID_id").stringValue())) {
                            wallsArray.add(object);
                        }
                        // remove duplicates
                        if (i == objects.count() - 1) {
                            // Duplicates are removed once, on the last iteration. With zero rows
                            // the loop body never runs, the list stays empty and the no-results
                            // text is shown.
                            wallsArray = XSRemoveDuplicatesFromArray(wallsArray);
                        }
                    }
                    // The grid is only given a new adapter when there is something to show; with
                    // no matches, the label becomes visible and the grid keeps whatever adapter it
                    // had.
                    if (wallsArray.size() != 0) {
                        noResultsTxt.setVisibility(View.GONE);
                        showDataInGridView();
                    } else {
                        noResultsTxt.setVisibility(View.VISIBLE);
                    }
                } else {
                    // show error
                    simpleAlert(error, ctx);
                }
            }
        });
    }
    //endregion

    //region show current user info
    void showCurrentUserInfo(){
        // Each field is read from the JSON user object by its key constant, and Glide loads the
        // avatar URL into the circular image.
        usernameTxt.setText(currentUser.key(USERS_USERNAME).stringValue());
        fullnameTxt.setText(currentUser.key(USERS_FULLNAME).stringValue());
        Glide.with(ctx).load(currentUser.key(USERS_PROFILEPIC).stringValue()).into(avatarImg);
    }
    //endregion

    //region show user's liked walls
    void showDataInGridView() {
        // GridAdapter is declared inside this method but reads the field wallsArray rather than a
        // captured copy, so its count and items follow whatever list the field holds.
        class GridAdapter extends BaseAdapter {
            private Context context;

            GridAdapter(Context c) {
                context = c;
            }

            public Object getItem(int position) {
                return wallsArray.get(position);
            }

            public long getItemId(int position) {
                return position;
            }

            public int getCount() {
                return wallsArray.size();
            }

            public View getView(final int position, View convertView, ViewGroup parent) {
                // Recycled cells skip inflation, while the lookups and setup below run again for
                // every position.
                if (convertView == null) {
                    LayoutInflater inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
                    convertView = inflater.inflate(R.layout.cell_wallpaper, null);
                }

                // get components
                RelativeLayout cellLayout = convertView.findViewById(R.id.cwCellLayout);
                Button likeButt = convertView.findViewById(R.id.cwLikeButt);
                TextView likesTxt = convertView.findViewById(R.id.cwLikesTxt);
                ImageView wallImage = convertView.findViewById(R.id.cwWallImage);

                // hide like text and like butt
                likeButt.setVisibility(View.INVISIBLE);
                likesTxt.setVisibility(View.INVISIBLE);

                // set cell width & height
                DisplayMetrics dm = new DisplayMetrics();
                ((Activity)ctx).getWindowManager().getDefaultDisplay().getMetrics(dm);
                // Each cell is sized from the full display, a quarter of its width and of its
                // height; on a 1080 x 1920 screen that gives 270 x 480 pixels.
                int width = dm.widthPixels; int height = dm.heightPixels;
                cellLayout.getLayoutParams().width = width / 4;
                cellLayout.getLayoutParams().height = height / 4;

                // get wallpaper for this position
                final JSON wObj = wallsArray.get(position);
                // load images
                Glide.with(ctx).load(wObj.key(WALLPAPERS_WALLPAPER).stringValue()).into(wallImage);

                // handle wallpaper click
                wallImage.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // go to wall editor vc
                        Intent intent = new Intent(ctx, WallEditor.class);
                        Bundle bundle = new Bundle();
                        // The tapped wallpaper is passed as a string via String.valueOf, and
                        // the whole list as the image URLs WallEditor pages through, with the
                        // tapped index. isOfTheDay is always true here.
                        ArrayList<Urls> walls = new ArrayList<>();
                        // One Urls per liked wallpaper, in list order, so wallIndex points at the
                        // tapped wallpaper inside the list WallEditor receives.
                        for (JSON wall : wallsArray) {
                            Urls urls = new Urls();
                            urls.setFull(wall.key(WALLPAPERS_WALLPAPER).stringValue());
                            walls.add(urls);
                        }
                        bundle.putString("object", String.valueOf(wObj));
                        bundle.putSerializable("wallsArray", walls);
                        bundle.putInt("wallIndex", position);
                        bundle.putBoolean("isOfTheDay", true);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                });

                return convertView;
            }
        }
        // set the adapter
        wallsGridView.setAdapter(new GridAdapter(ctx));
        // set grid columns
        wallsGridView.setNumColumns(4);
    }
    //endregion
}
