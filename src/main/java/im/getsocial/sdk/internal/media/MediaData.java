/*
 * An unchangeable pair of raw media bytes and their type, made only through the image and video
 * factories.
 */
package im.getsocial.sdk.internal.media;

import im.getsocial.sdk.internal.media.model.MediaType;

public final class MediaData {
	private final byte[] data;
	private final MediaType type;

	private MediaData(byte[] data, MediaType type) {
		// Copying the array means later changes to the caller's array do not reach this object.
		// The getter copies again for the same reason.
		this.data = data.clone();
		this.type = type;
	}
	
	public static MediaData ofImage(byte[] data) {
		if (data == null) {
			// Null bytes give no MediaData at all, so callers must check the result.
			return null;
		}
		
		return new MediaData(data, MediaType.IMAGE);
	}
	
	public static MediaData ofVideo(byte[] data) {
		if (data == null) {
			return null;
		}

		return new MediaData(data, MediaType.VIDEO);
	}
	
	public final byte[] getData() {
		return data.clone();
	}

	public final MediaType getType() {
		return type;
	}

	public final boolean isValid() {
		// Both factories pass a non-null type, so in practice an empty array is what makes the
		// data invalid.
		return type != null && data.length != 0;
	}
}
