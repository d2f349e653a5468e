package lt.rallevio.spark.bind.executor.plsql.binder.atomic;

import java.sql.ResultSet;
import java.sql.Types;

import lt.rallevio.spark.bind.executor.plsql.binder.BinderParameters;

import oracle.sql.Datum;

public class BooleanBinder extends AtomicBinder<Boolean>{

	private static final String PARAM_PREFIX="l_param_";
	
	/**
	 * PL/SQL boolean cannot cross JDBC, so values travel as number: 1 is true, 0 is false,
	 * anything else is null.
	 */
	private static final String BOOLEAN_CONVERTER=
		"function to_number(p_param boolean) return number is\n"+
		"begin\n"+
		"  if p_param then\n"+
		"    return 1;\n"+
		"  elsif not p_param then\n"+
		"    return 0;\n"+
		"  else\n"+
		"    return null;\n"+
		"  end if;\n"+
		"end to_number;\n"+
		"function to_boolean(p_param number) return boolean is\n"+
		"begin\n"+
		"  if p_param = 1 then\n"+
		"    return true;\n"+
		"  elsif p_param = 0 then\n"+
		"    return false;\n"+
		"  else\n"+
		"    return null;\n"+
		"  end if;\n"+
		"end to_boolean;\n";

	@Override
	public String getParamValueExp(BinderParameters parameters){
		return getParamName(parameters);
	}
	@Override
	public String getPostBeginPart(BinderParameters parameters){
		// For out parameters the local boolean is copied back into an extra number placeholder
		// after the call.
		if (parameters.isOut()) return "  ? := to_number("+getParamName(parameters)+");\n";
		return super.getPostBeginPart(parameters);
	}

	@Override
	public String getPreBeginPart(BinderParameters parameters) {
		if (parameters.isIn())
			return "  "+getParamName(parameters)+" := to_boolean(?);\n";
		return super.getPreBeginPart(parameters);
	}
	protected String getParamName(BinderParameters parameters){
		// One local per parameter position, e.g. position 3 gives l_param_3, so names stay unique
		// within a block.
		return PARAM_PREFIX+parameters.getI();
	}
	@Override
	public String getDynamicDeclare(BinderParameters parameters) {
		StringBuffer result=new StringBuffer();
		result.append(getParamName(parameters));
		result.append(" boolean;\n");
		return result.toString();
	}
	@Override
	public String getStaticDeclare(BinderParameters parameters) {
		return BOOLEAN_CONVERTER; 
	}
	@Override
	public Object convertFromResultSet(BinderParameters parameters,ResultSet set)
			throws Exception {
		throw new Exception("Oracle does not support this");
	}
	@Override
	protected Boolean getParameter(BinderParameters parameters, Datum datum)
			throws Exception {
		throw new Exception("Oracle does not support this");
	}
	protected boolean toBoolean(int i) throws Exception { 
		switch(i){
		case 0: return false;
		case 1: return true;
		// Only 0 and 1 are expected; any other returned number is rejected.
		default: throw new Exception("Something really bad has happened");
		}
	}
	
	protected int toNumber(boolean value){
		return value?1:0;
	}
	
	@Override
	protected Boolean getParameter(BinderParameters parameters)
			throws Exception {
		parameters=getShiftedParams(parameters);
		return toBoolean(parameters.getStatement().getInt(parameters.getI()));
	}

	@Override
	protected int getPlsqlType() {
		return Types.INTEGER;
	}

	@Override
	protected void setParameter(BinderParameters parameters, Boolean parameter)
			throws Exception {
		parameters.getStatement().setInt(parameters.getI(), toNumber(parameter));
	}
	@Override
	public boolean goesFirst(BinderParameters parameters) {
		// Pairs with isLast so in parameters bind their placeholder before the call and out
		// parameters after it.
		return parameters.isIn(); //Only in parameters go at the beginning of the declaration
	}
	
	@Override
	public boolean isLast(BinderParameters parameters) {
		return !goesFirst(parameters);
	}
	protected BinderParameters getShiftedParams(BinderParameters parameters){
		/*
		 * Boolean binder uses an extra int in output parameter list
		 * but only for in parameters. For out parameters 
		 * or for return values it registers an int. Input values 
		 * use a numerical converter so there will be an extra parameter in the list
		 * of parameters.
		 * 
		 * So the following shift will work for in parameters.
		 * 
		 * p is the boolean parameter.
		 * f(x boolean) - x will be 1 for f()
		 * b:=f(x boolean) x will be 1 for b:=f()
		 * f(x out boolean) x will be 1
		 * 
		 * f(p,x boolean)
		 * b:=f(p,x boolean) x will be 2
		 * 
		 * 
		 * f(x out boolean, y boolean)
		 * f(p,x out boolean, y boolean) x will be 2, y will be 3
		 */
		if (parameters.isIn()){
			// Copied so the caller's position is left unchanged.
			parameters=parameters.copy();
			// The number placeholder sits after the offset and size, e.g. offset 1 and size 1 give
			// position 2.
			parameters.setI(parameters.getOutOffset()+parameters.getSize());
		}
		
		return parameters;
	}
	
	
	
	@Override
	protected void registerOut(BinderParameters parameters) throws Exception{
		
		super.registerOut(getShiftedParams(parameters));
	}



}
