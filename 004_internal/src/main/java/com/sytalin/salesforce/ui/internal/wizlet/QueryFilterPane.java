/*
 * Lets the user build a query's filter list by dragging fields onto a panel, and edit a text
 * expression that combines those filters. Each filter row is a FilterComponent built around a
 * filter term held by the current query. Adding or removing a row changes the query first, then
 * the panel, and then triggers a refresh. Logic text goes through setFilterLogic, which hands it
 * to the query for validation and keeps any error message; while an error is present, no new
 * fields can be dropped in. update adopts a different query from the controller, which rebuilds
 * every row through setQuery.
 */
package com.sytalin.salesforce.ui.internal.wizlet;

import com.sytalin.salesforce.core.api.QSFBaseObject;
import com.sytalin.salesforce.core.api.QSFField;
import com.sytalin.salesforce.core.api.QSFQuery;
import com.sytalin.salesforce.core.api.QSFReference;
import com.sytalin.salesforce.core.api.QSFReferencedObject;
import com.sytalin.salesforce.core.api.query.QSFQueryFilterFieldTerm;
import com.sytalin.salesforce.core.internal.query.SFQualifierComparators;
import com.sytalin.salesforce.core.internal.query.SalesforceQueryFilterField;
import com.subx.general.core.iapi.logging.StaticLoggerFactory;
import com.subx.general.data.core.api.qualifier.QualifierComparator;
import com.subx.general.ui.api.swing.SOptionPane;
import com.subx.general.ui.api.widgets.UpdatablePanel;
import com.subx.general.ui.iapi.UIUtilities;
import com.subx.general.ui.iapi.actions.ValueAction;
import com.subx.general.ui.iapi.widgets.ExplanationWidget;
import com.subx.general.ui.iapi.widgets.TextField;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.UIManager;

import net.miginfocom.swing.MigLayout;

/**
 * Panel for editing the filters of a query and the logic that combines them.
 *
 * Fields are dragged onto the filters panel to add a filter for them.
 */
public class QueryFilterPane extends UpdatablePanel {

	/**
	 * Error colour for the logic message, read from the look and feel; UIManager returns null if
	 * the key is not defined.
	 */
	public static final Color ERROR_FOREGROUND = UIManager.getColor("Label.errorForeground");

	final QueryBuilderController	controller;
	private UpdatablePanel			filtersPanel;	// panel that contains all the filters added by the user
	private TextField<String> 		filterLogicField;

	QSFBaseObject baseObject;
	QSFQuery query;

	/**
	 * Last text typed into the logic field, so rejected input stays visible while the query keeps
	 * its own accepted logic.
	 */
	private String logicString;
	/**
	 * Null before any edit or after a query change, empty when the query accepted the last logic,
	 * and non-empty when it rejected it.
	 */
	private String logicErrorMessage;

	public QueryFilterPane( QueryBuilderController controller ) {
		this.controller = controller;

		setLayout( new MigLayout("insets n 0px 0px 0px,fill","","") );

		//	-- Filter Label

		JLabel filtersLabel = new JLabel( Messages.getString("QueryFilterPane.FiltersLabel") );
		filtersLabel.setFont( filtersLabel.getFont().deriveFont(Font.BOLD) );

		add( filtersLabel, "split 2, gapbottom 4" );

		ExplanationWidget filterHelpLabel = new ExplanationWidget(()-> Messages.getString("QueryFilterPane.FilterHelpLine"));
		filterHelpLabel.setAlignmentX(RIGHT_ALIGNMENT);
		add( filterHelpLabel, "gapx 8, wrap, gapbottom 4" );

		//	-- filterFields List

		filtersPanel = new UpdatablePanel(new MigLayout("","[fill]") ) {

		  protected void paintComponent(Graphics g) {
		    super.paintComponent(g);

		    // The grey drag hint is painted only while no filter rows are present.
		    if ( getComponentCount() == 0 ) {

		    	String text = Messages.getString("QueryFilterPane.DragSuggestion");

			    g.setColor( Color.GRAY );
			    UIUtilities.renderPrompt( g, this, text );
		    }
		  }
		};

		filtersPanel.addMouseListener( new MouseAdapter() {
		    public void mousePressed(MouseEvent e) {
		    	filtersPanel.requestFocus();
		    }
		});

		filtersPanel.setTransferHandler( new TransferHandler() {

			// A drop adds a filter only when there is no logic error and the field flavor is
			// offered; a failed data read is logged and the drop is refused.
			@Override
		    public boolean importData( JComponent comp, Transferable t ) {

				if ( canAddField() && canImport( comp, t.getTransferDataFlavors() ) )
				{
					try {
						QSFField sourceField = (QSFField) t.getTransferData( FieldTransferable.FIELD_FLAVOR );

						addFilterField( sourceField );
						return true;

					} catch ( UnsupportedFlavorException|IOException e ) {
						StaticLoggerFactory.getLogger(QueryFilterPane.class).error(e.getMessage(),e);
					}
				}
				return false;
		    }

			@Override
			public boolean canImport( TransferHandler.TransferSupport support ) {
				// Beyond the flavor check, the dragged field itself is read so that only fields
				// that can be filtered by are accepted; a failed read refuses the drop.
				if ( canImport( (JComponent) support.getComponent(), support.getDataFlavors() ) ) {
					Transferable t = support.getTransferable();

					QSFField sourceField;
					try {
						sourceField = (QSFField) t.getTransferData(FieldTransferable.FIELD_FLAVOR);
					} catch ( UnsupportedFlavorException | IOException e) {
						return false;
					}

					return sourceField.canFilterBy();
				}

				return false;
			}

			@Override
			public boolean canImport( JComponent comp, DataFlavor[] transferFlavors ) {
				// Any logic error blocks drops before the flavors are looked at.
				return canAddField() && Arrays.stream(transferFlavors).anyMatch(t->Objects.equals(t, FieldTransferable.FIELD_FLAVOR));
			}

		});
		JScrollPane scroller = new JScrollPane( filtersPanel );
		// The filter list is between 40 and 200 pixels high (preferred 90) and at least 200 pixels
		// wide (preferred 575).
		add( scroller, "growx, pushx, growy, h 40:90:200, w 200:575:,wrap" );

		//	----------------
		//
		//	Filter Logic Panel
		//
		// 	----------------

		JPanel filterLogicPanel = new JPanel(new MigLayout("insets n 0 n 0", "[][fill]"));

		JLabel filterLogicLabel = new JLabel(Messages.getString("QueryFilterPane.FilterLogicLabel"));
		filterLogicLabel.setFont(filterLogicLabel.getFont().deriveFont(Font.BOLD));
		filterLogicPanel.add(filterLogicLabel,"");

		// The field reads and writes through getFilterLogic and setFilterLogic, so each edit is
		// validated by the query.
		filterLogicField = new TextField<>( new ValueAction<>(this::getFilterLogic,this::setFilterLogic),true);

		filterLogicPanel.add(filterLogicField, "gapx 8, growx, pushx,wrap");

		JLabel filterErrorMessage = new JLabel();
		filterErrorMessage.setForeground(ERROR_FOREGROUND);
		// The error label is refreshed from logicErrorMessage on every update of this pane.
		addUpdatable(()->filterErrorMessage.setText(this.logicErrorMessage));

		filterLogicPanel.add(filterErrorMessage,"skip,gapx 8, growx, pushx, h 15!");

		add(filterLogicPanel, "pushx, growx");
	}

	protected boolean canAddField() {
		return !hasLogicError();
	}

	public boolean hasLogicError() {
		// Both null and empty count as no error.
		return logicErrorMessage != null && logicErrorMessage.length() > 0;
	}

	/**
	 * Rebuilds every row from the query's filter terms, numbered from 1 in the query's order. It
	 * needs a non-null query.
	 */
	void resetFiltersPanel() {
		filtersPanel.removeAll();

		int		index = 1;

		for ( QSFQueryFilterFieldTerm filter : query.getFilterFields() ) {

			FilterComponent filterComp = new FilterComponent( this, index++, filter, false );

			filtersPanel.add( filterComp, "growx, pushx, wrap" );
		}

		update();

		filtersPanel.repaint();
	}

	protected void addFilterField() {
		// With no fields available, a message is shown instead; otherwise the first field of
		// getFields is used.
		if ( getFields().size() == 0 ) {

			SOptionPane.showMessageDialog(  this,
							                Messages.getString("QueryFilterPane.NoFieldsMsg"));
		} else {

			addFilterField( getFields().get(0) );
		}
	}

	protected void addFilterField( QSFField sourceField ) {
		// Uses the first comparator offered for the field, so the field must have at least one.
		final QualifierComparator<?> comparator = SFQualifierComparators.getInstance().getComparators( sourceField ).get(0);

		final SalesforceQueryFilterField filter = new SalesforceQueryFilterField( sourceField, comparator );
		query.addFilterField(filter);
		// The row number is taken from the query after adding, so it matches the term's position
		// there.
		final int index = query.getFieldIndex(filter);
		final FilterComponent comp = new FilterComponent( this, index, filter, true );

		filtersPanel.add( comp, "growx, pushx, wrap" );

		revalidate();
		repaint();
		// Scrolling waits for a later event so that the new row has its laid-out bounds.
		SwingUtilities.invokeLater( () -> { filtersPanel.scrollRectToVisible( comp.getBounds() ); } );
		controller.fireUpdate();
	}

	protected void removeFilterField( FilterComponent component ) {

		final QSFQueryFilterFieldTerm	filter = component.getFieldFilter();

		// The term leaves the query before its row leaves the panel; the other rows keep the
		// numbers they were given.
		query.removeFieldFilter( filter );

		filtersPanel.remove( component );

		revalidate();
		repaint();

		update();
	}

	protected void setFilterLogic(String filterLogic) {
		// Ignored while there is no query. An empty Optional from validation becomes "", which
		// hasLogicError treats as no error.
		if ( query != null ) {
			logicString = filterLogic;
			Optional<String> validationMessage = query.setQueryFilterLogic(filterLogic);
			this.logicErrorMessage = validationMessage.orElse("");
			controller.fireUpdate();
		}
	}

	protected String getFilterLogic() {
		// With no error, the query's stored logic is shown; otherwise, or with no query, the raw
		// text the user typed is shown.
		if ( query != null && (logicErrorMessage == null || logicErrorMessage.length() <= 0)) {
			return query.getQueryFilterLogic();
			} else
				return logicString;
	}

	/**
	 * Retrieve a complete field list, including the available root fields and the available fields
	 * of all objects reachable through references.
	 *
	 * @return the fields, or an empty list when no base object is chosen
	 */
	List<QSFField> getFields() {
		// Only one level of references is followed. For example, a base with 3 fields and one
		// reference to two objects of 2 fields each gives 7 fields, base fields first.
		if ( controller.getSource() != null && controller.getSource().getBaseObjectName() != null  ) {
			QSFBaseObject base = controller.getSource().getBaseObject();

			final List<QSFField> fields = new ArrayList<>();
			fields.addAll( base.getAvailableFields() );

			for ( QSFReference ref : base.getReferences() ) {
				for ( QSFReferencedObject refObject : ref.getReferencedObjects() ) {
					fields.addAll( refObject.getAvailableFields() );
				}
			}

			return fields;
		} else {
			return Collections.emptyList();
		}
	}

	public QSFQuery getQuery() {
		return query;
	}

	@Override
	public void update() {
		// A different query from the controller is adopted through setQuery, which itself calls
		// super.update; otherwise only the bound widgets are refreshed.
		if ( controller.getQuery() != null && controller.getQuery() != query )
			setQuery( controller.getQuery() );
		else {
			super.update();
		}
	}

	public void setQuery( QSFQuery query ) {
		// The same query leaves the rows untouched. A new one resets the logic text from that
		// query, clears the error and rebuilds all rows.
		if ( !Objects.equals( this.query, query ) ) {
			this.query = query;
			this.logicString = this.query.getQueryFilterLogic();
			this.logicErrorMessage = null;
			resetFiltersPanel();
		}

		super.update();
	}
}
