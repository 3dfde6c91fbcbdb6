/*
 * Parses the createView tag into a definition of the view executor. It builds on the select-object
 * parsing of its superclass, then adds the view name and four boolean switches taken from the tag.
 */
package ua.com.calvanor.commons.sqldb.impl.spring;

import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.xml.ParserContext;
import org.w3c.dom.Element;

import ua.com.calvanor.commons.spring.BeanDefinitionParserUtils;
import ua.com.calvanor.commons.sqldb.impl.executors.CreateViewExecutor;

public class CreateViewParser extends SelectObjectParser {
	
	public static final String TAG_NAME = "createView";
	
	public static final String ATTRIBUTE__VIEW_NAME = "viewName";
	public static final String ATTRIBUTE__CREATE_OR_REPLACE = "createOrReplace";
	public static final String ATTRIBUTE__TEMPORARY = "temporary";
	public static final String ATTRIBUTE__DROP_BEFORE_CREATE = "dropBeforeCreate";
	public static final String ATTRIBUTE__DROP_BY_CASCADE = "dropByCascade";
	
	private static final Class<?> QUERY__DEFAULT_CLASS = CreateViewExecutor.class;
	
	public CreateViewParser() {
		super(QUERY__DEFAULT_CLASS);
	}
	
	@Override
	protected BeanDefinitionBuilder createRootBeanDefinition(Element element, Class<?> beanClass) {
		BeanDefinitionBuilder definition = super.createRootBeanDefinition(element, beanClass);
		
		// This overrides the lazy flag set by the base. The eager singleton is built, and its
		// createView init method run, when the context instantiates its non-lazy singletons, not
		// on first lookup.
		definition.setLazyInit(false);
		definition.setInitMethodName("createView");
		
		return definition;
	}
	
	@Override
	protected void parseQueryAttributesAndElements(Element element, ParserContext parserContext, BeanDefinitionBuilder definition) {
		// Superclass properties are added first, then the view-specific ones.
		super.parseQueryAttributesAndElements(element, parserContext, definition);
		
		BeanDefinitionParserUtils.addPropertyValueFromAttributeIfExists(element, ATTRIBUTE__VIEW_NAME, definition);
		
		// Each switch is set only when its attribute is present, so an absent one leaves the
		// executor's own default in place. A present value other than "true" in any case becomes
		// false; for example "yes" gives false.
		if(element.hasAttribute(ATTRIBUTE__CREATE_OR_REPLACE)) {
			definition.addPropertyValue("createOrReplace", Boolean.valueOf(element.getAttribute(ATTRIBUTE__CREATE_OR_REPLACE)));
		}
		
		if(element.hasAttribute(ATTRIBUTE__TEMPORARY)) {
			definition.addPropertyValue("temporary", Boolean.valueOf(element.getAttribute(ATTRIBUTE__TEMPORARY)));
		}
		
		if(element.hasAttribute(ATTRIBUTE__DROP_BEFORE_CREATE)) {
			definition.addPropertyValue("dropBeforeCreate", Boolean.valueOf(element.getAttribute(ATTRIBUTE__DROP_BEFORE_CREATE)));
		}
		
		if(element.hasAttribute(ATTRIBUTE__DROP_BY_CASCADE)) {
			definition.addPropertyValue("dropByCascade", Boolean.valueOf(element.getAttribute(ATTRIBUTE__DROP_BY_CASCADE)));
		}
	}

}
