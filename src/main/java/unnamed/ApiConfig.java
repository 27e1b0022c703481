/*
 * Holds the server settings. createServerConfig builds one set up for the DEV environment over
 * HTTP with a fixed token.
 */
package unnamed;

/**
 * Server settings: environment, URL scheme and token.
 */
public class ApiConfig {
    private ServerEnvironment environment;
    private UrlScheme scheme;
    private String token;

    public static ApiConfig createServerConfig() {
        ApiConfig config = new ApiConfig();
        config.setEnvironment(ServerEnvironment.DEV);
        config.setScheme(UrlScheme.HTTP);
        config.setToken("company.example");
        return config;
    }

    /**
     * Returns REAL on every call, whatever the settings are.
     */
    public static DataSourceMode getDataMode() {
        return DataSourceMode.REAL;
    }

    public void setEnvironment(ServerEnvironment environment) {
        this.environment = environment;
    }

    public void setScheme(UrlScheme scheme) {
        this.scheme = scheme;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
