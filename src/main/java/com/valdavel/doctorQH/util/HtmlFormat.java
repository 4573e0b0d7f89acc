/*
 * Wraps an HTML fragment in a UTF-8 page sized to the device width, with images capped at full
 * width; a null fragment gives an empty body.
 */
package com.valdavel.doctorQH.util;

/**
 * 把后台返回的文章内容包成完整的网页, 图片宽度适应屏幕
 */
public class HtmlFormat {

	public static String getNewContent(String htmltext) {
		return "<html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
				+ "<style>img{max-width:100%;height:auto;}</style></head><body>"
				+ (htmltext == null ? "" : htmltext) + "</body></html>";
	}
}
