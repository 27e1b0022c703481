/*
 * Contract for tracking network state from Android Intents: it reports availability and
 * connection, the current NetworkInfo, start and end times and a timestamp, and accepts a Thread.
 */
package unnamed;

import android.content.Intent;
import android.net.NetworkInfo;

public interface NetworkStateListener {
    public abstract void attachThread(Thread thread);

    public abstract void handleIntent(Intent intent);

    public abstract boolean isAvailable();

    public abstract boolean isConnected();

    public abstract Long getEndTime();

    public abstract Long getStartTime();

    public abstract NetworkInfo getNetworkInfo();

    public abstract long getTimestamp();
    
}
