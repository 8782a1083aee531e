/*
 * Holds one search definition and moves it between Java objects and XML. The definition is made of
 * result columns of three kinds (instance, task, business data), a list of constraints, two sort
 * keys with their orders, an organization mode and paging bounds. Each add method appends a column
 * both to its per-kind list and to one list kept in insertion order, and clears a cached list that
 * groups columns by kind. The inner column classes read the query's sort fields to report whether
 * they are sort columns. Constraint values are stored as given and are converted to typed search
 * values only on demand, with dates parsed through several fallback formats. XML output runs from
 * QueryXmlVisitor into QueryContentHandler and then a Writer, and input is read back through a DOM
 * parser.
 */
package com.alvilin.psapi.data;

import com.gartaro.langutil.EqualityUtils;
import com.alvilin.core.util.DateFormatRegistry;
import com.alvilin.data.query.constraints.SimpleConstraint;
import com.alvilin.utility.predicates.UnaryPredicate;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.helpers.AttributesImpl;

/**
 * The column and constraint classes inside are non-static, so each instance keeps a reference to
 * the Query that created it. Serializing a column therefore also serializes its query, and a
 * column reports sort state only for the query it belongs to.
 */
public class Query implements Serializable {
    public static final String COPYRIGHT = "\n\n" + "(C) Copyright IBM Corporation 2010, 2011.\n\n";
    private static final long serialVersionUID = 1L;
    /**
     * Used only at FINE level, for createClone entry and exit and for tracing business-data value
     * conversion.
     */
    private static final Logger log = Logger.getLogger(Query.class.getName());
    /**
     * The only two organization values that setOrganization accepts; isOrganizedByInstance
     * compares against the byInstance one.
     */
    public static final String ORGANIZATION_BY_TASK = "byTask";
    public static final String ORGANIZATION_BY_INSTANCE = "byInstance";

    /**
     * Applied by setFirstSortColumnOrder and setSecondSortColumnOrder when they are given a null
     * or blank order.
     */
    public static final String DEFAULT_SORT_ORDER = "ASC";

    public static final String[] CONDITION_COLUMNS = {"instanceName", "instanceId", "instanceStatus", "bpdName", "instanceDueDate", "instanceCreateDate", "instanceModifyDate", "assignedToUser", "assignedToRole", "taskStatus", "taskDueDate", "taskSubject", "taskPriority", "taskActivityName", "instanceSnapshot", "instanceProcessApp"};
    public static final QueryConstraintInfo[] CONSTRAINTS_INFO = {new QueryConstraintInfo("taskSubject", Operator.EQUALS, "", String.class), new QueryConstraintInfo("instanceId", Operator.EQUALS, "", Long.class)};
    /**
     * isInstanceColumn checks names against this list with a linear search; a name found neither
     * here nor in TASK_COLUMNS counts as business data.
     */
    public static final String[] INSTANCE_COLUMNS = {"instanceName", "instanceId", "bpdName", "instanceDueDate", "instanceCreateDate", "instanceModifyDate", "instanceStatus", "instanceSnapshot", "instanceProcessApp"};

    /**
     * isTaskColumn checks names against this list with a linear search; isBusinessDataColumn uses
     * it together with INSTANCE_COLUMNS.
     */
    public static final String[] TASK_COLUMNS = {"assignedToUser", "assignedToRole", "taskStatus", "taskDueDate", "taskPriority", "taskSubject", "taskReceivedDate", "taskClosedDate", "taskSentTime", "taskReadTime", "taskReceivedFrom", "taskClosedBy", "taskActivityName"};

    /**
     * Built from the Operator constants' own names, so every entry is a key that
     * Operator.findByName resolves. Reading Operator.EQUALS here also runs Operator's static
     * initialization, which fills its name map.
     */
    public static final String[] CONDITION_OPERATORS = {Operator.EQUALS.getName(), Operator.NOT_EQUALS.getName(), Operator.CONTAINS.getName(), Operator.STARTS_WITH.getName(), Operator.LESS_THAN.getName(), Operator.GREATER_THAN.getName()};

    // a list of date columns
    private static final Set<String> DATE_COLUMN_NAMES = new HashSet<String>(Arrays.asList(new String[]{"instanceDueDate", "instanceCreateDate", "instanceModifyDate", "taskDueDate", "taskReadTime", "taskSentTime", "taskClosedDate", "taskReceivedDate"}));

    // a list of number columns
    private static final Set<String> NUMBER_COLUMN_NAMES = new HashSet<String>(Arrays.asList(new String[]{"instanceId"}));

    /**
     * Both toggle methods compare case-sensitively against ASC, so any other stored string,
     * including "asc", toggles to ASC.
     */
    public static final String ASC = "ASC";
    public static final String DESC = "DESC";

    /**
     * Plain and business-data constraints share this list in the order they were added;
     * getConstraints hands out copies of it.
     */
    List<Constraint> constraints = new LinkedList<Constraint>();
    /**
     * Each per-kind list receives the same column object that is appended to allColumns2, so
     * together the three lists hold exactly the columns of allColumns2, grouped by kind.
     */
    List<InstanceColumn> instanceResults = new LinkedList<InstanceColumn>();
    List<TaskColumn> taskResults = new LinkedList<TaskColumn>();
    List<BusinessDataColumn> businessDataResults = new LinkedList<BusinessDataColumn>();

    /**
     * Lazy cache for getColumns, grouped as instance, task, then business data. Every add method
     * sets it back to null so that the next getColumns call rebuilds it.
     */
    private List<Column> allColumns = null;

    // All the columns including instance results, task results and business data results,
    // in the order they were added. This order may differ from the one constructed from
    // instanceResults, taskResults and businessDataResults.
    private List<Column> allColumns2 = new LinkedList<Column>();

    /**
     * Sort keys are stored as column names, except that taskPriority is stored as
     * taskPriorityRanking. These defaults are the same ones calculateSortColumn falls back to when
     * it is given a blank name.
     */
    private String firstSortColumnName = "taskDueDate";
    private String secondSortColumnName = "taskPriorityRanking";
    private String firstSortColumnOrder = ASC;
    private String secondSortColumnOrder = ASC;

    /**
     * Defaults to byInstance; fromXmlReader also applies this default when the organization
     * attribute is missing.
     */
    private String organization = ORGANIZATION_BY_INSTANCE;

    /**
     * Tried first by parseTimeValue and parseDateValue; null means that stage is skipped.
     */
    private DateFormat userDateTimeFormat = null;

    // The number of rows the query is searching for
    private int maxRows = 20;

    // The pagination start row
    private int beginIndex = 0;


    /**
     * Fetched from the registry on every call. A full timestamp such as "2011-03-05 14:30:00.000"
     * parses with it, which makes it the second stage in both parse methods.
     */
    private DateFormat getSimpleDateFormat() {
        return DateFormatRegistry.getInstance().getDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
    }


    /**
     * @return an new and empty <code>Query</code> instance.
     */
    public static Query createEmpty() {
        // No columns are added, unlike createDefault; sort keys, orders and paging keep their
        // field defaults.
        return new Query();
    }

    /**
     * Adds the six instance and three task columns from addDefaultColumns. Because the default
     * sort keys are taskDueDate and taskPriorityRanking, both sort getters find a matching column
     * straight away.
     */
    public static Query createDefault() {
        Query query = new Query();
        addDefaultColumns(query);
        return query;
    }

    /**
     * Returns null for a null source. Columns and constraints are recreated through tgt's own add
     * methods instead of being copied, so the new column objects are bound to tgt and read tgt's
     * sort fields.
     */
    public static Query createClone(Query src) {
        if (log.isLoggable(Level.FINE)) {
            log.entering(Query.class.getName(), "createClone");
        }
        Query tgt = null;
        if (src != null) {
            tgt = new Query();

            // instance results
            List<InstanceColumn> instCols = src.getInstanceResults();
            // Re-adding through the add methods also appends to tgt.allColumns2, but grouped by
            // kind; the sort after the business-data loop puts them back into the source's
            // insertion order.
            for (InstanceColumn instCol : instCols) {
                tgt.addInstanceResult(instCol.getName());
            }

            // task results
            List<TaskColumn> taskCols = src.getTaskResults();
            for (TaskColumn taskCol : taskCols) {
                tgt.addTaskResult(taskCol.getName());
            }

            // business data results
            List<BusinessDataColumn> bdCols = src.getBusinessDataResults();
            // The sort below finds each column's position in the source with indexOf, which relies
            // on equality by name (and alias for business data) rather than identity. For example,
            // a source added as task then instance starts in tgt as instance then task, and the
            // sort swaps them. List sort is stable, so equal positions keep their order.
            for (BusinessDataColumn bdCol : bdCols) {
                tgt.addBusinessDataResult(bdCol.getName(), bdCol.getAlias());
            }
            // keep the order in which the source's columns were added
            tgt.allColumns2.sort((a, b) -> src.allColumns2.indexOf(a) - src.allColumns2.indexOf(b));

            // constraints
            List<Constraint> constraints = src.getConstraints();
            // Business-data constraints pass their stored type, so addBusinessDataConstraintImpl
            // does not derive it from the name. Values are copied as object references and are not
            // duplicated.
            for (Constraint constraint : constraints) {
                if (constraint instanceof BusinessDataConstraint) {
                    BusinessDataConstraint bdc = (BusinessDataConstraint)constraint;
                    tgt.addBusinessDataConstraint(bdc.getColumnName(), bdc.getType(), bdc.getOperator(), bdc.getValue());
                } else {
                    tgt.addConstraint(constraint.getColumnName(), constraint.getOperator(), constraint.getValue());
                }
            }

            // sort columns
            tgt.firstSortColumnName = src.firstSortColumnName;
            // These fields are assigned directly, bypassing the setters, so there is no
            // taskPriority renaming and no reset of the orders to ASC.
            tgt.secondSortColumnName = src.secondSortColumnName;
            tgt.firstSortColumnOrder = src.firstSortColumnOrder;
            tgt.secondSortColumnOrder = src.secondSortColumnOrder;

            tgt.organization = src.organization;

            // Both queries end up holding the same DateFormat object.
            tgt.userDateTimeFormat = src.userDateTimeFormat;

            tgt.maxRows = src.maxRows;
            // Paging bounds carry over, so the clone starts at the same page as the source.
            tgt.beginIndex = src.beginIndex;
        }
        if (log.isLoggable(Level.FINE)) {
            log.exiting(Query.class.getName(), "createClone");
        }
        return tgt;
    }

    /**
     * A null argument returns false, because String.equals(null) is false.
     */
    public static boolean isInstanceColumn(String col) {
        for (String column : INSTANCE_COLUMNS) {
            if (column.equals(col)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isTaskColumn(String col) {
        for (String column : TASK_COLUMNS) {
            if (column.equals(col)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True for any name that is in neither list, including unknown names and null.
     */
    public static boolean isBusinessDataColumn(String col) {
        return !isTaskColumn(col) && !isInstanceColumn(col);
    }


    /**
     * Appends to whatever columns the query already has. Instance and task adds do not check for
     * duplicates, so a second call adds all nine columns again.
     */
    public static void addDefaultColumns(Query query) {
        query.addInstanceResult("instanceName");

        query.addInstanceResult("bpdName");

        query.addInstanceResult("instanceDueDate");

        query.addInstanceResult("instanceCreateDate");

        query.addInstanceResult("instanceModifyDate");

        query.addInstanceResult("instanceStatus");

        query.addTaskResult("taskSubject");

        query.addTaskResult("taskPriority");

        query.addTaskResult("taskDueDate");

    }


    /**
     * A copy, so adding to or removing from the returned list leaves the query unchanged.
     */
    public List<Constraint> getConstraints() {
        return new ArrayList<Constraint>(getConstraintList());
    }

    /**
     * Indexes at or past the end give null, while a negative index still reaches the list and
     * throws IndexOutOfBoundsException.
     */
    public Constraint getConstraint(int i) {
        if (i < getConstraintsSize())
            return getConstraintList().get(i);
        return null;
    }

    public int getConstraintsSize() {
        return getConstraintList().size();
    }

    /**
     * The operator is looked up by its exact name, such as "Equals". An unknown name gives a null
     * operator, which is stored without any error.
     */
    public void addConstraint(String qualifiedColumnName, String operatorName, Object value) {
        addConstraint(qualifiedColumnName, Operator.findByName(operatorName), value);
    }

    /**
     * Add a constraint with the given column name, operator and value.
     *
     * @param qualifiedColumnName the column name
     * @param operator the operator against the column, e.g. <code>Operator.EQUALS</code>
     * @param value the value of the comparison
     */
    public void addConstraint(String qualifiedColumnName, Operator operator, Object value) {
        // Nothing is checked at this point; validate() examines the stored value later.
        Constraint constraint = new Constraint();
        constraint.setColumnName(qualifiedColumnName);
        constraint.setOperator(operator);
        constraint.setValue(value);
        getConstraintList().add(constraint);

        // Make sure this will get invalidated
        allColumns = null;
    }

    private List<Constraint> getConstraintList() {
        return constraints;
    }

    /**
     * Same as the Operator overload, after the name lookup; an unknown name stores a null
     * operator.
     */
    public void addBusinessDataConstraint(String columnName, BusinessDataType type, String operatorName, Object value) {
        addBusinessDataConstraintImpl(columnName, type, Operator.findByName(operatorName), value);
    }

    public void addBusinessDataConstraint(String columnName, BusinessDataType type, Operator operator, Object value) {
        addBusinessDataConstraintImpl(columnName, type, operator, value);
    }

    /**
     * For the name "businessData.amount@<type>", as written by getFullQualifiedVariableName, the
     * prefix is cut first, giving "amount@<type>". BusinessDataUtil then supplies the type when
     * none is given, and also the column name that is stored.
     */
    private void addBusinessDataConstraintImpl(String columnName, BusinessDataType type, Operator operator, Object value) {
        BusinessDataConstraint constraint = new BusinessDataConstraint();
        if (columnName.startsWith("businessData.")) {
            columnName = columnName.substring("businessData.".length());
        }
        // The type is derived from the name only when the caller passes null; a given type always
        // wins.
        if (type == null) {
            type = BusinessDataUtil.extractBDTypeFromName(columnName);
        }
        constraint.setColumnName(BusinessDataUtil.removeBDTypeFromName(columnName));
        constraint.setOperator(operator);
        constraint.setValue(value);
        constraint.setType(type);
        getConstraintList().add(constraint);

        // Make sure this will get invalidated
        allColumns = null;
    }

    /**
     * Matches the stored column name exactly and ignores the alias.
     */
    private boolean containsBusinessDataColumn(String varNameWithType) {
        for (BusinessDataColumn column : getBusinessDataResults()) {
            if (column.getName().equals(varNameWithType)) {
                return true;
            }
        }
        return false;
    }

    public String getOrganization() {
        return organization;
    }

    /**
     * Null or any other string throws, and the current organization is left unchanged.
     */
    public void setOrganization(String organization) {
        // error checking
        if (!Query.ORGANIZATION_BY_INSTANCE.equals(organization) && !Query.ORGANIZATION_BY_TASK.equals(organization))
            throw new RuntimeException("INTERNAL_ERROR: organization value is " + organization + " but only " + Query.ORGANIZATION_BY_INSTANCE + " or " + Query.ORGANIZATION_BY_TASK + " are supported");
        this.organization = organization;
    }

    public boolean isOrganizedByInstance() {
        return ORGANIZATION_BY_INSTANCE.equals(getOrganization());
    }

    /**
     * A copy, so callers cannot change the column lists through it.
     */
    public List<InstanceColumn> getInstanceResults() {
        return new ArrayList<InstanceColumn>(instanceResults);
    }

    public boolean hasInstanceResult(String name) {
        for (InstanceColumn instanceResult : instanceResults) {
            if (instanceResult.getName().equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * No duplicate check: adding the same name twice yields two columns in both lists.
     */
    public void addInstanceResult(String name) {
        InstanceColumn column = new InstanceColumn(name);
        instanceResults.add(column);
        allColumns2.add(column);

        // Make sure this will get invalidated
        allColumns = null;
    }

    /**
     * Handles one column element of the combined results section, choosing the add method from its
     * column-type attribute. An unrecognized type throws IllegalArgumentException; during
     * fromXmlReader that lands in its catch, leaving the columns read so far in place.
     */
    public void addResult(Element columnElement) {
        String columnName = columnElement.getAttributeNode(QueryXmlVisitor.NAME_ATTR).getValue();
        String columnType = columnElement.getAttributeNode(QueryXmlVisitor.COLUMN_TYPE_ATTR).getValue();

        if (QueryXmlVisitor.INSTANCE_COLUMN_ATTR_VALUE.equals(columnType)) {
            addInstanceResult(columnName);
        } else if (QueryXmlVisitor.TASK_COLUMN_ATTR_VALUE.equals(columnType)) {
            addTaskResult(columnName);
        } else if (QueryXmlVisitor.BPD_COLUMN_ATTR_VALUE.equals(columnType)) {
            Attr columnAliasNode = columnElement.getAttributeNode(QueryXmlVisitor.ALIAS_ATTR);
            // A bpd column without an alias uses its name, so name="amount" gets the alias
            // "amount".
            String columnAlias = (columnAliasNode != null) ? columnAliasNode.getValue() : columnName;
            addBusinessDataResult(columnName, columnAlias);
        } else {
            throw new IllegalArgumentException("columnType '" + columnType + "' is not supported.");
        }
    }

    public List<TaskColumn> getTaskResults() {
        return new ArrayList<TaskColumn>(taskResults);
    }

    public boolean hasTaskResult(String name) {
        for (TaskColumn result : taskResults) {
            if (result.getName().equals(name)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Unlike the per-kind checks, this one searches every column in insertion order, whatever its
     * kind.
     */
    public boolean hasItemResult(String name) {            
        for (Column result : allColumns2) {
            if (result.getName().equals(name)) {
                return true;
            }
        }
        
        return false;
    }

	public void addTaskResult(String name) {
        TaskColumn column = new TaskColumn(name);
        taskResults.add(column);
        allColumns2.add(column);

        // Make sure this will get invalidated
        allColumns = null;
    }

    public List<BusinessDataColumn> getBusinessDataResults() {
        return new ArrayList<BusinessDataColumn>(businessDataResults);
    }

    /**
     * A name that is already present is ignored even if the alias differs: adding ("amount","Amt")
     * and then ("amount","Total") keeps only the "Amt" column.
     */
    public void addBusinessDataResult(String name, String alias) {
        if (containsBusinessDataColumn(name)) {
            return;
        }
        BusinessDataColumn column = new BusinessDataColumn(name, alias);
        businessDataResults.add(column);
        allColumns2.add(column);

        // Make sure this will get invalidated
        allColumns = null;
    }

    public boolean hasBusinessDataResult(String name) {
        for (BusinessDataColumn businessDataResult : businessDataResults) {
            if (businessDataResult.getName().equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Equal to the size of allColumns2, since every add fills both; getColumns uses it to size its
     * list.
     */
    public int getColumnCount() {
        return instanceResults.size() + taskResults.size() + businessDataResults.size();
    }

    /**
     * Iterates over a fresh copy in insertion order, so removing or setting through the iterator
     * does not change the query.
     */
    public ListIterator<Column> columnIterator() {
        return getAllColumns().listIterator();
    }

    /**
     * Grouped by kind, unlike getAllColumns, which keeps insertion order. The cached list itself
     * is returned, not a copy, and stays shared until the next add clears the cache.
     */
    public List<Column> getColumns() {
        if(allColumns == null) {
            allColumns = new ArrayList<Column>(getColumnCount());
            allColumns.addAll(instanceResults);
            allColumns.addAll(taskResults);
            allColumns.addAll(businessDataResults);
        }
        return allColumns;
    }

    /**
     * Insertion order, as used by the XML writer, the sort-column lookup and createClone.
     */
    public List<Column> getAllColumns() {
        return new ArrayList<Column>(allColumns2);
    }


    /**
     * The first column in insertion order whose name matches the first sort key; null when none
     * matches, for example on an empty query.
     */
    public Column getFirstSortColumn() {
        return getSortColumn(
                new UnaryPredicate() {
                    public boolean execute(Object o) {
                        return ((Column) o).isFirstSortColumn();
                    }
                }
        );
    }

    /**
     * A blank name falls back to taskDueDate, and taskPriority becomes taskPriorityRanking.
     * Returns true only if the key actually changed, and only then resets the order to ASC.
     * Calling this with "taskPriority" while the key is already taskPriorityRanking returns false
     * and keeps the order.
     */
    public boolean setFirstSortColumn(String columnName) {
        String newSortCol = calculateSortColumn(columnName, "taskDueDate");
        if (!newSortCol.equals(firstSortColumnName)) {
            firstSortColumnName = newSortCol;
            firstSortColumnOrder = ASC;
            return true;
        }
        return false;
    }

    /**
     * Same lookup as getFirstSortColumn, but against the second sort key.
     */
    public Column getSecondSortColumn() {
        return getSortColumn(
                new UnaryPredicate() {
                    public boolean execute(Object o) {
                        return ((Column) o).isSecondSortColumn();
                    }
                }
        );
    }

    /**
     * Same as setFirstSortColumn, except that a blank name falls back to taskPriorityRanking.
     */
    public boolean setSecondSortColumn(String columnName) {
        String newSortCol = calculateSortColumn(columnName, "taskPriorityRanking");
        if (!newSortCol.equals(secondSortColumnName)) {
            secondSortColumnName = newSortCol;
            secondSortColumnOrder = ASC;
            return true;
        }
        return false;
    }

    /**
     * Walks the columns in insertion order and stops at the first one the predicate accepts.
     */
    private Column getSortColumn(UnaryPredicate predicate) {
        ListIterator<Column> columns = columnIterator();
        while (columns.hasNext()) {
            Column column = columns.next();
            if (predicate.execute(column)) {
                return column;
            }
        }
        return null;
    }

    /**
     * For example, null or "  " gives defaultValue, "taskPriority" gives "taskPriorityRanking",
     * and "bpdName" is returned unchanged. The name is not checked against any column list.
     */
    private String calculateSortColumn(String columnName, String defaultValue) {
        String newSortCol;
        if (columnName == null || columnName.trim().length() == 0) {
            newSortCol = defaultValue;
        } else {
            newSortCol = columnName;
        }

        if ("taskPriority".equals(newSortCol))
            newSortCol = "taskPriorityRanking";

        return newSortCol;
    }

    /**
     * Only blank input is replaced. Any other text, such as "desc", is kept as given without
     * checking.
     */
    private String calculateSortOrder(String dir, String defaultValue) {
        return (dir == null || dir.trim().length() == 0) ? defaultValue : dir;
    }

    /**
     * Flips only an exact ASC to DESC; every other value, DESC included, becomes ASC.
     */
    public void toggleFirstSortColumnOrder() {
        if (ASC.equals(firstSortColumnOrder)) {
            firstSortColumnOrder = DESC;
        } else {
            firstSortColumnOrder = ASC;
        }
    }

    public void toggleSecondSortColumnOrder() {
        if (ASC.equals(secondSortColumnOrder)) {
            secondSortColumnOrder = DESC;
        } else {
            secondSortColumnOrder = ASC;
        }
    }

    /**
     * Returns 18 formats: the nine registry instances, switched to non-lenient, followed by nine
     * clones taken before that switch, which keep whatever leniency the registry gave them.
     * Patterns with time fields come before the date-only ones, because DateFormat.parse(String)
     * may stop before the end of the text, and a date-only pattern tried first would silently drop
     * the time part.
     */
    private List<DateFormat> getDateFormats() {
        List<DateFormat> basicDateFormats = Arrays.asList(new DateFormat[]{
                DateFormatRegistry.getInstance().getDateFormat("yyyy MM dd HH mm ss"),
                DateFormatRegistry.getInstance().getDateFormat("MM dd yyyy HH mm ss"),
                DateFormatRegistry.getInstance().getDateFormat("yyyy MM dd HH mm"),
                DateFormatRegistry.getInstance().getDateFormat("MM dd yyyy HH mm"),
                DateFormatRegistry.getInstance().getDateFormat("yyyy MM dd"),
                DateFormatRegistry.getInstance().getDateFormat("MM dd yyyy"),
                DateFormatRegistry.getInstance().getDateFormat("MMM dd yyyy HH mm ss"),
                DateFormatRegistry.getInstance().getDateFormat("MMM dd yyyy HH mm"),
                DateFormatRegistry.getInstance().getDateFormat("MMM dd yyyy")
        });

        List<DateFormat> dateFormatsCopy = new ArrayList<DateFormat>(basicDateFormats.size());
        for (DateFormat df : basicDateFormats) {
            // The clone has to be taken before setLenient, or the second half of the list would be
            // non-lenient too.
            dateFormatsCopy.add(DateFormat.class.cast(df.clone()));
            df.setLenient(false);
        }

        List<DateFormat> dateFormats = new ArrayList<DateFormat>(basicDateFormats);
        dateFormats.addAll(dateFormatsCopy);

        return dateFormats;
    }
    

    public DateFormat getUserDateTimeFormat() {
		return userDateTimeFormat;
	}
	
    public void setUserDateTimeFormat(DateFormat userDateTimeFormat) {
		this.userDateTimeFormat = userDateTimeFormat;
	}

    /**
     * User format first, then the fixed timestamp pattern. It returns null when both fail, without
     * the loose fallback that parseDateValue adds.
     */
    public Date parseTimeValue(String timeString) {
    	// Try to parse using user defined date format.
        Date time = null;
    	if (userDateTimeFormat != null) {
    		try {
    			time = userDateTimeFormat.parse(timeString);
    		} catch (ParseException e) {}
    	}
    	
    	// Try to parse using internally defined date format.
        if (time == null) {
            try {
                time = getSimpleDateFormat().parse(timeString);
            } catch (ParseException e) {
            }
        }
        return time;
    }

    /**
     * Three stages, each running only if the previous one produced nothing: the user format, the
     * fixed timestamp pattern, and then the normalized text tried against getDateFormats.
     */
    public Date parseDateValue(String dateString) {
    	// Try to parse using user defined date format.
        Date date = null;
    	if (userDateTimeFormat != null) {
    		try {
    			date = userDateTimeFormat.parse(dateString);
    		} catch (ParseException e) {}
    	}
    	
    	// Try to parse using internally defined date format.
        if (date == null) {
            try {
                date = getSimpleDateFormat().parse(dateString);
            } catch (ParseException e) {
            }
        }

        // Finally, try to parse using a list of possible format variations.
        if (date == null) {
            // clear up input string
            dateString = dateString.replace('/', ' ').replace('-', ' ').replace(':', ' ').replace(',', ' ');
            // replace all multiple whitespaces by single space
            dateString = dateString.replaceAll("[ ]+", " ");
            // For example, "2011/03/05, 14:30" becomes "2011 03 05  14 30" after the replacements
            // and "2011 03 05 14 30" after collapsing spaces. This step then removes a single
            // trailing non-digit that follows a digit, so "03 05 2011." becomes "03 05 2011".
            dateString = dateString.replaceFirst("([0-9])[^0-9]$", "\\1");

            // A failed parse throws before the assignment, so date stays null when every format
            // fails; the first format that succeeds wins. "2011 03 05 14 30" fails the seconds
            // pattern and matches "yyyy MM dd HH mm".
            for (DateFormat df : getDateFormats()) {
                try {
                    date = df.parse(dateString);
                    break;
                } catch (ParseException pe) {
                }
            }
        }

        return date;
    }

    /**
     * The visitor drives the handler in a fixed order: startDocument writes the declaration, visit
     * writes the elements, and endDocument flushes the writer.
     */
    private void toXmlWriter(java.io.Writer writer) {
        QueryXmlVisitor visitor = QueryXmlVisitor.create();
        org.xml.sax.ContentHandler writerHandler = new QueryContentHandler(writer);
        visitor.setContentHandler(writerHandler);
        visitor.startDocument();
        visitor.visit(this);
        visitor.endDocument();
    }

    public String toXmlString() {
        // The output stays in memory; the UTF-8 named in the declaration is only text inside the
        // returned string.
        java.io.CharArrayWriter writer = new java.io.CharArrayWriter(); // synchronized writer
        toXmlWriter(writer);
        return writer.toString();
    }

    /**
     * Reads XML as produced by toXmlString back into a new query.
     */
    public static Query fromXmlString(String string) {
        return fromXmlReader(new org.xml.sax.InputSource(new java.io.StringReader(string)));
    }

    /**
     * Returns null if an error occurs before the query is created. After that, an error leaves
     * whatever had been read so far, because every exception is caught below.
     */
    private static Query fromXmlReader(org.xml.sax.InputSource source) {
        Query query = null;
        DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
        try {
            // query documents need no DTDs or external entities
            docBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            docBuilderFactory.setExpandEntityReferences(false);
            DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
            org.w3c.dom.Document doc = docBuilder.parse(source);
            Element queryElement = doc.getDocumentElement();

            query = Query.createEmpty();

            // The writer stores column names such as "taskPriority"; passing them through
            // setFirstSortColumn restores taskPriorityRanking. When the attribute is missing, the
            // default sort key stays in place.
            Attr firstSortAliasNode = queryElement.getAttributeNode(QueryXmlVisitor.FIRST_SORT_ATTR);
            if (null != firstSortAliasNode) {
                query.setFirstSortColumn(firstSortAliasNode.getValue());
            }
            // Read after the column name, because setFirstSortColumn resets the order to ASC
            // whenever the key changes.
            Attr firstSortOrderNode = queryElement.getAttributeNode(QueryXmlVisitor.FIRST_SORT_ORDER_ATTR);
            if (null != firstSortOrderNode) {
                query.setFirstSortColumnOrder(firstSortOrderNode.getValue());
            }
            Attr secondSortAliasNode = queryElement.getAttributeNode(QueryXmlVisitor.SECOND_SORT_ATTR);
            if (null != secondSortAliasNode) {
                query.setSecondSortColumn(secondSortAliasNode.getValue());
            }
            Attr secondSortOrderNode = queryElement.getAttributeNode(QueryXmlVisitor.SECOND_SORT_ORDER_ATTR);
            if (null != secondSortOrderNode) {
                query.setSecondSortColumnOrder(secondSortOrderNode.getValue());
            }
            // Text that is not a number is ignored, and maxRows keeps its default of 20.
            Attr maxRowsNode = queryElement.getAttributeNode(QueryXmlVisitor.MAX_ROWS_ATTR);
            if (null != maxRowsNode) {
                try {
                    query.setMaxRows(Integer.parseInt(maxRowsNode.getValue()));
                } catch (NumberFormatException skipIt) {
                }
            }

            // An unsupported value makes setOrganization throw; the catch below then returns the
            // query as read up to this point.
            Attr organizationAttr = queryElement.getAttributeNode(QueryXmlVisitor.ORGANIZATION_ATTR);
            if (organizationAttr != null) {
                query.setOrganization(organizationAttr.getValue());
            } else {
                query.setOrganization(ORGANIZATION_BY_INSTANCE);
            }
            
            // getElementsByTagName searches all descendants, and item(0) takes the first match.
            Element constraintsElement = (Element) queryElement.getElementsByTagName(QueryXmlVisitor.CONSTRAINTS).item(0);
            NodeList constraintNodes = constraintsElement.getElementsByTagName(QueryXmlVisitor.CONSTRAINT);
            int constraintNodeCount = constraintNodes.getLength();
            for (int i = 0; i < constraintNodeCount; i++) {
                Element constraintElement = (Element) constraintNodes.item(i);

                String qualifiedColumnName = constraintElement.getAttributeNode(QueryXmlVisitor.COLUMN_ATTR).getValue();
                String operatorName = constraintElement.getAttributeNode(QueryXmlVisitor.OPERATOR_ATTR).getValue();
                String value = constraintElement.getAttributeNode(QueryXmlVisitor.VALUE_ATTR).getValue();

                // Business-data columns are recognized by their prefix, and their type comes from
                // the name. The value stays a String until getSearchValue converts it.
                if (qualifiedColumnName.startsWith("businessData.")) {
                    query.addBusinessDataConstraint(qualifiedColumnName, BusinessDataUtil.extractBDTypeFromName(qualifiedColumnName), operatorName, value);
                } else {
                    query.addConstraint(qualifiedColumnName, operatorName, value);
                }
            }

            // Separate per-kind sections are read in the order instance, task, business data,
            // followed by the combined results section, so allColumns2 follows that reading order.
            Element instanceResultsElement = (Element) queryElement.getElementsByTagName(QueryXmlVisitor.INSTANCE_RESULTS).item(0);
            if (instanceResultsElement != null) {
                NodeList columnNodes = instanceResultsElement.getElementsByTagName(QueryXmlVisitor.COLUMN);
                int columnNodeCount = columnNodes.getLength();
                for (int i = 0; i < columnNodeCount; i++) {
                    Element columnElement = (Element) columnNodes.item(i);
                    String columnName = columnElement.getAttributeNode(QueryXmlVisitor.NAME_ATTR).getValue();
                    query.addInstanceResult(columnName);
                }
            }

            Element taskResultsElement = (Element) queryElement.getElementsByTagName(QueryXmlVisitor.TASK_RESULTS).item(0);
            if (taskResultsElement != null) {
                NodeList columnNodes = taskResultsElement.getElementsByTagName(QueryXmlVisitor.COLUMN);
                int columnNodeCount = columnNodes.getLength();
                for (int i = 0; i < columnNodeCount; i++) {
                    Element columnElement = (Element) columnNodes.item(i);
                    String columnName = columnElement.getAttributeNode(QueryXmlVisitor.NAME_ATTR).getValue();
                    query.addTaskResult(columnName);
                }
            }

            Element bDataResultsElement = (Element) queryElement.getElementsByTagName(QueryXmlVisitor.BUSINESS_DATA_RESULTS).item(0);
            if (bDataResultsElement != null) {
                NodeList columnNodes = bDataResultsElement.getElementsByTagName(QueryXmlVisitor.BUSINESS_DATA);
                int columnNodeCount = columnNodes.getLength();
                for (int i = 0; i < columnNodeCount; i++) {
                    Element columnElement = (Element) columnNodes.item(i);
                    String columnName = columnElement.getAttributeNode(QueryXmlVisitor.NAME_ATTR).getValue();
                    // Here a missing alias attribute is not defaulted, unlike addResult.
                    String columnAlias = columnElement.getAttributeNode(QueryXmlVisitor.ALIAS_ATTR).getValue();
                    query.addBusinessDataResult(columnName, columnAlias);
                }
            }

            // This is the single section QueryXmlVisitor writes; addResult routes each column by
            // its column-type attribute.
            Element resultsElement = (Element) queryElement.getElementsByTagName(QueryXmlVisitor.ALL_RESULTS).item(0);
            if (resultsElement != null) {
                NodeList columnNodes = resultsElement.getElementsByTagName(QueryXmlVisitor.COLUMN);
                int columnNodeCount = columnNodes.getLength();
                for (int i = 0; i < columnNodeCount; i++) {
                    query.addResult((Element) columnNodes.item(i));
                }
            }
        } catch (Exception e) {
            // The failure is reported on standard output only, and no exception reaches the
            // caller.
            System.out.println("exception occured during load from xml");
            e.printStackTrace(System.out);
        }
        return query;
    }

    public String getFirstSortColumnOrder() {
        return firstSortColumnOrder;
    }

    public void setFirstSortColumnOrder(String firstSortColumnOrder) {
        // Null or blank becomes ASC; any other text is stored unchanged.
        this.firstSortColumnOrder = calculateSortOrder(firstSortColumnOrder, DEFAULT_SORT_ORDER);
    }

    public String getSecondSortColumnOrder() {
        return secondSortColumnOrder;
    }

    public void setSecondSortColumnOrder(String secondSortColumnOrder) {
        // Null or blank becomes ASC; any other text is stored unchanged.
        this.secondSortColumnOrder = calculateSortOrder(secondSortColumnOrder, DEFAULT_SORT_ORDER);
    }

    /**
     * @return the number of search results searched for
     */
    public int getMaxRows() {
        return maxRows;
    }

    /**
     * Set the number of search results searched for
     * 
     * @param maxRows the number of search results searched for
     */
    public void setMaxRows(int maxRows) {
        this.maxRows = maxRows;
    }

    /**
     * @return the pagination start row
     */
    public int getBeginIndex() {
        return beginIndex;
    }

    /**
     * @param beginIndex the pagination start row
     */
    public void setBeginIndex(int beginIndex) {
        this.beginIndex = beginIndex;
    }

    /**
     * Return the pagination end row. If getBeginIndex is 150, and 
     * getMaxRows is 20, then pagination end row will be 169.
     * 
     * @return the pagination end row
     */
    public int getEndIndex() {
        // With maxRows 0 the end lies one row before the start: 150 + 0 - 1 = 149.
        return getBeginIndex() + getMaxRows() - 1;
    }

    /**
     * Every constraint is checked, and each failure is collected instead of stopping at the first
     * one; an empty list means all constraints passed.
     */
    public List<QueryValidationException> validate() {
        List<QueryValidationException> result = new ArrayList<QueryValidationException>();
        for (Constraint constraint : getConstraintList()) {
            try {
                constraint.validate();
            } catch (QueryValidationException e) {
                result.add(e);
            }
        }
        return result;
    }

    /**
     * Equality and hashing use the name, and whether a column is a sort column is decided against
     * its enclosing query's sort fields.
     */
    public abstract class Column implements Serializable {
        private final String name;

        protected Column(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        /**
         * QueryXmlVisitor writes this value as the column-type attribute, and addResult maps it
         * back to the column kind.
         */
        abstract protected String getColumnType();

        public boolean isBusinessData() {
            return false;
        }

        public boolean isFirstSortColumn() {
            return isSortColumn(firstSortColumnName);
        }

        public boolean isSecondSortColumn() {
            return isSortColumn(secondSortColumnName);
        }

        /**
         * Besides an exact match, a column named taskPriority also matches the key
         * taskPriorityRanking, which is how calculateSortColumn stores it.
         */
        protected boolean isSortColumn(String sortColumnName) {
            return name.equals(sortColumnName) || (name.equals("taskPriority") && "taskPriorityRanking".equals(sortColumnName));
        }

        /**
         * The first sort key is checked before the second, so a column matching both reports the
         * first order.
         */
        public String getColumnSortOrder() {
            if (isFirstSortColumn()) {
                return getFirstSortColumnOrder();
            } else if (isSecondSortColumn()) {
                return getSecondSortColumnOrder();
            } else {
                return "NONE";
            }
        }

        /**
         * The value is looked up in the row by the column name, and null gives null. The shared
         * DateFormat is locked while formatting, because DateFormat instances are not thread-safe.
         */
        public String display(Map row, DisplayParams displayParams) {
            final Object value = row.get(getName());
            if (value == null) {
                return null;
            }
            final DateFormat df = displayParams.getDateFormat();

            // The four named date columns cast their value to Date. bpdName is always returned as
            // text, and any other Date value is formatted like the named ones.
            if (getName().equals("instanceDueDate")) {
                synchronized (df) {
                    return df.format((Date) value);
                }
            }
            if (getName().equals("instanceCreateDate")) {
                synchronized (df) {
                    return df.format((Date) value);
                }
            }
            if (getName().equals("instanceModifyDate")) {
                synchronized (df) {
                    return df.format((Date) value);
                }
            }
            if (getName().equals("taskDueDate")) {
                synchronized (df) {
                    return df.format((Date) value);
                }
            }
            if (getName().equals("bpdName")) {
                return value.toString();
            }
            if (value instanceof Date) {
                synchronized (df) {
                    return df.format((Date) value);
                }
            }
            return value.toString();
        }

        /**
         * The key of this column's value in a result row; business-data columns add the
         * "businessData." prefix.
         */
        public String getSearchResultKey() {
            return name;
        }

        /**
         * Compares names only, so two columns that differ only in kind count as equal here. The
         * subclasses narrow this down.
         */
        public boolean equals(Object obj) {
            if (!(obj instanceof Column)) {
                return false;
            }
            return EqualityUtils.objectsEqual(((Column) obj).name, name);
        }

        /**
         * A column with a null name falls back to identity hashing.
         */
        public int hashCode() {
            return (name != null) ? name.hashCode() : super.hashCode();
        }

    }

    public class InstanceColumn extends Query.Column {

        public InstanceColumn(String name) {
            super(name);
        }

        protected String getColumnType() {
            return QueryXmlVisitor.INSTANCE_COLUMN_ATTR_VALUE;
        }

        /**
         * Only another InstanceColumn can be equal, so instance and task columns with the same
         * name stay distinct.
         */
        public boolean equals(Object obj) {
            if (!(obj instanceof InstanceColumn)) {
                return false;
            }
            return EqualityUtils.objectsEqual(((InstanceColumn) obj).getName(), getName());
        }
    }

    public class TaskColumn extends Query.Column {

        public TaskColumn(String name) {
            super(name);
        }

        protected String getColumnType() {
            return QueryXmlVisitor.TASK_COLUMN_ATTR_VALUE;
        }

        /**
         * Only another TaskColumn with the same name is equal.
         */
        public boolean equals(Object obj) {
            if (!(obj instanceof TaskColumn)) {
                return false;
            }
            return EqualityUtils.objectsEqual(((TaskColumn) obj).getName(), getName());
        }
    }

    /**
     * Carries an alias, which is used as its display name and written as the alias attribute in
     * XML.
     */
    public class BusinessDataColumn extends Column {
        private final String alias;

        public BusinessDataColumn(String name, String alias) {
            super(name);
            this.alias = alias;
        }

        @Override
        protected String getColumnType() {
            return QueryXmlVisitor.BPD_COLUMN_ATTR_VALUE;
        }

        public boolean isBusinessData() {
            return true;
        }

        public String getAlias() {
            return alias;
        }

        public String getDisplayName(DisplayParams displayParams) {
            return getAlias();
        }

        /**
         * Row values are keyed with the prefix, so a column named "amount" reads the entry
         * "businessData.amount". Only Date values are formatted.
         */
        public String display(Map row, DisplayParams displayParams) {
            final Object value = row.get("businessData." + getName());
            if (value == null) {
                return null;
            }
            if (value instanceof Date) {
                final DateFormat df = displayParams.getDateFormat();
                // Locks the shared format, as Column.display does.
                synchronized (df) {
                    return displayParams.getDateFormat().format((Date) value);
                }
            }
            return value.toString();
        }

        public String getSearchResultKey() {
            return "businessData." + getName();
        }

        /**
         * Matches the sort key written either as the bare name or as the prefixed search key, for
         * example "amount" or "businessData.amount".
         */
        protected boolean isSortColumn(String sortColumnName) {
            final String name = getName();
            final String key = getSearchResultKey();
            return name.equals(sortColumnName) 
                    || (
                            name.equals("taskPriority")
                            && "taskPriorityRanking".equals(sortColumnName)
                    )
                    || key.equals(sortColumnName)
                    || (
                            key.equals("taskPriority")
                            && "taskPriorityRanking".equals(sortColumnName)
                    );
        }

        /**
         * Both the name and the alias must match, so ("amount","Amt") and ("amount","Total") are
         * different columns.
         */
        public boolean equals(Object obj) {
            if (!(obj instanceof BusinessDataColumn)) {
                return false;
            }
            return EqualityUtils.objectsEqual(((BusinessDataColumn) obj).getName(), getName()) && EqualityUtils.objectsEqual(((BusinessDataColumn) obj).getAlias(), getAlias());
        }

        public int hashCode() {
            // Combines the name-based hash with the alias, for example 37 * h(name) + h(alias),
            // with 0 for a null alias.
            int result = super.hashCode();
            result = 37 * result + (alias != null ? alias.hashCode() : 0);
            return result;
        }
    }

    /**
     * Holds one column, operator and raw value. getSearchValue converts the value according to the
     * column name, and validate checks the value of instanceId.
     */
    public class Constraint implements Serializable {
        private String columnName;
        private Operator operator;
        private Object value;

        public String getColumnName() {
            return columnName;
        }

        public void setColumnName(String columnName) {
            this.columnName = columnName;
        }

        public Operator getOperator() {
            return operator;
        }

        public void setOperator(Operator operator) {
            this.operator = operator;
        }

        public Object getValue() {
            return value;
        }

        /**
         * Columns listed as dates become Date and instanceId becomes Long; values of every other
         * column are returned as stored.
         */
        public Object getSearchValue() {
            if (DATE_COLUMN_NAMES.contains(columnName)) {
                return getSearchValue(Date.class, value);
            } else if (NUMBER_COLUMN_NAMES.contains(columnName)) {
                return getSearchValue(Long.class, value);
            }
            return value;
        }

        /**
         * Null stays null. Arrays are converted element by element into a new array of the target
         * class, so String[]{"1","2"} for Long gives Long[]{1L, 2L}. Any target class outside the
         * listed ones throws IllegalArgumentException.
         */
        protected Object getSearchValue(Class targetClass, Object value) {
            if (value == null) {
                return null;
            }
            final Class clazz = value.getClass();
            if (clazz.isArray()) {
                int length = Array.getLength(value);
                Object array = Array.newInstance(targetClass, length);
                for (int i = 0; i < length; i++) {
                    Object sourceValue = Array.get(value, i);
                    Object targetValue = getSearchValue(targetClass, sourceValue);
                    Array.set(array, i, targetValue);
                }
                return array;
            } else {
                if (targetClass == String.class) {
                    if (value instanceof String) {
                        return value;
                    } else {
                        return value.toString();
                    }
                } else if (targetClass == Date.class) {
                    // A date string is parsed by the enclosing query's parseDateValue, and text
                    // that no format matches gives null; a Calendar gives its time.
                    if (value instanceof String) {
                        return parseDateValue((String)value);
                    } else if (value instanceof Calendar) {
                        return ((Calendar)value).getTime();
                    } else {
                        return (Date) value;
                    }
                } else if (targetClass == Integer.class) {
                    if (value instanceof String) {
                        // Text that is not a valid number throws NumberFormatException, and a
                        // non-String value of the wrong type throws ClassCastException.
                        return new Integer((String)value);
                    } else {
                        return (Integer) value;
                    }
                } else if (targetClass == Long.class) {
                    if (value instanceof String) {
                        return new Long((String)value);
                    } else {
                        return (Long) value;
                    }
                } else if (targetClass == java.lang.Double.class) {
                    if (value instanceof String) {
                        return new java.lang.Double((String) value);
                    } else {
                        return (java.lang.Double) value;
                    }
                } else if (targetClass == java.math.BigDecimal.class) {
                    if (value instanceof String) {
                        return new java.math.BigDecimal((String)value);
                    } else if (value instanceof Number) {
                        // Any Number goes through double, so Integer 3 becomes BigDecimal 3.0.
                        return java.math.BigDecimal.valueOf(((Number)value).doubleValue());
                    } else {
                        return (java.math.BigDecimal) value;
                    }
                } else {
                    throw new IllegalArgumentException("Unsupported type: " + targetClass);
                }
            }
        }

        public void setValue(Object value) {
            this.value = value;
        }

        /**
         * Only instanceId is checked. It must be a Long or a String that Long.parseLong accepts,
         * so "12a" fails, and so does an Integer 5, because it is not a Long.
         */
        public void validate() throws QueryValidationException {
            if (columnName.equals("instanceId")) {
                if (value instanceof String) {
                    try {
                        //noinspection ResultOfMethodCallIgnored
                        Long.parseLong( (String) value);
                    } catch (NumberFormatException e) {
                        throw new QueryValidationException("The BPD Instance ID should be a number: " + value);
                    }
                } else if (!(value instanceof Long)) {
                    throw new QueryValidationException("The BPD Instance ID should be a number: " + value);
                }
            }
        }

        public String toString() {
            final StringBuffer sb = new StringBuffer(512);
            sb.append("Constraint");
            sb.append("[");
            sb.append("columnName=").append(columnName).append(", ");
            sb.append("operator=").append(operator).append(", ");
            sb.append("value=");
            // Arrays are listed item by item, as in {1,2}.
            valueToString(sb, value);
            sb.append(", ");
            sb.append("]");
            return sb.toString();
        }

        /**
         * Null prints as "null", and an array prints its items comma-separated inside braces.
         */
        protected StringBuffer valueToString(StringBuffer sb, Object value) {
            if (value == null) {
                sb.append("null");
            } else if (value.getClass().isArray()) {
                int length = Array.getLength(value);
                sb.append("{");
                for (int i = 0; i < length; i++) {
                    Object itemValue = Array.get(value, i);
                    if (i > 0)
                        sb.append(",");
                    sb.append(itemValue);
                }
                sb.append("}");
            } else {
                sb.append(value);
            }
            return sb;
        }
    }

    /**
     * Adds a business-data type, which drives the value conversion and also forms the suffix of
     * the qualified name.
     */
    public class BusinessDataConstraint extends Constraint {
        private static final long serialVersionUID = 2L;
        private BusinessDataType type;

        public BusinessDataConstraint() {
            super();
        }

        public BusinessDataType getType() {
            return type;
        }

        public void setType(BusinessDataType type) {
            this.type = type;
        }

        /**
         * Uses the stored type rather than the column name, so a null type makes the conversion
         * throw.
         */
        public Object getSearchValue() {
            return getSearchValue(type, getValue());
        }

        protected Object getSearchValue(BusinessDataType targetType, Object value) {
            if (log.isLoggable(Level.FINE)) {
                log.fine("getSearchValue: targetType = " + targetType);
                log.fine("getSearchValue: value = " + value);
            }

            if (value == null) {
                return null;
            }

            final Class clazz = value.getClass();

            // A custom type converts as its base type, and UNKNOWN converts as STRING.
            BusinessDataType targetBaseType =
                    targetType.isCustomType() ? targetType.getBaseType() : targetType;

            if (targetBaseType.equals(BusinessDataType.UNKNOWN)) {
                targetBaseType = BusinessDataType.STRING;
            }

            // The element class is chosen from the base type, but each element is converted with
            // the original targetType, which is mapped to its base again on every call.
            if (clazz.isArray()) {
                Class targetClass = null;
                if (targetBaseType.equals(BusinessDataType.STRING)) {
                    targetClass = String.class;
                } else if (targetBaseType.equals(BusinessDataType.DATE)) {
                    targetClass = Date.class;
                } else if (targetBaseType.equals(BusinessDataType.TIME)) {
                    targetClass = Date.class;
                } else if (targetBaseType.equals(BusinessDataType.INTEGER)) {
                    targetClass = Integer.class;
                } else if (targetBaseType.equals(BusinessDataType.DECIMAL)) {
                    targetClass = java.math.BigDecimal.class;
                } else if (targetBaseType.equals(BusinessDataType.BOOLEAN)) {
                    // Booleans become the strings "1" and "0", so their arrays hold Strings.
                    targetClass = String.class;
                } else {
                    throw new IllegalArgumentException("Unsupported type: " + targetType);
                }
                int length = Array.getLength(value);
                Object array = Array.newInstance(targetClass, length);
                for (int i = 0; i < length; i++) {
                    Object sourceValue = Array.get(value, i);
                    Object targetValue = getSearchValue(targetType, sourceValue);
                    Array.set(array, i, targetValue);
                }
                return array;
            } else {
                if (targetBaseType.equals(BusinessDataType.STRING)) {
                    if (value instanceof String) {
                        return value;
                    } else {
                        return value.toString();
                    }
                } else if (targetBaseType.equals(BusinessDataType.DATE)) {
                    if (value instanceof String) {
                        return parseDateValue((String)value);
                    } else if (value instanceof Calendar) {
                        return ((Calendar)value).getTime();
                    } else {
                        return (Date) value;
                    }
                } else if (targetBaseType.equals(BusinessDataType.TIME)) {
                    if (value instanceof String) {
                        return parseTimeValue((String)value);
                    } else if (value instanceof Calendar) {
                        return ((Calendar)value).getTime();
                    } else {
                        return (Date) value;
                    }
                } else if (targetBaseType.equals(BusinessDataType.INTEGER)) {
                    if (value instanceof String) {
                        return new Integer((String)value);
                    } else {
                        return (Integer) value;
                    }
                } else if (targetBaseType.equals(BusinessDataType.DECIMAL)) {
                    if (value instanceof String) {
                        return new java.math.BigDecimal((String)value);
                    } else if (value instanceof Number) {
                        return java.math.BigDecimal.valueOf(((Number)value).doubleValue());
                    } else {
                        return (java.math.BigDecimal) value;
                    }
                } else if (targetBaseType.equals(BusinessDataType.BOOLEAN)) {
                    // Trimmed text "true", "t" or "on" in any case, or exactly "1", gives "1". Any
                    // other text, such as "yes" or "", gives "0".
                    if (value instanceof String) {
                        String strValue = ((String)value).trim();
                        if ("true".equalsIgnoreCase(strValue)
                                || "1".equals(strValue)
                                || "t".equalsIgnoreCase(strValue)
                                || "on".equalsIgnoreCase(strValue)) {
                            return "1";
                        } else {
                            return "0";
                        }
                    } else {
                        // A non-String value must be a Boolean, or the cast throws
                        // ClassCastException.
                        return (((Boolean)value).booleanValue() ? "1" : "0");
                    }
                } else {
                    throw new IllegalArgumentException("Unsupported type: " + targetType);
                }
            }
        }

        /**
         * Written by the XML visitor as the column attribute; the "businessData." prefix is what
         * makes fromXmlReader recreate this as a business-data constraint.
         */
        public String getFullQualifiedVariableName() {
            return "businessData." + getColumnName() + "@" + type.getJavaScriptName();
        }

        public String getVariableNameWithType() {
            return getColumnName() + "@" + type.getJavaScriptName();
        }

        public String getVariableName() {
            return getColumnName();
        }

        /**
         * Any failure to convert, whether a number format, a cast or an unsupported type, is
         * turned into a QueryValidationException, and the cause is logged at FINE.
         */
        public void validate() throws QueryValidationException {
            try {
                getSearchValue();
            } catch(Exception e) {
                log.log(Level.FINE, "Got a validation exception", e);
                throw new QueryValidationException("Cannot convert " + getValue() + " into type " + type.getJavaScriptName() + ".");
            }

        }

        public String toString() {
            final StringBuffer sb = new StringBuffer(512);
            sb.append("BusinessDataConstraint");
            sb.append("[");
            sb.append("columnName=").append(getColumnName()).append(", ");
            sb.append("operator=").append(getOperator()).append(", ");
            sb.append("value=");
            valueToString(sb, getValue());
            sb.append(", ");
            sb.append("]");
            return sb.toString();
        }
    }

    /**
     * Pairs a display name with the search-layer operator. Instances exist only as the six
     * constants, since the constructor is private.
     */
    public static class Operator implements Serializable {
        /**
         * Declared before the constants because static initializers run in textual order. Each
         * constructor registers itself here, which needs the map to exist already.
         */
        private static final Map<String, Operator> BY_NAME = new HashMap<String, Operator>();

        public static final Operator EQUALS = new Operator("Equals", SimpleConstraint.Operator.EQUALS);
        public static final Operator NOT_EQUALS = new Operator("NotEquals", SimpleConstraint.Operator.NOT_EQUALS);
        public static final Operator CONTAINS = new Operator("Contains", SimpleConstraint.Operator.CONTAINS);
        public static final Operator STARTS_WITH = new Operator("StartsWith", SimpleConstraint.Operator.STARTS_WITH);
        public static final Operator LESS_THAN = new Operator("LessThan", SimpleConstraint.Operator.LESS);
        public static final Operator GREATER_THAN = new Operator("GreaterThan", SimpleConstraint.Operator.GREATER);

        private final String name;
        private final SimpleConstraint.Operator searchOperator;

        private Operator(String name, SimpleConstraint.Operator searchOperator) {
            this.name = name;
            this.searchOperator = searchOperator;
            BY_NAME.put(name, this);
        }

        /**
         * Exact, case-sensitive lookup, so "equals" gives null.
         */
        public static Operator findByName(String name) {
            return BY_NAME.get(name);
        }

        public String getName() {
            return name;
        }

        public SimpleConstraint.Operator getSearchOperator() {
            return searchOperator;
        }

        public boolean equals(Object obj) {
            if (!(obj instanceof Operator)) {
                return false;
            }
            Operator operator = (Operator) obj;
            // Hashing uses the name alone, which stays consistent because equal operators have
            // equal names.
            return name.equals(operator.name) && searchOperator.equals(operator.searchOperator);
        }

        public int hashCode() {
            return name.hashCode();
        }

        public String toString() {
            return "[" + name + ", " + searchOperator.getValue() + "]";
        }
    }

    /**
     * Walks a query and emits SAX events: the query element with its attributes, then constraints,
     * then one results section listing all columns in insertion order.
     */
    public static class QueryXmlVisitor extends AbstractXmlVisitor {
        public static final String QUERY = "query";
        public static final String FIRST_SORT_ATTR = "first-sort";
        public static final String FIRST_SORT_ORDER_ATTR = "first-sort-order";
        public static final String SECOND_SORT_ATTR = "second-sort";
        public static final String SECOND_SORT_ORDER_ATTR = "second-sort-order";
        public static final String MAX_ROWS_ATTR = "max-rows";
        public static final String ORGANIZATION_ATTR = "organization";
        public static final String CONSTRAINTS = "constraints";
        public static final String CONSTRAINT = "constraint";
        public static final String COLUMN_ATTR = "column";
        public static final String OPERATOR_ATTR = "operator";
        public static final String VALUE_ATTR = "value";
        public static final String INSTANCE_RESULTS = "instance-results";
        public static final String INSTANCE_COLUMN_ATTR_VALUE = "instance";
        public static final String TASK_COLUMN_ATTR_VALUE = "task";
        public static final String BPD_COLUMN_ATTR_VALUE = "bpd";
        public static final String ALL_RESULTS = "results";
        public static final String TASK_RESULTS = "task-results";
        public static final String COLUMN = "column";
        public static final String NAME_ATTR = "name";
        public static final String COLUMN_TYPE_ATTR = "column-type";
        public static final String ALIAS_ATTR = "alias";
        public static final String BUSINESS_DATA_RESULTS = "business-data-results";
        public static final String BUSINESS_DATA = "business-data";

        public static QueryXmlVisitor create() {
            QueryXmlVisitor visitor = new QueryXmlVisitor();
            // The indent helper is set here, which is why the constructor stays private.
            visitor.setIndentHelper(XmlIndentHelper.create());
            return visitor;
        }

        private QueryXmlVisitor() {
        }

        public void visit(Query query) {
            AttributesImpl attrs = new AttributesImpl();
            // The first-sort attribute is written only when some column matches the first sort
            // key. Its value is the column name, for example "taskPriority", which fromXmlReader
            // maps back to taskPriorityRanking.
            if (null != query.getFirstSortColumn()) {
                attrs.addAttribute("", FIRST_SORT_ATTR, FIRST_SORT_ATTR, "java.lang.String", query.getFirstSortColumn().getName());
            }
            if (null != query.getFirstSortColumnOrder()) {
                attrs.addAttribute("", FIRST_SORT_ORDER_ATTR, FIRST_SORT_ORDER_ATTR, "java.lang.String", query.getFirstSortColumnOrder());
            }
            if (null != query.getSecondSortColumn()) {
                attrs.addAttribute("", SECOND_SORT_ATTR, SECOND_SORT_ATTR, "java.lang.String", query.getSecondSortColumn().getName());
            }
            if (null != query.getSecondSortColumnOrder()) {
                attrs.addAttribute("", SECOND_SORT_ORDER_ATTR, SECOND_SORT_ORDER_ATTR, "java.lang.String", query.getSecondSortColumnOrder());
            }
            // The max-rows attribute is omitted when maxRows is zero or negative, so a reader gets
            // the default of 20 back.
            if (query.getMaxRows() > 0) {
                attrs.addAttribute("", MAX_ROWS_ATTR, MAX_ROWS_ATTR, "java.lang.String", Integer.toString(query.getMaxRows()));
            }
            // The organization attribute is written only when it holds one of the two supported
            // values.
            if (Query.ORGANIZATION_BY_INSTANCE.equals(query.getOrganization()) 
                	|| Query.ORGANIZATION_BY_TASK.equals(query.getOrganization())) {
                attrs.addAttribute("", ORGANIZATION_ATTR, ORGANIZATION_ATTR, "java.lang.String", query.getOrganization());
            }

            startElement(QUERY, attrs);
            attrs = new AttributesImpl();
            startElement(CONSTRAINTS, attrs);
            for (Constraint constraint : query.getConstraints()) {
                visit(constraint);
            }
            endElement(CONSTRAINTS);
            attrs = new AttributesImpl();
            // Columns of all kinds go into this one element, each tagged with its column-type,
            // which preserves insertion order on reading.
            startElement(ALL_RESULTS, attrs);
            for (Column column : query.getAllColumns()) {
                if (column instanceof BusinessDataColumn) {
                    // The cast picks the overload that also writes the alias.
                    visit((BusinessDataColumn)column);
                } else {
                    visit(column);
                }
            }
            endElement(ALL_RESULTS);
            endElement(QUERY);
        }

        public void visit(Constraint constraint) {
            AttributesImpl attrs = new AttributesImpl();
            // Business-data constraints write their prefixed, typed name, so the reader's prefix
            // check routes them back as business data.
            attrs.addAttribute("", COLUMN_ATTR, COLUMN_ATTR, "java.lang.String", (constraint instanceof BusinessDataConstraint) ? ((BusinessDataConstraint) constraint).getFullQualifiedVariableName() : constraint.getColumnName());
            attrs.addAttribute("", OPERATOR_ATTR, OPERATOR_ATTR, "java.lang.String", constraint.getOperator().getName());
            Object value = constraint.getValue();
            // A null value is written as an empty string and is read back as "", not null.
            attrs.addAttribute("", VALUE_ATTR, VALUE_ATTR, "java.lang.String", (value != null) ? value.toString() : "");
            startElement(CONSTRAINT, attrs);
            endElement(CONSTRAINT);
        }

        public void visit(Column column) {
            AttributesImpl attrs = new AttributesImpl();
            attrs.addAttribute("", NAME_ATTR, NAME_ATTR, "java.lang.String", column.getName());
            attrs.addAttribute("", COLUMN_TYPE_ATTR, COLUMN_TYPE_ATTR, "java.lang.String", column.getColumnType());
            startElement(COLUMN, attrs);
            endElement(COLUMN);
        }

        /**
         * Like the Column overload, but also writes the alias that fromXmlReader needs for bpd
         * columns.
         */
        public void visit(BusinessDataColumn column) {
            AttributesImpl attrs = new AttributesImpl();
            attrs.addAttribute("", NAME_ATTR, NAME_ATTR, "java.lang.String", column.getName());
            attrs.addAttribute("", COLUMN_TYPE_ATTR, COLUMN_TYPE_ATTR, "java.lang.String", column.getColumnType());
            attrs.addAttribute("", ALIAS_ATTR, ALIAS_ATTR, "java.lang.String", column.getAlias());
            startElement(COLUMN, attrs);
            endElement(COLUMN);
        }
    }

    /**
     * Turns SAX events into text on the writer and wraps any IOException in a SAXException.
     * Elements are written as a start tag and an end tag, never self-closed.
     */
    private class QueryContentHandler implements org.xml.sax.ContentHandler {
        private final java.io.Writer writer;

        public QueryContentHandler(java.io.Writer writer) {
            this.writer = writer;
        }

        public void setDocumentLocator(org.xml.sax.Locator locator) {
        }

        /**
         * Writes the XML declaration before any element.
         */
        public void startDocument() throws org.xml.sax.SAXException {
            outputString("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        }

        public void endDocument() throws org.xml.sax.SAXException {
            try {
                writer.flush();
            } catch (java.io.IOException e) {
                throw new org.xml.sax.SAXException(e);
            }
        }

        public void startPrefixMapping(String prefix, String uri) throws org.xml.sax.SAXException {
        }

        public void endPrefixMapping(String prefix) throws org.xml.sax.SAXException {
        }

        /**
         * Only the local names of elements and attributes are written, and every attribute value
         * is escaped and placed in double quotes.
         */
        public void startElement(String namespaceURI, String localName, String qname, org.xml.sax.Attributes attributes) throws org.xml.sax.SAXException {
            outputString("<" + localName);
            for (int i = 0; i < attributes.getLength(); i++) {
                outputString(" ");
                outputString(attributes.getLocalName(i));
                outputString("=\"");
                outputString(escapeAttributeValue(attributes.getValue(i)));
                outputString("\"");
            }
            outputString(">");
        }

        // escapes the characters that would break a double-quoted attribute value
        private String escapeAttributeValue(String s) {
            if (s == null) {
                return null;
            }
            // The ampersand is replaced first so that the entities added afterwards are not
            // escaped again; a<b"c becomes a&lt;b&quot;c.
            return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
        }

        public void endElement(String namespaceURI, String localName, String qName) throws org.xml.sax.SAXException {
            outputString("</" + localName + ">");
        }

        /**
         * Character data is passed to the writer unchanged.
         */
        public void characters(char[] chars, int start, int length) throws org.xml.sax.SAXException {
            outputChars(chars, start, length);
        }

        public void ignorableWhitespace(char[] chars, int start, int length) throws org.xml.sax.SAXException {
            outputChars(chars, start, length);
        }

        private void outputChars(char[] chars, int start, int length) throws org.xml.sax.SAXException {
            try {
                writer.write(chars, start, length);
            } catch (java.io.IOException e) {
                throw new org.xml.sax.SAXException(e);
            }
        }

        private void outputString(String s) throws org.xml.sax.SAXException {
            try {
                writer.write(s);
            } catch (java.io.IOException e) {
                throw new org.xml.sax.SAXException(e);
            }
        }

        public void processingInstruction(String target, String data) throws org.xml.sax.SAXException {
        }

        public void skippedEntity(String name) throws org.xml.sax.SAXException {
        }
    }

    /**
     * Carries the DateFormat that the display methods use for Date values; display locks this
     * object while formatting.
     */
    public static class DisplayParams {
        private DateFormat dateFormat;


        public DisplayParams(DateFormat dateFormat) {
            this.dateFormat = dateFormat;
        }

        public DateFormat getDateFormat() {
            return dateFormat;
        }
    }
    
}
