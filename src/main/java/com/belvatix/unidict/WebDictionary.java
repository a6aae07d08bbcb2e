/*
 * Maps web dictionary ids 10 to 20 to display labels and search URLs, and wraps one id with an
 * active flag for use in lists. Callers build a lookup URL with getDictionaryUrl and load it with
 * viewWord, and can push the word into a page's search field with setSearchKeywordScript.
 */
package com.belvatix.unidict;

import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;

public class WebDictionary {
	public int id;
	public boolean active;
	
	public WebDictionary(int id) {
		this(id, true);
	}
	
	public WebDictionary(int id, boolean active) {
		this.id = id;
		this.active = active;	
	}
	
	@Override
	public String toString() {
		return getName();
	}
	
	public String getName() {
		return getDictionaryName(this.id);
	}
	
	@Override
	public WebDictionary clone()  {
		return new WebDictionary(this.id, this.active);
	}
	
	public static void viewWord(WebView webView, int webDictId, String word) {
		webView.loadUrl(getDictionaryUrl(webDictId, word));
	}
	
	public static String getDictionaryName(int id) {
		// Ids 10 to 20 map to the eleven labels at index id - 10, so 16 gives webDicts[6]; any
		// other id throws ArrayIndexOutOfBoundsException.
		return webDicts[id - 10];
	}
	
	public static String getDictionaryUrl(int id, String word) {
        String url = "";
        Log.i("test2", "WebDictionary getDictionaryUrl");
        // An id with no case here leaves url empty, so only the encoded word is returned.
        switch (id) {
			case 16:
				url = "https://en.wiktionary.org/wiki/"; break;
			case 15:
				url = "https://en.m.wikipedia.org/wiki/";
				// Only id 15 capitalizes the first letter, turning "apple" into "Apple"; an empty
				// word throws at charAt(0).
				word = String.valueOf(Character.toUpperCase(word.charAt(0))) + word.substring(1);
				break;
			case 14:
				url = "https://www.google.co.kr/search?tbm=isch&&q="; break;
			case 18:
				url = "https://m.krdic.naver.com/search.nhn?searchOption=all&query="; break;
			case 17:
				url = "https://m.engdic.daum.net/search.do?dic=kor&q="; break;
			case 10:
				url = "https://m.engdic.daum.net/search.do?dic=eng&q="; break;
			case 11:
                url = "https://en.dict.naver.com/#/search?query="; break;
            case 12:
                url = "https://m.engdic.daum.net/search.do?&dic=ee&q="; break;
            case 13:
                url = "https://dict.naver.com/enendict/#/search?query="; break;
			case 19:
				url = "https://ko.m.wikipedia.org/wiki/"; break;
			case 20:
				url = "https://ko.wiktionary.org/wiki/"; break;
			default:
                break;
		}
		// The word is percent-encoded before it is appended, so "open market" with id 16 ends in
		// "open%20market".
		return url + Uri.encode(word);
	}
	
	public static void setSearchKeywordScript(WebView webView, int id, String word) {
		String txtId = null;
		switch (id) {
			case 15:
				txtId = "searchInput"; break;
			case 13:
				txtId = "query"; break;
			case 11:
				txtId = "main_input"; break;
            case 10:
            case 12:
				txtId = "q"; break;
		}
		// Only ids 10, 11, 12, 13 and 15 name a field, so any other id returns without loading a
		// script.
		if (txtId == null)
			return;

		// escape the word so it stays inside the quoted JS string literal
		String escapedWord = word == null ? null : escapeJsString(word);
		// The script runs in the current page and sets the value of the element with that id; if
		// the page has no such element, the script fails and nothing is set.
		String js = "javascript:(function(){document.getElementById('" + txtId + "').value='" + escapedWord + "';}   )();";
		webView.loadUrl(js);
		return;
	}

	private static String escapeJsString(String s) {
		StringBuilder sb = new StringBuilder(s.length() * 2);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
				sb.append(c);
			} else {
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		return sb.toString();
	}

	static final String [] webDicts = { "영한 (D)", "영한 (N)", "영영 (D)", "영영 (N)", "이미지 (G)", "위키피디아 (en)",
                                        "위키낱말사전 (en)", "한국어 (D)", "국어 (N)", "위키피디아 (ko)", "위키낱말사전 (ko)" };
}
