/*
 * Turns a selectCurrentTimestamp tag into a bean definition of class
 * CurrentTimestampGeneratorQueryExecutor. The element and parser context are ignored, so no
 * attribute on the tag changes the definition.
 */
package ua.com.calvanor.commons.sqldb.impl.spring;

import org.springframework.beans.factory.support.AbstractBeanDefinition;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.xml.ParserContext;
import org.w3c.dom.Element;

import ua.com.calvanor.commons.sqldb.impl.executors.CurrentTimestampGeneratorQueryExecutor;

public class SelectCurrentTimestampParser extends AbstractTagParser {
	public static final String TAG_NAME = "selectCurrentTimestamp";
	
	@Override
	protected AbstractBeanDefinition parseInternal(Element element, ParserContext parserContext) {
		return BeanDefinitionBuilder.genericBeanDefinition(CurrentTimestampGeneratorQueryExecutor.class).getBeanDefinition();
	}
	
}
