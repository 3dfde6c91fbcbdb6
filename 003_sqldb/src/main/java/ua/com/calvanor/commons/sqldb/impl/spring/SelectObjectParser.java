/*
 * Parses the selectObject tag into a bean definition that defaults to
 * SelectForObjectQueryExecutor, adding column-mapping attributes on top of what
 * SelectSimpleObjectParser reads. Subclasses reuse this through the protected constructor and by
 * calling super from their own parseQueryAttributesAndElements.
 */
package ua.com.calvanor.commons.sqldb.impl.spring;

import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.xml.ParserContext;
import org.w3c.dom.Element;

import ua.com.calvanor.commons.spring.BeanDefinitionParserUtils;
import ua.com.calvanor.commons.sqldb.impl.executors.SelectForObjectQueryExecutor;

public class SelectObjectParser extends SelectSimpleObjectParser {
	public static final String TAG_NAME = "selectObject";
	public static final String ATTRIBUTE__IGNORE_UNKNOWN_COLUMNS = "ignoreUnknownColumns";
	public static final String ATTRIBUTE__USE_UNKNOWN_COLUMNS = "useUnknownColumns";
	public static final String ATTRIBUTE__EXCLUDE_COLUMNS = "excludeColumns";
	public static final String ATTRIBUTE__PREPEND_ALIAS_IN_COLUMN_NAME = "prependAliasInColumnName";
	public static final String PROPERTY__EXCLUDE_COLUMNS = "excludeColumnsString";
	
	private static final Class<?> QUERY__DEFAULT_CLASS = SelectForObjectQueryExecutor.class;
	
	public SelectObjectParser() {
		super(QUERY__DEFAULT_CLASS);
	}

	protected SelectObjectParser(Class<?> clazz) {
		super(clazz);
	}
	
	protected void parseQueryAttributesAndElements(final Element element, final ParserContext parserContext, final BeanDefinitionBuilder definition) {
		super.parseQueryAttributesAndElements(element, parserContext, definition); /*we want to have as many features as simple query can have*/
		
		BeanDefinitionParserUtils.addPropertyValueFromAttributeIfExists(element, ATTRIBUTE__IGNORE_UNKNOWN_COLUMNS,definition);
		BeanDefinitionParserUtils.addPropertyValueFromAttributeIfExists(element, ATTRIBUTE__USE_UNKNOWN_COLUMNS,definition);
		// excludeColumns is routed to the excludeColumnsString property, unlike the two attributes
		// above, which keep their attribute names as property names.
		BeanDefinitionParserUtils.addPropertyValueFromAttributeIfExists(element, ATTRIBUTE__EXCLUDE_COLUMNS,definition, PROPERTY__EXCLUDE_COLUMNS);
		// The property is set only when the attribute is present, converted with Boolean.valueOf.
		// So "true" or "TRUE" gives true, while "yes", "1" or an empty value gives false; when the
		// attribute is absent, the property is left unset.
		if(element.hasAttribute(ATTRIBUTE__PREPEND_ALIAS_IN_COLUMN_NAME)) {
			definition.addPropertyValue(ATTRIBUTE__PREPEND_ALIAS_IN_COLUMN_NAME, Boolean.valueOf(element.getAttribute(ATTRIBUTE__PREPEND_ALIAS_IN_COLUMN_NAME)));
		}
	}
}
