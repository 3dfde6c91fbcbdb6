package ua.com.calvanor.commons.sqldb;

/**
 * Интерфейс-дескриптор шаблона запроса.
 * 
 */
public interface QueryTemplate {

	/**
	 * Возвращает id шаблона.
	 * 
	 * @return
	 */
	String getTemplateId();
	
	/**
	 * Применяет данный шаблон к переданным параметрам ({@link QueryTemplateParams}).
	 * 
	 * @param params полученные параметры компоновки.
	 * @return полученный в результате запрос.
	 */
	String applyTemplate(QueryTemplateParams params) throws SQLDBEngineException;
	
}
