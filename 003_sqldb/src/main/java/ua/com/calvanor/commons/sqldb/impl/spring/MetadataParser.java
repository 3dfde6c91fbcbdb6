/*
 * Turns a metadata element into a QueryMetadataImpl bean definition. The element's id becomes
 * metadataId, and the table name and alias are copied when present. A comma-separated extends list
 * becomes a list of bean references. Each field child becomes a QueryMetadataFieldImpl definition
 * stored in a map under its property name. Nested property elements are handled last by the base
 * parser on the same definition.
 */
package ua.com.calvanor.commons.sqldb.impl.spring;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.config.RuntimeBeanReference;
import org.springframework.beans.factory.support.AbstractBeanDefinition;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.support.ManagedList;
import org.springframework.beans.factory.support.ManagedMap;
import org.springframework.beans.factory.xml.ParserContext;
import org.springframework.util.xml.DomUtils;
import org.w3c.dom.Element;

import ua.com.calvanor.commons.spring.BeanDefinitionParserUtils;
import ua.com.calvanor.commons.sqldb.impl.QueryMetadataFieldImpl;
import ua.com.calvanor.commons.sqldb.impl.QueryMetadataImpl;

public class MetadataParser extends AbstractTagParser {
  
 public final static String TAG_NAME = "metadata";  
  
  public static final String ATTRIBUTE__METADATA_ID = "metadataId";
	public static final String ATTRIBUTE__TABLE_NAME = "tableName";
	public static final String ATTRIBUTE__TABLE_ALIAS = "tableAlias";
	public static final String ATTRIBUTE__EXTENDS = "extends";
	public static final String ATTRIBUTE__MERGE_PARENT_FIELDS = "mergeParentFields";
  
  public final static String ELEMENT__FIELD = "field";
  public final static String ATTRIBUTE__FIELD__PROPERTY_NAME = "propertyName";
  public final static String ATTRIBUTE__FIELD__COLUMN_NAME = "columnName";
  public final static String ATTRIBUTE__FIELD__PRIMARY_KEY = "primaryKey";
  public final static String ATTRIBUTE__FIELD__PARAM_VALUE_FUNCTION = "paramValueFunction";
  public final static String ATTRIBUTE__FIELD__COLUMN_VALUE_FUNCTION = "columnValueFunction";
  public final static String ATTRIBUTE__FIELD__VIRTUAL = "virtual";
  public final static String ATTRIBUTE__FIELD__CONVERTER = "converter";
  
  public final static String PROPERTY__FIELDS = "fields";
  
  @Override
  protected AbstractBeanDefinition parseInternal(Element element,
      ParserContext parserContext) {
    BeanDefinitionBuilder definition = createRootBeanDefinition(element, QueryMetadataImpl.class);
    // The value comes from the standard id attribute, not from a metadataId attribute. DOM returns
    // an empty string when id is absent.
    definition.addPropertyValue("metadataId", element.getAttribute("id"));
    BeanDefinitionParserUtils.addPropertyValueFromAttributeIfExists(element, ATTRIBUTE__TABLE_NAME, definition);
    BeanDefinitionParserUtils.addPropertyValueFromAttributeIfExists(element, ATTRIBUTE__TABLE_ALIAS, definition);
    parseExtends(element, definition);
    parseMetadataFields(element, definition);
    parsePropertyElements(element, parserContext, definition.getBeanDefinition());
    return definition.getBeanDefinition();
  }
  
  /**
   * Example: extends="base, common,," yields references to "base" and "common", because blank
   * pieces are skipped and each id is trimmed. The property is set only when the attribute is
   * non-blank.
   */
  private void parseExtends(Element rootElement, BeanDefinitionBuilder definition){
    if (rootElement.hasAttribute(ATTRIBUTE__EXTENDS)){
      String extendz = rootElement.getAttribute(ATTRIBUTE__EXTENDS);
      if (StringUtils.isNotBlank(extendz)){
        ManagedList<RuntimeBeanReference> extendsList = new ManagedList<RuntimeBeanReference>();
        for (String id:extendz.split(",")){
          if (StringUtils.isNotBlank(id)){
            // Only the bean names are stored here, and Spring resolves each reference when the
            // bean is created.
            extendsList.add(new RuntimeBeanReference(id.trim()));
          }
        }
        definition.addPropertyValue("extends", extendsList);
      }
    }
  }
  
  private void parseMetadataFields(Element rootElement, BeanDefinitionBuilder definition){
    // Boolean.valueOf turns a missing or empty attribute into false, so only a case-insensitive
    // "true" enables merging.
    boolean mergeParentFields = Boolean.valueOf(rootElement.getAttribute(ATTRIBUTE__MERGE_PARENT_FIELDS));
    List<Element> fieldElements = DomUtils.getChildElementsByTagName(rootElement, ELEMENT__FIELD);
    // With no field children the fields property is never set.
    if (fieldElements != null && fieldElements.size() > 0){
      ManagedMap<String, BeanDefinition> fields = new ManagedMap<String, BeanDefinition>(fieldElements.size());
      // Marks the map as mergeable so that Spring collection merging can combine it with a parent
      // definition's map.
      fields.setMergeEnabled(mergeParentFields);
      int virtualPropertyIndex = 0;
      for (Element fieldElement:fieldElements){
        BeanDefinitionBuilder field = BeanDefinitionBuilder.genericBeanDefinition(QueryMetadataFieldImpl.class);
        BeanDefinitionParserUtils.addPropertyValueFromAttributeIfExists(fieldElement, ATTRIBUTE__FIELD__COLUMN_NAME, field);
        // An absent primaryKey attribute still sets the property, explicitly to false. The virtual
        // attribute on the following line is handled the same way.
        field.addPropertyValue("primaryKey", Boolean.valueOf(fieldElement.getAttribute(ATTRIBUTE__FIELD__PRIMARY_KEY)));
        BeanDefinitionParserUtils.addPropertyValueFromAttributeIfExists(fieldElement, ATTRIBUTE__FIELD__PARAM_VALUE_FUNCTION, field);
        BeanDefinitionParserUtils.addPropertyValueFromAttributeIfExists(fieldElement, ATTRIBUTE__FIELD__COLUMN_VALUE_FUNCTION, field);
        field.addPropertyValue("virtual", Boolean.valueOf(fieldElement.getAttribute(ATTRIBUTE__FIELD__VIRTUAL)));
        BeanDefinitionParserUtils.addPropertyRefFromAttributeIfExists(fieldElement, ATTRIBUTE__FIELD__CONVERTER, field);
        String propertyName = fieldElement.getAttribute(ATTRIBUTE__FIELD__PROPERTY_NAME);
        // A field with a propertyName is keyed by that name, so a later field with the same name
        // replaces the earlier entry. ManagedMap keeps insertion order.
        if (StringUtils.isNotBlank(propertyName)){
          field.addPropertyValue("propertyName", propertyName);
          fields.put(propertyName, field.getBeanDefinition());
        } else {
          // Unnamed fields get synthetic keys counted only among unnamed fields. Example: fields
          // named "id", unnamed, unnamed give the keys "id", "_virtual_property_key_0" and
          // "_virtual_property_key_1".
          fields.put("_virtual_property_key_"+virtualPropertyIndex, field.getBeanDefinition());
          virtualPropertyIndex++;
        }        
      }
      definition.addPropertyValue(PROPERTY__FIELDS, fields);
    }
  }
  

}
