/*
 * One row of the query filter editor, bound to a single QSFQueryFilterFieldTerm: index label,
 * field combo, comparator combo, value editor, remove button and a validity warning. Every widget
 * reads and writes the term through ValueAction getters and setters, and the updatables added with
 * addUpdatable refresh the index and the warning on each update(). Choosing a field rebuilds the
 * value editor to suit the field's type. Value edits notify the parent pane's controller so the
 * whole query panel refreshes, and removal asks the parent pane to drop the row.
 */
package com.sytalin.salesforce.ui.internal.wizlet;

import com.sytalin.salesforce.core.api.PickListEntry;
import com.sytalin.salesforce.core.api.QSFField;
import com.sytalin.salesforce.core.api.query.QSFQueryFilterFieldTerm;
import com.sytalin.salesforce.core.internal.query.SFQualifierComparators;
import com.sytalin.salesforce.ui.internal.Images;
import com.subx.general.core.iapi.math.SubxDateTime;
import com.subx.general.data.core.api.DataType;
import com.subx.general.data.core.api.qualifier.IQualifierFieldComparatorTerm;
import com.subx.general.data.core.api.qualifier.QualifierComparator;
import com.subx.general.ui.api.actions.IUpdatable;
import com.subx.general.ui.api.actions.swing.AbstractSimpleAction;
import com.subx.general.ui.api.widgets.IWidget;
import com.subx.general.ui.api.widgets.UpdatablePanel;
import com.subx.general.ui.iapi.actions.ValueAction;
import com.subx.general.ui.iapi.widgets.ComboBox;
import com.subx.general.ui.iapi.widgets.DateTimeWidget;
import com.subx.general.ui.iapi.widgets.TextField;

import java.awt.BorderLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.border.LineBorder;

import net.miginfocom.swing.MigLayout;

class FilterComponent extends UpdatablePanel {

    private JLabel indexLabel;
    private ComboBox<QSFField> fieldCombo;
    private ComboBox<QualifierComparator> comparatorCombo;
    private ValueComponentWrapper valueComponent;
    /**
     * The term this row edits; the parent pane's query looks it up to number the row.
     */
    QSFQueryFilterFieldTerm filter;
    QSFQueryFilterFieldTerm backup;
    
    protected QueryFilterPane parentPane;
    boolean isNew = true; 

    public FilterComponent(QueryFilterPane parentPanel, int index, QSFQueryFilterFieldTerm newFilter, boolean isNew) {
        this.parentPane = parentPanel;
        this.filter = newFilter;
        this.isNew = isNew;
        setLayout(new MigLayout("insets 0", "", "[fill]")); //$NON-NLS-1$ //$NON-NLS-2$

        indexLabel = new JLabel(Integer.toString(index));
        // The number comes from the query's current position of the term rather than the
        // constructor index; a result of zero or less shows blanks.
        addUpdatable(() -> {
            int fieldIndex = parentPane.getQuery().getFieldIndex(filter);
            indexLabel.setText(fieldIndex > 0 ? Integer.toString(fieldIndex) : "  "); //$NON-NLS-1$
        });
        add(indexLabel, "w 18!"); //$NON-NLS-1$

        // Field options are fetched from the parent pane each time. The setter is this::setField
        // rather than the term's own setter so that the value editor is rebuilt.
        fieldCombo = new ComboBox<QSFField>(new ValueAction<>(filter::getField, this::setField, () -> parentPane.getFields()), false, false, false) {
            @Override
            public String getValueString(QSFField value) {
                return LabelGenerator.generateLabel(value);
            }
        };
        add(fieldCombo, "w 200!"); //$NON-NLS-1$

        // Comparator options depend on the currently chosen field through getFilterOperations.
        comparatorCombo = new ComboBox<>(new ValueAction<>(filter::getComparator, filter::setComparator, this::getFilterOperations), false, false, false);
        add(comparatorCombo, "w 100!"); //$NON-NLS-1$

        // The plain text field is only a placeholder; updateValueField replaces it before the
        // constructor ends.
        valueComponent = new ValueComponentWrapper(new JTextField());
        add(valueComponent, "w 150:200:, growx, pushx"); //$NON-NLS-1$

        JToolBar toolbar = new JToolBar();
        toolbar.setFloatable(false);

        RemoveAction removeAction = new RemoveAction(this);
        JButton removeButton = new JButton(removeAction);
        removeButton.setFocusable(false);
        toolbar.add(removeButton);

        add(toolbar, "wrap"); //$NON-NLS-1$

        JLabel label = new JLabel(Messages.getString("FilterComponent.InvalidFilterMsg")); //$NON-NLS-1$
        label.setForeground(QueryFilterPane.ERROR_FOREGROUND);
        // "skip" leaves the index column empty so the warning sits under the field combo, and
        // hidemode 2 makes the hidden label take no space.
        add(label, "skip, spanx 4, hidemode 2"); //$NON-NLS-1$
        addUpdatable(() -> {
            if (filter.isValid()) {
                label.setVisible(false);
            }
            else {
                label.setVisible(true);
            }
        });

        // The value editor is built before the first update so that every updatable runs against
        // the final widgets.
        updateValueField();
        update();
    }

    private List<QualifierComparator> getFilterOperations() {
        // The available comparators are chosen by the field's type information, so they change
        // when the field changes.
        return SFQualifierComparators.getInstance().getComparators(filter.getField());
    }

    /**
     * Only the field is replaced; the term's existing value is left as it is, and the new editor
     * shows it.
     */
    protected void setField(QSFField field) {
        filter.setField(field);
        updateValueField();
    }

    /**
     * Picks an editor: pick-list fields get a PickListWidget, boolean fields a three-choice combo,
     * and Date or DateTime fields a date widget. Any other field, or no field at all, gets a text
     * field bound to the term's string value.
     */
    private void updateValueField() {
        JComponent widget = null;
        QSFField field = filter.getField();
        if (field != null) {
            if (field.isPickList()) {
                ValueAction<Collection<PickListEntry>> pickListAction = new ValueAction<>(() -> {
                    // A single PickListEntry value is wrapped in a one-element list; any other
                    // value is cast to a collection, so the term must otherwise hold a collection
                    // or null.
                    if (filter.getValue() instanceof PickListEntry) {
                        return Collections.singletonList((PickListEntry)filter.getValue());
                    }
                    return (Collection<PickListEntry>)filter.getValue();
                }, v -> filter.setValue(v));
                PickListWidget pickListWidget = new PickListWidget(pickListAction, field.getPickList());
                // Pushes the term's current value into the new widget straight away.
                pickListAction.update();
                widget = pickListWidget;
            }
            else if (field.isBooleanValue()) {
                // The choices are null, 1 and 0: null shows blank, 1 shows "True" and 0 shows
                // "False", and the chosen Integer is stored directly in the term.
                ComboBox<Integer> box = new ComboBox<Integer>(new ValueAction<>(() -> (Integer)filter.getValue(), filter::setValue, () -> Arrays.asList(null, 1, 0)) ) {
                    @Override
                    protected String getValueString(Integer value) {
                        if (value != null) {
                            return value == 0 ? "False" : "True"; //$NON-NLS-1$ //$NON-NLS-2$
                        }
                        return null;
                    }
                };
                box.setBlankOnDisable(false);
                widget = box;
            }
            else if (field.getType() == DataType.Date || field.getType() == DataType.DateTime) {
                DateTimeWidget dateWidget = new DateTimeWidget(new ValueAction<>(() -> {
                    Object val = filter.getValue();
                    if (val instanceof Date) {
                        // A Date is converted through milliseconds into the widget's date form,
                        // and non-Date values show as empty; clearing the widget stores null in
                        // the term.
                        return SubxDateTime.convertMillisToSytalinDate(((Date)val).getTime());
                    }
                    return null;
                }, d -> filter.setValue(d == null ? null : new Date(SubxDateTime.convertSytalinDateToMillis(d))))  , false );
                dateWidget.setBorder(LineBorder.createGrayLineBorder());
                widget = dateWidget;
            }
        }
        if (widget == null) {
            // Fallback editor that reads and writes the term as text.
            TextField<String> textComponent = new TextField(new ValueAction<String>(filter::getStringValue, filter::setStringValue), false);
            textComponent.setBlankOnDisable(false);
            widget = textComponent;
        }
        // Swapping through the wrapper also moves its property listener to the new widget.
        valueComponent.setComponent(widget);
        revalidate();
        repaint();
    }

    public QSFQueryFilterFieldTerm getFieldFilter() {
        return filter;
    }

    /**
     * The parent pane owns the list of rows, so removal is delegated to it.
     */
    public void removeField() {
        parentPane.removeFilterField(this);
    }

    static class RemoveAction extends AbstractSimpleAction {

        FilterComponent target;
        public RemoveAction(FilterComponent component) {
            target = component;
            setIcon(Images.instance().getIcon("Remove_gray.png")); //$NON-NLS-1$
            setTooltip(Messages.getString("FilterComponent.RemoveTooltip")); //$NON-NLS-1$
        }

        @Override
        protected void updateAction() {
            super.updateAction();
            
        }
        @Override
        protected void perform() {
            target.removeField();
        }
    }

    /**
     * Holds exactly one editor at a time and listens to that editor's inspector action so that
     * value edits reach the controller.
     */
    class ValueComponentWrapper extends JComponent implements IUpdatable, PropertyChangeListener {
        private ValueComponentWrapper(JComponent component) {
            setLayout(new BorderLayout());
            setComponent(component);
        }

        void setComponent(JComponent newComponent) {
            // Null is rejected before anything is removed, so after construction the wrapper
            // always holds a component.
            if (newComponent == null) {
                throw new NullPointerException();
            }
            // The listener is detached from the old widget's action before removal, so an editor
            // that has been replaced no longer triggers updates.
            if (getWrapped() instanceof IWidget) {
                ((IWidget)getWrapped()).getInspectorAction().removePropertyChangeListener(this);
            }
            removeAll();
            add(newComponent, BorderLayout.CENTER);
            if (newComponent instanceof IWidget) {
                ((IWidget)newComponent).getInspectorAction().addPropertyChangeListener(this);
            }
        }

        JComponent getWrapped() {
            return getComponentCount() > 0 ? (JComponent) getComponent(0) : null;
        }

        @Override
        public void update() {
            // An IWidget is refreshed through its action and any other IUpdatable directly; plain
            // components are not refreshed.
            if (getWrapped() instanceof IWidget) {
                ((IWidget)getWrapped()).getInspectorAction().update();
            }
            else if (getWrapped() instanceof IUpdatable) {
                ((IUpdatable)getComponent(0)).update();
            }
        }

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // Only the "ActionPerformed" property triggers a refresh of the query panel through
            // the parent pane's controller.
            if ("ActionPerformed".equals(evt.getPropertyName())) { //$NON-NLS-1$
                parentPane.controller.fireUpdate();
            }
        }
    }
}
