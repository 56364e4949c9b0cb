// Stand-in for the absent host application: the spreadsheet of a matrix view: a tool bar over a JTable of the projection.
package com.sytalin.ui.internal.spreadsheet;

import com.subx.general.core.api.operation.VoidOperation;
import com.subx.general.core.api.permission.PermissionException;
import com.subx.general.core.api.region.XCoordinate;
import com.subx.general.core.api.region.XRange;
import com.subx.general.data.core.api.DataType;
import com.subx.general.ui.api.actions.XActionEvent;
import com.subx.general.ui.api.actions.context.IActionContext;
import com.sytalin.aggregation.core.api.matrix.QAggregationMatrix;
import com.sytalin.aggregation.core.api.matrix.QDataItem;
import com.sytalin.core.api.QModelDocument;
import com.sytalin.core.api.grid.QFullProjection;
import com.sytalin.core.api.grid.QFullProjection.Filter;
import com.sytalin.core.api.grid.range.QFullProjectionCellRange;
import com.sytalin.dataimport.ui.internal.matrix.DataImportMatrixUIButtonManager;
import com.sytalin.dirtycells.core.api.IHasTrackedCells;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.QNode;
import com.sytalin.engine.api.QValue;
import com.sytalin.engine.api.constraint.QInputCellConstraintList;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.sytalin.render.api.grid.CellRendererExtensionManager;
import com.sytalin.render.api.grid.ICellRenderer;
import com.sytalin.render.api.grid.QNodeContext;
import com.sytalin.ui.api.QModelDocumentFrame;
import com.sytalin.ui.iapi.spreadsheet.QInternalSpreadsheetComponent;
import com.sytalin.ui.internal.general.TabWindowActionRegistry;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.IntStream;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.undo.AbstractUndoableEdit;

/**
 * Column 0 shows the row items; the other columns the column items left by the projection's filters.
 * Header tooltips come from the registered HEADER renderers, the cell popup from the tab window's
 * context actions, and the tool bar holds the buttons of the data import button clients. Edits are
 * asked of the permission managers (QMatrix.cCanSetCellValue) first.
 */
public class SpreadsheetComponent extends JPanel implements QInternalSpreadsheetComponent, IActionContext {

	private static final Color DIRTY_BACKGROUND = new Color(255, 236, 160);

	private final QModelDocumentFrame frame;
	private final QFullProjection projection;
	private final QMatrix matrix;
	private final JToolBar toolBar = new JToolBar();
	private final Model model = new Model();
	private final JTable table;
	private final List<Listener> listeners = new CopyOnWriteArrayList<>();
	private final DataImportMatrixUIButtonManager buttonManager;
	private QCategory rowCategory;
	private QCategory columnCategory;
	/** Item indices of the visible rows and columns. */
	private int[] rows = {};
	private int[] columns = {};

	private final QMatrix.StructureListener structureListener = new QMatrix.StructureListenerAdapter() {
		@Override
		public void batchUpdateDidEnd(QMatrix sender, boolean structureChanged) {
			SwingUtilities.invokeLater(() -> {
				refresh(true);
				buttonManager.installButtons(true);
			});
		}
	};

	private final QMatrix.CellListener cellListener = new QMatrix.CellListener() {
		@Override
		public void cellChanged(QMatrix sender, XCoordinate location) {
			refreshLater();
		}

		@Override
		public void cellRangesChanged(QMatrix sender, Collection<? extends XRange> ranges) {
			refreshLater();
		}

		@Override
		public void inputCellChanged(QMatrix sender, XCoordinate location, QValue oldValue, QValue value) {
			refreshLater();
		}

		@Override
		public void inputCellsChanged(QMatrix sender, Collection<? extends XRange> ranges) {
			refreshLater();
		}

		@Override
		public void inputCellsWillChange(QMatrix sender, Collection<? extends XRange> ranges) {
		}

		@Override
		public void cellConstraintChanged(QMatrix sender, XRange range, QInputCellConstraintList constraints) {
		}
	};

	public SpreadsheetComponent(QModelDocumentFrame frame, QFullProjection projection) {
		super(new BorderLayout());
		this.frame = frame;
		this.projection = projection;
		this.matrix = projection.getMatrix();
		computeLines();
		table = new JTable(model) {
			@Override
			public String getToolTipText(MouseEvent e) {
				int row = rowAtPoint(e.getPoint()), column = columnAtPoint(e.getPoint());
				if (row >= 0 && column >= 0 && convertColumnIndexToModel(column) == 0) {
					return headerTip(item(rowCategory, rows, row), e.getPoint(), getCellRect(row, column, false));
				}
				return super.getToolTipText(e);
			}

			@Override
			public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
				Component c = super.prepareRenderer(renderer, row, column);
				if (!isCellSelected(row, column) || isPaintingForPrint()) {
					int modelColumn = convertColumnIndexToModel(column);
					c.setBackground(modelColumn > 0 && isDirty(row, modelColumn) ? DIRTY_BACKGROUND : getBackground());
				}
				return c;
			}

			@Override
			protected JTableHeader createDefaultTableHeader() {
				return new JTableHeader(columnModel) {
					@Override
					public String getToolTipText(MouseEvent e) {
						int column = columnModel.getColumnIndexAtX(e.getX());
						int modelColumn = column < 0 ? 0 : convertColumnIndexToModel(column);
						return modelColumn == 0 ? null
								: headerTip(item(columnCategory, columns, modelColumn - 1), e.getPoint(), getHeaderRect(column));
					}
				};
			}
		};
		table.setCellSelectionEnabled(true);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		table.getSelectionModel().addListSelectionListener(this::selectionChanged);
		table.getColumnModel().getSelectionModel().addListSelectionListener(this::selectionChanged);
		table.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				if (e.isPopupTrigger()) {
					showPopup(e);
				}
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				if (e.isPopupTrigger()) {
					showPopup(e);
				}
			}
		});
		toolBar.setFloatable(false);
		add(toolBar, BorderLayout.NORTH);
		add(new JScrollPane(table), BorderLayout.CENTER);
		matrix.addListener(structureListener);
		matrix.addCellListener(cellListener);
		projection.addListener(sender -> refresh(false));
		buttonManager = new DataImportMatrixUIButtonManager(this);
		buttonManager.installButtons(false);
	}

	@Override
	public JComponent getComponent() {
		return this;
	}

	@Override
	public QFullProjection getProjection() {
		return projection;
	}

	public JTable getTable() {
		return table;
	}

	/** Looks up the selected cell range, the projection, the frame, the table or the matrix. */
	@Override
	public <T> T getInterface(Class<T> type) {
		for (Object o : new Object[] { getSelectedRange(), projection, frame, table, this, matrix }) {
			if (type.isInstance(o)) {
				return type.cast(o);
			}
		}
		return null;
	}

	/** The bounding range of the selected cells in matrix coordinates, or null. */
	private QFullProjectionCellRange getSelectedRange() {
		int[] selectedRows = table.getSelectedRows();
		int[] selectedColumns = Arrays.stream(table.getSelectedColumns()).map(table::convertColumnIndexToModel)
				.filter(c -> c > 0 && c <= columns.length).toArray();
		if (selectedRows.length == 0 || selectedColumns.length == 0 || selectedRows[selectedRows.length - 1] >= rows.length) {
			return null;
		}
		XCoordinate a = coordinate(rows[selectedRows[0]], columns[Arrays.stream(selectedColumns).min().getAsInt() - 1]);
		XCoordinate b = coordinate(rows[selectedRows[selectedRows.length - 1]],
				columns[Arrays.stream(selectedColumns).max().getAsInt() - 1]);
		int[] start = new int[matrix.getArity()], end = new int[matrix.getArity()];
		for (int axis = 0; axis < start.length; axis++) {
			start[axis] = Math.min(a.getDimensionValue(axis), b.getDimensionValue(axis));
			end[axis] = Math.max(a.getDimensionValue(axis), b.getDimensionValue(axis));
		}
		return QFullProjectionCellRange.create(projection, XRange.create(start, end));
	}

	private void selectionChanged(ListSelectionEvent e) {
		if (!e.getValueIsAdjusting()) {
			for (Listener listener : listeners) {
				listener.contextChanged(this, ContextChangeType.SELECTION);
			}
		}
	}

	@Override
	public void addListener(Listener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	@Override
	public void removeListener(Listener listener) {
		listeners.remove(listener);
	}

	@Override
	public void addActionButton(AbstractButton button, boolean leading) {
		toolBar.add(button, leading ? 0 : -1);
		toolBar.revalidate();
		toolBar.repaint();
	}

	@Override
	public void removeActionButton(AbstractButton button) {
		toolBar.remove(button);
		toolBar.revalidate();
		toolBar.repaint();
	}

	/** Runs the operation; a change of the projection's filters becomes an undo step of the document. */
	@Override
	public void perform(String undoName, VoidOperation operation) {
		List<Filter> before = projection.getFilters();
		operation.perform();
		List<Filter> after = projection.getFilters();
		QModelDocument document = projection.getOwner().getModelDocument();
		if (document != null && !before.equals(after)) {
			document.getUndoManager().addEdit(new AbstractUndoableEdit() {
				@Override
				public void undo() {
					super.undo();
					setFilters(before);
				}

				@Override
				public void redo() {
					super.redo();
					setFilters(after);
				}

				@Override
				public String getPresentationName() {
					return undoName;
				}
			});
		}
	}

	private void setFilters(List<Filter> filters) {
		for (Filter filter : projection.getFilters()) {
			if (!filters.contains(filter)) {
				projection.removeFilter(filter);
			}
		}
		for (Filter filter : filters) {
			if (!projection.getFilters().contains(filter)) {
				projection.addFilter(filter);
			}
		}
	}

	private void showPopup(MouseEvent e) {
		int row = table.rowAtPoint(e.getPoint()), column = table.columnAtPoint(e.getPoint());
		if (row >= 0 && column >= 0 && !table.isCellSelected(row, column)) {
			table.changeSelection(row, column, false, false);
		}
		TabWindowActionRegistry registry = TabWindowActionRegistry.getInstance();
		JPopupMenu menu = new JPopupMenu();
		for (String id : registry.getContextActions()) {
			TabWindowActionRegistry.Entry entry = registry.getAction(id);
			if (entry != null) {
				JMenuItem item = menu.add(entry.label());
				item.addActionListener(a -> {
					entry.action().run(this, new XActionEvent());
					refresh(false);
				});
			}
		}
		if (menu.getComponentCount() > 0) {
			menu.show(table, e.getX(), e.getY());
		}
	}

	/** The HEADER renderers' tooltip for a row or column item, as HTML, or null. */
	@SuppressWarnings("unchecked")
	private String headerTip(QNode node, Point p, Rectangle bounds) {
		if (node == null) {
			return null;
		}
		QNodeContext context = new NodeContext(matrix, node);
		StringBuilder text = new StringBuilder();
		for (ICellRenderer<?> renderer : CellRendererExtensionManager.instance()
				.getRenderers(CellRendererExtensionManager.RendererType.HEADER)) {
			((ICellRenderer<QNodeContext>) renderer).getTooltipText(p, text, context, bounds);
		}
		return text.length() == 0 ? null : "<html>" + text + "</html>";
	}

	private record NodeContext(QMatrix getMatrix, QNode getTargetNode) implements QNodeContext {
	}

	private void refreshLater() {
		SwingUtilities.invokeLater(() -> refresh(false));
	}

	private void refresh(boolean structure) {
		int[] oldRows = rows, oldColumns = columns;
		computeLines();
		if (structure || !Arrays.equals(oldColumns, columns)) {
			model.fireTableStructureChanged();
		} else if (!Arrays.equals(oldRows, rows)) {
			model.fireTableDataChanged();
		} else {
			table.repaint();
		}
	}

	/** Applies the row filters to the row items and the column filters to the column items. */
	private void computeLines() {
		rowCategory = first(projection.getRowAxis().getCategories());
		columnCategory = first(projection.getColumnAxis().getCategories());
		int[] allRows = indices(rowCategory), allColumns = indices(columnCategory);
		List<Filter> filters = projection.getFilters();
		rows = keep(allRows, allColumns, true, filters);
		columns = keep(allColumns, allRows, false, filters);
	}

	private static QCategory first(List<? extends QCategory> categories) {
		return categories.isEmpty() ? null : categories.get(0);
	}

	private static int[] indices(QCategory category) {
		return IntStream.range(0, category == null ? 1 : category.getItemCount()).toArray();
	}

	private int[] keep(int[] lines, int[] across, boolean onRows, List<Filter> filters) {
		return Arrays.stream(lines).filter(line -> filters.stream().filter(f -> f.isOnRows() == onRows).allMatch(f -> {
			List<XCoordinate> cells = new ArrayList<>();
			for (int other : across) {
				cells.add(onRows ? coordinate(line, other) : coordinate(other, line));
			}
			return f.keeps(matrix, cells);
		})).toArray();
	}

	private XCoordinate coordinate(int row, int column) {
		XCoordinate.Mutable coord = XCoordinate.cFactory.createMutable(matrix.getArity());
		if (rowCategory != null) {
			coord.setDimensionValue(matrix.getAxisOf(rowCategory), row);
		}
		if (columnCategory != null) {
			coord.setDimensionValue(matrix.getAxisOf(columnCategory), column);
		}
		return coord;
	}

	private static QNode item(QCategory category, int[] lines, int index) {
		return category == null || index >= lines.length || lines[index] >= category.getItemCount() ? null
				: category.getItemAt(lines[index]);
	}

	/** The cell of a table row and model column (> 0), or null while the matrix changes under the table. */
	private XCoordinate cellAt(int row, int modelColumn) {
		boolean inMatrix = row < rows.length && modelColumn <= columns.length
				&& (rowCategory == null || rows[row] < rowCategory.getItemCount())
				&& (columnCategory == null || columns[modelColumn - 1] < columnCategory.getItemCount());
		return inMatrix ? coordinate(rows[row], columns[modelColumn - 1]) : null;
	}

	private boolean isDirty(int row, int modelColumn) {
		IHasTrackedCells tracked = matrix.getInterface(IHasTrackedCells.class);
		XCoordinate coord = cellAt(row, modelColumn);
		return tracked != null && coord != null && tracked.isDirty(coord);
	}

	private void edit(XCoordinate coord, String text) {
		try {
			QMatrix.cCanSetCellValue.assertPermission(matrix, coord);
			// text that does not fit the field's type is kept as text
			DataType type = fieldType(coord);
			Object value = type == null ? null : type.getParser().parse(text);
			((QInternalMatrix) matrix).setCellValue(coord, text.isBlank() ? QValue.cEmpty : QValue.of(value != null ? value : text));
		} catch (PermissionException e) {
			// the refused text is dropped: the editor closes before the message shows
			if (table.isEditing()) {
				table.getCellEditor().cancelCellEditing();
			}
			JOptionPane.showMessageDialog(this, e.getMessage(), "Edit", JOptionPane.WARNING_MESSAGE);
		}
	}

	/** The type of the imported field of the cell's data item, or null. */
	private DataType fieldType(XCoordinate coord) {
		QAggregationMatrix aggregation = QAggregationMatrix.getAggregationMatrix(matrix);
		if (aggregation == null || aggregation.getDataItemCategory() == null) {
			return null;
		}
		QCategory category = aggregation.getDataItemCategory().getCategory();
		QDataItem dataItem = QDataItem.getDataItem(category.getItemAt(coord.getDimensionValue(matrix.getAxisOf(category))),
				aggregation);
		return dataItem == null || dataItem.getField() == null ? null : dataItem.getField().getField().getType();
	}

	private class Model extends AbstractTableModel {

		@Override
		public int getRowCount() {
			return rows.length;
		}

		@Override
		public int getColumnCount() {
			return columns.length + 1;
		}

		@Override
		public String getColumnName(int column) {
			if (column == 0) {
				return rowCategory == null ? "" : rowCategory.getName();
			}
			QNode node = item(columnCategory, columns, column - 1);
			return node == null ? "" : node.getName();
		}

		@Override
		public Object getValueAt(int row, int column) {
			if (column == 0) {
				QNode node = item(rowCategory, rows, row);
				return node == null ? "" : node.getName();
			}
			XCoordinate coord = cellAt(row, column);
			return coord == null ? "" : matrix.getCell(coord).getValue().getStringRepresentation();
		}

		@Override
		public boolean isCellEditable(int row, int column) {
			XCoordinate coord = column == 0 ? null : cellAt(row, column);
			return coord != null && matrix instanceof QInternalMatrix
					&& QFullProjectionCellRange.create(projection, XRange.create(asArray(coord), asArray(coord))).canSetValue();
		}

		@Override
		public void setValueAt(Object value, int row, int column) {
			XCoordinate coord = cellAt(row, column);
			if (coord != null) {
				edit(coord, String.valueOf(value));
			}
		}

		private int[] asArray(XCoordinate coord) {
			return IntStream.range(0, coord.getArity()).map(coord::getDimensionValue).toArray();
		}

	}

}
