package ua.com.calvanor.commons.web.app.mail;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Mail template read by {@link MailManager} from a <code>&lt;name&gt;.mail.xml</code> file:
 * <pre>
 * &lt;mail type="html"&gt;
 *     &lt;subject&gt;...&lt;/subject&gt;
 *     &lt;pageContent&gt;&lt;![CDATA[...]]&gt;&lt;/pageContent&gt;
 * &lt;/mail&gt;
 * </pre>
 * The type is <code>html</code> or anything else for a text mail.
 */
@XmlRootElement(name = "mail")
@XmlAccessorType(XmlAccessType.FIELD)
public class MailTemplate {

    @XmlAttribute
    private String type;

    @XmlElement
    private String subject;

    @XmlElement
    private String pageContent;

    public String getType() {
        return type;
    }

    public String getSubject() {
        return subject;
    }

    public String getPageContent() {
        return pageContent;
    }
}
