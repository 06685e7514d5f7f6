/*
 * Robolectric tests that drive the app from its rubbers list to each screen's help page, to the
 * score table and to the donate screen, checking which activity or store intent each action
 * starts. Each test first calls App.restart, so singletons left by an earlier test cannot carry
 * over. checkHelp is the shared step: it builds the HelpActivity that the previous screen asked
 * for, fires the page-finished callback by hand, compares titles, reads the asset file and closes
 * the page, returning the HTML. The donate test covers the store page, the confirmation shown when
 * the donate package is installed, and the alert shown when no activity handles the intent.
 */
package com.syreto.bridgescore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.webkit.WebView;

import com.syreto.bridgescore.activity.DealEditActivity;
import com.syreto.bridgescore.activity.DonateActivity;
import com.syreto.bridgescore.activity.HelpActivity;
import com.syreto.bridgescore.activity.RubberActivity;
import com.syreto.bridgescore.activity.RubbersListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class HelpDonateTest {
	@Before
	public void setUp() throws Exception {
		App.restart();
	}

	/** Opens the help that the activity asked for and checks that it shows the page and closes. */
	private static String checkHelp(Activity from, String page) throws Exception {
		// App.next asserts that the pending intent names HelpActivity and builds the activity from
		// that same intent, so the help file extra reaches it.
		HelpActivity help = App.next(from, HelpActivity.class);
		WebView view = help.findViewById(R.id.help_view);
		String url = "file:///android_asset/" + page;
		assertEquals(url, shadowOf(view).getLastLoadedUrl());
		// What the host's WebView does when the page is loaded.
		shadowOf(view).getWebViewClient().onPageFinished(view, url);
		// Once the page has finished loading, the activity title is expected to equal the
		// WebView's title.
		assertEquals(view.getTitle(), help.getTitle().toString());
		String html;
		try (InputStream in = help.getAssets().open(page)) {
			html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		// The (?s) flag lets .* span line breaks, so a non-empty title element is found anywhere
		// in the file.
		assertTrue(page, html.matches("(?s).*<title>[^<]+</title>.*"));
		App.click(help, R.id.close);
		assertTrue(help.isFinishing());
		return html;
	}

	@Test
	public void eachScreenOpensItsHelpPage() throws Exception {
		RubbersListActivity list = App.start();
		App.menu(list, R.id.help);
		checkHelp(list, "help_rubbers_list.html");

		App.addRubber(list, "Club night");
		App.idle();
		RubberActivity rubber = App.openRubber(list, 0);
		App.menu(rubber, R.id.help);
		checkHelp(rubber, "help_rubber.html");
		// Tab 1 is the deals tab, and its help link opens the same page as the rubber's menu.
		Activity deals = App.tab(rubber, 1);
		App.click(deals, R.id.help_link);
		checkHelp(deals, "help_rubber.html");

		App.menu(rubber, R.id.add_deal);
		DealEditActivity form = App.next(rubber, DealEditActivity.class);
		App.menu(form, R.id.help);
		checkHelp(form, "help_deal_edit.html");
	}

	@Test
	public void scoreTableOpensTheTablePage() throws Exception {
		RubbersListActivity list = App.start();
		App.menu(list, R.id.score_table);
		String html = checkHelp(list, "help_score_table.html");
		assertTrue(html.contains("<title>Score table</title>"));
		assertTrue(html.contains("1500"));
	}

	private static void assertStorePage(String packageName) {
		// Each call consumes the next started intent, so calls must follow the clicks in the same
		// order.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("market://details?id=" + packageName, intent.getDataString());
	}

	@Test
	public void donateOpensTheStorePages() {
		RubbersListActivity list = App.start();
		App.menu(list, R.id.donate);
		DonateActivity donate = App.next(list, DonateActivity.class);
		String donatePackage = donate.getString(R.string.app_key_donate);
		// A fresh package manager has no donate package, so the first click goes straight to its
		// store page.
		App.click(donate, R.id.donate_financially);
		assertStorePage(donatePackage);
		App.click(donate, R.id.rate);
		// Rate opens this app's own store page, so app_key_free is expected to equal the package
		// name.
		assertStorePage(donate.getPackageName());

		PackageInfo installed = new PackageInfo();
		installed.packageName = donatePackage;
		// Registering the donate package makes isInstalled return true, so the next click shows
		// the confirmation dialog instead.
		shadowOf(donate.getPackageManager()).installPackage(installed);
		App.click(donate, R.id.donate_financially);
		// onConfirm acts only on BUTTON_POSITIVE, so the negative answer starts nothing.
		App.answer(Dialog.BUTTON_NEGATIVE);
		assertNull(shadowOf(donate).getNextStartedActivity());
		App.click(donate, R.id.donate_financially);
		App.answer(Dialog.BUTTON_POSITIVE);
		assertStorePage(donatePackage);

		// With activity checking on, an intent that no activity resolves makes startActivity throw
		// ActivityNotFoundException, which openStorePage turns into the DONATE_ERROR alert.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		App.click(donate, R.id.rate);
		AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(alert.isShowing());
		assertEquals(donate.getString(R.string.alert_donate_error_message), shadowOf(alert).getMessage().toString());
	}
}
