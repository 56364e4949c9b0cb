/*
 * Wizard page that collects the login endpoint and credentials. Three radio buttons choose the
 * endpoint, and each one's selected state is derived from url through getInstanceTypeForUrl. The
 * custom text field edits customUrl and applies it at once. Whenever url changes, the credentials
 * stored for that URL are loaded into the username, password, token and save fields. Going forward
 * connects with these values and fetches the base object names in the background; the step is
 * accepted only when that succeeds, and is vetoed otherwise.
 */
package com.sytalin.salesforce.ui.internal.wizlet;

import com.sytalin.salesforce.core.api.ISFAuthInfoContext;
import com.sytalin.salesforce.core.api.QSalesforcePreferences;
import com.sytalin.salesforce.core.api.QSalesforcePreferences.InstanceType;
import com.sytalin.salesforce.core.internal.SalesforcePreferences;
import com.sforce.ws.ConnectionException;
import com.subx.general.core.api.SubxURL;
import com.subx.general.core.iapi.util.ExceptionUtilities;
import com.subx.general.data.core.api.auth.AuthInfo;
import com.subx.general.data.core.api.auth.IAuthInfoManager;
import com.subx.general.ui.api.async.AsyncUtilities;
import com.subx.general.ui.api.async.IAsyncTask;
import com.subx.general.ui.api.wizard.XWizard;
import com.subx.general.ui.iapi.UIUtilities;
import com.subx.general.ui.iapi.actions.ValueAction;
import com.subx.general.ui.iapi.dialogs.SubxOptionPane;
import com.subx.general.ui.iapi.widgets.CheckBox;
import com.subx.general.ui.iapi.widgets.PasswordField;
import com.subx.general.ui.iapi.widgets.RadioButton;
import com.subx.general.ui.iapi.widgets.TextField;

import java.awt.Font;
import java.text.MessageFormat;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.swing.JLabel;
import javax.swing.JTextArea;

import net.miginfocom.swing.MigLayout;

public class SalesforceConfigurationPane extends AbstractSalesforceWizletPane {

	/**
	 * Selected endpoint; changing it through setUrl reloads the stored credentials for it.
	 */
	String		url;
	String		username;
	String		password;
	String 		token;
	boolean		save = false;

	SalesforcePreferences prefs;
	IAuthInfoManager authManager;
	/**
	 * Kept apart from url so that choosing a preset and then the custom option again brings the
	 * custom address back. It is seeded from the preferences.
	 */
	private String customUrl;
	private TextField<String> urlField;

	@SuppressWarnings("unchecked")
	public SalesforceConfigurationPane() {
		prefs = (SalesforcePreferences) QSalesforcePreferences.cFactory.create();
		authManager = IAuthInfoManager.getInstance();
		setLayout( new MigLayout("",
								"[][]") );

		customUrl = prefs.getCustomBaseUrl();

		//	header

		final JTextArea helpArea = getHelpArea( Messages.getString("SalesforceConfigurationPane.0"),
												600,
												getBackground() );
		add( helpArea, "spanx 2, growx, wrap");

		//	-- Instance type

		final JLabel instanceTypeLabel = new JLabel( Messages.getString("SalesforceConfigurationPane.2") );
		instanceTypeLabel.setFont( instanceTypeLabel.getFont().deriveFont( Font.BOLD ) );
		add( instanceTypeLabel, "wrap" );

		// Each preset radio is selected when url classifies as that instance type, and choosing it
		// switches url to that preset address.
		add( new RadioButton( new ValueAction(
																			Messages.getString("SalesforceConfigurationPane.ProductionOption"),
																			()-> InstanceType.PRODUCTION.equals(SalesforcePreferences.getInstanceTypeForUrl( url )),
																			x->setUrl( "https://login.salesforce.com" ) ) ),
																			"gapx 4, spanx 2, wrap" );

		add( new RadioButton( new ValueAction(
																			Messages.getString("SalesforceConfigurationPane.SandBoxOption"),
																			()-> InstanceType.SANDBOX.equals(SalesforcePreferences.getInstanceTypeForUrl( url )),
																			x->setUrl( "https://test.salesforce.com" ) ) ),
																			"gapx 4,spanx 2, wrap" );

		final RadioButton button = new RadioButton( new ValueAction(
																			Messages.getString("SalesforceConfigurationPane.CustomLabel"),
																			()-> InstanceType.CUSTOM.equals(SalesforcePreferences.getInstanceTypeForUrl(url)),
																			x->setUseCustom()) );
		MessageFormat	mf = new MessageFormat( Messages.getString("SalesforceConfigurationPane.CustomTooltip") );
		final String	exampleUrl = "https://<customdomain>.my.salesforce.com/services/Soap/u";
		// The example URL fills the first argument of the localized tooltip pattern.
		final String	formattedText = mf.format(new Object[] {exampleUrl},new StringBuffer(),null).toString();
		button.setToolTipText(formattedText);
		add( button, "gapx 4" );

		// The custom address field is enabled only while url classifies as custom.
		urlField = new TextField<String>( new ValueAction<String>(this::getCustomUrl,this::setCustomUrl)
											.setEnabler(()->InstanceType.CUSTOM.equals(SalesforcePreferences.getInstanceTypeForUrl( url ))),true);
		add( urlField, "growx, pushx, wrap 10" );

		//	-- Credentials

		final JLabel credentialLabel = new JLabel( Messages.getString("SalesforceConfigurationPane.AuthenticationLabel") );
		credentialLabel.setFont( credentialLabel.getFont().deriveFont( Font.BOLD ) );
		add( credentialLabel, "gapy 10,wrap 5" );

		add( new JLabel( Messages.getString("SalesforceConfigurationPane.4") ) );
		// Username and password are trimmed on entry; the token is stored exactly as typed.
		add( new TextField<>( new ValueAction<String>(()->username,x->{ username = x.trim(); }), true ), "pushx, growx, wrap" );
		final JLabel passwordLabel = new JLabel(Messages.getString("SalesforceConfigurationPane.6"));
		passwordLabel.setToolTipText( Messages.getString("SalesforceConfigurationPane.7"));
		add(passwordLabel);
		add( new PasswordField( new ValueAction<String>(()->password,x->{ password = x.trim(); }), true ), "pushx, growx, wrap" );
		final JLabel securityTokenLabel = new JLabel (Messages.getString("SalesforceConfigurationPane.9"));
		securityTokenLabel.setToolTipText( Messages.getString("SalesforceConfigurationPane.10") );
		add(securityTokenLabel);
		add( new PasswordField( new ValueAction<String>(()->token,x->{ token = x; }), true ), "pushx, growx, wrap" );


		final JLabel saveAuthLabel = new JLabel(Messages.getString("SalesforceConfigurationPane.3" ));
		add( saveAuthLabel, "gaptop 2" );
		CheckBox	saveBox = new CheckBox( new ValueAction<Boolean>(()->save, x->save = x) );
		saveBox.setBorder(UIUtilities.NO_BORDER);

		add( saveBox, "wrap, gaptop 2" );



		// url is assigned directly, not through setUrl, so no stored credentials are loaded here;
		// willTransitionTo loads them.
		url = prefs.getAuthenticationBaseURL();

		setNextPane( new SalesforceObjectChooserPane() );

	}

	protected void setUseCustom() {
		setUrl( customUrl );
	}

	protected void setCustomUrl(String url) {
		customUrl = url;
		setUrl(customUrl);
	}

	protected String getCustomUrl() {
		return customUrl;
	}


	protected void setUrl(String url) {
		// Setting the same URL again does nothing, so re-choosing the current endpoint keeps what
		// the user typed.
		if ( !Objects.equals(url, this.url) ) {
			this.url = url;
			updateAuthenticationFields();
		}
	}



	@Override
	public void transition(boolean forward, XWizard.Transition tx) {
		if ( forward ) {
			if (!username.isEmpty() && !password.isEmpty()) {
				try {
					// Password and token are combined into one secret, and the save flag travels
					// with it in the auth info.
					getSource().establishConnection( url, new AuthInfo( username, ISFAuthInfoContext.composePassword( password, token ), save ) );
					final String msg = Messages.getString( "SalesforceObjectChooserPane_FetchObjectsMsg" );
					AsyncUtilities.run( this,
										msg,
										new IAsyncTask<List<String>>() {

											@Override
											public List<String> run() throws Exception {
												final List<String> baseObjects = getSource().getBaseNames();
												return baseObjects.stream().sorted().collect(Collectors.toList());
											}

											@Override
											public void success(List<String> value) {
												// The wizard moves on only after the object names
												// have been fetched.
												tx.accept();
											}

											public void exception(final Exception t) throws Exception {
											  // The root cause's message is shown as the dialog
											  // details.
											  final Throwable e = ExceptionUtilities.getRootCause( t );

											  SubxOptionPane.showNotifyWithDetailsDialog(
											      SalesforceConfigurationPane.this,
											      Messages.getString("SalesforceObjectChooserPane.ErrorMessage"),
											      Messages.getString("SalesforceObjectChooserPane.ErrorTitle"),
											      e.getMessage(),
											      false );

			                  tx.veto();
											}
									});

				}
				catch (ConnectionException e1) {
					// A failed connection shows the error and keeps the wizard on this page.
					SubxOptionPane.showNotifyWithDetailsDialog(
					    this,
					    Messages.getString("SalesforceConfigurationPane.12"),
					    Messages.getString("SalesforceConfigurationPane.13"),
					    e1.getMessage(),
					    false );

					tx.veto();
				}
			} else {
				// An empty username or password vetoes the step without a message.
				tx.veto();
			}
		} else {
			super.transition(forward, tx);
		}
	}


	@Override
	public void willTransitionTo(boolean forward) {
		// Going forward, the source's URL replaces the local one when set. Stored credentials are
		// then reloaded even if the URL did not change.
		final String baseUrl = getSource().getAuthenticationBaseURL();

		if ( forward ) {
			if ( baseUrl != null )
				url = baseUrl;

			updateAuthenticationFields();
		}

		super.willTransitionTo(forward);
	}

	@Override
	public boolean canAdvance() {
		// The token is optional; the URL must be valid, and username and password must be
		// non-empty.
		return super.canAdvance()
				&& url != null
				&& new SubxURL(url).isValid()
				&& isValid(username)
				&& isValid(password);
	}

	private boolean isValid( String s ) {
		return s != null && s.length() > 0;
	}

	protected void updateAuthenticationFields() {
		// A stored password may hold password and token together, and is then split into the two
		// fields. With nothing stored, all four fields are cleared.
		final AuthInfo authInfo = authManager.getAuthInfo( url );

		if ( authInfo != null ) {
			final String storedPassword = authInfo.getPassword();
			username = authInfo.getUsername();

			if ( (ISFAuthInfoContext.isPasswordandToken( storedPassword ) )) {
				password = ISFAuthInfoContext.getPassword( storedPassword );
				token = ISFAuthInfoContext.getToken( storedPassword );
			} else {
				password = storedPassword;
				token = null;
			}

			save = authInfo.getSave();
		} else {
			username = null;
			password = null;
			token = null;
			save = false;
		}
	}

}
