package ua.com.calvanor.commons.sqldb.impl.spring;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.w3c.dom.Element;

public final class SQLDBTagsParserUtils {
	public static final String ATTRIBUTE__RESULT_OBJECT_FACTORY = "resultObjectFactory";
	public static final String ATTRIBUTE__RETURN_OBJECT = "returnObject";
	public static final String ATTRIBUTE__RETURN_CLASS = "returnClass";
	
	private SQLDBTagsParserUtils() {
	}
	
	public static void parseResultProducerAttributes(final Element element, final BeanDefinitionBuilder definition) {
		String resultObjectFactory = element.getAttribute(ATTRIBUTE__RESULT_OBJECT_FACTORY);
		if(!StringUtils.isBlank(resultObjectFactory)) { //if we have some object factory then use it
			definition.addPropertyReference(ATTRIBUTE__RESULT_OBJECT_FACTORY, resultObjectFactory);
		} else { //there is no preddefined object factory, so try to find some other way to use if
			String resultObject = element.getAttribute(ATTRIBUTE__RETURN_OBJECT); //if user want to use some specific object, just same it's bean id to this attribute
			if(!StringUtils.isBlank(resultObject)) {
				//we just add a reference to object that should nbe returned
				definition.addPropertyReference(ATTRIBUTE__RETURN_OBJECT, resultObject);
			} else {
				String resultObjectClassName = element.getAttribute(ATTRIBUTE__RETURN_CLASS); //we have only name of the class that need to be instantiated
				if(!StringUtils.isBlank(resultObjectClassName)) {
					definition.addPropertyValue(ATTRIBUTE__RETURN_CLASS, resultObjectClassName);
				}
			}
		}
	}
}
