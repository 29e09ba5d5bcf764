package com.custom.gridview;

/**
 * One grid item: an image URL and its text.
 */
public class ImageUrlAndText {

	private String imageUrl;
	private String text;

	public ImageUrlAndText(String imageUrl, String text) {
		this.imageUrl = imageUrl;
		this.text = text;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getText() {
		return text;
	}
}
