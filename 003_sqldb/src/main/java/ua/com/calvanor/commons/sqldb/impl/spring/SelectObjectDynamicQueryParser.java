/*
 * Parses the selectObjectDynamicQuery tag into a bean definition that defaults to
 * DynamicQueryTemplateSelectForObjectQueryExecutor. It reads everything SelectObjectParser reads,
 * plus the scriptEngine and afterQueryTemplateParsing attributes. Subclasses can supply a
 * different executor class through the protected constructor.
 */
package ua.com.calvanor.commons.sqldb.impl.spring;

import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.xml.ParserContext;
import org.w3c.dom.Element;

import ua.com.calvanor.commons.spring.BeanDefinitionParserUtils;
import ua.com.calvanor.commons.sqldb.impl.executors.DynamicQueryTemplateSelectForObjectQueryExecutor;

public class SelectObjectDynamicQueryParser extends SelectObjectParser {
	public static final String TAG_NAME = "selectObjectDynamicQuery";
	public static final String ATTRIBUTE__SCRIPT_ENGINE = "scriptEngine";
	public static final String ATTRIBUTE__AFTER_QUERY_TEMPLATE_PARSING = "afterQueryTemplateParsing";
	
	private static final Class<?> QUERY__DEFAULT_CLASS = DynamicQueryTemplateSelectForObjectQueryExecutor.class;
	
	public SelectObjectDynamicQueryParser() {
		super(QUERY__DEFAULT_CLASS);
	}

	protected SelectObjectDynamicQueryParser(Class<?> clazz) {
		super(clazz);
	}
	
	protected void parseQueryAttributesAndElements(final Element element, final ParserContext parserContext, final BeanDefinitionBuilder definition) {
		// Calling super first keeps the object-mapping and column attributes; the two
		// dynamic-template attributes are added afterwards, each under a property with the same
		// name as its attribute.
		super.parseQueryAttributesAndElements(element, parserContext, definition);
		
		BeanDefinitionParserUtils.addPropertyValueFromAttributeIfExists(element, ATTRIBUTE__SCRIPT_ENGINE, definition);
		BeanDefinitionParserUtils.addPropertyValueFromAttributeIfExists(element, ATTRIBUTE__AFTER_QUERY_TEMPLATE_PARSING, definition);
	}
}
