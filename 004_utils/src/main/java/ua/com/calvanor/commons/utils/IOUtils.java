package ua.com.calvanor.commons.utils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URLConnection;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Набор полезных методов для работы с входящими и исходящими потоками, папками и файлами.
 */
public final class IOUtils {
	
	/**
	 * The trailing * lets the empty string match, and matches() requires every character of the
	 * whole name to be in the set.
	 */
	private static final Pattern PATTERN__ALLOWED_FILE_NAME_SYMBOLS = Pattern.compile("[a-zA-Z0-9_.()\\[\\]{}!~\\-+=,&%$#@]*");
	
	/**
	 * Кодировка используемая по умолчанию для операций с файлами.
	 */
	private static final String DEFAULT_ENCODING = "UTF-8";
	
	/**
	 * Дефолтный размер буфера.
	 */
	public static final int DEFAULT_BUFFER_SIZE = 1024 * 4;

	/**
	 * Склеивает компоненты пути. Если компоненты пути заканчиваются разделителем или начинаются
	 * с него, то разделитель добавлять не будет.
	 * Работает с многоресурсными переменными (String... pathElements).
	 * 
	 * @param pathElements
	 * @return String
	 */
	public static String concatPath(String... pathElements) {
		// A null or empty argument list yields "". A separator is added only when neither
		// neighbour has one, so ("a", "b") gives "a" + File.separator + "b". When both neighbours
		// have one, both are kept.
		StringBuilder path = new StringBuilder();
		if (pathElements != null && pathElements.length > 0) {
			path.append(pathElements[0]);
			if (pathElements.length > 1) {
				// Начинаем с 1, т.к первый добавили выше.
				for (int i = 1; i < pathElements.length; i++) {
					if (!pathElements[i-1].endsWith(File.separator) && !pathElements[i].startsWith(File.separator)) {
						path.append(File.separator);
					}
					path.append(pathElements[i]);
				}
			}
		}
		return path.toString();
	}
	
	/**
	 * Прочитать доступные байты из InputStream.
	 * 
	 * @param source
	 * @return
	 * @throws IOException
	 */
	public static byte[] read(InputStream source) throws IOException {		
		if (source != null) {
			// The buffer size is fixed by available() at the moment of the call, so only bytes
			// reported as available are read. The loop ends when the buffer is full or read
			// returns -1, and -1 is never added to offset.
			byte[] array = new byte[source.available()];
			for (int offset = 0, bytesRead = 0; offset < array.length
					&& (bytesRead = source.read(array, offset, array.length - offset)) >= 0;
					offset += bytesRead)
				;
			return array;
		}
		return new byte[0];
	}
	
	/**
	 * Копируем содержимое потока from в поток to.<br>
	 * Обе потока автоматически закрываются!
	 * 
	 * @param from
	 * @param to
	 * @return количество скопированных байт
	 * @throws IOException
	 */
	public static int copy(InputStream from, OutputStream to) throws IOException {
		// Both streams are closed in finally, even when reading or writing throws, so callers must
		// not use either stream afterwards.
		try {
			int count = 0;
			byte[] buf = new byte[DEFAULT_BUFFER_SIZE];
			int actual;
			// Copying stops when read returns -1 at end of stream. The count is an int, so it is
			// exact only below Integer.MAX_VALUE bytes.
			while ((actual = from.read(buf)) > 0) {
				to.write(buf, 0, actual);
				count += actual;
			}
			to.flush();
			return count;
		} finally {
			from.close();
			to.close();
		}
	}
	
	/**
	 * Копирование папки или файла в целевое расположение.
	 * Поддиректории также копируются в целевое расположение.
	 * 
	 * @param from - копируемый файл или папка
	 * @param to - куда будет скопирован файл или папка
	 * @throws IOException
	 */
	public static void copyDirectory(File from, File to) throws IOException {
		// A null or nonexistent source is silently ignored. Directories are recreated and walked
		// entry by entry, and files are copied byte for byte.
		if (from != null && from.exists()) {
			if (from.isDirectory()) {
				if (!to.exists()) {
					to.mkdirs();
				}
				String list[] = from.list();
				for (int i = 0; i < list.length; i++) {
					copyDirectory(new File(from, list[i]), new File(to, list[i]));
				}
			} else {
				InputStream in = new FileInputStream(from);
				// copy closes both streams itself. This catch covers the case where the output
				// file cannot be opened, when copy never runs and would not close the input.
				try {
					copy(in, new FileOutputStream(to));
				} catch (IOException e) {
					in.close();
					throw e;
				}
			}
		}
	}
	
	/**
	 * Возвращает список файлов, которые содержаться в указанной директории rootDir,
	 * включая файлы из всех подпапок.
	 * 
	 * @param rootDir
	 * @return List<File>
	 * @throws IOException
	 */
	public static List<File> makeFileList(File rootDir) throws IOException {
		// This returns null rather than an empty list when rootDir is null, missing or not a
		// directory, so callers must check for null.
		if (rootDir != null && rootDir.exists() && rootDir.isDirectory()) {
			final List<File> files = new ArrayList<File>();
			makeFileList(files, rootDir);
			return files;
		}
		return null;
	}
	
	/**
	 * Возвращает список файлов, которые содержаться в указанной директории rootDir,
	 * включая файлы из всех подпапок.
	 * 
	 * @param rootDir
	 * @return List<File>
	 * @throws IOException
	 */
	public static List<File> makeFileList(String rootDir) throws IOException {
		if (rootDir != null) {
			return makeFileList(new File(rootDir));
		}
		return null;
	}

	/**
	 * Entries that are not plain files are recursed into. Anything that is not a directory adds
	 * nothing, because of the isDirectory check.
	 */
	private static void makeFileList(List<File> files, File rootDir) throws IOException {
		if (rootDir != null && rootDir.isDirectory()) {
			for (File f : listFiles(rootDir, null)) {
				if (f.isFile()) {
					files.add(f);
				} else {
					makeFileList(files, f);
				}
			}
		}
	}

	/**
	 * Удаление директории и всего содержимого директории!<br>
	 * Если файл не директория, то просто удаляеться файла.
	 * 
	 * @param dir
	 * @return boolean - успешно удалена директория или нет.
	 */
	public static boolean delete(File dir) {
		// Deletion is depth first. The first child that cannot be deleted stops the walk and
		// returns false, and the remaining entries stay in place.
		if (dir.isDirectory()) {
			String[] children = dir.list();
			if (children != null) {
				for (int i = 0; i < children.length; i++) {
					boolean success = delete(new File(dir, children[i]));
					if (!success) {
						return false;
					}
				}
			}
		}
		// This also handles a plain file, and a directory whose list() returned null. For a
		// non-empty directory it returns false.
		return dir.delete();
	}
	
	/**
	 * Чтение файла по указанному пути realPath в указанной кодировке encoding.
	 * 
	 * @param realPath
	 * @param encoding
	 * @return
	 */
	public static String read(String realPath, String encoding) throws IOException {
		// readAsString closes the stream it is given, including the one opened here.
		return readAsString(new FileInputStream(realPath), encoding);
	}

	/**
	 * Чтение файла по указанному пути realPath.
	 * Кодировка файла указываеться по умолчанию (DEFAULT_ENCODING = UTF-8).
	 * 
	 * @param realPath
	 * @return
	 * @throws IOException
	 */
	public static String read(String realPath) throws IOException {
		return read(realPath, DEFAULT_ENCODING);
	}
	
	/**
	 * Чтение данных из потока source в строку (кодировка DEFAULT_ENCODING).
	 * 
	 * @param source
	 * @return
	 * @throws IOException
	 */
	public static String readAsString(InputStream source) throws IOException {
		return readAsString(source, DEFAULT_ENCODING);
	}
	
	/**
	 * Чтение данных из потока source в строку.
	 * 
	 * @param source
	 * @param encoding
	 * @return
	 * @throws IOException
	 */
	public static String readAsString(InputStream source, String encoding) throws IOException {
		StringBuilder result = new StringBuilder();
		// Closing the reader closes source as well. Every line, including the last, ends with
		// '\n', so "a\r\nb" yields "a\nb\n". An empty stream yields "".
		try (InputStream in = source; BufferedReader reader = new BufferedReader(new InputStreamReader(in, encoding))) {
			String line = reader.readLine();
			while (line != null) {
				result.append(line).append('\n');
				line = reader.readLine();
			}
		}
		return result.toString();
	}
	
	/**
	 * Записывает строку str в файл, путь к которому указан в realPath.
	 * Кодировка указываеться UTF-8.
	 * 
	 * @param realPath
	 * @param str
	 * @throws SecurityException
	 * @throws IOException
	 */
	public static void write(String realPath, String str) throws IOException, SecurityException {
		write(realPath, str, DEFAULT_ENCODING);
	}
	
	/**
	 * Записывает строку str в файл, путь к которому указан в realPath.
	 * 
	 * @param realPath
	 * @param str
	 * @param encoding
	 * @throws SecurityException
	 * @throws IOException
	 */
	public static void write(String realPath, String str, String encoding) throws IOException, SecurityException {
		// An existing file is truncated. Closing the writer flushes its buffer before the stream
		// is closed.
		try (OutputStream out = new FileOutputStream(realPath);
				BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(out, encoding))) {
			writer.write(str);
		}
	}
	
	/**
	 * Копирует файл из одного расположения в другое.
	 * 
	 * @param in
	 * @param out
	 * @throws IOException
	 */
	public static void copyFile(File in, File out) throws IOException {
	    try (FileChannel inChannel = new FileInputStream(in).getChannel();
	    		FileChannel outChannel = new FileOutputStream(out).getChannel()) {
	    	// transferTo может перенести меньше, чем запрошено
	    	for (long position = 0, size = inChannel.size(); position < size; ) {
	    		// An empty source has size 0, so the loop is skipped and the target is created
	    		// empty. An existing target is truncated.
	    		position += inChannel.transferTo(position, size - position, outChannel);
	    	}
	    }
	}

	/**
	 * Копирует файл из одного расположения в другое.
	 * 
	 * @param from
	 * @param to
	 * @throws IOException
	 */
	public static void copyFile(String from, String to) throws IOException {
		copyFile(new File(from), new File(to));
	}

	/**
	 * Перемещает файл из одного расположения в другое.
	 * 
	 * @param from
	 * @param to
	 * @throws IOException
	 */
	public static void moveFile(File from, File to) throws IOException {
	    // The copy is made before the delete. If the source cannot be deleted, both files exist
	    // and IOException is thrown.
	    copyFile(from, to);
	    if (!from.delete()) {
	    	throw new IOException("Cannot delete " + from);
	    }
	}

	/**
	 * Перемещает файл из одного расположения в другое.
	 * 
	 * @param from
	 * @param to
	 * @throws IOException
	 */
	public static void moveFile(String from, String to) throws IOException {
	    moveFile(new File(from), new File(to));
	}

	/**
	 * Создает уникальное имя файла для файла в папке baseDir.
	 * 
	 * @param baseDir
	 * @param fileName - исходное имя файла. Если в baseDir файла с таким именем еще нет, то просто возвращаем fileName.
	 * @return String
	 */
	public static String makeUniqueFileName(String baseDir, String fileName) {
		// A null baseDir resolves the name against the working directory. This only checks whether
		// a name exists and creates nothing.
		if (baseDir == null) {
			baseDir = "";
		}
		if (!new File(IOUtils.concatPath(baseDir, fileName)).exists()) {
			return fileName;
		}
		int ext_ind = fileName.lastIndexOf('.');
		String fName = fileName;
		String ext = "";
		// The extension starts after the last dot. With no dot, or a trailing dot, the whole name
		// gets the suffix: "report.pdf" gives "report_1.pdf", "archive.tar.gz" gives
		// "archive.tar_1.gz", and "name." gives "name._1".
		if (ext_ind >= 0 && ext_ind < fileName.length() - 1) {
			fName = fileName.substring(0, ext_ind);
			ext = fileName.substring(ext_ind + 1);
		}
		// The counter restarts at 1 on every call and stops at the first free number.
		int i = 0;
		do {
			i++;
			fileName = fName + "_" + i + (ext.isEmpty() ? "" : "." + ext);
		} while (new File(IOUtils.concatPath(baseDir, fileName)).exists());
		return fileName;
	}
	
	/**
	 * Null stays null and other names are trimmed. Transliteration is tried first. If the result
	 * still has characters outside the allowed set, each such char becomes '_', so spaces and path
	 * separators never survive.
	 */
	public static String makeUniversalFileName(String fileName) {
		if (fileName != null) {
			fileName = fileName.trim();
			if (!PATTERN__ALLOWED_FILE_NAME_SYMBOLS.matcher(fileName).matches()) {
				// Пытаемся транслитировать
				fileName = StringUtils.doTransliteration(fileName);
				if (!PATTERN__ALLOWED_FILE_NAME_SYMBOLS.matcher(fileName).matches()) {
					// В противном случае заменяем спец символы на '_'
					StringBuilder name = new StringBuilder();
					for (char c : fileName.toCharArray()) {
						if (!PATTERN__ALLOWED_FILE_NAME_SYMBOLS.matcher(String.valueOf(c)).matches()) {
							name.append('_');
						} else {
							name.append(c);
						}
					}
					return name.toString();
				}
			}
		}
		return fileName;
	}
	
	/**
	 * Извлечь имя файла из сквозного пути filePath.
	 * 
	 * @param filePath
	 * @return String
	 */
	public static String extractFileName(String filePath) {
		// '/' is handled first, then '\\', so "C:\\dir\\f.txt" gives "f.txt" and "/a/b/" gives
		// "b". Only one trailing separator is dropped, so "a//" ends up empty.
		if (filePath != null) {
			int index = filePath.lastIndexOf('/');
			// Для Linux-машин.
			if (index >= 0 && index == filePath.length()-1) { // Если строка заканчиваеться на '/'
				// То следует обрезать этот последний символ и заменить его
				// предыдушим '/' этой строки если таковой имеется.
				filePath = filePath.substring(0, filePath.length()-1);
				index = filePath.lastIndexOf('/');
			}
			if (index >= 0 && filePath.length() >= 2) {
				filePath = filePath.substring(index + 1);
			}
			// Для Windows-машин.
			index = filePath.lastIndexOf('\\');
			if (index >= 0 && index == filePath.length()-1) { // Если строка заканчиваеться на '\'
				// То следует обрезать этот последний символ и заменить его
				// предыдушим '\' этой строки если таковой имеется.
				filePath = filePath.substring(0, filePath.length()-1);
				index = filePath.lastIndexOf('\\');
			}
			if (index >= 0 && filePath.length() >= 2) {
				filePath = filePath.substring(index + 1);
			}
			if (filePath.length() > 0) {
				return filePath;
			}
		}
		// This is returned for null input and for any path that leaves no name after stripping.
		return "some_file";
	}
	
	/**
	 * Извлечь расширение файла из его полного названия.
	 * 
	 * @param fileName
	 * @return String
	 */
	public static String extractFileExtenssion(String fileName) {
		// Blank input, no dot or a trailing dot all give "". Only the part after the last dot is
		// taken, so "a.tar.gz" gives "gz".
		String ext = "";
		if (StringUtils.isNotBlank(fileName)) {
			int ext_ind = fileName.lastIndexOf('.');
			if (ext_ind >= 0 && ext_ind < fileName.length() - 1) {
				ext = fileName.substring(ext_ind + 1);
			}
		}
		return ext;
	}
	
	/**
	 * Получает по имени файла его MIME-тип.
	 * т.е. если имя файла вида: filename.pdf, то метод вернет контент тип: application/pdf
	 * 
	 * @param fileName
	 * @return String
	 */
	public static String getMimeTypeByFileName(String fileName) {
		// The lookup uses the JDK file name map. Unknown or blank results fall back to the generic
		// binary type.
		String mimeType = URLConnection.getFileNameMap().getContentTypeFor(fileName);
		if (StringUtils.isBlank(mimeType)) {
			mimeType = "application/octet-stream";
		}
		return mimeType;
	}
	
    /**
     * Создаем временную папку по указанному шаблону dirName.
     * 
     * @param dirName - шаблон имени папки
     * @return File
     * @throws IOException
     */
    public static File createTempDir(String dirName) throws IOException {
        // createTempFile reserves a unique name and needs a prefix of at least 3 characters. The
        // file is then deleted and a directory is made at the same path. The result of mkdirs is
        // not checked.
        File tempFile = File.createTempFile(dirName, null);
        String tempPath = tempFile.getAbsolutePath();
        IOUtils.delete(tempFile);
        tempFile = new File(tempPath);
        tempFile.mkdirs();
        return tempFile;
    }
    
    /**
     * Ищет в папке dirName все файлы удовлетворяющие условию fileFilter.
     * 
     * @param dirName
     * @param fileFilter - FileFilter
     * @return List<String>
     */
    public static List<String> findFileAbsolutePathsInDir(String dirName, FileFilter fileFilter) {
		// This returns null, not an empty list, when the directory is missing. A null fileFilter
		// accepts directories too, and any filter that accepts directories adds them to the
		// result.
		List<String> filePaths = null;
		File dir = new File(dirName);
		if (dir.exists() && dir.isDirectory()) {
			filePaths = new ArrayList<String>();
			FileFilter dirFilter = new FileFilter() {
				@Override
				public boolean accept(File file) {
					if (file.isDirectory()) { return true; }
					return false;
				}
			};
			findFileAbsolutePathsInSubDir(dir, filePaths, fileFilter, dirFilter);
		}
		return filePaths;
    }

    /**
     * Ищет в папке dirName все файлы удовлетворяющие условию fileFilter.
     * 
     * @param dirName
     * @param fileFilter - FileFilter
     * @return List<File>
     */
    public static List<File> findFilesInDir(String dirName, FileFilter fileFilter) {
		List<File> files = null;
		File dir = new File(dirName);
		if (dir.exists() && dir.isDirectory()) {
			files = new ArrayList<File>();
			FileFilter dirFilter = new FileFilter() {
				@Override
				public boolean accept(File file) {
					if (file.isDirectory()) { return true; }
					return false;
				}
			};
			findFilesInSubDir(dir, files, fileFilter, dirFilter);
		}
		return files;
    }
    
    /**
     * Subdirectories are processed before the directory's own files, so deeper matches come first
     * in the list.
     */
    private static void findFileAbsolutePathsInSubDir(File dir, List<String> filePaths, FileFilter fileFilter, FileFilter dirFilter) {
		for (File f : listFiles(dir, dirFilter)) {
			findFileAbsolutePathsInSubDir(f, filePaths, fileFilter, dirFilter);
		}
		for (File f : listFiles(dir, fileFilter)) {
			filePaths.add(f.getAbsolutePath());
		}
    }
    
    private static void findFilesInSubDir(File dir, List<File> files, FileFilter fileFilter, FileFilter dirFilter) {
		for (File f : listFiles(dir, dirFilter)) {
			findFilesInSubDir(f, files, fileFilter, dirFilter);
		}
		
		files.addAll(Arrays.asList(listFiles(dir, fileFilter)));
    }

    /**
     * Файлы папки; пустой массив, если папку нельзя прочитать.
     */
    private static File[] listFiles(File dir, FileFilter filter) {
		// A null filter lists every entry. A null result, for example from an unreadable
		// directory, becomes an empty array so callers can loop over it directly.
		File[] list = dir.listFiles(filter);
		return list != null ? list : new File[0];
    }

    /**
     * This is a static holder and is never instantiated.
     */
    private IOUtils() {}

}
