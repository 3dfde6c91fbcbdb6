/*
 * Runs the inherited receive-and-update flow under one static busy flag, so only one upload is
 * processed at a time across all instances of every subclass; a request arriving meanwhile gets an
 * XML "BUSY" reply with status 400.
 */
package ua.com.calvanor.commons.web.exchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.bind.JAXBException;

/**
 * Сервлет, который по приему данных выполняет их загрузку. Блокирует параллельное выполнение загрузки данных.
 */
public abstract class AbstractReceiveSingleDataServlet extends AbstractReceiveDataServlet {    
	private static final long serialVersionUID = -240913719729924955L;
	
	/**
	 * Static, so it is shared by every subclass; volatile so releaseLock's unsynchronized write is
	 * seen by acquireLock.
	 */
	private static volatile boolean busy = false;
	
	@Override
	protected void receiveAndUpdateData(HttpServletRequest req, HttpServletResponse resp) throws DataExchangeException, IOException, JAXBException { 
		// The finally block below clears the flag even if loading throws; otherwise every later
		// request would get BUSY.
		if (acquireLock()) {
			try {
				super.receiveAndUpdateData(req, resp);
			} finally {
				releaseLock();
			}
		} else {
			sendBusy(resp);
		}
	}

	/**
	 * Synchronized on the class so the check and the set happen as one step, and only one
	 * concurrent caller gets true.
	 */
	private synchronized static boolean acquireLock() {
		if (busy) {
			return false;
		}
		
		return busy = true;
	}
	
	private static void releaseLock() {
		busy = false;
	}
	
	protected void sendBusy(HttpServletResponse resp) throws JAXBException, IOException {
		getLogger().warn("Servlet is busy");
		
		ResponseObject obj = new ResponseObject();
		obj.setStatus("BUSY");
		obj.setMessage("Server is working now.");
		
		ByteArrayOutputStream out = new ByteArrayOutputStream();
        
        getMarshaller().marshal(obj, out);
        
        byte[] responseData = out.toByteArray();
        
        // Status is set before the body is written and flushed, because a flushed response may
        // already be committed.
        resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
        resp.setContentType("application/xml");
        resp.setContentLength(responseData.length);
        resp.getOutputStream().write(responseData);
        resp.getOutputStream().flush();
	}
}
