package com.draritro.quickreminders;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

/**
 * The launcher activity: shows the note editor with the note of the intent's "noteid" extra, or
 * an empty form when there is none.
 */
public class MainDrawerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction().add(android.R.id.content,
					NoteEditorFragment.newInstance(1, getIntent().getIntExtra("noteid", 0))).commit();
		}
	}

	/**
	 * A notification's tap intent reaches the open activity here (CLEAR_TOP | SINGLE_TOP), so
	 * the editor loads that note.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		((NoteEditorFragment) getFragmentManager().findFragmentById(android.R.id.content))
				.loadNote(intent.getIntExtra("noteid", 0));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_settings) {
			startActivity(new Intent(this, SettingsActivity.class));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
