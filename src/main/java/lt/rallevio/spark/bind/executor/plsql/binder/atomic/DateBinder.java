/*
 * Binds Date, Timestamp and Time values as SQL TIMESTAMP, turning any java.util.Date into a
 * Timestamp before it is set. For arrays sent to PL/SQL, each element is first replaced by a
 * Timestamp, and the result is passed to the inherited array conversion. Debug output shows the
 * value through a fixed pattern in single quotes.
 */
package lt.rallevio.spark.bind.executor.plsql.binder.atomic;

import java.lang.reflect.Array;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import lt.rallevio.spark.bind.executor.plsql.binder.BinderParameters;

import oracle.sql.ARRAY;
import oracle.sql.ArrayDescriptor;
import oracle.sql.Datum;

public class DateBinder extends AtomicBinder<Timestamp>{

	/**
	 * A four-digit year, month and day with dots, 24-hour time, and milliseconds (S) in
	 * parentheses.
	 */
	private static final String DEFAULT_STRING_FORMAT="yyyy.MM.dd HH:mm:ss (S)";

	@Override
	protected Timestamp getParameter(BinderParameters parameters) throws Exception {
		return parameters.getStatement().getTimestamp(parameters.getI());
	}

	@Override
	protected int getPlsqlType() {
		return Types.TIMESTAMP;
	}

	@Override
	protected Timestamp convertToPlsqlNotNull(BinderParameters parameters,Connection conn)
			throws Exception {
		return dateToDate(parameters.getValue());
	}

	@Override
	protected void setParameter(BinderParameters parameters, Timestamp parameter) throws Exception {
		parameters.getStatement().setTimestamp(parameters.getI(),parameter);
	}

	@Override
	protected Timestamp getParameter(BinderParameters parameters, Datum datum) throws Exception {
		return datum.timestampValue();
	}
	@Override
	public ARRAY convertToPlsqlArray(BinderParameters parameters,Connection conn,Class<?>realParameter,ArrayDescriptor descriptor) throws Exception {
		// The value is replaced on the object returned by copy(), not on the parameters that were
		// passed in.
		parameters=parameters.copy();
		parameters.setValue(convert(parameters.getValue(), parameters, conn, realParameter, true,descriptor));
		return super.convertToPlsqlArray(parameters, conn,realParameter,descriptor);
	}
	
	
	@Override
	protected Object convertSimpleJavaArray(Object value,BinderParameters parameters, Class<?> realParameterClass,ArrayDescriptor descriptor)
			throws Exception {
		// The result is a plain Object[] of Timestamps. A null element passes the instanceof test
		// and throws NullPointerException at getTime.
		Object []result=new Object[Array.getLength(value)];
		for(int i=0; i<result.length;i++){
			result[i]=dateToDate(Array.get(value, i)); 
		}
		return result;
	}

	protected Timestamp dateToDate(Object original){
		// A Timestamp is returned as is, keeping its nanoseconds. Any other Date, including Time,
		// is rebuilt from its milliseconds, and a non-Date throws ClassCastException.
		return original instanceof Timestamp?(Timestamp)original:new Timestamp(((Date)original).getTime());
	}
	
	@Override
	public Object convertFromResultSet(BinderParameters parameters,ResultSet set) throws Exception {
		return set.getTimestamp(parameters.getI());
	}
	
	protected String getDateString(Object date){
	    // A new formatter is built on every call, and the result is wrapped in single quotes.
	    DateFormat format = new SimpleDateFormat(DEFAULT_STRING_FORMAT);
		return "'"+format.format(date)+"'";
	}
	
	@Override
	protected String getDebugStringNotNull(BinderParameters parameters) {
		return getDateString(parameters.getValue());
		
	}
}
