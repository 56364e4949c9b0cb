// Stand-in for the absent host application: a page of the data source wizard (XWizard).
package com.subx.general.data.ui.api;

import com.subx.general.data.core.api.ITwoDimensionalDataSource;
import com.subx.general.ui.api.widgets.UpdatablePanel;
import com.subx.general.ui.api.wizard.XWizard;
import com.subx.general.ui.iapi.UIUtilities;

import java.awt.Color;

import javax.swing.JTextArea;

public class DataSourceWizletPane extends UpdatablePanel {

	public interface WizardContext {
		boolean canAdvance();

		void advance();
	}

	private ITwoDimensionalDataSource source;
	private DataSourceWizletPane nextPane;
	private XWizard wizard;

	public ITwoDimensionalDataSource getSource() {
		return source;
	}

	public void setSource(ITwoDimensionalDataSource source) {
		this.source = source;
	}

	public DataSourceWizletPane getNextPane() {
		return nextPane;
	}

	public void setNextPane(DataSourceWizletPane nextPane) {
		this.nextPane = nextPane;
	}

	public WizardContext getWizardContext() {
		return wizard;
	}

	public void setWizard(XWizard wizard) {
		this.wizard = wizard;
	}

	/** Whether Next (or Finish) is allowed. */
	public boolean canAdvance() {
		return true;
	}

	/** Called when this pane is about to be shown; forward is false when coming back from the next pane. */
	public void willTransitionTo(boolean forward) {
		update();
	}

	/** Leaving this pane: call tx.accept() (now or later) to go on, tx.veto() to stay. */
	public void transition(boolean forward, XWizard.Transition tx) {
		tx.accept();
	}

	/** Also refreshes the wizard's buttons. */
	@Override
	public void update() {
		super.update();
		if (wizard != null) {
			wizard.updateButtons();
		}
	}

	protected JTextArea getHelpArea(String text, int width, Color background) {
		JTextArea area = UIUtilities.createNonInteractiveTextArea(text);
		area.setBackground(background);
		area.setSize(width, Short.MAX_VALUE);
		return area;
	}
}
