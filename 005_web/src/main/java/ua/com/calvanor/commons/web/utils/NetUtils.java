package ua.com.calvanor.commons.web.utils;

import javax.servlet.http.HttpServletRequest;

/**
 * Набор вспомогательных методов для работы с интернет-ресурсами
 */
public final class NetUtils {
	
	private NetUtils() {
	}
	
    /**
     * Получение серверной части адреса (протокол + имя + порт).
     *
     * @param request HTTP запрос
     * @return адрес сервера
     */
    public static String getServerAddress(HttpServletRequest request) {
        return request.getScheme() + "://" + request.getServerName() + (request.getServerPort() != 80 ? ":" + request.getServerPort() : "");
    }
    
    /**
     * Получение адреса сайта (протокол + имя + порт + путь).
     *
     * @param request HTTP запрос
     * @return адрес сайта
     */
    public static String getSiteAddress(HttpServletRequest request) {
        if (!"".equals(request.getContextPath())) {
            String serverAddress = getServerAddress(request);
            if (!serverAddress.endsWith("/") && !request.getContextPath().startsWith("/")) {
                serverAddress += "/";
            }

            return serverAddress + request.getContextPath() + "/";
        } else {
            return getServerAddress(request) + "/";
        }
    }
    
    /**
     * Получение адреса страницы (протокол + имя + порт + путь + путь сервлета).
     *
     * @param request HTTP запрос
     * @return адрес страницы
     */
    public static String getPageAddress(HttpServletRequest request) {
        if (!"".equals(request.getContextPath())) {
            String serverAddress = getServerAddress(request);
            if (!serverAddress.endsWith("/") && !request.getContextPath().startsWith("/")) {
                serverAddress += "/";
            }

            return serverAddress + request.getContextPath() + request.getServletPath();
        } else {
            return getServerAddress(request) + request.getServletPath();
        }
    }
}
