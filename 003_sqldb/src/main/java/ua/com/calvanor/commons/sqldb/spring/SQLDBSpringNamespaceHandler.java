/*
 * Registers, when Spring initializes this handler, one bean definition parser per XML element name
 * of the SQL DB configuration namespace. Each element found in that namespace is then turned into
 * bean definitions by its matching parser. The handler keeps no state of its own beyond the
 * element-name-to-parser map held by NamespaceHandlerSupport, so its only job is wiring names to
 * parser instances.
 */
package ua.com.calvanor.commons.sqldb.spring;

import org.springframework.beans.factory.xml.NamespaceHandlerSupport;

import ua.com.calvanor.commons.sqldb.impl.spring.CreateViewParser;
import ua.com.calvanor.commons.sqldb.impl.spring.ExecuteDeleteByIDParser;
import ua.com.calvanor.commons.sqldb.impl.spring.ExecuteDeleteParser;
import ua.com.calvanor.commons.sqldb.impl.spring.ExecuteInsertParser;
import ua.com.calvanor.commons.sqldb.impl.spring.ExecuteParser;
import ua.com.calvanor.commons.sqldb.impl.spring.ExecuteRunnableParser;
import ua.com.calvanor.commons.sqldb.impl.spring.ExecuteScriptParser;
import ua.com.calvanor.commons.sqldb.impl.spring.ExecuteUpdateByIDParser;
import ua.com.calvanor.commons.sqldb.impl.spring.JoinParser;
import ua.com.calvanor.commons.sqldb.impl.spring.JoinTableParser;
import ua.com.calvanor.commons.sqldb.impl.spring.MetadataParser;
import ua.com.calvanor.commons.sqldb.impl.spring.NullQueryParser;
import ua.com.calvanor.commons.sqldb.impl.spring.QueryParser;
import ua.com.calvanor.commons.sqldb.impl.spring.RelationParser;
import ua.com.calvanor.commons.sqldb.impl.spring.SelectCurrentTimestampParser;
import ua.com.calvanor.commons.sqldb.impl.spring.SelectHierarchyParser;
import ua.com.calvanor.commons.sqldb.impl.spring.SelectListDynamicQueryParser;
import ua.com.calvanor.commons.sqldb.impl.spring.SelectListParser;
import ua.com.calvanor.commons.sqldb.impl.spring.SelectObjectByIDParser;
import ua.com.calvanor.commons.sqldb.impl.spring.SelectObjectDynamicQueryParser;
import ua.com.calvanor.commons.sqldb.impl.spring.SelectObjectParser;
import ua.com.calvanor.commons.sqldb.impl.spring.SelectObjectScriptParser;
import ua.com.calvanor.commons.sqldb.impl.spring.SelectSimpleListDynamicQueryParser;
import ua.com.calvanor.commons.sqldb.impl.spring.SelectSimpleListParser;
import ua.com.calvanor.commons.sqldb.impl.spring.SelectSimpleObjectDynamicQueryParser;
import ua.com.calvanor.commons.sqldb.impl.spring.SelectSimpleObjectParser;
import ua.com.calvanor.commons.sqldb.impl.spring.SelectUUIDParser;

/**
 * NamespaceHandlerSupport does the dispatch: while reading XML, Spring asks the handler for the
 * parser registered under an element's local name and delegates to it, so an element whose name is
 * not registered here cannot be parsed.
 */
public class SQLDBSpringNamespaceHandler extends NamespaceHandlerSupport {

    /**
     * {@inheritDoc}
     * <p/>
     */
    public void init() {
        // Spring calls init once after constructing the handler and before any element is parsed,
        // so every registration must happen here; each key must match the element's local name
        // exactly, including case, because lookup is by that string.
        registerBeanDefinitionParser("metadata", new MetadataParser());
        registerBeanDefinitionParser("query", new QueryParser());
        registerBeanDefinitionParser("execute", new ExecuteParser());
        registerBeanDefinitionParser("executeInsert", new ExecuteInsertParser());
        registerBeanDefinitionParser("executeUpdateByID", new ExecuteUpdateByIDParser());
        registerBeanDefinitionParser("executeDeleteByID", new ExecuteDeleteByIDParser());
        registerBeanDefinitionParser("executeDelete", new ExecuteDeleteParser());
        // Plain and DynamicQuery variants are registered under distinct names, so the element name
        // chosen in the XML decides which parser class builds the definition.
        registerBeanDefinitionParser("selectSimpleObject", new SelectSimpleObjectParser());
        registerBeanDefinitionParser("selectSimpleObjectDynamicQuery", new SelectSimpleObjectDynamicQueryParser());
        registerBeanDefinitionParser("selectObject", new SelectObjectParser());
        registerBeanDefinitionParser("selectObjectByID", new SelectObjectByIDParser());
        registerBeanDefinitionParser("selectObjectDynamicQuery", new SelectObjectDynamicQueryParser());
        registerBeanDefinitionParser("selectSimpleList", new SelectSimpleListParser());
        registerBeanDefinitionParser("selectSimpleListDynamicQuery", new SelectSimpleListDynamicQueryParser());
        registerBeanDefinitionParser("selectList", new SelectListParser());
        registerBeanDefinitionParser("selectListDynamicQuery", new SelectListDynamicQueryParser());
        registerBeanDefinitionParser("selectHierarchy", new SelectHierarchyParser());
        registerBeanDefinitionParser("nullQuery", new NullQueryParser());
        registerBeanDefinitionParser("selectUUID", new SelectUUIDParser());
        registerBeanDefinitionParser("selectCurrentTimestamp", new SelectCurrentTimestampParser());
        registerBeanDefinitionParser("selectObjectScript", new SelectObjectScriptParser());
        registerBeanDefinitionParser("executeRunnable", new ExecuteRunnableParser());
        registerBeanDefinitionParser("executeScript", new ExecuteScriptParser());
        // Each parser instance is created once here and reused for every element with that name;
        // registering a second parser under an existing name would replace the first in the
        // handler's map, so names must stay unique across this list.
        registerBeanDefinitionParser("relation", new RelationParser());
        registerBeanDefinitionParser("join", new JoinParser());
        registerBeanDefinitionParser("joinTable", new JoinTableParser());
        registerBeanDefinitionParser("createView", new CreateViewParser());
    }

}
