/*
 * Reads a PL/SQL ref cursor returned through an out parameter or result and turns it into an array
 * of maps, one map per row, from column name to column value. The factory makes a new CursorBinder
 * for any array type whose component is a Map type. Conversion picks a concrete map class, walks
 * the cursor once to build a list of rows, then copies the list into an array of the parameter's
 * component type. Every path that would send a cursor to PL/SQL, or read one from an ARRAY, a
 * Datum or a result set, throws.
 */
package lt.rallevio.spark.bind.executor.plsql.binder.atomic;

import java.lang.reflect.Array;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import lt.rallevio.spark.bind.executor.plsql.binder.Binder;
import lt.rallevio.spark.bind.executor.plsql.binder.BinderFactory;
import lt.rallevio.spark.bind.executor.plsql.binder.BinderParameters;

import oracle.jdbc.OracleTypes;
import oracle.sql.ARRAY;
import oracle.sql.Datum;

public class CursorBinder extends AtomicBinder<ResultSet> {

	public static BinderFactory getFactory(){
		return new BinderFactory(){
			@Override
			public Binder<?> worksWith(BinderParameters params) {
				Class<?>from=params.getParameterClass();
				// HashMap[] or Map[] match. A non-array, or an array like List[], returns null.
				if (from.isArray()){
					Class<?> component=from.getComponentType();
					if (Map.class.isAssignableFrom(component)){
						return new CursorBinder();
					}
				}
				return null;
			}
		};
	}

	@Override
	protected Object convertToJavaTypeNotNull(BinderParameters parameters,ResultSet oracleType)
			throws Exception {
		Class<? extends Map<Object,Object>> resultClass=getImplementingClass(parameters);
		List<Map<Object,Object>> converted=resultSetToList(oracleType,resultClass);
		return listToArray(parameters,converted);
	}

	protected Object listToArray(BinderParameters parameters,
			List<Map<Object, Object>> converted) {
		// The array takes the declared component type, so a Map[] parameter gets a Map[] of row
		// count length. A cursor with no rows gives an empty array.
		Object result=Array.newInstance(parameters.getParameterClass().getComponentType(), converted.size());
		for(int i=0; i<converted.size(); i++){
			Array.set(result, i, converted.get(i));
		}
		return result;
	}

	protected List<Map<Object, Object>> resultSetToList(ResultSet oracleType,
			Class<? extends Map<Object, Object>> resultClass)
			throws Exception {
		List<Map<Object,Object>>result=new ArrayList<Map<Object,Object>>();
		ResultSetMetaData mData=oracleType.getMetaData();
		while(oracleType.next()){
			// newInstance needs a public no-argument constructor, which is why interfaces are
			// swapped for concrete classes first.
			Map<Object,Object> row=resultClass.newInstance();
			// JDBC columns start at 1. Two columns with the same name collapse into one key
			// holding the later column's value.
			for(int i=1; i<=mData.getColumnCount();i++){
				row.put(mData.getColumnName(i),oracleType.getObject(i));
			}
			result.add(row);
		}
		return result;
	}

	/**
	 * Picks a concrete map class for the array's component type;
	 * interfaces are replaced by a matching implementation.
	 */
	protected Class<? extends Map<Object, Object>> getImplementingClass(
			BinderParameters parameters) {
		// The component type is used as is when it is a concrete class, such as LinkedHashMap.
		Class<? extends Map>resultClass=(Class<? extends Map>)parameters.getParameterClass().getComponentType();
		if (resultClass.isInterface()){
			// SortedMap is checked before ConcurrentMap, so ConcurrentNavigableMap, which extends
			// both, gets a TreeMap. NavigableMap also gets a TreeMap, and plain Map gets a
			// HashMap.
			if (SortedMap.class.isAssignableFrom(resultClass)){
				resultClass=TreeMap.class;
			}else if (ConcurrentMap.class.isAssignableFrom(resultClass))
				resultClass=ConcurrentHashMap.class;
			else resultClass=HashMap.class;
		}
		return (Class<? extends Map<Object,Object>>)resultClass;
	}

	@Override
	protected ResultSet getParameter(BinderParameters parameters) throws Exception {
		return parameters.getStatement().getCursor(parameters.getI());
	}

	@Override
	protected ResultSet getParameter(BinderParameters parameters, Datum datum)
			throws Exception {
		throw new Exception("Oracle does not allow this");
	}

	@Override
	protected int getPlsqlType() {
		// The inherited registerOut uses this code, so the out slot is registered as a cursor.
		return OracleTypes.CURSOR;
	}

	@Override
	protected ResultSet convertToPlsqlNotNull(BinderParameters parameters,Connection conn)
			throws Exception {
		// Cursors only travel out of PL/SQL, so every input path throws.
		throw new Exception("Cursors may not be passed to pl/sql");
	}

	@Override
	protected void setParameter(BinderParameters parameters, ResultSet parameter)
			throws Exception {
		throw new Exception("Cursors may not be passed to pl/sql");
	}
	
	@Override
	public ARRAY convertToPlsqlArray(BinderParameters parameters,Connection conn,Class<?>realParameter) throws Exception {
		throw new Exception("Oracle does not allow this");
	}
	
	@Override
	public Object convertToJavaArray(BinderParameters parameters,ARRAY oracleType,Class<?>realParameterClass) throws Exception {
		throw new Exception("Oracle does not allow this");
	}
	
	@Override
	protected void setNull(BinderParameters parameters) throws Exception {
		throw new Exception("Cursors may not be passed to pl/sql");
	}
	


	@Override
	public Object convertFromResultSet(BinderParameters parameters,ResultSet set)
			throws Exception {
		throw new Exception("Not supported");
	}
	
}
