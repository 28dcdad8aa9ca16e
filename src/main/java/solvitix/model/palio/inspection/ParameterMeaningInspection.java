/*
 * Checks constant arguments of module function calls against the session wherever the function
 * declares what a parameter means, such as an object code or a role id. For each call with
 * resolved function info, every parameter position with a meaning is examined. A literal constant
 * there is checked for the expected Java type and then for presence in the matching session
 * collection or code lookup. A failed check puts an unknown entry on that argument, while
 * non-constant arguments and null constants are not checked.
 */
package solvitix.model.palio.inspection;

import solvitix.model.inspection.DefaultInspectionResult;
import solvitix.model.inspection.DefaultInspectionResultEntry;
import solvitix.model.inspection.InspectionResultScheme;
import solvitix.model.palio.PalioModelElement;
import solvitix.model.palio.element.PalioModelConstant;
import solvitix.model.palio.element.PalioModelMethod;
import solvitix.project.Session;

import palio.services.designer.PalioMetaData;

import pl.com.obtalor.jpalio.lang.modules.PalioModuleFunctionInfo;
import pl.com.obtalor.jpalio.lang.modules.annotations.PalioParamMeaning;

/**
 * Generate inspection for parameter meaning.
 */
public class ParameterMeaningInspection extends AbstractPalioInspection {
    /**
     * Gives access to the session's objects, pages, mime types, privileges, roles and media, plus
     * its code lookups.
     */
    private final Session session;

    /**
     * Create new inspection.
     */
    public ParameterMeaningInspection(Session session) {
        this.session = session;
    }
    
    /**
     * Inspect element.
     */
    protected void inspectElement(DefaultInspectionResult result, PalioModelElement element) {
        if (element instanceof PalioModelMethod) {
            PalioModelMethod method = (PalioModelMethod) element;
            PalioModuleFunctionInfo functionInfo = method.getPalioModuleFunctionInfo();
            // Calls without resolved function info have no declared meanings to check.
            if (functionInfo == null){
                return;
            }
        	int s = method.getPalioModuleFunctionInfo().getParameterCount();
            // Iterates over the declared parameter count and takes the argument at the same
            // position, so the call is expected to have at least that many arguments.
            for (int i = 0; i < s; i++) {
            	PalioParamMeaning meaning = method.getPalioModuleFunctionInfo().getParamMeaning(i);
                // Parameters with no meaning accept any value.
                if (meaning != PalioParamMeaning.NO_MEANING) {
                    PalioModelElement parameter = method.getParameters().get(i);
                    // Only literal constants are checked, since an expression's value is not known
                    // here.
                    if (parameter instanceof PalioModelConstant) {
                        Object value = ((PalioModelConstant) parameter).getValue();
                        // A null constant gives no entry under any meaning.
                        if (value != null) {
                            // Meanings without a case here add nothing.
                            switch (meaning) {
                                case OBJECT_CODE:
                                    // A code constant is cast to String; a non-string constant
                                    // is reported as an unknown code.
                                    if (!(value instanceof String) || session.palio().codeToObject().getObjectForValue((String) value) == null) {
                                        result.put(parameter, new DefaultInspectionResultEntry(this, InspectionResultScheme.UNKNOWN, "semantic.error.objectCodeUnknown", value.toString()));
                                    }
                                    break;
                                case OBJECT_ID:
                                	// An id must be a Long constant; any other type gets its own
                                	// not-long entry instead of a lookup. Example: the constant
                                	// 42L is looked up among all session objects, while the string
                                	// "42" is reported as not a long.
                                	if(value instanceof Long) {
	                                    if (!session.palio().objects.all().contains(PalioMetaData.objects().getObjectId(value))) {
	                                        result.put(parameter, new DefaultInspectionResultEntry(this, InspectionResultScheme.UNKNOWN, "semantic.error.objectIdUnknown", value.toString()));
	                                    }
                                	} else {
                                        result.put(parameter, new DefaultInspectionResultEntry(this, InspectionResultScheme.UNKNOWN, "semantic.error.objectIdNotLong", value.toString()));
                                	}
                                	break;
                                // Page codes follow the same rule as object codes, through the
                                // code-to-page lookup.
                                case PAGE_CODE:
                                    if (!(value instanceof String) || session.palio().codeToPage().getObjectForValue((String) value) == null) {
                                        result.put(parameter, new DefaultInspectionResultEntry(this, InspectionResultScheme.UNKNOWN, "semantic.error.pageCodeUnknown", value.toString()));
                                    }
                                    break;
                                case PAGE_ID:
                                	if(value instanceof Long) {
	                                    if (!session.palio().pages.all().contains(PalioMetaData.pages().getObjectId(value))) {
	                                        result.put(parameter, new DefaultInspectionResultEntry(this, InspectionResultScheme.UNKNOWN, "semantic.error.pageIdUnknown", value.toString()));
	                                    }
                                	} else {
                                        result.put(parameter, new DefaultInspectionResultEntry(this, InspectionResultScheme.UNKNOWN, "semantic.error.pageIdNotLong", value.toString()));
                                	}
                                    break;
                                case MIME_TYPE:
                                    // Mime types are looked up with the constant as it is, without
                                    // a type check first.
                                    if (!session.palio().mimeTypes.all().contains(PalioMetaData.mimeTypes().getObjectId(value))) {
                                        result.put(parameter, new DefaultInspectionResultEntry(this, InspectionResultScheme.UNKNOWN, "semantic.error.mimeTypeUnknown", value.toString()));
                                    }
                                    break;
                                case PRIV_ID:
                                	// Privilege, role and media ids follow the object-id pattern,
                                	// each with its own session collection and message keys.
                                	if(value instanceof Long) {
	                                    if (!session.palio().privs.all().contains(PalioMetaData.privs().getObjectId(value))) {
	                                        result.put(parameter, new DefaultInspectionResultEntry(this, InspectionResultScheme.UNKNOWN, "semantic.error.privIdUnknown", value.toString()));
	                                    }
                                	} else {
                                        result.put(parameter, new DefaultInspectionResultEntry(this, InspectionResultScheme.UNKNOWN, "semantic.error.privIdNotLong", value.toString()));
                                	}
                                    break;
                                case ROLE_ID:
                                	if(value instanceof Long) {
	                                    if (!session.palio().roles.all().contains(PalioMetaData.roles().getObjectId(value))) {
	                                        result.put(parameter, new DefaultInspectionResultEntry(this, InspectionResultScheme.UNKNOWN, "semantic.error.roleIdUnknown", value.toString()));
	                                    }
                                	} else {
                                        result.put(parameter, new DefaultInspectionResultEntry(this, InspectionResultScheme.UNKNOWN, "semantic.error.roleIdNotLong", value.toString()));
                                	}
                                    break;
                                case MEDIA_ID:
                                	if(value instanceof Long) {
	                                    if (!session.palio().media.all().contains(PalioMetaData.media().getObjectId(value))) {
	                                        result.put(parameter, new DefaultInspectionResultEntry(this, InspectionResultScheme.UNKNOWN, "semantic.error.mediaIdUnknown", value.toString()));
	                                    }
                                	} else {
                                        result.put(parameter, new DefaultInspectionResultEntry(this, InspectionResultScheme.UNKNOWN, "semantic.error.mediaIdNotLong", value.toString()));
                                	}
                                	break;
                            }
                        }
                    }
                }
            }
        }
    }
}
