package ua.com.calvanor.commons.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.URL;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.sax.SAXSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.ext.DefaultHandler2;
import org.xml.sax.helpers.XMLFilterImpl;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * Вспомогательные утилити для работы с XML
 */
@SuppressWarnings("all")
public final class XmlUtils {
	/**
	 * Кодировка, которая используется по умолчанию
	 */
	public static final String DEFAULT_ENCODING = "UTF-8";

	/**
	 * Экранирует спецсимволы XML в значении атрибута или в тексте
	 * @param value значение атрибута или текст
	 * @param isAttribute признак атрибута: кавычки экранируются только в атрибуте, т.к. его значение берется в одинарные или двойные кавычки
	 * @return
	 */
	public static String escapeString(String value, boolean isAttribute){
		if (value != null){
			if (value.contains("&")){
				// '&' must be replaced first; otherwise the '&' in "&lt;" and the other entities
				// added below would be escaped again into "&amp;lt;".
				value = value.replace("&", "&amp;");
			}

			if (value.contains("<")){
				value = value.replace("<", "&lt;");
			}

			if (value.contains(">")){
				value = value.replace(">", "&gt;");
			}

			if (isAttribute){
				if (value.contains("'")){
					value = value.replace("'", "&apos;");
				}
				if (value.contains("\"")){
					value = value.replace("\"", "&quot;");
				}
			}
		}

		// Null is returned as null.
		return value;
	}

	/**
	 * Форматирует исходный XML SAX и пишет его в output
	 * @param inputSource
	 * @param destinationStream
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 * @throws IOException
	 */
	public static void format(InputSource inputSource, OutputStream destinationStream) throws ParserConfigurationException, SAXException, IOException{
		// A new formatter on every call, because XmlFormatter keeps per-document state in its
		// fields.
		new XmlFormatter().format(inputSource, destinationStream);
	}


	/**
   	 * Валидирует XML по XML Schema
     * @param xml валидируемый XML
     * @param schemaURL стратовый файл для валидации
     * @throws SAXException
     * @throws IOException
     */
    public static void validateXMLWithSchema(final InputStream xml, final URL schemaURL) throws SAXException, IOException {
    	validateXMLWithSchema(xml, schemaURL, null);
    }


    /**
     * Валидирует XML по XML Schema
     * @param xml валидируемый XML
     * @param schemaURL стратовый файл для валидации
     * @param forceNamespace форсировать неймспейс
     * @throws SAXException
     * @throws IOException
     */
    public static void validateXMLWithSchema(final InputStream xml, final URL schemaURL, final String forceNamespace) throws SAXException, IOException {
        // парсер для того, чтоб учесть namespace'ы
        final SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setValidating(false);
        factory.setNamespaceAware(true);

        // фабрика для валидации
        final SchemaFactory schemaFactory = SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema");

        // собственно схема
        final Schema schema = schemaFactory.newSchema(schemaURL);
        factory.setSchema(schema);

        // валидатор
        final Validator validator = schema.newValidator();
        // в зависимости от потребностей генерируем исходник
        SAXSource source;
        // With forceNamespace, every element is reported to the validator in that namespace,
        // whatever the document declares.
        if (forceNamespace == null) {
        	// обычный
       		source = new SAXSource(createXMLReader(), new InputSource(xml));
        } else {
        	//форсировать неймспейс
	        final ForceNamespaceFilter forceNamespaceFilter = new ForceNamespaceFilter(createXMLReader(), forceNamespace);
	        final InputSource inputSource = new InputSource(xml);
	        source = new SAXSource(forceNamespaceFilter, inputSource);
        }

        // и проверяем
        validator.validate(source);
    }

    private static XMLReader createXMLReader() throws SAXException {
        final XMLReader reader = XMLReaderFactory.createXMLReader();
        // внешние сущности не подгружаем
        reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
        reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        return reader;
    }


    // ===========================================================================
	// Запрет конструирования.
	// ===========================================================================
	/**
	 * Закрытый конструктор, чтобы нельзя было создавать экземпляры класса.
	 */
	private XmlUtils() {
	}



  // ===========================================================================
	// Внутренние классы.
	// ===========================================================================
	/**
	 * Внутренний класс, разбирающий XML и форматирующий его
	 */
	private static final class XmlFormatter extends DefaultHandler2 {
		/**
		 * Отступ
		 */
		private static final String SPACER = "    ";

		/*
		 * Поток, на который пишем
		 */
		private PrintWriter printWriter;

		/*
		 * Является ли этот элемент первым
		 */
		private boolean isFirstElement = true;

		/*
		 * Был ли предыдущий тэг закрывающим
		 */
		private boolean isCloseTagWasLast = false;

		/*
		 * Это ли CDATA блок
		 */
		private boolean isCDATA = false;

		/*
		 * Текущий контент
		 */
		private String currentContent = "";

		/*
		 * Текущий маппинг корневого неймспейса
		 */
		private String prefixMapping = "";

		/*
		 * Текущий нестинг тэга
		 */
		private int spacesCounter = 0;

		/**
		 * Производит форматирование
		 * @param inputSource
		 * @param destinationStream
		 * @throws ParserConfigurationException
		 * @throws SAXException
		 * @throws IOException
		 */
		public void format(InputSource inputSource, OutputStream destinationStream) throws ParserConfigurationException, SAXException, IOException{
			// Output is always UTF-8, matching the declaration written in startDocument.
			printWriter = new PrintWriter(new OutputStreamWriter(destinationStream, DEFAULT_ENCODING));

			try {
				XMLReader xmlReader = XMLReaderFactory.createXMLReader();
				xmlReader.setContentHandler(this);
				xmlReader.setDTDHandler(this);
				// Registering as lexical handler is what makes startDTD, startCDATA/endCDATA and
				// comment get called.
				xmlReader.setProperty("http://xml.org/sax/properties/lexical-handler",this);
				xmlReader.setFeature("http://xml.org/sax/features/validation", false);
				xmlReader.setFeature("http://apache.org/xml/features/nonvalidating/load-dtd-grammar", false);
				xmlReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				// внешние сущности не подгружаем
				xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				xmlReader.parse(inputSource);
			} finally {
				// Closing the writer also closes destinationStream, even when parsing fails.
				printWriter.close();
			}

		}

		public void startDocument() throws SAXException {
			printWriter.println("<?xml version=\"1.0\" encoding=\"" + DEFAULT_ENCODING + "\"?>");
			printWriter.flush();
		}

		public void processingInstruction(String target, String data) throws SAXException {
			printWriter.println("<?" + target + " " + data + "?>");
		}

		public void startDTD(String name, String publicId, String systemId) throws SAXException {
			printWriter.println("<!DOCTYPE " + name + (publicId != null ? " PUBLIC \"" + publicId + "\"" : " SYSTEM") + " \"" + systemId + "\">");
			printWriter.flush();
		}

		public void startPrefixMapping(String prefix, String uri) throws SAXException {
			// Namespace declarations reported before an element are collected here and written
			// into that element's start tag, then cleared.
			if (!StringUtils.EMPTY_STRING.equals(prefixMapping)){
				prefixMapping += " ";
			}

			prefixMapping += "xmlns";
			if (StringUtils.isNotBlank(prefix)){
				prefixMapping += (":" + prefix);
			}
			prefixMapping += ("=\"" + uri + "\"");
		}

		public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
			// Text pending before a start tag is written only if it is not blank, so the source's
			// indentation whitespace is dropped and replaced by our own.
			if (StringUtils.isNotBlank(currentContent)) {
				printWriter.print(currentContent);
			}
			currentContent = "";
			// Each element after the first goes one level deeper; endElement takes the level back,
			// so spacesCounter tracks depth.
			if (!isFirstElement){
				printWriter.println();
				spacesCounter++;
			}
			printSpaces();
			printWriter.print('<');
			printWriter.print(qName);
			if (!StringUtils.EMPTY_STRING.equals(prefixMapping)){
				printWriter.print(" " + prefixMapping);
				prefixMapping = StringUtils.EMPTY_STRING;
			}
			if (atts != null) {
		        int len = atts.getLength();
		        for (int k = 0; k < len; k++) {
	                printWriter.print(' ' + atts.getQName(k) + "=\"");
	                String attributeValue = escapeString(atts.getValue(k), true);
	                printWriter.print(attributeValue + '"');
		        }
		        printWriter.print('>');
			}
			printWriter.flush();
			isFirstElement = false;
			isCloseTagWasLast = false;
		}

		public void startCDATA() throws SAXException {
			printWriter.print(currentContent);
			currentContent = "";
			printWriter.print("<![CDATA[");
			isCDATA = true;
		}

		public void endCDATA() throws SAXException {
			printWriter.print(currentContent);
			printWriter.print("]]>");
			isCDATA = false;
			currentContent = "";
		}

		public void characters(char[] ch, int start, int len)throws SAXException {
			String value = new String(ch, start, len);
			if (!isCDATA){
				value = escapeString(value, false);
			}
			// The parser may deliver one text node in several chunks, so they are joined here;
			// CDATA content is left unescaped.
			currentContent = currentContent + value;
		}

	    public void comment(char[] ch, int start,int length) throws SAXException {
	    	printWriter.println();
	    	// Comments go on a new line, one level deeper than the current element.
	    	spacerPrint(spacesCounter + 1);
	    	printWriter.print("<!--");
	    	printWriter.print(new String(ch, start, length));
	    	printWriter.print("-->");
	    }

		public void endElement(String uri, String localName, String qName) throws SAXException {
			// Right after a start tag the text goes inline even if blank, e.g. "<a> </a>"; after a
			// child's close tag the close tag goes on its own indented line.
			if (!isCloseTagWasLast){
				printWriter.print(currentContent);
				currentContent = "";
			} else {
				if (StringUtils.isNotBlank(currentContent)) {
					printWriter.print(currentContent);
				}
				currentContent = "";
				printWriter.println();
				printSpaces();
			}

			spacesCounter--;
			printWriter.print("</" + qName + '>');
			printWriter.flush();
			isCloseTagWasLast = true;
		}

		public void endDocument() throws SAXException {
			printWriter.flush();
		}

		public void printSpaces() {
			spacerPrint(spacesCounter);
		}

		public void spacerPrint(int spacesCount){
			for (int i = 0; i < spacesCount; i++) printWriter.print(SPACER);
		}
	}


	/**
	 * Специальная обертка, чтобы форсировать неймспейс
	 */
	private static class ForceNamespaceFilter extends XMLFilterImpl {
		private String namespace;

		private ForceNamespaceFilter(final XMLReader parent, final String namespace) {
			super(parent);
			this.namespace = namespace;
		}

		public void startElement(String uri,String localName,String qName, Attributes atts)  throws SAXException{
			// Only the element namespace is replaced; attributes pass through unchanged.
			if (this.namespace == null || ! this.namespace.equals(uri)) uri = this.namespace;
			super.startElement(uri, localName, qName, atts);
		}
	}
}
