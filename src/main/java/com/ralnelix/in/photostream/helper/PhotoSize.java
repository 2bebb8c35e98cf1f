package com.ralnelix.in.photostream.helper;

public enum PhotoSize {
	/**
	 * MEDIUM's suffix is empty, so its URL is just id_secret.jpg, whereas LARGE gives
	 * id_secret_b.jpg.
	 */
	SMALL_SQUARE("_s", 75), THUMBNAIL("_t", 100), SMALL("_m", 240), MEDIUM("",
			500), LARGE("_b", 1024);

	private final String mSize;
	private final int mLongSide;

	PhotoSize(String size, int longSide) {
		mSize = size;
		mLongSide = longSide;
	}

	/**
	 * Returns the dimension in pixels on the long side of this image size.
	 */
	int longSide() {
		return mLongSide;
	}

	/**
	 * Returns the suffix to use for addressing this image size.
	 */
	String size() {
		return mSize;
	}

	@Override
	public String toString() {
		return new StringBuilder(name()).append(", longSide=").append(mLongSide)
				.toString();
	}
}
