package unnamed;

/**
 * Hands the pages of a task to its threads, from the start position to the end and then from the
 * first page.
 */
public class DownloadSegment {
    private final boolean[] taken;
    private int next;

    public DownloadSegment(DownloadItem task, int threadCount, int startPosition) {
        taken = new boolean[task.getPageRequests().size()];
        next = startPosition;
    }

    /**
     * Returns -1 once every page was handed out.
     */
    public synchronized int nextRequest() {
        int position = findRequest(next);
        if (position >= 0) {
            taken[position] = true;
            next = position + 1;
        }
        return position;
    }

    public synchronized int findRequest(int firstReq) {
        for (int i = 0; i < taken.length; i++) {
            int position = (firstReq + i) % taken.length;
            if (!taken[position]) {
                return position;
            }
        }
        return -1;
    }

    /**
     * -1 (no page left) keeps the current position.
     */
    public synchronized void moveTo(int position) {
        if (position >= 0) {
            next = position;
        }
    }
}
