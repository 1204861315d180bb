/*
 * Shows the bundled tou.html asset in a portrait, action-bar-free screen whose button closes it.
 */
package download.free4kwallpaper.homelockpage;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Objects;

public class TermsOfUse extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.terms_of_use);

        super.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// requireNonNull throws if the theme gives no action bar.
		Objects.requireNonNull(getSupportActionBar()).hide();
		WebView webView = findViewById(R.id.webView);
		// Loads from the APK's assets folder, so no network is needed.
		webView.loadUrl("file:///android_asset/tou.html");
		Button tosBackButt = findViewById(R.id.tosBackButt);
		tosBackButt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
