package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.AlphabetIndexer;
import android.widget.ResourceCursorAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.zalsavel.mangarock.android.app.R;

/**
 * Lists the rows of MangaDao.queryMangaByFilters. Sorted by name (sort mode 0) the list has
 * alphabet sections; other sorts have none.
 */
public class MangaCursorAdapter extends ResourceCursorAdapter implements SectionIndexer {

    static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    AlphabetIndexer indexer;

    public MangaCursorAdapter(Context context, int layout, Cursor c, int flags) {
        super(context, layout, c, flags);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ((TextView) view.findViewById(R.id.manga_name)).setText(
                cursor.getString(cursor.getColumnIndex("name")));
        ((TextView) view.findViewById(R.id.manga_info)).setText(
                cursor.getString(cursor.getColumnIndex("author")));
    }

    /**
     * Takes the sort mode and indexes the current cursor, so it is called after each cursor change.
     */
    public void setSortMode(int sortMode) {
        Cursor cursor = getCursor();
        indexer = sortMode == 0 && cursor != null
                ? new AlphabetIndexer(cursor, cursor.getColumnIndex("name"), ALPHABET) : null;
    }

    @Override
    public Object[] getSections() {
        return indexer != null ? indexer.getSections() : new Object[0];
    }

    @Override
    public int getPositionForSection(int section) {
        return indexer != null ? indexer.getPositionForSection(section) : 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        return indexer != null ? indexer.getSectionForPosition(position) : 0;
    }
}
