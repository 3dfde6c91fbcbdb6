package ua.com.calvanor.commons.utils;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

/**
 * Набор полезных методов для работы с JAXB (Java Architecture for XML Binding).
 */
public final class JAXBUtils {
	
	/**
	 * Создает JAXB контекст из списка имен классов, разделенных символом ';'.<br/>
	 * Классы загружаются через указанный classLoader.
	 * 
	 * @param csvClasses
	 * @param classLoader
	 * @return JAXBContext или null, если csvClasses пустая строка
	 * @throws ClassNotFoundException
	 * @throws JAXBException
	 */
	public static JAXBContext createJAXBContextFromCSVString(String csvClasses, ClassLoader classLoader)
			throws ClassNotFoundException, JAXBException {
		// Blank input yields null. Each name is trimmed. An empty entry between two ';' characters
		// is still passed to loadClass and throws ClassNotFoundException.
		if (StringUtils.isNotBlank(csvClasses)) {
			csvClasses = csvClasses.trim();
			String[] classes = csvClasses.split(";");
			List<Class<?>> list = new ArrayList<Class<?>>();
			for (int i = 0; i < classes.length; i++) {
				String className = classes[i];
				if (className != null) {
					className = className.trim();
					Class<?> loadedClass = classLoader.loadClass(className);
					if (loadedClass != null) {
						list.add(loadedClass);
					}
				}
			}
			return JAXBContext.newInstance(
					list.toArray(
							new Class[0]
					)
			);
		}
		return null;
	}
	
    private JAXBUtils() {}

}
