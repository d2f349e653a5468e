/*
 * Reads a ref cursor into a QueryResult whose class is the parameter's own class, instead of an
 * array of maps. It reuses the cursor handling it inherits, and its factory matches any
 * QueryResult type. Column names are added first, then each row's values as strings.
 */
package lt.rallevio.spark.bind.executor.plsql.binder.atomic;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;

import lt.rallevio.spark.bind.QueryResult;
import lt.rallevio.spark.bind.executor.plsql.binder.Binder;
import lt.rallevio.spark.bind.executor.plsql.binder.BinderFactory;
import lt.rallevio.spark.bind.executor.plsql.binder.BinderParameters;

public class TableBinder extends CursorBinder {

	public static BinderFactory getFactory(){
		return new BinderFactory(){
			@Override
			public Binder<?> worksWith(BinderParameters params) {
				if (QueryResult.class.isAssignableFrom(params.getParameterClass())){
					return new TableBinder();
				}
				return null;
			}
		};
	}

	@Override
	protected Object convertToJavaTypeNotNull(BinderParameters parameters,ResultSet oracleType)
			throws Exception {
		QueryResult table=getInstance(parameters);
		int columnCount=fillMetaData(table,oracleType);
		fillData(table,oracleType,columnCount);
		return table;
	}

	protected QueryResult getInstance(BinderParameters parameters)
			throws Exception{
		// The parameter class must be concrete, with a public no-argument constructor.
		return (QueryResult) parameters.getParameterClass().newInstance();
	}

	protected int fillMetaData(QueryResult destination,ResultSet source)
			throws Exception {
		ResultSetMetaData metaData=source.getMetaData();
		int columnCount=metaData.getColumnCount();
		for(int i=1; i<=columnCount;i++){
			// Names are added in column order, so position i-1 matches the value index used in
			// fillData.
			destination.addName(metaData.getColumnName(i));
		}
		return columnCount;
	}

	protected void fillData(QueryResult destination,ResultSet source, int columnCount)
			throws Exception {
		while(source.next()){
			for(int i=1; i<=columnCount;i++){
				// Values use zero-based positions. getString turns numbers and dates into text,
				// and SQL NULL into null.
				destination.addValue(i-1,source.getString(i));
			}
			// Called once per row, after all of that row's values have been added.
			destination.addRow();
		}
	}


}
