/*
 * Drives the editor as a user would, through the helpers of EditorTestCase: typing, taps, menu
 * items and intents. Each test then checks the stored row, the posted notification, toasts and
 * which views are shown. NoteEditorFragment.noteId holds the id of the note on screen and is 0
 * when the form is empty. The preferences test writes myApplication.preferences before it builds a
 * fresh activity, because the editor reads them when it starts.
 */
package com.draritro.quickreminders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;

public class NoteEditorTest extends EditorTestCase {

	/**
	 * Asks the Robolectric shadow which drawable resource the icon view was created from, so it
	 * can be compared with R.drawable ids.
	 */
	private int shownIcon() {
		return shadowOf(((ImageView) activity.findViewById(R.id.imgselectIcons)).getDrawable())
				.getCreatedFromResId();
	}

	private boolean checked(int id) {
		return ((CheckBox) activity.findViewById(id)).isChecked();
	}

	private int visibility(int id) {
		return activity.findViewById(id).getVisibility();
	}

	/** Also the README's start example: writes the screen to target/screen.png. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	@Config(qualifiers = "w360dp-h640dp-mdpi")
	public void startShowsEmptyEditor() throws Exception {
		assertTrue(activity.getFragmentManager().findFragmentById(android.R.id.content) instanceof NoteEditorFragment);
		assertEquals("", field(R.id.txtNewNoteTitle).getText().toString());
		assertEquals("", field(R.id.txtNewNoteText).getText().toString());
		assertEquals(R.drawable.icon_select, shownIcon());
		assertFalse(checked(R.id.chkNewIsPersistant));
		assertTrue(checked(R.id.chkShowActionButtons));
		assertEquals(View.GONE, visibility(R.id.btnDelete));

		// With the 360x640 dp mdpi qualifiers the density is 1, so the bitmap is 360 by 640
		// pixels; NATIVE graphics mode makes the draw produce real pixels.
		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// FileOutputStream throws if the target directory does not exist in the working directory.
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	@Test
	public void notifySavesTheNoteAndPostsItsNotification() {
		int noteId = notifyNote("Milk", "Buy two litres");

		// Column 0 of row() is flag; Notify sets it to "notified".
		assertEquals("notified", row(noteId).getString(0));
		assertEquals("Note saved", ShadowToast.getTextOfLatestToast());
		Notification notification = posted(noteId);
		assertEquals("Milk", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Buy two litres", notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
		// The summary is a timestamp with a four-digit year and two-digit month, day, hour and
		// minute, without seconds.
		assertTrue(notification.extras.getCharSequence(Notification.EXTRA_SUMMARY_TEXT).toString()
				.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
		// With no icon picked, the default small icon is icon_25.
		assertEquals(R.drawable.icon_25, notification.getSmallIcon().getResId());
		assertNotNull(notification.getLargeIcon());
		assertEquals(3, notification.actions.length);
		assertEquals("Snooze", notification.actions[0].title);
		assertEquals("Read", notification.actions[1].title);
		assertEquals("Delete", notification.actions[2].title);
		// Masking both flags checks that auto-cancel is set and ongoing is not, as the note isn't
		// persistent.
		assertEquals(Notification.FLAG_AUTO_CANCEL, notification.flags & (Notification.FLAG_AUTO_CANCEL | Notification.FLAG_ONGOING_EVENT));
		assertNotNull(notification.deleteIntent);
		assertEquals(View.VISIBLE, visibility(R.id.btnNew));
		assertEquals(View.VISIBLE, visibility(R.id.btnDelete));
	}

	@Test
	public void emptyTitleIsFlaggedAndEmptyTextTakesTheTitle() {
		notifyNote("", "Text without a title");
		assertEquals("Please enter a title", field(R.id.txtNewNoteTitle).getError().toString());
		// A failed check saves nothing, so the id stays 0 and no notification is posted.
		assertEquals(0, NoteEditorFragment.noteId);
		assertTrue(shadowOf(notificationManager).getAllNotifications().isEmpty());

		int noteId = notifyNote("Call Ann", "");
		// Column 2 is notetext: an empty text is stored as the title.
		assertEquals("Call Ann", row(noteId).getString(2));
		assertEquals("Call Ann", posted(noteId).extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
	}

	@Test
	public void notifyAgainUpdatesTheSameNote() {
		int noteId = notifyNote("Milk", "Buy milk");
		// The recreated activity still edits the same note, so the second Notify updates it
		// instead of inserting.
		controller.recreate();
		activity = controller.get();
		assertEquals(noteId, notifyNote("Bread", "Buy bread"));

		assertEquals("Bread", row(noteId).getString(1));
		// noteId + 1 is the id a new insert would get next, so a missing row shows nothing was
		// inserted.
		assertNull(row(noteId + 1));
		// The update re-posts under the same note id, replacing the earlier notification.
		assertEquals(1, shadowOf(notificationManager).getAllNotifications().size());
		assertEquals("Bread", posted(noteId).extras.getString(Notification.EXTRA_TITLE));
	}

	@Test
	public void notificationTapOpensItsNote() {
		click(R.id.chkIsExpandable);
		click(R.id.viewPersistant);
		int noteId = notifyNote("Milk", "Buy milk");
		// The tap intent carries the note id; clearing the form first lets the reload below be
		// seen.
		Intent tap = shadowOf(posted(noteId).contentIntent).getSavedIntent();
		click(R.id.btnNew);

		// Reaches onNewIntent of the open activity, which loads the note into the existing
		// fragment.
		controller.newIntent(tap);
		assertEquals("Milk", field(R.id.txtNewNoteTitle).getText().toString());
		assertEquals("Buy milk", field(R.id.txtNewNoteText).getText().toString());
		assertTrue(checked(R.id.chkNewIsPersistant));
		assertEquals(R.drawable.icon_25_big, shownIcon());

		// A fresh activity from the same intent loads the note through onCreate instead.
		activity = Robolectric.buildActivity(MainDrawerActivity.class, tap).setup().get();
		assertEquals("Buy milk", field(R.id.txtNewNoteText).getText().toString());
		assertEquals(View.VISIBLE, visibility(R.id.btnDelete));
	}

	@Test
	public void newClearsTheForm() {
		notifyNote("Milk", "Buy milk");
		click(R.id.btnNew);

		assertEquals(0, NoteEditorFragment.noteId);
		assertEquals("", field(R.id.txtNewNoteTitle).getText().toString());
		assertEquals("", field(R.id.txtNewNoteText).getText().toString());
		assertEquals(R.drawable.icon_select, shownIcon());
		assertEquals(View.GONE, visibility(R.id.btnNew));
	}

	@Test
	public void deleteRemovesTheNoteAndItsNotification() {
		int noteId = notifyNote("Milk", "Buy milk");
		click(R.id.btnDelete);

		assertNull(posted(noteId));
		assertNull(row(noteId));
		assertEquals("Note deleted", ShadowToast.getTextOfLatestToast());
		assertEquals("", field(R.id.txtNewNoteTitle).getText().toString());
		assertEquals(View.GONE, visibility(R.id.btnDelete));
	}

	@Test
	public void optionRowsToggleTheirCheckboxesAndPersistentStaysOngoing() {
		click(R.id.viewPersistant);
		click(R.id.viewExpandable);
		click(R.id.viewShowActionButton);
		assertTrue(checked(R.id.chkNewIsPersistant));
		assertTrue(checked(R.id.chkIsExpandable));
		assertFalse(checked(R.id.chkShowActionButtons));

		int flags = posted(notifyNote("Pills", "Take pills")).flags;
		assertEquals(Notification.FLAG_ONGOING_EVENT, flags & (Notification.FLAG_AUTO_CANCEL | Notification.FLAG_ONGOING_EVENT));
	}

	@Test
	public void pickedIconIsShownSavedAndPostedAndEveryIconMapsBack() {
		click(R.id.imgselectIcons);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		GridView grid = (GridView) shadowOf(dialog).getView();
		assertEquals(76, grid.getAdapter().getCount());
		// Grid position 4 is the fifth item, icon 5; the picker shows its big variant.
		grid.performItemClick(null, 4, 4);
		assertFalse(dialog.isShowing());
		assertEquals(R.drawable.icon_5_big, shownIcon());

		int noteId = notifyNote("Milk", "Buy milk");
		// Columns 3 and 4 store indexes: 5 maps to icon_5 and 5 + 76 = 81 to icon_5_big.
		assertEquals(R.drawable.icon_5, Utils.getIconResource(row(noteId).getInt(3)));
		assertEquals(R.drawable.icon_5_big, Utils.getIconResource(row(noteId).getInt(4)));
		assertEquals(R.drawable.icon_5, posted(noteId).getSmallIcon().getResId());
		click(R.id.btnNew);
		controller.newIntent(new Intent().putExtra("noteid", noteId));
		assertEquals(R.drawable.icon_5_big, shownIcon());

		// Each of the 152 drawables has an index of its own, which maps back to it.
		java.util.Set<Integer> indexes = new java.util.HashSet<Integer>();
		// 76 small and 76 big names make 152 drawables; the set catches any two sharing an index,
		// and the round trip catches any that map back wrongly.
		for (int n = 1; n <= 76; n++) {
			for (String name : new String[] { "icon_" + n, "icon_" + n + "_big" }) {
				int resource = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
				assertTrue(indexes.add(Utils.getIconIndex(resource)));
				assertEquals(name, resource, Utils.getIconResource(Utils.getIconIndex(resource)));
			}
		}
	}

	@Test
	public void settingsItemOpensTheEightPreferences() {
		// The settings menu item starts SettingsActivity; the recorded intent is then used to
		// build that activity.
		shadowOf(activity).clickMenuItem(R.id.action_settings);
		Intent started = shadowOf(activity).getNextStartedActivity();
		PreferenceActivity settings = (PreferenceActivity) Robolectric.buildActivity(SettingsActivity.class, started).setup().get();

		String[] keys = { "isPlayTone", "isVibrate", "hidestatusicon", "actionbuttons", "isWakeup", "closeapp", "persistant", "keyboard" };
		boolean[] defaults = { true, true, false, true, true, false, false, true };
		assertEquals(8, settings.getPreferenceScreen().getPreferenceCount());
		for (int i = 0; i < keys.length; i++) {
			// Each key is a checkbox preference whose default state must match the list above, in
			// the same order.
			assertEquals(keys[i], defaults[i], ((CheckBoxPreference) settings.findPreference(keys[i])).isChecked());
		}
	}

	@Test
	public void preferencesChangeTheNotificationAndTheForm() {
		// apply() updates the in-memory preferences at once, so the activity built next already
		// reads the new values.
		myApplication.preferences.edit().putBoolean("actionbuttons", false)
				.putBoolean("hidestatusicon", true).putBoolean("closeapp", true)
				.putBoolean("persistant", true).putBoolean("isVibrate", false).apply();
		// A new activity is needed because the one from launch() filled its form before the
		// change.
		activity = Robolectric.buildActivity(MainDrawerActivity.class).setup().get();
		assertFalse(checked(R.id.chkShowActionButtons));
		assertTrue(checked(R.id.chkNewIsPersistant));

		Notification notification = posted(notifyNote("Milk", "Buy milk"));
		// With actionbuttons off, no actions are attached; hidestatusicon swaps in the transparent
		// small icon, isVibrate off leaves no vibrate pattern, and closeapp finishes the activity
		// after Notify.
		assertNull(notification.actions);
		assertEquals(R.drawable.fulltransparent, notification.getSmallIcon().getResId());
		assertNull(notification.vibrate);
		assertTrue(activity.isFinishing());
	}
}
