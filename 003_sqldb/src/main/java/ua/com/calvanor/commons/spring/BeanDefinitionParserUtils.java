package ua.com.calvanor.commons.spring;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.xml.ParserContext;
import org.springframework.util.xml.DomUtils;
import org.w3c.dom.Element;

/**
 * Helpers for the bean definition parsers of custom Spring XML namespaces:
 * attributes and child elements of a tag become properties and constructor arguments of its bean.
 */
public final class BeanDefinitionParserUtils {

	private BeanDefinitionParserUtils() {
	}

	/**
	 * Creates a definition of the given class, a child of the given parent bean when its name is not blank.
	 */
	public static BeanDefinitionBuilder createBeanDefinition(Class<?> beanClass, String parentName) {
		if (StringUtils.isBlank(parentName)) {
			return BeanDefinitionBuilder.genericBeanDefinition(beanClass);
		}
		BeanDefinitionBuilder definition = BeanDefinitionBuilder.childBeanDefinition(parentName.trim());
		definition.getRawBeanDefinition().setBeanClass(beanClass);
		return definition;
	}

	/**
	 * Parses the nested <code>&lt;property&gt;</code> elements of the beans namespace into the definition.
	 */
	public static void parsePropertyElements(Element element, ParserContext parserContext, BeanDefinition beanDefinition) {
		parsePropertyElements(element, parserContext, beanDefinition, false);
	}

	/**
	 * Parses the nested <code>&lt;property&gt;</code> elements of the beans namespace into the definition.
	 * @param override <code>true</code> - a nested property replaces the value that an attribute of the tag gave
	 */
	public static void parsePropertyElements(Element element, ParserContext parserContext, BeanDefinition beanDefinition, boolean override) {
		if (override) {
			for (Element property : DomUtils.getChildElementsByTagName(element, "property")) {
				beanDefinition.getPropertyValues().removePropertyValue(property.getAttribute("name"));
			}
		}
		parserContext.getDelegate().parsePropertyElements(element, beanDefinition);
	}

	public static void addConstructorArgRefFromAttributeIfExists(Element element, String attributeName, BeanDefinitionBuilder definition) {
		String value = element.getAttribute(attributeName);
		if (StringUtils.isNotBlank(value)) {
			definition.addConstructorArgReference(value.trim());
		}
	}

	public static void addPropertyRefFromAttributeIfExists(Element element, String attributeName, BeanDefinitionBuilder definition) {
		String value = element.getAttribute(attributeName);
		if (StringUtils.isNotBlank(value)) {
			definition.addPropertyReference(attributeName, value.trim());
		}
	}

	public static void addPropertyValueFromAttributeIfExists(Element element, String attributeName, BeanDefinitionBuilder definition) {
		addPropertyValueFromAttributeIfExists(element, attributeName, definition, attributeName);
	}

	public static void addPropertyValueFromAttributeIfExists(Element element, String attributeName, BeanDefinitionBuilder definition, String propertyName) {
		if (element.hasAttribute(attributeName)) {
			definition.addPropertyValue(propertyName, element.getAttribute(attributeName));
		}
	}

	/**
	 * Sets the text of the child element with the given name into the property of the same name.
	 */
	public static void addPropertyValueFromElementIfExists(Element element, String elementName, BeanDefinitionBuilder definition) {
		Element child = DomUtils.getChildElementByTagName(element, elementName);
		if (child != null) {
			definition.addPropertyValue(elementName, DomUtils.getTextValue(child).trim());
		}
	}
}
