package unnamed;

/**
 * Server settings built by ApiConfig2: environment, URL scheme and token.
 */
public class ApiConfig {
    private Environment2 environment;
    private UrlScheme scheme;
    private String token;

    public void setHandler(Environment2 environment) {
        this.environment = environment;
    }

    public void setListener(UrlScheme scheme) {
        this.scheme = scheme;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
