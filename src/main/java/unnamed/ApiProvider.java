/*
 * Keeps one shared provider that builds the MangaApi client on first use and returns that same
 * client afterwards.
 */
package unnamed;

/**
 * Hands out the API client, configured by ApiConfig.createServerConfig.
 */
public class ApiProvider {
    private static final ApiProvider instance = new ApiProvider();

    private final ApiConfig config = ApiConfig.createServerConfig();
    private MangaApi api;

    public static ApiProvider getInstance() {
        return instance;
    }

    /**
     * Synchronized so that two threads making the first call together still create a single
     * client.
     */
    public synchronized MangaApi getApi() {
        if (api == null) {
            api = new MangaApiService();
        }
        return api;
    }
}
