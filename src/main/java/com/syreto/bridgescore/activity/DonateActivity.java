package com.syreto.bridgescore.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.syreto.bridgescore.R;
import com.syreto.bridgescore.dialog.ConfirmationDialog;
import com.syreto.bridgescore.dialog.OnConfirmListener;

/**
 * Activity offering to donate by buying the donate application or to rate this application,
 * both on their store pages.
 */
public final class DonateActivity extends Activity implements View.OnClickListener, OnConfirmListener {
	/** Enum of all dialogs used in this activity. */
	private static enum DialogType {
		/** Dialog asking whether to donate again when the donate application is installed. */
		CONFIRM_DONATE_AGAIN,
		/** Alert telling that no application can open the store page. */
		DONATE_ERROR
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.donate);
		findViewById(R.id.donate_financially).setOnClickListener(this);
		findViewById(R.id.rate).setOnClickListener(this);
	}

	/**
	 * @param packageName Name of the package to look for
	 * @return True if the package is installed on this device
	 */
	private boolean isInstalled(String packageName) {
		try {
			getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Opens the store page of the package named by the given string, or shows an alert when no
	 * application can open it.
	 * @param packageKeyId Id of the string holding the package name
	 */
	private void openStorePage(int packageKeyId) {
		Uri uri = Uri.parse("market://details?id=" + getString(packageKeyId));
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, uri));
		} catch (ActivityNotFoundException e) {
			showDialog(DialogType.DONATE_ERROR.ordinal());
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.donate_financially:
			if (isInstalled(getString(R.string.app_key_donate))) {
				showDialog(DialogType.CONFIRM_DONATE_AGAIN.ordinal());
			} else {
				openStorePage(R.string.app_key_donate);
			}
			break;
		case R.id.rate:
			openStorePage(R.string.app_key_free);
			break;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (DialogType.values()[id]) {
		case CONFIRM_DONATE_AGAIN:
			String title = getString(R.string.confirm_donate_again_title);
			String message = getString(R.string.confirm_donate_again_message);
			dialog = new ConfirmationDialog(this, id, title, message, this);
			break;
		case DONATE_ERROR:
			dialog = new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.error)
				.setMessage(R.string.alert_donate_error_message)
				.setPositiveButton(R.string.ok, null)
				.create();
			break;
		}
		return dialog;
	}

	/** Opens the donate store page when the user confirms donating again. */
	@Override
	public void onConfirm(ConfirmationDialog dialog, int which, Bundle additional) {
		if (which == Dialog.BUTTON_POSITIVE) {
			openStorePage(R.string.app_key_donate);
		}
	}
}
