/*
 * JAXB-bound reply holding a status, a message and an optional stack trace, marshalled from its
 * fields under a response root element.
 */
package ua.com.calvanor.commons.web.exchange;

import java.io.PrintWriter;
import java.io.StringWriter;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Ответ сервлета приема данных: статус (DONE, FAIL, BUSY), сообщение и, при ошибке, ее стек.
 */
@XmlRootElement(name = "response")
@XmlAccessorType(XmlAccessType.FIELD)
public class ResponseObject {

	private String status;
	private String message;
	/**
	 * Filled only by setTrace, as printed text rather than the throwable itself.
	 */
	private String trace;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getTrace() {
		return trace;
	}

	/**
	 * Stores the printed stack trace, including any causes, as text; a null throwable throws
	 * NullPointerException.
	 */
	public void setTrace(Throwable th) {
		StringWriter text = new StringWriter();
		th.printStackTrace(new PrintWriter(text));
		this.trace = text.toString();
	}
}
