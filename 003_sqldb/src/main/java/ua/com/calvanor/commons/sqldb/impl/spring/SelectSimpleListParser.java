/*
 * Parses the selectSimpleList tag into a bean definition that defaults to
 * SimpleSelectForListQueryExecutor, on top of the attributes SelectSimpleObjectParser reads.
 * Attribute parsing adds the result collection class and the empty-collection flag, and relation
 * parsing adds doAfterRow child elements as an extra relation. Both overrides call super first, so
 * subclasses such as SelectSimpleListDynamicQueryParser inherit the whole chain.
 */
package ua.com.calvanor.commons.sqldb.impl.spring;

import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.xml.ParserContext;
import org.w3c.dom.Element;

import ua.com.calvanor.commons.spring.BeanDefinitionParserUtils;
import ua.com.calvanor.commons.sqldb.impl.executors.SimpleSelectForListQueryExecutor;

public class SelectSimpleListParser extends SelectSimpleObjectParser {
	public static final String TAG_NAME = "selectSimpleList";
	public static final String ATTRIBUTE__RESULT_COLLECTION_CLASS = "resultCollectionClass";
	public static final String ATTRIBUTE__RETURN_EMPTY_COLLECTION = "returnEmptyCollection";
	
	public static final String ELEMENT__DO_AFTER_ROW = "doAfterRow";
	
	public static final String PROPERTY__DO_AFTER_ROW= "doAfterRowExecutorList";
	public static final String PROPERTY__RESULT_COLLECTION_CLASS = "resultCollectionClassName";
	
	private static final Class<?> QUERY__DEFAULT_CLASS = SimpleSelectForListQueryExecutor.class;
	
	public SelectSimpleListParser() {
		super(QUERY__DEFAULT_CLASS);
	}

	protected SelectSimpleListParser(Class<?> clazz) {
		super(clazz);
	}
	
	protected void parseQueryAttributesAndElements(final Element element, final ParserContext parserContext, final BeanDefinitionBuilder definition) {
		super.parseQueryAttributesAndElements(element, parserContext, definition); /*we want to have as many features as simple query can have*/
		
		// resultCollectionClass is stored under resultCollectionClassName, while
		// returnEmptyCollection keeps its own name as the property.
		BeanDefinitionParserUtils.addPropertyValueFromAttributeIfExists(element, ATTRIBUTE__RESULT_COLLECTION_CLASS,definition, PROPERTY__RESULT_COLLECTION_CLASS);
		BeanDefinitionParserUtils.addPropertyValueFromAttributeIfExists(element, ATTRIBUTE__RETURN_EMPTY_COLLECTION,definition);
	}
	
	protected void parseRelations(final Element element, final ParserContext parserContext, final BeanDefinitionBuilder definition) {
		super.parseRelations(element, parserContext, definition);
		
		// The doAfterRow child element name and the doAfterRowExecutorList target property are
		// handed to the inherited parseRelationsFor.
		this.parseRelationsFor(element, parserContext, definition, ELEMENT__DO_AFTER_ROW, PROPERTY__DO_AFTER_ROW);
	}
}
