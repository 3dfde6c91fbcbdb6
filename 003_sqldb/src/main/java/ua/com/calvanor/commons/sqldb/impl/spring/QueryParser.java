/*
 * Registers the query tag and passes AbstractQueryExecutor to the base parser as the default
 * class.
 */
package ua.com.calvanor.commons.sqldb.impl.spring;

import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.xml.ParserContext;
import org.w3c.dom.Element;

import ua.com.calvanor.commons.sqldb.impl.AbstractQueryExecutor;

public class QueryParser extends AbstractQueryParser {
  
  public static final String TAG_NAME = "query";
  
  private static final Class<?> QUERY__DEFAULT_CLASS = AbstractQueryExecutor.class;

  public QueryParser(){
    super(QUERY__DEFAULT_CLASS);
  }  
  
  /**
   * Deliberately empty, so this tag adds no attributes or elements beyond what the base parser
   * reads.
   */
  @Override
  protected void parseQueryAttributesAndElements(Element element,
      ParserContext parserContext, BeanDefinitionBuilder definition) {
  }

}
