/*
 * A Swing panel for choosing a Salesforce report: it lists recently viewed reports, filters them
 * by a search box, and shows the selected report's details beside a preview. connectAndLoadReports
 * fetches the list in the background through a cached REST client, and setReportsList fills the
 * searchable list model. Selecting a list item calls setSelectedReport, which loads the report
 * description asynchronously, caches it by report id and updates the shared data source. The data
 * source must be set with setDataSource before connecting or selecting, because those paths read
 * its base URL and report.
 */
package com.sytalin.salesforce.ui.internal.dataimport;

import com.sytalin.salesforce.core.api.report.QSFReport;
import com.sytalin.salesforce.core.api.report.QSalesforceReportDataSource;
import com.sytalin.salesforce.core.internal.oauth.SalesforceUrls;
import com.sytalin.salesforce.core.rest.iapi.SalesforceRestClient;
import com.sytalin.salesforce.core.rest.iapi.report.Report;
import com.sytalin.salesforce.core.rest.iapi.report.ReportDescription;
import com.sytalin.salesforce.core.rest.iapi.report.ReportFormat;
import com.sytalin.salesforce.core.rest.iapi.report.ReportMetadata;
import com.subx.general.core.api.OperationCanceledException;
import com.subx.general.core.iapi.document.SubxHTMLDocument;
import com.subx.general.core.iapi.util.ExceptionUtilities;
import com.subx.general.core.iapi.util.FontUtilities;
import com.subx.general.core.iapi.util.StringUtilities;
import com.subx.general.ui.api.async.AsyncUtilities;
import com.subx.general.ui.api.async.IAsyncTask;
import com.subx.general.ui.api.swing.SOptionPane;
import com.subx.general.ui.api.widgets.UpdatablePanel;
import com.subx.general.ui.iapi.actions.ValueAction;
import com.subx.general.ui.iapi.swing.SearchBox;
import com.subx.general.ui.iapi.widgets.RadioButton;
import com.subx.oauth.sdk.api.AuthorizationException;

import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeoutException;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javax.swing.AbstractListModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

@SuppressWarnings("serial")
public class SalesforceReportSelectionPanel extends UpdatablePanel
{
	/**
	 * Created lazily by getRestClient and replaced whenever the data source's base URL changes.
	 */
	private SalesforceRestClient restClient;
	/**
	 * Null means no list has been loaded yet, which the empty list's hint tells apart from an
	 * empty result.
	 */
	private List<QSFReport> availableReports = null;
	/**
	 * Report descriptions keyed by report id, so each report's description is fetched at most once
	 * for this panel.
	 */
	private Map<String, ReportDescription> descriptions = new HashMap<>();
	private QSFReport selectedReport;

	private JEditorPane descriptionArea;

	private SearchableListModel dataModel;
	private JList<QSFReport> reportList;

	private SearchBox box;
	private ReportPreviewPanel preview;
	/**
	 * Report ids already warned about as unsupported, so the warning dialog appears only once per
	 * report.
	 */
	private Map<String, Boolean> badFormatWarnings = new HashMap<>();

	private QSalesforceReportDataSource dataSource;

	/**
	 * List model that shows the subset of availableReports whose names match the search box text.
	 */
	private class SearchableListModel
		extends AbstractListModel<QSFReport>
		implements SearchBox.SearchBoxClient
	{
		private List<QSFReport> subList = new ArrayList<>();

		@Override
		public void update(String searchText)
		{
			// With no loaded reports the list is empty, and the list paints the connect hint
			// instead.
			if (availableReports == null)
				this.subList = Collections.emptyList();
			else
			{
				if (StringUtilities.isNullorEmpty(searchText))
					this.subList = new ArrayList<>(availableReports);
				else
				{
					// Case-insensitive substring match on the name, e.g. "sales" matches "Q1 Sales
					// Summary".
					subList = availableReports.stream()
							.filter(r -> r.getName().toLowerCase().contains(searchText.toLowerCase()))
							.collect(Collectors.toList());
				}
			}

			fireContentsChanged(this, 0, subList.size());
		}

		@Override
		public int getSize()
		{
			return subList.size();
		}

		@Override
		public QSFReport getElementAt(int index)
		{
			return subList.get(index);
		}
	}

	public SalesforceReportSelectionPanel()
	{
		// Two columns, the second pushing and growing to take spare width.
		setLayout(new MigLayout("", "[][push, grow]"));

		this.dataModel = new SearchableListModel();

		JSplitPane splitPane = new JSplitPane();

		this.box = new SearchBox(dataModel, Messages.getString("SalesforceReportSelectionPanel.SearchBoxPrompt"));
		
		this.reportList = new JList<QSFReport>(dataModel)
		{
			@Override
			protected void paintComponent(Graphics g)
			{
				// An empty list shows a hint explaining why it is empty
				if (getModel().getSize() == 0)
				{
					super.paintComponent(g);
					Font font = UIManager.getFont("Label.font").deriveFont(Font.ITALIC, 12);
					g.setColor(getForeground());
					g.setFont(font);
					FontUtilities.setupAntialiasing(g, getFont());
					String message;

					if (availableReports == null)
						message = Messages.getString("SalesforceReportSelectionPanel.ConnectMsg");
					else if (availableReports.isEmpty())
						message = Messages.getString("SalesforceReportSelectionPanel.NoRecentReportsMsg");
					else
						message = Messages.getString("SalesforceReportSelectionPanel.NoMatchingMsg");
					g.drawString(message, 5, 20);
				}
				else
					super.paintComponent(g);
			}
		};

		this.reportList.setCellRenderer(new DefaultListCellRenderer()
		{
			@Override
			public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
					boolean cellHasFocus)
			{
				// Report items are shown by name; any other value keeps the default renderer text.
				if (value instanceof Report)
				{
					Report report = (Report) value;
					value = report.getName();
				}
				Component c = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				setBorder(new EmptyBorder(1, 4, 1, 2));
				return c;
			}
		});

		// Every selection event is forwarded; setSelectedReport ignores repeats of the same
		// report, so events fired while the selection is adjusting do not start duplicate loads.
		reportList.addListSelectionListener(e -> setSelectedReport(reportList.getSelectedValue()));

		JPanel leftPanel = new JPanel(new MigLayout());
		leftPanel.add(box, "pushx, growx, wrap");

		leftPanel.add(new JScrollPane(reportList, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED), "width :175:, growx, growy, pushy");
		splitPane.setTopComponent(leftPanel);
		// The left list side takes a quarter of any extra width when the split pane is resized.
		splitPane.setResizeWeight(0.25);

		JPanel rightPanel = new JPanel(new MigLayout());

		JLabel label = new JLabel(Messages.getString("SalesforceReportSelectionPanel.DetailsLabel"));
		label.setFont(label.getFont().deriveFont(Font.BOLD, 12));
		rightPanel.add(label, "wrap 10");

		this.descriptionArea = new JEditorPane();
		this.descriptionArea.setContentType("text/html");
		this.descriptionArea.setBackground(getBackground());
		this.descriptionArea.setDocument(new SubxHTMLDocument());
		// Null metadata produces the table with empty values, so the labels show before any report
		// is chosen.
		this.descriptionArea.setText(composeText(null));
		this.descriptionArea.setEditable(false);
		this.descriptionArea.setRequestFocusEnabled(false);
		rightPanel.add(descriptionArea, "pushx, growx, wrap 10");

		JPanel buttonPanel = new JPanel(new MigLayout("insets 0"));
		// The detail and aggregate buttons reflect the same isUseDetail value with opposite sense,
		// and both are enabled only when canSetUseDetail allows a choice.
		RadioButton detail = new RadioButton(new ValueAction(Messages.getString("SalesforceReportSelectionPanel.UseDetailRadio"), //$NON-NLS-1$
				this::isUseDetail, __ -> setUseDetail(true)).setEnabler(this::canSetUseDetail));
		RadioButton agg = new RadioButton(new ValueAction(Messages.getString("SalesforceReportSelectionPanel.UseAggregatesRadio"), //$NON-NLS-1$
				() -> !isUseDetail(), __ -> setUseDetail(false)).setEnabler(this::canSetUseDetail));
		detail.setToolTipText(Messages.getString("SalesforceReportSelectionPanel.DetailDataTip")); //$NON-NLS-1$
		agg.setToolTipText(Messages.getString("SalesforceReportSelectionPanel.AggregateTip")); //$NON-NLS-1$
		buttonPanel.add(new JLabel(Messages.getString("SalesforceReportSelectionPanel.RadioGroupLabel")), "wrap"); //$NON-NLS-1$ //$NON-NLS-2$
		buttonPanel.add(detail, "split");
		buttonPanel.add(agg, "gapx 4, wrap");
		rightPanel.add(buttonPanel, "wrap 10");
		// On each update the whole choice group is hidden when the report leaves no choice.
		addUpdatable(() -> {
			buttonPanel.setVisible(canSetUseDetail());
		});

		this.preview = new ReportPreviewPanel(dataSource);
		rightPanel.add(preview, "push, grow");

		splitPane.setBottomComponent(rightPanel);

		add(splitPane, "spanx, push, grow");

		update();
	}

	protected SalesforceRestClient getRestClient()
	{
		// Reuses the cached client only while its base URL still equals the data source's, so
		// changing the URL yields a fresh client on the next call.
		if (restClient == null || !Objects.equals(restClient.getBaseUrl(), dataSource.getBaseUrl()))
		{
			restClient = SalesforceRestClient.createDefaultClient(dataSource.getBaseUrl());
		}
		return restClient;
	}

	/**
	 * Gets the report of the data source, or null if there is no data source.
	 */
	QSFReport getReport()
	{
		return dataSource != null ? dataSource.getReport() : null;
	}

	/**
	 * A null source is replaced by a new data source pointed at the default base URL, so the panel
	 * always has one afterwards; the preview is given the same instance.
	 */
	public void setDataSource(QSalesforceReportDataSource source)
	{
		if (source != null)
		{
			this.dataSource = source;
		}
		else
		{
			this.dataSource = QSalesforceReportDataSource.cFactory.create();
			this.dataSource.setBaseUrl(SalesforceUrls.getBaseUrl());
		}
		preview.setDataSource(dataSource);
	}

	public QSalesforceReportDataSource getDataSource()
	{
		return dataSource;
	}

	/**
	 * Selects the report and loads its description in the background.
	 * @param report
	 */
	protected void setSelectedReport(QSFReport report)
	{
		if (Objects.equals(report, selectedReport))
			return;
		this.selectedReport = report;
		dataSource.setReport(report);
		preview.clearTable();

		AsyncUtilities.run(this, Messages.getString("SalesforceReportSelectionPanel.ReportDescriptionProgressMsg"), //$NON-NLS-1$
				new IAsyncTask<ReportDescription>()
				{
					@Override
					public void success(ReportDescription value)
					{
						if (value != null)
						{
							ReportMetadata reportMetadata = value.getReportMetadata();
							// Multi-block reports are not supported: the data source's report is
							// cleared, which also makes canSetUseDetail return false.
							if (reportMetadata.getReportFormat() == ReportFormat.MULTI_BLOCK)
							{
								dataSource.setReport(null);
								if (!badFormatWarnings.containsKey(selectedReport.getId()))
								{
									SOptionPane.showMessageDialog(SalesforceReportSelectionPanel.this, Messages.getString("SalesforceReportSelectionPanel.NotSupportedMsg"), //$NON-NLS-1$
											Messages.getString("SalesforceReportSelectionPanel.NotSupportedTitle"), JOptionPane.WARNING_MESSAGE); //$NON-NLS-1$
									badFormatWarnings.put(selectedReport.getId(), true);
								}
							}
							descriptionArea.setText(composeText(reportMetadata));
							// A report without detail rows can only use aggregates, and a tabular
							// report only detail; for other formats the current choice is kept.
							if (!reportMetadata.hasDetailRows())
							{
								dataSource.setUseDetail(false);
							}
							else if (reportMetadata.getReportFormat() == ReportFormat.TABULAR)
							{
								dataSource.setUseDetail(true);
							}
						}
						else
						{
							descriptionArea.setText(null);
						}
						
						// Refreshes the updatables so the radio group's visibility follows the
						// newly known metadata.
						update();
					}

					@Override
					public ReportDescription run() throws Exception
					{
						// Reads selectedReport when the task runs, not when it was started;
						// computeIfAbsent returns a cached description or fetches it by id and
						// stores it.
						if (selectedReport != null)
							return descriptions.computeIfAbsent(selectedReport.getId(),
									i -> getRestClient().getReportDescription(i));
						else
							return null;
					}

					@Override
					public void exception(Exception e) throws Exception
					{
						handleException(e);
					}

					@Override
					public boolean isCancelable()
					{
						return true;
					}
				});
	}

	/**
	 * Answers whether the user may pick between detail and aggregates: false without a selected
	 * report or with a cleared data source report, true while the description is not yet loaded,
	 * and otherwise true only for reports with detail rows that are not tabular, e.g. a summary
	 * report with detail rows.
	 */
	protected boolean canSetUseDetail()
	{
		if (selectedReport != null && dataSource.getReport() != null)
		{
			ReportDescription reportDescription = descriptions.get(selectedReport.getId());
			if (reportDescription == null)
				return true;
			
			return (reportDescription.getReportMetadata().hasDetailRows() && 
					reportDescription.getReportMetadata().getReportFormat() != ReportFormat.TABULAR);		
		}
		return false;
	}

	/**
	 * Changes the data source only when the flag differs, and clears the preview since it no
	 * longer matches the chosen mode.
	 */
	protected void setUseDetail(boolean flag)
	{
		if (dataSource != null && flag != dataSource.isUseDetail())
		{
			dataSource.setUseDetail(flag);

			preview.clearTable();
		}
	}

	protected boolean isUseDetail()
	{
		// With no data source the detail option counts as selected.
		return dataSource == null || dataSource.isUseDetail();
	}

	protected void handleException(Exception e)
	{
		// Uses the innermost cause so that wrapped failures are classified by their real type.
		Throwable rootCause = ExceptionUtilities.getRootCause(e);
		// A cancelled operation is dropped without any dialog.
		if (!(rootCause instanceof OperationCanceledException))
		{
			String message;
			if (rootCause instanceof AuthorizationException)
				message = MessageFormat.format(Messages.getString("SalesforceReportSelectionPanel.AuthorizationErrorMsg"), rootCause.getMessage()); //$NON-NLS-1$
			else if (rootCause instanceof TimeoutException)
				message = Messages.getString("SalesforceReportSelectionPanel.TimeOutMsg"); //$NON-NLS-1$
			else
				message = MessageFormat.format(Messages.getString("SalesforceReportSelectionPanel.ErrorMsg"), rootCause.getMessage()); //$NON-NLS-1$

			SOptionPane.showMessageDialog(this, message, Messages.getString("SalesforceReportSelectionPanel.ErrorTitle"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
		}
	}

	/**
	 * Builds an HTML table of name, description, report type and format for the description pane;
	 * missing metadata or a null description leaves the value cells empty.
	 */
	protected String composeText(ReportMetadata reportMetadata)
	{
		String name = "";
		String description = "";
		String type = "";
		String format = "";

		if (reportMetadata != null)
		{
			name = reportMetadata.getName();
			if (reportMetadata.getDescription() != null)
				description = reportMetadata.getDescription();
			type = reportMetadata.getReportType().getLabel();
			format = reportMetadata.getReportFormat().toString();
			if (reportMetadata.getReportFormat() == ReportFormat.MULTI_BLOCK)
				format += " - " + Messages.getString("SalesforceReportSelectionPanel.NotSupported");
		}

		StringBuilder b = new StringBuilder();
		b.append("<HTML><BODY>"); //$NON-NLS-1$
		b.append("<TABLE>");
		// MessageFormat fills {0} with the localized label and {1} with the value, one table row
		// each.
		String labelFormat = "<tr><td valign=\"top\">{0}:</td><td valign=\"top\">{1}</td></tr>";
		b.append(MessageFormat.format(labelFormat, Messages.getString("SalesforceReportSelectionPanel.Name"), name));
		b.append(MessageFormat.format("<tr><td valign=\"top\">{0}:</td><td valign=\"top\"><p>{1}</p></td></tr>",
				Messages.getString("SalesforceReportSelectionPanel.Description"), description));
		b.append(MessageFormat.format(labelFormat, Messages.getString("SalesforceReportSelectionPanel.ReportType"), type));
		b.append(MessageFormat.format(labelFormat, Messages.getString("SalesforceReportSelectionPanel.ReportFormat"),
				format));
		b.append("</TABLE>");
		b.append("</BODY></HTML>"); //$NON-NLS-1$

		return b.toString();
	}

	/**
	 * Sets the reports to choose from and clears the selection and the search text.
	 */
	public void setReportsList(List<QSFReport> reports)
	{
		this.availableReports = reports;
		// The selection is reset so that choosing the same report again after reloading is not
		// ignored by setSelectedReport.
		this.selectedReport = null;

		this.box.setText(null);
		// Rebuilds the visible list from the new reports with no filter.
		this.dataModel.update(null);
	}

	public void connectAndLoadReports(String url, Consumer<List<QSFReport>> callback)
	{
		// Setting the URL first makes getRestClient build a client for this URL when the task
		// runs.
		dataSource.setBaseUrl(url);

		AsyncUtilities.run(this, Messages.getString("SalesforceReportSelectionPanel.GetReportsListProgressMsg"), //$NON-NLS-1$
				new IAsyncTask<List<QSFReport>>()
				{
					@Override
					public void success(List<QSFReport> value)
					{
						setReportsList(value);
						QSFReport report = dataSource.getReport();
						if (report != null)
						{
							// Reselects the report already held by the data source, if it appears
							// in the new list, which in turn triggers setSelectedReport.
							reportList.setSelectedValue(report, true);
						}
						// The callback is optional and receives the same list that was shown.
						if (callback != null)
							callback.accept(value);
					}

					@Override
					public List<QSFReport> run() throws Exception
					{
						return getRestClient().getRecentlyViewedReports();
					}

					@Override
					public void exception(Exception e) throws Exception
					{
						handleException(e);
					}

					@Override
					public boolean isCancelable()
					{
						return true;
					}
				});
	}

}
