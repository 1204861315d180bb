/*
 * Shows one category from the CategoryInfo passed in the intent under "catInfo": its thumbnail,
 * HTML title and description, and a three-column grid of photos fetched from the topics photos
 * endpoint under XServerSDK.UNSPLASH_API. The request goes through the shared Volley queue;
 * parseNetworkResponse rewrites the cache entry so a response is reused for the hours stored in
 * "refresh_time" (default 24). Each element's "urls" object is mapped by Gson into the list the
 * adapter shares, and update refreshes the grid. Unless ads_subscription is set, a banner and two
 * interstitials load; a back press shows one with a 1-in-5 chance, and closing it finishes the
 * activity.
 */
package download.free4kwallpaper.homelockpage;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import download.free4kwallpaper.homelockpage.adapter.PhotosAdapter;
import download.free4kwallpaper.homelockpage.base.BaseActivity;
import download.free4kwallpaper.homelockpage.model.CategoryInfo;
import download.free4kwallpaper.homelockpage.model.Urls;
import download.free4kwallpaper.homelockpage.util.Utils;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Objects;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

public class Wallpapers extends BaseActivity implements Serializable {
	
	private TextView catNameTxt, catDescriptionTxt;
	private Button websiteButt, backButt;
	private GridView wallGridView;
	private PhotosAdapter mPhotosAdapter;
	private GifImageView catImage;
	/**
	 * The same list object is handed to the adapter in onCreate, then cleared, refilled and passed
	 * to update on each response.
	 */
	private ArrayList<Urls> mPhotosData;
	private CategoryInfo mCatInfo;
	/**
	 * Read only for the "refresh_time" hours used in the cache override.
	 */
	private SharedPreferences pref;

	private InterstitialAd mAdmobInterstitialAd;
	private com.facebook.ads.InterstitialAd mFbInterstitialAd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wallpapers);
        super.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		Objects.requireNonNull(getSupportActionBar()).hide();
		// The fullscreen flag hides the status bar on this screen.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		pref = getSharedPreferences("MyPref", MODE_PRIVATE);
	    catNameTxt = findViewById(R.id.wCatNameTxt);
        catNameTxt.setTypeface(XServerSDK.lemonMilk);
		catDescriptionTxt = findViewById(R.id.wCatDescriptionTxt);
        catDescriptionTxt.setTypeface(XServerSDK.osRegular);
		websiteButt = findViewById(R.id.wWebsiteButt);
		wallGridView = findViewById(R.id.wWallpapersGridView);
		catImage = findViewById(R.id.wCatImage);
		backButt = findViewById(R.id.wBackButt);
		// Not declared here, so it comes from BaseActivity; it is assigned before the banner load
		// below.
		bannerAdContainer = findViewById(R.id.bannerAdContainer);
		// Missing extras throw here; a missing "catInfo" gives null and fails in showCategoryData.
		mCatInfo = (CategoryInfo) getIntent().getExtras().getSerializable("catInfo");
		mPhotosData = new ArrayList<Urls>();
		wallGridView.invalidateViews();
		wallGridView.refreshDrawableState();
		// The grid starts empty and fills when the request answers; 3 also goes to the adapter to
		// match the column count.
		mPhotosAdapter = new PhotosAdapter(this, mPhotosData, 3);
		wallGridView.setAdapter(mPhotosAdapter);
		wallGridView.setNumColumns(3);
		
		backButt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		if (!Utils.ads_subscription) {
			loadFacebookBannerAds();

			loadFacebookInterstitial();
			loadAdmobInterstitial();
		}

		// The header is filled before the request so it shows while photos load.
		showCategoryData();
		getPhotosData();
	}
	
	void showCategoryData() {
		// An empty string means no thumbnail and leaves catImage as laid out; a null would throw
		// on equals.
		String thumb = Utils.getThumbnail(mCatInfo);
		if (!thumb.equals("")) {
			// Only spaces are escaped, e.g. "a b.gif" becomes "a%20b.gif".
			Picasso.get().load(thumb.replace(" ", "%20")).fit().centerCrop().into(catImage);
		}
		// The two-argument fromHtml exists from API 24; older devices use the one-argument form,
		// and the title, unlike the description, is not checked for null.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			catNameTxt.setText(Html.fromHtml(mCatInfo.getTitle(), Html.FROM_HTML_MODE_COMPACT));
		} else {
			catNameTxt.setText(Html.fromHtml(mCatInfo.getTitle()));
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			if (mCatInfo.getDescription() != null) {
				catDescriptionTxt.setText(Html.fromHtml((mCatInfo.getDescription()), Html.FROM_HTML_MODE_COMPACT));
			} else {
				catDescriptionTxt.setText("");
			}
		} else {
			if (mCatInfo.getDescription() != null) {
				catDescriptionTxt.setText(Html.fromHtml(mCatInfo.getDescription()));
			} else {
				catDescriptionTxt.setText("");
			}
		}
	}

	private void getPhotosData() {
		// With id "abc" this asks for UNSPLASH_API + "/topics/abc/photos?client_id=" + key +
		// "&per_page=30", one page of at most 30 photos with no paging.
		String url = XServerSDK.UNSPLASH_API + "/topics/" + mCatInfo.getId() + "/photos?" + "client_id=" + XServerSDK.ACCESS_KEY + "&per_page=30";

		StringRequest strReq = new StringRequest(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				String responseStr = null;
				// Turns the text back into bytes as ISO-8859-1 and reads them as UTF-8; when
				// Volley's charset default of ISO-8859-1 was used below, this yields the UTF-8
				// text the server sent.
				if (!response.equals("")) {
					try {
						responseStr = new String(response.getBytes("ISO-8859-1"), "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				if (responseStr != null && !responseStr.equals("")) {

					// Cleared only after a nonempty body, so an empty response keeps earlier
					// photos.
					mPhotosData.clear();
					JSONArray highLightArray = null;
					try {
						// A body that isn't a JSON array leaves this null, so no photos are added
						// and the adapter isn't updated.
						highLightArray = new JSONArray(responseStr);
					} catch (JSONException e1) {
						e1.printStackTrace();
					}

					if (highLightArray != null && highLightArray.length() > 0) {
						Gson gson = new Gson();
						for (int i = 0; i < highLightArray.length(); i++) {
							Urls mAlbum = null;
							try {
								// getString returns the nested "urls" object as JSON text for Gson
								// to map onto Urls; an element lacking it is skipped through the
								// JSONException catch.
								String albumStr = ((JSONObject) highLightArray.get(i)).getString("urls");
								mAlbum = gson.fromJson(albumStr, Urls.class);
								mPhotosData.add(mAlbum);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
					if (mPhotosData.size() > 0) {
						mPhotosAdapter.update(mPhotosData);
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {

				// Errors are only logged; the grid keeps whatever it showed.
				Log.d("Home", "Error: " + error.getMessage());
			}
		}){
			
			@Override
			protected Response<String> parseNetworkResponse(NetworkResponse response) {
				try {
					Cache.Entry cacheEntry = HttpHeaderParser.parseCacheHeaders(response);
					if (cacheEntry == null) {
						cacheEntry = new Cache.Entry();
					}

					// With refresh_time 24 this is 24 * 60 * 60 * 1000 = 86,400,000 ms; 60L keeps
					// the product in long arithmetic. Soft and hard expiry are equal, so inside
					// the window the cached body is served without a network call, and after it a
					// fresh request is made.
					final long cacheHitButRefreshed = pref.getInt("refresh_time", 24) * 60L * 60 * 1000; //configurable time
					final long cacheExpired = pref.getInt("refresh_time", 24)  * 60L * 60 * 1000;

					long now = System.currentTimeMillis();
					final long softExpire = now + cacheHitButRefreshed;
					final long ttl = now + cacheExpired;
					cacheEntry.data = response.data;
					cacheEntry.softTtl = softExpire;
					cacheEntry.ttl = ttl;
					String headerValue;
					// Date and Last-Modified are kept so Volley can send a conditional request
					// when the entry is refetched.
					headerValue = response.headers.get("Date");
					if (headerValue != null) {
						cacheEntry.serverDate = HttpHeaderParser.parseDateAsEpoch(headerValue);
					}
					headerValue = response.headers.get("Last-Modified");
					if (headerValue != null) {
						cacheEntry.lastModified = HttpHeaderParser.parseDateAsEpoch(headerValue);
					}
					cacheEntry.responseHeaders = response.headers;

					// Decoded with the header's charset, falling back to ISO-8859-1, which
					// onResponse reverses.
					final String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
					return Response.success(jsonString, cacheEntry);


				} catch (UnsupportedEncodingException e) {
					// An unknown charset becomes a ParseError delivered to the error listener.
					return Response.error(new ParseError(e));
				}
			}

			@Override
			public void deliverError(VolleyError error) {
				super.deliverError(error);
			} // optional


			@Override
			protected VolleyError parseNetworkError(VolleyError volleyError) {
				return super.parseNetworkError(volleyError);
			} // optional
		};

		// Adding request to request queue
		XServerSDK.getInstance().addToRequestQueue(strReq, "PHOTOSDATA");
	}

	@Override
	public void onBackPressed() {
		// nextInt(5) gives 0 to 4, so ad_chance == 3 is a 1-in-5 chance; the same draw guards both
		// ads, so AdMob is tried only in that case when Facebook isn't loaded.
		int ad_chance = new Random().nextInt(5);
		if (!Utils.ads_subscription) {
			if (ad_chance == 3) {
				if (mFbInterstitialAd != null && mFbInterstitialAd.isAdLoaded()) {
					mFbInterstitialAd.show();
					return;
				}
			}
		}

		if (!Utils.ads_subscription) {
			if (ad_chance == 3) {
				if (mAdmobInterstitialAd != null && mAdmobInterstitialAd.isLoaded()) {
					mAdmobInterstitialAd.show();
					// The return keeps the screen open; the ad's close callback finishes it.
					return;
				}
			}
		}

		// Reached in the other four cases, with the subscription flag set, or when no ad has
		// loaded.
		finish();
	}

	@Override
	protected void onDestroy() {
		if (mAdmobInterstitialAd != null) {
			// The AdMob ad is only released, while the Facebook one is destroyed.
			mAdmobInterstitialAd = null;
		}
		if (mFbInterstitialAd != null) {
			mFbInterstitialAd.destroy();
		}

		super.onDestroy();
	}

	// Admob Interstitial Ads
	private void loadAdmobInterstitial() {

		// Any exception is printed and the field may stay null or unloaded, so back then simply
		// finishes.
		try {
			if (mAdmobInterstitialAd != null) {
				mAdmobInterstitialAd = null;
			}
			mAdmobInterstitialAd = new InterstitialAd(this);
			mAdmobInterstitialAd.setAdUnitId(getString(R.string.admob_inter_id));
			mAdmobInterstitialAd.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
				}

				@Override
				public void onAdFailedToLoad(int i) {
					// Do nothing
				}

				@Override
				public void onAdOpened() {
				}

				@Override
				public void onAdClosed() {
					// Completes the back press that showed this ad.
					finish();
				}
			});
			if (mAdmobInterstitialAd != null) {
				AdRequest adRequest = new AdRequest.Builder()
						.build();

				mAdmobInterstitialAd.loadAd(adRequest);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	// FB Interstitial Ads
	InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
		@Override
		public void onInterstitialDisplayed(Ad ad) {
		}

		@Override
		public void onInterstitialDismissed(Ad ad) {
			// Closing the Facebook ad finishes the screen, like AdMob's onAdClosed; errors are
			// ignored, so an unloaded ad leaves back to fall through.
			finish();
		}

		@Override
		public void onError(Ad ad, AdError adError) {
		}

		@Override
		public void onAdLoaded(Ad ad) {
		}

		@Override
		public void onAdClicked(Ad ad) {
		}

		@Override
		public void onLoggingImpression(Ad ad) {
		}
	};

	private void loadFacebookInterstitial() {

		try {
			// If the constructor throws the field stays null, and if loadAd throws the ad never
			// loads; back skips it either way through the null and isAdLoaded checks.
			mFbInterstitialAd = new com.facebook.ads.InterstitialAd(this, getString(R.string.facebook_interstitial_ads_id));
			mFbInterstitialAd.loadAd(
					mFbInterstitialAd.buildLoadAdConfig()
							.withAdListener(interstitialAdListener)
							.build());
		}catch (Exception e){
			e.printStackTrace();
		}
	}
}
