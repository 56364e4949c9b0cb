/*
 * Shows a confirmation dialog with a "don't show again" checkbox and skips it entirely once the
 * user has opted out. showConfirmationDialog reads the user preference, builds this pane inside a
 * dialog, shows the dialog and then reads the result it left behind. Both OK and Yes count as
 * confirmation. The checkbox is stored as a preference only when the user confirmed, so declining
 * never suppresses later prompts.
 */
package com.sytalin.salesforce.ui.internal.push;

import com.subx.general.core.api.ReturnState;
import com.subx.general.core.api.preferences.IPreferences;
import com.subx.general.core.iapi.logging.StaticLoggerFactory;
import com.subx.general.core.iapi.preferences.SubxPreferences;
import com.subx.general.ui.api.actions.swing.AbstractSubxAction;
import com.subx.general.ui.api.actions.swing.SimpleAction;
import com.subx.general.ui.iapi.dialogs.DialogContentPane;
import com.subx.general.ui.iapi.dialogs.SubxDialog;
import com.subx.general.ui.iapi.widgets.MigButtonPanel;

import java.awt.Component;
import java.util.prefs.BackingStoreException;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

import net.miginfocom.swing.MigLayout;

/**
 * A simple pane to display a confirmation dialog for common OK/Cancel
 * operations.
 */

@SuppressWarnings("serial")
public class ConfirmationPane extends DialogContentPane
{
    /**
     * The same preference key is used for reading and writing the show flag.
     */
    private static final String sDialogId = "SalesforcePushConfirmation";

    private JCheckBox box;

    public static boolean showConfirmationDialog(Component parent, String message, String title, int optionType)
    {
        if (!getShowConfirmationDialogPreference())
        {
            // When prompts are turned off, the caller is told yes without any dialog being shown.
            return true;
        }

        SubxDialog dialog = SubxDialog.createDialog(parent, title, true);

        ConfirmationPane contents = new ConfirmationPane(message, optionType);
        dialog.setContentPane(contents);
        dialog.pack();
        dialog.centerToOwner();
        dialog.setVisible(true);

        // The Yes and No buttons set Yes or No themselves; for the OK/Cancel layout the base
        // pane's buttons are relied on to set OK.
        boolean confirmed = dialog.getDialogState().result == ReturnState.State.OK
                || dialog.getDialogState().result == ReturnState.State.Yes;
        // A ticked box is ignored on Cancel or No; only a confirmed answer turns the prompt off.
        if (confirmed && contents.isBoxSelected())
        {
            saveShowConfirmationDialogPrefence(false);
        }

        return confirmed;
    }

    public static boolean getShowConfirmationDialogPreference()
    {
        IPreferences prefs = SubxPreferences.instance().getUserPreferences();
        // Defaults to true, so the dialog appears until the user has opted out once.
        return prefs.getBoolean(sDialogId, true);
    }

    public static void saveShowConfirmationDialogPrefence(boolean show)
    {
        IPreferences prefs = SubxPreferences.instance().getUserPreferences();
        prefs.putBoolean(sDialogId, show);
        try
        {
            // Flushing writes the preference at once; a failure is logged and not rethrown, so the
            // caller continues.
            prefs.flush();
        }
        catch (BackingStoreException e)
        {
            StaticLoggerFactory.getLogger(ConfirmationPane.class).error("Error writing preferences", e);
        }
    }

    /**
     * ConfirmationPane constructor
     * 
     * @param msg
     *            the message to display above the buttons
     */
    public ConfirmationPane(String msg, int optionType)
    {
        super(new MigLayout("insets dialog"));

        // Plain text is wrapped so the JLabel renders line breaks: "A\nB" becomes
        // "<html><div>A<br>B</div></html>". Text that already starts with "<html>" is used as it
        // is, and a null msg throws a NullPointerException here.
        if ( !msg.startsWith("<html>"))
        {
            msg = "<html><div>" + msg.replace("\n", "<br>") + "</div></html>";    
        }
        JLabel area = new JLabel(msg);
        add(area, "alignx center, growx, push, wrap 10");

        box = new JCheckBox(Messages.getString("ConfirmationPane.DontShowBoxLabel"));
        box.setToolTipText(Messages.getString("ConfirmationPane.DontShowBoxTooltip"));
        add(box, "wrap 15");
        
        // Any optionType other than YES_NO_OPTION gets OK/Cancel buttons.
        if (optionType == JOptionPane.YES_NO_OPTION)
        {
            add(createYesNoButtons(), "pushx, growx");
        }
        else
        {
            add(createOKCancelButtons(), "pushx, growx");
        }
    }

    private Component createYesNoButtons()
    {
        // The Yes and No actions take the panel's "ok" and "cancel" roles; they are named "yes"
        // and "no", and Yes is the default button.
        MigButtonPanel buttons = createButtonPanel(new AbstractSubxAction[] {
                new SimpleAction(Messages.getString("ConfirmationPane.Yes"), this::performYesAction),
                new SimpleAction(Messages.getString("ConfirmationPane.No"), this::performNoAction) },
                "ok,cancel");
        buttons.getButtons()[0].setName("yes");
        buttons.getButtons()[1].setName("no");
        setDefaultButton(buttons.getButtons()[0]);

        return buttons;
    }

    /**
     * Stores the answer in the dialog state before dismissing; showConfirmationDialog reads it
     * after setVisible returns.
     */
    protected void performYesAction()
    {
        dialog.getDialogState().result = ReturnState.State.Yes;
        dismiss();
    }
    
    protected void performNoAction()
    {
        dialog.getDialogState().result = ReturnState.State.No;
        dismiss();
    }

    /**
     * Read after the dialog has closed, to decide whether the opt-out is saved.
     */
    protected boolean isBoxSelected()
    {
        return box.isSelected();
    }
}
