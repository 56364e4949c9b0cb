// The example host: stands in for the host application; it starts the plug-in and reaches its jobs only through what the plug-in registered.
package example;

import com.subx.general.core.api.OperationCanceledException;
import com.subx.general.core.api.XServiceProviderRegistry;
import com.subx.general.core.api.collection.NameValuePair;
import com.subx.general.core.api.preferences.InMemoryPreferences;
import com.subx.general.core.api.preferences.PreferencesProvider;
import com.subx.general.core.iapi.role.CurrentSession;
import com.subx.general.core.iapi.xml.XMLPersistence;
import com.subx.general.data.core.api.ITwoDimensionalDataSource;
import com.subx.general.data.core.api.ITwoDimensionalDataSourceFactory;
import com.subx.general.data.core.api.XTwoDimensionalDataSourceConfiguration;
import com.subx.general.data.core.iapi.AbstractTwoDimensionalDataSourceFactory;
import com.subx.general.data.ui.api.DataSourceWizletPane;
import com.subx.general.data.ui.api.DataSourceWizletPaneFactory;
import com.subx.general.ui.api.preferences.IPreferencesPane;
import com.subx.general.ui.api.wizard.XWizard;
import com.subx.scripting.core.api.ScriptVisible;
import com.subx.scripting.core.api.XScriptingCategoryRegistry;
import com.sytalin.aggregation.core.internal.columnstore.ColumnStoreAggregatedDataSource;
import com.sytalin.aggregation.core.internal.matrix.AggregationMatrix;
import com.sytalin.core.api.QModelDocument;
import com.sytalin.core.internal.ModelDocument;
import com.sytalin.dataimport.ui.api.AbstractDataSourcePanel;
import com.sytalin.dataimport.ui.api.XDataSourcePanelRegistry;
import com.sytalin.engine.iapi.QInternalModel;
import com.sytalin.salesforce.ui.internal.Plugin;
import com.sytalin.scripting.core.sapi.Matrix;
import com.sytalin.scripting.core.sapi.impl.MatrixImpl;
import com.sytalin.ui.internal.ModelDocumentFrame;
import com.sytalin.ui.internal.spreadsheet.MatrixViewUI;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;

/**
 * One window (a model document frame) with menus for import, editing a tab's source, the data source wizard,
 * preferences, saving and opening the sources, and script functions run on the current tab's matrix. Imports run one
 * at a time on a worker thread; everything else runs on the event thread.
 */
public class ExampleHost {

	/** An imported matrix and its tab. */
	private record Tab(MatrixViewUI ui, AggregationMatrix matrix, String title) {
		/**
		 * Unwraps the column store around the imported source; load always wraps sources this way,
		 * so the cast holds for every tab.
		 */
		ITwoDimensionalDataSource source() {
			return ((ColumnStoreAggregatedDataSource) matrix.getDataSource()).getDataSource();
		}
	}

	private final Plugin plugin;
	/**
	 * Holds the preferences file and is where the file chooser starts.
	 */
	private final Path home;
	private final ModelDocumentFrame frame = new ModelDocumentFrame("Back end example host", new ModelDocument());
	private final JLabel status = new JLabel(" ");
	/**
	 * Its single method returns a reporter that queues each message and title as a warning dialog
	 * on the event thread, so the worker may report through it. Every store, read and matrix in
	 * this class uses this one model.
	 */
	private final QInternalModel model = () -> (message, title) -> SwingUtilities
			.invokeLater(() -> JOptionPane.showMessageDialog(frame, message, title, JOptionPane.WARNING_MESSAGE));
	/**
	 * Changed only on the event thread, in the done callback of load.
	 */
	private final List<Tab> tabs = new ArrayList<>();
	/**
	 * One thread, so imports and scripts run one at a time in the order they were submitted.
	 */
	private final ExecutorService worker = Executors.newSingleThreadExecutor();

	public static void main(String[] args) throws Exception {
		// The example.home property wins, otherwise a .backend-example folder under the user's
		// home.
		Path home = Path.of(System.getProperty("example.home", System.getProperty("user.home") + "/.backend-example"));
		// Installed first, so the file-backed preferences are in place before the plug-in starts.
		PreferencesProvider.instance().setUserPreferences(new FilePreferences(home.resolve("preferences.properties")));
		// the host's look and feel shows error texts in red
		UIManager.put("Label.errorForeground", Color.RED);
		// this user's roles give the sync grant
		CurrentSession.setGranted("sync-sf-data", true);
		Plugin plugin = new Plugin();
		plugin.start();
		// Uncaught exceptions on any thread end in an error dialog with no parent window.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> error(null, e));
		// The window is built on the event thread.
		SwingUtilities.invokeLater(() -> new ExampleHost(plugin, home));
	}

	private ExampleHost(Plugin plugin, Path home) {
		this.plugin = plugin;
		this.home = home;
		JMenuBar bar = new JMenuBar();
		JMenu file = bar.add(new JMenu("File"));
		file.add("Open...").addActionListener(e -> open());
		file.add("Save...").addActionListener(e -> save());
		file.add("Exit").addActionListener(e -> exit());
		JMenu edit = bar.add(new JMenu("Edit"));
		edit.add("Undo").addActionListener(e -> {
			QModelDocument.UndoManager undo = frame.getModelDocument().getUndoManager();
			// Undoes only when the manager reports something to undo.
			if (undo.canUndo()) {
				undo.undo();
			}
		});
		JMenu data = bar.add(new JMenu("Data"));
		data.add("Import...").addActionListener(e -> importNew());
		data.add("Edit source...").addActionListener(e -> {
			Tab tab = current();
			if (tab != null) {
				// Passing the tab makes edit re-import into this tab when the panel returns the
				// same source.
				edit(tab.source(), tab);
			}
		});
		data.add("New source wizard...").addActionListener(e -> wizard());
		JMenu tools = bar.add(new JMenu("Tools"));
		tools.add("Preferences...").addActionListener(e -> preferences());
		tools.add(scripts());
		frame.setJMenuBar(bar);
		frame.add(status, BorderLayout.SOUTH);
		// Closing the window goes through exit, which stops the plug-in before the VM ends.
		frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		frame.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				exit();
			}
		});
		frame.setSize(1000, 700);
		frame.setLocationRelativeTo(null);
		frame.setVisible(true);
	}

	private void exit() {
		try {
			plugin.stop();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The VM exits even when stopping the plug-in failed.
		System.exit(0);
	}

	@SuppressWarnings("rawtypes")
	private static List<ITwoDimensionalDataSourceFactory> factories() {
		// Every registered factory; callers filter them by selectability, by wizard support or by
		// registered name.
		return XServiceProviderRegistry.INSTANCE.getExtensions(ITwoDimensionalDataSourceFactory.class);
	}

	private static String registeredName(ITwoDimensionalDataSourceFactory<?> factory) {
		// Only AbstractTwoDimensionalDataSourceFactory carries a registered name; any other
		// factory gets null and so gets neither a panel nor a match in factory.
		return factory instanceof AbstractTwoDimensionalDataSourceFactory<?> f ? f.getRegisteredName() : null;
	}

	private static ITwoDimensionalDataSourceFactory<?> factory(String registeredName) {
		for (ITwoDimensionalDataSourceFactory<?> f : factories()) {
			if (registeredName.equals(registeredName(f))) {
				return f;
			}
		}
		// The unchecked exception ends up in open's catch, which shows it as an error.
		throw new IllegalArgumentException("No data source factory is registered as " + registeredName);
	}

	/** The last value of the source's description (the object or report name), else the factory name. */
	private static String title(ITwoDimensionalDataSource source) {
		NameValuePair[] d = source.getDescription();
		// For a description whose last pair is (Object, Contact) the title is Contact; an empty
		// description or a blank last value falls back to the factory name.
		String value = d.length > 0 ? d[d.length - 1].getValue() : null;
		return value != null && !value.isBlank() ? value : source.getFactory().getName();
	}

	private ITwoDimensionalDataSourceFactory<?> choose(String title, List<ITwoDimensionalDataSourceFactory<?>> choices) {
		if (choices.isEmpty()) {
			JOptionPane.showMessageDialog(frame, "No data source offers this.", title, JOptionPane.INFORMATION_MESSAGE);
			return null;
		}
		// Each label is HTML with the name in bold; the chosen label is mapped back by its first
		// index, so two factories with identical labels resolve to the first.
		String[] names = choices.stream().map(f -> "<html><b>" + f.getName() + "</b>: " + f.getDescription()).toArray(String[]::new);
		// The dialog returns null when it is cancelled, and so does choose.
		Object o = JOptionPane.showInputDialog(frame, "Data source:", title, JOptionPane.QUESTION_MESSAGE, null, names, names[0]);
		return o == null ? null : choices.get(Arrays.asList(names).indexOf(o));
	}

	private void importNew() {
		List<ITwoDimensionalDataSourceFactory<?>> selectable = new ArrayList<>();
		for (ITwoDimensionalDataSourceFactory<?> f : factories()) {
			// Only factories that say they are selectable are offered for import.
			if (f.isSelectable()) {
				selectable.add(f);
			}
		}
		ITwoDimensionalDataSourceFactory<?> f = choose("Import", selectable);
		if (f != null) {
			// A fresh source and no tab, so OK opens a new tab.
			edit(f.create(), null);
		}
	}

	/** Shows the source in the panel registered for its factory; OK imports it (a new tab, or the tab re-imported). */
	private void edit(ITwoDimensionalDataSource source, Tab tab) {
		String name = registeredName(source.getFactory());
		AbstractDataSourcePanel panel = XDataSourcePanelRegistry.getInstance().createPanel(name);
		if (panel == null) {
			JOptionPane.showMessageDialog(frame, "No import panel is registered for " + name);
			return;
		}
		// The tab's matrix is passed only when an existing tab is edited.
		panel.setup(source, tab == null ? null : tab.matrix(), frame);
		if (showDialog(source.getFactory().getName(), panel, panel::canFinish)) {
			ITwoDimensionalDataSource result = panel.getDataSource();
			// The panel returning the same source object means an in-place re-import: the data
			// source is refreshed, then the matrix is updated on the worker. Any other source
			// opens a new tab.
			if (tab != null && result == tab.source()) {
				run(result, () -> {
					tab.matrix().getDataSource().refresh();
					tab.matrix().update();
					return null;
				}, r -> {
				});
			} else {
				load(result, title(result));
			}
		}
	}

	private void wizard() {
		List<ITwoDimensionalDataSourceFactory<?>> withPane = new ArrayList<>();
		List<DataSourceWizletPane> panes = new ArrayList<>();
		for (ITwoDimensionalDataSourceFactory<?> f : factories()) {
			for (DataSourceWizletPaneFactory w : XServiceProviderRegistry.INSTANCE.getExtensions(DataSourceWizletPaneFactory.class)) {
				// The first wizlet factory that has an initial pane for f wins; withPane and panes
				// are filled together, so their indexes match.
				DataSourceWizletPane pane = w.getInitialWizletPane(f);
				if (pane != null) {
					withPane.add(f);
					panes.add(pane);
					break;
				}
			}
		}
		ITwoDimensionalDataSourceFactory<?> f = choose("New source wizard", withPane);
		if (f != null) {
			ITwoDimensionalDataSource source = f.create();
			// run returns true only when the wizard was finished.
			if (new XWizard(frame, f.getName(), panes.get(withPane.indexOf(f)), source).run()) {
				load(source, title(source));
			}
		}
	}

	private void preferences() {
		List<IPreferencesPane> panes = XServiceProviderRegistry.INSTANCE.getExtensions(IPreferencesPane.class);
		JPanel body = new JPanel();
		body.setLayout(new BoxLayout(body, BoxLayout.Y_AXIS));
		for (IPreferencesPane pane : panes) {
			// Reset before showing, so each pane starts from the stored values.
			pane.reset();
			body.add(pane.getPane());
		}
		boolean ok = showDialog("Preferences", body, () -> panes.stream().allMatch(IPreferencesPane::canCommit));
		// On OK every pane commits, otherwise every pane cancels; OK is only accepted while all
		// panes can commit.
		panes.forEach(ok ? IPreferencesPane::commit : IPreferencesPane::cancel);
	}

	private JMenu scripts() {
		JMenu menu = new JMenu("Scripts on this tab");
		for (Class<?> category : XScriptingCategoryRegistry.getInstance().getCategories()) {
			for (Method m : category.getMethods()) {
				// getMethods lists public methods only; those kept are static, marked
				// ScriptVisible and take exactly one Matrix.
				if (Modifier.isStatic(m.getModifiers()) && m.isAnnotationPresent(ScriptVisible.class)
						&& Arrays.equals(m.getParameterTypes(), new Class<?>[] { Matrix.class })) {
					String name = category.getSimpleName() + "." + m.getName();
					menu.add(name + "(matrix)").addActionListener(e -> {
						Tab tab = current();
						if (tab != null) {
							// Invoked with no receiver on the worker. A void method returns null,
							// so the message says it ran; a failure comes as an
							// InvocationTargetException that error unwraps.
							run(null, () -> m.invoke(null, new MatrixImpl(tab.matrix())), r -> JOptionPane.showMessageDialog(frame,
									name + (m.getReturnType() == void.class ? " ran." : " returned " + r + ".")));
						}
					});
				}
			}
		}
		return menu;
	}

	private void save() {
		Path file = chooseFile(true);
		if (file == null) {
			return;
		}
		List<XMLPersistence.Source> sources = new ArrayList<>();
		for (Tab tab : tabs) {
			XTwoDimensionalDataSourceConfiguration config = new XTwoDimensionalDataSourceConfiguration();
			// Each source is stored with its factory's registered name and the tab title, which
			// open needs to build it again.
			tab.source().storeConfiguration(config, model);
			sources.add(new XMLPersistence.Source(registeredName(tab.source().getFactory()), tab.title(), config));
		}
		try {
			XMLPersistence.write(file, sources);
		} catch (IOException e) {
			error(frame, e);
		}
	}

	private void open() {
		Path file = chooseFile(false);
		if (file == null) {
			return;
		}
		try {
			for (XMLPersistence.Source s : XMLPersistence.read(file)) {
				// Each saved source is recreated by factory name, gets its configuration read with
				// the model and opens as a new tab; a failing entry stops the rest.
				ITwoDimensionalDataSource source = factory(s.factoryName()).create();
				source.readConfiguration(s.configuration(), model);
				load(source, s.title());
			}
		} catch (IOException | RuntimeException e) {
			error(frame, e);
		}
	}

	private Path chooseFile(boolean save) {
		JFileChooser chooser = new JFileChooser(home.toFile());
		// Proposes sources.xml in the home folder for both saving and opening.
		chooser.setSelectedFile(home.resolve("sources.xml").toFile());
		int answer = save ? chooser.showSaveDialog(frame) : chooser.showOpenDialog(frame);
		return answer == JFileChooser.APPROVE_OPTION ? chooser.getSelectedFile().toPath() : null;
	}

	/** The tab shown, or null (and a message) when no imported tab is shown. */
	private Tab current() {
		for (Tab tab : tabs) {
			// Returns the first tab whose view component is showing.
			if (tab.ui().getComponent().isShowing()) {
				return tab;
			}
		}
		JOptionPane.showMessageDialog(frame, "Import a data source first.");
		return null;
	}

	/**
	 * Imports the source into a new tab: All Rows, one data item per column, cell edits allowed. The source is first bound
	 * to the document's model as Open binds it: its configuration read back with the model as context.
	 */
	private void load(ITwoDimensionalDataSource source, String title) {
		XTwoDimensionalDataSourceConfiguration config = new XTwoDimensionalDataSourceConfiguration();
		source.storeConfiguration(config, model);
		source.readConfiguration(config, model);
		// The matrix is built on the worker; the tab is opened and recorded on the event thread.
		run(source, () -> new AggregationMatrix(model, new ColumnStoreAggregatedDataSource(source), null, true),
				m -> tabs.add(new Tab(frame.openMatrix(title, m), m, title)));
	}

	/** Runs the task on the worker, showing the source's progress message meanwhile, then done on the event thread. */
	private <T> void run(ITwoDimensionalDataSource source, Callable<T> task, Consumer<T> done) {
		// A script run has no source and shows a general text instead.
		String message = source == null ? "Running..." : source.getFactory().getProgressMessage();
		worker.execute(() -> {
			// Set when the worker starts the task, not when it is queued, so a waiting task does
			// not replace the text of the running one.
			SwingUtilities.invokeLater(() -> status.setText(message));
			try {
				T result = task.call();
				// done runs only on success; a failure goes to error instead.
				SwingUtilities.invokeLater(() -> done.accept(result));
			} catch (Exception e) {
				error(frame, e);
			} finally {
				// The status is cleared whether the task succeeded or failed.
				SwingUtilities.invokeLater(() -> status.setText(" "));
			}
		});
	}

	/** A modal dialog around body; OK is enabled while canOk holds. True when closed by OK. */
	private boolean showDialog(String title, JComponent body, BooleanSupplier canOk) {
		JDialog dialog = new JDialog(frame, title, true);
		dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		JButton ok = new JButton("OK"), cancel = new JButton("Cancel");
		// An array, so the OK listener can set it from its lambda.
		boolean[] accepted = { false };
		ok.addActionListener(e -> {
			// Checked again on the click, since the timer may not have caught up yet.
			if (canOk.getAsBoolean()) {
				accepted[0] = true;
				dialog.dispose();
			}
		});
		cancel.addActionListener(e -> dialog.dispose());
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(ok);
		buttons.add(cancel);
		dialog.add(body);
		dialog.add(buttons, BorderLayout.SOUTH);
		// Polls canOk every 250 ms, with the first tick at once, to keep OK enabled only while it
		// holds.
		Timer timer = new Timer(250, e -> ok.setEnabled(canOk.getAsBoolean()));
		timer.setInitialDelay(0);
		timer.start();
		dialog.pack();
		dialog.setLocationRelativeTo(frame);
		// The dialog is modal, so this blocks until OK or Cancel disposes it; the timer is stopped
		// only afterwards.
		dialog.setVisible(true);
		timer.stop();
		return accepted[0];
	}

	private static void error(Component parent, Throwable e) {
		// Unwraps reflection wrappers and bare RuntimeException wrappers down to their cause: a
		// RuntimeException around an InvocationTargetException around an IOException shows the
		// IOException. Subclasses of RuntimeException are not unwrapped.
		while ((e instanceof InvocationTargetException || e.getClass() == RuntimeException.class) && e.getCause() != null) {
			e = e.getCause();
		}
		if (e instanceof OperationCanceledException) {
			// A canceled operation ends silently, without a dialog.
			return;
		}
		e.printStackTrace();
		// Uses the message, or the exception's own text when it has none.
		String text = e.getMessage() != null ? e.getMessage() : e.toString();
		// Queued on the event thread, because errors also arrive from the worker and the default
		// handler.
		SwingUtilities.invokeLater(() -> JOptionPane.showMessageDialog(parent, text, "Error", JOptionPane.ERROR_MESSAGE));
	}

	/** The user preferences: a properties file, read at start and written on every change and flush. */
	private static class FilePreferences extends InMemoryPreferences {

		private final Path file;

		FilePreferences(Path file) throws IOException {
			this.file = file;
			// A missing file starts with no values; it is only created by the first flush.
			if (Files.exists(file)) {
				Properties p = new Properties();
				try (Reader in = Files.newBufferedReader(file)) {
					p.load(in);
				}
				// Copied into the map inherited from InMemoryPreferences.
				p.forEach((k, v) -> values.put((String) k, (String) v));
			}
		}

		@Override
		public void put(String key, String value) {
			super.put(key, value);
			// Every change writes the whole file at once.
			flush();
		}

		@Override
		public void remove(String key) {
			super.remove(key);
			flush();
		}

		@Override
		public synchronized void flush() {
			Properties p = new Properties();
			p.putAll(values);
			try {
				// Creates the folder on the first write.
				Files.createDirectories(file.getParent());
				try (Writer out = Files.newBufferedWriter(file)) {
					p.store(out, "Back end example host: user preferences");
				}
			} catch (IOException e) {
				// Wrapped, since this flush declares no checked exceptions.
				throw new UncheckedIOException(e);
			}
		}
	}
}
