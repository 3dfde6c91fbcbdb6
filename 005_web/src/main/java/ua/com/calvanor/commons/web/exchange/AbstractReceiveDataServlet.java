package ua.com.calvanor.commons.web.exchange;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

import org.slf4j.Logger;

public abstract class AbstractReceiveDataServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;

	/**
	 * Default allowed gap between data chunks in copyData, in milliseconds. Subclasses change it
	 * through getDataReadTimeout.
	 */
	protected static final long DEFAULT_DATA_READ_TIMEOUT = 5000;
	
	private static JAXBContext context = null;
	
	/**
	 * Marshaller не потокобезопасен: каждый вызов получает свой, контекст общий
	 */
	protected synchronized static Marshaller getMarshaller() throws JAXBException {
		// The context is built once, on first use. The class-level lock stops concurrent first
		// calls from each building one.
		if (context == null) {
			context = JAXBContext.newInstance(ResponseObject.class);
		}
		
		return context.createMarshaller();
	}

	/**
	 * Any failure, errors included, is first sent to the client as a FAIL response and then
	 * rethrown so the container also sees it. A ServletException passes through unchanged;
	 * anything else is wrapped.
	 */
	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		try {
			receiveAndUpdateData(req, resp);
		} catch(Throwable th) {
			try {
				writeError(resp, th);
			} catch(JAXBException ex) {
				// If the error response itself cannot be marshalled, that failure replaces the
				// original one.
				throw new IOException(ex);
			}
			
			if(th instanceof ServletException) {
				throw (ServletException)th;
			} else {
				throw new ServletException("Exception on receiving data", th);
			}
		}
	}
	
	protected void receiveAndUpdateData(HttpServletRequest req, HttpServletResponse resp) throws DataExchangeException, IOException, JAXBException {
		// updateData runs before sendOK, so DONE is sent only after the load finished. A failure
		// in the load becomes a FAIL response in doPost.
		File dataFile = receiveDataIntoFile(req, resp);

		// The base implementation never returns null. An override that returns null skips the load
		// but still replies DONE.
		if (dataFile != null) {
			updateData(dataFile.getAbsolutePath());
		}
		sendOK(resp);
	}

	/**
	 * Метод,который осуществляет загрузку данных из файла, предоставленного в параметрах
	 * @param dataFilePath путь к файлу с данными
	 */
	protected abstract void updateData(String dataFilePath) throws DataExchangeException;

	/**
	 * Метод предназначен для сохранения полученных данных.
	 * Получив данные, сохраняет их во временный файл, затем копирует в папку данных.
	 * 
	 * @param req HTTP запрос
	 * @param resp HTTP ответ
	 * @return файл с полученными данными
	 * @throws IOException
	 */
	protected File receiveDataIntoFile(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		final String dataFileName = getReceivedDataFileName();
		// The body lands in the temporary directory first. An incomplete upload throws here,
		// before the file in the data directory is touched.
		File tempFile = new File(getTempDataDir(req) + "/" + dataFileName);
		if (!copyData(req.getInputStream(), req.getContentLength(), tempFile)) {
			throw new IOException("Data is not received completely");
		}
		
		File dataFile = new File(getDataDir(req) + "/" + dataFileName);
		
		// Копирование файла						
		if (dataFile.exists()) {
			dataFile.delete();
		}
		FileInputStream tempInput = new FileInputStream(tempFile);
		try {
			copyData(tempInput, req.getContentLength(), dataFile);
		} finally {
			tempInput.close();
		}
		
		// Удаление временного файла
		tempFile.delete();
		
		return dataFile;
	}

	/**
	 * Метод осуществляет запись данных из потока {@code inputStream} в файл
	 * {@code destination}.
	 * 
	 * Контролируется следующее:
	 * Количество считанных байт не должно превышать значение заданное параметром
	 * {@code contentLength}. Данное требование не соблюдается, если содержимое
	 * потока превышает установленный лимит. Если {@code contentLength} неизвестен (меньше нуля),
	 * поток читается до конца.
	 * Время ожидания очередной порции данных не должно превышать значение полученное с помощью метода {@code getDataReadTimeout()},
	 * Если ожидание не укладывается в допустимый диапазон метод возвращает {@code false}
	 * и поток {@code inputStream} к моменту выхода из метода остается в открытом состоянии.
	 * 
	 * @param inputStream поток данных, которые будут записаны в файл
	 * @param contentLength размер данных в потоке {@code inputStream}
	 * @param destination файл, в который будут записаны данные из потока {@code inputStream}
	 * 
	 * @return {@code true} если данные считаны корректно. {@code false} в любом другом случае.
	 * 
	 * @see AbstractReceiveDataServlet#getDataReadTimeout() 
	 */
	protected boolean copyData(InputStream inputStream, int contentLength, File destination) throws FileNotFoundException, IOException {
		// The stream opened here is closed by the overload below in every case.
		return copyData(inputStream, contentLength, new FileOutputStream(destination));
	}
	
	protected boolean copyData(InputStream inputStream, int contentLength, OutputStream outputStream) throws FileNotFoundException, IOException {
		
		try {
			byte[] buffer = new byte[1024];    
			int currentSize = 0;
			int bytesRead = -1;
			
			// The deadline moves forward after every non-empty chunk, so it limits the gap between
			// chunks, not the whole transfer. With the default 5000 ms, a 60-second upload passes
			// while data keeps arriving. It is checked only after read returns.
			long expireTime = new Date().getTime() + getDataReadTimeout();
			
			// read runs before the length check, so once currentSize reaches contentLength one
			// more read is made and its bytes are dropped.
			while (
					(bytesRead = inputStream.read(buffer)) != -1 
					&& (contentLength < 0 || currentSize < contentLength)
					&& new Date().getTime() < expireTime
				) {
				
				if (bytesRead > 0) {
					outputStream.write(buffer, 0, bytesRead);    
					outputStream.flush();
										
					currentSize += bytesRead;	
					
					expireTime = new Date().getTime() + getDataReadTimeout();
				}
			}
			
			// With a known length, exactly that many bytes must be written. For 2048, two full
			// 1024-byte reads give true, a stream ending at 1500 gives false, and a chunk
			// overshooting the length also gives false. With a negative length, the stream must
			// end before the deadline.
			return contentLength < 0 ? bytesRead == -1 : currentSize == contentLength;
			
		} finally {
			// The output is closed even on failure. The input stream is left to the caller.
			if (outputStream != null) {
				outputStream.close();
			}
		}
	}
	
	/**
	 * Метод распаковывает содержимое ZIP файла, который находится в потоке <code>inputStream</code>,  в папку для распаковки данных.
	 * 
	 * @param inputStream поток, являющейся ZIP файлом
	 * @throws IOException
	 * @see AbstractReceiveDataServlet#getTempDirForUnzipData() 
	 */
	protected void unzipStreamIntoTempDir(InputStream inputStream) throws IOException {
		ZipInputStream zip = new ZipInputStream(inputStream);
		ZipEntry entry = null;
		
		while((entry = zip.getNextEntry()) != null) {
			if(!entry.isDirectory()) {
				String unzipDir = getTempDirForUnzipData();
				String fileName = unzipDir + "/" + entry.getName();
				
				// Файлы, выходящие за пределы папки для распаковки, пропускаются
				if (!new File(fileName).getCanonicalPath().startsWith(new File(unzipDir).getCanonicalPath() + File.separator)) {
					continue;
				}
				
				// Создание структуры папок архива относительно папки для распаковки
				String dirName = fileName.substring(0,fileName.lastIndexOf("/"));
				(new File(dirName)).mkdirs();
				
				// Распаковка файла
				File entryFile = new File(fileName);
				FileOutputStream unzippedFile = new FileOutputStream(entryFile);

				int count;
				byte[] data = new byte[1024];
				
				try {
					// read returns -1 at the end of the current entry, not the whole archive, so
					// each file gets only its own bytes.
					while ((count = zip.read(data, 0, 1024)) != -1) {
						unzippedFile.write(data, 0, count);
						unzippedFile.flush();
					}
				} finally {
					unzippedFile.close();
				}
			}
		}
	}
	
	protected String createAbsolutePathIfNotExists(HttpServletRequest req, final String relativePath) {
		final String dataDir = req.getSession().getServletContext().getRealPath(relativePath);
		File dataDirFile = new File(dataDir);
				
		// Creation is serialized across all instances of every subclass. A failure is only
		// printed, and the path is still returned.
		synchronized(AbstractReceiveDataServlet.class) {
			if (!dataDirFile.exists()) {
				try {
					dataDirFile.mkdirs();
				} catch(Throwable th) {
					th.printStackTrace();
				}
			}
		}
		
		return dataDir;
	}
	
	private String getTempDataDir(HttpServletRequest req) {
		return createAbsolutePathIfNotExists(req, getTempDataDir());
	}
	
	private String getDataDir(HttpServletRequest req) {
		return createAbsolutePathIfNotExists(req, getDataDir());
	}
    
	protected void sendResponse(HttpServletResponse resp, ResponseObject obj) throws IOException, JAXBException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        
        // The response is marshalled into memory first so the exact Content-Length is known before
        // the body is written.
        getMarshaller().marshal(obj, out);
        
        byte[] responseData = out.toByteArray();
        
        resp.setContentType("application/xml");
        resp.setContentLength(responseData.length);
        resp.getOutputStream().write(responseData);
        resp.getOutputStream().flush();
        resp.setStatus(HttpServletResponse.SC_OK);        
	}
	
	protected void sendOK(HttpServletResponse resp) throws IOException, JAXBException {
		sendResponse(resp, makeDoneResponse());
    }
	
	protected void writeError(HttpServletResponse resp, Throwable th) throws IOException, JAXBException {
		
		getLogger().error("Exception on receiving data from 1C", th);
        
        // Only DataExchangeException messages reach the client. Any other exception gets a fixed
        // generic text.
        String message = (th instanceof DataExchangeException)? ((DataExchangeException)th).getMessage() : "Ошибка при получении данных";
        
        byte[] responseData = makeFailResponse(message, th);
        
        resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        resp.setContentType("application/xml");
        resp.setContentLength(responseData.length);
        resp.getOutputStream().write(responseData);
        resp.getOutputStream().flush();
	}
	
	protected ResponseObject makeDoneResponse() throws JAXBException {
		ResponseObject resp = new ResponseObject();
		resp.setStatus("DONE");
		
		return resp;
	}
	
	/**
	 * Создание ответа сервера при возникновении ошибки
	 * 
	 * @return ответ сервера
	 * @throws JAXBException 
	 */
	protected byte[] makeFailResponse(String message, Throwable th) throws JAXBException {
		ResponseObject resp = new ResponseObject();
		resp.setStatus("FAIL");
		resp.setMessage(message);
		resp.setTrace(th);
		
		ByteArrayOutputStream out = new ByteArrayOutputStream();        
        getMarshaller().marshal(resp, out);
				
		return out.toByteArray();
	}

	/**
	 * Возвращает количество милисекунд для ожидания получения данных от {@code inputStream}.
	 * Если ожидание больше установленной величины, считается, что произошла ошибка считывания и метод копирования прекращает выполнение.
	 * @return количество миллисекунд ожидания получения данных
	 */
	protected Long getDataReadTimeout() {
		return DEFAULT_DATA_READ_TIMEOUT;
	}
	
	protected abstract Logger getLogger();
	
	/**
	 * Возвращает имя файла с полученными данными
	 * 
	 * @return имя файла с полученными данными
	 */
	protected abstract String getReceivedDataFileName();
	
	/**
	 * Возвращает путь к директории сайта, в которой будут храниться временные файлы.
	 *
	 * @return путь к директории для временных файлов
	 */
	protected abstract String getTempDataDir();
	
    /**
     * Возвращает путь к директории сайта, в которой будут храниться файлы с данными.
     *
     * @return путь к директории с файлами данных.
     */
    protected abstract String getDataDir();

    /**
     * Возвращает путь к директории сайта,в которой будет производиться распаковка присланных данных.
     * 
     * @return путь к директории для распаковки данных.
     * @throws IOException в случае ошибки при формировании пути к папке<br/>
     */
    protected abstract String getTempDirForUnzipData() throws IOException;
}
