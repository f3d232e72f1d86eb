/*
 * Writes uploaded media URLs into one ActivityContent, according to the media type captured when
 * the function was created. It then returns that same content object, so the content is changed in
 * place rather than copied.
 */
package im.getsocial.sdk.activities.functions;

import im.getsocial.sdk.activities.entities.ActivityContent;
import im.getsocial.sdk.internal.common.util.Check;
import im.getsocial.sdk.internal.functional.Func;
import im.getsocial.sdk.internal.media.MediaData;
import im.getsocial.sdk.internal.media.model.MediaType;
import im.getsocial.sdk.internal.media.MediaUrls;

public class SetMediaContentUrlFunc implements Func {

    private final ActivityContent content;
    private MediaType mediaType;

    /**
     * A null content is rejected here. A null mediaData leaves mediaType null, which makes apply
     * return the content unchanged.
     */
    public SetMediaContentUrlFunc(ActivityContent content, MediaData mediaData) {
        Check
                .Argument.is(Check.isNotNull(content),
                "Can not create SetMediaContentUrlFunc with null content"
        );
        this.content = content;
        if (mediaData != null) {
            this.mediaType = mediaData.getType();
        }
    }

    @Override
    public Object apply(Object mediaContentUrlObject) {
        MediaUrls mediaUrls = (MediaUrls) mediaContentUrlObject;
        // IMAGE sets only the image URL, while VIDEO sets both the image and the video URL. Null
        // URLs or any other type change nothing.
        if (mediaUrls != null && mediaType != null) {
            if (mediaType == MediaType.IMAGE) {
                content.setImageUrl(mediaUrls.getImageUrl());
            } else {
                if (mediaType == MediaType.VIDEO) {
                    content.setImageUrl(mediaUrls.getImageUrl());
                    content.setVideoUrl(mediaUrls.getVideoUrl());
                }
            }
        }

        return content;
    }
}
