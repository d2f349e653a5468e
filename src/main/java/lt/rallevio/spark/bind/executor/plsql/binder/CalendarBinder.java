/*
 * Reuses DateBinder's TIMESTAMP binding by unwrapping a Calendar to its Date before conversion.
 * Each Timestamp read back, whether an OUT value or a result-set column, is wrapped in a new
 * Calendar.
 */
package lt.rallevio.spark.bind.executor.plsql.binder;

import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;

import lt.rallevio.spark.bind.executor.plsql.binder.atomic.DateBinder;

/**
 * Binds a Calendar as a TIMESTAMP, like DateBinder, and gives a Calendar back.
 */
public class CalendarBinder extends DateBinder {

    @Override
    protected Timestamp dateToDate(Object original) {
        // Anything that isn't a Calendar, such as a plain Date, passes to DateBinder unchanged.
        return super.dateToDate(original instanceof Calendar ? ((Calendar) original).getTime() : original);
    }

    @Override
    protected Object convertToJavaTypeNotNull(BinderParameters parameters, Timestamp oracleType) throws Exception {
        return toCalendar(oracleType);
    }

    @Override
    public Object convertFromResultSet(BinderParameters parameters, ResultSet set) throws Exception {
        return convertToJavaType(parameters, set.getTimestamp(parameters.getI()));
    }

    protected Calendar toCalendar(Date date) {
        // Calendar.getInstance uses the default time zone and locale, and setTime then moves it to
        // the read instant.
        Calendar result = Calendar.getInstance();
        result.setTime(date);
        return result;
    }

    @Override
    protected String getDebugStringNotNull(BinderParameters parameters) {
        // The debug text is DateBinder's formatting of the Calendar's instant.
        return getDateString(((Calendar) parameters.getValue()).getTime());
    }
}
