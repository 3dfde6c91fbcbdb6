package ua.com.calvanor.commons.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("all")
public final class StringUtils {

	/**
	 * Константа для пустой строки.
	 */
	public static final String EMPTY_STRING = "";

	/**
	 * Константа - регулярное выражение по поиску тегов
	 */
    public static final String TAG_REGEXP = "</?\\w+((\\s+\\w+(\\s*=\\s*(?:\"(.|\n)*?\"|'(.|\n)*?'|[^'\">\\s]+))?)+\\s*|\\s*)/?>";


	


	/**
	 * Константа для хранения массива знаков - завершителей слова.
	 * Тот, который может быть окончанием одного слова и означать период между словами.
	 */
	private static final List<String> WORD_TERMINATION_SYMBOLS = Arrays.asList(" ", ".", ",", ":", "-", "!", "?", ";", "\n", "\t");
	
	
	/**
	 * Карта для хранения таблицы транслита
	 */
	private static Map<String, String> translit = null;

	/**
	 * Получает readonly - Map таблицы транслита, создавая её при первом обращении
	 * @return
	 */
	public static synchronized Map<String, String> getTranslitTable() {
		// Synchronized lazy creation, so the table is built once even with concurrent first calls.
		if (translit == null){
			makeTranslitTable();
		}
		return translit;
	}
	
	
	private static void makeTranslitTable() {
		translit = new HashMap<String, String>();
		
		translit.put("а", "a");
		translit.put("А", "A");
		translit.put("б", "b");
		translit.put("Б", "B");
		translit.put("в", "v");
		translit.put("В", "V");
		translit.put("г", "g");
		translit.put("Г", "G");
		translit.put("д", "d");
		translit.put("Д", "D");
		translit.put("е", "e");
		translit.put("Е", "E");
		translit.put("ё", "e");
		translit.put("Ё", "E");
		translit.put("ж", "j");
		translit.put("Ж", "J");
		translit.put("з", "z");
		translit.put("З", "Z");
		translit.put("и", "i");
		translit.put("И", "I");
		translit.put("й", "y");
		translit.put("Й", "Y");
		translit.put("к", "k");
		translit.put("К", "K");
		translit.put("л", "l");
		translit.put("Л", "L");
		translit.put("м", "m");
		translit.put("М", "M");
		translit.put("н", "n");
		translit.put("Н", "N");
		translit.put("о", "o");
		translit.put("О", "O");
		translit.put("п", "p");
		translit.put("П", "P");
		translit.put("р", "r");
		translit.put("Р", "R");
		translit.put("с", "s");
		translit.put("С", "S");
		translit.put("т", "t");
		translit.put("Т", "T");

		translit.put("у", "u");
		translit.put("У", "U");
		translit.put("ф", "f");
		translit.put("Ф", "F");
		translit.put("х", "h");
		translit.put("Х", "H");
		translit.put("ц", "c");
		translit.put("Ц", "C");
		translit.put("ч", "4");
		translit.put("Ч", "4");
		translit.put("ш", "sh");
		translit.put("Ш", "Sh");
		translit.put("щ", "s4");
		translit.put("Щ", "S4");
		translit.put("ъ", "");
		translit.put("Ъ", "");
		translit.put("ы", "i");
		translit.put("Ы", "I");
		translit.put("ь", "'");
		translit.put("Ь", "'");
		translit.put("э", "e");
		translit.put("Э", "E");
		translit.put("ю", "yu");
		translit.put("Ю", "YU");
		translit.put("я", "ya");
		translit.put("Я", "YA");
		
		//Украина
		translit.put("і", "i");
		translit.put("І", "I");
		translit.put("ї", "yi");
		translit.put("Ї", "YI");
		translit.put("є", "ye");
		translit.put("\u0404", "YE");
		translit.put("ґ", "g");
		translit.put("Ґ", "G");
		
		//французский
		translit.put("à", "a");
		translit.put("À", "A");
		translit.put("â", "a");
		translit.put("Â", "A");
		translit.put("ç", "c");
		translit.put("Ç", "C");
		translit.put("è", "e");
		translit.put("È", "E");
		translit.put("é", "e");
		translit.put("É", "E");
		translit.put("ê", "e");
		translit.put("Ê", "E");
		translit.put("ë", "e");
		translit.put("Ë", "E");
		translit.put("î", "i");
		translit.put("Î", "I");
		translit.put("ï", "i");
		translit.put("Ï", "I");
		translit.put("ê", "e");
		translit.put("Ê", "E");
		translit.put("ô", "o");
		translit.put("Ô", "O");
		translit.put("ù", "u");
		translit.put("Ù", "U");
		translit.put("û", "u");
		translit.put("Û", "U");
		translit.put("ÿ", "y");		
		
		
		//Италия
		translit.put("ì", "i");
		translit.put("Ì", "I");
		translit.put("í", "i");
		translit.put("Í", "I");
		translit.put("ò", "o");
		translit.put("Ò", "O");
		translit.put("ó", "o");
		translit.put("Ó", "O");
		translit.put("ú", "u");
		translit.put("Ú", "U");
		
		// The wrapper makes the table returned by getTranslitTable() read-only for callers.
		translit = Collections.unmodifiableMap(translit);


	}
	
	private static BigDecimal K_BYTE = new BigDecimal(1024);
	private static BigDecimal M_BYTE = new BigDecimal(1024 * 1024);
	private static DecimalFormat sizeFormat;
	private static synchronized DecimalFormat getFileSizeFormat() {
		if (sizeFormat == null){
			DecimalFormatSymbols dfs = new DecimalFormatSymbols();
			// The comma separator is fixed, whatever the default locale; other symbols still come
			// from that locale.
			dfs.setDecimalSeparator(',');
			sizeFormat = new DecimalFormat("0.0", dfs);
		}
		// DecimalFormat is not thread-safe, so each caller gets its own clone of the shared
		// pattern.
		return (DecimalFormat) sizeFormat.clone();
	}
	
	
	/**
	 * осуществляет транслит строки
	 * @param source
	 * @return
	 */
	public static String doTransliteration(String source){
		StringBuilder res = new StringBuilder();
		// Each UTF-16 char is looked up on its own and unmapped chars are kept as they are; a null
		// source throws NullPointerException.
		for (char c : source.toCharArray()){
			String transliterated = getTranslitTable().get(String.valueOf(c));
			if (transliterated != null) res.append(transliterated);
			else res.append(c);
		}
		return res.toString();
	}
	
	/**
	 * Функция для формирования строки размера файла
	 * @param size
	 * @return размер, выраженный в К Байтах или мегабайтах в виде (~[SIZE]K|M), "0" для неположительного размера
	 */
	public static String formatFileSize(Long size) {
		// Null gives "", zero or negative gives "0"; anything below 1048576 bytes is shown in K,
		// the rest in M.
		if (size != null){
			if (size > 0){
				if (size < 1024 *1024L){ //Меньше чем мегабайт
					// Dividing by 1024 or 1048576 (powers of two) always gives an exact decimal,
					// so divide() without a scale never throws; e.g. 1536 -> 1.5 -> "(~1,5K)",
					// 1048576 -> "(~1,0M)".
					return "(~" + getFileSizeFormat().format(new BigDecimal(size).divide(K_BYTE).setScale(1, RoundingMode.HALF_UP)) + "K)";
				} else return "(~" + getFileSizeFormat().format(new BigDecimal(size).divide(M_BYTE).setScale(1, RoundingMode.HALF_UP)) + "M)";
			} else return "0";
		}
		return "";
	}
	
	/**
	 * Удаляет теги в заданном тексте
	 * @param text
	 * @return текст без тегов
	 */
	public static String removeTags(String text){
		return replaceTags(text, EMPTY_STRING);
	}
	
	/**
	 * Заменяет теги в заданном тексте
	 * @param text обрабатываемый текст
	 * @param replacement чем заменяем теги
	 * @return текст с замененными тегами
	 */
	public static String replaceTags(String text, String replacement){
		String res = text;
		if(text != null){
			// replaceAll treats '$' and '\' in the replacement as group references, so they must
			// be escaped to appear literally; null text is returned as null.
			res = text.replaceAll(TAG_REGEXP, replacement);
		}
		return res;
	}
	
	
	/**
	 * Ищет строку и в полном тексте и возвращает ее вкупе с shift символами вокруг
	 * <br/>Если ничего не нашли, то возвращаем неизмененным исходный текст. Дожен бы сделанный так,
	 * чтобы текст ответа находился между слов
	 * @param fullText
	 * @param searchText
	 * @param shift
	 * @return
	 */
	public static String searchText(final String fullText, final String searchText, final int shift){
		return searchText(fullText, searchText, shift, shift);
	}
	
	/**
	 * Ищет строку и в полном тексте и возвращает ее вкупе с leftShift символами слева и rightShift справа
	 * <br/>Если ничего не нашли, то возвращаем неизмененным исходный текст. Дожен бы сделанный так,
	 * чтобы текст ответа находился между слов
	 * @param fullText
	 * @param searchText
	 * @param leftShift
	 * @param rightShift
	 * @return
	 */
	public static String searchText(final String fullText, final String searchText, final int leftShift, final int rightShift){
		String res = "";
		if (!(fullText == null || searchText == null)){
			int index = -1;
			// Finds the first case-insensitive match; an empty searchText matches at index 0.
			for (int i = 0; index < 0 && i + searchText.length() <= fullText.length(); i++) {
				if (fullText.regionMatches(true, i, searchText, 0, searchText.length())) index = i;
			}
			if (index >= 0){
				//формируем левую границу
				int start = index > leftShift ? index - leftShift : 0;
				//формируем правую границу
				int end = index + searchText.length() + rightShift;
				if (end > fullText.length()) end = fullText.length();
				int oldStart = start;
				//Выдвигаем границы так, чтобы результат начинался с первой буквы искомого слова
				while (start < fullText.length() &&  WORD_TERMINATION_SYMBOLS.contains(fullText.substring(start,start + 1))) start++;
				if (oldStart == start){
					while (start > 0 &&  !WORD_TERMINATION_SYMBOLS.contains(fullText.substring(start,start + 1))) start--;
					// The backward walk stops on the separator itself, so step one char right onto
					// the word.
					if (oldStart != start && WORD_TERMINATION_SYMBOLS.contains(fullText.substring(start, start + 1))) start++;
				}
				int oldEnd = end;
				while (end > 0 && WORD_TERMINATION_SYMBOLS.contains(fullText.substring(end - 1, end))) end--;
				// If nothing was trimmed, the right edge may be mid-word: extend to its end, then
				// drop the separator the loop stopped after. Example: "say hello big world now",
				// "big", shift 2: raw range 8..15 becomes 4..19, i.e. "hello big world".
				if (oldEnd == end){
					//правая граница попала внутрь слова - дотягиваем ее до конца слова
					while (end > 0 && end < fullText.length() && !WORD_TERMINATION_SYMBOLS.contains(fullText.substring(end - 1, end))) end++;
					if (oldEnd != end && WORD_TERMINATION_SYMBOLS.contains(fullText.substring(end - 1, end))) end--;
				}
				
				res = fullText.substring(start, end);
			} else { //Результат пустой
				// When nothing is found the whole text comes back; a null argument gives "".
				res = fullText;
			}
		}
		return res;
	}
	
	
	/**
	 * Возвращает <code>true</code> если переданно строка пустая или состоит из пробелов
	 * @param value
	 * @return
	 */
	public static boolean isBlank(String value){
		// trim() strips every char up to ' ', so strings of control chars also count as blank.
		return (value == null) || value.trim().isEmpty();
	}
	
	/**
	 * Возвращает <code>true</code> если переданная строка состоит не только из пробелов
	 * @param value
	 * @return
	 */
	public static boolean isNotBlank(String value){
		return !isBlank(value);
	}
	
	/**
	 * Разбивает переданную строку на части по maxlength определенной максимальной длинны. Если переданно
	 * <code>null</code>, возвращаем массив нулевой длинны.
	 * @param source исходная строка для разбиения
	 * @param maxLength максимальная длинна маленькой строки
	 * @return
	 */
	public static String[] split(String source, int maxLength){
		return split(source, maxLength, true);
	}

	/**
	 * Разбивает переданную строку на части по maxlength определенной максимальной длинны. Если переданно
	 * <code>null</code>, возвращаем массив нулевой длинны.
	 * @param source исходная строка для разбиения
	 * @param maxLength максимальная длинна маленькой строки
	 * @param ltr если <code>false</code> строки формируются идя с конца
	 * @return
	 */
	public static String[] split(String source, int maxLength, boolean ltr){
		String[] res;
		if (source != null){
			if (source.length() > maxLength){
				// Number of pieces rounded up, e.g. length 7, maxLength 3 -> 2 + 1 = 3; maxLength
				// must be positive, or this divides by zero.
				res = new String[source.length() / maxLength + ((source.length() % maxLength) > 0 ? 1 : 0)];
				if (ltr){
					int i = 0, j = 0;
					while (i < source.length()){
						res[j] = source.substring(i, Math.min(source.length(), i + maxLength));
						i += maxLength;
						j++;
					}
				} else {
					// Right-to-left fills from the end, so only the first piece can be short:
					// "abcdefg", 3 -> ["a","bcd","efg"] (left-to-right gives ["abc","def","g"]).
					for (int i = source.length(), j = res.length - 1; i > 0; i -= maxLength, j--){
						res[j] = source.substring(Math.max(i - maxLength, 0), i);
					}
				}
			} else res = new String[]{source};
		} else res = new String[]{};
		return res;
	}
	
	
	// ===========================================================================
	// Запрет конструирования.
	// ===========================================================================
	/**
	 * Закрытый конструктор, чтобы нельзя было создавать экземпляры класса.
	 */
	private StringUtils() {
	}
}
