/*
 * A Swing panel for building a Salesforce query. The left side is a tree of the base object's
 * fields and references, narrowed by four type toggle buttons and a search box. The right side
 * stacks a filter pane and a fields pane, which share one QueryBuilderController with the tree.
 * Calling refresh(true) loads the base object in a worker task, then installs a new DataModel and
 * wires the query to the controller and the filter pane. DataModel builds each node's children
 * again on every call from the current filter state, so a filter change only has to fire a
 * structure-changed event.
 */
package com.sytalin.salesforce.ui.internal.dataimport;

import com.sytalin.salesforce.core.api.QSFBaseObject;
import com.sytalin.salesforce.core.api.QSFField;
import com.sytalin.salesforce.core.api.QSFObject;
import com.sytalin.salesforce.core.api.QSFQuery;
import com.sytalin.salesforce.core.api.QSFReference;
import com.sytalin.salesforce.core.api.QSFReferencedObject;
import com.sytalin.salesforce.core.api.QSalesforceDataSource;
import com.sytalin.salesforce.core.api.SalesforceConnectionException;
import com.sytalin.salesforce.ui.internal.Images;
import com.sytalin.salesforce.ui.internal.wizlet.FieldTransferable;
import com.sytalin.salesforce.ui.internal.wizlet.LabelGenerator;
import com.sytalin.salesforce.ui.internal.wizlet.QueryBuilderController;
import com.sytalin.salesforce.ui.internal.wizlet.QueryFieldsPane;
import com.sytalin.salesforce.ui.internal.wizlet.QueryFilterPane;
import com.subx.general.core.iapi.PatternUtilities;
import com.subx.general.data.core.api.DataType;
import com.subx.general.ui.api.async.AsyncUtilities;
import com.subx.general.ui.api.async.IAsyncTask;
import com.subx.general.ui.api.widgets.IWidget;
import com.subx.general.ui.api.widgets.UpdatablePanel;
import com.subx.general.ui.iapi.actions.AbstractWidgetAction;
import com.subx.general.ui.iapi.actions.ValueAction;
import com.subx.general.ui.iapi.dnd2.SubxTransferHandler;
import com.subx.general.ui.iapi.progress.InvokeLaterRunner;
import com.subx.general.ui.iapi.swing.SearchBox;
import com.subx.general.ui.iapi.widgets.InspectorToolBarButton;
import com.subx.general.ui.iapi.widgets.Tree;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.event.InputEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;
import java.util.function.Supplier;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import net.miginfocom.swing.MigLayout;

/**
 * Panel for building a Salesforce query from a tree of available fields, the selected query fields and the query filters.
 */
public class SalesforceQueryPanel extends UpdatablePanel {

	/**
	 * Field type categories used by DataModel.matches: ALL sets no type limit, NUMBERS keeps
	 * Double or Integer, TEXT keeps String, and DATES keeps Date or DateTime.
	 */
	enum FieldFilter {
		ALL,
		NUMBERS,
		TEXT,
		DATES
	}

    /**
     * The small icons mark field rows in Renderer; the large ones serve as drag images and toolbar
     * button icons.
     */
    private static final ImageIcon sNumberIcon = Images.instance().getIcon( "numberNode.png");
    private static final ImageIcon sNumberLargeIcon = Images.instance().getIcon( "numberLarge.png");
    private static final ImageIcon sTextIcon = Images.instance().getIcon( "textNode.png");
    private static final ImageIcon sTextLargeIcon = Images.instance().getIcon( "textLarge.png");
    private static final ImageIcon sDateIcon = Images.instance().getIcon( "dateSmall.png");
    private static final ImageIcon sDateLargeIcon = Images.instance().getIcon( "date.png");
    private static final ImageIcon sPrimaryKeyIcon = Images.instance().getIcon( "PrimaryKey_16.png");
    
    /**
     * NO_TABLE_MSG is the placeholder root when there is no base object; GET_FIELDS_MSG is the
     * root clearTree shows when a base object name is set but its fields are not loaded yet.
     */
    private static final String NO_TABLE_MSG = Messages.getString("SalesforceQueryPanel_QueryErrorTitle");
    private static final String GET_FIELDS_MSG = Messages.getString("SalesforceQueryPanel.GetFields");


    /**
     * Tree nodes are the model objects themselves (base object, references, referenced objects,
     * fields) or a single String placeholder root.
     */
    protected Tree<Object> tree;
    QueryFieldsPane queryFieldsPane;
    QueryFilterPane queryFilterPane;
    
    /**
     * DataModel.matches reads both filter and filterPattern, and hasFilter is true when either one
     * narrows the list.
     */
    protected FieldFilter filter = FieldFilter.ALL;
    protected Pattern filterPattern;        // Present if and only if a search filter is in place

    protected SearchBox searchBox;
    
    /**
     * Created during field initialisation, before the constructor body runs, so both panes receive
     * the same controller; it gets its base object in refreshTreeInWorker.
     */
    protected QueryBuilderController controller = new QueryBuilderController(this);
    
    /**
     * The supplier is asked again on every getSource call, so getSource and getQuery always
     * reflect the supplier's current data source.
     */
    Supplier<QSalesforceDataSource> sourceSupplier;
    /**
     * Create a query panel that takes its data source from the given supplier.
     */
    public SalesforceQueryPanel(Supplier<QSalesforceDataSource> supplier) {
        super();
        setLayout( new MigLayout("", "fill", ""));
        sourceSupplier = supplier;
        
        JPanel uberPanel = new JPanel( new MigLayout());
        
        queryFieldsPane = new QueryFieldsPane( controller);
        addUpdatable( queryFieldsPane);
        
        queryFilterPane = new QueryFilterPane( controller);
        addUpdatable( queryFilterPane);
        
        uberPanel.add( queryFilterPane, "growx, pushx, growy, pushy, wrap");
        uberPanel.add( queryFieldsPane, "growx, pushx, growy, wrap");
        
        // A resize weight of 0.25 gives the left tree panel a quarter of any extra width when the
        // split pane is resized.
        JSplitPane pane = new JSplitPane( JSplitPane.HORIZONTAL_SPLIT);
        pane.setResizeWeight( 0.25);
        add( pane, "push, grow");
        
        // Initialize tree. Defer initialization until we have a DataSource property.
        tree = new Tree<Object>( new DataModel(null));
        tree.setShowsRootHandles( true);
        tree.setRootVisible( true);
        tree.setExpandsSelectedPaths( true);
        tree.setCellRenderer( new Renderer());
		
		// Double-clicking passes the clicked node to handleDoubleClick;
		// setActionForLeavesOnly(false) lets object nodes trigger it too, which adds all of their
		// fields.
		AbstractWidgetAction<Object> doubleClickAction = new AbstractWidgetAction<Object>() {

			@Override
			protected void performAction(IWidget<Object> widget) {
					handleDoubleClick(widget.getValue());
			}
		};
		tree.setDoubleClickInspectorAction(doubleClickAction);
		tree.setActionForLeavesOnly(false);
     
        tree.setBorder( new EmptyBorder( 8, 4, 4, 4));
        
        tree.setTransferHandler( new SubxTransferHandler() {

			@Override
			public Image getDragImage() {
				
				Image icon = null;
				Object comp = null;
				
				// The large drag icon follows the field's type, with the same mapping as Renderer
				// but no primary key case; any selection that is not a field gives a null image.
				TreePath selectionPath = tree.getSelectionPath();
				comp = selectionPath != null ? selectionPath.getLastPathComponent() : null;;
				if( comp instanceof QSFField) {
					QSFField field = (QSFField) comp;
					
					if( field.getType() == DataType.Date || field.getType() == DataType.DateTime)
							icon = sDateLargeIcon.getImage();
					
					else if( field.getType() == DataType.String)
						icon = sTextLargeIcon.getImage(); 
					else
						icon = sNumberLargeIcon.getImage();
				}
					
				return icon;
			}


			@Override
			public int getSourceActions(JComponent c) {
				// Only copy is offered, so dragging a field never removes it from the tree.
				return  DnDConstants.ACTION_COPY;
			}

			@Override
			protected Point computeImageOffset( JComponent c, InputEvent e) {
				return new Point( 10,15);
			}

			/**
			 * Generate transferable, if possible.  Return null to veto transfer.
			 */
			protected Transferable createTransferable( JComponent c) {
				
				Object comp = null;
				
				// Transfer field object if a field is selected
				TreePath selectionPath = tree.getSelectionPath();
				// Only a single selected field can be dragged; returning null for objects,
				// references or the placeholder cancels the drag.
				comp = selectionPath != null ? selectionPath.getLastPathComponent() : null;;
				if( comp instanceof QSFField)
					return new FieldTransferable( (QSFField)comp);

				else
					return null;		// veto transfer
			}
        });
        tree.setDragEnabled( true);
        
        JScrollPane spane = new JScrollPane( tree);
        spane.setPreferredSize( new Dimension( 100, 350));
        
        JPanel treePanel = new JPanel( new MigLayout());
        
        // Header row: a bold label on the left and, on the right, four toggle buttons, one for
        // each FieldFilter.
        JPanel buttons = new JPanel( new MigLayout( "insets 0", "fill"));
        JLabel label = new JLabel(Messages.getString("SalesforceQueryPanel.FieldsLabel"));

        label.setFont( label.getFont().deriveFont( Font.BOLD));
        buttons.add( label, "growx,pushx");
        JToolBar toolbar = new JToolBar();
        toolbar.setFloatable( false);
        // Each ValueAction's getter reports whether its filter is active, which drives the
        // button's selected state, and its setter switches to that filter; registering the action
        // with addUpdatable lets update() refresh all four states.
        InspectorToolBarButton button = new InspectorToolBarButton( 
        		new ValueAction( ()-> { return filter == FieldFilter.ALL; },  (v)-> { setFilter( FieldFilter.ALL); }), true);
        button.setIcon( Images.instance().getIcon( "All.png"));
        toolbar.add( button);
        addUpdatable( button.getInspectorAction());
        button = new InspectorToolBarButton( 
        		new ValueAction( ()-> { return filter == FieldFilter.NUMBERS; },  (v)-> { setFilter( FieldFilter.NUMBERS); }), true);
        button.setIcon( sNumberLargeIcon);
        toolbar.add( button);
        addUpdatable( button.getInspectorAction());
        button = new InspectorToolBarButton( 
        		new ValueAction( ()-> { return filter == FieldFilter.TEXT; },  (v)-> { setFilter( FieldFilter.TEXT); }), true);
        button.setIcon( sTextLargeIcon);
        toolbar.add( button);
        addUpdatable( button.getInspectorAction());
        button = new InspectorToolBarButton( 
        		new ValueAction( ()-> { return filter == FieldFilter.DATES; },  (v)-> { setFilter( FieldFilter.DATES); }), true);
        button.setIcon( sDateLargeIcon);
        toolbar.add( button);
        addUpdatable( button.getInspectorAction());
        buttons.add( toolbar, "split, alignx right");
        treePanel.add( buttons, "growx, pushx, wrap");
        // The search box sends its text to updateFieldFilter; refreshTreeInWorker enables it and
        // clearTree disables it.
        searchBox = new SearchBox( this::updateFieldFilter, Messages.getString("SalesforceQueryPanel.SearchPrompt"));
        treePanel.add( searchBox, "pushx, growx, wrap");
        treePanel.add( spane, "pushx, growx, pushy, growy,wrap, w 150:200:");
        pane.setLeftComponent( treePanel);
      
        pane.setRightComponent( uberPanel);
        
        // Initialize views, enabled states, etc.
        update();
    }
    
    /**
     * Does nothing while the source has no base object name. Otherwise run() fetches the base
     * object through getBaseObject, which may return null after a connection failure; the new
     * model then shows NO_TABLE_MSG. success() installs the model before setFilter(ALL), so the
     * reset acts on the new tree; setFilter does nothing if ALL is already active. The controller
     * receives the base object before the query's listener is attached.
     */
    private void refreshTreeInWorker() {

    	 if( sourceSupplier.get().getBaseObjectName() != null)
		    AsyncUtilities.run( this, Messages.getString("SalesforceQueryPanel.PopulateTreeProgressMsg"), new IAsyncTask<QSFBaseObject>() { 
			
	    		@Override
	    		public void success(QSFBaseObject value) {
			
	    			tree.setModel( new DataModel( value));
	    			controller.setBaseObject(value);
	    			setFilter( FieldFilter.ALL);
	    			searchBox.setEnabled( true);
	    			searchBox.setText( null);
				    getQuery().addListener( controller);
			
	    			queryFilterPane.setQuery( getQuery());
				
	    			update();
	    		}
		
	    		@Override
	    		public QSFBaseObject run() throws Exception {
	    			return getBaseObject();  // Execute in worker thread: gets Base Object
	    		}
		    });
    }

    public QSalesforceDataSource getSource() {
    	
    	// Returns null when no supplier was given; otherwise it returns whatever the supplier
    	// yields.
    	if( sourceSupplier != null)
    		return sourceSupplier.get();
    	
    	else
    		return null;
    }
    
    /**
     * Selects the indicated field filter.  If different than current filter,
     * updates the tree showing source fields.
     * @param filter Field filter to apply to the tree shown.
     */
    protected void setFilter( FieldFilter filter) {
        // Does nothing if the filter is unchanged. Expanded paths are captured before updateFilter
        // fires treeStructureChanged, because JTree drops the expansion state below the changed
        // root. They are expanded again in a later event once the tree has rebuilt its rows.
        if( filter != this.filter) {
            // Save expanded state
        	List<TreePath> expanded = getExpandedPaths();
            
            this.filter = filter;
            ((DataModel)tree.getModel()).updateFilter();
            
            update();
            
            // Use invokeLater in order to expand AFTER tree is redrawn
            SwingUtilities.invokeLater( ()-> {  
            	setExpandedPaths( expanded);
            });
        }
    }
    
    /**
     * Uses current text to apply a filter to the field list.
     */
    public void updateFieldFilter( String searchText) {
        // A null or empty text clears the pattern, so only the type filter stays. Unlike
        // setFilter, this does not restore earlier expansion; when a pattern is set it expands
        // every row so the matches are visible.
        if( searchText != null && searchText.length() > 0)
            filterPattern = PatternUtilities.patternForSearchText( searchText, Pattern.CASE_INSENSITIVE);
        else
            filterPattern = null;
        
        // Apply new filter to field tree
        ((DataModel)tree.getModel()).updateFilter();
        
        // Expand initially visible tree nodes.
        // Do it in SwingUtilities.invokeLater to avoid timing problem in JTree
        if( filterPattern != null)
        	SwingUtilities.invokeLater( this::expandAll);
    }
    
    
    public void expandAll() {
    	// getRowCount is re-read on each pass, so rows revealed by expanding row i are reached
    	// later in the same loop. Example: with only the root visible, expanding row 0 adds its
    	// children as rows 1..n, which the loop then expands in turn.
    	for( int i=0; i<tree.getRowCount(); i++) {
    		tree.expandRow( i);
    	}
    }

    /**
     * Gets a list of all expanded paths. May return an empty list.
     * 
     * @return List<TreePaths>, never null
     */
    protected List<TreePath> getExpandedPaths() {

    	List<TreePath> treePaths = new ArrayList<TreePath>();

    	// getExpandedDescendants returns null when the root itself is collapsed, which this turns
    	// into an empty list.
    	Enumeration< TreePath> paths = tree.getExpandedDescendants(new TreePath( tree.getModel().getRoot()));

    	if( paths != null) {
    		while( paths.hasMoreElements()) {
    			treePaths.add( paths.nextElement());
    		}
    	}

    	return treePaths;
    }
    
    /**
     * Sets the expanded paths from the provided list (may be empty).
     * 
     * @param paths List<TreePath>, never null
     */
    protected void setExpandedPaths( List<TreePath> paths) {
    	paths.stream().forEach( p-> {
    		tree.expandPath( p);
    	});
    }
    
    /**
     * Indicates if a filter of some kind is in place to limit the fields shown.
     * @return true if there is a filter, false if not.
     */
    protected boolean hasFilter() {
        // True when a type filter other than ALL is selected or a search pattern is set; DataModel
        // only filters when this is true.
        return (filter != FieldFilter.ALL || filterPattern != null);
    }
    
	/**
	 * A field is added on its own, with a beep if addField returns false. An object adds every
	 * available field and beeps only if none was added; |= still calls addField for each field.
	 * Example: of three fields, two already in the query, one is added, so add is true and there
	 * is no beep. The object's full field list is used, not the filtered tree children. References
	 * and the placeholder add nothing.
	 */
	protected void handleDoubleClick( Object clicked) {
		
		QSFQuery query = getQuery();
		
		if( clicked instanceof QSFField) {
			if( !query.addField( (QSFField) clicked))
				Toolkit.getDefaultToolkit().beep();
		}
		else if( clicked instanceof QSFObject) {
			
			QSFObject object = (QSFObject) clicked;
			boolean add = false;
			
			for( QSFField field : object.getAvailableFields()) {
				add |= query.addField( field);
			}
			if( !add)
				Toolkit.getDefaultToolkit().beep();
		}
		
		update();
	}
	
	/**
	 * A rebuild defers refreshTreeInWorker through InvokeLaterRunner; otherwise only the query
	 * fields pane is refreshed and the tree stays as it is.
	 */
	public void refresh( boolean rebuild) { 

		if( rebuild)
			InvokeLaterRunner.invokeLater( this, this::refreshTreeInWorker);
		else
			queryFieldsPane.refresh();
	}
	
	public void clearTree() {
		
		// The overriding getRoot always returns a String, which is a leaf with no children, and
		// picks the message on each call based on whether a base object name is set at that
		// moment.
		tree.setModel( new DataModel(null) {

				@Override
				public Object getRoot() {
					return sourceSupplier.get().getBaseObjectName() == null ? NO_TABLE_MSG : GET_FIELDS_MSG;
				}
			});
		setFilter( FieldFilter.ALL);
		searchBox.setText( null);
		// The search box stays disabled until refreshTreeInWorker loads a base object and enables
		// it again.
		searchBox.setEnabled( false);
		queryFilterPane.setQuery( getQuery());
	}
	
	public boolean isComplete() {
		// Complete only when a query exists, the query reports itself valid, and the filter pane
		// finds no logic error; a null query counts as incomplete.
		return getQuery() != null && getQuery().isValid() && !queryFilterPane.hasLogicError();
	}

	/**
	 * Internal data model for the fields tree.
	 */
	private class DataModel implements TreeModel {
		
		private EventListenerList listeners = new EventListenerList();
		private QSFBaseObject root = null;

		public DataModel( QSFBaseObject root) { this.root = root; }
		
		/**
		 * Updates the display in response to a filter change.
		 */
		public void updateFilter() {
			// Children are never cached, so telling listeners that the whole structure changed
			// from the root makes JTree query getChildren again under the new filter.
			TreeModelEvent e = new TreeModelEvent( this, new TreePath( getRoot()));
			for( TreeModelListener l : listeners.getListeners( TreeModelListener.class))
				l.treeStructureChanged( e);
		}
		
		@Override
		public Object getChild( Object parent, int index) {
			
			// getChild, getChildCount and getIndexOfChild each rebuild and filter the full child
			// list, so each call costs time in proportion to the parent's field count.
			return getChildren( parent).get( index);
		}

		@Override
		public int getChildCount( Object parent) {
			
			return getChildren( parent).size();
		}

		@Override
		public int getIndexOfChild( Object parent, Object child) {
			
			return getChildren( parent).indexOf( child);
		}

		
		/**
		 * The first matching instanceof branch decides a node's children, so branch order matters
		 * for a type that matches several. A base object lists its fields before its references. A
		 * reference with exactly one target is flattened to that target's fields. With several
		 * targets, the targets are listed unfiltered, and their fields are filtered when expanded.
		 * With no targets it has no children. Strings and unknown types get an empty list.
		 */
		private List<Object> getChildren( Object parent)  {
                
			List<Object> children = new ArrayList<Object>();
			
			if( parent instanceof String) {
				// no children
			}
			else if( parent instanceof QSFBaseObject) {
				
				QSFBaseObject obj = (QSFBaseObject) parent;
				
				if( hasFilter())
					children.addAll( getFilteredList( obj.getAvailableFields()));

				else 
					children.addAll( obj.getAvailableFields());
				
				if( hasFilter())
					children.addAll( getFilteredReferenceList( obj.getReferences()));

				else 
					children.addAll( obj.getReferences());
				
			}
			else if( parent instanceof QSFObject) {
				QSFObject r = (QSFObject) parent;
				
				if( hasFilter())
					children.addAll( getFilteredList( r.getAvailableFields()));

				else 
					children.addAll( r.getAvailableFields());
			}
			else if( parent instanceof QSFReferencedObject) {
				
				QSFReferencedObject obj = (QSFReferencedObject) parent;
				
				if( hasFilter())
					children.addAll( getFilteredList( obj.getAvailableFields()));

				else 
					children.addAll( obj.getAvailableFields());
				
			}
			else if( parent instanceof QSFReference) {
				
				QSFReference ref = (QSFReference) parent;
				
				if( ref.getReferencedObjects().size() == 1) {
					
					if( hasFilter())
						children.addAll( getFilteredList( ref.getReferencedObjects().get( 0).getAvailableFields()));

					else 
						children.addAll( ref.getReferencedObjects().get( 0).getAvailableFields());
				}
				else {
					children.addAll( ref.getReferencedObjects());
				}
			}
			
			return children;
		}

		/**
		 * Filters a list as per the current filter.
		 */
		private Collection<? extends Object> getFilteredList( List<? extends QSFField> availableFields) {
			// Keeps only the fields for which matches returns true, in their original order.
			return availableFields.stream().filter( (p)-> { return matches( p); }).collect( Collectors.toList());
		}
		
		/**
		 * Filters a list as per the current filter.
		 */
		private Collection<? extends Object> getFilteredReferenceList( List<? extends QSFReference> references) {
			return references.stream().filter( (p)-> { 
				// References with several targets are always kept. A single-target reference is
				// kept only if at least one of its target's fields passes the current filter, and
				// one with no targets is dropped, so no empty branch is shown.
				return p.getReferencedObjects().size() > 1 || (p.getReferencedObjects().size() == 1 && getFilteredList( p.getReferencedObjects().get( 0).getAvailableFields()).size() > 0); }).collect( Collectors.toList());
		}
		
		/**
		 * Matches a field as per the current filter.
		 */
		protected boolean matches( QSFField field) {

			// ANDs two checks: the search pattern against the field's label (not its type), and
			// the type category. Example: under DATES with no pattern, a DateTime field passes and
			// a String field fails whatever its label; with no pattern the label is never
			// consulted.
			boolean match = true;
			
			if( SalesforceQueryPanel.this.filterPattern != null)
				match &= PatternUtilities.safePatternMatching( SalesforceQueryPanel.this.filterPattern, field.getLabel());
			switch( SalesforceQueryPanel.this.filter) {
			case DATES: 
				match &= (field.getType() == DataType.Date || field.getType() == DataType.DateTime);
				break;
			case NUMBERS:
				match &= (field.getType() == DataType.Double || field.getType() == DataType.Integer);
				break;
			case TEXT: 
				match &= (field.getType() == DataType.String);
				break;
			default: 
				break;
			}
			
			return match;
		}
		

		@Override
		public Object getRoot() {
			
			// A null root falls back to the NO_TABLE_MSG placeholder, which isLeaf treats as a
			// leaf.
			if( root != null)
				return root;
			else
				return NO_TABLE_MSG;
		}

		@Override
		public boolean isLeaf( Object node) {
			
			// Only fields and placeholder strings are leaves, so every reference or object shows
			// an expander, even one that ends up with no children.
			return (node instanceof QSFField) || (node instanceof String);
		}

		@Override
		public void valueForPathChanged( TreePath path, Object newValue) {
			
			// The model stores no edited value; it only tells listeners that the node at the path
			// changed.
			TreeModelEvent e = new TreeModelEvent( this, path);

			for( TreeModelListener l : listeners.getListeners( TreeModelListener.class))
				l.treeNodesChanged( e);
		}

		@Override
		public void removeTreeModelListener( TreeModelListener l) {
			listeners.remove( TreeModelListener.class, l);
		}

		@Override
		public void addTreeModelListener( TreeModelListener l) {
			listeners.add( TreeModelListener.class, l);
		}
	}
	
	/**
	 * Gets the Object describing the base table (aka Object or Entity).
	 * @return QSFBaseObject describing base table, or null if there is no source or the connection fails
	 */
	protected QSFBaseObject getBaseObject() {

		try {
			// Runs on the worker thread from refreshTreeInWorker.
			return getSource() != null ? getSource().getBaseObject() : null;
		}
		catch( SalesforceConnectionException e) {
			
			// we tried...
		}
		
		// A connection failure is swallowed and reported as null, which success() shows as the
		// NO_TABLE_MSG root.
		return null;
	}


	/**
	 * Renders fields, references and objects in the fields tree.
	 */
	private class Renderer extends DefaultTreeCellRenderer {

		/**
		 * The superclass call comes first so selection colours and the default text and icon are
		 * set before being replaced. ID fields get the key icon only when their owner is not a
		 * referenced object, so ID fields of related objects show their ordinary type icon.
		 * QSFReferencedObject is tested before QSFObject so referenced objects get their own icon.
		 * Any other value, such as a placeholder string, keeps the superclass text in italic 12pt
		 * with no icon.
		 */
		@Override
		public Component getTreeCellRendererComponent( JTree tree, Object value, boolean sel,
				boolean expanded, boolean leaf, int row, boolean hasFocus) {
			
			// Let superclass set up text color for selection, et al.
			super.getTreeCellRendererComponent( tree, value, sel, expanded, leaf, row, hasFocus);
			
			// Always apply the tree's font, ensures text doesn't appear gray
			setFont( tree.getFont());
			
			if( value instanceof QSFField) {
				
				QSFField field = (QSFField) value;
				
				setText( field.getLabel());
				Icon icon;
				
				if( field.isIDField() && !(field.getOwner() instanceof QSFReferencedObject))
					icon = sPrimaryKeyIcon;
				
				else if( field.getType() == DataType.Date || field.getType() == DataType.DateTime)
						icon = sDateIcon;
				
				else if( field.getType() == DataType.String)
					icon = sTextIcon;
				
				else
					icon = sNumberIcon;
				
				setIcon( icon);

			}
			else if( value instanceof QSFReference) {
				
				QSFReference ref = (QSFReference) value;
				
				setText( LabelGenerator.cleanLabel( ref.getLabel()));
						
				setIcon( Images.instance().getIcon( "SalesforceTable_Small_R_20.png"));
			}
			else if( value instanceof QSFReferencedObject) {
				
				QSFObject obj = (QSFObject) value;
				
				setText( obj.getLabel());
						
				setIcon( Images.instance().getIcon( "SalesforceTable_Referenced_20.png"));
			}
			else if( value instanceof QSFObject) {
				
				QSFObject obj = (QSFObject) value;
				
				setText( obj.getLabel());
						
				setIcon( Images.instance().getIcon( "SalesforceTable_20.png"));
			}
			else {
				Font font = UIManager.getFont( "Label.font").deriveFont( Font.ITALIC, 12f);
				setFont( font);
				setIcon( null);
			}
			return this;
		}
	}


	public QSFQuery getQuery() {
		// Returns null when there is no source; isComplete checks for this before using the query.
		return getSource() != null ? getSource().getQuery() : null;
	}

}
