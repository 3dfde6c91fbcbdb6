/*
 * Turns a Spring XML `join` element into a bean definition for a join descriptor. First,
 * `checkJoinDescriptorBeanDefinition` looks for an inner `bean`, an inner `ref` or a `ref`
 * attribute. If one is present, that definition is returned and nothing else is parsed. Otherwise
 * the column declarations are validated. Then the descriptor class is chosen from the `joinColumn`
 * attribute, and simple attributes, `joinColumn` children, the condition texts and extra property
 * elements are added to the same builder, in that order.
 */
package ua.com.calvanor.commons.sqldb.impl.spring;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.BeanDefinitionStoreException;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.config.BeanDefinitionHolder;
import org.springframework.beans.factory.config.BeanReference;
import org.springframework.beans.factory.support.AbstractBeanDefinition;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.support.GenericBeanDefinition;
import org.springframework.beans.factory.support.ManagedList;
import org.springframework.beans.factory.xml.ParserContext;
import org.springframework.util.xml.DomUtils;
import org.w3c.dom.Element;

import ua.com.calvanor.commons.spring.BeanDefinitionParserUtils;
import ua.com.calvanor.commons.sqldb.impl.JoinColumnDescriptorImpl;
import ua.com.calvanor.commons.sqldb.impl.JoinDescriptorImpl;
import ua.com.calvanor.commons.sqldb.impl.JoinDescriptorSingleColumnImpl;

public class JoinParser extends AbstractTagParser {

	public static final String TAG_NAME = "join";

	/**
	 * The same string as `ELEMENT__JOIN_COLUMN`: on the `join` element it is an attribute, and
	 * inside a `joinColumn` child element it names the column attribute again.
	 */
	public static final String ATTRIBUTE__JOIN_COLUMN = "joinColumn";
	public static final String ATTRIBUTE__REFERENCE_COLUMN = "referenceColumn";
	public static final String ELEMENT__JOIN_CONDITION = "joinCondition";	
	public static final String ATTRIBUTE__JOIN_TYPE = "joinType";
	public static final String ATTRIBUTE__JOIN_METADATA = "joinMetadata";
	public static final String ATTRIBUTE__JOIN_ALIAS = "joinAlias";
	public static final String ATTRIBUTE__EXCLUDE_COLUMNS = "excludeColumns";
	public static final String ATTRIBUTE__PREPEND_ALIAS_IN_COLUMN_NAME = "prependAliasInColumnName";
	public static final String ATTRIBUTE__RESULT_PROPERTY_NAME = "resultPropertyName";
	public static final String ATTRIBUTE__EMPTY_RESULT_USED = "emptyResultObjectUsed";
	public static final String ATTRIBUTE__SCRIPT_ENGINE = "scriptEngine";

	public static final String ELEMENT__JOIN_COLUMN = "joinColumn";	
	public static final String ELEMENT__RESULT_CONDITION = "resultCondition";
	
	public static final String PROPERTY__JOIN_COLUMNS = "joinColumns";
	public static final String PROPERTY__EXCLUDE_COLUMNS = "excludeColumnsString";
	
	@Override
	protected AbstractBeanDefinition parseInternal(Element element, ParserContext parserContext) {
		//Проверяем, не объявлена ли сама реализация дискриптора отдельным бином.
		BeanDefinition innerBean = checkJoinDescriptorBeanDefinition(element, parserContext);
		// A descriptor given as an inner bean or a reference replaces all other parsing; the cast
		// holds because both branches return `AbstractBeanDefinition` subclasses.
		if (innerBean != null){
			return (AbstractBeanDefinition) innerBean;
		}
		// Must run before `createBeanDefinition`, which picks the class only from the `joinColumn`
		// attribute and would otherwise silently ignore a conflicting declaration.
		checkJoinColumnDeclarations(element);
		BeanDefinitionBuilder definition = createBeanDefinition(element);
		//Заполняем простые атрибуты
		parseJoinAttributes(element, definition);
		//Обрабатываем элементы описания связей колонок
		parseJoinColumns(element, definition);
		//Обрабатываем элемент определения результата
		Element resultCondition = DomUtils.getChildElementByTagName(element, ELEMENT__RESULT_CONDITION);
		if (resultCondition != null){
			// The element's text content is trimmed and stored as a plain string property.
			definition.addPropertyValue("resultCondition", DomUtils.getTextValue(resultCondition).trim());
		}
		Element joinCondition = DomUtils.getChildElementByTagName(element, ELEMENT__JOIN_CONDITION);
		if (joinCondition != null){
			definition.addPropertyValue("joinCondition", DomUtils.getTextValue(joinCondition).trim());
		}
		//Парсим дополнительные дочерние элементы
		BeanDefinitionParserUtils.parsePropertyElements(element, parserContext, definition.getBeanDefinition());
		
		return definition.getBeanDefinition();
		
	}
	
	/**
	 * Если в дочерних элементах присутствует bean, ref или атрибут ref, то
	 * считаем, что оно перечисляет бин, который уже описывает свойство.
	 * При этом все остальное в описании быть не должно.
	 */
	private BeanDefinition checkJoinDescriptorBeanDefinition(Element element, ParserContext parserContext){
		Element beanElement = DomUtils.getChildElementByTagName(element, "bean");
		if (beanElement != null){
			BeanDefinitionHolder bean = parserContext.getDelegate().parseBeanDefinitionElement(beanElement);
			// Throws only when the element has at least one attribute and more than one child
			// node; whitespace text counts as a child node.
			if (element.getAttributes().getLength() > 0 && element.getChildNodes().getLength() > 1){
				throw new BeanDefinitionStoreException("You can not use inner bean definition element together with any other attributes or elements.");
			}			
			return bean.getBeanDefinition();
		} else {
			Element refElement = DomUtils.getChildElementByTagName(element, "ref");
			if (refElement != null){
				// Only the bean name is taken from the parsed reference; it becomes the parent of
				// a fresh definition.
				BeanReference ref = (BeanReference) parserContext.getDelegate().parseIdRefElement(refElement);
				if (element.getAttributes().getLength() > 0 && element.getChildNodes().getLength() > 1){
					throw new BeanDefinitionStoreException("You can not use inner ref element together with any other attributes or elements.");
				}
				return createReferenceDefinition(ref.getBeanName());
			} else {
				String ref = element.getAttribute("ref");
				if (!StringUtils.isBlank(ref)){
					// The `ref` attribute itself is one attribute, so more than one means other
					// attributes are present; any child element is also rejected.
					if (element.getAttributes().getLength() > 1 || !DomUtils.getChildElements(element).isEmpty()){
						throw new BeanDefinitionStoreException("You can not use ref attribute together with any other attributes or elements.");
					}
					return createReferenceDefinition(ref);
				}
			}
		}		
		return null;
	} 
	
	/**
	 * Описание по ссылке на бин: берётся при создании, так что бин может быть объявлен и позже.
	 */
	private static BeanDefinition createReferenceDefinition(String beanName) {
		// The definition has no class or properties of its own and inherits everything from the
		// named parent once the factory merges definitions.
		GenericBeanDefinition definition = new GenericBeanDefinition();
		definition.setParentName(beanName);
		return definition;
	}
	
	protected void checkJoinColumnDeclarations(Element element){
		// Either the `joinColumn`/`referenceColumn` attribute pair or `joinColumn` child elements
		// may be used, never both; `referenceColumn` alone is rejected.
		if (element.hasAttribute(ATTRIBUTE__JOIN_COLUMN)){
			List<Element> elements = DomUtils.getChildElementsByTagName(element, ELEMENT__JOIN_COLUMN);
			if (elements != null && !elements.isEmpty()){
				throw new BeanDefinitionStoreException("Attributes "+ATTRIBUTE__JOIN_COLUMN+" or "+ATTRIBUTE__REFERENCE_COLUMN+" can not be used together with "+ELEMENT__JOIN_COLUMN+" elements.");
			}
		} else if (element.hasAttribute(ATTRIBUTE__REFERENCE_COLUMN)){
			throw new BeanDefinitionStoreException("Attribute "+ATTRIBUTE__REFERENCE_COLUMN+" can not be used without "+ATTRIBUTE__JOIN_COLUMN+" attribute.");
		}
	}
	
	protected BeanDefinitionBuilder createBeanDefinition(Element element){
		// Example: `joinColumn="ID" referenceColumn="PARENT_ID"` yields
		// `JoinDescriptorSingleColumnImpl` with those two properties, while two `joinColumn`
		// children and no attribute yield `JoinDescriptorImpl` with a `joinColumns` list of two
		// entries.
		if (element.hasAttribute(ATTRIBUTE__JOIN_COLUMN)){
			BeanDefinitionBuilder definition = BeanDefinitionBuilder.genericBeanDefinition(JoinDescriptorSingleColumnImpl.class);
			fillJoinColumnsFromAttributes(element, definition);
			return definition;
		} else {
			return BeanDefinitionBuilder.genericBeanDefinition(JoinDescriptorImpl.class);
		}
	}
	
	protected void fillJoinColumnsFromAttributes(Element element, BeanDefinitionBuilder definition){
		BeanDefinitionParserUtils.addPropertyValueFromAttributeIfExists(element, ATTRIBUTE__JOIN_COLUMN, definition);
		BeanDefinitionParserUtils.addPropertyValueFromAttributeIfExists(element, ATTRIBUTE__REFERENCE_COLUMN, definition);
	}
	
	/**
	 * Парсит дополнительные атрибуты связанные с обработкой 
	 * join
	 */
	private void parseJoinAttributes(Element element, BeanDefinitionBuilder definition){
		BeanDefinitionParserUtils.addPropertyValueFromAttributeIfExists(element, ATTRIBUTE__JOIN_TYPE, definition);
		// `joinMetadata` is added as a reference to another bean by name, not as a literal value.
		BeanDefinitionParserUtils.addPropertyRefFromAttributeIfExists(element, ATTRIBUTE__JOIN_METADATA, definition);
		BeanDefinitionParserUtils.addPropertyValueFromAttributeIfExists(element, ATTRIBUTE__JOIN_ALIAS, definition);
		// The extra argument is the property name, so the `excludeColumns` attribute is stored as
		// `excludeColumnsString`.
		BeanDefinitionParserUtils.addPropertyValueFromAttributeIfExists(element, ATTRIBUTE__EXCLUDE_COLUMNS, definition, PROPERTY__EXCLUDE_COLUMNS);
		BeanDefinitionParserUtils.addPropertyValueFromAttributeIfExists(element, ATTRIBUTE__RESULT_PROPERTY_NAME, definition);
		if (element.hasAttribute(ATTRIBUTE__PREPEND_ALIAS_IN_COLUMN_NAME)){
			// `Boolean.valueOf` gives `true` only for "true" in any case; any other text,
			// including an empty value, gives `false`.
			definition.addPropertyValue("prependAliasInColumnName", Boolean.valueOf(element.getAttribute(ATTRIBUTE__PREPEND_ALIAS_IN_COLUMN_NAME)));
		}
		if (element.hasAttribute(ATTRIBUTE__EMPTY_RESULT_USED)){
			definition.addPropertyValue("emptyResultObjectUsed", Boolean.valueOf(element.getAttribute(ATTRIBUTE__EMPTY_RESULT_USED)));
		}
		BeanDefinitionParserUtils.addPropertyValueFromAttributeIfExists(element, ATTRIBUTE__SCRIPT_ENGINE, definition);
		// Result-producer attributes are shared with other tag parsers and are handled by a common
		// helper.
		SQLDBTagsParserUtils.parseResultProducerAttributes(element, definition);		
	}
	/**
	 * Парсит описания связей колонок
	 */
	protected void parseJoinColumns(Element element, BeanDefinitionBuilder definition){
		parseJoinColumnDescriptorsFor(element, definition, ELEMENT__JOIN_COLUMN, PROPERTY__JOIN_COLUMNS);		
	}
	/**
	 * Парсит и добавляет к определению бина коллекцию с описаниями связей полей
	 */
	protected void parseJoinColumnDescriptorsFor(Element element, BeanDefinitionBuilder definition, String elementName, String propertyName){
		List<Element> elements = DomUtils.getChildElementsByTagName(element, elementName);
		// With no matching children the property is left unset, not set to an empty list.
		if (elements != null && !elements.isEmpty()){
			// Using `ManagedList` lets the container turn each inner definition into a
			// `JoinColumnDescriptorImpl` instance when the property is injected; the list keeps
			// document order.
			ManagedList<BeanDefinition> joinColumns = new ManagedList<BeanDefinition>(elements.size());
			for (Element joinColumnElement:elements){
				joinColumns.add(parseJoinColumn(joinColumnElement));
			}
			definition.addPropertyValue(propertyName, joinColumns);
		}
	}
	/**
	 * Парсит описание связи отдельных полей в виде дискриптора и возвращает 
	 * его определение.
	 */
	protected BeanDefinition parseJoinColumn(Element joinColumnElement){
		BeanDefinitionBuilder joinColumn = BeanDefinitionBuilder.genericBeanDefinition(JoinColumnDescriptorImpl.class);
		BeanDefinitionParserUtils.addPropertyValueFromAttributeIfExists(joinColumnElement, ATTRIBUTE__JOIN_COLUMN, joinColumn);
		BeanDefinitionParserUtils.addPropertyValueFromAttributeIfExists(joinColumnElement, ATTRIBUTE__REFERENCE_COLUMN, joinColumn);
		return joinColumn.getBeanDefinition();
	}
	
}
