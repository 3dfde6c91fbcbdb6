/*
 * Converts a Map to a bean in the same way as MapToBeanTransformer, but tolerates keys it cannot
 * set. A failure to set any single property is logged at warn level and skipped. The check that
 * the bean has at least as many properties as the map has keys is not applied.
 */
package ua.com.calvanor.commons.sqldb.impl.transformers;

import java.beans.PropertyDescriptor;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ua.com.calvanor.commons.sqldb.ResultObjectFactory;
import ua.com.calvanor.commons.sqldb.utils.ValueResolverUtils;

public class MapToBeanQuietTransformer<T> extends MapToBeanTransformer<T> {

    private static final Logger LOGGER = LoggerFactory.getLogger(MapToBeanQuietTransformer.class);

    public MapToBeanQuietTransformer() {
    }

    public MapToBeanQuietTransformer(ResultObjectFactory<T> resultObjectFactory) {
        super(resultObjectFactory);
    }

    @Override
    protected void fillProperty(Object result, PropertyDescriptor property, Map<?, ?> map, Object propertyName) {
        // Any Throwable is caught, including a missing property or a failing setter, so one bad
        // key does not stop the remaining keys.
        try {
            super.fillProperty(result, property, map, propertyName);
        } catch (Throwable th) {
            LOGGER.warn("Property with name '{}' skipped!", propertyName);
        }
    }

    @Override
    protected PropertyDescriptor[] makePropertiesMap(Map<?, ?> obj, Class<?> objClass) {
        if (!obj.isEmpty()) {
            return ValueResolverUtils.collectPropertyDescriptors(objClass);
        } else {
            return null;
        }
    }


}
