/*
 * Parses the selectHierarchy tag by extending list-select parsing. The superclass first reads its
 * own attributes into the bean definition, then this class adds four hierarchy settings read from
 * the element. The default bean class is SelectHierarchyQueryExecutor, and the protected
 * constructor lets a subclass substitute another executor class while keeping the same attribute
 * handling.
 */
package ua.com.calvanor.commons.sqldb.impl.spring;

import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.xml.ParserContext;
import org.w3c.dom.Element;

import ua.com.calvanor.commons.spring.BeanDefinitionParserUtils;
import ua.com.calvanor.commons.sqldb.impl.executors.SelectHierarchyQueryExecutor;

public class SelectHierarchyParser extends SelectListParser {
	public static final String TAG_NAME = "selectHierarchy";
	/*set of parameters to manage hierarchy*/
	public static final String ATTRIBUTE__HIERARCHY_KEY_COLUMNS = "hierarchyKeyColumns";
	public static final String ATTRIBUTE__HIERARCHY_PARENT_COLUMNS = "hierarchyParentColumns";
	public static final String ATTRIBUTE__CHILD_PROPERTY_NAME = "childPropertyName";
	public static final String ATTRIBUTE__CHILD_COLLECTION_CLASS_NAME = "childCollectionClassName";
	
	public static final String PROPERTY__HIERARCHY_KEY_COLUMNS = "hierarchyKeyColumnsString";
	public static final String PROPERTY__HIERARCHY_PARENT_COLUMNS = "hierarchyParentColumnsString";
	
	private static final Class<?> QUERY__DEFAULT_CLASS = SelectHierarchyQueryExecutor.class;
	
	public SelectHierarchyParser() {
		super(QUERY__DEFAULT_CLASS);
	}

	/**
	 * Subclasses pass their own executor class here, and it reaches SelectListParser unchanged.
	 */
	protected SelectHierarchyParser(Class<?> clazz) {
		super(clazz);
	}
	
	protected void parseQueryAttributesAndElements(final Element element, final ParserContext parserContext, final BeanDefinitionBuilder definition) {
		super.parseQueryAttributesAndElements(element, parserContext, definition);
		
		// The key and parent column attributes are passed with an explicit property name, so they
		// target the properties ending in String rather than properties named after the
		// attributes. The next two calls use the attribute name as the property name.
		BeanDefinitionParserUtils.addPropertyValueFromAttributeIfExists(element, ATTRIBUTE__HIERARCHY_KEY_COLUMNS, definition, PROPERTY__HIERARCHY_KEY_COLUMNS);
		BeanDefinitionParserUtils.addPropertyValueFromAttributeIfExists(element, ATTRIBUTE__HIERARCHY_PARENT_COLUMNS, definition, PROPERTY__HIERARCHY_PARENT_COLUMNS);
		BeanDefinitionParserUtils.addPropertyValueFromAttributeIfExists(element, ATTRIBUTE__CHILD_PROPERTY_NAME, definition);
		BeanDefinitionParserUtils.addPropertyValueFromAttributeIfExists(element, ATTRIBUTE__CHILD_COLLECTION_CLASS_NAME, definition);
	}
	
}
