/*
 * Maps the execute tag to a definition whose bean class is the general query executor. This parser
 * reads no tag-specific attributes or elements.
 */
package ua.com.calvanor.commons.sqldb.impl.spring;

import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.xml.ParserContext;
import org.w3c.dom.Element;

import ua.com.calvanor.commons.sqldb.impl.executors.ExecuteQueryExecutor;

public class ExecuteParser extends AbstractQueryParser {

	public static final String TAG_NAME = "execute";
	
	private static final Class<?> QUERY__DEFAULT_CLASS = ExecuteQueryExecutor.class;
	
	public ExecuteParser() {
		super(QUERY__DEFAULT_CLASS);
	}
	
	/**
	 * The body is empty, so this tag contributes no properties beyond what the superclass handles.
	 */
	@Override
	protected void parseQueryAttributesAndElements(Element element, ParserContext parserContext, BeanDefinitionBuilder definition) {
	}
	
}
