/*
 * Models a SOQL SELECT query over one base object. The selected columns are kept as parallel lists
 * of field query strings, data types and bit flags, and the filter is a list of numbered terms
 * joined by a filter-logic expression. Fields are stored by name and resolved on demand through
 * the data source by findField, which walks dot-separated relationship paths, and getFields caches
 * those resolutions. Each mutation keeps the parallel lists aligned by index, tells the data
 * source to clear its data and notifies registered listeners. getQueryString assembles the SELECT
 * ... FROM ... WHERE text, and MetaData takes a column snapshot. After XML loading or cloning, the
 * composed filter stays null until setDataSource rebuilds it from the stored logic.
 */
package com.sytalin.salesforce.core.internal;

import com.sytalin.salesforce.core.api.QSFBaseObject;
import com.sytalin.salesforce.core.api.QSFField;
import com.sytalin.salesforce.core.api.QSFObject;
import com.sytalin.salesforce.core.api.QSFQuery;
import com.sytalin.salesforce.core.api.QSFReference;
import com.sytalin.salesforce.core.api.QSFReferencedObject;
import com.sytalin.salesforce.core.api.QSalesforceDataSource;
import com.sytalin.salesforce.core.api.SOQLException;
import com.sytalin.salesforce.core.api.query.QSFQueryFilterFieldTerm;
import com.sytalin.salesforce.core.api.query.QSFQueryFilterTerm;
import com.sytalin.salesforce.core.internal.query.QueryUtil;
import com.sytalin.salesforce.core.internal.query.SalesforceQueryFilterField;
import com.subx.general.core.api.SubxPublicCloneable;
import com.subx.general.core.api.notification.AbstractNotifier;
import com.subx.general.core.api.xml.InvalidTagException;
import com.subx.general.core.api.xml.XMLTag;
import com.subx.general.core.api.xml.XMLTagFactory;
import com.subx.general.core.iapi.XCloneContext;
import com.subx.general.core.iapi.collection.SubxArrayList;
import com.subx.general.core.iapi.collection.SubxList;
import com.subx.general.core.iapi.logging.StaticLoggerFactory;
import com.subx.general.core.iapi.util.StringUtilities;
import com.subx.general.core.iapi.xml.XMLEnumTag;
import com.subx.general.core.iapi.xml.XMLIntegerTag;
import com.subx.general.core.iapi.xml.XMLListTag;
import com.subx.general.core.iapi.xml.XMLStringTag;
import com.subx.general.data.core.api.DataType;

import java.text.MessageFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

/**
 * This class holds query-related metadata for a Salesforce query. Note that it does not hold
 * references to the salesforce meta-data objects for the objects that are included in this
 * query; fields and the base object are kept by name only and resolved through the data source
 * when needed.
 */
public class SFQuery extends AbstractNotifier implements QSFQuery, SubxPublicCloneable {
    /**
     * Bit set in a column's flags entry when the field is an ID field; getFlagsFrom ORs it with
     * RELATION_FLAG, so a value of 3 means both.
     */
    protected static final int ID_FIELD_FLAG = 1;
    /** If set, this field syntax refers to a relationship */
    protected static final int RELATION_FLAG = 2;

    /**
     * Name of the base object used in the FROM clause; null until the constructor, the first
     * addField or XML loading sets it.
     */
    private String targetName;
    /**
     * The fields, types and flags lists are parallel: entry i of each describes the same column,
     * so every insert, remove and move touches all three at the same index.
     */
    protected List<String> fields = new ArrayList<>();
    protected List<DataType> types = new ArrayList<>();
    protected List<Integer> flags = new ArrayList<>();

    /**
     * Set when the query fields were loaded without stored field metadata flags. The flags are
     * then placeholders and get recomputed from the field metadata in {@link #ensureFlags()}.
     */
    protected boolean legacyStaleFlags = false;

    /**
     * Filter terms, referred to in filterLogic by their one-based position, so the first term is
     * written as 1.
     */
    protected SubxList<QSFQueryFilterFieldTerm> filterFields = new SubxArrayList<>();
    /**
     * Expression over term numbers such as 1 AND (2 OR 3); validateAndSetFilter composes it with
     * filterFields into filter.
     */
    protected String filterLogic = "";
    /**
     * Composed filter used for the WHERE clause; null when the logic is empty, and never
     * persisted, so setDataSource rebuilds it from filterLogic.
     */
    protected QSFQueryFilterTerm filter = null;
    protected QSalesforceDataSource dataSource;

    public SFQuery() {
        this(null, null);
    }

    public SFQuery(QSalesforceDataSource dataSource) {
        this(dataSource, null);
    }

    /**
     * target may be null, in which case the first field added decides the base object.
     */
    public SFQuery(QSalesforceDataSource dataSource, String target) {
        this.dataSource = dataSource;
        if (target != null) {
            targetName = target;
        }
    }

    /**
     * Resolved fields in the same order as fields; getFields builds it lazily, add, remove and
     * clear patch it only when it exists, and it is reset to null when the data source changes or
     * a field moves.
     */
    protected transient List<QSFField> fieldsCache = null;

    /**
     * Resolves each stored field string through findField once and caches the list; a failed
     * lookup throws SOQLException and leaves the cache unset. Callers get a read-only view.
     */
    @Override
    public List<QSFField> getFields() throws SOQLException {
        if (fieldsCache == null) {
            List<QSFField> temp = new ArrayList<>(fields.size());
            for (String fieldString: fields) {
                QSFField field = findField(fieldString);
                if (field != null) {
                    temp.add(field);
                }
            }
            fieldsCache = temp;
        }

        return Collections.unmodifiableList(fieldsCache);
    }

    /**
     * Returns the resolved field's label, or null when resolution fails, so MetaData can fall back
     * to the raw field string.
     */
    protected String getFieldLabel(int index) {
        String fld = fields.get(index);
        try {
            QSFField field = findField(fld);
            return field != null ? field.getLabel() : null;
        } catch (SOQLException e) {
            return null;
        }
    }

    /**
     * Shared insert for both addField overloads once the owner check passed; a field whose query
     * string is already present is rejected with false and nothing changes. The cache is patched
     * only when it already exists, since a null cache is rebuilt in full by getFields. A data
     * source is required here, because clearData is called on it.
     */
    protected boolean _addField(QSFField fld, int index) {
        String queryString = fld.getQueryString();
        if (!fields.contains(queryString)) {
            fields.add(index, queryString);
            types.add(index, fld.getType());
            flags.add(index, getFlagsFrom(fld));
            if (fieldsCache != null) {
                fieldsCache.add(index, fld);
            }

            dataSource.clearData();

            Arrays.stream(getListenerArray(Listener.class))
                .forEach(l -> l.fieldAdded(this, fld, index));
            return true;
        }

        return false;
    }

    /**
     * If the legacy stale flag is set, try to resolve it now.
     */
    protected void ensureFlags() {
        // Recomputes every flag from its resolved field. If a field cannot be resolved the loop
        // stops part way, the stale marker stays set, and the next call tries again.
        if (legacyStaleFlags) {
            try {
                int ct = 0;
                for (String fieldName: fields) {
                    flags.set(ct++, getFlagsFrom(findField(fieldName)));
                }

                legacyStaleFlags = false;
            } catch (SOQLException se) {
                StaticLoggerFactory.getLogger(getClass())
                .warn("Unable to populate Salesforce field metadata flags", se);
            }
        }
    }

    /**
     * Builds the flag bits for one field: an ID field owned by a referenced object gives
     * ID_FIELD_FLAG | RELATION_FLAG = 3, while a plain field on the base object gives 0.
     */
    protected int getFlagsFrom(QSFField field) {
        return (field.isIDField() ? ID_FIELD_FLAG : 0)
                | (field.getOwner() instanceof QSFReferencedObject ? RELATION_FLAG : 0);
    }

    /**
     * Looks up the base object by name on every call; throws IllegalStateException when no data
     * source is attached.
     */
    public QSFBaseObject getTarget() {
        if (dataSource == null) {
            throw new IllegalStateException(
                    "SFQuery can only be used in context of a SalesforceDataSource");
        }
        return dataSource.getObject(targetName);
    }

    @Override
    public String getBaseObjectName() {
        return targetName;
    }

    /**
     * Drops the resolved-field cache so getFields resolves against the new source, activates each
     * filter term against this query, then rebuilds filter from the stored logic and activates it.
     */
    @Override
    public void setDataSource(QSalesforceDataSource source) {
        dataSource = source;
        fieldsCache = null;
        filterFields.stream().forEach(f -> f.activate(this));
        if (filterLogic != null) {
            validateAndSetFilter(filterLogic);
        }
        if (filter != null) {
            filter.activate(this);
        }
    }

    @Override
    public boolean addField(QSFField field) {
        return addField(field, fields.size());
    }

    /**
     * Accepts a field only when its owner is the base object, or a referenced object whose root
     * object is the base object; with no base object yet, the field's owner becomes it. Example:
     * with base object A, a field owned by a relation rooted at A is added, while a field of an
     * unrelated object B returns false.
     */
    @Override
    public boolean addField(QSFField field, int index) {
        if (targetName == null) {
            targetName = field.getOwner().getName();
            return _addField(field, index);
        } else if (targetName.equals(field.getOwner().getName())) {
            return _addField(field, index);
        }

        if (field.getOwner() instanceof QSFReferencedObject) {
            QSFObject root = ((QSFReferencedObject)field.getOwner()).getRootObject();
            if (root.getName().equals(targetName)) {
                // This field is being added through a relation name
                return _addField(field, index);
            }
        }

        return false;
    }

    /**
     * Matches by query string, so any QSFField with the same query string removes the column;
     * listeners receive the position it had before removal.
     */
    @Override
    public boolean removeField(QSFField field) {
        int index = fields.indexOf(field.getQueryString());
        if (index >= 0) {
            fields.remove(index);
            types.remove(index);
            flags.remove(index);
            if (fieldsCache != null) {
                fieldsCache.remove(index);
            }

            dataSource.clearData();

            Arrays.stream(getListenerArray(Listener.class))
                .forEach(l -> l.fieldRemoved(this, field, index));
            return true;
        }

        return false;
    }

    /**
     * Clears only the columns; filter terms and filter logic are left as they are.
     */
    @Override
    public void removeAllFields() {
        fields.clear();
        types.clear();
        flags.clear();
        if (fieldsCache != null) {
            fieldsCache.clear();
        }

        dataSource.clearData();

        Arrays.stream(getListenerArray(Listener.class))
            .forEach(l -> l.fieldsCleared(this));
    }

    /**
     * Returns the number under which the term appears in the filter logic, e.g. the third term
     * gives 3, or -1 when the term is not in this query.
     */
    @Override
    public int getFieldIndex(QSFQueryFilterFieldTerm filter) {
        int index = filterFields.indexOf(filter);
        if (index >= 0) {
            return index + 1;
        }

        return -1;
    }

    /**
     * newIndex counts positions before removal, and removing the field first shifts later entries
     * down, so forward moves are decremented. Example: in [a,b,c,d,e], moving b from 1 to 4
     * removes it and inserts at 3, giving [a,c,d,b,e]. Listeners get the unadjusted newIndex, and
     * the cache is dropped rather than patched.
     */
    @Override
    public boolean moveField(QSFField field, int newIndex) {
        int index = fields.indexOf(field.getQueryString());
        if (index >= 0) {
            int toIndex = newIndex;
            if (newIndex > index) {
                toIndex--;
            }

            String name = fields.remove(index);
            DataType type = types.remove(index);
            Integer flag = flags.remove(index);

            fields.add(toIndex, name);
            types.add(toIndex, type);
            flags.add(toIndex, flag);
            fieldsCache = null;

            dataSource.clearData();

            Arrays.stream(getListenerArray(Listener.class))
                .forEach(l -> l.fieldMoved(this, field, index, newIndex));
            return true;
        }

        return false;
    }


    @Override
    public QSFQueryFilterTerm getFilter() {
        return filter;
    }

    /**
     * Finds the OR keyword with any surrounding parentheses or whitespace, case-insensitively, so
     * appending a term can wrap existing OR logic in parentheses.
     */
    private Pattern orPattern = Pattern.compile("[\\)\\s]*OR[\\(\\s]*", Pattern.CASE_INSENSITIVE);
    /**
     * Appends the term, activates it, then extends the logic with the new term's number. Example:
     * with logic 1 OR 2 and a third term the result is (1 OR 2) AND 3; with 1 AND 2 it is 1 AND 2
     * AND 3; with empty logic and three terms it is 1 AND 2 AND 3.
     */
    @Override
    public void addFilterField(QSFQueryFilterFieldTerm filterField) {
        filterFields.add(filterField);
        filterField.activate(this);

        String newLogic;
        if (filterLogic.length() > 0) {
            if (orPattern.matcher(filterLogic).find()) {
                newLogic ="(" + filterLogic + ") AND " + filterFields.size(); //$NON-NLS-1$ //$NON-NLS-2$
            } else {
                newLogic = filterLogic + " AND " + filterFields.size(); //$NON-NLS-1$
            }
        } else {
            newLogic = IntStream.range(1, filterFields.size() + 1).mapToObj(Integer::toString)
                                           .collect(Collectors.joining(" AND ")); //$NON-NLS-1$
        }
        // Validate and set filter logic and notify of change
        setQueryFilterLogic(newLogic);
        dataSource.clearData();
        Arrays.stream(getListenerArray(Listener.class))
            .forEach(l -> l.queryFilterChanged(this));
    }

    /**
     * Removing a term renumbers those after it, so the logic is replaced by all remaining numbers
     * joined with AND; removing one of three terms gives 1 AND 2, and removing the only term gives
     * empty logic and a null filter.
     */
    @Override
    public void removeFieldFilter(QSFQueryFilterFieldTerm filterField) {
        if (filterFields.remove(filterField)) {
            // Update filter logic
            String newLogic = IntStream.range(1, filterFields.size() + 1).mapToObj(Integer::toString)
                    .collect(Collectors.joining(" AND ")); //$NON-NLS-1$
            setQueryFilterLogic(newLogic);
            dataSource.clearData();
            Arrays.stream(getListenerArray(Listener.class))
                .forEach(l -> l.queryFilterChanged(this));
        }
    }

    /**
     * Returns a copy, so callers cannot change the term list or its numbering directly.
     */
    @Override
    public List<QSFQueryFilterFieldTerm> getFilterFields() {
        return new ArrayList<>(filterFields);
    }

    /**
     * Returns an error message when the logic cannot be composed, or is empty while terms exist;
     * then neither filterLogic nor filter changes and no listener is notified. Passing the stored
     * logic again does nothing and returns empty.
     */
    @Override
    public Optional<String> setQueryFilterLogic(String logic) {
        if (!Objects.equals(filterLogic, logic)) {
            Optional<String> result = validateAndSetFilter(logic);
            if (result.isPresent()) {
                return result;
            }

            filterLogic = logic;
            dataSource.clearData();
            Arrays.stream(getListenerArray(Listener.class))
                .forEach(l -> l.queryFilterChanged(this));
         }

        return Optional.empty();
    }

    /**
     * Sets filter but not filterLogic, which is left to the caller. Empty logic is accepted only
     * when there are no terms, and then clears the filter; a ParseException becomes the returned
     * message.
     */
    private Optional<String> validateAndSetFilter(String logic) {
        if (logic.length() > 0) {
            try {
                filter = QueryUtil.composeQuery(logic, filterFields);
            } catch (ParseException e) {
                return Optional.of(e.getMessage());
            }
        } else {
            if (filterFields.size() > 0) {
                return Optional.of(Messages.getString("SFQuery.EmptyFilterLogic"));
            }

            filter = null;
        }

        return Optional.empty();
    }

    @Override
    public String getQueryFilterLogic() {
        return filterLogic;
    }

    /**
     * Notifies the query listeners that a filter field has changed.
     * @param salesforceQueryFilterField
     */
    public void filterFieldChanged(SalesforceQueryFilterField salesforceQueryFilterField) {
        // Only notifies listeners; unlike the other filter changes it does not call clearData on
        // the data source.
        Arrays.stream(getListenerArray(Listener.class))
            .forEach(l -> l.queryFilterChanged(this));
    }

    /**
     * Re-resolves every stored field through findField and appends its getQueryString(true) text,
     * so one unresolvable field makes the whole call throw SOQLException. The WHERE clause appears
     * only when a filter has been composed; returns null when no base object is set. The finished
     * text is logged at info level.
     */
    @Override
    public String getQueryString() throws SOQLException {
        if (targetName != null) {
            StringBuilder b = new StringBuilder("SELECT "); //$NON-NLS-1$
            boolean first = true;
            for (String fld: fields) {
                if (!first) {
                    b.append(", "); //$NON-NLS-1$
                } else {
                    first = false;
                }

                QSFField field = findField(fld);
                b.append(field.getQueryString(true));
            }

            b.append(" FROM "); //$NON-NLS-1$
            b.append(targetName);
            if (getFilter() != null) {
                b.append(" WHERE "); //$NON-NLS-1$
                getFilter().generateQueryString(b);
            }

            StaticLoggerFactory.getLogger(SFQuery.class).info(b.toString());

            return b.toString();
        }

        return null;
    }

    /**
     * Falls back to the default Object text when there is no base object or the query string
     * cannot be built.
     */
    @Override
    public String toString() {
        if (targetName != null) {
            try {
                return getQueryString();
            } catch (SOQLException e) {
            }
        }

        return super.toString();
    }

    /**
     * Resolves any placeholder flags first so the snapshot's isIDField and isRelation answers
     * reflect field metadata.
     */
    public MetaData getMetaData() {
        ensureFlags();
        return new MetaData(this);
    }

    /**
     * Meta data snapshot of a Salesforce query. The metadata is valid only as long
     * as the creating SFQuery isn't changed. Callers should generate a new snapshot
     * every time the query changes.
     */
    public static class MetaData {
        /**
         * Copies of the query's lists taken at construction, indexed by zero-based column.
         */
        List<String> _fields;
        List<DataType> _types;
        List<String> _labels;
        List<Integer> _flags;

        /**
         * Each label comes from the resolved field, falling back to the field string when
         * resolution fails or yields no label.
         */
        MetaData(SFQuery query) {
            _fields = new ArrayList<>(query.fields);
            _types = new ArrayList<>(query.types);
            _labels = new ArrayList<>(_fields.size());
            _flags = new ArrayList<>(query.flags);

            for (int ct = 0; ct < _fields.size(); ct++) {
                if (query.getFieldLabel(ct) != null) {
                    _labels.add(query.getFieldLabel(ct));
                } else {
                    _labels.add(_fields.get(ct));
                }
            }
        }

        public int getColumnCount() {
            return _fields.size();
        }

        public DataType getType(int column) {
            return _types.get(column);
        }

        public String getColumnName(int column) {
            return _fields.get(column);
        }

        public String getColumnLabel(int column) {
            return _labels.get(column);
        }

        /**
         * Tests single bits, e.g. flags 3 answers true for both isIDField and isRelation, flags 2
         * only for isRelation.
         */
        public boolean isIDField(int column) {
            return (_flags.get(column) & ID_FIELD_FLAG) > 0;
        }

        public boolean isRelation(int column) {
            return (_flags.get(column) & RELATION_FLAG) > 0;
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // XMLPersistent
    private static final XMLTag sBaseObjectTag = new XMLStringTag("base-object"); //$NON-NLS-1$
    /**
     * One static tag per persisted property; getXMLTagValue and setXMLTagValue match them by
     * identity. The composed filter, data source and field cache have no tag.
     */
    private static final XMLTag sFieldsTag = new XMLListTag("fields", new XMLStringTag("field")); //$NON-NLS-1$ //$NON-NLS-2$
    private static final XMLTag sTypesTag = new XMLListTag("types", XMLEnumTag.create("type", DataType.class)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    private static final XMLTag sFlagsTag = new XMLListTag("flags", new XMLIntegerTag("flag")); //$NON-NLS-1$ //$NON-NLS-2$
    private static final XMLTag sFilterFieldsTag = XMLTagFactory.createListTag(
            "filter-fields", //$NON-NLS-1$
            XMLTagFactory.createObjectTag("field", QSFQueryFilterFieldTerm.cFactory, false), //$NON-NLS-1$
            SubxArrayList.class);
    private static final XMLTag sFilterLogicTag = XMLTagFactory.createStringTag("filter-logic"); //$NON-NLS-1$

    public List<XMLTag> getXMLTags() {
        List<XMLTag> tags = new ArrayList<>();
        tags.add(sBaseObjectTag);
        tags.add(sFieldsTag);
        tags.add(sTypesTag);
        tags.add(sFlagsTag);
        tags.add(sFilterFieldsTag);
        tags.add(sFilterLogicTag);
        return tags;
    }

    public Object getXMLTagValue(XMLTag tag) {
        if (tag == sBaseObjectTag) {
            return targetName;
        } else if (tag == sFieldsTag) {
            return fields;
        } else if (tag == sTypesTag) {
            return types;
        } else if (tag == sFlagsTag) {
            return flags;
        } else if (tag == sFilterFieldsTag) {
            return filterFields;
        } else if (tag == sFilterLogicTag) {
            return filterLogic;
        }
        
        throw new InvalidTagException(this, tag);
    }

    /**
     * Assigns loaded values directly, without validation, notification or rebuilding the filter.
     * When fields arrive while flags is empty, flags is filled with zeros and marked stale; a
     * later flags tag replaces them and clears the marker. Example: loading three fields with no
     * flags gives [0, 0, 0] until ensureFlags resolves them.
     */
    @SuppressWarnings("unchecked")
    public void setXMLTagValue(XMLTag tag, Object value) {
        if (tag == sBaseObjectTag) {
            targetName = (String) value;
        } else if (tag == sFieldsTag) {
            fields = (List<String>) value;
            if (flags.isEmpty()) {
                // Legacy configuration without stored flags: use placeholder flags that are
                // recomputed from the field metadata in ensureFlags()
                legacyStaleFlags = true;
                flags = new ArrayList<>(Collections.nCopies(fields.size(), 0));
            }
        } else
        if (tag == sTypesTag) {
            types = (List<DataType>) value;
        } else if (tag == sFlagsTag) {
            legacyStaleFlags = false;
            flags = (List<Integer>) value;
        } else if (tag == sFilterFieldsTag) {
            filterFields = (SubxList<QSFQueryFilterFieldTerm>) value;
        } else if (tag == sFilterLogicTag) {
            filterLogic = (String) value;
        } else {
            throw new InvalidTagException(this, tag);
        }
    }

    /**
     * A plain name is looked up on the base object. A dotted name first drops a leading
     * base-object name, so with base object A, A.Name becomes Name; a remaining path such as
     * Rel.Name goes to findNestedField, which follows Rel and looks up Name. Throws SOQLException
     * when the base object or the field cannot be found, so it never returns null.
     */
    public QSFField findField(String fieldString) throws SOQLException {
        QSFBaseObject target = getTarget();
        if (target == null) {
            throw new SOQLException(MessageFormat.format(Messages.getString("SFQuery.MissingObjectMsg"), targetName)); //$NON-NLS-1$
        }

        QSFField fld;
        if (fieldString.indexOf('.') < 0) {
            fld = target.getField(fieldString);
        } else {
            List<String> parts = StringUtilities.parse(fieldString, "."); //$NON-NLS-1$
            QSFObject object = target;
            int start = 0;
            String name = parts.get(start);
            if (name.equals(object.getName())) {
                // Skip reference to root object's name
                start++;
            }
            if (start == parts.size() - 1) {
                fld = target.getField(parts.get(start));
            } else {
                // Resolve the field through the chain of relationships
                fld = findNestedField(parts, object, start);
            }
        }

        if (fld == null) {
            throw new SOQLException(MessageFormat.format(Messages.getString("SFQuery.MissingFieldInObject"), //$NON-NLS-1$
                fieldString, target.getName()));
        }

        return fld;
    }

    /**
     * Walks parts from index: each part before the last must equal the query string of a
     * relationship reachable from refObj, and the search descends into every matching referenced
     * object until one yields the field. Returns null when matches exist but none holds the final
     * field, which findField turns into a SOQLException; throws when no relationship matches the
     * current part.
     */
    private QSFField findNestedField(List<String> parts, QSFObject refObj, int index)
    throws SOQLException {
        if (index == parts.size() - 1) {
            // We are on the last entry. Try to find the field and return its value (which
            // may be null).
            String fieldName = parts.get(parts.size() - 1);
            return refObj.getField(fieldName);
        }

        // Otherwise try to resolve a matching relationship
        String name = parts.get(index);
        boolean found = false;
        for (QSFReference ref: refObj.getReferences()) {
            for (QSFReferencedObject obj: ref.getReferencedObjects()) {
                if (name.equals(obj.getReference().getQueryString())) {
                    found = true;

                    QSFField field = findNestedField(parts, obj, index + 1);
                    if (field != null) {
                        return field;
                    }
                }
            }
        }

        if (!found) {
            throw new SOQLException(MessageFormat.format(Messages.getString("SFQuery.NoRelationship"), //$NON-NLS-1$
                    refObj.getName(), name));
        }

        return null;
    }

    /**
     * Requires a base object, at least one field, and a filter that is absent or valid; fields are
     * not resolved here.
     */
    @Override
    public boolean isValid() {
        return targetName != null
                && fields.size() > 0
                && (getFilter() == null || getFilter().isValid());
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // SubxPublicCloneable
    @Override
    public SFQuery clone() {
        // begin and end bracket one cloning pass in the shared clone context, and end runs in
        // finally even when copying throws.
        XCloneContext.cInstance.begin();
        try {
            SFQuery query = (SFQuery) XCloneContext.cInstance.clone(this, super.clone());

            // Lists are copied so edits to the clone leave this query untouched; terms are
            // deep-cloned, while the composed filter and cache are left null for setDataSource and
            // getFields to rebuild.
            query.fields = new ArrayList<>(fields);
            query.types = new ArrayList<>(types);
            query.flags = new ArrayList<>(flags);

            query.filter = null;
            query.fieldsCache = null;

            query.filterFields = filterFields.<QSFQueryFilterFieldTerm>deepClone();
            
            if (dataSource != null) {
                query.dataSource =
                    (QSalesforceDataSource) XCloneContext.cInstance.getCloned(dataSource, false);
            }

            return query;
        } finally {
            XCloneContext.cInstance.end();
        }
    }

    /**
     * Hashes the same six persisted properties that equals compares, so equal queries hash alike;
     * data source, composed filter, cache and stale marker play no part.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((fields == null) ? 0 : fields.hashCode());
        result =
                prime * result + ((filterFields == null) ? 0 : filterFields.hashCode());
        result = prime * result + ((filterLogic == null) ? 0 : filterLogic.hashCode());
        result = prime * result + ((targetName == null) ? 0 : targetName.hashCode());
        result = prime * result + ((types == null) ? 0 : types.hashCode());
        result = prime * result + ((flags == null) ? 0 : flags.hashCode());
        return result;
    }

    /**
     * Requires the same runtime class and equal persisted state, so two queries with the same
     * fields and logic are equal even over different data sources.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        SFQuery other = (SFQuery) obj;
        if (fields == null) {
            if (other.fields != null)
                return false;
        } else if (!fields.equals(other.fields))
            return false;
        if (filterFields == null) {
            if (other.filterFields != null)
                return false;
        } else if (!filterFields.equals(other.filterFields))
            return false;
        if (filterLogic == null) {
            if (other.filterLogic != null)
                return false;
        } else if (!filterLogic.equals(other.filterLogic))
            return false;
        if (targetName == null) {
            if (other.targetName != null)
                return false;
        } else if (!targetName.equals(other.targetName))
            return false;
        if (types == null) {
            if (other.types != null)
                return false;
        } else if (!types.equals(other.types))
            return false;
        if (flags == null) {
            if (other.flags != null)
                return false;
        } else if (!flags.equals(other.flags))
            return false;
        return true;
    }
}
