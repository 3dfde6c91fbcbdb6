/*
 * Subclasses AbstractHttpFilter with a chainFilter override that returns true for every request,
 * without reading or changing the request or response.
 */
package ua.com.calvanor.commons.web;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class EncodingFilter
        extends AbstractHttpFilter {

    @Override
    protected boolean chainFilter(final HttpServletRequest request,
            final HttpServletResponse response) throws IOException,
    ServletException {

        // The result never depends on the request or response, so every call gives true.
        return true;
    }

}
