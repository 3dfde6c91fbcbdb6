/*
 * Serves a sitemap XML document built from the page descriptors that the subclass returns from
 * getPages. doGet writes the XML header and opens the urlset element, prints one url element per
 * descriptor, and closes the element. PageDescriptor holds each entry's values as strings and
 * offers fluent setters. createPageDescriptor fills in a default change frequency, priority and
 * last-modified date, and a subclass can override each of these defaults.
 */
package ua.com.calvanor.commons.web;

import java.io.IOException;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import ua.com.calvanor.commons.utils.DateTimeUtils;
import ua.com.calvanor.commons.utils.StringUtils;
import ua.com.calvanor.commons.utils.XmlUtils;

public abstract class AbstractSitemapGeneratorServlet
        extends HttpServlet {

    private static final long serialVersionUID = 6452680483237739844L;

    protected void doGet(final HttpServletRequest request,
            final HttpServletResponse response) throws ServletException,
            IOException {
        response.setCharacterEncoding("UTF-8");
        PrintWriter out = response.getWriter();
        out.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        out.println("<urlset "
                + "xmlns=\"http://www.sitemaps.org/schemas/sitemap/0.9\">");

        // A null list produces an empty urlset rather than an error.
        List<PageDescriptor> pages = getPages(request, response);
        if (pages != null) {
            for (PageDescriptor page : pages) {
                printPage(out, page);
            }
        }

        out.println("</urlset>");
    }

    protected abstract List<PageDescriptor> getPages(
            final HttpServletRequest request, final HttpServletResponse response);

    private void printPage(final PrintWriter out, final PageDescriptor page) {
        out.print("<url>");
        // Only the location is XML-escaped. Lastmod, changefreq and priority are written as given,
        // and each is omitted when blank.
        out.print("<loc>" + XmlUtils.escapeString(page.getLoc(), false) + "</loc>");
        if (StringUtils.isNotBlank(page.getLastmod())) {
            out.print("<lastmod>" + page.getLastmod() + "</lastmod>");
        }
        if (StringUtils.isNotBlank(page.getChangefreq())) {
            out.print("<changefreq>" + page.getChangefreq() + "</changefreq>");
        }
        if (StringUtils.isNotBlank(page.getPriority())) {
            out.print("<priority>" + page.getPriority() + "</priority>");
        }
        out.print("</url>");
    }

    protected PageDescriptor createPageDescriptor(final String url) {
        // The defaults give "daily", "0.8" and today's date as yyyy-MM-dd. If getDefaultLastmod
        // returns null, the Date overload leaves lastmod unset, so it is omitted from the output.
        return new PageDescriptor(url).changefreq(getDefaultChangefreq())
                .priority(getDefaultPriority()).lastmod(getDefaultLastmod());
    }

    protected String getDefaultChangefreq() {
        return PageDescriptor.CHANGEFREQ__DAILY;
    }

    protected String getDefaultPriority() {
        return "0.8";
    }

    protected Date getDefaultLastmod() {
        return new Date();
    }

    /**
     * Mutable holder for one sitemap url entry. Only loc is set by the constructor; the other
     * fields stay null until a setter assigns them.
     */
    public static final class PageDescriptor {

        /**
         * Change-frequency values for entries; setChangefreq accepts any string and does not check
         * it against these.
         */
        public static final String CHANGEFREQ__ALWAYS = "always";
        public static final String CHANGEFREQ__HOURLY = "hourly";
        public static final String CHANGEFREQ__DAILY = "daily";
        public static final String CHANGEFREQ__WEEKLY = "weekly";
        public static final String CHANGEFREQ__MONTHLY = "monthly";
        public static final String CHANGEFREQ__YEARLY = "yearly";
        public static final String CHANGEFREQ__NEVER = "never";

        private String loc;
        private String lastmod;
        private String changefreq;
        private String priority;

        public PageDescriptor(final String pageURL) {
            loc = pageURL;
        }

        public String getLoc() {
            return loc;
        }

        public String getLastmod() {
            return lastmod;
        }

        /**
         * 
         * @param lastmod
         *            in format {@code yyyy-MM-dd}
         */
        public void setLastmod(final String lastmod) {
            this.lastmod = lastmod;
        }

        /**
         * A null date leaves any earlier lastmod value in place rather than clearing it.
         */
        public void setLastmod(final Date lastmod) {
            if (lastmod != null) {
                this.lastmod = DateTimeUtils.dateToString(lastmod,
                        "yyyy-MM-dd");
            }
        }

        /**
         * 
         * @see #setLastmod(String)
         */
        public PageDescriptor lastmod(final String lastmod) {
            setLastmod(lastmod);
            return this;
        }

        /**
         * 
         * @see #setLastmod(Date)
         */
        public PageDescriptor lastmod(final Date lastmod) {
            setLastmod(lastmod);
            return this;
        }

        public String getChangefreq() {
            return changefreq;
        }

        public void setChangefreq(final String changefreq) {
            this.changefreq = changefreq;
        }

        public PageDescriptor changefreq(final String changefreq) {
            setChangefreq(changefreq);
            return this;
        }

        public String getPriority() {
            return priority;
        }

        public void setPriority(final String priority) {
            this.priority = priority;
        }

        public PageDescriptor priority(final String priority) {
            setPriority(priority);
            return this;
        }

        public PageDescriptor priority(final double priority) {
            // Clamps the value to [0, 1] and rounds HALF_UP to one decimal. For example, 0.75
            // becomes 0.8 and is stored as "0.8"; 1.5 clamps to 1.0 and gives "1." plus 10 % 10,
            // that is "1.0"; and -3 gives "0.0". NaN passes both clamps unchanged and makes
            // BigDecimal.valueOf throw NumberFormatException.
            double p = priority;
            p = Math.max(p, 0);
            p = Math.min(p, 1);
            BigDecimal value = BigDecimal.valueOf(p);
            value = value.setScale(1, RoundingMode.HALF_UP);
            // Builds the text from the integer part and the first decimal digit, so the result
            // always has exactly one digit after the point.
            setPriority(value.intValue() + "."
                    + (value.movePointRight(1).intValue() % 10));
            return this;
        }

    }

}
