package ua.com.calvanor.commons.sqldb;

import java.io.Serializable;
import java.util.Set;

/**
 * Интерфейс-класс-холдер для хранения произвольных свойств.
 * 
 */
public interface PropertyHolder extends Serializable {
	
	/**
	 * Возвращает набор названий ключей (свойств).
	 * 
	 * @return
	 */
	Set<String> getPropertyNames();
	
	/**
	 * Возврашает true, если свойство с указанным именем/ключом существует.
	 * 
	 * @param propertyName
	 * @return
	 */
	boolean hasProperty(String propertyName);
	
	/**
	 * Возврашает значение свойства, или null, если такого свойства не найдено.
	 * 
	 * @param <T>
	 * @param propertyName
	 * @return
	 */
	<T> T getPropertyValue(String propertyName);
	
	/**
	 * Добавляет/устанавливает значение свойства, возвращает старое значение.
	 * 
	 * @param <T>
	 * @param propertyName - имя-ключ свойства.
	 * @param propertyValue - значение свойства.
	 * @return старое значение свойства, или null если такового не было.
	 */
	<T> T setPropertyValue(String propertyName, T propertyValue);
	
	/**
	 * Удаляет свойство по его имени-ключу и возвращает старое значение.
	 * 
	 * @param <T>
	 * @param propertyName - имя-ключ свойства.
	 * @return старое значение свойства, или null если такового не было.
	 */
	<T> T removeProperty(String propertyName);

}
