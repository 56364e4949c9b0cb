/*
 * Unchecked exception for Salesforce connection failures. One built from an API fault keeps the
 * fault's code and message, flags sessions that need a new login, and has getMessage map known
 * codes to text from Messages. The other constructors leave the code null, so getMessage returns
 * their plain message.
 */
package com.sytalin.salesforce.core.api;

import com.sforce.soap.partner.fault.ApiFault;
import com.sforce.soap.partner.fault.ExceptionCode;

public class SalesforceConnectionException extends RuntimeException {
	private ExceptionCode exceptionCode;
	private String exceptionMessage;
	private boolean noLongerLoggedIn = false;

	public SalesforceConnectionException() {
		super();
	}

	public SalesforceConnectionException(String message, Throwable cause) {
		super(message, cause);
	}

	public SalesforceConnectionException(String message) {
		super(message);
	}

	/**
	 * super() gets no message here, so getMessage depends on the code mapping or on the fault's
	 * own message.
	 */
	public SalesforceConnectionException(ApiFault cause) {
		super();
		exceptionCode = cause.getExceptionCode();
		exceptionMessage = cause.getExceptionMessage();
		/*
		 * an invalid session or an expired password means the user must log
		 * in again
		 */
		if (exceptionCode == ExceptionCode.INVALID_SESSION_ID
				|| exceptionCode == ExceptionCode.INVALID_OPERATION_WITH_EXPIRED_PASSWORD) {
			noLongerLoggedIn = true;
		}
	}

	public ExceptionCode getExceptionCode() {
		return exceptionCode;
	}

	public boolean isNoLongerLoggedIn() {
		return noLongerLoggedIn;
	}

	@Override
	public String getMessage() {
		// Starts from the constructor's message, which is null for the ApiFault constructor.
		String msg = super.getMessage();
		if (exceptionCode != null) {
			switch (exceptionCode) {
			// Cases that fall through share one message key: ORG_LOCKED and ORG_IN_MAINTENANCE,
			// for example, both give the locked-or-disabled text.
			case API_CURRENTLY_DISABLED:
			case API_DISABLED_FOR_ORG:
			case ORG_LOCKED:
			case ORG_IN_MAINTENANCE:
				msg = Messages.getString("SalesforceConnectionException.API_LockedOrDisabled"); //$NON-NLS-1$
				break;
			case EXCEEDED_ID_LIMIT:
			case EXCEEDED_LEAD_CONVERT_LIMIT:
			case OPERATION_TOO_LARGE:
				msg = Messages.getString("SalesforceConnectionException.TooManyResults"); //$NON-NLS-1$
				break;
			case EXCEEDED_MAX_SIZE_REQUEST:
			case EXCEEDED_MAX_TYPES_LIMIT:
				msg = Messages.getString("SalesforceConnectionException.MaxSizeExceeded"); //$NON-NLS-1$
				break;
			case INSUFFICIENT_ACCESS:
				msg = Messages.getString("SalesforceConnectionException.InsufficentAccess"); //$NON-NLS-1$
				break;
			case INVALID_FIELD:
				msg = Messages.getString("SalesforceConnectionException.InvalidField"); //$NON-NLS-1$
				break;
			case INVALID_DATE_FORMAT:
				msg = Messages.getString("SalesforceConnectionException.InvalidDateFormat"); //$NON-NLS-1$
				break;
			case INVALID_FILTER_LANGUAGE:
			case INVALID_FILTER_VALUE:
				msg = Messages.getString("SalesforceConnectionException.InvalidFilter"); //$NON-NLS-1$
				break;
			case INVALID_LOGIN:
				msg = Messages.getString("SalesforceConnectionException.InvalidCredentials"); //$NON-NLS-1$
				break;
			case INVALID_SESSION_ID:
				msg = Messages.getString("SalesforceConnectionException.SessionExpired"); //$NON-NLS-1$
				// Calling getMessage sets the login flag for an invalid session, as well as the
				// constructor setting it.
				noLongerLoggedIn = true;
				break;
			// The expired-password case changes only the text; its login flag comes from the
			// constructor.
			case INVALID_OPERATION_WITH_EXPIRED_PASSWORD:
				msg = Messages.getString("SalesforceConnectionException.ExpiredPassword"); //$NON-NLS-1$
				break;
			case QUERY_TIMEOUT:
			case REQUEST_RUNNING_TOO_LONG:
				msg = Messages.getString("SalesforceConnectionException.TimeOut"); //$NON-NLS-1$
				break;
			case UNSUPPORTED_API_VERSION:
			case UNSUPPORTED_CLIENT:
				msg = Messages.getString("SalesforceConnectionException.BadAPIVersion"); //$NON-NLS-1$
				break;
			default:
				// Unmapped codes use the fault's own text. If that is null too, msg keeps the
				// super message, which is null for a fault-built exception.
				if (exceptionMessage != null) {
					msg = exceptionMessage;
				}
			}
		}
		return msg;
	}
}
