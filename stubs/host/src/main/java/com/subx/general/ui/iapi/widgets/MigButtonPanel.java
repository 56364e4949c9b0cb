// Stand-in for the absent host application: right-aligned row of equally sized buttons, ordered by their MigLayout tags (ok, cancel...).
package com.subx.general.ui.iapi.widgets;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class MigButtonPanel extends JPanel {

	private final JButton[] buttons;

	/** tags: comma-separated MigLayout button tags, one per action. */
	public MigButtonPanel(Action[] actions, String tags) {
		super(new MigLayout("insets 0, fillx"));
		String[] tag = tags.split(",");
		buttons = new JButton[actions.length];
		for (int i = 0; i < actions.length; i++) {
			buttons[i] = new JButton(actions[i]);
			add(buttons[i], (i == 0 ? "split " + actions.length + ", alignx right, " : "") + "sg button, tag "
					+ (i < tag.length ? tag[i].trim() : "other"));
		}
	}

	public JButton[] getButtons() {
		return buttons;
	}
}
