/*
 * Builds sitemap entries from the rows of the pages query bean in the web application context, one
 * page address per row with its change date.
 */
package ua.com.calvanor.commons.example;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.context.support.WebApplicationContextUtils;

import ua.com.calvanor.commons.sqldb.SelectForListQuery;
import ua.com.calvanor.commons.web.AbstractSitemapGeneratorServlet;
import ua.com.calvanor.commons.web.utils.NetUtils;

/**
 * The sitemap of the example: one page per row of the <code>pages</code> query.
 */
public class ExampleSitemapServlet extends AbstractSitemapGeneratorServlet {
    private static final long serialVersionUID = 1L;

    @Override
    @SuppressWarnings("unchecked")
    protected List<PageDescriptor> getPages(HttpServletRequest request, HttpServletResponse response) {
        // getRequiredWebApplicationContext throws IllegalStateException when no root context is
        // registered, and the bean is looked up again on each request.
        SelectForListQuery<Map<String, Object>> pages = (SelectForListQuery<Map<String, Object>>) WebApplicationContextUtils
                .getRequiredWebApplicationContext(getServletContext()).getBean("pages");
        List<PageDescriptor> result = new ArrayList<PageDescriptor>();
        for (Object row : pages.selectForList()) {
            Map<String, Object> page = (Map<String, Object>) row;
            // The address is the site address plus the row's name plus .htm; for example, the name
            // about gives the site address followed by about.htm, and a missing name puts the text
            // null there.
            result.add(createPageDescriptor(NetUtils.getSiteAddress(request) + page.get("name") + ".htm")
                    .lastmod((Date) page.get("changed")));
        }
        return result;
    }
}
