/*
 * Reads the ids from the intent, shows an empty list and loads the manga on a background task
 * whose result fills the title and chapter rows; a tap passes the chapter's id on together with
 * both ids.
 */
package com.zalsavel.mangarock.android.app.screens;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zalsavel.mangarock.android.lib.model.MangaChapter;
import com.zalsavel.mangarock.android.lib.model.wrapper.MangaInfoWrapper;
import com.zalsavel.mangarock.android.viewer.app.PhotoViewer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import unnamed.BaseTask;
import unnamed.DataProvider;

/**
 * A manga's chapters, opened with the extras manga_id and source_id. A chapter opens the reader.
 */
public class MangaInfoActivity extends BaseMRFragmentActivity implements AdapterView.OnItemClickListener {

	int mangaId;
	int sourceId;
	ListView listView;
	List<MangaChapter> chapters = new ArrayList<MangaChapter>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing extra gives 0.
		mangaId = getIntent().getIntExtra("manga_id", 0);
		sourceId = getIntent().getIntExtra("source_id", 0);
		listView = new ListView(this);
		listView.setOnItemClickListener(this);
		setContentView(listView);
		// The arguments go in as manga id then source id, the order runInBackground reads them.
		new MangaInfoTask(this).execute(mangaId, sourceId);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The row position indexes chapters directly, since the titles were built from that list
		// in the same order; before the result arrives the list is empty and has no rows.
		openActivity(PhotoViewer.class, new Serializable[] { "manga_id", mangaId, "chapter_id",
				chapters.get(position).getId(), "source_id", sourceId });
	}

	/**
	 * Loads the manga with its chapters; getMangaInfo also stores them for the reader.
	 */
	static class MangaInfoTask extends BaseTask<MangaInfoActivity, Integer, Void, MangaInfoWrapper> {
		MangaInfoTask(MangaInfoActivity activity) {
			super(activity);
		}

		@Override
		public MangaInfoWrapper runInBackground(Integer... args) throws Exception {
			return DataProvider.getInstance().getMangaDao().getMangaInfo(args[0], args[1]);
		}

		@Override
		public void onResult(MangaInfoWrapper result) {
			MangaInfoActivity activity = getCaller();
			// A null caller means the activity is gone, and without a manga there is nothing to
			// show.
			if (activity == null || result.manga == null) {
				return;
			}
			activity.setTitle(result.manga.getName());
			activity.chapters = result.manga.getChapters();
			List<String> titles = new ArrayList<String>();
			for (MangaChapter chapter : activity.chapters) {
				titles.add(chapter.getTitle());
			}
			activity.listView.setAdapter(new ArrayAdapter<String>(activity,
					android.R.layout.simple_list_item_1, titles));
		}
	}
}
