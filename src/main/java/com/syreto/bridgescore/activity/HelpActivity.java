package com.syreto.bridgescore.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.syreto.bridgescore.R;

/**
 * Activity used to display help.
 */
public final class HelpActivity extends Activity implements View.OnClickListener {
	/**
	 * The key used when passing the help file as intent value
	 */
	public static final String INTENT_HELP_FILE = IntentKey.HELP_FILE.name();

	/**
	 * Enumeration of keys for storing values in the intents
	 */
	private enum IntentKey {
		/**
		 * The help file (html) to be shown in the web view
		 */
		HELP_FILE;
	}

	/**
	 * Class that can open specified help when called.
	 */
	protected static class HelpOpener implements View.OnClickListener {
		/**
		 * Context used for launching activity
		 */
		private final Context context;
		
		/**
		 * Intent used for launching activity
		 */
		private final Intent intent;

		/**
		 * Creates help opener that can open specified help.
		 * @param context Context used for starting new activity
		 * @param helpFile The name of the file with help
		 */
		protected HelpOpener(Context context, String helpFile) {
			this.context = context;
			// The intent is built once and reused on every click, so the help file is fixed at
			// construction.
			intent = new Intent(context, HelpActivity.class);
			intent.putExtra(INTENT_HELP_FILE, helpFile);
		}

		/**
		 * Opens specified help.
		 */
		protected void openHelp() {
			context.startActivity(intent);
		}

		@Override
		public void onClick(View view) {
			// Only the help link view opens help; clicks from other views are ignored.
			switch (view.getId()) {
			case R.id.help_link:
				openHelp();
				break;
			}
		}
	}

	/**
	 * Opens help activity with score table legend.
	 * @param context Context used for starting new activity
	 */
	protected static void openScoreTable(Context context) {
		Intent intent = new Intent(context, HelpActivity.class);
		intent.putExtra(INTENT_HELP_FILE, context.getString(R.string.help_score_table));
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.help_activity);

		findViewById(R.id.close).setOnClickListener(this);

		String helpFile = getIntent().getStringExtra(INTENT_HELP_FILE);

		WebView helpView = (WebView) findViewById(R.id.help_view);
		helpView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// The title is updated after every page load, including pages reached through links inside
		// the help.
		helpView.setWebViewClient(new HelpActivityClient());
		// The file name is appended to the asset root. A missing extra gives the string "null", so
		// the page would not be found.
		helpView.loadUrl("file:///android_asset/" + helpFile);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.close:
			finish();
			break;
		}
	}

	/**
	 * Web view client for help activity that sets activity title according to the currently
	 * visited help page.
	 */
	private class HelpActivityClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			setTitle(view.getTitle());
		}
	}
}
