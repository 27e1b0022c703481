/*
 * Shows one source's manga catalog as a cursor-backed list that can be filtered and searched.
 * refresh() runs SourceLoadTask, which resolves the source list and current source in the
 * background and queries the stored mangas. If nothing is saved yet for that source and country,
 * startLoading runs MangaListQueryTask, which fetches the list, queries again and offers a retry
 * dialog on failure. Search edits reach onQueryUpdated through SearchHandler, and closing the
 * filter panel saves FilterSettings and the chosen source before reloading. The tasks and UI
 * callbacks share the fields mangaSource, sourceList, query, needsReload and dataLoaded.
 */
package com.zalsavel.mangarock.android.app.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.zalsavel.mangarock.android.app.App;
import com.zalsavel.mangarock.android.app.R;
import com.zalsavel.mangarock.android.app.controls.MRSectionView;
import com.zalsavel.mangarock.android.app.screens.BaseMRFragmentActivity;
import com.zalsavel.mangarock.android.app.screens.BaseMRSlidingActivity;
import com.zalsavel.mangarock.android.app.screens.MangaInfoActivity;
import com.zalsavel.mangarock.android.lib.downloads.BackgroundService;
import com.zalsavel.mangarock.android.lib.model.MangaSource;
import com.zalsavel.mangarock.android.lib.tasks.SyncMangasTask;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.AndroidLogger;
import unnamed.AppLogger;
import unnamed.AppPreferences;
import unnamed.BaseTask;
import unnamed.ChapterRepository;
import unnamed.DataProvider;
import unnamed.FilterSettings;
import unnamed.MangaCursorAdapter;

public class MangaListFragment extends BaseMRDataFragment implements View.OnClickListener,
		AdapterView.OnItemClickListener, SearchView.OnCloseListener, SearchView.OnQueryTextListener,
		MangaFilterFragment.FilterListener {
	private static final String TAG = "MangaListFragment";

	/**
	 * Static so the static nested task classes can log without holding a fragment.
	 */
	static AppLogger log = AndroidLogger.getInstance();

	public static MangaListFragment newInstance() {
		return new MangaListFragment();
	}

	ListView listView;
	MRSectionView sectionView;
	TextView countView;

	MangaCursorAdapter adapter;
	/**
	 * Stays null until SourceLoadTask resolves it, and refreshSources and updateCountText do
	 * nothing while it is null.
	 */
	MangaSource mangaSource;
	/**
	 * Filled by the first SourceLoadTask and then reused, so later refreshes skip reading the
	 * store.
	 */
	List<MangaSource> sourceList;
	/**
	 * Set on first attach and after a source change, and cleared by onCursorLoaded. It decides
	 * whether refresh shows progress, whether a failed load empties the list and whether
	 * applyFilter schedules a sync.
	 */
	boolean needsReload;
	SearchView searchView;
	/**
	 * Created on the first showFilterDialog and then only shown or hidden, so the panel keeps its
	 * selections between openings.
	 */
	MangaFilterFragment filterFragment;
	AlertDialog errorDialog;

	/**
	 * Lets startLoading refuse a second list fetch while one is running; MangaListQueryTask sets
	 * it back to false.
	 */
	private AtomicBoolean loading = new AtomicBoolean(false);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.common_cursor_fragment,
				container, false);

		// Without this call the fragment never gets onCreateOptionsMenu, so the search and filter
		// actions would not appear.
		setHasOptionsMenu(true);

		listView = (ListView) view.findViewById(R.id.listView);
		listView.setOnItemClickListener(this);

		sectionView = (MRSectionView) view.findViewById(R.id.sectionView);
		sectionView.setListView(listView);

		countView = (TextView) view.findViewById(R.id.count);
		countView.setOnClickListener(this);
		// Built here because the dialog builder needs the attached activity.
		createErrorDialog();

		return view;
	}

	@Override
	public void onDestroyView() {
		BaseMRFragmentActivity activity = (BaseMRFragmentActivity) getActivity();
		// No removal is attempted while the activity finishes, because the fragment manager
		// discards the panel anyway.
		if (filterFragment != null && !activity.isFinishing()) {
			try {
				FragmentManager fm = activity.getSupportFragmentManager();
				FragmentTransaction transaction = fm.beginTransaction();
				transaction.remove(filterFragment);
				transaction.commit();
			} catch (IllegalStateException e) {
				log.warn(TAG, "Removing filter dialog failed: " + e.getMessage());
			}
		}

		// Puts back the sliding touch mode that showFilterDialog changed to 2.
		if (activity instanceof BaseMRSlidingActivity) {
			((BaseMRSlidingActivity) activity).setSlidingTouchMode(1);
		}
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Detaches the adapter's cursor so the list no longer holds the query result after the
		// fragment is gone.
		if (adapter != null) {
			adapter.changeCursor(null);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The adapter starts with no cursor, and rows appear only when onCursorLoaded supplies
		// one.
		adapter = new MangaCursorAdapter(getActivity(),
				R.layout.manga_row_item, null, 0);

		listView.setAdapter(adapter);
		sectionView.setSectionIndexer(adapter);
		// Makes the first refresh show progress, because the list is still empty.
		needsReload = true;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		getActivity().setTitle(R.string.actionbar_title_Catalog_All_Manga);
		// Removes items added by the activity or other fragments, so only this catalog's menu is
		// shown.
		menu.clear();
		inflater.inflate(R.menu.all_mangas_menu, menu);

		MenuItem mi = menu.findItem(R.id.action_search);
		searchView = (SearchView) mi.getActionView();
		searchView.setOnQueryTextListener(this);
		searchView.setOnCloseListener(this);

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case R.id.action_filter:
			// Filter and refresh are ignored until the first load has finished, but still count as
			// handled so super never sees them.
			if (dataLoaded) {
				showFilterDialog();
			}
			handled = true;
			break;
		case R.id.action_refresh:
			if (dataLoaded) {
				refreshSources();
			}
			handled = true;
			break;
		}
		if (!handled) {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	@Override
	public boolean onBackPressed() {
		// While the filter panel is visible, Back closes it and applies its choices instead of
		// leaving the screen.
		if (filterFragment != null && filterFragment.isVisible()) {
			applyFilter();
			return true;
		}
		return super.onBackPressed();
	}

	@Override
	public void onFilterClosed() {
		applyFilter();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (adapter != null && adapter.getCursor() != null) {
			Cursor cursor = adapter.getCursor();
			// The adapter's cursor is moved to the clicked row to read its _id and is then put
			// back, so the row binding still sees the position it expects. For example, a tap on
			// position 5 reads row 5's id.
			int previousPosition = cursor.getPosition();
			cursor.moveToPosition(position);

			BaseMRFragmentActivity activity = (BaseMRFragmentActivity) getActivity();
			activity.openActivity(MangaInfoActivity.class, new Serializable[] { "manga_id",
					cursor.getInt(cursor.getColumnIndex("_id")), "source_id",
					mangaSource.getId() });

			cursor.moveToPosition(previousPosition);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == countView) {
			// Tapping the count label scrolls to the top, but only when the list has rows.
			if (listView != null && adapter != null && adapter.getCount() > 0) {
				listView.setSelectionAfterHeaderView();
			}
		}
	}

	/**
	 * Hands a fresh cursor to the adapter, rebuilds the section index, marks the data as loaded
	 * and updates the label.
	 */
	public void onCursorLoaded(Cursor c) {
		log.debug("MRCursorLoader", "onLoadFinished");
		adapter.changeCursor(c);
		// The sort mode is read again on every load, so a filter change takes effect on the
		// next reload.
		adapter.setSortMode(FilterSettings.getSortMode());
		sectionView.refreshSections();
		needsReload = false;
		dataLoaded = true;
		updateCountText();
		updateView();
	}

	/**
	 * Keeps the previous rows unless a reload was required, such as after a source change, where
	 * rows of the old source would otherwise stay visible.
	 */
	public void onLoadFailed(Throwable throwable) {
		updateCountText();
		if (needsReload) {
			adapter.changeCursor(null);
		}
		updateView();
	}

	public void focusList() {
		listView.requestFocus();
	}

	@Override
	public void refresh() {
		super.refresh();

		// Background tasks can finish after the activity is gone, and this guard stops them from
		// starting new work.
		if (getActivity() == null || getActivity().isFinishing()
				|| isRemoving()) {
			return;
		}

		// Progress shows only on the first load or after a source change, so search edits reload
		// quietly.
		if (!dataLoaded || needsReload) {
			setProgressVisible(true);
		}

		// Null sourceList or mangaSource makes the task read them from the source store.
		new SourceLoadTask(this).execute(sourceList, mangaSource);
	}

	private void startLoading() {

		// A fetch already in flight, for example one started from the retry button, makes further
		// calls return at once.
		if (loading.get()) {
			return;
		}
		loading.set(true);

		// Retry comes from the error dialog, so any dialog still showing is closed before loading
		// again.
		if (errorDialog != null && errorDialog.isShowing()) {
			errorDialog.dismiss();
		}

		updateView();
		showProgress(0, R.string.manga_list_dialog_Loading_Manga_List, false);

		new MangaListQueryTask(this).execute(mangaSource);
	}

	// Applies the search text once typing has paused
	static class SearchHandler extends Handler {
		/**
		 * A weak reference keeps a queued message from holding a destroyed fragment in memory.
		 */
		WeakReference<MangaListFragment> fragmentRef;

		public SearchHandler(MangaListFragment ref) {
			fragmentRef = new WeakReference<MangaListFragment>(ref);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Drops the other pending search messages, so one query runs per batch. For
				// example, edits at 0, 100 and 150 ms queue messages for 200, 300 and 350 ms; the
				// 200 ms one runs and removes the rest.
				removeMessages(0);

				MangaListFragment fragment = fragmentRef != null ? fragmentRef
						.get() : null;

				if (fragment == null || fragment.getActivity() == null
						|| fragment.getActivity().isFinishing()) {
					return;
				}

				// Reads the search box as it is now rather than the text that queued the message,
				// so the latest edit is used.
				String searchText = fragment.searchView.getQuery().toString();
				fragment.onQueryUpdated(TextUtils.isEmpty(searchText) ? null
						: searchText);
				break;
			}
		}

	}

	SearchHandler searchHandler = new SearchHandler(this);
	/**
	 * Null means no search filter; the background tasks read it when they build the query.
	 */
	String query;

	@Override
	public void onQueryUpdated(String text) {
		super.onQueryUpdated(text);
		query = text;
		// Each query change runs a full SourceLoadTask with the new text.
		refresh();
	}

	public void refreshSources() {
		if (getActivity() == null || getActivity().isFinishing()
				|| mangaSource == null)
			return;

		showProgress(0, R.string.manga_list_dialog_Loading_Manga_List, false);
		// Syncs the current source from its last update time; on success SourceUpdateTask hides
		// progress and calls refresh to query again.
		new SourceUpdateTask(this).execute(mangaSource);
	}

	void showFilterDialog() {
		BaseMRFragmentActivity activity = (BaseMRFragmentActivity) getActivity();
		// The first opening seeds the panel from the saved FilterSettings and the already resolved
		// sources.
		if (filterFragment == null) {
			filterFragment = com.zalsavel.mangarock.android.app.fragments.MangaFilterFragment
					.newInstance(0);
			filterFragment.setMangaSource(mangaSource);
			filterFragment.setSources(sourceList);
			filterFragment.setStatusMode(FilterSettings.getStatusMode());
			filterFragment.setSortMode(FilterSettings.getSortMode());
			filterFragment.setCategories(FilterSettings.getCategories());
			filterFragment.setFilterListener(this);
			activity.addFragment(filterFragment, R.anim.slide_in_top, 0, false);
		} else {
			activity.showFragment(filterFragment, R.anim.slide_in_top, 0);
		}

		// Switches the sliding touch mode while the panel covers the list; applyFilter and
		// onDestroyView set it back to 1.
		if (activity instanceof BaseMRSlidingActivity) {
			((BaseMRSlidingActivity) activity).setSlidingTouchMode(2);
		}
	}

	void applyFilter() {
		BaseMRFragmentActivity activity = (BaseMRFragmentActivity) getActivity();

		activity.hideFragment(filterFragment, 0, R.anim.slide_out_top);

		// If no source is selected, nothing is applied and the panel is only hidden.
		MangaSource newSource = filterFragment.getSelectedSource();

		if (newSource != null) {
			// With no current source yet, the selection is adopted first, so the id comparison
			// below treats it as unchanged.
			if (mangaSource == null) {
				mangaSource = newSource;
			}

			if (newSource != null) {
				// A different id, such as 3 changing to 7, clears dataLoaded, sets needsReload and
				// saves the new source. refresh then shows progress and a sync is scheduled. With
				// the same id, only the filter settings are saved and the list reloads quietly.
				if (mangaSource.getId() != newSource.getId()) {
					dataLoaded = false;
					needsReload = true;
					AppPreferences.setMangaSource(newSource.getId());
				}
				FilterSettings.setStatusMode(filterFragment.getStatusMode());
				FilterSettings.setSortMode(filterFragment.getSortMode());
				FilterSettings.setCategories(filterFragment.getCategories());

				mangaSource = newSource;
				refresh();

				if (needsReload) {
					new SyncUpdateTask(this).execute();
				}
			}

			if (activity instanceof BaseMRSlidingActivity) {
				((BaseMRSlidingActivity) activity).setSlidingTouchMode(1);
			}
		}
	}

	/**
	 * Without a cursor the label shows only the source name. With no search it uses the total
	 * format, and during a search it uses the plural found format with the row count.
	 */
	private void updateCountText() {
		if (mangaSource == null) {
			return;
		}

		if (adapter == null || adapter.getCursor() == null) {
			countView.setText(mangaSource.getSourceName());
		} else {
			int numberOfManga = adapter.getCount();
			if (TextUtils.isEmpty(query)) {
				countView.setText(String
						.format(getResources().getString(R.string.manga_list_MangaSource_has_d_manga),
								mangaSource.getSourceName(), numberOfManga));
			} else {
				countView.setText(getResources().getQuantityString(
						R.plurals.manga_found_format, numberOfManga,
						mangaSource.getSourceName(), numberOfManga));
			}
		}
	}

	/**
	 * Built once and reused. MangaListQueryTask.onError shows it, and Retry calls startLoading
	 * again.
	 */
	private void createErrorDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(R.string.manga_list_loading_failed_content)
				.setTitle(R.string.manga_list_loading_failed_title);
		builder.setPositiveButton(R.string.common_Retry,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						startLoading();
					}
				});
		builder.setNegativeButton(R.string.common_Cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
		errorDialog = builder.create();
	}

	// Resolves the source list and current source, then queries the stored mangas
	static class SourceLoadTask extends BaseTask {

		public SourceLoadTask(MangaListFragment caller) {
			super(caller);
		}

		public List<MangaSource> sources;
		public MangaSource source;
		/**
		 * Set when nothing is stored for this source and country; the task then returns no cursor
		 * and handleCursor calls startLoading to fetch the list.
		 */
		boolean needsSync;

		public Cursor loadSourcesAndMangas(Object... params) throws Exception {
			sources = (List<MangaSource>) params[0];
			source = (MangaSource) params[1];
			MangaListFragment fragment = (MangaListFragment) getCaller();

			Cursor cursor = null;
			// Once the fragment or its activity is gone, the task does no query and the result is
			// null.
			if (fragment != null && fragment.getActivity() != null) {
				if (sources == null) {
					sources = ChapterRepository.getSourceStore().getAllMangaSources();
				}
				if (source == null) {
					source = ChapterRepository.getSourceStore().getCurrentMangaSource();
				}
				log.debug(TAG, "source = " + source.getSourceName());
				log.debug(TAG, "country = " + ChapterRepository.getCountry());
				log.debug(TAG, "status = " + FilterSettings.getStatusMode());
				log.debug(TAG, "sort = " + FilterSettings.getSortMode());
				log.debug(TAG, "query = " + fragment.query);
				needsSync = !ChapterRepository.getMangaDao().isMangaSaved(source.getId(),
						ChapterRepository.getCountry());

				cursor = needsSync ? null
						: ChapterRepository.getMangaDao().queryMangaByFilters(
								source,
								ChapterRepository.getCountry(),
								FilterSettings.getStatusMode(),
								FilterSettings.getCategories(),
								FilterSettings.getSortMode(),
								fragment.query);
			}

			return cursor;
		}

		@Override
		public Object runInBackground(Object... params) throws Exception {
			return loadSourcesAndMangas(params);
		}

		@Override
		public void onResult(Object result) {
			Cursor cursor = (Cursor) (result);
			handleCursor(cursor);
		}

		@Override
		public void beforeResult() {
			super.beforeResult();
			MangaListFragment fragment = (MangaListFragment) getCaller();

			if (fragment != null && fragment.getActivity() != null) {
				if (fragment.sourceList == null) {
					fragment.sourceList = sources;
				}
				fragment.mangaSource = source;
			}
		}

		public void handleCursor(Cursor cursor) {
			super.onResult(cursor);

			MangaListFragment fragment = (MangaListFragment) getCaller();
			if (fragment == null || fragment.getActivity() == null) {
				// The cursor is closed here because no adapter will take ownership of it.
				if (cursor != null) cursor.close();
				return;
			}

			if (needsSync) {
				fragment.startLoading();
			} else {
				fragment.onCursorLoaded(cursor);
			}
		}

		@Override
		public void onError(Throwable exception) {
			super.onError(exception);

			MangaListFragment fragment = (MangaListFragment) getCaller();
			if (fragment == null || fragment.getActivity() == null) {
				return;
			}

			// Hands the failure to onLoadFailed, which updates the label and may clear the list.
			fragment.onLoadFailed(exception);
		}
	}

	/**
	 * Syncs one source's mangas from its recorded last update time, then hides progress and
	 * refreshes the fragment.
	 */
	static class SourceUpdateTask extends BaseTask {

		public SourceUpdateTask(MangaListFragment caller) {
			super(caller);
		}

		public Void updateSource(Object... params) throws Exception {
			MangaSource source = (MangaSource) params[0];

			DataProvider.getInstance()
					.getMangaDao()
					.syncManga(ChapterRepository.getCountry(), source.getId(),
							source.getLastUpdate());

			return null;
		}

		@Override
		public Object runInBackground(Object... params) throws Exception {
			return updateSource(params);
		}

		@Override
		public void onResult(Object result) {
			onUpdated((Void) result);
		}

		public void onUpdated(Void result) {
			super.onResult(result);
			MangaListFragment fragment = (MangaListFragment) getCaller();

			if (fragment == null || fragment.getActivity() == null) {
				return;
			}

			fragment.hideLoading();
			fragment.refresh();
		}

		@Override
		public void onError(Throwable exception) {
			super.onError(exception);
			MangaListFragment fragment = (MangaListFragment) getCaller();
			if (fragment != null && fragment.getActivity() != null) {
				log.debug(exception.getMessage());
				// On failure only the progress is hidden; the list keeps its current rows.
				fragment.hideLoading();
			}
		}
	}

	@Override
	public boolean onClose() {
		if (!TextUtils.isEmpty(searchView.getQuery())) {
			// Clearing with submit set to true runs the change listener, so an active search is
			// dropped. Returning true tells SearchView the close has been handled.
			searchView.setQuery(null, true);
		}
		return true;
	}

	@Override
	public boolean onQueryTextSubmit(String submittedQuery) {
		((InputMethodManager) getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
				searchView.getWindowToken(), 0);

		focusList();
		return false;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// Empty text is turned into null so it compares equal to the no-search state.
		if (TextUtils.isEmpty(newText)) {
			newText = null;
		}

		// A search is scheduled only when the text differs from the last applied query. For
		// example, query "ab" with new text "ab" does nothing, and so does null with "".
		if ((query == null && newText != null)
				|| (query != null && !query.equals(newText))) {
			searchHandler.sendEmptyMessageDelayed(0, 200);
		}
		return true;
	}

	// Queries the mangas of a source, fetching the list first when nothing is stored yet
	static class MangaListQueryTask extends BaseTask {

		public MangaListQueryTask(MangaListFragment caller) {
			super(caller);
		}

		public Cursor queryMangas(Object... params) throws Exception {

			MangaListFragment fragment = (MangaListFragment) getCaller();
			if (fragment == null || fragment.getActivity() == null) {
				return null;
			}

			MangaSource source = (MangaSource) params[0];

			Cursor cursor = ChapterRepository.getMangaDao().queryMangaByFilters(
					source, ChapterRepository.getCountry(),
					FilterSettings.getStatusMode(), FilterSettings.getCategories(),
					FilterSettings.getSortMode(), fragment.query);

			// An empty or closed result means the source has no rows yet. getMangaBySource is
			// called with true to fetch them, and the query then runs again. The second result is
			// returned as it is, even if empty.
			if (cursor.isClosed() || cursor.getCount() <= 0) {
				if (!cursor.isClosed()) {
					cursor.close();
				}

				ChapterRepository.getMangaDao()
						.getMangaBySource(source, ChapterRepository.getCountry(),
								true);

				cursor = ChapterRepository.getMangaDao().queryMangaByFilters(source,
						ChapterRepository.getCountry(),
						FilterSettings.getStatusMode(),
						FilterSettings.getCategories(),
						FilterSettings.getSortMode(), fragment.query);
			}

			return cursor;
		}

		@Override
		public Object runInBackground(Object... params) throws Exception {
			return queryMangas(params);
		}

		@Override
		public void onResult(Object result) {
			Cursor cursor = (Cursor) (result);

			handleCursor(cursor);
		}

		public void handleCursor(Cursor cursor) {
			super.onResult(cursor);

			MangaListFragment fragment = (MangaListFragment) getCaller();
			if (fragment == null || fragment.getActivity() == null
					|| fragment.getActivity().isFinishing()) {
				if (cursor != null) cursor.close();
				return;
			}

			fragment.hideLoading();
			fragment.onCursorLoaded(cursor);
			// Cleared only after the cursor is in place, so a new fetch cannot start before the
			// previous result is shown.
			fragment.loading.set(false);
		}

		@Override
		public void onError(Throwable exception) {
			super.onError(exception);
			MangaListFragment fragment = (MangaListFragment) getCaller();
			if (fragment != null && fragment.getActivity() != null
					&& !fragment.getActivity().isFinishing()) {
				fragment.hideLoading();
				fragment.errorDialog.show();
				fragment.loading.set(false);
			}
		}
	}

	// Schedules a manga sync in the background service unless one is already queued
	static class SyncUpdateTask extends BaseTask {

		public SyncUpdateTask(MangaListFragment caller) {
			super(caller);
		}

		public Void syncLatestUpdates(Object... params) throws Exception {
			// When the task queue already holds pending work, nothing is added, so repeated source
			// changes do not stack sync tasks.
			if (!ChapterRepository.getTaskQueue().hasPendingTasks()) {
				SyncMangasTask syncTask = new SyncMangasTask();
				ChapterRepository.getTaskQueue().addScheduledTask(syncTask);

				// Starts the background service with the schedule action so it picks up the task
				// just queued.
				Intent intent = new Intent(App.getContext(), BackgroundService.class);
				intent.setAction("com.zalsavel.mangarock.android.lib.downloads.ACTION_SCHEDULE_TASK");
				App.getContext().startService(intent);
			}
			return null;
		}

		@Override
		public Object runInBackground(Object... params) throws Exception {
			return syncLatestUpdates(params);
		}

		@Override
		public void onError(Throwable exception) {
			super.onError(exception);
			log.warn("SyncLatestUpdate",
					"failed to sync latest update " + exception.getMessage());
		}

	}
}
