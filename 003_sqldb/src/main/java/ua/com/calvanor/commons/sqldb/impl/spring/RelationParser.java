/*
 * Turns a relation XML element into a Spring bean definition. The bean class comes from the
 * optional class attribute, or else from the default relation implementation. Attributes and a
 * condition child become properties, and at most one query-executor child becomes the
 * queryExecutor property. Query children are looked up one tag name at a time in a fixed order,
 * and each lookup passes its result to the next, so a second executor among the listed tags is
 * rejected. Any property child elements are parsed last.
 */
package ua.com.calvanor.commons.sqldb.impl.spring;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.BeanDefinitionStoreException;
import org.springframework.beans.factory.config.BeanReference;
import org.springframework.beans.factory.config.RuntimeBeanReference;
import org.springframework.beans.factory.support.AbstractBeanDefinition;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.xml.ParserContext;
import org.springframework.util.xml.DomUtils;
import org.w3c.dom.Element;

import ua.com.calvanor.commons.spring.BeanDefinitionParserUtils;
import ua.com.calvanor.commons.sqldb.impl.DefaultQueryExecutorRelationImpl;

public class RelationParser extends AbstractTagParser{
	public static final String TAG_NAME = "relation";
	/**
	 * Used whenever the class attribute is absent or blank.
	 */
	private static final Class<?> DEFAULT_CLASS = DefaultQueryExecutorRelationImpl.class;
	
	public static final String ATTRIBUTE__CLASS = "class";
	public static final String ATTRIBUTE__RELATION_TYPE = "relationType";
	public static final String ATTRIBUTE__PROPERTY_NAME = "propertyName";
	public static final String ATTRIBUTE__EXECUTE_IF_EMPTY = "executeIfEmpty";
	public static final String ATTRIBUTE__SCRIPT_ENGINE = "scriptEngine";
	public static final String ATTRIBUTE__QUERY_EXECUTOR = "queryExecutor";
	
	public static final String ELEMENT__CONDITION = "condition";
	
	/**
	 * Same string as ATTRIBUTE__QUERY_EXECUTOR, so the attribute and a query child element both
	 * set one property name.
	 */
	public static final String PROPERTY__QUERY_EXECUTOR = "queryExecutor";

	@Override
	protected AbstractBeanDefinition parseInternal(Element element,
			ParserContext parserContext) {
		BeanDefinitionBuilder definition = createBeanDefinition(element);
		
		BeanDefinitionParserUtils.addPropertyValueFromAttributeIfExists(element, ATTRIBUTE__RELATION_TYPE, definition);
		BeanDefinitionParserUtils.addPropertyValueFromAttributeIfExists(element, ATTRIBUTE__PROPERTY_NAME, definition);
		BeanDefinitionParserUtils.addPropertyValueFromAttributeIfExists(element, ATTRIBUTE__EXECUTE_IF_EMPTY, definition);
		BeanDefinitionParserUtils.addPropertyValueFromAttributeIfExists(element, ATTRIBUTE__SCRIPT_ENGINE, definition);
		BeanDefinitionParserUtils.addPropertyRefFromAttributeIfExists(element, ATTRIBUTE__QUERY_EXECUTOR, definition);
		
		// The condition is read from a child element rather than from an attribute.
		BeanDefinitionParserUtils.addPropertyValueFromElementIfExists(element, ELEMENT__CONDITION, definition);
		
		//query executor
		parseQueryExecutor(element, parserContext, definition);
		
		//other properties
		BeanDefinitionParserUtils.parsePropertyElements(element, parserContext, definition.getBeanDefinition());
		
		return definition.getBeanDefinition();
	}
	
	/**
	 * Builds the definition for the class named in the class attribute, or for DEFAULT_CLASS when
	 * that attribute is empty or whitespace.
	 */
	private BeanDefinitionBuilder createBeanDefinition(Element element) {
		Class<?> clazz = DEFAULT_CLASS;
		String className = element.getAttribute(ATTRIBUTE__CLASS);
		// DOM getAttribute gives no text for a missing attribute, so isBlank handles both the
		// absent and the whitespace-only case.
		if(!StringUtils.isBlank(className)) {
			try {
				// Trimming lets class=" a.b.MyRelation " load a.b.MyRelation.
				clazz = Class.forName(className.trim());
			} catch (ClassNotFoundException ex) {
				// Wrapping in BeanDefinitionStoreException makes an unknown class fail the context
				// load as a configuration error.
				throw new BeanDefinitionStoreException("Error of searching query class with name '" + className + "'.", ex);
			}
		}
		
		return BeanDefinitionBuilder.genericBeanDefinition(clazz);
	}
	
	/**
	 * Each call receives the query found so far. For example, if selectList and ref children are
	 * both present, selectList is found first and the ref lookup then throws. The order decides
	 * only which tag is found first.
	 */
	private void parseQueryExecutor(Element element, ParserContext parserContext, BeanDefinitionBuilder definition) {
		Object query = parseQueryElement(element, parserContext, definition, QueryParser.TAG_NAME, null);
		query = parseQueryElement(element, parserContext, definition, ExecuteParser.TAG_NAME, query);
		query = parseQueryElement(element, parserContext, definition, ExecuteInsertParser.TAG_NAME, query);
		query = parseQueryElement(element, parserContext, definition, ExecuteUpdateByIDParser.TAG_NAME, query);
		query = parseQueryElement(element, parserContext, definition, ExecuteDeleteByIDParser.TAG_NAME, query);
		query = parseQueryElement(element, parserContext, definition, ExecuteDeleteParser.TAG_NAME, query);
		query = parseQueryElement(element, parserContext, definition, SelectSimpleObjectParser.TAG_NAME, query);
		query = parseQueryElement(element, parserContext, definition, SelectSimpleObjectDynamicQueryParser.TAG_NAME, query);
		query = parseQueryElement(element, parserContext, definition, SelectObjectParser.TAG_NAME, query);
		query = parseQueryElement(element, parserContext, definition, SelectObjectDynamicQueryParser.TAG_NAME, query);
		query = parseQueryElement(element, parserContext, definition, SelectSimpleListParser.TAG_NAME, query);
		query = parseQueryElement(element, parserContext, definition, SelectSimpleListDynamicQueryParser.TAG_NAME, query);
		query = parseQueryElement(element, parserContext, definition, SelectListParser.TAG_NAME, query);
		query = parseQueryElement(element, parserContext, definition, SelectListDynamicQueryParser.TAG_NAME, query);
		query = parseQueryElement(element, parserContext, definition, SelectHierarchyParser.TAG_NAME, query);
		query = parseQueryElement(element, parserContext, definition, NullQueryParser.TAG_NAME, query);
		query = parseQueryElement(element, parserContext, definition, SelectUUIDParser.TAG_NAME, query);
		query = parseQueryElement(element, parserContext, definition, SelectCurrentTimestampParser.TAG_NAME, query);
		query = parseQueryElement(element, parserContext, definition, SelectObjectScriptParser.TAG_NAME, query);
		query = parseQueryElement(element, parserContext, definition, ExecuteRunnableParser.TAG_NAME, query);
		query = parseQueryElement(element, parserContext, definition, ExecuteScriptParser.TAG_NAME, query);
		query = parseQueryElement(element, parserContext, definition, "bean", query);
		query = parseQueryElement(element, parserContext, definition, "ref", query);
	}
	
	/**
	 * Returns existingQuery unchanged when no child has queryTagName, or else the newly parsed
	 * query, which is also stored as the queryExecutor property.
	 */
	private Object parseQueryElement(
			Element rootElement, ParserContext parserContext, BeanDefinitionBuilder definition, final String queryTagName, Object existingQuery) {
		// Only direct children of the relation element are matched, not deeper descendants.
		List<Element> tags = DomUtils.getChildElementsByTagName(rootElement, queryTagName);
		if(tags != null && ! tags.isEmpty()) {
			// Throws if an earlier tag already produced a query, or if this tag appears twice.
			if(existingQuery != null || tags.size() > 1) {
				throw new BeanDefinitionStoreException("You can use only one query executor tag inside "+RelationParser.TAG_NAME+" element, but found more that one query descriptor.");
			}
			if("bean".equals(queryTagName)) { //it is a bean
				// An inner bean is parsed with the relation definition as its containing bean, and
				// the bare definition is taken from the returned holder.
				existingQuery = parserContext.getDelegate().parseBeanDefinitionElement(tags.get(0), definition.getBeanDefinition()).getBeanDefinition();
			} else if ("ref".equals(queryTagName)) {
				BeanReference ref = (BeanReference) parserContext.getDelegate().parseIdRefElement(tags.get(0));
				// The parsed reference is rewrapped as a RuntimeBeanReference, so the property
				// resolves to the named bean itself.
				existingQuery = new RuntimeBeanReference(ref.getBeanName());
			} else { //all other are not beans, so they should have their own parsers
				// Spring hands the element to the parser registered for its namespace and tag,
				// such as the executor parsers named above.
				existingQuery = parserContext.getDelegate().parseCustomElement(tags.get(0), definition.getBeanDefinition());
			}
			
			definition.addPropertyValue(PROPERTY__QUERY_EXECUTOR, existingQuery);
		}
		return existingQuery;
	}
}
