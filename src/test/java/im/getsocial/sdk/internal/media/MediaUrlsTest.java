/*
 * Checks how MediaUrls picks URLs out of a map keyed by file format.
 */
package im.getsocial.sdk.internal.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class MediaUrlsTest {

    @Test
    public void aSingleUrlIsTheImageWhateverItsFormat() {
        // A lone entry is taken as the image whatever its key; an empty map gives no image.
        assertEquals("a.gif", new MediaUrls(Collections.singletonMap("gif", "a.gif")).getImageUrl());
        assertNull(new MediaUrls(Collections.<String, String>emptyMap()).getImageUrl());
    }

    @Test
    public void severalUrlsAreReadByFormat() {
        Map<String, String> urls = new HashMap<>();
        urls.put("gif", "a.gif");
        urls.put("mp4", "a.mp4");
        MediaUrls mediaUrls = new MediaUrls(urls);
        // With several entries, the image comes only from a jpg key, so a gif is not an image
        // here.
        assertNull(mediaUrls.getImageUrl());
        assertEquals("a.gif", mediaUrls.getGifUrl());
        assertEquals("a.mp4", mediaUrls.getVideoUrl());
        // Adding jpg after construction changes the result, so the instance reads the given map at
        // call time.
        urls.put("jpg", "a.jpg");
        assertEquals("a.jpg", mediaUrls.getImageUrl());
    }
}
