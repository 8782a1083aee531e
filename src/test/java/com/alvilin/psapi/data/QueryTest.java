/*
 * Checks Query: its XML round trip and cloning, the rules for sort columns, validation of
 * constraint values, conversion of constraint values into typed search values, date parsing, and
 * how columns render result rows. The describe helper flattens what a saved query keeps into one
 * string, so a single equality shows that XML or a clone lost nothing. Expected dates are built
 * with GregorianCalendar in the default time zone, which is also the zone the parsed values are
 * compared in.
 */
package com.alvilin.psapi.data;

import org.junit.Test;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class QueryTest {

    /**
     * Takes the month 1-based and shifts it to Calendar's 0-based month; seconds and milliseconds
     * are zero.
     */
    private static Date date(int y, int m, int d, int h, int min) {
        return new GregorianCalendar(y, m - 1, d, h, min).getTime();
    }

    // everything a saved query must keep: columns (kind, name, alias), constraints, sorting, organization, max rows
    private static String describe(Query q) {
        StringBuilder sb = new StringBuilder();
        for (Query.Column c : q.getAllColumns()) {
            // Each column is written as class name and column name, business data columns with
            // "/alias", for example BusinessDataColumn:amount@Decimal/Amount.
            sb.append(c.getClass().getSimpleName()).append(':').append(c.getName());
            if (c instanceof Query.BusinessDataColumn) {
                sb.append('/').append(((Query.BusinessDataColumn) c).getAlias());
            }
            sb.append(' ');
        }
        for (Query.Constraint c : q.getConstraints()) {
            // Constraints are written as [column operator value], business data ones with " @type"
            // added.
            sb.append('[').append(c.getColumnName()).append(' ').append(c.getOperator().getName())
                    .append(' ').append(c.getValue());
            if (c instanceof Query.BusinessDataConstraint) {
                sb.append(" @").append(((Query.BusinessDataConstraint) c).getType());
            }
            sb.append("] ");
        }
        return sb.append(q.getFirstSortColumn().getName()).append(' ').append(q.getFirstSortColumnOrder()).append(' ')
                .append(q.getSecondSortColumn().getName()).append(' ').append(q.getSecondSortColumnOrder()).append(' ')
                .append(q.getOrganization()).append(' ').append(q.getMaxRows()).toString();
    }

    private static Query sampleQuery() {
        Query q = Query.createDefault();
        q.addBusinessDataResult("amount@Decimal", "Amount");
        // The subject holds &, quotes and angle brackets, so the XML round trip has to escape and
        // restore them.
        q.addConstraint("taskSubject", Query.Operator.CONTAINS, "Tom & \"Jerry\" <b>");
        // The operator is given as the string GreaterThan and shows in describe exactly as an enum
        // operator's name would.
        q.addConstraint("instanceId", "GreaterThan", "42");
        // describe shows this constraint as amount with type Decimal, so the businessData. prefix
        // and the type suffix are split off the column name.
        q.addBusinessDataConstraint("businessData.amount@Decimal", null, Query.Operator.LESS_THAN, "100.5");
        q.setFirstSortColumn("taskPriority");
        q.setFirstSortColumnOrder(Query.DESC);
        q.setSecondSortColumn("businessData.amount@Decimal");
        q.setSecondSortColumnOrder(Query.DESC);
        q.setOrganization(Query.ORGANIZATION_BY_TASK);
        q.setMaxRows(50);
        return q;
    }

    @Test
    public void queryRoundTripsThroughXmlAndClone() {
        Query q = sampleQuery();
        // createDefault supplies six instance and three task columns, all before the added
        // business data column.
        String expected = "InstanceColumn:instanceName InstanceColumn:bpdName InstanceColumn:instanceDueDate "
                + "InstanceColumn:instanceCreateDate InstanceColumn:instanceModifyDate InstanceColumn:instanceStatus "
                + "TaskColumn:taskSubject TaskColumn:taskPriority TaskColumn:taskDueDate "
                + "BusinessDataColumn:amount@Decimal/Amount "
                + "[taskSubject Contains Tom & \"Jerry\" <b>] [instanceId GreaterThan 42] [amount LessThan 100.5 @Decimal] "
                + "taskPriority DESC amount@Decimal DESC byTask 50";
        assertEquals(expected, describe(q));

        Query back = Query.fromXmlString(q.toXmlString());
        assertEquals(expected, describe(back));
        // The Decimal type of the business data constraint, number 2, also survives the XML round
        // trip.
        assertEquals(BusinessDataType.DECIMAL, ((Query.BusinessDataConstraint) back.getConstraint(2)).getType());
        // A clone has to describe identically to the original.
        assertEquals(expected, describe(Query.createClone(q)));
    }

    @Test
    public void sortColumnRules() {
        Query q = Query.createEmpty();
        q.addTaskResult("taskSubject");
        q.addTaskResult("taskPriority");
        // the default sort columns: taskDueDate is not displayed, taskPriority is sorted by its ranking
        assertNull(q.getFirstSortColumn());
        assertEquals("taskPriority", q.getSecondSortColumn().getName());
        // A missing first sort column stays null after an XML round trip.
        assertNull(Query.fromXmlString(q.toXmlString()).getFirstSortColumn());

        // Setting DESC before any first sort column exists does not stick: setting the column
        // resets the order to ASC and returns true for the change.
        q.setFirstSortColumnOrder(Query.DESC);
        assertTrue(q.setFirstSortColumn("taskSubject"));
        assertEquals("ASC", q.getFirstSortColumnOrder());
        q.toggleFirstSortColumnOrder();
        // Setting the same column again returns false and keeps the order toggled to DESC.
        assertFalse(q.setFirstSortColumn("taskSubject"));
        // Columns report their own sort order: taskSubject DESC as first sort, taskPriority ASC as
        // second.
        assertEquals("DESC", q.getAllColumns().get(0).getColumnSortOrder());
        assertEquals("ASC", q.getAllColumns().get(1).getColumnSortOrder());
        // A blank name counts as a change and clears the first sort column, so taskSubject shows
        // NONE.
        assertTrue(q.setFirstSortColumn(" "));
        assertEquals("NONE", q.getAllColumns().get(0).getColumnSortOrder());
        // An empty order string falls back to DEFAULT_SORT_ORDER.
        q.setSecondSortColumnOrder("");
        assertEquals(Query.DEFAULT_SORT_ORDER, q.getSecondSortColumnOrder());
    }

    @Test
    public void validateReportsBadInstanceIdsAndBusinessDataValues() {
        Query q = Query.createEmpty();
        q.addConstraint("instanceId", Query.Operator.EQUALS, "12x");
        q.addConstraint("instanceId", Query.Operator.EQUALS, "12");
        q.addConstraint("instanceId", Query.Operator.EQUALS, 12L);
        q.addConstraint("instanceId", Query.Operator.EQUALS, 12);
        q.addConstraint("taskSubject", Query.Operator.EQUALS, "12x");
        q.addBusinessDataConstraint("count@Integer", null, Query.Operator.EQUALS, "many");
        q.addBusinessDataConstraint("price", BusinessDataType.DECIMAL, Query.Operator.EQUALS, "1,5");
        q.addBusinessDataConstraint("name@String", null, Query.Operator.EQUALS, 7);
        // Eight constraints give four errors, in constraint order: instanceId strings 12x and even
        // 12 are reported while the numbers 12L and 12 pass, taskSubject is not checked, Integer
        // rejects many, Decimal rejects the comma in 1,5, and a number for a String constraint
        // passes.
        List<QueryValidationException> errors = q.validate();
        assertEquals(4, errors.size());
        assertEquals("The BPD Instance ID should be a number: 12x", errors.get(0).getMessage());
        assertEquals("The BPD Instance ID should be a number: 12", errors.get(1).getMessage());
        assertEquals("Cannot convert many into type Integer.", errors.get(2).getMessage());
        assertEquals("Cannot convert 1,5 into type Decimal.", errors.get(3).getMessage());
    }

    @Test
    public void searchValuesOfColumnsAndBusinessDataTypes() {
        Query q = Query.createEmpty();
        // 15 March 2011 at midnight, the day the date strings below name.
        Calendar cal = new GregorianCalendar(2011, Calendar.MARCH, 15);
        q.addConstraint("instanceId", Query.Operator.EQUALS, "42");
        q.addConstraint("instanceDueDate", Query.Operator.GREATER_THAN, "2011-03-15");
        q.addConstraint("taskDueDate", Query.Operator.LESS_THAN, cal);
        q.addConstraint("instanceCreateDate", Query.Operator.EQUALS, new String[]{"03/15/2011 10:30", "2011-03-15 10:30:00.000"});
        q.addConstraint("taskSubject", Query.Operator.EQUALS, "42");
        List<Query.Constraint> c = q.getConstraints();
        // The instanceId string "42" becomes the Long 42.
        assertEquals(42L, c.get(0).getSearchValue());
        // A date-only string parses to midnight of that day, equal to cal.
        assertEquals(cal.getTime(), c.get(1).getSearchValue());
        // A Calendar value becomes its Date.
        assertEquals(cal.getTime(), c.get(2).getSearchValue());
        Date at1030 = date(2011, 3, 15, 10, 30);
        // A String array for a date column gives a Date array, each element parsed on its own;
        // both the month-first form and the internal form give 10:30.
        assertArrayEquals(new Date[]{at1030, at1030}, (Date[]) c.get(3).getSearchValue());
        // Other columns keep the string as given.
        assertEquals("42", c.get(4).getSearchValue());

        Query bd = Query.createEmpty();
        bd.addBusinessDataConstraint("s@String", null, Query.Operator.EQUALS, 5);
        bd.addBusinessDataConstraint("i@Integer", null, Query.Operator.EQUALS, "7");
        bd.addBusinessDataConstraint("d@DECIMAL", null, Query.Operator.EQUALS, "1.50");
        bd.addBusinessDataConstraint("d2@Decimal", null, Query.Operator.EQUALS, 0.1d);
        bd.addBusinessDataConstraint("b@Boolean", null, Query.Operator.EQUALS, " On ");
        bd.addBusinessDataConstraint("b2@Boolean", null, Query.Operator.EQUALS, Boolean.FALSE);
        bd.addBusinessDataConstraint("dt@Date", null, Query.Operator.EQUALS, "2011/03/15 10:30");
        bd.addBusinessDataConstraint("t@Time", null, Query.Operator.EQUALS, "2011-03-15 10:30:00.000");
        bd.addBusinessDataConstraint("ia@Integer", null, Query.Operator.EQUALS, new String[]{"1", "2"});
        bd.addBusinessDataConstraint("ba@Boolean", null, Query.Operator.EQUALS, new Object[]{Boolean.TRUE, "no"});
        bd.addBusinessDataConstraint("u", null, Query.Operator.EQUALS, 3);
        bd.addBusinessDataConstraint("m", new BusinessDataType(BusinessDataType.DECIMAL, "Money"), Query.Operator.EQUALS, "9.99");
        // Expected values in order: a number for String becomes "5", Integer gives 7, Decimal
        // keeps the scale of 1.50, the double 0.1 becomes BigDecimal 0.1 rather than its binary
        // expansion, the padded On and FALSE become "1" and "0", Date and Time both give 10:30,
        // arrays convert element by element, untyped u gives "3", and Money converts like its
        // DECIMAL base.
        Object[] expected = {"5", 7, new BigDecimal("1.50"), new BigDecimal("0.1"), "1", "0", at1030, at1030,
                new Integer[]{1, 2}, new String[]{"1", "0"}, "3", new BigDecimal("9.99")};
        List<Query.Constraint> b = bd.getConstraints();
        for (int i = 0; i < expected.length; i++) {
            // Wrapping both sides in one-element arrays lets deepEquals compare arrays by content
            // and other values by equals, which for BigDecimal also compares scale.
            assertTrue("constraint " + i, Arrays.deepEquals(new Object[]{expected[i]}, new Object[]{b.get(i).getSearchValue()}));
        }
        // The Integer array result is typed Integer[], not Object[].
        assertEquals(Integer[].class, b.get(8).getSearchValue().getClass());
    }

    @Test
    public void parseDateValuePrefersUserFormatThenInternalThenVariants() {
        Query q = Query.createEmpty();
        // Without a user format, 01/02/2011 is read month first, as 2 January.
        assertEquals(date(2011, 1, 2, 0, 0), q.parseDateValue("01/02/2011"));
        assertEquals(date(2011, 3, 15, 10, 30), q.parseDateValue("2011-03-15 10:30:00.000"));
        // The variant with a comma before the time also parses.
        assertEquals(date(2011, 3, 15, 10, 30), q.parseDateValue("2011-03-15, 10:30"));
        // Unparseable text gives null instead of throwing.
        assertNull(q.parseDateValue("not a date"));
        q.setUserDateTimeFormat(new SimpleDateFormat("dd/MM/yyyy"));
        // With a dd/MM/yyyy user format the same text is 1 February, and a clone keeps that
        // format.
        assertEquals(date(2011, 2, 1, 0, 0), q.parseDateValue("01/02/2011"));
        assertEquals(date(2011, 2, 1, 0, 0), Query.createClone(q).parseDateValue("01/02/2011"));
    }

    @Test
    public void displayFormatsDatesAndReadsBusinessDataByKey() {
        Query q = Query.createEmpty();
        q.addInstanceResult("instanceDueDate");
        q.addInstanceResult("bpdName");
        q.addTaskResult("taskClosedDate");
        q.addTaskResult("taskSubject");
        q.addBusinessDataResult("amount@Decimal", "Amount");
        q.addBusinessDataResult("due@Date", "Due");
        Query.DisplayParams params = new Query.DisplayParams(new SimpleDateFormat("dd.MM.yyyy"));
        Date d = date(2011, 3, 15, 10, 30);
        Map<String, Object> row = new HashMap<String, Object>();
        row.put("instanceDueDate", d);
        row.put("bpdName", "Hiring");
        row.put("taskClosedDate", d);
        // The bare key amount@Decimal holds a decoy; business data columns read the key with the
        // businessData. prefix, which holds 12.50.
        row.put("amount@Decimal", "not the business data");
        row.put("businessData.amount@Decimal", new BigDecimal("12.50"));
        row.put("businessData.due@Date", d);
        String[] shown = new String[6];
        for (int i = 0; i < 6; i++) {
            shown[i] = q.getAllColumns().get(i).display(row, params);
        }
        // taskSubject has no entry in the row and displays as null, date columns use the
        // dd.MM.yyyy format, and the decimal keeps its scale.
        assertArrayEquals(new String[]{"15.03.2011", "Hiring", "15.03.2011", null, "12.50", "15.03.2011"}, shown);
        Query.BusinessDataColumn amount = (Query.BusinessDataColumn) q.getAllColumns().get(4);
        // A business data column's result key carries the businessData. prefix, while a task
        // column uses its plain name.
        assertEquals("businessData.amount@Decimal", amount.getSearchResultKey());
        assertEquals("Amount", amount.getDisplayName(params));
        assertEquals("taskClosedDate", q.getAllColumns().get(2).getSearchResultKey());
    }
}
