/*
 * Builds the configuration manager once Spring hands over the application context. Every
 * ConfigurationHolder bean that is not itself a ConfigurationManager is gathered, sorted by
 * getOrder() in ascending order, and passed as a List to the constructor of the manager class,
 * which is found by name through reflection. The class name is either the configured one or the
 * default. The new instance is not kept or returned here. No manager is created when the context
 * has no holder beans.
 */
package ua.com.calvanor.commons.config.init;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanCreationException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

import ua.com.calvanor.commons.config.ConfigurationHolder;
import ua.com.calvanor.commons.config.ConfigurationManager;

public class ConfigurationManagerSimpleBeanFactoryAwareInit implements ApplicationContextAware {

	private static final String DEFAULT_CONFIGURATION_MANAGER_CLASS_NAME = "ua.com.calvanor.commons.config.ConfigurationManager"; //NOPMD

	private String configurationManagerClass;

	public void setApplicationContext(ApplicationContext applicationContext)
			throws BeansException {
		Map<String, ConfigurationHolder> holdersMap =
			applicationContext.getBeansOfType(ConfigurationHolder.class);

		// With no holder beans at all, the method returns without building anything.
		if (holdersMap != null && !holdersMap.isEmpty()) {
			List<ConfigurationHolder> holders = new ArrayList<ConfigurationHolder>();
			for (ConfigurationHolder holder : holdersMap.values()) {
				// Managers are left out, so one that is also a holder is not passed into the new
				// manager.
				if (!(holder instanceof ConfigurationManager)) {
					holders.add(holder);
				}
			}

			if (holders.size() > 1) {
				Collections.sort(holders, new Comparator<ConfigurationHolder>() {

					public int compare(ConfigurationHolder o1,
							ConfigurationHolder o2) {
						// Gives ascending order: orders 5 and 2 give 3, so the holder with order 2
						// comes first.
						return o1.getOrder() - o2.getOrder();
					}

				});
			}

			try {
				// The class needs a public constructor that takes a List. It runs even when
				// filtering has left the list empty. Any failure, such as an unknown class, a
				// missing constructor or a constructor that throws, is rethrown as
				// BeanCreationException.
				Class.forName(getConfigurationManagerClass())
					.getConstructor(List.class).newInstance(holders);
			} catch (Exception ex) {
				throw new BeanCreationException("Configuration manager instance creation error.", ex);
			}
		}
	}

	public String getConfigurationManagerClass() {
		// When no class name has been set, the method falls back to the default.
		return configurationManagerClass != null ? configurationManagerClass : DEFAULT_CONFIGURATION_MANAGER_CLASS_NAME;
	}

	public void setConfigurationManagerClass(String configurationManagerClass) {
		this.configurationManagerClass = configurationManagerClass;
	}

}
