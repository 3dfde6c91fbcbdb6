/*
 * Parses a joinTable element into a bean definition for a join to another table, by overriding the
 * hooks of the base join parser. Its checks reject a detailJoinColumn attribute when
 * referenceColumn children are present or joinColumn is missing. They also reject a
 * detailReferenceColumn attribute given without detailJoinColumn. The descriptor class is chosen
 * from which column attributes are present, then the join table name and alias are copied. The
 * referenceColumn children feed the referenceColumns property.
 */
package ua.com.calvanor.commons.sqldb.impl.spring;

import java.util.List;

import org.springframework.beans.factory.BeanDefinitionStoreException;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.util.xml.DomUtils;
import org.w3c.dom.Element;

import ua.com.calvanor.commons.spring.BeanDefinitionParserUtils;
import ua.com.calvanor.commons.sqldb.impl.TableJoinDescriptorImpl;
import ua.com.calvanor.commons.sqldb.impl.TableJoinDescriptorSingleColumnImpl;
import ua.com.calvanor.commons.sqldb.impl.TableJoinDescriptorSingleColumnReferenceImpl;

/**
 * Пасит тэг и добавляет к определению информацию об описании связи с 
 * другой таблицей.
 */
public class JoinTableParser extends JoinParser {
	
	public final static String TAG_NAME = "joinTable";

	public final static String ATTRIBUTE__JOIN_TABLE_NAME = "joinTableName";
	public final static String ATTRIBUTE__JOIN_TABLE_ALIAS = "joinTableAlias";
	public final static String ATTRIBUTE__DETAIL_JOIN_COLUMN = "detailJoinColumn";
	public final static String ATTRIBUTE__DETAIL_REFERENCE_COLUMN = "detailReferenceColumn";

	public final static String ELEMENT__REFERENCE_COLUMN = "referenceColumn";
	
	public final static String PROPERTY__REFERENCE_COLUMNS = "referenceColumns";
	
	@Override
	protected void checkJoinColumnDeclarations(Element element){
		// The base checks run first, and the detail rules below only add to them.
		super.checkJoinColumnDeclarations(element);
		if (element.hasAttribute(ATTRIBUTE__DETAIL_JOIN_COLUMN)){
			List<Element> elements = DomUtils.getChildElementsByTagName(element, ELEMENT__REFERENCE_COLUMN);
			// Any referenceColumn child found together with detailJoinColumn is an error, whatever
			// the number of children.
			if (elements != null && !elements.isEmpty()){
				throw new BeanDefinitionStoreException("Attributes "+ATTRIBUTE__DETAIL_JOIN_COLUMN+" or "+ATTRIBUTE__DETAIL_REFERENCE_COLUMN+" can not be used together with "+ELEMENT__REFERENCE_COLUMN+" elements.");
			}
			if (!element.hasAttribute(ATTRIBUTE__JOIN_COLUMN)){
				throw new BeanDefinitionStoreException("Attribute "+ATTRIBUTE__DETAIL_JOIN_COLUMN+" can not be used without "+ATTRIBUTE__JOIN_COLUMN+" attribute.");
			}
		} else if (element.hasAttribute(ATTRIBUTE__DETAIL_REFERENCE_COLUMN)){
			throw new BeanDefinitionStoreException("Attribute "+ATTRIBUTE__DETAIL_REFERENCE_COLUMN+" can not be used without "+ATTRIBUTE__DETAIL_JOIN_COLUMN+" attribute.");			
		}
	}
	
	@Override
	protected BeanDefinitionBuilder createBeanDefinition(Element element){
		BeanDefinitionBuilder definition = null;
		// Example: joinColumn plus detailJoinColumn gives the single-column reference descriptor,
		// and joinColumn alone gives the single-column descriptor. With neither, the plain
		// descriptor is used and no column attributes are copied from the tag.
		if (element.hasAttribute(ATTRIBUTE__JOIN_COLUMN)){
			if (element.hasAttribute(ATTRIBUTE__DETAIL_JOIN_COLUMN)){
				definition = BeanDefinitionBuilder.genericBeanDefinition(TableJoinDescriptorSingleColumnReferenceImpl.class);
			} else {
				definition = BeanDefinitionBuilder.genericBeanDefinition(TableJoinDescriptorSingleColumnImpl.class);
			}
			fillJoinColumnsFromAttributes(element, definition);
		} else {
			definition = BeanDefinitionBuilder.genericBeanDefinition(TableJoinDescriptorImpl.class);
		}
		// The name and alias are added only when their attributes exist, for whichever descriptor
		// class was chosen.
		BeanDefinitionParserUtils.addPropertyValueFromAttributeIfExists(element, ATTRIBUTE__JOIN_TABLE_NAME, definition);
		BeanDefinitionParserUtils.addPropertyValueFromAttributeIfExists(element, ATTRIBUTE__JOIN_TABLE_ALIAS, definition);
		return definition;
	}
	
	@Override
	protected void fillJoinColumnsFromAttributes(Element element, BeanDefinitionBuilder definition){
		// The base column attributes are filled first, and the detail column attributes are added
		// to the same definition afterwards.
		super.fillJoinColumnsFromAttributes(element, definition);
		BeanDefinitionParserUtils.addPropertyValueFromAttributeIfExists(element, ATTRIBUTE__DETAIL_JOIN_COLUMN, definition);
		BeanDefinitionParserUtils.addPropertyValueFromAttributeIfExists(element, ATTRIBUTE__DETAIL_REFERENCE_COLUMN, definition);
	}
	@Override
	protected void parseJoinColumns(Element element, BeanDefinitionBuilder definition){
		super.parseJoinColumns(element, definition);
		// After the base column children, each referenceColumn child is collected into the
		// referenceColumns property.
		parseJoinColumnDescriptorsFor(element, definition, ELEMENT__REFERENCE_COLUMN, PROPERTY__REFERENCE_COLUMNS);
	}
	
}
