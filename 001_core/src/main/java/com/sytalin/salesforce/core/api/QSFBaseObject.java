/*
 * Object description that also exposes the object's child relationships.
 */
package com.sytalin.salesforce.core.api;

import java.util.List;

/**
 * Describes a Salesforce object.
 */
public interface QSFBaseObject extends QSFObject {

	public List<? extends QSFChildRelationship> getChildRelationships();

}
