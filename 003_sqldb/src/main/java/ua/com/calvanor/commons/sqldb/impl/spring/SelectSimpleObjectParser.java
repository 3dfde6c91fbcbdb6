/*
 * Turns a Spring XML custom element into a bean definition for a query executor, by default
 * SimpleSelectForObjectQueryExecutor, while the protected constructor lets subclasses build
 * another class. The hook overridden here reads result-producer attributes and then gathers nested
 * join declarations into one managed list that becomes the joinDescriptors property.
 */
package ua.com.calvanor.commons.sqldb.impl.spring;

import java.util.List;

import org.springframework.beans.factory.BeanDefinitionStoreException;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.support.ManagedList;
import org.springframework.beans.factory.xml.ParserContext;
import org.springframework.util.xml.DomUtils;
import org.w3c.dom.Element;

import ua.com.calvanor.commons.sqldb.impl.executors.SimpleSelectForObjectQueryExecutor;

public class SelectSimpleObjectParser extends AbstractQueryParser {

    public static final String TAG_NAME = "selectSimpleObject";
    public static final String ATTRIBUTE__MERGE_PARENT_JOINS = "mergeParentJoins";
    public static final String PROPERTY__JOINS = "joinDescriptors";

    private static final Class<?> QUERY__DEFAULT_CLASS = SimpleSelectForObjectQueryExecutor.class;

    public SelectSimpleObjectParser() {
        super(QUERY__DEFAULT_CLASS);
    }

    protected SelectSimpleObjectParser(Class<?> clazz) {
        super(clazz);
    }

    @Override
    protected void parseQueryAttributesAndElements(Element element, ParserContext parserContext, BeanDefinitionBuilder definition) {
        SQLDBTagsParserUtils.parseResultProducerAttributes(element, definition);
        parseJoinDescriptors(element, parserContext, definition);
    }

    /**
     * Plain "join" children are parsed first and "joinTable" children after, so a table-type join
     * always sits at the end of the list.
     */
    private void parseJoinDescriptors(Element rootElement, ParserContext parserContext, BeanDefinitionBuilder definition) {
        // Any value other than a case-insensitive "true" gives false, so merging with the parent
        // definition's joins is off unless asked for.
        boolean mergeParentJoins = Boolean.valueOf(rootElement.getAttribute(ATTRIBUTE__MERGE_PARENT_JOINS));
        ManagedList<BeanDefinition> joins = null;
        List<Element> joinElements = DomUtils.getChildElementsByTagName(rootElement, "join");
        if ((joinElements != null) && (joinElements.size() > 0)) {
            joins = new ManagedList<BeanDefinition>(joinElements.size());
            joins.setMergeEnabled(mergeParentJoins);
            for (Element joinElement : joinElements) {
                // Each child is handed back to the parser delegate with this query's bean
                // definition as the containing bean, and the results keep document order.
                joins.add(parserContext.getDelegate().parseCustomElement(joinElement, definition.getBeanDefinition()));
            }
        }
        joinElements = DomUtils.getChildElementsByTagName(rootElement, "joinTable");
        if ((joinElements != null) && (joinElements.size() > 0)) {
            // Two or more "joinTable" elements fail the whole parse with a
            // BeanDefinitionStoreException instead of keeping one of them.
            if (joinElements.size() > 1) {
                throw new BeanDefinitionStoreException("Query can not use more that one table-type join declaration, but found " + joinElements.size() + ".");
            }
            // The list is created here only when no plain "join" was found, so both kinds end up
            // in the same list.
            if (joins == null) {
                joins = new ManagedList<BeanDefinition>(joinElements.size());
                joins.setMergeEnabled(mergeParentJoins);
            }
            for (Element joinElement : joinElements) {
                joins.add(parserContext.getDelegate().parseCustomElement(joinElement, definition.getBeanDefinition()));
            }
        }
        // With no join children the property is never set at all, not even as an empty list.
        if (joins != null) {
            definition.addPropertyValue(PROPERTY__JOINS, joins);
        }
    }

}
