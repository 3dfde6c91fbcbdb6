/*
 * Sends emails built from XML templates over SMTP using Commons Email. A single lazily created
 * instance reads the SMTP settings, sender, site URL and support address from the application
 * config once. Each send loads the template from the classpath through JAXB and caches it by path.
 * It then fills `$$_NAME_$$` placeholders in the subject and body and rewrites image sources
 * against the site URL. The body goes out as HTML or plain text depending on the template type.
 */
package ua.com.calvanor.commons.web.app.mail;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.mail.internet.InternetAddress;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.mail.EmailAttachment;
import org.apache.commons.mail.EmailException;
import org.apache.commons.mail.HtmlEmail;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ua.com.calvanor.commons.web.app.AbstractApplicationManager;
import ua.com.calvanor.commons.web.utils.HtmlUtils;

public class MailManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(MailManager.class);

    /**
     * Created on the first getInstance call and kept for the life of the class.
     */
    private static MailManager instance;
    /**
     * Built once from a JAXB context for MailTemplate and reused for every template load. It is
     * only used from inside the synchronized getTemplate.
     */
    private static Unmarshaller templateUnmarshaller;

    private static final String MAIL_CHARSET = "UTF-8";
    public static final String MAIL_TEMPLATE_PREFIX = "/META-INF/mail/templates/";
    public static final String MAIL_TEMPLATE_EXTENSSION = ".mail.xml";

    public static final String CONFIG__SMTP_HOST = "mail.smtpHost";
    public static final String CONFIG__USER_NAME = "mail.username";
    public static final String CONFIG__PASSWORD = "mail.password";
    public static final String CONFIG__FROM_ADDR = "mail.from";
    public static final String CONFIG__FROM_NAME = "mail.fromName";
    public static final String CONFIG__USE_SSL = "mail.useSSL";
    public static final String CONFIG__USE_TLS = "mail.useTLS";
    public static final String CONFIG__SMTP_PORT = "mail.smtpPort";
    
    /**
     * A placeholder is the key wrapped in prefix and suffix: a params key "USER" is written as
     * `$$_USER_$$` in a template.
     */
    public static final String MAIL_PARAM_PREFIX = "$$_";
    public static final String MAIL_PARAM_SUFIX = "_$$";
    private static final String MAIL_PARAM__MAIL_TO = "MAIL_TO";
    private static final String MAIL_PARAM__MAIL_TO_NAME = "MAIL_TO_NAME";
    public static final String MAIL_PARAM__DATE = "DATE";
    public static final String MAIL_PARAM__DATETIME = "DATETIME"; 
    public static final String MAIL_PARAM__SITE_URL = "SITE_URL";
    public static final String MAIL_PARAM__ADMINISTRATION_EMAIL = "ADMINISTRATION_EMAIL";
    
    /**
     * Synchronized so that concurrent first calls create a single instance. The constructor reads
     * the application config, so that config must be available before the first call.
     */
    public synchronized static MailManager getInstance() {
        if (instance == null) {
            instance = new MailManager();
        }
        return instance;
    }

    private static synchronized Unmarshaller getTemplateUnmarshaller() throws JAXBException {
        if (templateUnmarshaller == null) {
            JAXBContext ctx = JAXBContext.newInstance(MailTemplate.class);
            templateUnmarshaller = ctx.createUnmarshaller();
        }
        return templateUnmarshaller;
    }

    /**
     * Keyed by the full resource path, so the same name under different locations is cached
     * separately. Entries are never removed, so edits to a template file are not seen after its
     * first load.
     */
    private Map<String, MailTemplate> templatesCache = new HashMap<String, MailTemplate>();
    private String smtpHost;
    private String userName;
    private String password;
    private boolean useSSL;
    private boolean useTLS;
    private String smtpPort;
    private String from;
    private String fromName;

    private String siteUrl;
    
    private String supportEmail;
    
    /**
     * Settings are read once. The port stays a string and is parsed on each send.
     */
    private MailManager() {
        smtpHost = AbstractApplicationManager.getConfig().getString(CONFIG__SMTP_HOST);
        userName = AbstractApplicationManager.getConfig().getString(CONFIG__USER_NAME);
        password = AbstractApplicationManager.getConfig().getString(CONFIG__PASSWORD);
        from = AbstractApplicationManager.getConfig().getString(CONFIG__FROM_ADDR);
        fromName = AbstractApplicationManager.getConfig().getString(CONFIG__FROM_NAME);
        useSSL = AbstractApplicationManager.getConfig().getBoolean(CONFIG__USE_SSL, false);
        useTLS = AbstractApplicationManager.getConfig().getBoolean(CONFIG__USE_TLS, false);
        smtpPort = AbstractApplicationManager.getConfig().getString(CONFIG__SMTP_PORT);
        siteUrl = AbstractApplicationManager.getSiteURL();
        supportEmail = AbstractApplicationManager.getConfig().getString(AbstractApplicationManager.CONFIG__SITE_SUPPORT_EMAIL);
    }
    
    /**
     * These overloads pass a null location, which selects the default template prefix.
     */
    public void sendMail(String templateName, 
            InternetAddress to, Map<String, Object> params) throws EmailException, JAXBException {
        sendMail(null, templateName, to, null, params, null);
    }
    
    public void sendMail(String templateName, 
            InternetAddress to, List<InternetAddress> cc, Map<String, Object> params) throws EmailException, JAXBException {
        sendMail(null, templateName, to, cc, params, null);
    }
    
    public void sendMail(String templateName, 
            InternetAddress to, Map<String, Object> params, 
            Collection<EmailAttachment> attachments) throws EmailException, JAXBException {
        sendMail(null, templateName, to, null, params, attachments);
    }
   
    public void sendMail(String templateName, 
            InternetAddress to, List<InternetAddress> cc, Map<String, Object> params, 
            Collection<EmailAttachment> attachments) throws EmailException, JAXBException {
        sendMail(null, templateName, to, cc, params, attachments);
    }
    
    /**
     * params must be non-null because it is read directly. to may be null only when cc holds at
     * least one entry, since to is used without further checks.
     */
    public void sendMail(String templateLocation, String templateName, 
            InternetAddress to, List<InternetAddress> cc, Map<String, Object> params, 
            Collection<EmailAttachment> attachments) throws EmailException, JAXBException { 
        // without a direct recipient the first CC address becomes the recipient
        if (to == null && cc != null && !cc.isEmpty()) {
            // Removes the entry from the caller's own list, so that list must be modifiable and
            // loses that address.
            to = cc.remove(0);
        }
        MailTemplate template = getTemplate(templateLocation, templateName);
        HtmlEmail email = new HtmlEmail();
        email.setHostName(smtpHost);
        
        // Authentication is only set when a non-blank user name is configured.
        if (StringUtils.isNotBlank(userName)) {
            email.setAuthentication(userName, password);
        }
        email.setCharset(MAIL_CHARSET);
        
        email.setFrom(from, fromName);
        // Bounces are returned to the configured sender address.
        email.setBounceAddress(from);
        email.setSentDate(new Date());
        // Integer.valueOf throws NumberFormatException if the configured port is not numeric.
        if (smtpPort != null) {
            email.setSmtpPort(Integer.valueOf(smtpPort));
        }
        // With SSL enabled, the same configured port also becomes the SSL port.
        if (useSSL) {
            email.setSSL(true);
            if (smtpPort != null) {
                email.setSslSmtpPort(smtpPort);
            }
        }
        if (useTLS) {
            email.setTLS(true);
        }
        if (StringUtils.isNotBlank(to.getPersonal())) {
            email.addTo(to.getAddress(), to.getPersonal());
        } else {
            email.addTo(to.getAddress());
        }
        if (cc != null && !cc.isEmpty()) {
            for (InternetAddress ccAddress : cc) {
                if (ccAddress != null) {
                    if (StringUtils.isNotBlank(ccAddress.getPersonal())) {
                        email.addCc(ccAddress.getAddress(), ccAddress.getPersonal());
                    } else {
                        email.addCc(ccAddress.getAddress());
                    }
                }
            }
        }
        // A SITE_URL entry in params overrides the configured site URL for this mail only. The
        // cast requires that entry to be a String.
        String currentSiteUrl = (String) params.get(MAIL_PARAM__SITE_URL);
        if (currentSiteUrl == null) {
            currentSiteUrl = siteUrl;
        }
        String subject = template.getSubject();
        subject = evaluateMailParams(subject, currentSiteUrl, to, params);
        email.setSubject(subject);
        String content = template.getPageContent();
        
        content = evaluateMailParams(content, currentSiteUrl, to, params);
        // Image sources are rewritten after placeholders are filled, so URLs produced by
        // placeholders are also rewritten.
        content = HtmlUtils.replaceImageSrcToCurrent(content, currentSiteUrl);
        // Any other type, including null, is sent as plain text.
        if ("html".equalsIgnoreCase(template.getType())) {
            email.setHtmlMsg(content);
        } else {
            email.setTextMsg(content);
        }
        if (attachments != null) {
            for (EmailAttachment attach: attachments) {
                email.attach(attach);
            }
        }
        email.send();
    }

    /**
     * Returns the input unchanged when it contains no prefix. The built-in placeholders are
     * replaced before the params, so a params key such as MAIL_TO cannot override them. For
     * example, "Hi $$_MAIL_TO_NAME_$$" with recipient name "Ann" becomes "Hi Ann", and "Hi " if
     * the name is blank. The site URL and support email must be non-null here, because
     * String.replace rejects a null replacement.
     */
    private String evaluateMailParams(String content, String currentSiteUrl, InternetAddress to, Map<String, Object> params) {
        if (content.contains(MAIL_PARAM_PREFIX)) {
            content = content.replace(MAIL_PARAM_PREFIX + MAIL_PARAM__MAIL_TO + MAIL_PARAM_SUFIX, to.getAddress());
            content = content.replace(MAIL_PARAM_PREFIX + MAIL_PARAM__MAIL_TO_NAME + MAIL_PARAM_SUFIX, 
                    (StringUtils.isNotBlank(to.getPersonal()) ? to.getPersonal(): ""));
            content = content.replace(MAIL_PARAM_PREFIX + MAIL_PARAM__SITE_URL + MAIL_PARAM_SUFIX, currentSiteUrl);
            content = content.replace(MAIL_PARAM_PREFIX + MAIL_PARAM__ADMINISTRATION_EMAIL + MAIL_PARAM_SUFIX, supportEmail);
            for (Map.Entry<String, Object> param: params.entrySet()) {
                // A null param value is replaced with an empty string.
                content = content.replace(MAIL_PARAM_PREFIX + param.getKey() + MAIL_PARAM_SUFIX,
                        (param.getValue() != null ? param.getValue().toString() : ""));
            }
        }
        return content;
    }

    /**
     * A null location gives "/META-INF/mail/templates/welcome.mail.xml" for the name "welcome".
     * The location "/x" gives "/x/welcome.mail.xml". A missing resource makes getResource return
     * null, which the unmarshaller rejects, and nothing is cached.
     */
    private synchronized MailTemplate getTemplate(String templateLocation, String templateName) throws JAXBException {
        String templatePath = (templateLocation != null? templateLocation + "/" : MAIL_TEMPLATE_PREFIX) +
                templateName + MAIL_TEMPLATE_EXTENSSION;
        MailTemplate template = templatesCache.get(templatePath);
        if (template == null) {
            LOGGER.info("Loading mail template {}", templatePath);
            template = (MailTemplate) getTemplateUnmarshaller().unmarshal(getClass().getResource(templatePath));
            templatesCache.put(templatePath, template);
        }
        return template;
    }
    
}
