/*
 * Supplies a page viewer with the pages around its current position. It builds a list of page
 * entries from paths, with an optional ad item at the front, and tracks a current index that can
 * be read forward or reversed. For each item in a load range of up to seven around that index it
 * keeps an ImageState. updateImageRequest walks the fixed preloadSteps order and leaves at most
 * one screennail or full-image decode running on the executor, cancelling the rest. Task callbacks
 * post results to the handler, which stores them and pushes the current page into the BitmapCache.
 * Frames and requests stay empty until resume sets active, and pause cancels and drops all state.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapRegionDecoder;
import android.os.Handler;
import android.os.Message;

import com.zalsavel.mangarock.android.viewer.app.PhotoViewer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class PhotoDataAdapter implements PhotoViewer.DataSource {
    private static final String TAG = "MrPhotoDataAdapter";

    /**
     * Sizes lastIds and lastKeys and sets the reach of preloadSteps and releaseDistantTasks to
     * offsets up to ±6 from the current index.
     */
    private static final int IMAGE_TASK_LIMIT = 7;

    /**
     * Width of the load range, with 7 / 2 = 3 slots on each side of the current index;
     * refreshLoadedPhotos indexes lastIds and lastKeys by it, which works because both arrays are
     * IMAGE_TASK_LIMIT long and the two constants are equal.
     */
    private static final int MIN_LOAD_COUNT = 7;

    /**
     * Task types compared in startImageTask; IMAGE_FRAME is also passed to PhotoItem.createJob.
     */
    private static final int IMAGE_FRAME = 1;
    private static final int IMAGE_FULL = 2;

    /**
     * Message codes dispatched by the handler built in the constructor; any other code throws
     * AssertionError there.
     */
    private static final int MSG_UPDATE_CURSOR = 1;
    private static final int MSG_INIT_CURSOR = 2;
    private static final int MSG_RUN_OBJECT = 3;
    private static final int MSG_UPDATE_IMAGE_REQUESTS = 4;
    private static final int MSG_PHOTO_ENTRY_CHANGED = 5;

    /**
     * Holds items in list order, and getPhotoItemWithDirection maps reading indexes onto it; it is
     * also the lock for changes to the list.
     */
    private ArrayList<PhotoItem> photos;
    /**
     * Maps a PhotoEntry path, or another item's index key, to its position in photos in list
     * order, not reading order.
     */
    private Map<String, Integer> indexByKey;

    private final boolean hasAdItem;

    /**
     * When false, reading index i maps to list position photoCount - i - 1.
     */
    private boolean forward = true;

    private final PhotoView view;
    private PhotoViewer viewer;
    private final TaskExecutor executor;
    /**
     * When false, updateImageRequest skips every IMAGE_FULL step.
     */
    private boolean fullImageAllowed;
    private PhotoDataListener listener;
    private ViewerOptions sizeSpec;
    /**
     * Set by resume and cleared by pause; while false no frames are served and no tasks are
     * started.
     */
    private boolean active;
    private final BitmapCache bitmapCache;
    /**
     * Passed to every PhotoEntry created in loadPhotos and replaced by reloadPhotos.
     */
    private long generation;

    /**
     * loadPhotos sets this window to the whole list, so getLoadedPhoto and getPhotoItemAt are
     * bounded only by the item count.
     */
    private int windowStart = 0;
    private int windowEnd = 0;

    /**
     * After syncImageStates it holds one entry per key in the load range; other keys are cancelled
     * and removed.
     */
    private HashMap<PhotoKey, ImageState> imageStates;
    /**
     * Half-open range of reading indexes whose images may be loaded, computed by updateLoadRange.
     */
    private int loadStart = 0;
    private int loadEnd = 0;
    /**
     * Snapshot of ids and keys at offsets -3..+3 from the last refreshLoadedPhotos, with slot 3
     * the current page; filling lastIds with -1 forces the next refresh to report a change.
     */
    private final long[] lastIds;
    private final PhotoKey[] lastKeys;

    private long pendingId = -1;
    private int photoCount = 0;
    private int focusIndex = 0;

    /**
     * Reading index of the current page; updateImageRequest stops unless the item there still has
     * currentKey.
     */
    private int currentIndex;
    private PhotoKey currentKey;
    private PhotoKey previousKey = null;

    /**
     * Collects decode tasks of frames near the current index, rebuilt by releaseDistantTasks.
     */
    private final DecodeTask.Pool bitmapPool;
    /**
     * Decode results, update requests and entry changes are all handled here, so ImageState is
     * changed on this handler's thread.
     */
    private final Handler handler;

    private AppLogger logger;

    public PhotoDataAdapter(PhotoViewer viewer, PhotoView view,
            long generation, List<String> paths, List<String> captions, int internalIndex, ViewerOptions sizeSpec, boolean hasAdItem) {
        logger = AndroidLogger.getInstance();
        this.imageStates = new HashMap<PhotoKey, ImageState>();
        this.bitmapCache = new BitmapCache();
        this.photos = new ArrayList<PhotoItem>();
        this.indexByKey = new HashMap<String, Integer>();
        this.lastIds = new long[IMAGE_TASK_LIMIT];
        this.lastKeys = new PhotoKey[IMAGE_TASK_LIMIT];

        this.hasAdItem = hasAdItem;
        this.view = Checks.notNull(view);
        this.viewer = viewer;
        executor = viewer.getExecutor();
        fullImageAllowed = true;
        this.sizeSpec = sizeSpec;
        this.generation = generation;
        // loadPhotos fills photos and indexByKey and clamps the start index, so it has to run
        // before currentKey is read.
        currentIndex = loadPhotos(paths, captions, internalIndex);
        currentKey = Checks.notNull(photos.get(currentIndex).getKey());
        // -1 matches no real id, so the first refreshLoadedPhotos counts every slot as changed.
        Arrays.fill(lastIds, -1);
        bitmapPool = new DecodeTask.Pool(viewer.getContext());
        handler = new ViewerHandler(viewer.getContext()) {
            @Override
            public void handleMessage(Message message) {
                switch (message.what) {
                    case MSG_UPDATE_CURSOR : {
                        if (listener != null) listener.onPhotosChanged();
                        break;
                    }
                    case MSG_INIT_CURSOR : {
                        if (listener != null) listener.onLoadingChanged(false);
                        break;
                    }
                    // Runs a FullImageCallback or ScreennailCallback posted from the executor,
                    // moving result handling onto the handler's thread.
                    case MSG_RUN_OBJECT: {
                        ((Runnable) message.obj).run();
                        break;
                    }
                    case MSG_UPDATE_IMAGE_REQUESTS: {
                        updateImageRequest();
                        break;
                    }
                    // obj is the path from onRequestComplete; the item at its list position is
                    // reset, a PhotoEntry is marked dirty, and new image requests follow.
                    case MSG_PHOTO_ENTRY_CHANGED: {
                          if (message.obj == null) {
                              logger.warn(TAG, "Null obj in messsage!!!");
                          } else if (indexByKey == null) {
                              logger.warn(TAG, "Null index!!!");
                          } else if (indexByKey.get(message.obj) == null ) {
                              logger.warn(TAG, "Null mapping!!!");
                          } else {
                              synchronized (photos) {
                                  // clearPhotos empties the list but leaves indexByKey, so a path
                                  // can still map to a position; this break leaves the switch.
                                  if (photos.size() == 0) {
                                      break;
                                  }
                                  photos.get(indexByKey.get(message.obj)).reset();
                              }
                              if (photos.get(indexByKey.get(message.obj)) instanceof PhotoEntry) {
                                  ((PhotoEntry)photos.get(indexByKey.get(message.obj))).setDirty(true);
                              }
                              updateImageRequest();
                          }
                          break;
                    }
                    default: throw new AssertionError();
                }
            }
        };
        // Only computes the load range here; ImageStates are created later by syncImageStates in
        // resume or setIndex.
        updateLoadRange();
    }

    public boolean isForward() {
        return forward;
    }

    /**
     * Mirrors the index so the same page stays current, e.g. with 10 pages index 2 becomes 7;
     * forcing setIndex rebuilds range, states and preload info even when the index is unchanged,
     * as with index 4 of 9.
     */
    public void setForward(boolean forward) {
        if (this.forward != forward) {
            this.forward = forward;
            currentIndex = getPhotoCount() - currentIndex - 1;
            Arrays.fill(lastIds, -1);
            setIndex(currentIndex, true);
            view.reloadAll();
        }
    }

    public PhotoItem getPhotoItem(int index) {
        return getPhotoItemWithDirection(index);
    }

    /**
     * Maps a reading index to a list position, e.g. reversed with 10 pages index 0 gives position
     * 9; a negative result is clamped to 0, and positions outside the list are logged and return
     * null.
     */
    private PhotoItem getPhotoItemWithDirection(int index) {
        synchronized (photos) {
            int i = forward ? index : Math.max(0, photoCount - index - 1);
            if (i >= 0 && i < photos.size()) {
                return photos.get(i);
            }
            logger.trace("getPhotoItemWithDirection " + i + " " + forward + " " + index + " is null");
            return null;
        }
    }

    private PhotoItem getLoadedPhoto(int index) {
        return index >= 0 && index < photoCount &&
                index >= windowStart && index < windowEnd
                ? getPhotoItemWithDirection(index)
                : null;
    }

    private long getPhotoIdAt(int index) {
        PhotoItem item = getLoadedPhoto(index);
        return item == null ? -1 : item.getId();
    }

    private PhotoKey getKeyAt(int index) {
        PhotoItem item = getLoadedPhoto(index);
        return item == null ? null : item.getKey();
    }

    /**
     * Reports changes to the view only when an id at offsets -3..+3 differs from lastIds. For each
     * new slot it finds where that key sat in the old snapshot, comparing by identity. After
     * moving forward one page, new slot 0 held old slot 1, so rel[0] = 1 - 3 = -2, and the new
     * current slot gets 4 - 3 = 1. Keys that are absent or new get Integer.MAX_VALUE. The last two
     * arguments are the offsets of the first and last page.
     */
    private void refreshLoadedPhotos() {
        boolean changed = false;
        for (int i = -MIN_LOAD_COUNT / 2; i <= MIN_LOAD_COUNT / 2; ++i) {
            long photoId = getPhotoIdAt(currentIndex + i);
            if (lastIds[i + MIN_LOAD_COUNT / 2] != photoId) {
                lastIds[i + MIN_LOAD_COUNT / 2] = photoId;
                changed = true;
            }
        }
        if (changed) {
            int oldCurrent = MIN_LOAD_COUNT / 2;
            int rel[] = new int[MIN_LOAD_COUNT];
            PhotoKey oldKeys[] = new PhotoKey[MIN_LOAD_COUNT];
            System.arraycopy(lastKeys, 0, oldKeys, 0, MIN_LOAD_COUNT);
            for (int i = 0; i < MIN_LOAD_COUNT; ++i) {
                lastKeys[i] = getKeyAt(currentIndex + i - MIN_LOAD_COUNT / 2);
            }
            for (int i = 0; i < MIN_LOAD_COUNT; ++i) {
                PhotoKey key = lastKeys[i];
                if (key == null) {
                    rel[i] = Integer.MAX_VALUE;
                    continue;
                }
                int j = 0;
                while (j < MIN_LOAD_COUNT && oldKeys[j] != key)
                    ++j;
                rel[i] = j < MIN_LOAD_COUNT
                        ? j - oldCurrent
                        : Integer.MAX_VALUE;
            }
            view.updatePreloadRange(rel, -currentIndex,
                    photoCount - 1 - currentIndex);
        }
    }

    public void setListener(PhotoDataListener listener) {
        this.listener = listener;
    }

    private void onScreennailLoaded(PhotoKey key, TaskFuture<Tile> future) {
        ImageState state = imageStates.get(key);
        // The result is read before the staleness check so a stale one can still be recycled.
        Tile image = future.get();
        // A missing state or a different task means the page left the load range or a newer task
        // replaced this one.
        if (state == null || state.screennailTask != future) {
            if (image != null) {
                image.recycle();
            }
            return;
        }
        state.screennailTask = null;
        // An existing BitmapTile merges the decoded image instead of being replaced.
        if (state.frame instanceof BitmapTile) {
            image = ((BitmapTile) state.frame).merge(image);
        }
        if (image == null) {
            // A null result marks the frame invalid, which getPhotoState reports as 2 for a failed
            // entry.
            state.frameInvalid = true;
        } else {
            state.frameInvalid = false;
            state.frame = image;
        }
        // Refreshes the view slot only when the key is within ±3; the current page also updates
        // the bitmap cache.
        for (int i = -MIN_LOAD_COUNT / 2; i <= MIN_LOAD_COUNT / 2; ++i) {
            if (key == getKeyAt(currentIndex + i)) {
                if (i == 0) {
                    applyImageState(state);
                }
                view.refreshItem(i);
                break;
            }
        }
        // Starts the next task in preloadSteps order and rebuilds the bitmap pool with the new
        // frame.
        updateImageRequest();
        releaseDistantTasks();
    }

    /**
     * Works like onScreennailLoaded, but the decoder is applied to the cache only when its key is
     * the current page.
     */
    private void onFullImageLoaded(PhotoKey key, TaskFuture<BitmapRegionDecoder> future) {
        ImageState state = imageStates.get(key);
        if (state == null || state.fullImageTask != future) {
            BitmapRegionDecoder decoder = future.get();
            if (decoder != null) {
                decoder.recycle();
            }
            return;
        }
        state.fullImageTask = null;
        state.decoder = future.get();
        if (state.decoder != null) {
            if (key == getKeyAt(currentIndex)) {
                applyImageState(state);
                view.refreshItem(0);
            }
        }
        updateImageRequest();
    }

    /**
     * Order matters: decoding starts, states are created for the load range, the first task is
     * requested, then the view gets the preload info.
     */
    @Override
    public void resume() {
        active = true;
        DecodeTask.start();
        syncImageStates();
        updateImageRequest();
        refreshLoadedPhotos();
    }

    /**
     * Cancels tasks and recycles frames of every state before dropping them, so resume rebuilds
     * everything from scratch.
     */
    @Override
    public void pause() {
        active = false;

        for (ImageState state : imageStates.values()) {
            if (state.fullImageTask != null) state.fullImageTask.cancel();
            if (state.screennailTask != null) state.screennailTask.cancel();
            if (state.frame != null) state.frame.recycle();
        }
        imageStates.clear();
        bitmapCache.clear();
        bitmapPool.clear();
        DecodeTask.stop();
    }

    /**
     * Returns null outside the item count or while inactive; otherwise the index must lie in the
     * load range or Checks.check is hit.
     */
    private PhotoItem getVisiblePhoto(int index) {
        if (index < 0 || index >= photoCount || !active) return null;
        Checks.check(index >= loadStart && index < loadEnd);
        return index >= windowStart && index < windowEnd
                ? getPhotoItemWithDirection(index)
                : null;
    }

    /**
     * Converts a list position to a reading index when reversed, e.g. position 0 of 10 becomes 9.
     */
    private void setIndexDirectional(int internal, boolean force) {
        if (forward) {
            setIndex(internal, force);
        } else {
            int index = photos.size() - internal - 1;
            setIndex(index, force);
        }
    }

    /**
     * The load range is updated first so syncImageStates builds states for the new range, and
     * currentKey is set before updateImageRequest, which checks it; the listener gets the list
     * position back.
     */
    private void setIndex(int index, boolean force) {
        if (this.currentIndex == index && !force) return;
        this.currentIndex = index;
        updateLoadRange();
        PhotoItem item = getPhotoItemWithDirection(index);
        currentKey = item == null ? null : item.getKey();
        syncImageStates();
        updateImageRequest();
        updateCurrentKey();
        if (listener != null)
            listener.onIndexChanged(!forward ? photos.size() - index - 1 : index, currentKey);
        refreshLoadedPhotos();
    }

    /**
     * Adds the decode task of the frame at this offset to the pool when the page is in the load
     * range, has state and its task is not cancelled.
     */
    private void releaseBitmapTask(int offset) {
        int index = currentIndex + offset;
        if (index >= loadStart && index < loadEnd) {
            PhotoItem photo = getVisiblePhoto(index);
            if (photo == null) return;
            ImageState state = imageStates.get(photo.getKey());
            if (state == null) return;
            Tile tile = state.frame;
            if (tile instanceof BitmapTile) {
                DecodeTask task = ((BitmapTile) tile).getDecodeTask();
                if (task != null && !task.isCancelled()) {
                    bitmapPool.add(task);
                }
            }
        }
    }

    /**
     * Clears the pool and re-adds tasks for offsets 0 to ±6, and releaseBitmapTask ignores those
     * outside the load range.
     */
    private void releaseDistantTasks() {
        bitmapPool.clear();

        releaseBitmapTask(0);
        for (int i = 1; i < IMAGE_TASK_LIMIT; i++) {
            releaseBitmapTask(i);
            releaseBitmapTask(-i);
        }
    }

    @Override
    public void moveTo(int index) {
        logger.info(TAG, "Move to index " + index);
        setIndex(index, false);
    }

    /**
     * Lazily creates a blank BitmapTile sized to the item; for offset 0 it also pushes the state
     * into the cache. It returns null until syncImageStates has created the state.
     */
    @Override
    public Tile getPhotoFrame(int offset) {
        int index = currentIndex + offset;
        if (index < 0 || index >= photoCount || !active) return null;
        Checks.check(index >= loadStart && index < loadEnd);

        PhotoItem item = getVisiblePhoto(index);
        if (item == null) return null;

        ImageState state = imageStates.get(item.getKey());
        if (state == null) return null;
        if (state.frame == null) {
            state.frame = createFrame(item);
            if (offset == 0) applyImageState(state);
        }
        return state.frame;
    }

    /**
     * A missing or invisible page reports a size of 0 x 0.
     */
    @Override
    public void fillPhotoSize(int offset, PhotoView.Size size) {
        PhotoItem photo = getVisiblePhoto(currentIndex + offset);
        if (photo == null) {
            size.width = 0;
            size.height = 0;
        } else {
            size.width = photo.getWidth();
            size.height = photo.getHeight();
        }
    }

    @Override
    public void setFullImageAllowed(boolean allowed) {
        fullImageAllowed = allowed;
        // Posted rather than run directly so the request is handled on the handler's thread.
        handler.sendEmptyMessage(MSG_UPDATE_IMAGE_REQUESTS);
    }

    /**
     * Returns 0 without state or frame, 1 when a frame exists, and 2 when the last screennail was
     * null and the entry is failed; failure is tested first, so a failed entry with an old frame
     * still gives 2.
     */
    @Override
    public int getPhotoState(int offset) {
        ImageState state = imageStates.get(getKeyAt(currentIndex + offset));
        PhotoItem item = getLoadedPhoto(currentIndex + offset);
        return state == null ? 0
                : state.frameInvalid && item != null && item instanceof PhotoEntry && ((PhotoEntry)item).isFailed() ? 2
                : state.frame != null ? 1
                : 0;
    }

    @Override
    public Tile getCurrentFrame() {
        return getPhotoFrame(0);
    }

    @Override
    public int getCacheCount() {
        return bitmapCache.getCount();
    }

    @Override
    public int getCacheSize() {
        return bitmapCache.getSize();
    }

    @Override
    public int getCacheLimit() {
        return bitmapCache.getLimit();
    }

    @Override
    public Bitmap getBitmap(
            int startX, int startY, int regionWidth, int regionHeight, int scale,
            DecodeOptions options) {
        return bitmapCache.getBitmap(
                startX, startY, regionWidth, regionHeight, scale, options);
    }

    @Override
    public boolean isEmpty() {
        return photoCount == 0;
    }

    @Override
    public int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * Unlike getVisiblePhoto, this ignores the active flag and the load range.
     */
    @Override
    public PhotoItem getPhotoItemAt(int offset) {
        int index = currentIndex + offset;
        return index >= windowStart && index < windowEnd
                ? getPhotoItemWithDirection(index)
                : null;
    }

    @Override
    public void setFocusIndex(int index) {
        focusIndex = index;
    }

    /**
     * Without state for the current key the cache is cleared, so it never shows another page's
     * image.
     */
    private void updateCurrentKey() {
        ImageState state = imageStates.get(getKeyAt(currentIndex));
        if (state == null) {
            bitmapCache.clear();
        } else {
            applyImageState(state);
        }
    }

    /**
     * With a decoder, the tile is registered at the decoder's full-image size; without one, at the
     * tile's own size; without a tile, the cache is cleared.
     */
    private void applyImageState(ImageState state) {
        Tile tile = state.frame;
        BitmapRegionDecoder decoder = state.decoder;
        if (tile != null) {
            if (decoder != null) {
                bitmapCache.setTile(tile, decoder.getWidth(), decoder.getHeight());
                bitmapCache.setDecoder(decoder);
            } else {
                int width = tile.getWidth();
                int height = tile.getHeight();
                bitmapCache.setTile(tile, width, height);
            }
        } else {
            bitmapCache.clear();
        }
    }

    /**
     * Example with 20 pages: current 1 gives clamp(-2, 0, 13) = 0 and end 7; current 18 gives
     * start 13 and end 20; with 4 pages start is 0 and end 4.
     */
    private void updateLoadRange() {
        int start = Checks.clamp(currentIndex - MIN_LOAD_COUNT / 2,
                0, Math.max(0, photoCount - MIN_LOAD_COUNT));
        int end = Math.min(photoCount, start + MIN_LOAD_COUNT);
        loadStart = start;
        loadEnd = end;
    }

    public interface PhotoDataListener extends PhotoDataObserver {
        void onIndexChanged(int index, PhotoKey key);
    }

    /**
     * Walks preloadSteps and stops at the first step that returns a task, whether running or new.
     * Every other running task is cancelled and its id reset to -1, so a later call starts it
     * again. For example, if the current frame is loaded and offset +1 is loading, that task is
     * kept and the others stop.
     */
    private void updateImageRequest() {
        if (!active) return;
        logger.info(TAG, "updateImageRequest");
        int index = currentIndex;
        PhotoItem item = getPhotoItemWithDirection(index);
        // A changed key means the list was replaced since currentKey was set, so no task is
        // started.
        if (item == null || item.getKey() != currentKey) return;
        TaskFuture<?> newTask = null;
        for (int i = 0, n = preloadSteps.length; i < n; ++i) {
            int offset = preloadSteps[i].offset;
            int type = preloadSteps[i].type;
            if (type == IMAGE_FULL && !fullImageAllowed) continue;
            newTask = startImageTask(index + offset, type);
            if (newTask != null) break;
        }

        for (PhotoKey key : imageStates.keySet()) {
            ImageState is = imageStates.get(key);
            if (is.screennailTask != null && is.screennailTask != newTask) {
                logger.info(TAG, "Canceling screennail task for " + key);
                is.screennailTask.cancel();
                is.screennailTask = null;
                is.screennailId = -1;
            }
            if (is.fullImageTask != null && is.fullImageTask != newTask) {
                logger.info(TAG, "Canceling fullimage task for " + key);
                is.fullImageTask.cancel();
                is.fullImageTask = null;
                is.fullImageId = -1;
            }
        }
    }

    /**
     * True only for a ready video with no progress, a nonzero size and an expiry time at most 10
     * seconds from now or already past.
     */
    private boolean isVideoReady(PhotoItem item) {
        if (!(item instanceof VideoItem)) return false;
        VideoItem video = (VideoItem) item;
        return video.getState() == LoadState.READY
                && video.getProgress() == 0
                && video.getWidth() != 0
                && video.getHeight() != 0
                && (video.getExpireTime() - System.currentTimeMillis()) <= 10000;
    }

    private Tile createFrame(PhotoItem item) {
        int width = item.getWidth();
        int height = item.getHeight();
        return new BitmapTile(width, height);
    }

    /**
     * True for offsets -1, 0 and +1 from the current index.
     */
    private boolean isNear(int index) {
        return Math.abs(index - currentIndex) < 2;
    }

    /**
     * False when any existing page at offsets -1..+1 is an ad or is not ready; the result sets the
     * preload flag for pages that are not near.
     */
    private boolean allNearbyLoaded() {
        for (int i = -1; i < 2; i++) {
            if (currentIndex+i >= 0 && currentIndex+i < photos.size()) {
                if (getPhotoItemWithDirection(currentIndex+i) instanceof AdItem) return false;
                if (!(((PhotoEntry) getPhotoItemWithDirection(currentIndex+i)).isReady())) return false;
            }
        }
        return true;
    }

    /**
     * Returns the running task when it matches the item's current id. Starts a new one when the id
     * differs. Returns null when the result for this id is already loaded, when the index is
     * outside the load range, or, for full images, when the item flags lack FLAG_FULL_IMAGE.
     */
    private TaskFuture<?> startImageTask(int index, int type) {
        if (index < loadStart || index >= loadEnd) return null;
        ImageState state = imageStates.get(getKeyAt(index));
        if (state == null) return null;
        PhotoItem item = getPhotoItemWithDirection(index);
        Checks.check(item != null);
        long version = item.getId();

        if (type == IMAGE_FRAME && state.screennailTask != null
                && state.screennailId == version) {
            return state.screennailTask;
        } else if (type == IMAGE_FULL && state.fullImageTask != null
                && state.fullImageId == version) {
            return state.fullImageTask;
        } else if (type == IMAGE_FRAME
                && state.screennailId != version) {
            logger.trace(TAG, "Start screennail task for " + item.getKey());
            // The id is recorded before submitting, so a repeated call for the same version
            // returns this running task instead of a new one.
            state.screennailId = version;
            state.screennailTask = executor.submit(
                    new ScreennailJob(item, isNear(index) || allNearbyLoaded()),
                    new ScreennailCallback(item));
            return state.screennailTask;
        } else if (type == IMAGE_FULL
                && state.fullImageId != version
                && (item.getFlags() & PhotoItem.FLAG_FULL_IMAGE) != 0) {
            logger.trace(TAG, "Start fullimage task for " + item.getKey());
            state.fullImageId = version;
            state.fullImageTask = executor.submit(
                    new FullImageJob(item, isNear(index) || allNearbyLoaded()),
                    new FullImageCallback(item));
            return state.fullImageTask;
        }
        return null;
    }

    /**
     * Starts from every known key and removes those in the load range; whatever is left is
     * cancelled, recycled and dropped.
     */
    private void syncImageStates() {
        HashSet<PhotoKey> allJobs = new HashSet<PhotoKey>(imageStates.keySet());
        // Load nearby images
        for (int index = loadStart; index < loadEnd; ++index) {
            PhotoItem item = getPhotoItemWithDirection(index);
            if (item == null) continue;
            PhotoKey key = item.getKey();
            ImageState state = imageStates.get(key);
            allJobs.remove(key);
            if (state != null) {
                // Cancel the full image task if the image is no longer next to the current one
                if (Math.abs(index - currentIndex) > 1) {
                    if (state.fullImageTask != null) {
                        state.fullImageTask.cancel();
                        state.fullImageTask = null;
                    }
                    state.decoder = null;
                    state.fullImageId = -1;
                }
                // A changed item id means new content, so the existing frame is resized to the
                // item's current size.
                if (state.screennailId != item.getId()) {
                    if (state.frame instanceof BitmapTile) {
                        ((BitmapTile) state.frame).resize(item.getWidth(), item.getHeight());
                    }
                }
            } else {
                state = new ImageState();
                imageStates.put(key, state);
            }
        }
        // Remove unused states
        for (PhotoKey key : allJobs) {
            ImageState state = imageStates.remove(key);
            if (state.fullImageTask != null) state.fullImageTask.cancel();
            if (state.screennailTask != null) state.screennailTask.cancel();
            if (state.frame != null) state.frame.recycle();
        }
        // Rebuilds the bitmap pool from the frames that remain.
        releaseDistantTasks();
    }

    public void onRequestComplete(long myGeneration, long generationReference,
            String pathName, int status) {
        logger.trace(TAG, "onRequestComplete() callback: " + pathName);
        if (!DownloadStatus.isFailure(status)) {
            // Finished pages are posted to the handler, so the entry reset runs on the handler's
            // thread.
            handler.sendMessage(handler.obtainMessage(MSG_PHOTO_ENTRY_CHANGED, pathName));
        } else {
            // Failures mark the entry failed at once, without going through the handler.
            Integer i = indexByKey.get(pathName);
            if (i != null) {
                // indexByKey holds positions in the list itself, not in reading direction
                PhotoItem p = null;
                synchronized (photos) {
                    if (i.intValue() >= 0 && i.intValue() < photos.size()) {
                        p = photos.get(i.intValue());
                    }
                }
                if (p instanceof PhotoEntry) {
                    ((PhotoEntry)p).markFailed(true);
                }
            }
        }
    }

    @Override
    public int getPhotoCount() {
        return photos.size();
    }

    /**
     * Fills the list under the lock and returns the clamped start position; indexByKey is built
     * afterwards from the list as it then stands.
     */
    private int loadPhotos(List<String> paths, List<String> captions, int index) {
        int startIndex = 0;
        synchronized (photos) {
            photos.clear();
            for (int i = 0; i < paths.size(); ++i) {
                PhotoEntry pe = new PhotoEntry(generation, PhotoKey.of(paths.get(i)), ListUtils.isEmpty(captions) ? null : captions.get(i), sizeSpec);
                photos.add(pe);
            }
            if (hasAdItem) {
                AdItem ad = new AdItem(viewer, PhotoKey.of("/sdcard/Ad_" + 0 + ".jpg"));
                photos.add(0, ad);
                // The ad is inserted at position 0, so any requested index above 0 moves up one,
                // e.g. 2 becomes 3, while 0 stays 0 and shows the ad first.
                index = index > 0 ? index+1 : index;
            }

            startIndex = Checks.clamp(index, 0, photos.size() - 1);
            photoCount = photos.size();
            windowStart = 0;
            windowEnd = photoCount;
        }

        for (int i = 0; i < photos.size(); i++) {
            if (photos.get(i) instanceof PhotoEntry) {
                indexByKey.put(((PhotoEntry)photos.get(i)).getPath(), i);
            } else {
                indexByKey.put(photos.get(i).getIndexKey(), i);
            }
        }

        return startIndex;
    }

    /**
     * Clearing imageStates without cancelling is covered by the load callbacks, which find no
     * state for old keys and recycle those results; the forced index change rebuilds range, states
     * and requests.
     */
    public void reloadPhotos(List<String> paths, List<String> captions, int index, long stamp) {
        logger.trace(TAG, "Reload photo adapter " + paths.size());
        fullImageAllowed = true;
        indexByKey.clear();
        imageStates.clear();
        generation = stamp;
        int internalIndex = loadPhotos(paths, captions, index);
        Arrays.fill(lastIds, -1);
        setIndexDirectional(internalIndex, true);
        logger.trace(TAG, "Reload photo adapter done" + internalIndex);

    }

    /**
     * indexByKey is kept, and the MSG_PHOTO_ENTRY_CHANGED handler checks for an empty list before
     * using it.
     */
    public void clearPhotos() {
        synchronized (photos) {
            photos.clear();
        }
        imageStates.clear();
    }


    /**
     * An id of -1 means no task for any version; otherwise the id holds the item id that the last
     * started task was for.
     */
    static class ImageState {
        public TaskFuture<Tile> screennailTask;
        public TaskFuture<BitmapRegionDecoder> fullImageTask;
        public Tile frame;
        public BitmapRegionDecoder decoder;
        public long screennailId = -1;
        public long fullImageId = -1;
        public boolean frameInvalid = false;

        private ImageState() {
        }
    }

    /**
     * Runs on the executor; a ready video yields no decoder.
     */
    class FullImageJob implements TaskExecutor.Job<BitmapRegionDecoder> {
        private PhotoItem item;
        private boolean preload;

        public FullImageJob(PhotoItem item, boolean preload) {
            this.item = item;
            this.preload = preload;
        }

        @Override
        public BitmapRegionDecoder run(TaskExecutor.JobContext jc) {
            return decode(jc);
        }

        public BitmapRegionDecoder decode(TaskExecutor.JobContext jc) {
            if (isVideoReady(item)) return null;
            logger.info(TAG, "Running fullimage job for " + item.getKey());
            return item.createFullJob(preload).run(jc);
        }
    }

    /**
     * onFutureDone runs off the handler's thread, so it stores the future and posts itself with
     * MSG_RUN_OBJECT.
     */
    class FullImageCallback implements Runnable, TaskCallback<BitmapRegionDecoder> {
        private final PhotoKey key;
        private TaskFuture<BitmapRegionDecoder> future;

        public FullImageCallback(PhotoItem item) {
            key = item.getKey();
        }

        @Override
        public void onFutureDone(TaskFuture<BitmapRegionDecoder> future) {
            this.future = future;
            handler.sendMessage(handler.obtainMessage(MSG_RUN_OBJECT, this));
        }

        @Override
        public void run() {
            onFullImageLoaded(key, future);
        }
    }

    /**
     * Returns the item's existing screennail if it has one, a blank frame for a ready video, or
     * else decodes a bitmap; a cancelled job returns null.
     */
    class ScreennailJob implements TaskExecutor.Job<Tile> {
        private PhotoItem item;
        private boolean preload;

        public ScreennailJob(PhotoItem item, boolean preload) {
            this.item = item;
            this.preload = preload;
        }

        @Override
        public Tile run(TaskExecutor.JobContext jc) {
            return decode(jc);
        }

        public Tile decode(TaskExecutor.JobContext jc) {
            Tile screennail = item.getScreennail();
            if (screennail != null) return screennail;
            if (isVideoReady(item)) {
                return createFrame(item);
            }

            logger.info(TAG, "Running screennail job for " + item.getKey());
            Bitmap bitmap = item.createJob(IMAGE_FRAME, preload).run(jc);
            if (jc.isCancelled()) return null;
            return bitmap == null ? null : new BitmapTile(bitmap);
        }
    }

    /**
     * Same hand-off as FullImageCallback, but for screennail results.
     */
    class ScreennailCallback implements Runnable, TaskCallback<Tile> {
        private final PhotoKey key;
        private TaskFuture<Tile> future;

        public ScreennailCallback(PhotoItem item) {
            key = item.getKey();
        }

        @Override
        public void onFutureDone(TaskFuture<Tile> future) {
            this.future = future;
            handler.sendMessage(handler.obtainMessage(MSG_RUN_OBJECT, this));
        }

        @Override
        public void run() {
            onScreennailLoaded(key, future);
        }
    }


    /**
     * One entry of the preload order: an offset from the current index and a task type.
     */
    static class PreloadStep {
        int offset;
        int type;

        public PreloadStep(int offset, int type) {
            this.offset = offset;
            this.type = type;
        }
    }

    // Order in which screennail and full image tasks are started around the current index
    private static PreloadStep[] preloadSteps = new PreloadStep[(IMAGE_TASK_LIMIT << 1) + 2];
    static {
        // The 16 slots are filled exactly: the current frame, frames at +1, -1 up to +6, -6 (12
        // steps), then full images at 0, +1 and -1; frames beyond ±3 fall outside the load range,
        // so startImageTask returns null for them.
        int index = 0;
        preloadSteps[index++] = new PreloadStep(0, IMAGE_FRAME);
        for (int i = 1; i < IMAGE_TASK_LIMIT; i++) {
            preloadSteps[index++] = new PreloadStep(i, IMAGE_FRAME);
            preloadSteps[index++] = new PreloadStep(-i, IMAGE_FRAME);
        }
        preloadSteps[index++] = new PreloadStep(0, IMAGE_FULL);
        preloadSteps[index++] = new PreloadStep(1, IMAGE_FULL);
        preloadSteps[index++] = new PreloadStep(-1, IMAGE_FULL);
    }


}
