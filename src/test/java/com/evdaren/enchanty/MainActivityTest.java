/*
 * Drives MainActivity under Robolectric the way a user would. Tests pick spinner entries through
 * their dropdown dialogs, type a table level and press calculate. They then check the result
 * screen, the dialogs, the sounds and the intents the menu starts. start sets up the activity and
 * the two spinner fields that every helper uses. calculate must finish its wait before any result
 * view is read, because the result arrives through AsyncTask's serial executor and then the main
 * looper.
 */
package com.evdaren.enchanty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Editable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyTypeface;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private MainActivity activity;
	/**
	 * spinner1 holds the materials and spinner2 holds the items.
	 */
	private Spinner materials, tools;

	@Before
	public void start() {
		// The host's part, as a phone's: it can play the app's two sounds.
		for (int raw : new int[] {R.raw.orb, R.raw.levelup}) {
			// Registers each raw sound's resource URI with the shadow MediaPlayer, at 500 ms long
			// and with no preparation delay, so the activity can prepare and play both sounds.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.evdaren.enchanty/" + raw),
					new ShadowMediaPlayer.MediaInfo(500, 0));
		}
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		materials = activity.findViewById(R.id.spinner1);
		tools = activity.findViewById(R.id.spinner2);
	}

	private AlertDialog pick(Spinner spinner, int position) {
		// A touch at (1, 1) opens the spinner's choices as an AlertDialog, which the next line
		// fetches.
		spinner.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0));
		AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(list.isShowing());
		list.getListView().performItemClick(null, position, position);
		// Idling the main looper runs the posted selection callbacks, so any change to the other
		// spinner and the sound have happened before the caller checks.
		shadowOf(Looper.getMainLooper()).idle();
		// Returns the dialog so a test can build rows from its adapter.
		return list;
	}

	private String selected(Spinner spinner) {
		return spinner.getSelectedItem().toString();
	}

	private void calculate(String level) throws InterruptedException {
		((TextView) activity.findViewById(R.id.editText1)).setText(level);
		activity.findViewById(R.id.button1).performClick();
		CountDownLatch done = new CountDownLatch(1);
		// SERIAL_EXECUTOR runs tasks one at a time in order, so this countDown runs only after any
		// task the click queued. The 60-second limit fails the test instead of hanging it.
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		assertTrue(done.await(60, TimeUnit.SECONDS));
		// The following idle delivers the task's result to the UI thread.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private boolean resultShown() {
		// Both layouts are checked, so a screen caught halfway through the switch counts as not
		// shown.
		return activity.findViewById(R.id.relativeLayout2).getVisibility() == View.VISIBLE
				&& activity.findViewById(R.id.relativeLayout1).getVisibility() == View.INVISIBLE;
	}

	private ListView results() {
		return activity.findViewById(R.id.listView1);
	}

	@Test
	public void startShowsTheInputScreenWithBothListsFilled() {
		assertEquals(activity.getString(R.string.calculator), activity.getTitle().toString());
		ShadowLegacyTypeface font = (ShadowLegacyTypeface) shadowOf(((TextView) activity.findViewById(R.id.textView5)).getTypeface());
		assertTrue(font.getFontDescription().getFamilyName().contains("volter_goldfish.ttf"));
		// 8 materials and 11 items, with the fishing rod at item position 10.
		assertEquals(8, materials.getAdapter().getCount());
		assertEquals(11, tools.getAdapter().getCount());
		// Builds that row straight from the adapter to check its label and its icon resource.
		View row = tools.getAdapter().getView(10, null, tools);
		assertEquals(activity.getString(R.string.fishingrod), ((TextView) row.findViewById(R.id.elements)).getText().toString());
		assertEquals(R.drawable.fishingrod, shadowOf(((ImageView) row.findViewById(R.id.icon)).getDrawable()).getCreatedFromResId());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.relativeLayout1).getVisibility());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.relativeLayout2).getVisibility());
	}

	@Test
	public void levelEntryKeepsATableLevelFromOneToThirty() {
		Editable level = ((TextView) activity.findViewById(R.id.editText1)).getEditableText();
		// The field refuses "0" and then "301", so typing 3, 0, 1 leaves "30" and the accepted
		// range runs from 1 to 30.
		level.append("0");
		assertEquals("", level.toString());
		level.append("3");
		level.append("0");
		assertEquals("30", level.toString());
		level.append("1");
		assertEquals("30", level.toString());
	}

	@Test
	public void pickingAMaterialMovesAToolThatDoesNotFit() {
		pick(tools, 2);
		assertEquals(activity.getString(R.string.bow), selected(tools));
		// Picking material 4, leather, changes the item from bow to chestplate and starts the orb
		// sound.
		View row = pick(materials, 4).getListView().getAdapter().getView(4, null, null);
		assertEquals(R.drawable.leather, shadowOf(((ImageView) row.findViewById(R.id.icon)).getDrawable()).getCreatedFromResId());
		assertEquals(activity.getString(R.string.leather), selected(materials));
		assertEquals(activity.getString(R.string.chestplate), selected(tools));
		assertTrue(activity.orbSound.isPlaying());
		// Materials 5, 7 and 3 move the item to sword, book and chestplate in turn.
		pick(materials, 5);
		assertEquals(activity.getString(R.string.sword), selected(tools));
		pick(materials, 7);
		assertEquals(activity.getString(R.string.book), selected(tools));
		pick(materials, 3);
		assertEquals(activity.getString(R.string.chestplate), selected(tools));
	}

	@Test
	public void pickingAToolMovesAMaterialThatDoesNotFit() {
		// Choosing the fishing rod, item 10, moves the material to wood, and items 4, 9 and 6 move
		// it to diamond, book and diamond.
		pick(tools, 10);
		assertEquals(activity.getString(R.string.wood), selected(materials));
		assertTrue(activity.orbSound.isPlaying());
		pick(tools, 4);
		assertEquals(activity.getString(R.string.diamond), selected(materials));
		pick(tools, 9);
		assertEquals(activity.getString(R.string.book), selected(materials));
		pick(tools, 6);
		assertEquals(activity.getString(R.string.diamond), selected(materials));
		// With leather selected, item 8 moves the material to diamond.
		pick(materials, 4);
		pick(tools, 8);
		assertEquals(activity.getString(R.string.diamond), selected(materials));
	}

	@Test
	public void calculateShowsTheItemAndItsEnchantmentsHighestFirst() throws InterruptedException {
		pick(tools, 8);
		// An empty level must not switch to the result screen.
		calculate("");
		assertFalse(resultShown());
		calculate("30");
		// A progress dialog was shown and was already dismissed by the time the results appear.
		assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && !d.isShowing()));
		assertTrue(resultShown());
		// Item 8 with diamond as the material gives the diamond sword title and icon.
		assertEquals(activity.getString(R.string.sword_diamond), ((TextView) activity.findViewById(R.id.textView5)).getText().toString());
		assertEquals(R.drawable.sword_diamond, shadowOf(((ImageView) activity.findViewById(R.id.imageView3)).getDrawable()).getCreatedFromResId());
		assertEquals(activity.getString(R.string.atlevel) + " 30", ((TextView) activity.findViewById(R.id.textView6)).getText().toString());
		assertTrue(activity.levelUpSound.isPlaying());
		// Starting at 100 lets the first row pass. Rows shown as "< 0.1%" count as 0, so they must
		// come last.
		float previous = 100;
		assertTrue(results().getAdapter().getCount() > 0);
		for (int i = 0; i < results().getAdapter().getCount(); i++) {
			String row = results().getAdapter().getItem(i).toString();
			assertTrue(row, row.matches("(Sharpness|Smite|Bane of Arthropods|Knockback|Fire Aspect|Looting|Unbreaking) [IV]+ (- \\d+\\.\\d%|< 0\\.1%)"));
			float chance = row.endsWith("< 0.1%") ? 0 : Float.parseFloat(row.replaceAll(".* - (.*)%", "$1"));
			assertTrue(chance <= previous);
			previous = chance;
		}
	}

	@Test
	public void aResultRowShowsItsDescriptionAndTheFirstOnlyOpensUntilThen() throws InterruptedException {
		calculate("20");
		// The first calculation opens a dialog titled with the top row's enchantment name, without
		// its numeral.
		AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
		String firstRow = results().getAdapter().getItem(0).toString();
		assertEquals(firstRow.replaceAll(" [IV]+ .*", ""), shadowOf(first).getTitle().toString());
		int last = results().getAdapter().getCount() - 1;
		String row = results().getAdapter().getItem(last).toString();
		results().performItemClick(null, last, last);
		AlertDialog desc = ShadowAlertDialog.getLatestAlertDialog();
		String name = row.replaceAll(" [IV]+ .*", "");
		assertEquals(name, shadowOf(desc).getTitle().toString());
		// The description's resource name is the lower-cased name with spaces removed plus
		// "_desc", so "Bane of Arthropods" becomes baneofarthropods_desc.
		int descId = activity.getResources().getIdentifier(name.toLowerCase().replace(" ", "") + "_desc", "string", activity.getPackageName());
		assertEquals(activity.getString(descId), shadowOf(desc).getMessage().toString());
		calculate("20");
		// After the user has opened a row, a later calculation must not open the first row's
		// dialog again, so the latest dialog is the progress dialog.
		assertSame(ProgressDialog.class, ShadowDialog.getLatestDialog().getClass());
	}

	@Test
	public void aLevelWithNoPossibleEnchantmentShowsAnEmptyList() throws InterruptedException {
		// A fishing rod at level 1 still switches to the result screen, with its name shown and no
		// rows.
		pick(tools, 10);
		calculate("1");
		assertTrue(resultShown());
		assertEquals(0, results().getAdapter().getCount());
		assertEquals(activity.getString(R.string.fishingrod), ((TextView) activity.findViewById(R.id.textView5)).getText().toString());
	}

	@Test
	public void backReturnsToTheInputScreen() throws InterruptedException {
		calculate("5");
		// button2 returns from the result screen to the input screen.
		activity.findViewById(R.id.button2).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.relativeLayout1).getVisibility());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.relativeLayout2).getVisibility());
	}

	@Test
	public void menuItemsOpenTheStore() {
		// items and uris are parallel arrays. Each menu item must start an ACTION_VIEW intent with
		// the store URI at the same index.
		int[] items = {R.id.rate, R.id.donate, R.id.more_apps};
		String[] uris = {"market://details?id=com.example.enchanty", "market://details?id=com.example.enchanty.pro",
				"market://search?q=pub:ExampleDev"};
		for (int i = 0; i < items.length; i++) {
			assertTrue(shadowOf(activity).clickMenuItem(items[i]));
			Intent intent = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, intent.getAction());
			assertEquals(uris[i], intent.getDataString());
		}
	}
}
