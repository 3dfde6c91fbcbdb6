/*
 * Maps the executeUpdateByID tag to a definition whose bean class is the update-by-ID executor.
 * This parser reads no tag-specific attributes or elements of its own.
 */
package ua.com.calvanor.commons.sqldb.impl.spring;

import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.xml.ParserContext;
import org.w3c.dom.Element;

import ua.com.calvanor.commons.sqldb.impl.executors.ExecuteUpdateByIDQueryExecutor;

public class ExecuteUpdateByIDParser extends AbstractQueryParser {
	
	public static final String TAG_NAME = "executeUpdateByID";
	
	private static final Class<?> QUERY__DEFAULT_CLASS = ExecuteUpdateByIDQueryExecutor.class;

	public ExecuteUpdateByIDParser() {
		super(QUERY__DEFAULT_CLASS);
	}
	
	/**
	 * The body is empty, so this tag contributes no properties beyond what the superclass handles.
	 */
	@Override
	protected void parseQueryAttributesAndElements(Element element, ParserContext parserContext, BeanDefinitionBuilder definition) {
	}
		
}
