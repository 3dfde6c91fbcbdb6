package ua.com.calvanor.commons.web.app;

import javax.servlet.http.HttpServlet;

import org.springframework.context.ApplicationContext;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.DefaultTransactionDefinition;
import org.springframework.web.context.support.WebApplicationContextUtils;

import ua.com.calvanor.commons.utils.UUIDUtils;

/**
 * Abstract http servlet class for transactional operations with application.
 * 
 */
public abstract class AbstractApplicationHttpServlet extends HttpServlet {
    private static final long serialVersionUID = -7761193612529569185L;

    private static final String DEFAULT__TRANSACTION_MANAGER_BEAN_ID = "txManager";

    /**
     * Open new transaction with default name and context transaction manager.
     * 
     * @return new transaction
     */
    protected final TransactionStatus openTransaction() {
        return openTransaction(getDefaultTransactionName());
    }

    /**
     * Open new transaction with given name
     * 
     * @param transactionName
     *            transaction name
     * @return new transaction
     */
    protected final TransactionStatus openTransaction(String transactionName) {
        DefaultTransactionDefinition def = new DefaultTransactionDefinition();
        def.setName(transactionName);
        // REQUIRES_NEW always starts a separate transaction, suspending any transaction already
        // bound to the current thread. The suspended one resumes when this one is committed or
        // rolled back.
        def.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRES_NEW);
        // The manager is looked up again on every call, so an override of
        // getTransactionManagerBeanId takes effect at once. The returned status must later go to
        // commitTransaction or rollbackTransaction.
        return getTransactionManager().getTransaction(def);
    }

    /**
     * Commit transaction
     * 
     * @param transaction
     *            opened transaction
     */
    protected final void commitTransaction(TransactionStatus transaction) {
        getTransactionManager().commit(transaction);
    }

    /**
     * Rollback transaction
     * 
     * @param transaction
     *            opened transaction
     */
    protected final void rollbackTransaction(TransactionStatus transaction) {
        getTransactionManager().rollback(transaction);
    }

    /**
     * Get bean from application context. If bean will not be found then
     * {@link NoSuchBeanDefinitionException} will be thrown.
     * 
     * @param beanId
     *            bean identifier from context
     * @return bean object from application context
     */
    @SuppressWarnings("unchecked")
    protected final <T> T getBean(String beanId) {
        // This cast is unchecked, so a wrong T is not detected here. It fails with
        // ClassCastException where the caller assigns the result.
        return (T) getApplicationContext().getBean(beanId);
    }

    /**
     * Get bean from application context by given class. If bean will not be
     * found then {@link NoSuchBeanDefinitionException} will be thrown.
     * 
     * @param clazz
     *            bean class
     * @return bean object from application context
     */
    protected final <T> T getBean(Class<T> clazz) {
        return getApplicationContext().getBean(clazz);
    }

    /**
     * Get web application context of current servlet context
     * 
     * @return web application context
     */
    protected final ApplicationContext getApplicationContext() {
        // Throws IllegalStateException when no root web application context is registered in this
        // servlet context.
        return WebApplicationContextUtils.getRequiredWebApplicationContext(getServletContext());
    }

    /**
     * Get transaction manager bean id from application context.
     * 
     * @return transaction manager bean identifier. In Default implementation
     *         returns 'txManager'
     */
    protected String getTransactionManagerBeanId() {
        return DEFAULT__TRANSACTION_MANAGER_BEAN_ID;
    }

    /**
     * Return current active transaction manager.
     * 
     * @return actual transaction manager
     */
    protected final PlatformTransactionManager getTransactionManager() {
        // Fails with ClassCastException if the bean under this id is not a
        // PlatformTransactionManager.
        return (PlatformTransactionManager) getApplicationContext().getBean(getTransactionManagerBeanId());
    }

    /**
     * Generate default transaction name by uuid + servlet name
     * 
     * @return default transaction name
     */
    protected String getDefaultTransactionName() {
        // The random UUID part keeps names distinct across calls of the same servlet. The result
        // is the servlet name, an underscore, then the UUID string.
        return getServletName() + "_" + UUIDUtils.randomUUIDString();
    }
}
