package ua.com.calvanor.commons.web.utils;

import java.util.Collections;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ua.com.calvanor.commons.utils.MapUtils;
import ua.com.calvanor.commons.utils.StringUtils;

/**
 * Набор вспомогательных методов для работы с HTML-текстами
 */
public final class HtmlUtils {
	private static final Pattern PATTERN__IMAGE_SRC = Pattern.compile(" src=\"/[^\"]+\"", Pattern.CASE_INSENSITIVE);
	
	public static final String DEFAULT__PAGE_NAME_SEPARATOR = "-";
    
	private static final Map<String, String> URL_TRANSLIT = Collections.unmodifiableMap(MapUtils.map(new Object[] {
        "а", "a", "б", "b", "в", "v", "г", "g", "д", "d",
        "е", "e", "ё", "e", "ж", "zh", "з", "z", "и", "i",
        "й", "j", "к", "k", "л", "l", "м", "m", "н", "n",
        "о", "o", "п", "p", "р", "r", "с", "s", "т", "t",
        "у", "u", "ф", "f", "х", "h", "ц", "c", "ч", "ch",
        "ш", "sh", "щ", "sch", "ъ", "'", "ы", "y", "ь", "",
        "э", "e", "ю", "yu", "я", "ya", "ґ", "g", "і", "i",
        "ї", "yi", "є", "ye"
    }));    
    private static final Pattern ASCII_ALPHANUMERIC = Pattern.compile("[a-zA-Z0-9]*");
		
	private HtmlUtils() {
	}
	
	/**
	 * Проверка содержимого HTML на "пустоту", т.е. наполненность
	 * Метод пытается финализировать HTML-структуру удалением часто используемых тегов
	 * 
	 * @param html исходный HTML контент
	 * @return Признак "пустоты"
	 */
	public static boolean isEmpty(String html) {
		return html == null 
				? true 
				: "".equals(html.replace("&nbsp;", "")
						.replace("<p>", "").replace("</p>", "")
						.replace("<P>", "").replace("</P>", "")
						.replace("<br/>", "").replace("<br />", "")
						.replace("<br type=\"_moz\" />", "")
						.trim());
	}
    
    /**
     * Генерация имени страницы на основании обычного наименования.<br>
     * Пред-генерация, выполняемая перед вызовом {@link #translitPageName(String)}.
     *
     * @param name наименование страницы (клиентское), может быть <code>NULL</code> или пустым
     * @return сгенерированное имя страницы (служебное), никогда не <code>NULL</code>
     * @see #translitPageName(String)
     */
    public static String makePageName(final String name) {
        StringBuilder pageName = new StringBuilder();
        if (StringUtils.isNotBlank(name)) {
            String[] words = name.toLowerCase().split("\\s");
            for (String word : words) {
            	if (StringUtils.isNotBlank(word)) {
	                if (pageName.length() > 0) {
	                    pageName.append(DEFAULT__PAGE_NAME_SEPARATOR);
	                }
	                pageName.append(translitPageName(word));
            	}
            }
        }
        return pageName.toString();
    }

    /**
     * Транслитерация имени страницы.<br>
     * Правила замены:<br>
     *   * ASCII буквы и цифры - не изменяются<br>
     *   * Пробельные символы - заменяются на {@link #DEFAULT__PAGE_NAME_SEPARATOR разделитель}<br>
     *   * Строчные буквы кириллицы - заменяются на комбинации ASCII-символов в соответствие с транслитом<br>
     *   * Прочие символы - удаляются
     *
     * @param name наименование страницы (клиентское), может быть <code>NULL</code> или пустым
     * @return сгенерированное имя страницы (служебное), никогда не <code>NULL</code>
     * @see #makePageName(String)
     */
    public static String translitPageName(String name) {
        StringBuilder pageName = new StringBuilder();
        if (StringUtils.isNotBlank(name)) {
        	for (char c : name.toCharArray()) {
        		String ch = String.valueOf(c);
        		if (ASCII_ALPHANUMERIC.matcher(ch).matches()) {
        			pageName.append(c);
        		} else {
        			String replacement = URL_TRANSLIT.get(ch);
        			if (replacement != null) {
        				pageName.append(replacement);
        			} else if (Character.isWhitespace(c)) {
        				pageName.append(DEFAULT__PAGE_NAME_SEPARATOR);
        			}
        		}
        	}
        }
        return pageName.toString();
    }
	
	/**
	 * В HTML-коде заменяет пути для изображений на указанные
     * 
	 * @param text исходный HTML контент
	 * @param siteUrl URL ресурса (привязка для рисунков)  
	 * @return модифицированный HTML
	 */
	public static String replaceImageSrcToCurrent(String text, String siteUrl) {
		if (text != null) {
			text = text.trim();
			if (!"".equals(text)) {
				int start;
				// Поиск продолжается после уже обработанного атрибута
				int from = 0;
				for (Matcher m = PATTERN__IMAGE_SRC.matcher(text); m.find(from); m = PATTERN__IMAGE_SRC.matcher(text)) {
					start = m.start() + 6;
					text = text.substring(0, start)
							+ siteUrl
							+ text.substring(start);
					from = start;
				}
			}
		}
		
		return text;
	}	
	
	/**
	 * Убрать из HTML-текста все HTML-теги
	 * 
	 * @param html контент с HTML
	 * @return контент без HTML
	 */
	public static String removeHtmlTags(String html) {
		return removeHtmlTags(html, " ");
	}
	
	/**
	 * Убрать из HTML-текста все HTML-теги
	 * 
	 * @param html контент с HTML
	 * @param replacement любой текст, который будет заменять теги
	 * @return контент без HTML
	 */	
	public static String removeHtmlTags(String html, String replacement) {
		return html != null ? html.replaceAll("\\<.*?\\>", replacement) : "";
	}
}
