/*
 * Maps the selectUUID XML tag to a bean definition for UUIDGeneratorQueryExecutor, with no
 * properties set.
 */
package ua.com.calvanor.commons.sqldb.impl.spring;

import org.springframework.beans.factory.support.AbstractBeanDefinition;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.xml.ParserContext;
import org.w3c.dom.Element;

import ua.com.calvanor.commons.sqldb.impl.executors.UUIDGeneratorQueryExecutor;

public class SelectUUIDParser extends AbstractTagParser {

    public static final String TAG_NAME = "selectUUID";

    @Override
    protected AbstractBeanDefinition parseInternal(Element element, ParserContext parserContext) {
        return BeanDefinitionBuilder.genericBeanDefinition(UUIDGeneratorQueryExecutor.class).getBeanDefinition();
    }

}
