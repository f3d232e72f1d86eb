package im.getsocial.sdk.internal.media;

public final class MediaData {
	private final byte[] data;
	private final MediaType2 type;

	/**
	 * Copies the array so later caller changes can't alter this object; getData copies again on
	 * the way out.
	 */
	private MediaData(byte[] data, MediaType2 type) {
		this.data = data.clone();
		this.type = type;
	}
	
	public static MediaData ofImage(byte[] data) {
		if (data == null) {
			return null;
		}
		
		return new MediaData(data, MediaType2.IMAGE);
	}
	
	public static MediaData ofVideo(byte[] data) {
		if (data == null) {
			return null;
		}

		return new MediaData(data, MediaType2.VIDEO);
	}
	
	public final byte[] getData() {
		return data.clone();
	}

	public final MediaType2 getType() {
		return type;
	}

	public final boolean isValid() {
		return type != null && data.length != 0;
	}
}
