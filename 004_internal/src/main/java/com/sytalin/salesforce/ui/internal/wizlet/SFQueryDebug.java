/*
 * Debug dialog that shows the data source's current query as editable text and runs that text
 * through the source's connection when the button is pressed. Each record is printed to standard
 * output on one line, as comma-separated "key = value" pairs. Any failure is only logged.
 */
package com.sytalin.salesforce.ui.internal.wizlet;

import com.sytalin.salesforce.core.api.IQueryResultCursor;
import com.sytalin.salesforce.core.internal.SalesforceDataSource;
import com.subx.general.core.iapi.logging.StaticLoggerFactory;
import com.subx.general.ui.api.actions.swing.VoidInspectorAction;
import com.subx.general.ui.iapi.dialogs.DialogContentPane;
import com.subx.general.ui.iapi.dialogs.SubxDialog;
import com.subx.general.ui.iapi.widgets.Button;

import java.awt.Component;
import java.util.Map;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import net.miginfocom.swing.MigLayout;

public class SFQueryDebug {

	public static void showQuery( SalesforceDataSource ds, Component parent ) {
		final JTextArea input = new JTextArea( ds.getQuery().toString() );
		final DialogContentPane pane = new DialogContentPane( new MigLayout() );

		pane.add( new JScrollPane(input), "grow, push, wrap" );
		// The button reads the text area when it is pressed, so edits made to the query are what
		// gets run.
		pane.add( new Button( new VoidInspectorAction("Excecute",()->{executeQuery( input.getText(), ds );})) );

		SubxDialog	dlg = SubxDialog.createDialog( parent, "Try Query", true );
		dlg.setContentPane(pane);
		pane.setDialog(dlg);
		dlg.setSize( 300,300 );
		dlg.centerToOwner();
		dlg.setVisible( true );
	}

	private static void executeQuery( String qstring, SalesforceDataSource ds ) {
		try {
			final IQueryResultCursor cursor = ds.getConnection().query(qstring);
			while ( cursor.nextRecord() ) {
				final Map<String,Object> record = cursor.getRecord();

				// The flag puts the separator only between entries; for example, a record {Id=1,
				// Name=A} prints "Id = 1, Name = A".
				boolean first = true;
				for ( Map.Entry<String,Object> e : record.entrySet() ) {
					if ( first )
						first = false;
					else
						System.out.print( ", " );
					System.out.print( e.getKey() + " = " + e.getValue() );
				}
				System.out.println();
			}
		}
		catch ( Exception e ) {
			// Any exception, including a rejected query, ends the run and is logged; nothing is
			// shown in the dialog.
			StaticLoggerFactory.getLogger(SFQueryDebug.class).error(e.getMessage(), e);
		}
	}

}
