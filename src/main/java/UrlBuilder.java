/**
 * Builds the base address of a web service: this machine unless the system property NAME.url
 * (for example services.url) names another.
 */
public final class UrlBuilder {

	static String build(String name, boolean secure) {
		return System.getProperty(name + ".url", (secure ? "https" : "http") + "://127.0.0.1:8180/");
	}
}
