/*
 * Binds simple Java values to Oracle statement parameters and holds the lookup tables that pick a
 * binder for each parameter. Both maps are filled once in the static block: one is keyed by exact
 * Java class and one by annotation type. getFactory's lookup checks the parameter's annotations
 * first and then its class. The default methods register out parameters and nulls with the
 * subclass's getPlsqlType, pass values through unchanged in both directions, and turn an Oracle
 * ARRAY into a typed Java array one element at a time.
 */
package lt.rallevio.spark.bind.executor.plsql.binder.atomic;

import java.lang.annotation.Annotation;
import java.lang.reflect.Array;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import lt.rallevio.spark.bind.annotations.NChar;
import lt.rallevio.spark.bind.executor.plsql.binder.Binder;
import lt.rallevio.spark.bind.executor.plsql.binder.BinderFactory;
import lt.rallevio.spark.bind.executor.plsql.binder.BinderParameters;
import lt.rallevio.spark.bind.executor.plsql.binder.CalendarBinder;
import lt.rallevio.spark.bind.executor.plsql.binder.atomic.xml.DOMBinder;
import lt.rallevio.spark.bind.executor.plsql.binder.atomic.xml.XMLBinder;
import lt.rallevio.spark.bind.executor.plsql.binder.composed.FakeXMLBinder;

import oracle.sql.ARRAY;
import oracle.sql.ArrayDescriptor;
import oracle.sql.Datum;
import oracle.xdb.XMLType;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;

/**
 * Basic class for atomic binders - those that do not handle modifications
 * of return values.
 * 
 */
public abstract class AtomicBinder<T> extends Binder<T> {

	
	/**
	 * Used only by the static block, to report that XML support is off.
	 */
	private static final Logger log=Logger.getLogger(AtomicBinder.class);
	
	/**
	 * Basic binders, keyed by parameter class.
	 * To get the registered binders you should use the BinderFactory.
	 */
	static Map<Class<?>, AtomicBinder<?>> binders = new HashMap<Class<?>, AtomicBinder<?>>();

	/**
	 * Keyed by annotation type. This map is consulted before the class map, so an annotated String
	 * can get a different binder than a plain one.
	 */
	static Map<Class<?>,AtomicBinder<?>>bindersByAnnotation=new HashMap<Class<?>,AtomicBinder<?>>();
	
	
	
	static {
		// Lookup is Map.get on the exact class, so wrapper and primitive types each need their own
		// entry.
		binders.put(Integer.class, new IntegerBinder());
		binders.put(int.class, new IntBinder());
		binders.put(String.class, new StringBinder());
		
		
		
		
		binders.put(Double.class, new DoubleBinder());
		binders.put(double.class, new PrimitiveDoubleBinder());
		// Date, Timestamp and Time each map to a separate DateBinder instance. A Date subclass not
		// listed here gets no entry.
		binders.put(Date.class, new DateBinder());
		binders.put(Timestamp.class, new DateBinder());
		binders.put(Time.class, new DateBinder());
		binders.put(Calendar.class, new CalendarBinder());
		
		binders.put(Float.class,new FloatBinder());
		binders.put(float.class,new PrimitiveFloatBinder());
		
		binders.put(Long.class,new LongBinder());
		binders.put(long.class,new PrimitiveLongBinder());
		
		binders.put(Boolean.class,new BooleanBinder());
		binders.put(boolean.class,new BooleanBinder());
		
		// The Oracle XML classes may be missing at runtime, which raises NoClassDefFoundError. If
		// XMLBinder builds but DOMBinder fails, the XMLType entry stays and Document falls back to
		// FakeXMLBinder.
		try {
			binders.put(XMLType.class, new XMLBinder());
			
			binders.put(Document.class,new DOMBinder());
		}catch(NoClassDefFoundError e){
			log.info("Add xdb.jar and xmlparserv2.jar to the classpath to enable xml support");
			binders.put(Document.class, new FakeXMLBinder());
		}
		bindersByAnnotation.put(NChar.class,new StringNCharBinder());
	}

	/**
	 * Each call builds a new factory, but the binders it hands out are the single instances stored
	 * in the maps, shared by every parameter of that class.
	 */
	public static BinderFactory getFactory(){
		return new BinderFactory() {
			@Override
			public Binder<?> worksWith(BinderParameters params) {
				Binder<?> result=null;
				// A null annotation array skips this loop. Otherwise the first annotation, in
				// array order, whose type has an entry wins.
				if (null!=params.getParameterAnnotation())
					for(Annotation annotation : params.getParameterAnnotation()){
						result=bindersByAnnotation.get(annotation.annotationType());
						if (null!=result) break;
					}
				// The class lookup runs only when no annotation matched. The result is null when
				// neither map has an entry.
				if (null==result)
					result=binders.get(params.getParameterClass());
				return result;
			}
		};
	}

	@Override
	protected void registerOut(BinderParameters parameters) throws Exception {
		// The SQL type code comes from the subclass, and the position comes from the parameter's
		// index.
		parameters.getStatement().registerOutParameter(parameters.getI(),getPlsqlType());
	}
	
	@Override
	protected void setNull(BinderParameters parameters) throws Exception {
		parameters.getStatement().setNull(parameters.getI(),getPlsqlType());
	}

	@Override
	protected Object convertToJavaTypeNotNull(BinderParameters parameters,T oracleType) throws Exception{
		// The value read from the statement is returned unchanged.
		return oracleType;
	}
	
	
	
	@Override
	protected T convertToPlsqlNotNull(BinderParameters parameters,Connection conn) throws Exception {
		return (T)parameters.getValue();
	}
	@Override
	protected T convertToPlsqlNotNull(BinderParameters parameters,Connection conn,String string) throws Exception {
		// The extra string argument is ignored.
		return convertToPlsqlNotNull(parameters,conn);
	}
	
	@Override
	public Object convertToJavaArray(BinderParameters parameters,ARRAY oracleType,Class<?>realParameterClass) throws Exception {
		// Reading needs no connection or descriptor, so both are passed as null with toPLSql
		// false.
		return convert(oracleType,parameters,null,realParameterClass, false,null);
	}
	
	@Override
	protected Object convertSimpleArray(Object value,BinderParameters parameters,Connection conn,Class<?> realParameterClass,boolean toPLSql,ArrayDescriptor descriptor) throws Exception {
		if (toPLSql)
			return convertSimpleJavaArray(value, parameters, realParameterClass,descriptor);
		return convertSimplePlsqlArray((ARRAY)value,parameters,realParameterClass);
	}
	protected Object convertSimpleJavaArray(Object value,BinderParameters parameters,Class<?>realParameterClass,ArrayDescriptor descriptor) throws Exception {
		// Throws by default; subclasses that send arrays to PL/SQL override this, as DateBinder
		// does.
		throw new Exception("convertToPlsqlNotNull should handle this"); //TODO cleanup.
	}
	
	protected Object convertSimplePlsqlArray(ARRAY value,BinderParameters parameters,Class<?>realParameterClass) throws Exception {
		// The Java array's type follows realParameterClass, so int.class yields an int[] and
		// Array.set unwraps each Integer. A null element for a primitive component makes Array.set
		// throw IllegalArgumentException.
		Datum[]values=value.getOracleArray();
		Object result=Array.newInstance(realParameterClass, values.length);
		for(int i=0; i<values.length;i++){
			Array.set(result, i, convertToJavaType(parameters, values[i],null));
			// Drops the reference to each Datum once it has been converted.
			values[i]=null;
		}
		return result;
	}
	
	public Object convertFromResultSet(BinderParameters parameters,ResultSet set,Object value) throws Exception {
		// wasNull reports on the column read last, so the caller must read value from this set
		// just before calling.
		return set.wasNull()?null:value;
	}

	@Override
	protected T getParameterNullable(BinderParameters parameters)
			throws Exception {
		// The read must come first: wasNull only describes the most recent get on the statement.
		T result=getParameter(parameters);
		if (parameters.getStatement().wasNull())
			result=null;
		return result;
	}
	
	
	
	
	
}
