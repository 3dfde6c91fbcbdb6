/*
 * Gives web service subclasses the Spring web application context and programmatic transactions.
 * The injected WebServiceContext leads to the servlet context, which leads to the Spring context.
 * The transaction manager and any bean are looked up from that context on each call. A subclass
 * opens a transaction, then passes the returned status to commit or roll back.
 */
package ua.com.calvanor.commons.web.app.ws;

import javax.annotation.Resource;
import javax.servlet.ServletContext;
import javax.xml.ws.WebServiceContext;

import org.springframework.context.ApplicationContext;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.DefaultTransactionDefinition;
import org.springframework.web.context.support.WebApplicationContextUtils;

import ua.com.calvanor.commons.utils.UUIDUtils;

public abstract class AbstractWebService {
    private static final String DEFAULT__TRANSACTION_MANAGER_BEAN_ID = "txManager";

    @Resource
    private WebServiceContext wsContext;

    protected String getTransactionManagerBeanId() {
        return DEFAULT__TRANSACTION_MANAGER_BEAN_ID;
    }
    
    protected final PlatformTransactionManager getTransactionManager() {
        return (PlatformTransactionManager) getApplicationContext().getBean(getTransactionManagerBeanId());
    }
    
    protected String getDefaultTransactionName() {
        // The random UUID suffix gives each default transaction a distinct name.
        return "OrdersAdminWebServiceTransaction_" + UUIDUtils.randomUUIDString();
    }
    
    protected final TransactionStatus openTransaction() {
        return openTransaction(getDefaultTransactionName());
    }
    
    protected final TransactionStatus openTransaction(String transactionName) {
        DefaultTransactionDefinition def = new DefaultTransactionDefinition();
        def.setName(transactionName);
        // REQUIRES_NEW suspends any transaction already bound to the thread, so committing or
        // rolling back this one leaves the outer one untouched.
        def.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRES_NEW);
        return getTransactionManager().getTransaction(def);
    }

    protected final void commitTransaction(TransactionStatus transaction) {
        // Pushes pending changes to the underlying store before commit.
        transaction.flush();
        getTransactionManager().commit(transaction);
    }

    protected final void rollbackTransaction(TransactionStatus transaction) {
        getTransactionManager().rollback(transaction);
    }

    @SuppressWarnings("unchecked")
    protected final <T> T getBean(String beanId) {
        return (T) getApplicationContext().getBean(beanId);
    }

    protected final ApplicationContext getApplicationContext() {
        // Throws IllegalStateException when no root web application context is registered in the
        // servlet context.
        return WebApplicationContextUtils.getRequiredWebApplicationContext(getServletContext());
    }
    
    protected final ServletContext getServletContext() {
        return (ServletContext)wsContext.getMessageContext().get("javax.xml.ws.servlet.context");
    }

    protected final WebServiceContext getWsContext() {
        return wsContext;
    }
    
}
