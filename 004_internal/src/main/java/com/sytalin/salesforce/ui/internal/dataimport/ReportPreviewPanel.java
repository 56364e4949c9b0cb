/*
 * Shows up to the first 50 rows of a report data source's preview data in a table whose columns,
 * not rows, can be selected, with a refresh button. The constructor builds the table and asks the
 * inner model to load data. Loading runs asynchronously through dataSource.getPreviewData and
 * passes the result to the model's setData, which copies rows into lists and records the report
 * they came from. An updatable compares that recorded report with the data source's current report
 * and clears the table when they differ. Cells are formatted per column DataType with the panel's
 * date and number formats.
 */
package com.sytalin.salesforce.ui.internal.dataimport;

import com.sytalin.salesforce.core.api.report.QSFReport;
import com.sytalin.salesforce.core.api.report.QSalesforceReportDataSource;
import com.subx.general.core.api.numberformat.LocaleResolver;
import com.subx.general.core.iapi.logging.StaticLoggerFactory;
import com.subx.general.core.iapi.util.ExceptionUtilities;
import com.subx.general.data.core.api.DataType;
import com.subx.general.data.core.api.ITwoDimensionalData;
import com.subx.general.ui.api.actions.swing.SimpleAction;
import com.subx.general.ui.api.async.AsyncUtilities;
import com.subx.general.ui.api.async.IAsyncTask;
import com.subx.general.ui.api.swing.SOptionPane;
import com.subx.general.ui.api.widgets.UpdatablePanel;
import com.subx.general.ui.iapi.UIUtilities;
import com.subx.general.ui.iapi.plaf.SubxTableHeaderUI;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;

import net.miginfocom.swing.MigLayout;

@SuppressWarnings("javadocs")
public class ReportPreviewPanel extends UpdatablePanel {
	/**
	 * Used by getFormattedValue: Date columns use this medium date format, and DateTime columns
	 * use dateTimeFormat below.
	 */
	protected DateFormat						dateFormat		= DateFormat.getDateInstance(
																	DateFormat.MEDIUM, LocaleResolver.unassessedFormatDefault());
	protected DateFormat						dateTimeFormat	= DateFormat.getDateTimeInstance(DateFormat.MEDIUM,
																	DateFormat.MEDIUM, LocaleResolver.unassessedFormatDefault());
	/**
	 * "#" prints no fraction digits, so an Integer cell holding 12 shows "12"; doubleFormat's
	 * "#.#" keeps at most one fraction digit, so a Double 2.46 shows "2.5".
	 */
	protected NumberFormat						integerFormat	= new DecimalFormat("#");			// NON-NLS-1$
	protected NumberFormat						doubleFormat	= new DecimalFormat("#.#" 			// NON-NLS-1$
																	, DecimalFormatSymbols.getInstance(LocaleResolver.unassessedSystemDefault()));
	/**
	 * May be null, in which case canRefresh is false and updateData only clears the table.
	 */
	private QSalesforceReportDataSource		dataSource;
	/**
	 * The data last passed to setData; setData uses it to skip repeats, and the model uses it for
	 * column types and names.
	 */
	private ITwoDimensionalData		data;
	private final JTable					table;
	private final PreviewTableModel			model;
	/**
	 * The data source's report captured when data was set; null while the table is empty.
	 */
	private QSFReport				previewReport;

	
	public ReportPreviewPanel(QSalesforceReportDataSource dataSource) {
		this.dataSource = dataSource;
		setLayout(new MigLayout("insets 0"));
		JLabel label = new JLabel(Messages.getString("ReportPreviewPanel.PreviewLabel"));
		label.setFont(label.getFont().deriveFont(Font.BOLD, 12));
		add(label, "");
		// The button is enabled through canRefresh and reloads through refresh, which calls
		// model.updateData.
		final JButton refreshButton = new JButton(new SimpleAction(Messages.getString("ReportPreviewPanel.RefreshButton"), 
		        this::refresh, this::canRefresh));
		add(refreshButton, "pushx, alignx right, wrap");

		table = new JTable();
		table.setName("PreviewTable");
		// With auto-resize off, columns keep their own widths, and the scroll pane can scroll wide
		// reports horizontally.
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		table.setRowSelectionAllowed(false);
		table.setColumnSelectionAllowed(true);
		model = new PreviewTableModel();
		table.setModel(model);

		/*
		 * Update table after changes to column selection.
		 */
		table.getColumnModel().getSelectionModel().addListSelectionListener(e -> repaint());
		
		JTableHeader tableHeader = table.getTableHeader();
		// Mouse presses and drags on the header are passed to this selector, so columns are chosen
		// by clicking their headers.
		final SubxTableHeaderUI.TableColumnSelector tableColumnSelector = new SubxTableHeaderUI.TableColumnSelector(table);
		tableHeader.addMouseListener(tableColumnSelector);
		tableHeader.addMouseMotionListener(tableColumnSelector);
		table.getSelectionModel().addListSelectionListener(e -> repaint());
		TableRenderer renderer = new TableRenderer();
		table.setDefaultRenderer(Object.class, renderer);
		table.setRowHeight(0, 24);
		table.setRowHeight(20);				// This will also apply retroactively

		tableHeader.setReorderingAllowed(false);
		// Header cells get a bottom-right border with a little padding on top of the
		// column-selection rendering.
		SubxTableHeaderUI.ColumnSelectionHeaderRenderer headerRenderer = new SubxTableHeaderUI.ColumnSelectionHeaderRenderer() {
			@Override
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
				Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				setBorder(new CompoundBorder(new SubxTableHeaderUI.BottomRightBorder(), new EmptyBorder(2, 2, 1, 1)));
				return c;
			}
		};
		tableHeader.setDefaultRenderer(headerRenderer);
		tableHeader.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				// The header is made focusable further down, so this focus request can succeed.
				tableHeader.requestFocus();
				showPopupMenuIfPopupEvent(e);
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				showPopupMenuIfPopupEvent(e);
			}

			private void showPopupMenuIfPopupEvent(MouseEvent e) {
			}

		});
		tableHeader.setFocusable(true);
		// Starts the first load. With no usable data source, nothing is loaded.
		model.updateData();

		// When setData(null) drops the column count to 0, a gray "no data" prompt is drawn over
		// the empty viewport.
		JScrollPane scrollPane = new JScrollPane(table) {
			@Override
			public void paint(Graphics g) {
				super.paint(g);
				if (!(table.getColumnCount() > 0)) {
					String message = Messages.getString("ReportPreviewPanel.NoData");
					g.setColor(Color.GRAY);
					UIUtilities.renderPrompt(g, this, message);
				}
			}
		};
		// Minimum width 200 and preferred width 260, minimum height 64 and preferred height 120;
		// the panel grows to fill the rest.
		add(scrollPane, "spanx, w 200:260:, h 64:120:," + "push, grow");
		
		// Drop the preview once the data source's report no longer matches it
		addUpdatable(() -> {
			// The reports are compared by reference, so a report replaced by a different but equal
			// object still clears the table.
			if (this.dataSource != null && previewReport != null && previewReport != this.dataSource.getReport()) {
				model.setData(null);
			}
		});
	}

	/**
	 * An equal data source does nothing. A different one clears the old rows and then runs update,
	 * which runs the updatables.
	 */
	public void setDataSource(QSalesforceReportDataSource newDataSource) {
		if (!Objects.equals(this.dataSource, newDataSource)) {
			this.dataSource = newDataSource;
			clearTable();
			update();
		}
	}
	
	protected void clearTable() {
		model.setData(null);
	}

	public JTable getTable() {
		return table;
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		if (enabled) {
			update();
		} else {
			model.setData(null);
		}
	}

  protected boolean canRefresh() {
    return dataSource != null && dataSource.canGetData();
  }
  
  protected void refresh() {
    model.updateData();
  }
  
  /**
   * Holds a snapshot of rows copied out of the ITwoDimensionalData, so the table does not read the
   * live data source when it paints.
   */
  private class PreviewTableModel extends AbstractTableModel {
    private List<List<Object>> rows;
    private int columnCount;
    private int rowCount;

    PreviewTableModel() {}

    /**
     * On success the async task passes the result to setData. On failure it clears the table, logs
     * the root cause, and shows its message in an error dialog.
     */
    private void updateData() {
      if (dataSource == null || !dataSource.canGetData()) {
        if (data != null) {
          setData(null);
        }
      } else {
        AsyncUtilities.run(ReportPreviewPanel.this
            , "Getting preview data" // TODO: Externalization ?
            , IAsyncTask
                .<ITwoDimensionalData>create(() -> dataSource.getPreviewData(), this::setData)
                .handle(e -> { 
                  setData(null);
                  Throwable t = ExceptionUtilities.getRootCause(e);
                  StaticLoggerFactory.getLogger(ReportPreviewPanel.class)// 
                      .error("Error getting data: {}", t.getMessage(), e);
                  SOptionPane.showMessageDialog(ReportPreviewPanel.this
                      , MessageFormat.format(
                          Messages.getString("ReportPreviewPanel.ErrorMessage")//
                          , t.getMessage())
                      , Messages.getString("ReportPreviewPanel.ErrorTitle")
                      , JOptionPane.ERROR_MESSAGE)
                  ;
                }));
      }
    }

    /**
     * An identical reference returns early, so a data source that returns the same object again is
     * not copied again.
     */
    protected void setData(ITwoDimensionalData newData) {
      if (data == newData) {
        return;
      }
      if (newData == null) {
        previewReport = null;
        columnCount = 0;
        rowCount = 0;
        rows = new ArrayList<>();
      } else {
        // This is the report the updatable in the constructor later compares with.
        previewReport = dataSource.getReport();
        columnCount = newData.getColumnCount();
        rows = new ArrayList<>();
        // Rewinds first, so copying always starts at the first record even if the data was read
        // before.
        newData.rewind();
        int count = 0;
        int limit = 50;
        // The copy stops at 50 records: for a source of 120 records rowCount becomes 50, and for 7
        // records it becomes 7.
        for ( ; count < limit && newData.nextRecord() ; count++) {
          List<Object> row = new ArrayList<>(columnCount);
          for (int ct = 0; ct < columnCount; ct++) {
            row.add(newData.getColumn(ct));
          }
          rows.add(row);					
        }
        rowCount = count;
      }
      data = newData;
      // A structure change, not just a data change, is fired so that the columns and header names
      // are rebuilt for the new column count.
      fireTableStructureChanged();
    }

    @Override
    public int getColumnCount() {
      return columnCount;
    }

    @Override
    public int getRowCount() {
      return rowCount;
    }

    @Override
    public Object getValueAt(int row, int column) {
      if (data == null) {
        return null;
      }
      return getFormattedValue(rows.get(row).get(column), column);
    }

    /**
     * Numbers and dates are formatted only when the column type matches. For example, a Number in
     * an Integer column goes through intValue, so 7.9 shows "7". Any other mix falls back to
     * toString, and null shows as an empty string.
     */
    private String getFormattedValue(Object object, int column) {
      DataType type = data.getType(column);
      if (object instanceof Number) {
        if (type == DataType.Double) {
          return doubleFormat.format(((Number) object).doubleValue());
        } else if (type == DataType.Integer) {
          return integerFormat.format(((Number) object).intValue());
        }
      } else if (object instanceof Date) {
        if (type == DataType.Date) {
          return dateFormat.format((Date) object);
        } else if (type == DataType.DateTime) {
          return dateTimeFormat.format((Date) object);
        }
      }
      return object != null ? object.toString() : ""; //$NON-NLS-1$
    }

    @Override
    public String getColumnName(int column) {
      if (data == null) {
        return null;
      }
      return data.getColumnName(column);
    }

  }
	
	/**
	 * Every cell rendered through the Object default gets 4-pixel padding, left alignment and a
	 * plain font, numbers included.
	 */
	private class TableRenderer extends DefaultTableCellRenderer {
		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			setBorder(new EmptyBorder(4, 4, 4, 4));
			setHorizontalAlignment(SwingConstants.LEFT);
			setFont(getFont().deriveFont(Font.PLAIN));
			return c;
		}
	}
	
}
