package com.syreto.bridgescore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.syreto.bridgescore.activity.DealEditActivity;
import com.syreto.bridgescore.activity.RubberActivity;
import com.syreto.bridgescore.activity.RubberEditActivity;
import com.syreto.bridgescore.activity.RubbersListActivity;
import com.syreto.bridgescore.database.DatabaseSQLite;
import com.syreto.bridgescore.mediator.MediatorImpl;
import com.syreto.bridgescore.model.Rubber;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.List;

/** Drives the app as a user does: from its launcher activity, through menus, lists and dialogs. */
public final class App {
	private App() {
	}

	/** Forgets the process-wide database and mediator, as a new process of the app would. */
	public static void restart() throws Exception {
		Object database = clear(DatabaseSQLite.class);
		if (database != null) {
			((DatabaseSQLite) database).close();
		}
		clear(MediatorImpl.class);
	}

	/** The rubbers as a new process of the app reads them from the database. */
	public static List<Rubber> storedRubbers() throws Exception {
		restart();
		return DatabaseSQLite.getInstance(RuntimeEnvironment.getApplication(), MediatorImpl.getInstance())
				.getRubbers();
	}

	private static Object clear(Class<?> type) throws Exception {
		Field field = type.getDeclaredField("instance");
		field.setAccessible(true);
		Object instance = field.get(null);
		field.set(null, null);
		return instance;
	}

	public static RubbersListActivity start() {
		return Robolectric.buildActivity(RubbersListActivity.class).setup().get();
	}

	/** Starts the activity that the given one asked for, checking its class. */
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started", intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void menu(Activity activity, int itemId) {
		shadowOf(activity).clickMenuItem(itemId);
		idle();
	}

	/** Long-presses a list row and returns its context menu dialog, whose items are menu items. */
	public static AlertDialog contextMenu(ListView list, int position) {
		idle();
		list.showContextMenuForChild(list.getChildAt(position));
		idle();
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	/** Long-presses a list row and picks the context menu item with the given id. */
	public static void contextMenu(ListView list, int position, int itemId) {
		ListView items = contextMenu(list, position).getListView();
		int index = indexOf(items.getAdapter(), itemId);
		items.performItemClick(items.getChildAt(index), index, items.getAdapter().getItemId(index));
		idle();
	}

	/** The item with the given id in a context menu dialog's list. */
	public static MenuItem contextItem(AlertDialog menu, int itemId) {
		Adapter items = menu.getListView().getAdapter();
		return (MenuItem) items.getItem(indexOf(items, itemId));
	}

	private static int indexOf(Adapter items, int itemId) {
		for (int i = 0; i < items.getCount(); i++) {
			if (((MenuItem) items.getItem(i)).getItemId() == itemId) {
				return i;
			}
		}
		throw new AssertionError("no context item " + itemId);
	}

	/** Adds a rubber with the given name through the options menu. */
	public static void addRubber(RubbersListActivity list, String name) {
		menu(list, R.id.add_rubber);
		RubberEditActivity edit = next(list, RubberEditActivity.class);
		((EditText) edit.findViewById(R.id.rubber_edit_name)).setText(name);
		click(edit, R.id.rubber_edit_ok);
	}

	/** Taps the rubber in the given row of the list. */
	public static RubberActivity openRubber(RubbersListActivity list, int position) {
		ListView rows = list.getListView();
		rows.performItemClick(rows.getChildAt(position), position, rows.getItemIdAtPosition(position));
		return next(list, RubberActivity.class);
	}

	/** Starts the app with a new rubber and opens it. */
	public static RubberActivity newRubber(String name) {
		RubbersListActivity list = start();
		addRubber(list, name);
		idle();
		return openRubber(list, 0);
	}

	/** Shows the given tab (0 score, 1 deals) and returns its activity. */
	public static Activity tab(RubberActivity rubber, int index) {
		rubber.getTabHost().setCurrentTab(index);
		idle();
		return rubber.getLocalActivityManager().getCurrentActivity();
	}

	/** Opens the deal form from the rubber's options menu, presses the given buttons and saves. */
	public static DealEditActivity addDeal(RubberActivity rubber, int... buttons) {
		menu(rubber, R.id.add_deal);
		DealEditActivity form = next(rubber, DealEditActivity.class);
		for (int button : buttons) {
			click(form, button);
		}
		click(form, R.id.deal_edit_save);
		return form;
	}

	/** Presses a button of the dialog shown last. */
	public static void answer(int button) {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
		idle();
	}

	/** The text of the TextView with the given id inside the parent. */
	public static String text(View parent, int viewId) {
		return ((TextView) parent.findViewById(viewId)).getText().toString();
	}

	public static String text(Activity activity, int viewId) {
		return text(activity.getWindow().getDecorView(), viewId);
	}

	public static void click(Activity activity, int viewId) {
		View view = activity.findViewById(viewId);
		view.performClick();
		idle();
	}
}
