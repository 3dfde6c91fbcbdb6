package ua.com.calvanor.commons.sqldb;

/**
 * Класс описывающий метаданные для отдельной колонки.
 * 
 */
public interface QueryMetadataField {
	
	/**
	 * Возвращает имя параметра-свойства с которым работает приложение.
	 * 
	 * @return
	 */
	String getPropertyName();
	
	/**
	 * Возвращает имя соответствующей параметру-свойству колонки в БД.
	 * 
	 * @return
	 */
	String getColumnName();

	/**
	 * Возвращает признак того, что это поле - primary key.
	 * 
	 * @return
	 */
	boolean isPrimaryKey();

	/**
	 * Возвращает формулу функции параметра для преобразования значения попавшего от приложения в значение, приемлемое
	 * для запроса (кастомные пользовательские функции, etc.).
	 * 
	 * @return
	 */
	String getParamValueFunction();

	/**
	 * Возвращает формулу функции колонки для преобразования (модификации) полученного из БД значения.
	 * 
	 * @return
	 */
	String getColumnValueFunction();

	/**
	 * Возвращает признак виртуальности свойства объекта.
	 * 
	 * @return
	 */
	boolean isVirtualProperty();
	
	/**
	 * Возвращает признак виртуальности поля данных т.е. колонки результата запроса.
	 * 
	 * @return
	 */
	boolean isVirtualColumn();

	/**
	 * Возвращает признак виртуальности поля.
	 * 
	 * @return
	 */
	boolean isVirtual();
	
	/**
	 * Возвращает конвертер для преобразования значения при работе с БД, или null, если не нужно.
	 * 
	 * @return
	 */
	QueryFieldConverter getConverter();

}
