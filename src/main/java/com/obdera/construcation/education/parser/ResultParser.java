package com.obdera.construcation.education.parser;

/**
 * result解析器基类
 * 
 * @param <T>
 */
public abstract class ResultParser<T> {

	/**
	 * 解析result
	 * 
	 * @param result
	 */
	public abstract T parse(Object result) throws Exception;

}
