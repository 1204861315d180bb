/*
 * Runs the home screen, which shows an auto-scrolling photo slide and a vertical list of
 * categories, both filled by network queries and mixed with native ads. onCreate wires the views
 * and starts getCategoryData and queryWallOfTheDay. A category response rebuilds mListCateData,
 * with a built-in live entry first. It then tries Facebook native ads and falls back to AdMob, and
 * insertAdsToData finally hands the merged list to categoryAdapter. Utils.ads_subscription gates
 * every ad path, and the "MyPref" preferences supply cache lifetime, live-entry texts, the update
 * package and the rated flag. Pressing back shows a rating dialog until the app is rated, then a
 * two-second leave dialog before finish().
 */
package download.free4kwallpaper.homelockpage;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeAdsManager;
import com.facebook.ads.NativeBannerAd;
import com.facebook.ads.NativeBannerAdView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;

import download.free4kwallpaper.homelockpage.adapter.CategoryAdapter;
import download.free4kwallpaper.homelockpage.adapter.SlideAdapter;
import download.free4kwallpaper.homelockpage.base.BaseActivity;
import download.free4kwallpaper.homelockpage.model.CategoryInfo;
import download.free4kwallpaper.homelockpage.model.CoverPhoto;
import download.free4kwallpaper.homelockpage.model.Urls;
import download.free4kwallpaper.homelockpage.nativeads.NativeTemplateStyle;
import download.free4kwallpaper.homelockpage.nativeads.TemplateView;
import download.free4kwallpaper.homelockpage.ui.AutoScrollViewPager;
import download.free4kwallpaper.homelockpage.util.Utils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

/**
 * The lists live in fields so that network callbacks, ad callbacks and onResume all rebuild the
 * same adapter data.
 */
public class Home extends BaseActivity {

    private RecyclerView categoriesListView;
    private Button settingsButt, shareButt, contactUsButt, tutorialButt, reviewAppButt;
    /**
     * Preferences file "MyPref", read for "refresh_time", "live_title", "live_des",
     * "live_thumbnail" and "update_package", and read and written for "rated".
     */
    private SharedPreferences pref;
    private SharedPreferences.Editor editor;
    /**
     * dialog is the rating dialog shown on back press, updateDialog points to another store
     * listing, and progressDialog is the non-cancelable leave screen shown just before finish().
     */
    private Dialog dialog, updateDialog, progressDialog;
    private LinearLayout lnMenu;
    /**
     * animSideDown opens the side menu and animSideUp closes it; their listeners, not toggleMenu,
     * change the menu's visibility.
     */
    private Animation animSideUp, animSideDown;
    private LinearLayout line4;
    private TextView copyRight;
    private GifImageView removeAdsButt;
    private AutoScrollViewPager mWallOfTheDaySlide;
    /**
     * Holds only CategoryInfo objects: the live entry plus the parsed topics. It is typed Object
     * because the adapter receives mixed lists of categories and ad objects built from it.
     */
    private ArrayList<Object> mListCateData = new ArrayList<>();
    private ArrayList<Urls> mListSlideData = new ArrayList<>();
    /**
     * Facebook ads from the latest load. insertAdsToData prefers this list over the AdMob one
     * whenever it is non-empty.
     */
    private List<NativeAd> mFbNativeAdsList = new ArrayList<>();
    private SlideAdapter slideAdapter;
    private CategoryAdapter categoryAdapter;
    private NativeAdsManager mNativeAdsManager;
    private AdLoader admobLoader;


    /**
     * Receives the result of mNativeAdsManager.loadAds(). The AdMob loader is used whenever
     * Facebook yields no usable ad.
     */
    NativeAdsManager.Listener nativeAdsManagerListener = new NativeAdsManager.Listener() {
        @Override
        public void onAdsLoaded() {
            // Pulls at most five ads, matching the five requested in loadFbNativeAds. Null or
            // invalidated ads are skipped, so the list can end up shorter than five or empty.
            for (int i = 0; i < 5; i++) {
                NativeAd ad = mNativeAdsManager.nextNativeAd();
                if (ad == null || ad.isAdInvalidated()) {
                    continue;
                }
                mFbNativeAdsList.add(ad);
            }

            Log.d("HomeAds", "mFbNativeAdsList size:" + mFbNativeAdsList.size());

            if(mFbNativeAdsList.size() > 0){
                insertAdsToData();
            }else {
                // No usable Facebook ad, so AdMob is tried; insertAdsToData still runs at the end
                // of that path.
                loadAdmobNativeAds();
            }

        }

        @Override
        public void onAdError(AdError adError) {
            loadAdmobNativeAds();
        }
    };

    /**
     * AdMob ads collected one callback at a time by admobLoader; used only when mFbNativeAdsList
     * is empty.
     */
    private List<UnifiedNativeAd> mAdmobNativeAdsList = new ArrayList<>();

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start from API 23 up. When this package cannot write system settings, the
        // user is sent to the system screen for it. Returning from that screen triggers onStart
        // again, and only then are runtime permissions checked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.System.canWrite(this)) {
                // Permissions are requested only when at least one in XServerSDK.permissions is
                // missing; see onRequestPermissionsResult for what a refusal does.
                if (!checkPermissions()){
                    requestPermissions();
                }
            } else {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home);
        super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Throws if the theme supplies no action bar, instead of failing later on a null.
        Objects.requireNonNull(getSupportActionBar()).hide();
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        pref = getSharedPreferences("MyPref", MODE_PRIVATE);
        editor = pref.edit();
        categoriesListView = findViewById(R.id.hCategoriesListView);
        settingsButt = findViewById(R.id.hSettingsButt);
        removeAdsButt = findViewById(R.id.removeAds);
        lnMenu = findViewById(R.id.lnMenu);
        shareButt = findViewById(R.id.settShareButt);
        shareButt.setTypeface(XServerSDK.lemonMilk);
        contactUsButt = findViewById(R.id.settContactUsButt);
        contactUsButt.setTypeface(XServerSDK.lemonMilk);
        tutorialButt = findViewById(R.id.settTutorialButt);
        tutorialButt.setTypeface(XServerSDK.lemonMilk);
        reviewAppButt = findViewById(R.id.settReviewAppButt);
        reviewAppButt.setTypeface(XServerSDK.lemonMilk);
        line4 = findViewById(R.id.line4);
        copyRight = findViewById(R.id.copyRight);
        bannerAdContainer = findViewById(R.id.bannerAdContainer);

        mWallOfTheDaySlide = findViewById(R.id.hWallOfTheDaySlide);
        // The slide starts empty and is cycled every 5000 ms; touching it stops the scrolling. Its
        // pages arrive later from queryWallOfTheDay through slideAdapter.updateData.
        mWallOfTheDaySlide.startAutoScroll();
        mWallOfTheDaySlide.setInterval(5000);
        mWallOfTheDaySlide.setCycle(true);
        mWallOfTheDaySlide.setStopScrollWhenTouch(true);
        slideAdapter = new SlideAdapter(this, new ArrayList<>());
        slideAdapter.setOnItemClickListener(new SlideAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, ArrayList<Urls> wallsArray, int position) {
                // An open side menu is closed with the same rotate-and-slide step as toggleMenu
                // before the editor screen is opened.
                if (lnMenu.getVisibility() == View.VISIBLE) {
                    RotateAnimation anim = new RotateAnimation(270f, 0f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                    anim.setDuration(300);
                    anim.setFillAfter(true);
                    settingsButt.startAnimation(anim);
                    lnMenu.startAnimation(animSideUp);
                }

                // The whole slide list and the tapped index are passed, so the editor receives
                // every slide photo, not just the tapped one.
                Intent editorIntent = new Intent(Home.this, WallEditor.class);
                Bundle extras = new Bundle();
                extras.putSerializable("wallsArray", wallsArray);
                extras.putInt("wallIndex", position);
                editorIntent.putExtras(extras);
                startActivity(editorIntent);
            }
        });
        mWallOfTheDaySlide.setAdapter(slideAdapter);

        animSideDown = AnimationUtils.loadAnimation(this, R.anim.slide_down);
        animSideDown.setAnimationListener(new Animation.AnimationListener() {
            // The menu and its items become visible only once the slide-down ends. lnMenu's
            // visibility is the state that toggleMenu and the click handlers test.
            public void onAnimationEnd(Animation animation) {
                lnMenu.setVisibility(View.VISIBLE);
                shareButt.setVisibility(View.VISIBLE);
                contactUsButt.setVisibility(View.VISIBLE);
                tutorialButt.setVisibility(View.VISIBLE);
                reviewAppButt.setVisibility(View.VISIBLE);
                copyRight.setVisibility(View.VISIBLE);
                line4.setVisibility(View.VISIBLE);
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
            }
        });
        animSideUp = AnimationUtils.loadAnimation(this, R.anim.slide_up);
        animSideUp.setAnimationListener(new Animation.AnimationListener() {
            // Items are hidden as soon as the slide-up starts, but lnMenu itself stays VISIBLE
            // until the animation ends.
            public void onAnimationStart(Animation animation) {
                shareButt.setVisibility(View.GONE);
                contactUsButt.setVisibility(View.GONE);
                tutorialButt.setVisibility(View.GONE);
                reviewAppButt.setVisibility(View.GONE);
                copyRight.setVisibility(View.GONE);
                line4.setVisibility(View.GONE);
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                lnMenu.setVisibility(View.GONE);
            }
        });

        // The adapter starts on mListCateData, which is still empty here. Every later change goes
        // through categoryAdapter.updateData.
        categoryAdapter = new CategoryAdapter(this, mListCateData);
        categoryAdapter.setOnItemClickListener(new CategoryAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, CategoryInfo catInfo, int position) {
                if (lnMenu.getVisibility() == View.VISIBLE) {
                    RotateAnimation anim = new RotateAnimation(270f, 0f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                    anim.setDuration(300);
                    anim.setFillAfter(true);
                    settingsButt.startAnimation(anim);
                    lnMenu.startAnimation(animSideUp);
                }
                // Index 0 is always the live entry: addLiveCategory adds it first after each
                // clear, and insertAdsToData only places ads after a category. For this to hold,
                // the adapter's position must match that list's index.
                if(position == 0){
                    Intent intent = new Intent(Home.this, LiveWallpapers.class);
                    Bundle extras = new Bundle();
                    extras.putSerializable("catInfo", catInfo);
                    intent.putExtras(extras);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(Home.this, Wallpapers.class);
                    Bundle extras = new Bundle();
                    extras.putSerializable("catInfo", catInfo);
                    intent.putExtras(extras);
                    startActivity(intent);
                }

            }
        });
        categoriesListView.setAdapter(categoryAdapter);
        categoriesListView.setLayoutManager(new LinearLayoutManager(this));
        // Both requests are asynchronous and go through XServerSDK's request queue; the list and
        // the slide fill in when their responses arrive.
        getCategoryData();
        queryWallOfTheDay();

        settingsButt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                toggleMenu();
            }
        });
        removeAdsButt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(Home.this, PurchasesActivity.class));
            }
        });

        shareButt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                toggleMenu();
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Awesome Wallpapers for your smartphone - Get " + Home.this.getString(R.string.app_name) + " | https://play.google.com/store/apps/details?id=" + Home.this.getPackageName());
                Home.this.startActivity(Intent.createChooser(shareIntent, "Share on..."));
            }
        });

        contactUsButt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                toggleMenu();
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // Only the address in XServerSDK.ADMIN_EMAIL is copied. No mail app is opened; the
                // alert tells the user to paste it.
                ClipData clip = ClipData.newPlainText("Copied Text", XServerSDK.ADMIN_EMAIL);
                clipboard.setPrimaryClip(clip);
                XServerSDK.simpleAlert("Our support email address has been copied to your Clipboard! Open your favorie Mail app and droi us a message, we'll get in touch with you asap.", Home.this);
            }
        });

        tutorialButt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                toggleMenu();
                new AlertDialog.Builder(Home.this, R.style.alert).setMessage("1. Tap and hold the home screen.\n2. Tap the wallpapers button on the bottom left of your screen.\n3. Tap the Gallery button and select the " + Home.this.getString(R.string.app_name) + " folder.\n4. Select the desired wallpaper and choose where you want it (Home screen or lock screen only, or both.").setTitle(R.string.app_name).setPositiveButton("OK", null).setCancelable(false).setIcon(R.drawable.logo).create().show();
            }
        });

        reviewAppButt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                toggleMenu();
                Home.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + Home.this.getPackageName())));
            }
        });

        // Subscribers never load the banner and never see the remove-ads button. Otherwise the
        // button opens PurchasesActivity.
        if (!Utils.ads_subscription) {
            loadFacebookBannerAds();
            removeAdsButt.setVisibility(View.VISIBLE);
        } else {
            removeAdsButt.setVisibility(View.GONE);
        }

        // All three dialogs are built up front, because onBackPressed, openMarket and
        // finalStepFinish use these fields without creating them.
        initRatingDialog();
        initUpdateDialog();
        intLeaveDialog();

        // A non-empty "update_package" preference shows the dialog at each creation; the Google
        // button then opens that package's store page.
        if (!pref.getString("update_package", "").equals("")) {
            updateDialog.show();
        }

        // Only log whether a token exists, never the token itself
        Log.d("TOken ", "" + (FirebaseInstanceId.getInstance().getToken() != null));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Non-subscribers need nothing reloaded here. A subscriber has the category list refetched
        // and the rating dialog rebuilt, so loadFbNativeAds and initRatingDialog take their
        // ad-free branches and the list and dialog lose their ads.
        if (!Utils.ads_subscription) {
            bannerAdContainer.setVisibility(View.VISIBLE);
            removeAdsButt.setVisibility(View.VISIBLE);
        } else {
            bannerAdContainer.setVisibility(View.GONE);
            removeAdsButt.setVisibility(View.GONE);
            getCategoryData();
            initRatingDialog();
        }
    }

    /**
     * Closing rotates the settings icon from 270 back to 0 degrees and opening rotates it from 0
     * to 270. setFillAfter keeps the icon at the end angle, so its angle tracks the menu state.
     */
    private void toggleMenu() {
        if (lnMenu.getVisibility() == View.VISIBLE) {
            RotateAnimation anim = new RotateAnimation(270f, 0f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            anim.setDuration(300);
            anim.setFillAfter(true);
            settingsButt.startAnimation(anim);
            lnMenu.startAnimation(animSideUp);
        } else {
            RotateAnimation anim = new RotateAnimation(0f, 270f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            anim.setDuration(300);
            anim.setFillAfter(true);
            settingsButt.startAnimation(anim);
            lnMenu.startAnimation(animSideDown);
        }
    }

    /**
     * Asks for 30 topics ordered latest, so with the live entry the list holds at most 31
     * categories. On a network error only a log line is written, and the adapter keeps what it
     * already shows.
     */
    private void getCategoryData() {
        String url = XServerSDK.UNSPLASH_API + "/topics/?client_id=" + XServerSDK.ACCESS_KEY + "&per_page=30&order_by=latest";
        StringRequest request = new StringRequest(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Each response rebuilds the list from scratch, with the live entry always
                        // first.
                        mListCateData.clear();

                        addLiveCategory();

                        String str = null;
                        // Volley decodes the body with the header charset, falling back to
                        // ISO-8859-1 when none is given. Encoding back to ISO-8859-1 recovers the
                        // original bytes, which are then read as UTF-8. Without this step,
                        // accented titles would show as mojibake when the server names no charset.
                        if (!response.equals("")) {
                            try {
                                str = new String(response.getBytes("ISO-8859-1"), "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                        if (str != null && !str.equals("")) {
                            JSONArray jsonArray = null;
                            try {
                                // A body that is not a JSON array leaves jsonArray null, so only
                                // the live entry remains.
                                jsonArray = new JSONArray(str);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (jsonArray != null && jsonArray.length() > 0) {
                                Gson gson = new Gson();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    try {
                                        // Each array element is turned back into JSON text and
                                        // mapped onto CategoryInfo by Gson. An element whose get()
                                        // throws JSONException is skipped.
                                        CategoryInfo cate = gson.fromJson(jsonArray.get(i).toString(), CategoryInfo.class);
                                        mListCateData.add(cate);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                        // The live entry makes the size at least one, so ad loading always follows
                        // a successful response. insertAdsToData or the subscriber branch then
                        // pushes the list to the adapter.
                        if( mListCateData.size() > 0 ){
                            loadFbNativeAds();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Home", "Error: " + error.getMessage());
            }
        }) {
            // Replaces Volley's header-driven cache policy with one set by the "refresh_time"
            // preference. Until that many hours pass, the queue can answer from cache without a
            // network call.
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                try {
                    Cache.Entry cacheEntry = HttpHeaderParser.parseCacheHeaders(response);
                    if (cacheEntry == null) {
                        cacheEntry = new Cache.Entry();
                    }
                    // Hours from "refresh_time" (default 24) become milliseconds: 24 * 60 * 60 *
                    // 1000 = 86,400,000, computed in long.
                    final long cacheHitButRefreshed = pref.getInt("refresh_time", 24) * 60L * 60 * 1000;
                    // softTtl and ttl get the same value, so an entry is fresh until both expire
                    // together. There is no window in which a stale entry is shown while a refresh
                    // runs.
                    final long cacheExpired = pref.getInt("refresh_time", 24) * 60L * 60 * 1000;
                    long now = System.currentTimeMillis();
                    final long softExpire = now + cacheHitButRefreshed;
                    final long ttl = now + cacheExpired;
                    cacheEntry.data = response.data;
                    cacheEntry.softTtl = softExpire;
                    cacheEntry.ttl = ttl;
                    String headerValue;
                    headerValue = response.headers.get("Date");
                    if (headerValue != null) {
                        cacheEntry.serverDate = HttpHeaderParser.parseDateAsEpoch(headerValue);
                    }
                    headerValue = response.headers.get("Last-Modified");
                    if (headerValue != null) {
                        cacheEntry.lastModified = HttpHeaderParser.parseDateAsEpoch(headerValue);
                    }
                    cacheEntry.responseHeaders = response.headers;
                    // The body is decoded with the header charset; onResponse then re-reads it as
                    // UTF-8.
                    final String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                    return Response.success(jsonString, cacheEntry);
                } catch (UnsupportedEncodingException e) {
                    return Response.error(new ParseError(e));
                }
            }

            @Override
            public void deliverError(VolleyError error) {
                super.deliverError(error);
            }

            @Override
            protected VolleyError parseNetworkError(VolleyError volleyError) {
                return super.parseNetworkError(volleyError);
            }
        };
        XServerSDK.getInstance().addToRequestQueue(request, "LISTCATE");
    }

    /**
     * The title and thumbnail come from preferences, falling back to string resources when the key
     * is missing or stored as "". The description defaults to "", and the thumbnail URL is stored
     * as the cover photo's full URL.
     */
    private void addLiveCategory(){
        CategoryInfo cat = new CategoryInfo();
        String live_title = pref.getString("live_title", getString(R.string.live_title));
        cat.setTitle(live_title.equals("") ? getString(R.string.live_title) : pref.getString("live_title", getString(R.string.live_title)));
        cat.setDescription(pref.getString("live_des", ""));

        CoverPhoto coverPhoto = new CoverPhoto();
        Urls urls = new Urls();
        String live_thumbnail = pref.getString("live_thumbnail", getString(R.string.live_thumbnail));
        urls.setFull(live_thumbnail.equals("") ? getString(R.string.live_thumbnail) : pref.getString("live_thumbnail", getString(R.string.live_thumbnail)));
        coverPhoto.setUrls(urls);
        cat.setCoverPhoto(coverPhoto);
        mListCateData.add(cat);
    }

    /**
     * Clearing first drops ads from an earlier load before five new ones are requested.
     * Subscribers skip the ads and get the plain category list at once.
     */
    private void loadFbNativeAds() {
        if (!Utils.ads_subscription) {
            mFbNativeAdsList.clear();
            mNativeAdsManager = new NativeAdsManager(this, this.getString(R.string.facebook_native_id), 5);
            mNativeAdsManager.loadAds();
            mNativeAdsManager.setListener(nativeAdsManagerListener);
        } else {
            categoryAdapter.updateData(mListCateData);
        }
    }

    private void loadAdmobNativeAds() {
        if (!Utils.ads_subscription) {
            mAdmobNativeAdsList.clear();
            try {
                // Each loaded ad is added to the list. isLoading() turns false only once the batch
                // is done, so insertAdsToData runs after the last ad arrives or the last failure.
                admobLoader = new AdLoader.Builder(this, this.getString(R.string.admob_native_id)).forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd ad) {
                        mAdmobNativeAdsList.add(ad);
                        if (!admobLoader.isLoading()) {
                            insertAdsToData();
                        }
                    }
                }).withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int i) {
                        if (!admobLoader.isLoading()) {
                            insertAdsToData();
                        }
                    }
                }).build();

                // Requests up to five native ads in one batch; the listeners above count the
                // returns.
                admobLoader.loadAds(new AdRequest.Builder().build(), 5);
            } catch (Exception e) {
                e.printStackTrace();
                // If the loader cannot be built or started, insertAdsToData still runs with
                // whatever lists hold. With both empty, the categories are shown without ads.
                insertAdsToData();
            }
        } else {
            categoryAdapter.updateData(mListCateData);
        }
    }

    /**
     * Spreads ads evenly by putting one after every offset-th category, where offset is categories
     * divided by ads and at least 1. With 31 categories and 5 ads, offset is 6, so an ad follows
     * items 6, 12, 18, 24 and 30. With 3 categories and 5 ads, offset is 1, so one ad follows each
     * category and two ads go unused.
     */
    private void insertAdsToData() {
        if(mFbNativeAdsList.size() > 0){
            Log.d("HomeAds", "Fb Native Ads size:"+mFbNativeAdsList.size());
            ArrayList<Object> data = new ArrayList<>();
            int offset = Math.max(1, mListCateData.size() / mFbNativeAdsList.size());
            Log.d("HomeAds", "offset:"+offset);
            int index = 0;
            for (int i = 0; i < mListCateData.size(); i++) {
                data.add(mListCateData.get(i));
                // index stops insertion once the ads run out, so (i + 1) % offset can match more
                // often than there are ads without going out of bounds.
                if (((i + 1) % offset == 0) && index < mFbNativeAdsList.size()) {
                    data.add(mFbNativeAdsList.get(index));
                    index++;
                }
            }
            categoryAdapter.updateData(data);
        } else {
            // AdMob ads are used only when no Facebook ad loaded, with the same spacing rule as
            // above.
            if(mAdmobNativeAdsList.size() > 0){
                Log.d("HomeAds", "Admob Native Ads size:"+mAdmobNativeAdsList.size());
                ArrayList<Object> data = new ArrayList<>();
                int offset = Math.max(1, mListCateData.size() / mAdmobNativeAdsList.size());
                Log.d("HomeAds", "offset:"+offset);
                int index = 0;
                for (int i = 0; i < mListCateData.size(); i++) {
                    data.add(mListCateData.get(i));
                    if (((i + 1) % offset == 0) && index < mAdmobNativeAdsList.size()) {
                        data.add(mAdmobNativeAdsList.get(index));
                        index++;
                    }
                }
                categoryAdapter.updateData(data);
            } else {
                // With no ads at all, the plain category list is shown.
                categoryAdapter.updateData(mListCateData);
            }

        }
    }

    /**
     * Fetches a page of photos and keeps only each photo's "urls" object for the slide. On an
     * empty or unparsable body the slide keeps its previous pages, because the list is cleared and
     * pushed only on the success paths.
     */
    void queryWallOfTheDay() {
        String url = XServerSDK.UNSPLASH_API + "/photos?client_id=" + XServerSDK.ACCESS_KEY;
        StringRequest request = new StringRequest(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        String str = null;
                        if (!response.equals("")) {
                            try {
                                // Same ISO-8859-1 to UTF-8 re-read as in getCategoryData, because
                                // parseNetworkResponse below decodes in the same way.
                                str = new String(response.getBytes("ISO-8859-1"), "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                        if (str != null && !str.equals("")) {
                            mListSlideData.clear();
                            JSONArray jsonArray = null;
                            try {
                                jsonArray = new JSONArray(str);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (jsonArray != null && jsonArray.length() > 0) {
                                Gson gson = new Gson();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    try {
                                        // getString on a nested object returns its JSON text,
                                        // which Gson maps onto Urls. An element without "urls"
                                        // raises JSONException and is skipped.
                                        Urls cate = gson.fromJson(((JSONObject) jsonArray.get(i)).getString("urls"), Urls.class);
                                        mListSlideData.add(cate);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            // The adapter is updated only when at least one photo parsed; an empty
                            // page leaves the current slides on screen.
                            if( mListSlideData.size() > 0 ){
                                slideAdapter.updateData(mListSlideData);
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Home", "Error: " + error.getMessage());
            }
        }) {
            // Same preference-driven cache lifetime as the category request: fresh for
            // "refresh_time" hours, default 24.
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                try {
                    Cache.Entry cacheEntry = HttpHeaderParser.parseCacheHeaders(response);
                    if (cacheEntry == null) {
                        cacheEntry = new Cache.Entry();
                    }
                    final long cacheHitButRefreshed = pref.getInt("refresh_time", 24) * 60L * 60 * 1000;
                    final long cacheExpired = pref.getInt("refresh_time", 24) * 60L * 60 * 1000;
                    long now = System.currentTimeMillis();
                    final long softExpire = now + cacheHitButRefreshed;
                    final long ttl = now + cacheExpired;
                    cacheEntry.data = response.data;
                    cacheEntry.softTtl = softExpire;
                    cacheEntry.ttl = ttl;
                    String headerValue;
                    headerValue = response.headers.get("Date");
                    if (headerValue != null) {
                        cacheEntry.serverDate = HttpHeaderParser.parseDateAsEpoch(headerValue);
                    }
                    headerValue = response.headers.get("Last-Modified");
                    if (headerValue != null) {
                        cacheEntry.lastModified = HttpHeaderParser.parseDateAsEpoch(headerValue);
                    }
                    cacheEntry.responseHeaders = response.headers;
                    final String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                    return Response.success(jsonString, cacheEntry);
                } catch (UnsupportedEncodingException e) {
                    return Response.error(new ParseError(e));
                }
            }

            @Override
            public void deliverError(VolleyError error) {
                super.deliverError(error);
            }

            @Override
            protected VolleyError parseNetworkError(VolleyError volleyError) {
                return super.parseNetworkError(volleyError);
            }
        };
        XServerSDK.getInstance().addToRequestQueue(request, "RANDOMPHOTO");
    }

    /**
     * Returns true only when every entry in XServerSDK.permissions is granted, which also holds
     * when that array is empty.
     */
    private boolean checkPermissions() {
        List<String> listPermissionsNeeded = new ArrayList<>();
        for (String p : XServerSDK.permissions) {
            int result = ContextCompat.checkSelfPermission(this, p);
            if (result != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(p);
            }
        }
        if (!listPermissionsNeeded.isEmpty()) {
            return false;
        }
        return true;
    }

    /**
     * Asks only for the permissions still missing, under request code 10, which
     * onRequestPermissionsResult matches.
     */
    private void requestPermissions() {
        List<String> listPermissionsNeeded = new ArrayList<>();
        for (String p : XServerSDK.permissions) {
            int result = ContextCompat.checkSelfPermission(this, p);
            if (result != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(p);
            }
        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[0]),
                    10);
        }
    }

    /**
     * Only the first grant result is checked. An empty result, as when the request is interrupted,
     * or a first permission refused closes the activity. Other request codes are ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 10: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.i(XServerSDK.TAG, "ALL PERMISSIONS GRANTED!");
                } else {
                    Log.i(XServerSDK.TAG, "PERMISSIONS NOT GRANTED!");
                    finish();
                }
                return;
            }
        }
    }

    /**
     * The rating dialog appears on every back press until "rated" is true, and only openMarket
     * sets it. Once rated, back goes straight to the two-second exit.
     */
    @Override
    public void onBackPressed() {
        boolean isRated = pref.getBoolean("rated", false);

        if (!isRated && dialog != null) {
            dialog.show();
        } else {
            processExitApp();
        }
    }

    /**
     * Builds a new dialog on each call and replaces the field, so onResume can rebuild it without
     * ads for subscribers. Stars one to three only light the stars and show a thank-you line,
     * while four and five open the store and mark the app rated.
     */
    private void initRatingDialog() {
        dialog = new Dialog(this, R.style.MyAlertDialogTheme);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_rating);

        TextView btnExit = dialog.findViewById(R.id.btnExit);
        ImageView rateOneStar = dialog.findViewById(R.id.rateOneStar);
        ImageView rateTwoStar = dialog.findViewById(R.id.rateTwoStar);
        ImageView rateThreeStar = dialog.findViewById(R.id.rateThreeStar);
        ImageView rateFourStar = dialog.findViewById(R.id.rateFourStar);
        ImageView rateFiveStar = dialog.findViewById(R.id.rateFiveStar);

        TextView txtThankYou = dialog.findViewById(R.id.txtThankYou);

        TemplateView template = dialog.findViewById(R.id.admobNativeView);
        LinearLayout lnAdmobNativeAds = dialog.findViewById(R.id.lnAdmobNativeAds);
        LinearLayout fbBannerAdContainer = dialog.findViewById(R.id.native_banner_ad_container);

        // Exit skips rating: it dismisses the dialog and starts the timed exit.
        btnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                processExitApp();
            }
        });

        rateOneStar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rateOneStar.setImageResource(R.mipmap.adv_rate_select);
                rateTwoStar.setImageResource(R.mipmap.adv_rate);
                rateThreeStar.setImageResource(R.mipmap.adv_rate);

                txtThankYou.setVisibility(View.VISIBLE);
            }
        });

        rateTwoStar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rateOneStar.setImageResource(R.mipmap.adv_rate_select);
                rateTwoStar.setImageResource(R.mipmap.adv_rate_select);
                rateThreeStar.setImageResource(R.mipmap.adv_rate);

                txtThankYou.setVisibility(View.VISIBLE);
            }
        });

        rateThreeStar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rateOneStar.setImageResource(R.mipmap.adv_rate_select);
                rateTwoStar.setImageResource(R.mipmap.adv_rate_select);
                rateThreeStar.setImageResource(R.mipmap.adv_rate_select);

                txtThankYou.setVisibility(View.VISIBLE);
            }
        });

        rateFourStar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMarket();
            }
        });

        rateFiveStar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMarket();
            }
        });

        // Ad order inside the dialog: the Facebook native banner first, then an AdMob native ad in
        // the template only when Facebook reports an error.
        if (!Utils.ads_subscription) {
            NativeBannerAd mNativeBannerAd = new NativeBannerAd(this, getString(R.string.facebook_banner_native_id));

            final NativeAdListener fbListener = new NativeAdListener() {
                @Override
                public void onMediaDownloaded(Ad ad) {
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    Log.d("HomeAds", adError.getErrorMessage());
                    // Both ad areas are hidden while the fallback loads. lnAdmobNativeAds
                    // reappears only when the AdMob ad arrives and stays hidden if it fails.
                    fbBannerAdContainer.setVisibility(View.GONE);
                    lnAdmobNativeAds.setVisibility(View.GONE);
                    try {
                        new AdLoader.Builder(Home.this, Home.this.getString(R.string.admob_native_id)).forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                            @Override
                            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                                NativeTemplateStyle styles = new
                                        NativeTemplateStyle.Builder().build();

                                lnAdmobNativeAds.setVisibility(View.VISIBLE);
                                template.setStyles(styles);
                                template.setNativeAd(unifiedNativeAd);
                                template.setVisibility(View.VISIBLE);
                                fbBannerAdContainer.setVisibility(View.GONE);
                            }
                        }).withAdListener(new AdListener() {
                            @Override
                            public void onAdFailedToLoad(int errorCode) {
                                lnAdmobNativeAds.setVisibility(View.GONE);
                            }
                        }).build().loadAd(new AdRequest.Builder().build());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // Inflate Native Banner Ad into Container
                    View adView = NativeBannerAdView.render(Home.this, mNativeBannerAd, NativeBannerAdView.Type.HEIGHT_50);

                    // A Facebook banner shows in its own container inside lnAdmobNativeAds, with
                    // the AdMob template hidden so the two never show together.
                    fbBannerAdContainer.addView(adView);
                    fbBannerAdContainer.setVisibility(View.VISIBLE);
                    lnAdmobNativeAds.setVisibility(View.VISIBLE);
                    template.setVisibility(View.GONE);
                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }
            };

            // load the ad
            mNativeBannerAd.loadAd(mNativeBannerAd.buildLoadAdConfig().withAdListener(fbListener).build());
        }
    }

    /**
     * Later just closes the dialog. The Google button opens the store page for the package in
     * "update_package", first by the market scheme and then by the web page.
     */
    private void initUpdateDialog() {
        updateDialog = new Dialog(this, R.style.MyAlertDialogTheme);

        updateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        updateDialog.setCancelable(true);
        updateDialog.setContentView(R.layout.dialog_update_other_app);

        TextView btnLater = updateDialog.findViewById(R.id.btnLater);
        TextView btnGoogle = updateDialog.findViewById(R.id.btnGoogle);

        btnLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateDialog.dismiss();
            }
        });

        btnGoogle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateDialog.dismiss();
                String pkgname = pref.getString("update_package", "");
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkgname)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + pkgname)));
                }
            }
        });
    }

    /**
     * Prepares the non-cancelable leave screen that finalStepFinish shows. It must run before any
     * exit path, or progressDialog is still null when shown.
     */
    private void intLeaveDialog() {
        progressDialog = new Dialog(this, R.style.progress_bar_style);

        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setCancelable(false);
        progressDialog.setContentView(R.layout.leave_dialog);
    }

    /**
     * commit() writes "rated" synchronously, so the flag is saved before the store opens and
     * onBackPressed stops showing the rating dialog.
     */
    private void openMarket() {
        editor.putBoolean("rated", true);
        editor.commit();

        dialog.dismiss();
        String myPackage = getPackageName();

        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + myPackage)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + myPackage)));
        }
    }

    private void processExitApp() {
        finalStepFinish();
    }

    /**
     * Shows the leave screen and calls finish() 2000 ms later on the main thread. Because the
     * dialog cannot be cancelled, the user waits the full two seconds.
     */
    private void finalStepFinish() {
        progressDialog.show();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 2000);
    }
}
