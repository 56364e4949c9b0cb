// Stand-in for the absent host application: search field telling its client every text change; shows a prompt when empty.
package com.subx.general.ui.iapi.swing;

import com.subx.general.ui.iapi.UIUtilities;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.FocusEvent;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class SearchBox extends JTextField {

	public interface SearchBoxClient {
		void update(String searchText);
	}

	private final String prompt;

	public SearchBox(SearchBoxClient client, String prompt) {
		this.prompt = prompt;
		getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent e) {
				client.update(getText());
			}

			public void removeUpdate(DocumentEvent e) {
				client.update(getText());
			}

			public void changedUpdate(DocumentEvent e) {
			}
		});
	}

	/** The prompt shows only while unfocused, so focus changes repaint the whole field. */
	@Override
	protected void processFocusEvent(FocusEvent e) {
		super.processFocusEvent(e);
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (getText().isEmpty() && !hasFocus() && prompt != null) {
			g.setColor(Color.GRAY);
			UIUtilities.renderPrompt(g, this, prompt);
		}
	}
}
