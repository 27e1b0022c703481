/*
 * Robolectric tests of the catalog list screen. Every test resets shared state and starts the test
 * server, then launches the main activity and reads the first fragment's count text and row names.
 * They cover the first list, debounced search, and the filter panel changing source and status and
 * queueing a sync. They also cover refresh, row taps leading to the manga and reader screens, and
 * the error dialog with retry. TestEnv.settle runs pending background and main-thread work between
 * steps, so assertions see finished loads.
 */
package com.zalsavel.mangarock.android.app.fragments;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zalsavel.mangarock.android.app.R;
import com.zalsavel.mangarock.android.app.screens.MainActivity;
import com.zalsavel.mangarock.android.app.screens.MangaInfoActivity;
import com.zalsavel.mangarock.android.lib.tasks.SyncMangasTask;
import com.zalsavel.mangarock.android.viewer.app.PhotoViewer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import testsupport.TestEnv;
import unnamed.AppPreferences;
import unnamed.ChapterRepository;
import unnamed.DatabaseFactory;
import unnamed.FilterSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MangaListFragmentTest {
	MainActivity activity;
	MangaListFragment fragment;

	@Before
	public void setUp() throws Exception {
		// Preferences and filters outlive a test, so each test starts from the same country,
		// status 0, sort 0 and no categories.
		TestEnv.reset();
		AppPreferences.setAppCountry("United States");
		FilterSettings.setStatusMode(0);
		FilterSettings.setSortMode(0);
		FilterSettings.setCategories(null);
	}

	void start() throws Exception {
		// setup() takes the activity through create, start and resume; settle lets the first load
		// finish before the fragment is read.
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestEnv.settle();
		// Relies on the list fragment being the first one the activity adds.
		fragment = (MangaListFragment) activity.getSupportFragmentManager().getFragments().get(0);
	}

	String count() {
		return fragment.countView.getText().toString();
	}

	/**
	 * Builds a fresh row view from the adapter, so rows can be read without the list being laid
	 * out.
	 */
	String row(int position) {
		return ((TextView) fragment.adapter.getView(position, null, fragment.listView)
				.findViewById(R.id.manga_name)).getText().toString();
	}

	@Test
	public void startDownloadsSourcesAndListsTheCurrentSource() throws Exception {
		TestEnv.server();
		start();
		assertEquals("All Manga", activity.getTitle().toString());
		assertEquals("Paper Lantern has 2 manga", count());
		assertEquals("Iron Harbor", row(0));
		assertEquals("Paper Moon Cafe", row(1));
		assertTrue(fragment.sectionView.isShown());
		// What the catalog screen shows, for the README's start command.
		System.out.println(activity.getTitle() + "\n" + count());
		for (int i = 0; i < fragment.adapter.getCount(); i++) {
			System.out.println("  " + row(i));
		}
	}

	@Test
	public void searchRunsOnceTypingPauses() throws Exception {
		TestEnv.server();
		start();
		// The second query replaces the first before any delay has passed, so only "Moon" should
		// be searched.
		fragment.searchView.setQuery("Moo", false);
		fragment.searchView.setQuery("Moon", false);
		// After 100 ms the search has not yet run, so the count text is still the plain listing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		TestEnv.settle();
		assertEquals("Paper Lantern has 2 manga", count());
		// At 250 ms after the last keystroke the search for "Moon" has run and matches one manga.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
		TestEnv.settle();
		assertEquals("Paper Lantern: 1 manga found", count());
		// A single letter also searches after the same pause and matches both manga, giving the
		// plural wording.
		fragment.searchView.setQuery("a", false);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
		TestEnv.settle();
		assertEquals("Paper Lantern: 2 mangas found", count());
	}

	@Test
	public void filterChangesSourceAndStatusAndQueuesSync() throws Exception {
		TestEnv.server();
		start();
		shadowOf(activity).clickMenuItem(R.id.action_filter);
		TestEnv.settle();
		MangaFilterFragment filter = fragment.filterFragment;
		assertTrue(filter.isVisible());
		// Five categories belong to the starting source.
		assertEquals(5, filter.categoryList.getCount());
		filter.sourceSpinner.setSelection(1);
		filter.statusSpinner.setSelection(2);
		TestEnv.settle();
		// Biblioteca Tinta's categories replace Paper Lantern's
		assertEquals(3, filter.categoryList.getCount());
		activity.findViewById(R.id.filter_close).performClick();
		TestEnv.settle();

		assertFalse(filter.isVisible());
		// Closing the panel writes the chosen spinner entries into the stored preferences.
		assertEquals(7, AppPreferences.getMangaSource());
		assertEquals(2, FilterSettings.getStatusMode());
		assertEquals("Biblioteca Tinta has 1 manga", count());
		assertEquals("Risa Loca", row(0));
		// A source change queues a sync task and starts the scheduling service with that action.
		assertTrue(ChapterRepository.getTaskQueue().getNextScheduledTask() instanceof SyncMangasTask);
		Intent service = shadowOf(activity.getApplication()).getNextStartedService();
		assertEquals("com.zalsavel.mangarock.android.lib.downloads.ACTION_SCHEDULE_TASK",
				service.getAction());

		// shown again, Back closes it and applies it instead of leaving the screen
		shadowOf(activity).clickMenuItem(R.id.action_filter);
		TestEnv.settle();
		assertTrue(filter.isVisible());
		activity.onBackPressed();
		TestEnv.settle();
		assertFalse(filter.isVisible());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void refreshSyncsTheSourceAndReloads() throws Exception {
		TestEnv.server();
		start();
		// Emptying the stored list and zeroing the last update forces the refresh to fetch from
		// the server again.
		DatabaseFactory.getDatabase(activity).getWritableDatabase().execSQL("DELETE FROM Manga");
		fragment.mangaSource.setLastUpdate(0);
		shadowOf(activity).clickMenuItem(R.id.action_refresh);
		TestEnv.settle();
		assertEquals("Paper Lantern has 2 manga", count());
	}

	@Test
	public void rowTapOpensTheMangaScreenAndCountTapScrollsToTop() throws Exception {
		TestEnv.server();
		start();
		// Position 1 is the second row; its intent carries that manga's id and its source id.
		fragment.listView.performItemClick(null, 1, 0);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(MangaInfoActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(102, intent.getIntExtra("manga_id", 0));
		assertEquals(4, intent.getIntExtra("source_id", 0));

		// the manga screen lists its chapters, and a chapter opens the reader on it
		MangaInfoActivity info = Robolectric.buildActivity(MangaInfoActivity.class, intent).setup().get();
		TestEnv.settle();
		assertEquals("Paper Moon Cafe", info.getTitle().toString());
		// The manga screen's content root holds the chapter list as its first child.
		ListView chapters = (ListView) ((ViewGroup) info.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(2, chapters.getCount());
		assertEquals("Closing", chapters.getItemAtPosition(1));
		chapters.performItemClick(null, 1, 0);
		intent = shadowOf(info).getNextStartedActivity();
		assertEquals(PhotoViewer.class.getName(), intent.getComponent().getClassName());
		assertEquals(102, intent.getIntExtra("manga_id", 0));
		assertEquals(1012, intent.getIntExtra("chapter_id", 0));
		assertEquals(4, intent.getIntExtra("source_id", 0));

		// Selecting the second row gives the count tap something to scroll back from; idle runs
		// the posted scroll.
		fragment.listView.setSelection(1);
		fragment.countView.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, fragment.listView.getSelectedItemPosition());
	}

	@Test
	public void failedLoadShowsErrorDialogAndRetryLoads() throws Exception {
		TestEnv.server();
		// Sources are fetched while the server is up; starting after it stops must still end on
		// the error dialog.
		ChapterRepository.getSourceStore().getAllMangaSources();
		TestEnv.stopServer();
		start();
		AlertDialog dialog = fragment.errorDialog;
		assertTrue(dialog.isShowing());

		TestEnv.server();
		// Retry with the server back closes the dialog and loads the list.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestEnv.settle();
		assertFalse(dialog.isShowing());
		assertEquals("Paper Lantern has 2 manga", count());
	}
}
