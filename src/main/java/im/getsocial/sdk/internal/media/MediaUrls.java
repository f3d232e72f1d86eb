/*
 * Wraps a map from format key to URL and picks the URL for images, GIFs or videos. A getter
 * returns null when its key is missing.
 */
package im.getsocial.sdk.internal.media;

import java.util.Map;

public class MediaUrls {
	private static String jpgKey = "jpg";
	private static String gifKey = "gif";
	private static String mp4Key = "mp4";
	
	private final Map<String, String> urls;

	public MediaUrls(Map<String, String> urls) {
		this.urls = urls;
	}

	public final String getImageUrl() {
		// A single URL is returned whatever its format
		if (urls.size() == 1) {
			// With one entry, that URL is returned whatever its key, so {"gif": u} gives u as the
			// image URL.
			return (String) urls.values().toArray()[0];
		}
		// With zero or several entries, only the "jpg" key counts, and null is returned if it is
		// absent.
		return urls.get(jpgKey);
	}

	public final String getGifUrl() {
		return urls.get(gifKey);
	}

	public final String getVideoUrl() {
		return urls.get(mp4Key);
	}
}
