// Stand-in for the absent host application: HTML document with the default HTML styles.
package com.subx.general.core.iapi.document;

import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

public class SubxHTMLDocument extends HTMLDocument {

	public SubxHTMLDocument() {
		super(defaultStyles());
	}

	private static StyleSheet defaultStyles() {
		StyleSheet styles = new StyleSheet();
		styles.addStyleSheet(new HTMLEditorKit().getStyleSheet());
		return styles;
	}
}
