/*
 * Pairs a slider image url with a target link, both strings.
 */
package com.sytelor.app.charsoogh.data;

public class SliderData {

	public String url;
	public String targetLink;

	public SliderData(String url, String targetLink) {
		this.url = url;
		this.targetLink = targetLink;
	}
}
