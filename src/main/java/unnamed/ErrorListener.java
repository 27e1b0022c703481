/*
 * Lets a caller receive the Throwable that BaseTask reports from failed background work.
 */
package unnamed;

public interface ErrorListener {

    public void onError(Throwable error);

}
