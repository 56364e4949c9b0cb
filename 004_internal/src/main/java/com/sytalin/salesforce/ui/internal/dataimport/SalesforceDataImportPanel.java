/*
 * Lets the user choose a Salesforce login URL, switch between object import and report selection,
 * and connect. setup takes the starting URL and card from the given data source. If
 * SalesforceUrls.isSalesforceRestUrl rejects that URL, it offers production, sandbox and custom
 * choices; otherwise it shows a read-only URL field with an edit button. The object and report
 * panels share a CardLayout. setUrl clears what was loaded when the URL changes. connect sends
 * reports work to the report panel and objects work to the object panel, using OAuth or username
 * plus password-and-token. getDataSource returns the source of whichever panel's card is shown.
 */
package com.sytalin.salesforce.ui.internal.dataimport;

import com.sytalin.dataimport.ui.api.AbstractDataSourcePanel;
import com.sytalin.dataimport.ui.internal.matrix.Images;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.salesforce.core.api.QSalesforceDataSource;
import com.sytalin.salesforce.core.api.QSalesforcePreferences;
import com.sytalin.salesforce.core.api.report.QSalesforceReportDataSource;
import com.sytalin.salesforce.core.internal.SalesforcePreferences;
import com.sytalin.salesforce.core.internal.oauth.SalesforceOAuthClientFactory;
import com.sytalin.salesforce.core.internal.oauth.SalesforceUrls;
import com.sytalin.salesforce.ui.internal.SFAuthInfoDialog;
import com.sytalin.ui.api.QModelDocumentFrame;
import com.sforce.ws.ConnectionException;
import com.subx.general.core.api.SubxURL;
import com.subx.general.core.iapi.logging.StaticLoggerFactory;
import com.subx.general.core.iapi.util.StringUtilities;
import com.subx.general.data.core.api.ITwoDimensionalDataSource;
import com.subx.general.data.core.api.auth.AuthInfo;
import com.subx.general.data.core.api.auth.IAuthInfoManager;
import com.subx.general.ui.api.actions.swing.SimpleAction;
import com.subx.general.ui.api.swing.SOptionPane;
import com.subx.general.ui.api.swing.XSwingUtilities;
import com.subx.general.ui.iapi.actions.ValueAction;
import com.subx.general.ui.iapi.widgets.ButtonFactory;
import com.subx.general.ui.iapi.widgets.RadioButton;
import com.subx.general.ui.iapi.widgets.TextField;
import com.subx.oauth.sdk.api.AuthorizationException;

import java.awt.CardLayout;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.Objects;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

@SuppressWarnings("nls")
public class SalesforceDataImportPanel extends AbstractDataSourcePanel {
	/**
	 * These localized strings are the CardLayout keys and the radio button labels, and shownCard
	 * is compared with them.
	 */
	private static final String REPORTS = Messages.getString("SalesforceDataImportPanel.ReportsSection");
	private static final String OBJECTS = Messages.getString("SalesforceDataImportPanel.ObjectsSection");
	private String	url;
	private String customUrl;
	private JPanel connectionConfigPanel;
	private SalesforceObjectImportPanel objectPanel;
	private SalesforceReportSelectionPanel reportPanel;
	/**
	 * Tracks the shown card, because CardLayout has no getter; showCard keeps the two in step.
	 */
	String shownCard;
	CardLayout cardLayout;
	JComponent cards;

	@Override
  public void setup(ITwoDimensionalDataSource dataSource, QMatrix matrix, QModelDocumentFrame modelFrame) {
    super.setup(dataSource, matrix, modelFrame);
    
    // Only read here for the saved custom URL.
    final SalesforcePreferences preferences = new SalesforcePreferences();
    
    boolean showOther = false;
    // A source that is not a QSalesforceDataSource is cast to QSalesforceReportDataSource, so any
    // other type fails with a ClassCastException. An object source without a base object name gets
    // the objects/reports switch below.
    if (dataSource instanceof QSalesforceDataSource) {
      final QSalesforceDataSource qSalesforceDataSource = (QSalesforceDataSource) dataSource;
      url = qSalesforceDataSource.getAuthenticationBaseURL();
      shownCard = OBJECTS;
      if (qSalesforceDataSource.getBaseObjectName() == null) {
        showOther = true;
      }
    }
    else {
      url = ((QSalesforceReportDataSource) dataSource).getBaseUrl();
      shownCard = REPORTS;
    }
    customUrl = preferences.getCustomBaseUrl();

    if (!SalesforceUrls.isSalesforceRestUrl(url)) {
      connectionConfigPanel = new JPanel(new MigLayout("insets 0"));
      connectionConfigPanel.add(new JLabel(Messages.getString("SalesforceDataImportPanel.ConnectLabel")));
      // Each instance button counts as selected when getInstanceTypeForUrl(url) returns its type.
      // The selection follows url itself, so picking production or sandbox calls setUrl with that
      // fixed login host.
      connectionConfigPanel.add(new RadioButton(new ValueAction(
          Messages.getString("SalesforceDataImportPanel.Production"), 
          () -> QSalesforcePreferences.InstanceType.PRODUCTION.equals(SalesforcePreferences.getInstanceTypeForUrl(url)),
          __ -> setUrl("https://login.salesforce.com"))), "gapx 4, split 3");
      connectionConfigPanel.add(new RadioButton(new ValueAction(
          Messages.getString("SalesforceDataImportPanel.Sandbox"),
          () -> QSalesforcePreferences.InstanceType.SANDBOX.equals(SalesforcePreferences.getInstanceTypeForUrl(url)),
          __ -> setUrl("https://test.salesforce.com"))), "gapx 4");
      // Choosing custom goes through setUseCustom, which restores customUrl, the saved preference
      // or the last typed value.
      RadioButton customButton = new RadioButton(new ValueAction(
          Messages.getString("SalesforceDataImportPanel.CustomLabel"),
          () -> QSalesforcePreferences.InstanceType.CUSTOM.equals(SalesforcePreferences.getInstanceTypeForUrl(url)),
          __ -> setUseCustom()));
      String urlMessage = MessageFormat.format(
          Messages.getString("SalesforceDataImportPanel.CustomTooltip"), 
          "https://<customdomain>.my.salesforce.com",
          "https://<customdomain>.my.salesforce.com/services/Soap/u");
      customButton.setToolTipText(urlMessage);
      connectionConfigPanel.add(customButton, "gapx 4");
      
      // Typing goes through setCustomUrl, which also makes the typed text the current url. The
      // field is enabled only while the URL counts as custom.
      TextField<String> urlField = new TextField(new ValueAction<>(this::getCustomUrl, this::setCustomUrl)
          .setEnabler(() -> QSalesforcePreferences.InstanceType.CUSTOM.equals(SalesforcePreferences.getInstanceTypeForUrl(url)))
          , true);
      connectionConfigPanel.add(urlField, "gapx 4, growx, pushx");
      
      // The custom URL field is only shown while the custom instance type is selected
      addUpdatable(() -> {
        urlField.setVisible(QSalesforcePreferences.InstanceType.CUSTOM.equals(SalesforcePreferences.getInstanceTypeForUrl(url)));
        // Revalidates so the layout reflows when the field is shown or hidden.
        revalidate();
      });
      add(connectionConfigPanel, "spanx, growx, pushx, wrap");
    }
    else {
      connectionConfigPanel = new JPanel(new MigLayout("insets 0"));
      connectionConfigPanel.add(new JLabel(Messages.getString("SalesforceDataImportPanel.ConnectLabel")));
      // The field starts read-only and disabled but keeps its text; the pencil button below
      // unlocks it, and edits go through setUrl.
      TextField<String> urlField = new TextField(new ValueAction<>(() -> url, this::setUrl), true);
      urlField.setEditable(false);
      urlField.setEnabled(false);
      urlField.setBlankOnDisable(false);
      connectionConfigPanel.add(urlField, "gapx 4, growx, pushx");
      Icon icon = Images.instance().getIcon("EditPencil_20.png"); //$NON-NLS-1$
      SimpleAction action = new SimpleAction(icon, () -> {
        urlField.setEditable(true);
        urlField.setEnabled(true);
        urlField.requestFocus();
      });
      JButton editButton = new ButtonFactory.ToolbarStyleButton(action);
      editButton.setToolTipText(MessageFormat.format(Messages.getString("SalesforceDataImportPanel.EditButtonTip"),
          "https://<customdomain>.my.salesforce.com"));
      editButton.setBorder(new EmptyBorder(0, 2, 0, 2));
      connectionConfigPanel.add(editButton);
      add(connectionConfigPanel, "spanx, growx, pushx, wrap");
    }

    // setUrl clears both of these panels, so the URL callbacks above must not fire before this
    // point.
    objectPanel = new SalesforceObjectImportPanel();
    reportPanel = new SalesforceReportSelectionPanel();
    cardLayout = new CardLayout();
    cards = new JPanel(cardLayout);
    cards.add(objectPanel, OBJECTS);
    cards.add(reportPanel, REPORTS);
    cardLayout.show(cards, shownCard);

    // The reports choice is enabled only for custom URLs; setUrl switches back to objects when the
    // URL stops being custom.
    if (showOther) {
      RadioButton button1 = new RadioButton(new ValueAction(OBJECTS,
              () -> OBJECTS.equals(shownCard),
              __ -> showCard(OBJECTS)));
      RadioButton button2 = new RadioButton(new ValueAction(REPORTS, 
              () -> REPORTS.equals(shownCard), 
              __ -> showCard(REPORTS)).setEnabler(() -> QSalesforcePreferences.InstanceType.CUSTOM.equals(SalesforcePreferences.getInstanceTypeForUrl(url))));
      button1.setToolTipText(Messages.getString("SalesforceDataImportPanel.ObjectsTip"));
      button2.setToolTipText(Messages.getString("SalesforceDataImportPanel.ReportsTip"));
      add(button1, "split 2");
      add(button2, "");
    }

    // Each updateAction also sets the tooltip to match the shown card.
    SimpleAction connectAction = new SimpleAction(Messages.getString("SalesforceDataImportPanel.ConnectButton"), 
            () -> connect(false), this::canConnect) {
      @Override
      protected void updateAction() {
        super.updateAction();
        boolean isReport = REPORTS.equals(shownCard);
        String tip = isReport ? Messages.getString("SalesforceDataImportPanel.GetReportsTip") : Messages.getString("SalesforceDataImportPanel.GetObjectsTip");
        setTooltip(tip);
      }
    };
    JButton connectButton = new JButton(connectAction);
    add(connectButton, "pushx, alignx right, width 100, wrap");
    // Each panel gets the source only when its type matches and null otherwise, so only one panel
    // starts with a source.
    objectPanel.setDataSource(dataSource instanceof QSalesforceDataSource ? (QSalesforceDataSource) dataSource : null);
    reportPanel.setDataSource(dataSource instanceof QSalesforceReportDataSource ? (QSalesforceReportDataSource) dataSource : null);

    add(cards, "spanx, grow, push, wrap");
  }

	@Override
  public void addNotify() {
    super.addNotify();
    
    if (objectPanel.getBaseTable() == null && reportPanel.getReport() == null) {
      update();
    }
    else {
      XSwingUtilities.invokeLater(this, () -> connect(true));
    }
  }
  
	protected void showCard(String card) {
    cardLayout.show(cards, card);
    shownCard = card;
	}

  protected void setUseCustom() {
		setUrl(customUrl);
  }

  /**
   * Remembers the typed value so that choosing custom again later restores it.
   */
  protected void setCustomUrl(String url) {
  	customUrl = url;
  	setUrl(customUrl);
  }
  
  protected String getCustomUrl() {
	  return customUrl;
  }

  /**
   * Whatever the chosen card is, the other panel's state is ignored.
   */
  public ITwoDimensionalDataSource getDataSource() {
    if (Objects.equals(shownCard, OBJECTS)) {
      return objectPanel.getDataSource();
    }
    else {
      return reportPanel.getDataSource();
    }
  }

  /**
   * An unchanged URL does nothing. Otherwise the loaded base table, object list and report list
   * are cleared, because they belong to the old host. A non-custom URL forces the objects card,
   * since reports are only offered for custom URLs.
   */
  protected void setUrl(final String url) {
  	if (!Objects.equals(this.url, url)) {
  		this.url = url;
  		objectPanel.setBaseTable(null);
  		objectPanel.setBaseObjects(Collections.emptyList());
  		reportPanel.setReportsList(Collections.emptyList());
  		if (SalesforcePreferences.getInstanceTypeForUrl(url) != QSalesforcePreferences.InstanceType.CUSTOM) {
  			showCard(OBJECTS);
  		}
      update();
  	}
  }

  /**
   * A null URL or one SubxURL reports as invalid disables the connect button.
   */
  protected boolean canConnect() {
    return url != null && new SubxURL(url).isValid();
  }
  
  /**
   * The reports card always goes to the report panel. The objects card uses OAuth when it is
   * enabled for the URL; otherwise it collects username and password through SFAuthInfoDialog,
   * reusing saved info only when useSavedInfo is set.
   */
  protected void connect(boolean useSavedInfo) {
		try {
      if (REPORTS.equals(shownCard)) {
        connectAndGetReports();
      }
      else {
        if (SalesforceOAuthClientFactory.checkOAuthFeatureEnabled(url)) {
          connectAndGetObjects(null);
        }
        else {
          SFAuthInfoDialog dialog = new SFAuthInfoDialog(this);
          dialog.setVisible(true);
          AuthInfo savedInfo = IAuthInfoManager.getInstance().getAuthInfo(url);
          AuthInfo info = null;
  
          // A null result from the dialog means nothing was entered, and no connection is
          // attempted.
          if (useSavedInfo && savedInfo != null) {
            info = savedInfo;
          }
  
          if (info == null) {
            info = dialog.getAuthenticationInfo(url, savedInfo);
          }
          
          if (info != null) {
            if (StringUtilities.isNullorEmpty(info.getUsername()) || StringUtilities.isNullorEmpty(info.getPassword())) {
              throw new ConnectionException(Messages.getString("SalesforceDataImportPanel.EmptyAuthMsg"));
            }
  
            /*
             * Only user should provide password followed by a space and API Token.
             */
  
            String pwtoken[] = info.getPassword().split("\\s+");
            // The password field must hold the password and API token separated by whitespace.
            // "secret TOKEN" splits into 2 parts and passes; "secret" (1 part) and "a b c" (3
            // parts) are rejected.
            if (pwtoken.length != 2) {
              throw new ConnectionException("Password or API token is missing.");
            }
  
            connectAndGetObjects(info);
          }
        }
      }
    }
    catch (ConnectionException ce) {
      SOptionPane.showMessageDialog(this
          , Messages.getString("SalesforceDataImportPanel.ConnectErrorMsg") + ce.getMessage()
          , Messages.getString("SalesforceDataImportPanel.ConnectErrorTitle")
          , JOptionPane.ERROR_MESSAGE);
    }
    
  }

  /**
   * A null info means OAuth, and this is what the log line records.
   */
  protected void connectAndGetObjects(AuthInfo info) throws ConnectionException {
  	StaticLoggerFactory.getLogger(getClass()).info("Connecting with {} authentication", info == null ? "OAuth" : "Basic");
		objectPanel.connectAndGetObjects(info, url);
	}

	protected void connectAndGetReports() throws ConnectionException, AuthorizationException {
		reportPanel.connectAndLoadReports(url, null);
	}

}
