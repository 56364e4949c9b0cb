// Stand-in for the absent host application: puts the registered clients' buttons on an import matrix's spreadsheet.
package com.sytalin.dataimport.ui.internal.matrix;

import com.subx.general.core.api.factory.IFactory;
import com.sytalin.ui.iapi.spreadsheet.QInternalSpreadsheetComponent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DataImportMatrixUIButtonManager {

	private static final List<IFactory<? extends Client>> sFactories = new CopyOnWriteArrayList<>();

	private final QInternalSpreadsheetComponent spreadsheet;
	private final List<Client> clients = new ArrayList<>();

	public static void registerClientFactory(IFactory<? extends Client> factory) {
		sFactories.add(factory);
	}

	public static List<IFactory<? extends Client>> getClientFactories() {
		return List.copyOf(sFactories);
	}

	/** One client of each registered factory serves this spreadsheet. */
	public DataImportMatrixUIButtonManager(QInternalSpreadsheetComponent spreadsheet) {
		this.spreadsheet = spreadsheet;
		for (IFactory<? extends Client> factory : sFactories) {
			clients.add(factory.create());
		}
	}

	/** inConfigure: the import is being set up again (for example after a refresh). */
	public void installButtons(boolean inConfigure) {
		for (Client client : clients) {
			client.installButtons(spreadsheet, inConfigure);
		}
	}

	public interface Client {

		void installButtons(QInternalSpreadsheetComponent spreadsheet, boolean inConfigure);

		void uninstallButtons(QInternalSpreadsheetComponent spreadsheet, boolean inConfigure);

	}

}
