/*
 * A compact pick-list editor that shows the selected entries as comma-separated text beside a
 * button that opens a checklist dialog. The widget keeps its own list of selected entries, and
 * setValue replaces that list before update() refreshes the label. The dialog edits a separate set
 * seeded from the list. On OK that set becomes the new value. showPickList calls
 * WidgetAdapter.fireAction afterward whether the dialog was accepted or cancelled.
 */
package com.sytalin.salesforce.ui.internal.wizlet;

import com.sytalin.salesforce.core.api.PickList;
import com.sytalin.salesforce.core.api.PickListEntry;
import com.sytalin.salesforce.ui.internal.Images;
import com.subx.general.ui.api.actions.swing.AbstractInspectorAction;
import com.subx.general.ui.api.actions.swing.SimpleAction;
import com.subx.general.ui.api.widgets.WidgetAdapter;
import com.subx.general.ui.iapi.actions.ValueAction;
import com.subx.general.ui.iapi.dialogs.OKCancelDialog;
import com.subx.general.ui.iapi.widgets.CheckList;
import com.subx.general.ui.iapi.widgets.PanelWidget;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

public class PickListWidget extends PanelWidget<Collection<PickListEntry>> {

    /**
     * Replaced rather than mutated by setValue; getValue returns this list itself.
     */
    ArrayList<PickListEntry> selectedValues = new ArrayList<>();
    PickList pickList;

    JLabel label;

    public PickListWidget(AbstractInspectorAction<Collection<PickListEntry>> action, PickList pickList) {
        super(action);
        this.pickList = pickList;
        setLayout(new BorderLayout());
        label = new JLabel();
        label.setBorder(new EmptyBorder(2, 4, 2, 2));
        addUpdatable(this::updateLabel);
        add(label, BorderLayout.CENTER);

        JButton button = new JButton(new SimpleAction(this::showPickList, this::isEnabled));
        button.setIcon(Images.instance().getIcon("PickListSearch.png")); //$NON-NLS-1$
        button.setBackground(label.getBackground());
        button.setMargin(new Insets(0, 0, 0, 0));
        button.setFocusable(false);
        add(button, BorderLayout.EAST);

        setBorder(LineBorder.createGrayLineBorder());
        update();
    }

    @Override
    public Collection<PickListEntry> getValue() {
        return selectedValues;
    }

    @Override
    public void setValue(Collection<PickListEntry> value) {
        // The given collection is copied into a new list, so later changes to the caller's
        // collection do not reach the widget; null becomes an empty list.
        if (value != null) {
            selectedValues = new ArrayList<>(value);
        } else {
            selectedValues = new ArrayList<>();
        }
        update();
    }

    private void updateLabel() {
        // For example, entries labelled "Red" and "Blue" give "Red, Blue", and the same text is
        // set as the tooltip.
        String text = selectedValues.stream().map(e -> e.getLabel()).collect(Collectors.joining(", ")); //$NON-NLS-1$
        label.setText(text);
        label.setToolTipText(text);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Guards against calls made before the label is assigned in the constructor.
        if (label != null) {
            label.setEnabled(enabled);
        }
        update();
    }

    protected void showPickList() {
        // Cancelling leaves the value unchanged, but fireAction still runs afterward.
        Optional<Collection<PickListEntry>> newSelected = new PickListDialog().getSelectedOptions(this);
        newSelected.ifPresent(this::setValue);
        WidgetAdapter.fireAction(this);
    }

    private class PickListDialog extends OKCancelDialog {

        private Collection<PickListEntry> tempSelectedValues;

        PickListDialog() {
            super(Messages.getString("PickListWidget.PickDialogTitle")); //$NON-NLS-1$
            // The dialog works on a HashSet copy, so selectedValues changes only on OK, and entry
            // order is not kept.
            tempSelectedValues = new HashSet<>(selectedValues);
        }

        @Override
        protected JComponent createBody() {
            ValueAction<Collection<PickListEntry>> action = new ValueAction<>(() -> tempSelectedValues, v -> tempSelectedValues = new HashSet<>(v));
            // The pick list is the single options source the checklist offers.
            action.setCurrentOptions(Collections.singleton(pickList));
            CheckList<PickListEntry> listWidget = new CheckList<>(action, false, false);
            listWidget.update();
            return listWidget;
        }

        Optional<Collection<PickListEntry>> getSelectedOptions(Component parent) {
            // A true result from run yields the edited set; any other result yields an empty
            // Optional.
            boolean result = run(parent);
            if (result) {
                return Optional.of(tempSelectedValues);
            } else {
                return Optional.empty();
            }
        }
    }

}
