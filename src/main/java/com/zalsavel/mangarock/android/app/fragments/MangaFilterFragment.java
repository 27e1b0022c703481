/*
 * Builds the filter panel from values handed in through the setters, which must all be set before
 * the view is created, because onCreateView reads sources and mangaSource without null checks.
 * Picking another source in the spinner swaps the category list for that source's categories. The
 * close button only tells the listener, which then reads the chosen values through the getters
 * while the view still exists.
 */
package com.zalsavel.mangarock.android.app.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import com.zalsavel.mangarock.android.app.R;
import com.zalsavel.mangarock.android.lib.model.MangaSource;

import java.util.ArrayList;
import java.util.List;

import unnamed.SourceCategoryMap;

/**
 * Filter panel over the manga list: source, status, sort and the source's categories. The setters
 * give the current filter before the panel is shown; the getters read the panel's choices.
 */
public class MangaFilterFragment extends Fragment implements View.OnClickListener,
		AdapterView.OnItemSelectedListener {

	/**
	 * Called when the close button is tapped; the panel applies nothing itself.
	 */
	public interface FilterListener {
		void onFilterClosed();
	}

	public static MangaFilterFragment newInstance(int type) {
		MangaFilterFragment f = new MangaFilterFragment();
		Bundle args = new Bundle();
		args.putInt("type", type);
		f.setArguments(args);
		return f;
	}

	MangaSource mangaSource;
	List<MangaSource> sources;
	int statusMode;
	int sortMode;
	List<String> categories;
	FilterListener filterListener;

	Spinner sourceSpinner;
	Spinner statusSpinner;
	Spinner sortSpinner;
	ListView categoryList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.manga_filter_fragment, container, false);

		// The current source is matched by id and replaced by the list's own instance.
		List<String> names = new ArrayList<String>();
		for (MangaSource source : sources) {
			names.add(source.getSourceName());
			if (source.getId() == mangaSource.getId()) {
				mangaSource = source;
			}
		}
		sourceSpinner = (Spinner) view.findViewById(R.id.filter_source);
		sourceSpinner.setAdapter(new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_spinner_item, names));
		// indexOf compares with equals, which MangaSource does not override, so the position is
		// found only because the loop above swapped in the list's own instance.
		sourceSpinner.setSelection(sources.indexOf(mangaSource));
		// The listener is set after the selection, so when the spinner reports its first
		// selection, onItemSelected sees the same instance and keeps the preset categories.
		sourceSpinner.setOnItemSelectedListener(this);

		statusSpinner = (Spinner) view.findViewById(R.id.filter_status);
		// Status and sort modes are used directly as spinner positions, so they count from 0 in
		// the order of the layout's entries, and the getters return them the same way.
		statusSpinner.setSelection(statusMode);
		sortSpinner = (Spinner) view.findViewById(R.id.filter_sort);
		sortSpinner.setSelection(sortMode);

		categoryList = (ListView) view.findViewById(R.id.filter_categories);
		showCategories(mangaSource, categories);

		view.findViewById(R.id.filter_close).setOnClickListener(this);
		return view;
	}

	// Lists the source's categories, checking the chosen ones
	void showCategories(MangaSource source, List<String> checked) {
		List<String> names = new ArrayList<String>();
		for (SourceCategoryMap category : source.getCategoryMap()) {
			names.add(category.getCategory());
		}
		categoryList.setAdapter(new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_list_item_multiple_choice, names));
		for (int i = 0; i < names.size(); i++) {
			// Categories are matched by name; a null list leaves every row unchecked.
			categoryList.setItemChecked(i, checked != null && checked.contains(names.get(i)));
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Another source has other categories, so the choice starts empty.
		MangaSource source = sources.get(position);
		// A reference comparison is enough here because onCreateView swapped mangaSource for the
		// list's own instance.
		if (source != mangaSource) {
			mangaSource = source;
			showCategories(source, null);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public void onClick(View v) {
		// filterListener must be set before the button can be tapped.
		filterListener.onFilterClosed();
	}

	public void setMangaSource(MangaSource mangaSource) {
		this.mangaSource = mangaSource;
	}

	public void setSources(List<MangaSource> sources) {
		this.sources = sources;
	}

	public void setStatusMode(int statusMode) {
		this.statusMode = statusMode;
	}

	public void setSortMode(int sortMode) {
		this.sortMode = sortMode;
	}

	public void setCategories(List<String> categories) {
		this.categories = categories;
	}

	public void setFilterListener(FilterListener filterListener) {
		this.filterListener = filterListener;
	}

	/**
	 * Reads the spinner, so it works only after onCreateView.
	 */
	public MangaSource getSelectedSource() {
		return sources.get(sourceSpinner.getSelectedItemPosition());
	}

	public int getStatusMode() {
		return statusSpinner.getSelectedItemPosition();
	}

	public int getSortMode() {
		return sortSpinner.getSelectedItemPosition();
	}

	/**
	 * The checked categories, or null when none is checked.
	 */
	public List<String> getCategories() {
		// Walks every row and keeps the checked ones; for example, with rows A, B and C and with A
		// and C checked, the result is [A, C].
		List<String> checked = new ArrayList<String>();
		SparseBooleanArray positions = categoryList.getCheckedItemPositions();
		for (int i = 0; i < categoryList.getCount(); i++) {
			if (positions.get(i)) {
				checked.add((String) categoryList.getItemAtPosition(i));
			}
		}
		// Returns null rather than an empty list, the same form showCategories takes for no
		// choice.
		return checked.isEmpty() ? null : checked;
	}
}
