// Stand-in for the absent host application: table header look with column selection from the header.
package com.subx.general.ui.iapi.plaf;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.AbstractBorder;
import javax.swing.event.MouseInputAdapter;
import javax.swing.plaf.basic.BasicTableHeaderUI;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;

public class SubxTableHeaderUI extends BasicTableHeaderUI {

	public SubxTableHeaderUI() {
	}

	/** One-pixel grid lines at the bottom and right. */
	public static class BottomRightBorder extends AbstractBorder {

		@Override
		public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
			Color gridColor = UIManager.getColor("Table.gridColor");
			g.setColor(gridColor != null ? gridColor : Color.GRAY);
			g.drawLine(x, y + height - 1, x + width - 1, y + height - 1);
			g.drawLine(x + width - 1, y, x + width - 1, y + height - 1);
		}

		@Override
		public Insets getBorderInsets(Component c) {
			return new Insets(0, 0, 1, 1);
		}
	}

	/** Header cell renderer in the header's font and colours. */
	public static class DefaultTableHeaderRenderer extends DefaultTableCellRenderer {

		public DefaultTableHeaderRenderer() {
			setHorizontalAlignment(SwingConstants.LEADING);
		}

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {
			super.getTableCellRendererComponent(table, value, false, false, row, column);
			JTableHeader header = table != null ? table.getTableHeader() : null;
			if (header != null) {
				setFont(header.getFont());
				setForeground(header.getForeground());
				setBackground(header.getBackground());
			}
			setBorder(UIManager.getBorder("TableHeader.cellBorder"));
			return this;
		}
	}

	/** Header renderer that shows the table's selected columns highlighted. */
	public static class ColumnSelectionHeaderRenderer extends DefaultTableHeaderRenderer {

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {
			super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			if (table != null && column >= 0 && table.getColumnModel().getSelectionModel().isSelectedIndex(column)) {
				setBackground(table.getSelectionBackground());
				setForeground(table.getSelectionForeground());
			}
			return this;
		}
	}

	/** Selects table columns by clicking (shift/ctrl extend) and dragging over the header. */
	public static class TableColumnSelector extends MouseInputAdapter {

		private final JTable table;
		private int anchor = -1;

		public TableColumnSelector(JTable table) {
			this.table = table;
		}

		@Override
		public void mousePressed(MouseEvent e) {
			int column = table.columnAtPoint(e.getPoint());
			if (column < 0) {
				return;
			}
			if (e.isShiftDown() && anchor >= 0) {
				table.setColumnSelectionInterval(anchor, column);
			} else if (e.isControlDown() || e.isMetaDown()) {
				table.addColumnSelectionInterval(column, column);
				anchor = column;
			} else {
				table.setColumnSelectionInterval(column, column);
				anchor = column;
			}
		}

		@Override
		public void mouseDragged(MouseEvent e) {
			int column = table.columnAtPoint(e.getPoint());
			if (column >= 0 && anchor >= 0) {
				table.setColumnSelectionInterval(anchor, column);
			}
		}
	}
}
