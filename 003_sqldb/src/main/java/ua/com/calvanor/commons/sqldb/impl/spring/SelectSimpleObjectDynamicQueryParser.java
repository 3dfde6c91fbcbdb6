/*
 * Builds the Spring bean definition for the selectSimpleObjectDynamicQuery XML tag. It reuses the
 * parent parser's handling of simple object selects and adds two optional attributes, scriptEngine
 * and afterQueryTemplateParsing. By default the bean class is
 * DynamicQueryTemplateSimpleSelectForObjectQueryExecutor, and a subclass can pass a different
 * class through the protected constructor.
 */
package ua.com.calvanor.commons.sqldb.impl.spring;

import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.xml.ParserContext;
import org.w3c.dom.Element;

import ua.com.calvanor.commons.spring.BeanDefinitionParserUtils;
import ua.com.calvanor.commons.sqldb.impl.executors.DynamicQueryTemplateSimpleSelectForObjectQueryExecutor;

public class SelectSimpleObjectDynamicQueryParser extends SelectSimpleObjectParser {

    public static final String TAG_NAME = "selectSimpleObjectDynamicQuery";
    public static final String ATTRIBUTE__SCRIPT_ENGINE = "scriptEngine";
    public static final String ATTRIBUTE__AFTER_QUERY_TEMPLATE_PARSING = "afterQueryTemplateParsing";

    private static final Class<?> QUERY__DEFAULT_CLASS = DynamicQueryTemplateSimpleSelectForObjectQueryExecutor.class;

    public SelectSimpleObjectDynamicQueryParser() {
        super(QUERY__DEFAULT_CLASS);
    }

    /**
     * Lets subclasses keep this tag's extra attribute handling while choosing their own executor
     * class.
     */
    protected SelectSimpleObjectDynamicQueryParser(Class<?> clazz) {
        super(clazz);
    }

    @Override
    protected void parseQueryAttributesAndElements(Element element, ParserContext parserContext, BeanDefinitionBuilder definition) {
        // The parent's attributes and elements are added to the definition first, then the two
        // dynamic-query attributes; each of these is added only if the element carries it.
        super.parseQueryAttributesAndElements(element, parserContext, definition);
        BeanDefinitionParserUtils.addPropertyValueFromAttributeIfExists(element, ATTRIBUTE__SCRIPT_ENGINE, definition);
        BeanDefinitionParserUtils.addPropertyValueFromAttributeIfExists(element, ATTRIBUTE__AFTER_QUERY_TEMPLATE_PARSING, definition);
    }

}
