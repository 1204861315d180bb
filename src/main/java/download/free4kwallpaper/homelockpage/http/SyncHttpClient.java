package download.free4kwallpaper.homelockpage.http;

/**
 * Declares no members of its own, so it behaves exactly as HttpClient.
 */
public class SyncHttpClient extends HttpClient {

}
