package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * PLAIN STAND-IN: a partial decode a tile may wait on. The stand-in renderer decodes pages whole,
 * so no tile holds one (BitmapTile.getDecodeTask is null) and start/stop only mark the state.
 */
public class DecodeTask {
    private static volatile boolean running;

    public static void start() {
        running = true;
    }

    public static void stop() {
        running = false;
    }

    public boolean isCancelled() {
        return !running;
    }

    public static class Pool {
        private final List<DecodeTask> tasks = new ArrayList<DecodeTask>();

        public Pool(Context context) {
        }

        public void add(DecodeTask task) {
            tasks.add(task);
        }

        public void clear() {
            tasks.clear();
        }
    }
}
