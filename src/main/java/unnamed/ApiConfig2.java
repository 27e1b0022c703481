package unnamed;

public class ApiConfig2 {
	public static ApiConfig createServerConfig() {
		ApiConfig config = new ApiConfig();
		config.setHandler(Environment2.DEV);
		config.setListener(UrlScheme.HTTP);
		config.setToken("company.example");
		return config;
	}
	
	public static DataSourceMode getDataMode() {
		return DataSourceMode.REAL;
	}
	
}
