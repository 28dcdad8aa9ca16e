/*
 * A dialog with name and code fields creates two elements under the parent type. executeAction
 * makes a Groovy object and commits it. It then makes a page with the same name, code and type
 * whose body is that object, writes a class skeleton built from the code into the object's tag,
 * and commits again. Both steps use the shared local context, and any failure cancels the pending
 * changes and reports the error.
 */
package solvitix.navigator.mvc;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;

import javax.swing.JTextField;

import solvitix.gui.OkCancelFormsPane;
import solvitix.types.palio.ObjectContentTypes;
import solvitix.types.palio.ObjectTypes;
import solvitix.types.palio.PalioEnvironment;
import solvitix.util.Language;
import solvitix.util.PalioUtils;

import palio.application.util.BOLikeContext;
import palio.application.util.CommonsLanguage;
import palio.application.util.Messages;

import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.queries.Queries;
import torn.omea.utils.JavaUtils;

/**
 * Creates, under one type, a Groovy controller class and the page whose body it is; both take the
 * name and code entered.
 */
public class CreateControllerPageFrame extends OkCancelFormsPane {
    private final PalioEnvironment env;
    private final OmeaObjectId parent;
    private final JTextField name = new JTextField(30);
    private final JTextField code = new JTextField(30);

    public CreateControllerPageFrame(PalioEnvironment env, OmeaObjectId parent, String suggestedCode) {
        super(Language.getText("mvc.create-controller-action-name"));
        this.env = env;
        this.parent = parent;
        // The code is prefilled and the name starts empty.
        code.setText(suggestedCode);
    }

    protected DefaultFormBuilder defineLayout() {
        // Both fields revalidate on every change, so the form's validity follows each edit.
        revalidateOnChange(name);
        revalidateOnChange(code);
        // Three columns: a right-aligned label, a 10-pixel gap, and a field that takes the
        // remaining width.
        DefaultFormBuilder formBuilder = new DefaultFormBuilder(new FormLayout("right:p, 10px, fill:p:grow", ""));
        formBuilder.append(CommonsLanguage.getText("generics.name"), name);
        formBuilder.nextLine();
        formBuilder.append(CommonsLanguage.getText("generics.code"), code);
        return formBuilder;
    }

    public Object validateFields() {
        // Only emptiness is checked. A code that yields no package is accepted, and source then
        // writes a class with no package line.
        return JavaUtils.isEmpty(name.getText()) || JavaUtils.isEmpty(code.getText()) ? Boolean.FALSE : null;
    }

    /** The class is committed first, so that the page can take it as its body. */
    public boolean executeAction() {
        BOLikeContext context = env.sharedLocalContext();
        try {
            // The object is made permanent and then filled. Its object-type and content-type
            // references mark it as a Groovy class.
            OmeaObject controller = context.newTransitoryObject(Queries.all(env.objects.pool()));
            controller.makePermanent();
            setup(controller);
            controller.setReference("object-type", ObjectTypes.groovyId);
            controller.setReference("object-content-type", ObjectContentTypes.GROOVY_ID);
            context.commitChanges();

            OmeaObject page = context.newTransitoryObject(Queries.all(env.pages.pool()));
            page.makePermanent();
            setup(page);
            page.setReference("body", controller.getId());
            // The controller is read back from the context after the first commit, and its "tag"
            // reference leads to the element whose content receives the skeleton.
            context.getEditable(context.get(controller.getId()).getReference("tag")).setAttribute("content", source(code.getText()));
            context.commitChanges();
            return true;
        } catch (OmeaException ex) {
            // This cancels only what is not yet committed. A failure in the page step leaves the
            // already committed controller in place.
            context.cancelChanges();
            Messages.showErrorMessage(ex);
            return false;
        }
    }

    private void setup(OmeaObject object) throws OmeaException {
        object.setAttribute("name", name.getText());
        object.setAttribute("code", code.getText());
        // Both objects go under the same parent type.
        object.setReference("type", parent);
    }

    /** The class skeleton: "a.b.Orders" gives class Orders in package a.b. */
    private static String source(String code) {
        StringBuilder builder = new StringBuilder(256);
        String _package = PalioUtils.getPackage(code);
        // The package line is written only when the code yields a package.
        if (!JavaUtils.isEmpty(_package))
            builder.append("package ").append(_package).append(";\n\n");
        builder.append("import palio.*;\n");
        builder.append("import palio.modules.*;\n\n");
        builder.append("public class ").append(PalioUtils.getName(code)).append(" {\n\n}");
        return builder.toString();
    }
}
