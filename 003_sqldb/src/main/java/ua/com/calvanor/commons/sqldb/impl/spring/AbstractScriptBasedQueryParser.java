/*
 * Turns a script-based query tag into a bean definition for the executor class that the subclass
 * passes to the constructor, carrying over the script engine attribute and the script element when
 * the tag has them.
 */
package ua.com.calvanor.commons.sqldb.impl.spring;

import org.springframework.beans.factory.support.AbstractBeanDefinition;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.xml.ParserContext;
import org.w3c.dom.Element;

import ua.com.calvanor.commons.spring.BeanDefinitionParserUtils;

public abstract class AbstractScriptBasedQueryParser extends AbstractTagParser {

	public static final String ATTRIBUTE__SCRIPT_ENGINE = "scriptEngine";
	public static final String ELEMENT__SCRIPT = "script";
	
	/**
	 * Bean class of every definition this parser builds, fixed per subclass through the
	 * constructor.
	 */
	private Class<?> executorClass;
	
	protected AbstractScriptBasedQueryParser(Class<?> executorClass) {
		this.executorClass = executorClass;
	}

	@Override
	protected AbstractBeanDefinition parseInternal(Element element, ParserContext parserContext) {
		BeanDefinitionBuilder definition = BeanDefinitionBuilder.genericBeanDefinition(executorClass);
		
		// Each value is added only if the tag has it, so a missing attribute or element leaves
		// that property unset rather than empty.
		BeanDefinitionParserUtils.addPropertyValueFromAttributeIfExists(element, ATTRIBUTE__SCRIPT_ENGINE, definition);
		BeanDefinitionParserUtils.addPropertyValueFromElementIfExists(element, ELEMENT__SCRIPT, definition);
		
		return definition.getBeanDefinition();
	}

}
