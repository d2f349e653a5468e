/*
 * Reads a returned cursor into a typed array or List of beans. The factory takes only parameters
 * annotated with Cursor and picks the element class from the array component type or from the
 * List's generic argument. On conversion, alignDescriptors matches each cursor column by name to a
 * bean property and looks up a binder for it. Each row then becomes a new element whose matched
 * properties are set from that column through its binder.
 */
package lt.rallevio.spark.bind.executor.plsql.binder.atomic;

import java.beans.PropertyDescriptor;
import java.lang.annotation.Annotation;
import java.lang.reflect.Array;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import lt.rallevio.spark.bind.annotations.Cursor;
import lt.rallevio.spark.bind.executor.Utils;
import lt.rallevio.spark.bind.executor.plsql.PLSQLExecutor;
import lt.rallevio.spark.bind.executor.plsql.binder.Binder;
import lt.rallevio.spark.bind.executor.plsql.binder.BinderFactory;
import lt.rallevio.spark.bind.executor.plsql.binder.BinderParameters;
import lt.rallevio.spark.bind.executor.plsql.binder.composed.StructBinder;
import lt.rallevio.spark.bind.service.params.OutParameter;

public class TypedCursorBinder extends CursorBinder {
	Class<List<Object>> listClass;
	Class<?> elementClass;

	public static BinderFactory getFactory() {
		return new BinderFactory() {
			@SuppressWarnings("unchecked")
			@Override
			public Binder<?> worksWith(BinderParameters params) {
				Annotation[] ants = params.getParameterAnnotation();
				Cursor ant = (Cursor) Utils.getAnnotation(ants, Cursor.class);
				if (ant != null) {
					Class<?> paramClass = params.getParameterClass();					
					// For an array parameter listClass stays null, and that later makes
					// convertToJavaTypeNotNull return a typed array instead of a List.
					if (paramClass.isArray()) {
						return new TypedCursorBinder(paramClass.getComponentType());
					} else if (List.class.isAssignableFrom(paramClass)) {
						Class<?> elementClass = getElementClass(params.getRawType());
						return new TypedCursorBinder(elementClass, (Class<List<Object>>) paramClass);
					} else {
						// A Cursor-annotated parameter that is neither an array nor a List fails
						// here instead of returning null and letting other factories try it.
						throw new RuntimeException("Unsupported");
					}
				}
				return null;
			}

			// Expects rawType to be parameterized; for example OutParameter<List<Foo>> unwraps
			// first to List<Foo> and then to Foo, while a plain List<Foo> is unwrapped once to
			// Foo.
			protected Class<?> getElementClass(Type rawType) {
				Class<?> raw=(Class<?>) ((ParameterizedType) rawType).getRawType();
				// an OutParameter wraps the list type, so unwrap it first
				if (OutParameter.class.isAssignableFrom(raw)) {
					rawType = getActualType(rawType);
				}
				rawType = getActualType(rawType);
				return (Class<?>) rawType;
			}

			protected Type getActualType(Type rawType) {
				return ((ParameterizedType) rawType).getActualTypeArguments()[0];
			}
		};
	}

	protected TypedCursorBinder(Class<?> elementClass) {
		this.elementClass = elementClass;
		this.listClass = null;
	}

	protected TypedCursorBinder(Class<?> elementClass, Class<List<Object>> listClass) {
		this(elementClass);
		this.listClass=listClass;
	}
	
	protected void alignDescriptors(Class<?> elementClass, ResultSetMetaData metaData, 
			List<PropertyDescriptor> propertyDescriptors, 
			List<Binder<?>> binders, 
			List<BinderParameters> parameters,
			BinderParameters original) throws Exception {
		// All three output lists get exactly one entry per column in column order, null where
		// nothing matched, so entry i-1 belongs to column i and the caller can index them
		// 0..size-1.
		int columnCount=metaData.getColumnCount();
		Map<String, PropertyDescriptor> properties = Utils.hashDescriptors(elementClass, true);
		for(int i=1; i<=columnCount; i++) {
			// A column with no property of the same name gets a null descriptor, binder and
			// parameters, and its value is then skipped.
			PropertyDescriptor currentDescriptor = properties.get(metaData.getColumnName(i));
			propertyDescriptors.add(currentDescriptor);
			
			Binder<?> currentBinder=null;
			BinderParameters currentParams=null;
			if (currentDescriptor!=null) {
				currentParams=StructBinder.getModifiedParameters(original, currentDescriptor, null);
				// Points the column binder at column i, so convertFromResultSet reads this column
				// from the current row.
				currentParams.setI(i);
				currentBinder = PLSQLExecutor.findBinder(currentParams);
			}
			binders.add(currentBinder);
			parameters.add(currentParams);
		}
		
	}

	protected List<Object> getListInstance() throws Exception {
		// A missing or interface list class falls back to LinkedList; a concrete list class is
		// created through its no-argument constructor.
		return listClass!=null && !listClass.isInterface()? listClass.newInstance():new LinkedList<Object>();
	}

	@Override
	protected Object convertToJavaTypeNotNull(BinderParameters parameters,
			ResultSet oracleType) throws Exception {
		ResultSetMetaData metaData = oracleType.getMetaData();
		int size= metaData.getColumnCount();
		
		List<PropertyDescriptor> propertyDescriptors = new LinkedList<PropertyDescriptor>();
		List<Binder<?>> binders = new LinkedList<Binder<?>>();
		List<BinderParameters> params = new LinkedList<BinderParameters>();
		
		alignDescriptors(elementClass, metaData, propertyDescriptors, binders, params, parameters);
		
		List<Object> elements = getListInstance();
		// Each row creates a fresh element through the element class's no-argument constructor.
		while (oracleType.next()) {
			Object element = elementClass.newInstance();
			for(int i=0; i<size; i++) {
				Binder<?> binder = binders.get(i);
				if (binder !=null) {
					Object value = null;
					PropertyDescriptor desc = propertyDescriptors.get(i);
					try {
						value = binder.convertFromResultSet(params.get(i),oracleType);
					} catch (Exception e) {
						// The wrapped error names the failing property and element class, so a bad
						// column can be found in a multi-column cursor.
						throw new Exception("An error occured while retrieving field '" + 
								desc.getName() + "' of class " + elementClass.getName(),e);
					}
					desc.getWriteMethod().invoke(element,value);
				}
			}
			elements.add(element);
		}
		// An empty cursor yields an empty typed array or an empty list.
		return listClass==null? 
				elements.toArray((Object[]) Array.newInstance(elementClass, 0)):
				elements;
	}
	
}
