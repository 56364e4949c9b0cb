// Stand-in for the absent host application: a plain wizard dialog (Back, Next, Finish, Cancel) over a chain of DataSourceWizletPanes.
package com.subx.general.ui.api.wizard;

import com.subx.general.data.core.api.ITwoDimensionalDataSource;
import com.subx.general.data.ui.api.DataSourceWizletPane;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.ArrayDeque;
import java.util.Deque;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Next and Finish call the pane's transition(true, tx); when the pane accepts, Next shows its next pane (with the
 * same source) after calling willTransitionTo(true) on it, and Finish (on the pane without a next pane) closes the
 * wizard as finished. Back calls transition(false, tx) and returns to the previous pane with willTransitionTo(false).
 */
public class XWizard extends JDialog implements DataSourceWizletPane.WizardContext {

	public interface Transition {
		void accept();

		void veto();
	}

	private final Deque<DataSourceWizletPane> previous = new ArrayDeque<>();
	private final JPanel body = new JPanel(new BorderLayout());
	private final JButton back = new JButton("< Back");
	private final JButton next = new JButton("Next >");
	private final JButton finish = new JButton("Finish");
	private DataSourceWizletPane current;
	private boolean busy;
	private boolean finished;

	public XWizard(Component owner, String title, DataSourceWizletPane first, ITwoDimensionalDataSource source) {
		super(owner != null ? SwingUtilities.getWindowAncestor(owner) : null, title, ModalityType.APPLICATION_MODAL);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		JButton cancel = new JButton("Cancel");
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		for (JButton b : new JButton[] { back, next, finish, cancel }) {
			buttons.add(b);
		}
		back.addActionListener(e -> move(false));
		next.addActionListener(e -> move(true));
		finish.addActionListener(e -> move(true));
		cancel.addActionListener(e -> dispose());
		getContentPane().add(body, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		first.setSource(source);
		show(first, true);
	}

	/** Shows the wizard (modal); true when it was finished, false when cancelled. */
	public boolean run() {
		pack();
		setLocationRelativeTo(getOwner());
		setVisible(true);
		return finished;
	}

	@Override
	public boolean canAdvance() {
		return !busy && current.canAdvance();
	}

	@Override
	public void advance() {
		if (canAdvance()) {
			move(true);
		}
	}

	/** Called by the current pane's update(). */
	public void updateButtons() {
		boolean last = current.getNextPane() == null;
		back.setEnabled(!busy && !previous.isEmpty());
		next.setEnabled(!last && canAdvance());
		finish.setEnabled(last && canAdvance());
	}

	private void move(boolean forward) {
		DataSourceWizletPane from = current;
		busy = true;
		updateButtons();
		from.transition(forward, new Transition() {
			private boolean done;

			public void accept() {
				if (done) {
					return;
				}
				done = true;
				busy = false;
				DataSourceWizletPane to = from.getNextPane();
				if (!forward) {
					show(previous.pop(), false);
				} else if (to == null) {
					finished = true;
					dispose();
				} else {
					previous.push(from);
					to.setSource(from.getSource());
					show(to, true);
				}
			}

			public void veto() {
				if (!done) {
					done = true;
					busy = false;
					updateButtons();
				}
			}
		});
	}

	private void show(DataSourceWizletPane pane, boolean forward) {
		current = pane;
		pane.setWizard(this);
		body.removeAll();
		body.add(pane);
		pane.willTransitionTo(forward);
		updateButtons();
		body.revalidate();
		body.repaint();
		if (isVisible()) {
			Dimension size = getSize();
			Dimension wanted = getPreferredSize();
			setSize(Math.max(size.width, wanted.width), Math.max(size.height, wanted.height));
		}
	}
}
