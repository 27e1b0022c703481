package com.zalsavel.mangarock.android.app.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * A bar of the list's sections drawn top to bottom. Touching a section scrolls the list to it. The
 * bar is hidden while the indexer has no sections.
 */
public class MRSectionView extends View {

	ListView listView;
	SectionIndexer sectionIndexer;
	Object[] sections = new Object[0];
	Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MRSectionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);
		setVisibility(GONE);
	}

	public void setListView(ListView listView) {
		this.listView = listView;
	}

	public void setSectionIndexer(SectionIndexer sectionIndexer) {
		this.sectionIndexer = sectionIndexer;
	}

	public void refreshSections() {
		sections = sectionIndexer.getSections();
		setVisibility(sections.length > 0 ? VISIBLE : GONE);
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A drag may leave the bar, so the section is kept within the first and the last.
		int section = (int) (event.getY() * sections.length / getHeight());
		section = Math.max(0, Math.min(sections.length - 1, section));
		listView.setSelection(sectionIndexer.getPositionForSection(section));
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float step = (float) getHeight() / sections.length;
		for (int i = 0; i < sections.length; i++) {
			canvas.drawText(sections[i].toString(), getWidth() / 2f, step * i + step / 2
					+ paint.getTextSize() / 2, paint);
		}
	}
}
