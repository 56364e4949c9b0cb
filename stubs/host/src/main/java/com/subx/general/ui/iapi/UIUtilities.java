// Stand-in for the absent host application: Swing helpers.
package com.subx.general.ui.iapi;

import com.subx.general.core.iapi.util.ExceptionUtilities;

import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.lang.reflect.InvocationTargetException;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

public class UIUtilities {

	public static final Border NO_BORDER = BorderFactory.createEmptyBorder();

	/** A read-only, wrapping, unfocusable text area that looks like a label. */
	public static JTextArea createNonInteractiveTextArea(String text) {
		JTextArea area = new JTextArea(text);
		area.setEditable(false);
		area.setFocusable(false);
		area.setLineWrap(true);
		area.setWrapStyleWord(true);
		area.setOpaque(false);
		area.setBorder(NO_BORDER);
		return area;
	}

	/** An empty one with the component's font and background. */
	public static JTextArea createNonInteractiveTextArea(Component like) {
		JTextArea area = createNonInteractiveTextArea((String) null);
		area.setFont(like.getFont());
		area.setBackground(like.getBackground());
		return area;
	}

	/** Runs the runnable on the event thread and returns when it has finished. */
	public static void invokeInEventDispatchThread(Runnable runnable) {
		if (SwingUtilities.isEventDispatchThread()) {
			runnable.run();
			return;
		}
		try {
			SwingUtilities.invokeAndWait(runnable);
		} catch (InvocationTargetException e) {
			throw ExceptionUtilities.asRuntime(e.getCause());
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new IllegalStateException(e);
		}
	}

	/** Draws the text centred in the component, in the graphics' current colour. */
	public static void renderPrompt(Graphics g, JComponent component, String text) {
		g.setFont(component.getFont());
		FontMetrics fm = g.getFontMetrics();
		int x = Math.max(4, (component.getWidth() - fm.stringWidth(text)) / 2);
		int y = (component.getHeight() - fm.getHeight()) / 2 + fm.getAscent();
		g.drawString(text, x, y);
	}

	/** An icon-only, borderless button. */
	public static void styleIconButton(AbstractButton button, Icon icon, Color background) {
		button.setIcon(icon);
		button.setHideActionText(true);
		button.setBackground(background);
		button.setBorderPainted(false);
		button.setContentAreaFilled(false);
		button.setFocusable(false);
	}
}
