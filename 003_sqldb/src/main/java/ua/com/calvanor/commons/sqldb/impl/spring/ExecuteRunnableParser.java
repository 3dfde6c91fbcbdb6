/*
 * Maps the executeRunnable tag to a bean definition that always uses the
 * RunnableExecuteQueryExecutor class. Its only setting is the "runnable" attribute, added as a
 * bean reference property. There is no "class" override, relation list or property element
 * handling here.
 */
package ua.com.calvanor.commons.sqldb.impl.spring;

import org.springframework.beans.factory.support.AbstractBeanDefinition;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.xml.ParserContext;
import org.w3c.dom.Element;

import ua.com.calvanor.commons.spring.BeanDefinitionParserUtils;
import ua.com.calvanor.commons.sqldb.impl.executors.RunnableExecuteQueryExecutor;

public class ExecuteRunnableParser extends AbstractTagParser {
	
	public static final String TAG_NAME = "executeRunnable";
	
	public static final String ATTRIBUTE__RUNNABLE = "runnable";

	@Override
	protected AbstractBeanDefinition parseInternal(Element element, ParserContext parserContext) {
		BeanDefinitionBuilder definition = BeanDefinitionBuilder.genericBeanDefinition(RunnableExecuteQueryExecutor.class);
		
		// With no "runnable" attribute, the definition carries no properties at all.
		BeanDefinitionParserUtils.addPropertyRefFromAttributeIfExists(element, ATTRIBUTE__RUNNABLE, definition);
		
		return definition.getBeanDefinition();
	}
	
}
