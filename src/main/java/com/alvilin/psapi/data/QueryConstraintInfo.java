/*
 * Describes one search condition for a query screen: a column name, a display label, an operator,
 * a value string and the Java class of the column. The column class drives getSuitableOperators,
 * which picks a fixed operator list, and also getConditionValues, which fills a label-to-value map
 * from user, group, status or priority lists fetched through delegate factories. CONSTRAINTS_INFO
 * holds ready-made entries, each starting with EQUALS and an empty value. The setters change
 * fields in place with no check that the operator suits the column type.
 */
package com.alvilin.psapi.data;

import com.alvilin.client.delegate.BusinessDelegateException;
import com.alvilin.client.delegate.ProcessAPIFacadeDelegateFactory;
import com.alvilin.client.delegate.TaskAPIFacadeDelegateFactory;
import com.alvilin.client.delegate.UserGroupAPIFacadeDelegateFactory;
import com.alvilin.core.AlraNoException;
import com.alvilin.logger.WLELoggerConstants;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Logger;

/**
 * This class contains definition of query constraints infos.
 *
 * You have methods getSuitableOperators() and getConditionValues() to display
 * options in GUI and setters for QueryConstraint parameters operator, qualifiedColumnName
 * and value.
 *
 */
public class QueryConstraintInfo {

    private static Logger logger = Logger.getLogger(WLELoggerConstants.WLE_LOGGER, "WLEPIIMessages");
    private static final String CLASS_NAME = QueryConstraintInfo.class.getName();
    /**
     * Defaults to the empty string; the no-arg constructor leaves humanName and value null until
     * they are set.
     */
    private String qualifiedColumnName = "";
    private String humanName;

    private Query.Operator operator = Query.Operator.EQUALS;
    private String value;

    /**
     * Decides which operator list and which prepared values apply. A class that matches none of
     * the checks below falls back to EQUALS alone and an empty value map.
     */
    private Class columnType = String.class;

    /**
     * Types whose values come from fixed status or priority lists, matched by identity in
     * contains.
     */
    private Class[] enumTypes = new Class[] {TaskStatus.class, BPDInstanceStatus.class, Priority.class};
    /**
     * User and group columns are checked apart from the other enum types and take their value maps
     * from the user and group lists.
     */
    private Class[] editableEnumTypes = new Class[] {User.class, UserGroup.class};

    // predefined query constraints infos
    public static final QueryConstraintInfo[] CONSTRAINTS_INFO = new QueryConstraintInfo[] {
        new QueryConstraintInfo(
            "taskSubject",
            Query.Operator.EQUALS,
            "",
            String.class),
                    new QueryConstraintInfo(
                        "assignedToUser",
                        Query.Operator.EQUALS,
                        "",
                        User.class
                        ),
        new QueryConstraintInfo(
            "assignedToRole",
            Query.Operator.EQUALS,
            "",
            UserGroup.class ),
        new QueryConstraintInfo(
            "taskSubject",
            Query.Operator.EQUALS,
            "",
            String.class ),

        new QueryConstraintInfo(
            "instanceName",
            Query.Operator.EQUALS,
            "",
            String.class ),
        new QueryConstraintInfo(
            "instanceId",
            Query.Operator.EQUALS,
            "",
            Long.class ),
        new QueryConstraintInfo(
            "bpdName",
            Query.Operator.EQUALS,
            "",
            String.class ),
        new QueryConstraintInfo(
            "instanceDueDate",
            Query.Operator.EQUALS,
            "",
            Date.class ),
        new QueryConstraintInfo(
            "instanceCreateDate",
            Query.Operator.EQUALS,
            "",
            Date.class ),
        new QueryConstraintInfo(
            "instanceModifyDate",
            Query.Operator.EQUALS,
            "",
            Date.class ),
        new QueryConstraintInfo(
            "instanceStatus",
            Query.Operator.EQUALS,
            "",
            BPDInstanceStatus.class
            ),
        new QueryConstraintInfo(
            "taskStatus",
            Query.Operator.EQUALS,
            "",
            TaskStatus.class
            ),
        new QueryConstraintInfo(
            "taskPriority",
            Query.Operator.EQUALS,
            "",
            Priority.class
            )
    };


    /**
     * Shared by every instance; Long and BigDecimal columns, for example, both get these four
     * comparisons.
     */
    private static final Query.Operator[] numericOperators = new Query.Operator[]{Query.Operator.EQUALS, Query.Operator.NOT_EQUALS, Query.Operator.GREATER_THAN, Query.Operator.LESS_THAN};
    /**
     * Date columns get only GREATER_THAN and LESS_THAN, never EQUALS.
     */
    private static final Query.Operator[] dateOperators = new Query.Operator[]{Query.Operator.GREATER_THAN, Query.Operator.LESS_THAN};
    private static final Query.Operator[] stringOperators = new Query.Operator[]{Query.Operator.EQUALS, Query.Operator.CONTAINS, Query.Operator.STARTS_WITH};
    private static final Query.Operator[] enumOperators = new Query.Operator[]{Query.Operator.EQUALS};
    private static final Query.Operator[] enumEditableOperators = new Query.Operator[]{Query.Operator.EQUALS};
    private static final Query.Operator[] equalsOperators = new Query.Operator[]{Query.Operator.EQUALS};


    public QueryConstraintInfo() {
    }


    /**
     * Passes a null label, so the five-argument constructor derives it from the column name.
     */
    public QueryConstraintInfo( String qualifiedColumnName, Query.Operator operator, String conditionValue, Class columnType ) {
        this(qualifiedColumnName, operator, conditionValue, columnType, null);
    }

    public QueryConstraintInfo( String qualifiedColumnName, Query.Operator operator, String value, Class columnType, String humanName ) {
        this.qualifiedColumnName = qualifiedColumnName;
        // A null humanName is derived from the column name, e.g. "instanceDueDate" becomes
        // "Instance Due Date". The column name must then be non-null, since toHumanName reads its
        // length.
        this.humanName = (humanName!=null) ? humanName : toHumanName(qualifiedColumnName);
        this.operator = operator;
        this.value = value;
        this.columnType = columnType;
    }

    public Query.Operator getOperator() {
        return operator;
    }


    public void setOperator( Query.Operator operator ) {
        this.operator = operator;
    }


    public String getQualifiedColumnName() {
        return this.qualifiedColumnName;
    }


    public void setQualifiedColumnName( String qualifiedColumnName ) {
        this.qualifiedColumnName = qualifiedColumnName;
    }


    public String getValue() {
        return value;
    }


    public void setValue( String value ) {
        this.value = value;
    }


    public Class getColumnType() {
        return columnType;
    }


    public void setColumnType( Class columnType ) {
        this.columnType = columnType;
    }


    /**
     * Covers primitive classes such as Long.TYPE and wrappers such as Long.class, compared by
     * identity. The instanceId entry, declared with Long.class, counts as integer and so as
     * numeric.
     */
    public boolean isIntegerColumnType() {
        return (columnType==Byte.TYPE  || columnType==Short.TYPE  || columnType==Integer.TYPE  || columnType==Long.TYPE ||
                columnType==Byte.class || columnType==Short.class || columnType==Integer.class || columnType==Long.class ||
                columnType==BigInteger.class);
    }

    public boolean isDecimalColumnType() {
        return (columnType==Float.TYPE || columnType==Double.TYPE ||
                columnType==Float.class|| columnType==Double.class ||
                columnType==BigDecimal.class);
    }

    public boolean isStringColumnType() {
        return columnType == String.class;
    }

    /**
     * Identity comparison, so only java.util.Date itself matches, not a subclass.
     */
    public boolean isDateColumnType() {
        return columnType == Date.class;
    }

    public boolean isEnumColumnType() {
        return contains( enumTypes, columnType );
    }

    public boolean isEditableEnumColumnType() {
        return contains( editableEnumTypes, columnType );
    }

    public boolean isNumericColumnType() {
        return isIntegerColumnType() || isDecimalColumnType();
    }


    // splits camel case into words, e.g. "taskSubject" -> "Task Subject"
    private String toHumanName( String str ) {
        StringBuffer buf = new StringBuffer();
        // Starting at true means the first character never gets a space before it, even when it is
        // upper case.
        boolean prevIsUp = true;
        for( int i = 0; i < str.length(); i++ ) {
            char ch = str.charAt(i);
            boolean curIsUp = Character.isUpperCase(ch);
            // A space goes in only at a lower-to-upper step, so a run of capitals stays joined:
            // "bpdID" becomes "bpd ID", then "Bpd ID".
            if( !prevIsUp && curIsUp ) {
                buf.append( ' ' );
            }
            prevIsUp = curIsUp;
            buf.append( ch );
        }
        return toUpperFirst( buf.toString() );
    }

    private static String toUpperFirst( String s ) {
        // Null and empty strings come back unchanged, so an empty column name yields an empty
        // label.
        if( s == null || s.length() == 0 )
            return s;
        else
            return Character.toUpperCase( s.charAt(0) ) + s.substring(1);
    }


    public String getHumanName() {
        return this.humanName;
    }

    public void setHumanName( String humanName ) {
        this.humanName = humanName;
    }


    public Collection getSuitableOperators() {
        Query.Operator[] operatorArray;
        // The checks run in this order and the first match wins. A Long column gets the four
        // numeric operators, a String column gets EQUALS, CONTAINS and STARTS_WITH, a Date column
        // gets only GREATER_THAN and LESS_THAN, and a class matching nothing, such as Boolean,
        // gets only EQUALS.
        if( isNumericColumnType() )
            operatorArray = QueryConstraintInfo.numericOperators;
        else if( isStringColumnType() )
            operatorArray = QueryConstraintInfo.stringOperators;
        else if( isEnumColumnType() )
            operatorArray = QueryConstraintInfo.enumOperators;
            else if( isEditableEnumColumnType() )
            operatorArray = QueryConstraintInfo.enumEditableOperators;
        else if( isDateColumnType() )
            operatorArray = QueryConstraintInfo.dateOperators;
        else
            operatorArray = QueryConstraintInfo.equalsOperators;

        // Arrays.asList wraps the shared static array without copying, so the list has a fixed
        // size and writing into it would change the operators every instance returns.
        return Arrays.asList( operatorArray );
    }

    /**
     * Compares with ==, so a subclass of a listed type does not count as a member.
     */
    private static boolean contains( Class[] array, Class klass ) {
        for( int i = 0; i < array.length; i++ ) {
            if( array[i] == klass )
                return true;
        }
        return false;
    }


    /**
     * Builds a fresh map from display label to stored value and fetches the lists through the
     * delegates on every call; delegate failures propagate as AlraNoException.
     */
    public HashMap getConditionValues()
        throws AlraNoException {
        // fill an input map
        HashMap result = new HashMap();

        // In this branch only User and UserGroup columns fill the map, and numeric and String
        // columns leave it empty. The else branch covers the enum types, and Date or other columns
        // there also end up empty.
        if( isNumericColumnType()
            || isStringColumnType()
            || isEditableEnumColumnType() ) {
            if( getColumnType() == User.class ) {
                Iterator it = getUsers().iterator();
                while( it.hasNext() ) {
                    User user = (User)it.next();
                    // The user name serves as both label and value.
                    result.put( user.getUserName(), user.getUserName() );
                }
            } else if( getColumnType() == UserGroup.class ) {
                Iterator it = getUserGroups().iterator();
                while( it.hasNext() ) {
                    UserGroup userGroup = (UserGroup)it.next();
                    result.put( userGroup.getName(), userGroup.getName() );
                }
            }
        } else {
            if( getColumnType() == TaskStatus.class ) {
                Iterator it = getTaskStatuses().iterator();
                while( it.hasNext() ) {
                    TaskStatus status = (TaskStatus)it.next();
                    // Keyed by the human-readable name with the internal name as value, so two
                    // statuses that share a human name keep only the last one put.
                    result.put( status.getHumanName(), status.getName() );
                }
            } else if( getColumnType() == BPDInstanceStatus.class ) {
                Iterator it = getInstanceStatuses().iterator();
                while( it.hasNext() ) {
                    BPDInstanceStatus status = (BPDInstanceStatus)it.next();
                    result.put( status.getHumanName(), status.getName() );
                }
            } else if( getColumnType() == Priority.class ) {
                Iterator it = getTaskPriorities().iterator();
                while( it.hasNext() ) {
                    Priority priority = (Priority)it.next();
                    // The priority name serves as both label and value, so duplicates collapse to
                    // one entry.
                    result.put( priority.getPriorityName(), priority.getPriorityName() );
                }
            }
        }
        return result;
    }

    /**
     * This method return an collection with all BPD instance statuses.
     * @return instance statuses collection
     * @throws com.alvilin.core.AlraNoException
     */
    public static Collection getInstanceStatuses()
        throws AlraNoException {
        try {
            // Each call gets a fresh delegate from the factory and rewraps the checked
            // BusinessDelegateException as AlraNoException; the four lookups below repeat this
            // pattern.
            return ProcessAPIFacadeDelegateFactory.getInstance().newInstance().getInstanceStatuses();
        } catch( BusinessDelegateException e ) {
            throw AlraNoException.asAlraNoException(e);
        }
    }


    /**
     * This method return an collection with all task priorities.
     * @return task priority collection
     * @throws com.alvilin.core.AlraNoException
     */
    public static Collection getTaskPriorities()
        throws AlraNoException {
        try {
            return TaskAPIFacadeDelegateFactory.getInstance().newInstance().getTaskPriorities();
        } catch( BusinessDelegateException e ) {
            throw AlraNoException.asAlraNoException(e);
        }
    }


    /**
     * This method return an collection with all task statuses.
     * @return task status collection
     * @throws com.alvilin.core.AlraNoException
     */
    public static Collection getTaskStatuses()
        throws AlraNoException {
        try {
            return TaskAPIFacadeDelegateFactory.getInstance().newInstance().getTaskStatuses();
        } catch( BusinessDelegateException e ) {
            throw AlraNoException.asAlraNoException(e);
        }
    }


    /**
     * This method return an collection with all user groups.
     * @return user group collection
     * @throws com.alvilin.core.AlraNoException
     */
    public static Collection getUserGroups()
        throws AlraNoException {
        try {
            // Supplies the groups whose names become both keys and values when the column type is
            // UserGroup.
            return UserGroupAPIFacadeDelegateFactory.getInstance().newInstance().getUserGroups();
        } catch( BusinessDelegateException e ) {
            throw AlraNoException.asAlraNoException(e);
        }
    }


    /**
     * This method return an collection with all task users.
     * @return collection with all users
     * @throws com.alvilin.core.AlraNoException
     */
    public static Collection getUsers()
        throws AlraNoException {
        try {
            // Supplies the User objects whose user names fill the map for User columns.
            return UserGroupAPIFacadeDelegateFactory.getInstance().newInstance().getUsers();
        } catch( BusinessDelegateException e ) {
            throw AlraNoException.asAlraNoException(e);
        }
    }
}
