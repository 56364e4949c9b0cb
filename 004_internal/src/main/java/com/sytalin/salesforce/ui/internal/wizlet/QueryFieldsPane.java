/*
 * A Swing panel that edits the field list of a platform query as table columns and previews its
 * data. Fields dropped on the table or its header are added to the query at the insert position
 * tracked during the drag. The query's listener events then add, move or remove columns in
 * FieldColumnModel. PreviewTableModel reads cell values per field from preview data loaded
 * asynchronously by refresh. A popup on the right half of each header sorts the rows or removes
 * the field. update must run whenever the controller may hold a new query, because both models are
 * bound to the query that is current when they are built.
 */
package com.sytalin.salesforce.ui.internal.wizlet;

import com.sytalin.salesforce.core.api.QSFField;
import com.sytalin.salesforce.core.api.QSFQuery;
import com.sytalin.salesforce.core.api.QSalesforceDataSource;
import com.sytalin.salesforce.core.api.SOQLException;
import com.sytalin.salesforce.core.api.SalesforceConnectionException;
import com.sytalin.salesforce.core.internal.SalesforceDataSource;
import com.sytalin.salesforce.ui.internal.Images;
import com.subx.general.core.iapi.logging.StaticLoggerFactory;
import com.subx.general.core.iapi.util.ExceptionUtilities;
import com.subx.general.data.core.api.ITwoDimensionalData;
import com.subx.general.data.ui.iapi.PreviewTableModel2DDataWrapper;
import com.subx.general.ui.api.actions.swing.AbstractInspectorAction;
import com.subx.general.ui.api.actions.swing.SimpleAction;
import com.subx.general.ui.api.actions.swing.VoidInspectorAction;
import com.subx.general.ui.api.async.AsyncUtilities;
import com.subx.general.ui.api.async.IAsyncTask;
import com.subx.general.ui.api.swing.SOptionPane;
import com.subx.general.ui.api.widgets.UpdatablePanel;
import com.subx.general.ui.iapi.UIUtilities;
import com.subx.general.ui.iapi.actions.ValueAction;
import com.subx.general.ui.iapi.plaf.SubxTableHeaderUI;
import com.subx.general.ui.iapi.widgets.Button;
import com.subx.general.ui.iapi.widgets.InspectorCheckBoxMenuItem;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.OptionalInt;
import java.util.TooManyListenersException;

import javax.swing.DropMode;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.TransferHandler;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.MouseInputListener;
import javax.swing.plaf.basic.BasicTableHeaderUI;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

import net.miginfocom.swing.MigLayout;

public class QueryFieldsPane extends UpdatablePanel {
        
    private static final boolean sDebugQuery = false;
    private final QueryBuilderController controller;
    private JTable table;    
    /**
     * The query the current models were built for; update compares it by identity with the
     * controller's query.
     */
    private QSFQuery query;
    protected JPopupMenu popupMenu;
    /**
     * Insert column of the drag in progress; empty means no drag. dragOver sets it, importData and
     * the header renderer read it, and importData and dragExit clear it.
     */
    private OptionalInt dropLocation = OptionalInt.empty();
    
    
    public QueryFieldsPane(final QueryBuilderController controller) {
        this.controller = controller;
        setLayout(new MigLayout("insets n 0px 0px 0px"));
                
        table = new JTable() {
            @Override
            public boolean getScrollableTracksViewportWidth() {
                // With AUTO_RESIZE_OFF the table keeps its column widths and scrolls sideways, but
                // when the viewport is wider than the columns, the table still stretches to fill
                // it.
                return super.getScrollableTracksViewportWidth() 
                        || getFillsViewportHeight() && getParent().getWidth() > getPreferredSize().width;
            }
            
            @Override
            protected void paintComponent(Graphics g) {
                super.paintComponent(g);
                // Draws the drag prompt only while the query has no fields, so no column exists.
                if (getColumnModel().getColumnCount() == 0) {
                    String text = Messages.getString("QueryFieldsPane.DragSuggestion");  //$NON-NLS-1$
                    g.setColor(Color.GRAY);
                    UIUtilities.renderPrompt(g, this, text);
                }
            }
        };
        // The query is still null here, so FieldColumnModel subscribes to nothing and adds no
        // columns; update rebuilds both models once a query exists.
        table.setModel(new PreviewTableModel());
        table.setColumnModel(new FieldColumnModel());
        table.getTableHeader().setUI(new TableHeaderUI());
        table.setFillsViewportHeight(true);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        table.getTableHeader().setReorderingAllowed(false);
        // INSERT_COLS makes table.getDropLocation().getColumn() an insert position between
        // columns, which dragOver reads.
        table.setDropMode(DropMode.INSERT_COLS);
        final TransferHandler newHandler = new TransferHandler() {
            @Override
            public boolean importData(JComponent comp, Transferable t) {
                if (canImport(comp, t.getTransferDataFlavors())) {
                    try {
                        QSFField field = (QSFField) t.getTransferData(FieldTransferable.FIELD_FLAVOR);
                        // A negative or missing position appends the field at the end of the
                        // query; otherwise the field is inserted at that column. The new column
                        // then comes from the query listener, not from this code.
                        int insertColumn = dropLocation.orElse(-1);
                        if(insertColumn < 0 ) {
                            controller.getQuery().addField(field);
                        } else {
                            controller.getQuery().addField(field, insertColumn);
                        }
                        // Cleared so the header renderer stops drawing the insert line after the
                        // drop.
                        dropLocation = OptionalInt.empty();
                        repaint();
                        return true;
                    } catch (UnsupportedFlavorException | IOException e) {
                        StaticLoggerFactory.getLogger(QueryFieldsPane.class).error(e.getMessage(), e);
                        return false;
                    }
                }
                return false;
            }
            @Override
            public boolean canImport(JComponent comp, DataFlavor[] transferFlavors) {
                // Only transfers offering the field flavor are accepted; importData checks this
                // again before reading the data.
                return Arrays.stream(transferFlavors).anyMatch(t -> Objects.equals(t, FieldTransferable.FIELD_FLAVOR));
            }
        };
        DropTargetAdapter dropTargetListener = new DropTargetAdapter() {
            @Override
            public void dragEnter(DropTargetDragEvent dtde) {
                dtde.acceptDrag(DnDConstants.ACTION_COPY);
            }
            @Override
            public void dragOver(DropTargetDragEvent dtde) {
                Component comp = dtde.getDropTargetContext().getComponent();
                if (comp == table.getTableHeader()) {
                    // Over the header the position comes from the pointer's place within a column;
                    // over the table body it comes from Swing's own insert-column drop location.
                    int column = getInsertIndex(dtde.getLocation());
                    dropLocation = OptionalInt.of(column);
                } else if (table.getDropLocation() != null) {
                    dropLocation = OptionalInt.of(table.getDropLocation().getColumn());
                } else {
                    dropLocation = OptionalInt.empty();
                }
                // The header is repainted on each move so HeaderRenderer redraws the insert line
                // at the new position.
                table.getTableHeader().repaint();
                dtde.acceptDrag(DnDConstants.ACTION_COPY);
            }
            
            // Insert position for a drag over the table header: after the column when past its middle,
            // and after the last column when past all columns.
            private int getInsertIndex(Point location) {
                int columnIndex = table.getTableHeader().columnAtPoint(location);
                if (columnIndex < 0) {
                    return table.getColumnCount();
                }
                Rectangle bounds = table.getTableHeader().getHeaderRect(columnIndex);
                // Example: a column spanning x 0 to 120 with the pointer at x 70 is past its
                // middle of 60, so the insert index becomes 1.
                if(location.getX() > bounds.getX() + bounds.getWidth()/2d) {
                    ++columnIndex;
                }
                return columnIndex;
            }
            
            @Override
            public void dragExit(DropTargetEvent dte) {
                dropLocation = OptionalInt.empty();
                table.getTableHeader().repaint();
            }
            @Override
            public void drop(DropTargetDropEvent dtde) {
                //no op, handled by transfer handler
            }
        };
        // The same handler goes on the header so a field dropped onto the header is imported too.
        table.setTransferHandler(newHandler);
        table.getTableHeader().setTransferHandler(newHandler);
        
        try {
            // Setting a TransferHandler makes Swing install a drop target, so these calls must
            // come after setTransferHandler or getDropTarget would have nothing to return.
            table.getDropTarget().addDropTargetListener(dropTargetListener);
            table.getTableHeader().getDropTarget().addDropTargetListener(dropTargetListener);
        } catch (TooManyListenersException e1) {
            throw new RuntimeException(e1);
        }
        
        JLabel label = new JLabel(Messages.getString("QueryFieldsPane.PreviewLabel")); //$NON-NLS-1$
        label.setFont(label.getFont().deriveFont(Font.BOLD));

        JPanel panel = new JPanel(new MigLayout("insets 0"));  //$NON-NLS-1$
        panel.add(label, "gapy 10, pushx,growx"); //$NON-NLS-1$
        // Refresh is enabled only while the controller reports that preview data can be fetched;
        // Remove all is enabled only while there is a query with at least one field.
        panel.add(new Button(new VoidInspectorAction(Messages.getString("QueryFieldsPane.RefreshButton"), this::refresh, controller::canGetPreviewData))); //$NON-NLS-1$
        panel.add(new Button(new VoidInspectorAction(Messages.getString("QueryFieldsPane.RemoveAllButton"), this::removeAllFields, () -> canRemoveAll()))); //$NON-NLS-1$
        add(panel, "growx, pushx, wrap");
        // The table area is at least 100 pixels high and prefers 160.
        add(new JScrollPane(table, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED ), "pushx, growx, growy, h 100:160:, wrap");
    }
           
    private boolean canRemoveAll() {
        // False when there is no query yet, so removeAllFields is never reached with a null query
        // through this button.
        return this.query != null && getFields().size() > 0;
    }
    
    private JPopupMenu createPopup(final TableColumn col) {
        JPopupMenu menu = new JPopupMenu();
        ValueAction<Boolean> sortAscendingAction = new ValueAction<>(Messages.getString("QueryFieldsPane.SortAscending"), () -> isSorted(col, true), v -> sort(col, true)); //$NON-NLS-1$
        menu.add(new InspectorCheckBoxMenuItem(sortAscendingAction));
        ValueAction<Boolean> sortDescendingAction = new ValueAction<>(Messages.getString("QueryFieldsPane.SortDescending"), () -> isSorted(col, false), v -> sort(col, false)); //$NON-NLS-1$
        menu.add(new InspectorCheckBoxMenuItem(sortDescendingAction));
        // The header value of each column is its QSFField, set in createTableColumn, so the cast
        // gives the field shown in that column.
        menu.add(new JMenuItem(new SimpleAction(Messages.getString("QueryFieldsPane.Remove"), () -> removeField((QSFField)col.getHeaderValue())))); //$NON-NLS-1$
        // Both check box items are updated once so their checked state matches the current sort
        // when the menu opens.
        sortAscendingAction.update();
        sortDescendingAction.update();
        return menu;
    }
        
    /**
     * Only the first sort key counts. It is compared by model index, which FieldColumnModel keeps
     * equal to the column's position.
     */
    boolean isSorted(TableColumn c, boolean ascending) {
        RowSorter rowSorter = table.getRowSorter();
        if (rowSorter != null) {
            List<RowSorter.SortKey> sortedColumns = rowSorter.getSortKeys();
            if (sortedColumns.size() > 0) {
                RowSorter.SortKey sortKey = sortedColumns.get(0);
                if (sortKey.getColumn() == c.getModelIndex())
                    return ascending == (sortKey.getSortOrder() == SortOrder.ASCENDING);
            }
        }
        return false;
    }
    
    void sort(TableColumn c, boolean ascending) {
        // The row sorter is created on first use and dropped when fields change; each call
        // replaces all sort keys with this single column.
        RowSorter<? extends TableModel> sorter = table.getRowSorter();
        if (sorter == null) {
            sorter = new TableRowSorter<>(table.getModel());
            table.setRowSorter(sorter);
        }
        sorter.setSortKeys(Arrays.asList(new RowSorter.SortKey(c.getModelIndex(), ascending ? SortOrder.ASCENDING : SortOrder.DESCENDING)));
    }
        
    private QSalesforceDataSource getSource() {
        return controller.getSource();
    }
    
    /**
     * Column removal itself comes from the query's fieldRemoved event, not from this method.
     */
    protected void removeField(QSFField field) {
        this.query.removeField(field);
        // The sorter is dropped, so no sort key is left pointing at a column that moved or no
        // longer exists. When the last field goes, the rows are dropped too.
        table.setRowSorter(null);
        if (getFields().isEmpty()) {
            ((PreviewTableModel)table.getModel()).setData(null);
        }
    }
    
    protected void removeAllFields() {
        // The query's fieldsCleared event removes the columns; this method resets the sorter and
        // the rows.
        this.query.removeAllFields();
        table.setRowSorter(null);
        ((PreviewTableModel)table.getModel()).setData(null);
    }
    
    @Override
    public void update() {
        // The models are rebuilt only when the controller hands over a different query object.
        // FieldColumnModel subscribes to the query that is current when it is built. The sorter
        // wraps the old model, so it is dropped.
        if (this.controller.getQuery() != this.query) {
            this.query = this.controller.getQuery();
            table.setRowSorter(null);
            table.setModel(new PreviewTableModel());
            table.setColumnModel(new FieldColumnModel());
        }
        super.update();
    }
    
    
    /**
     * Cached data in the source is cleared first. The fetch runs asynchronously, and its result
     * goes into whatever model the table holds when it finishes; any failure goes to
     * handleException.
     */
    public void refresh() {
        if(this.controller.canGetPreviewData()) {
            getSource().clearData();
            AsyncUtilities.run(
                this, Messages.getString("QueryFieldsPane.ProgressMessage"),
                IAsyncTask.create(() -> getSource().getPreviewData(), d -> ((PreviewTableModel)table.getModel()).setData(d)).handle(this::handleException)); //$NON-NLS-1$
        }
    }
    
    private void handleException(Exception e) {
        // The root cause is shown, since its message is the one that explains the failure rather
        // than a wrapping exception's.
        Throwable t = ExceptionUtilities.getRootCause(e);
        SOptionPane.showMessageDialog(getParent(), t.getMessage(), Messages.getString("QueryFieldsPane.RefreshErrorTitle"), JOptionPane.ERROR_MESSAGE);  //$NON-NLS-1$
    }
        
    /**
     * A query or connection failure yields an empty list, so callers see no fields and the table
     * shows no columns, rather than the failure propagating.
     */
    protected List<QSFField> getFields() {
        try {
            return query.getFields();
        } catch (SOQLException | SalesforceConnectionException e) {
            return Collections.emptyList();
        }
    }
    
    private void showDebugQuery() {
        SFQueryDebug.showQuery((SalesforceDataSource)getSource(), this);
    }
    
    /**
     * Keeps one column per query field, in query order, and keeps each column's model index equal
     * to its position. PreviewTableModel then reads field i for column i.
     */
    private class FieldColumnModel extends DefaultTableColumnModel{
        
        FieldColumnModel() {
            if(query != null) {
                query.addListener(new QSFQuery.ListenerAdapter() {
                    public void fieldAdded(QSFQuery source, QSFField field, int index ) {
                        // A new column is first appended and then moved into place. Example:
                        // fields A, B and C inserted at 0 gives a column at position 2, moved to
                        // 0, then indices reset to 0, 1, 2.
                        addColumn(createTableColumn(field, getColumnCount()));
                        if(index != getFields().size() -1) {
                             // Calls the superclass move directly so the overriding moveColumn
                             // does not move the field in the query a second time.
                             FieldColumnModel.super.moveColumn(getColumnCount() -1, index );
                        }
                        resetColumnIndices();
                    }
                    public void fieldRemoved(QSFQuery source, QSFField field, int index ) {
                        // The event index is the field's former position, which matches the column
                        // position because columns follow query order.
                        TableColumn column = getColumn(index);
                        removeColumn(column);
                        resetColumnIndices();
                    }
                    public void fieldsCleared(QSFQuery source) {
                        while(getColumnCount() > 0) {
                            removeColumn(getColumn(0));
                        }
                        resetColumnIndices();
                    }
                    public void fieldMoved(QSFQuery source, QSFField field, int oldIndex, int newIndex) {
                    }
                });
                List<QSFField> fields = getFields();
                for(int ct = 0; ct < fields.size(); ++ct) {
                    addColumn(createTableColumn(fields.get(ct), ct));
                }
            }
        }
        
        /**
         * Keeps the query's field order in step with column order. Equal indexes leave the query
         * alone but still go to the superclass, which fires the move event that Swing uses while a
         * column is dragged.
         */
        @Override
        public void moveColumn(int columnIndex, int newIndex) {
            if(columnIndex != newIndex ) {
                QSFField field = getFields().get(columnIndex);
                query.moveField(field, newIndex);
            }
            super.moveColumn(columnIndex, newIndex);
        }
                
        private TableColumn createTableColumn( QSFField field, int index ) {
            TableColumn c = new TableColumn(index);
            // The field itself is the header value; the popup's Remove item and HeaderRenderer
            // both read it back from there.
            c.setHeaderValue(field);
            c.setMaxWidth(220);
            c.setMinWidth(80);
            c.setPreferredWidth(120);
            c.setHeaderRenderer(new HeaderRenderer());
            return c;
        }
        /**
         * Needed after every add, move or remove, since positions shift; without it a column would
         * read another field's data.
         */
        public void resetColumnIndices() {
            for (int i = 0; i < getColumnCount(); ++i) {
                getColumn(i).setModelIndex(i);
            }
        }
    }
    
    private class PreviewTableModel extends AbstractTableModel {        
        /**
         * Values are keyed by field rather than by position, so moving a column keeps its values
         * with its field.
         */
        Map<QSFField, List<Object>> columnData = new HashMap<>();
        /**
         * One row count shared by all columns; a field added after the last refresh has no list
         * and shows null in every row.
         */
        int rowCount = 0;
        
        protected PreviewTableModel() {
        }

        protected void setData(ITwoDimensionalData previewData) {
            columnData.clear();
            if (previewData != null) {
                PreviewTableModel2DDataWrapper data = new PreviewTableModel2DDataWrapper(previewData);
                rowCount = data.getRowCount();
                for (int ci = 0; ci < data.getColumnCount(); ++ci) {
                    // Column ci of the preview data is paired with the ci-th query field at load
                    // time, so the preview columns must come in query field order.
                    QSFField fld = getFields().get(ci);
                    List<Object> rowValues = new ArrayList<>(rowCount);
                    for (int ri = 0; ri < data.getRowCount(); ++ri) {
                        rowValues.add(data.getValue(ri, ci));
                    }
                    columnData.put(fld, rowValues);
                }
                fireTableDataChanged();
            } else {
                // Null clears the rows; columnData was already emptied above.
                rowCount = 0;
                fireTableDataChanged();
            }
        }

        @Override
        public Class<?> getColumnClass(int columnIndex) {
            return Object.class;
        }

        @Override
        public int getColumnCount() {
            // Column count and names come from the query's current fields, not from the loaded
            // data.
            return query != null ? getFields().size() : 0;
        }

        @Override
        public String getColumnName(int columnIndex) {
            return LabelGenerator.generateLabel(getFields().get(columnIndex));
        }
        
        @Override
        public int getRowCount() {
            return rowCount;
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            QSFField fld = getFields().get(columnIndex);
            List<Object> list = columnData.get(fld);
            if (list != null) {
                // Null for a field with no loaded values, such as one added since the last
                // refresh.
                return list.get(rowIndex);
            }
            return null;
        }
    }
    
    
    private class TableHeaderUI extends SubxTableHeaderUI {
        @Override
        protected MouseInputListener createMouseInputListener() {
            return new BasicTableHeaderUI.MouseInputHandler() {                
                // Swing's default handler sorts on a header click; this no-op leaves sorting to
                // the popup only.
                public void mouseClicked(MouseEvent e) {
                    // no op
                }
                public void mousePressed(MouseEvent e) {
                    Point p = e.getPoint();
                    int ci = table.columnAtPoint(p);
                    if (ci >= 0) {
                        TableColumn col = table.getColumnModel().getColumn(ci);
                        Rectangle rect = table.getTableHeader().getHeaderRect(ci);
                        // Only a press on the right half of a header opens the popup, shown just
                        // below that header; the left half keeps the default handling such as
                        // resizing.
                        if (rect.contains(p) && p.x >= rect.x + rect.width / 2) {
                            e.consume();
                            popupMenu = createPopup(col);
                            popupMenu.show(table.getTableHeader(), rect.x, rect.y + rect.height);
                            return;
                        }
                    }
                    super.mousePressed(e);
                }
            };
        }
    }        
    
    private class DropHeaderBorder implements Border {
        protected Color gridColor = UIManager.getColor("Table.gridColor"); //$NON-NLS-1$
        protected Color dropColor = UIManager.getColor("Table.dropLineColor"); //$NON-NLS-1$
        private boolean paintLeftBorder;
        
       private DropHeaderBorder(boolean paintLeftBorder) {
            this.paintLeftBorder = paintLeftBorder;
        }

        @Override
        public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
            // A grid line is always drawn along the bottom. The drop line is one pixel on the left
            // edge, or two pixels on the right edge, where the left variant also draws the right
            // grid line. The old color is restored so later painting is unaffected.
            Color oldColor = g.getColor();
            g.setColor(gridColor);
            g.drawLine(x, y + height - 1, x + width - 1, y + height - 1);
            if (paintLeftBorder) {
                g.drawLine(x + width - 1, y, x + width - 1, y + height - 1);
            }
            g.setColor(dropColor);
            if (paintLeftBorder) {
                g.drawLine(x, y, x, y + height - 2);
            } else {
                g.drawLine(x + width - 1, y, x + width - 1, y + height - 1);
                g.drawLine(x + width - 2, y, x + width - 2, y + height - 1);
            }
            g.setColor(oldColor);
        }

        @Override
        public Insets getBorderInsets(Component c) {
            // One-pixel insets on every side leave room for the drop lines without shifting the
            // header text much.
            return new Insets(1, 1, 1, 1);
        }
        
        @Override
        public boolean isBorderOpaque() {
            return false;
        }
    }
        
    private class HeaderRenderer extends SubxTableHeaderUI.DefaultTableHeaderRenderer {
        private Border insertRightBorder = new DropHeaderBorder(false);
        private Border insertLeftBorder = new DropHeaderBorder(true);
        /**
         * The renderer's border from construction, restored on headers that are not next to the
         * insert position.
         */
        private Border defaultBorder = getBorder();
        
        HeaderRenderer() {
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
            int row, int column) {
            super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            
            if (value instanceof QSFField)
                setText(LabelGenerator.generateLabel((QSFField) value));
            
            // Both columns around the insert position are marked. Example: position 1 gives column
            // 1 a left line and column 0 a right line; position 3 with three columns marks only
            // column 2 on its right.
            int insertColumn = dropLocation.orElse(-1);
            if(insertColumn == column) {
                setBorder(insertLeftBorder);
            } else if(insertColumn > 0 && (insertColumn - 1) == column) {
                setBorder(insertRightBorder);
            } else {
                setBorder(defaultBorder);
            }
            
            // Every header gets the down-arrow icon on each render.
            setIcon(Images.instance().getIcon("down-arrow.png")); //$NON-NLS-1$
            return this;
        }
    }
}
