/*
 * Facelets tag handler that evaluates its value expression and stores the result as a Facelet
 * context attribute named by var, leaving the component tree unchanged.
 */
package ua.com.calvanor.commons.web.facelets;

import java.io.IOException;

import javax.el.ELException;
import javax.faces.FacesException;
import javax.faces.component.UIComponent;
import javax.faces.view.facelets.FaceletContext;
import javax.faces.view.facelets.FaceletException;
import javax.faces.view.facelets.TagAttribute;
import javax.faces.view.facelets.TagConfig;
import javax.faces.view.facelets.TagHandler;

public final class SetHandler extends TagHandler {
  private final TagAttribute var;

  private final TagAttribute value;

  public SetHandler(TagConfig config) {
    super(config);
    // Both attributes are required, so a tag missing either fails when the handler is built.
    this.var = getRequiredAttribute("var");
    this.value = getRequiredAttribute("value");
  }

  public void apply(FaceletContext ctx, UIComponent parent) throws IOException, FacesException, FaceletException, ELException {
    // Evaluated once here, so later reads get this snapshot rather than a live expression.
    Object valueObject = this.value.getValueExpression(ctx, Object.class).getValue(ctx);
    ctx.setAttribute(var.getValue(ctx), valueObject);
  }
}
