/*
 * Shared base for this package's tag parsers: it builds a root bean definition from a tag's parent
 * and abstract attributes, and hands nested property elements to the shared parser utility.
 */
package ua.com.calvanor.commons.sqldb.impl.spring;

import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.xml.AbstractBeanDefinitionParser;
import org.springframework.beans.factory.xml.ParserContext;
import org.w3c.dom.Element;

import ua.com.calvanor.commons.spring.BeanDefinitionParserUtils;

public abstract class AbstractTagParser extends AbstractBeanDefinitionParser {
	
	public static final String ATTRIBUTE__PARENT = "parent";
	public static final String ATTRIBUTE__ABSTRACT = "abstract";
	
	protected BeanDefinitionBuilder createRootBeanDefinition(Element element, Class<?> beanClass) {
		BeanDefinitionBuilder definition = BeanDefinitionParserUtils.createBeanDefinition(
				beanClass, element.getAttribute(ATTRIBUTE__PARENT));
		
		// Definitions start as lazily created singletons; a subclass may change lazy init
		// afterwards, as the view parser does.
		definition.setScope(BeanDefinition.SCOPE_SINGLETON);
		definition.setLazyInit(true);
		// Boolean.valueOf gives true only for "true" in any case; an absent attribute makes DOM
		// getAttribute return an empty string, so the definition is then not abstract.
		definition.setAbstract(Boolean.valueOf(element.getAttribute(ATTRIBUTE__ABSTRACT)));
		
		return definition;
	}
	
	protected void parsePropertyElements(Element element, ParserContext parserContext, BeanDefinition beanDefinition) {
		BeanDefinitionParserUtils.parsePropertyElements(element, parserContext, beanDefinition, true);
	}

}
