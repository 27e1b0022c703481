package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import com.zalsavel.mangarock.android.viewer.app.PhotoViewer;

/**
 * PLAIN STAND-IN for the page renderer: draws the data source's current frame fitted into the
 * view. No zoom, scroll or tile rendering; every change just redraws.
 */
public class PhotoView extends View {
    private PhotoViewer.DataSource source;

    public PhotoView(Context context) {
        super(context);
    }

    public void setDataSource(PhotoViewer.DataSource source) {
        this.source = source;
        invalidate();
    }

    public void reloadAll() {
        invalidate();
    }

    /**
     * rel gives, for each slot around the current page, its offset before the change; the stand-in
     * keeps no slots and only redraws.
     */
    public void updatePreloadRange(int[] rel, int minOffset, int maxOffset) {
        invalidate();
    }

    public void refreshItem(int offset) {
        if (offset == 0) invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Tile frame = source == null ? null : source.getCurrentFrame();
        Bitmap bitmap = frame instanceof BitmapTile ? ((BitmapTile) frame).getBitmap() : null;
        if (bitmap == null || bitmap.isRecycled() || bitmap.getWidth() == 0) return;
        float scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        int width = (int) (bitmap.getWidth() * scale);
        int height = (int) (bitmap.getHeight() * scale);
        int left = (getWidth() - width) / 2;
        int top = (getHeight() - height) / 2;
        canvas.drawBitmap(bitmap, null, new Rect(left, top, left + width, top + height), null);
    }

    public static class Size {
        public int width;
        public int height;
    }
}
