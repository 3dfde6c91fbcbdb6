/*
 * Turns a query XML tag into a Spring bean definition for a query executor. The bean class comes
 * from the tag's "class" attribute, or else from a default that each subclass supplies. Common
 * settings are copied in a fixed order: the data source as a constructor reference, then metadata,
 * the fail flag and the query template as properties. Next come the subclass hook, the
 * doBefore/doAfter relation lists and the generic property elements. The hook therefore sees the
 * common values already set, and relations are added after it.
 */
package ua.com.calvanor.commons.sqldb.impl.spring;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.BeanDefinitionStoreException;
import org.springframework.beans.factory.config.BeanReference;
import org.springframework.beans.factory.config.RuntimeBeanReference;
import org.springframework.beans.factory.support.AbstractBeanDefinition;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.support.ManagedList;
import org.springframework.beans.factory.xml.ParserContext;
import org.springframework.util.xml.DomUtils;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import ua.com.calvanor.commons.spring.BeanDefinitionParserUtils;

public abstract class AbstractQueryParser extends AbstractTagParser {
	
	public static final String ATTRIBUTE__CLASS = "class";
	public static final String ATTRIBUTE__DATASOURCE = "dataSource";
	public static final String ATTRIBUTE__METADATA = "queryMetadata";
	public static final String ATTRIBUTE__FAIL_ON_PARAM_NOT_FOUND = "failOnParamNotFound";
	public static final String ATTRIBUTE__MERGE_PARENT_RELATIONS = "mergeParentRelations";
	
	public static final String ELEMENT__QUERY_TEMPLATE = "queryTemplate";
	public static final String ELEMENT__DO_BEFORE = "doBefore";
	public static final String ELEMENT__DO_AFTER = "doAfter";
	public static final String PROPERTY__DO_BEFORE = "doBeforeExecutorList";
	public static final String PROPERTY__DO_AFTER = "doAfterExecutorList";
	
	/**
	 * Bean class used when the tag has no non-blank "class" attribute; it is fixed per subclass
	 * through the constructor.
	 */
	private Class<?> defaultBeanClass;
	
	protected AbstractQueryParser(Class<?> defaultBeanClass) {
		this.defaultBeanClass = defaultBeanClass;
	}
	
	@Override
	protected AbstractBeanDefinition parseInternal(Element element, ParserContext parserContext) {
		// Null is passed so that the override below picks the class from the element's attribute
		// or the default.
		BeanDefinitionBuilder definition = createRootBeanDefinition(element, null);
		
		BeanDefinitionParserUtils.addConstructorArgRefFromAttributeIfExists(element, ATTRIBUTE__DATASOURCE, definition);
		BeanDefinitionParserUtils.addPropertyRefFromAttributeIfExists(element, ATTRIBUTE__METADATA, definition);
		BeanDefinitionParserUtils.addPropertyValueFromAttributeIfExists(element, ATTRIBUTE__FAIL_ON_PARAM_NOT_FOUND, definition);
		
		BeanDefinitionParserUtils.addPropertyValueFromElementIfExists(element, ELEMENT__QUERY_TEMPLATE, definition);
		parseQueryAttributesAndElements(element, parserContext, definition);
		parseRelations(element, parserContext, definition);
		parsePropertyElements(element, parserContext, definition.getBeanDefinition());
		
		return definition.getBeanDefinition();
	}
	
	@Override
	protected BeanDefinitionBuilder createRootBeanDefinition(Element element, Class<?> beanClass) {
		// An explicit class from a caller wins, and the "class" attribute is then ignored.
		if(beanClass == null) {
			String className = element.getAttribute(ATTRIBUTE__CLASS);
			
			if(! StringUtils.isBlank(className)) {
				try {
					// Surrounding whitespace is trimmed, so " a.B " loads a.B; a blank or absent
					// attribute falls through to the default.
					beanClass = Class.forName(className.trim());
				} catch (ClassNotFoundException ex) {
					throw new BeanDefinitionStoreException("Error of searching query class with name '" + className + "'.", ex);
				}
			} else {
				beanClass = defaultBeanClass;
			}
		}
		
		return super.createRootBeanDefinition(element, beanClass);
	}
	
	/**
	 * Hook for tag-specific attributes and child elements; it runs after the common values are set
	 * and before relations are parsed.
	 */
	protected abstract void parseQueryAttributesAndElements(Element element, ParserContext parserContext, BeanDefinitionBuilder definition);
	
	protected void parseRelations(Element element, ParserContext parserContext, BeanDefinitionBuilder definition) {
		parseRelationsFor(element, parserContext, definition, ELEMENT__DO_BEFORE, PROPERTY__DO_BEFORE);
		parseRelationsFor(element, parserContext, definition, ELEMENT__DO_AFTER, PROPERTY__DO_AFTER);
	}
	
	protected void parseRelationsFor(Element element, ParserContext parserContext,
			BeanDefinitionBuilder definition, String tagName, String propertyName) {
		Element listElement = DomUtils.getChildElementByTagName(element, tagName);
		
		// Whitespace text counts as a child node, so a tag holding only whitespace gets past this
		// check; its list stays empty and is dropped below.
		if((listElement != null) && listElement.hasChildNodes()) {
			// An absent attribute reads as "" and gives false; "true" in any letter case gives
			// true, and anything else, such as "yes", gives false.
			boolean mergeParentRelations = Boolean.valueOf(listElement.getAttribute(ATTRIBUTE__MERGE_PARENT_RELATIONS));
			
			ManagedList<Object> relations = new ManagedList<>();
			// When enabled, Spring joins this list with the same property's list in a parent bean
			// definition instead of replacing it.
			relations.setMergeEnabled(mergeParentRelations);
			
			for(int i = 0; i < listElement.getChildNodes().getLength(); i ++) {
				Node child = listElement.getChildNodes().item(i);
				
				// Text and comment nodes are skipped; only element children become relations.
				if(child.getNodeType() == Node.ELEMENT_NODE) {
					if("relation".equals(child.getLocalName())) {
						// A custom "relation" tag is handed to its namespace handler, with this
						// query's definition as the containing bean.
						relations.add(parserContext.getDelegate().parseCustomElement(
								(Element)child, definition.getBeanDefinition()));
					} else if("bean".equals(child.getLocalName())) {
						relations.add(parserContext.getDelegate().parseBeanDefinitionElement(
								(Element)child, definition.getBeanDefinition()).getBeanDefinition());
					} else if("ref".equals(child.getLocalName())) {
						// The idref result carries only a name; rewrapping it as a
						// RuntimeBeanReference makes the list hold the referenced bean rather than
						// its name.
						BeanReference ref = (BeanReference)parserContext.getDelegate().parseIdRefElement((Element)child);
						relations.add(new RuntimeBeanReference(ref.getBeanName()));
					} else {
						// Any other element name stops parsing of the whole definition.
						throw new BeanDefinitionStoreException("Unknown element '" + child.getNodeName() + "' in relation collection '" + tagName + "'.");
					}
				}
			}
			
			// An empty list sets no property, so an inherited value stays untouched.
			if(! relations.isEmpty()) {
				definition.addPropertyValue(propertyName, relations);
			}
		}
	}
}
