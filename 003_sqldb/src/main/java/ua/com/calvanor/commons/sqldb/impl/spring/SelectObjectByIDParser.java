/*
 * Parses the selectObjectByID tag into a SelectForObjectByIDQueryExecutor definition.
 */
package ua.com.calvanor.commons.sqldb.impl.spring;

import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.xml.ParserContext;
import org.w3c.dom.Element;

import ua.com.calvanor.commons.sqldb.impl.executors.SelectForObjectByIDQueryExecutor;

public class SelectObjectByIDParser extends SelectObjectParser {
	public static final String TAG_NAME = "selectObjectByID";
	
	private static final Class<?> QUERY__DEFAULT_CLASS = SelectForObjectByIDQueryExecutor.class;
	
	public SelectObjectByIDParser() {
		super(QUERY__DEFAULT_CLASS);
	}

	@Override
	protected void parseQueryAttributesAndElements(Element element,
			ParserContext parserContext, BeanDefinitionBuilder definition) {
		// Without a super call, only the result producer is configured. The first non-blank of
		// resultObjectFactory, returnObject and returnClass wins; the first two become bean
		// references, and returnClass becomes a plain class-name string.
		SQLDBTagsParserUtils.parseResultProducerAttributes(element, definition);
	}
}
