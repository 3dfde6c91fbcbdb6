/*
 * Parses the selectSimpleListDynamicQuery tag into a bean definition for
 * DynamicQueryTemplateSimpleSelectForListQueryExecutor. It reads every attribute
 * SelectSimpleListParser handles, plus the same scriptEngine and afterQueryTemplateParsing
 * attributes that the object variant of the dynamic query tag reads.
 */
package ua.com.calvanor.commons.sqldb.impl.spring;

import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.xml.ParserContext;
import org.w3c.dom.Element;

import ua.com.calvanor.commons.spring.BeanDefinitionParserUtils;
import ua.com.calvanor.commons.sqldb.impl.executors.DynamicQueryTemplateSimpleSelectForListQueryExecutor;

public class SelectSimpleListDynamicQueryParser extends SelectSimpleListParser {
	public static final String TAG_NAME = "selectSimpleListDynamicQuery";
	public static final String ATTRIBUTE__SCRIPT_ENGINE = "scriptEngine";
	public static final String ATTRIBUTE__AFTER_QUERY_TEMPLATE_PARSING = "afterQueryTemplateParsing";
	
	private static final Class<?> QUERY__DEFAULT_CLASS = DynamicQueryTemplateSimpleSelectForListQueryExecutor.class;
	
	public SelectSimpleListDynamicQueryParser() {
		super(QUERY__DEFAULT_CLASS);
	}
	
	protected void parseQueryAttributesAndElements(final Element element, final ParserContext parserContext, final BeanDefinitionBuilder definition) {
		// Super runs first, so the collection and simple-object settings are in place before the
		// two template attributes are added under their own names.
		super.parseQueryAttributesAndElements(element, parserContext, definition);
		
		BeanDefinitionParserUtils.addPropertyValueFromAttributeIfExists(element, ATTRIBUTE__SCRIPT_ENGINE, definition);
		BeanDefinitionParserUtils.addPropertyValueFromAttributeIfExists(element, ATTRIBUTE__AFTER_QUERY_TEMPLATE_PARSING, definition);
	}
}
