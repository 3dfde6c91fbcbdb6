/*
 * Maps the executeInsert tag to a definition whose bean class is the insert executor. This parser
 * reads no tag-specific attributes or elements of its own.
 */
package ua.com.calvanor.commons.sqldb.impl.spring;

import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.xml.ParserContext;
import org.w3c.dom.Element;

import ua.com.calvanor.commons.sqldb.impl.executors.ExecuteInsertQueryExecutor;

public class ExecuteInsertParser extends AbstractQueryParser {

	public static final String TAG_NAME = "executeInsert";
	
	private static final Class<?> QUERY__DEFAULT_CLASS = ExecuteInsertQueryExecutor.class;
	
	public ExecuteInsertParser() {
		super(QUERY__DEFAULT_CLASS);
	}
	
	/**
	 * The body is empty, so this tag contributes no properties beyond what the superclass handles.
	 */
	@Override
	protected void parseQueryAttributesAndElements(Element element, ParserContext parserContext, BeanDefinitionBuilder definition) {
	}
		
}
