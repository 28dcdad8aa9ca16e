/*
 * Checks constant arguments of module function calls against the records of the application. For
 * each method element that has module function info, it pairs the actual arguments with the
 * declared parameters and asks the function info what each parameter means. It then looks up any
 * non-null constant's code or id in the application source held in the single field. When a lookup
 * returns null, or the constant has the wrong Java type, it records an UNKNOWN entry in the
 * result. The entry is keyed by the argument element and carries a message key and the constant's
 * text. Non-constant arguments and parameters without a meaning are left alone.
 */
package pl.com.obtalor.jpalio.model.palio.inspection;

import pl.com.obtalor.jpalio.lang.modules.annotations.ParamMeaning;
import pl.com.obtalor.jpalio.lang.modules.palio.ModuleFunctionInfo;
import pl.com.obtalor.jpalio.model.AbstractModelElement;
import pl.com.obtalor.jpalio.model.ApplicationSource;
import pl.com.obtalor.jpalio.model.inspection.DefaultInspectionResult;
import pl.com.obtalor.jpalio.model.inspection.DefaultInspectionResultEntry;
import pl.com.obtalor.jpalio.model.inspection.InspectionResultScheme;
import pl.com.obtalor.jpalio.model.palio.PalioInternalModel;
import pl.com.obtalor.jpalio.model.palio.PalioModelElement;
import pl.com.obtalor.jpalio.model.palio.PalioPublicModel;
import pl.com.obtalor.jpalio.model.palio.element.PalioModelConstant;
import pl.com.obtalor.jpalio.model.palio.element.PalioModelMethod;

/**
 * Detects potential error situations based on the knowledge of the meaning of the method parameters: constant codes
 * and ids of objects, pages, mime types, privileges, roles, features and media are looked up in the application source.
 */
public class ParameterMeaningInspection<K> extends AbstractPalioInspection<K> {
    /**
     * Every check goes through this source, and a getXxxByCode or getXxxById call that returns
     * null is read as "no such item". The field is only read, by inspectElement.
     */
    private final ApplicationSource applicationSource;


    /**
     * The source is not checked for null here, so a null source fails only when a lookup is
     * actually made.
     */
    public ParameterMeaningInspection(final ApplicationSource applicationSource) {
        this.applicationSource = applicationSource;
    }


    /**
     * The base inspection calls this for each model element. Only PalioModelMethod elements are
     * handled; any other element adds no entries.
     */
    @Override
    protected void inspectElement(final DefaultInspectionResult<K, PalioInternalModel<K>, PalioPublicModel<K>> result, final AbstractModelElement element) {
        if (element instanceof PalioModelMethod) {
            final PalioModelMethod method = (PalioModelMethod) element;

            // A method whose function info is null is skipped entirely, since no parameter
            // meanings are known for it.
            final ModuleFunctionInfo functionInfo = method.getModuleFunctionInfo();
            if (functionInfo != null) {
                // Iterates by the declared parameter count, limited to the actual arguments, so a
                // call with fewer actual arguments than declared only checks those it has.
                final int s = Math.min(method.getModuleFunctionInfo().getParameterCount(), method.getParameters().size());
                // Example: a function declared with three parameters and called with two arguments
                // gives s = 2, so only indexes 0 and 1 are checked. Called with four arguments,
                // only the first three are checked.
                for (int i = 0; i < s; i += 1) {
                    final ParamMeaning meaning = method.getModuleFunctionInfo().getParamMeaning(i);
                    // Parameters declared with NO_MEANING carry no code or id and are not looked
                    // up.
                    if (meaning != ParamMeaning.NO_MEANING) {
                        final PalioModelElement parameter = method.getParameters().get(i);
                        // Only constants have a value known at inspection time, so an argument of
                        // any other element kind at a meaningful position is not checked.
                        if (parameter instanceof PalioModelConstant) {
                            final Object value = ((PalioModelConstant) parameter).getValue();
                            // A null constant value is skipped, so no entry is made and
                            // value.toString() below is never called on null.
                            if (value != null) {
                                // Meanings without a case here fall to the default branch and add
                                // nothing.
                                switch (meaning) {
                                    // Code cases cast to String; a constant of another type at a
                                    // code position is reported as an unknown code.
                                    case OBJECT_CODE:
                                        // The instanceof test runs first, so the String cast and
                                        // the lookup happen only for string constants. For
                                        // example, a numeric constant 5 at an object code position
                                        // yields objectCodeUnknown with the argument "5".
                                        if (!(value instanceof String) || applicationSource.getObjectByCode((String) value) == null) {
                                            // Each entry is keyed by the argument element, not by
                                            // the method, so the problem is attached to the
                                            // offending constant. The last argument is the
                                            // constant's text, used in the message.
                                            result.put(parameter, new DefaultInspectionResultEntry(
                                                    this, InspectionResultScheme.UNKNOWN, "semantic.error.objectCodeUnknown", value.toString()));
                                        }
                                        break;
                                    // Id positions tell two failures apart: a non-Long constant
                                    // gets its own NotLong message, while a Long that finds no
                                    // object gets objectIdUnknown.
                                    case OBJECT_ID:
                                        // The test is for Long exactly, so a constant held as
                                        // another numeric type, for example Integer, takes the
                                        // NotLong branch.
                                        if (value instanceof Long) {
                                            if (applicationSource.getObjectById((Long) value) == null) {
                                                result.put(parameter, new DefaultInspectionResultEntry(
                                                        this, InspectionResultScheme.UNKNOWN, "semantic.error.objectIdUnknown", value.toString()));
                                            }
                                        } else {
                                            result.put(parameter, new DefaultInspectionResultEntry(
                                                    this, InspectionResultScheme.UNKNOWN, "semantic.error.objectIdNotLong", value.toString()));
                                        }
                                        break;
                                    // Page codes follow the same pattern as object codes: a
                                    // non-String constant and a code that is not found both give
                                    // pageCodeUnknown.
                                    case PAGE_CODE:
                                        if (!(value instanceof String) || applicationSource.getPageByCode((String) value) == null) {
                                            result.put(parameter, new DefaultInspectionResultEntry(
                                                    this, InspectionResultScheme.UNKNOWN, "semantic.error.pageCodeUnknown", value.toString()));
                                        }
                                        break;
                                    case PAGE_ID:
                                        if (value instanceof Long) {
                                            if (applicationSource.getPageById((Long) value) == null) {
                                                result.put(parameter, new DefaultInspectionResultEntry(
                                                        this, InspectionResultScheme.UNKNOWN, "semantic.error.pageIdUnknown", value.toString()));
                                            }
                                        } else {
                                            result.put(parameter, new DefaultInspectionResultEntry(
                                                    this, InspectionResultScheme.UNKNOWN, "semantic.error.pageIdNotLong", value.toString()));
                                        }
                                        break;
                                    // The Java type of the constant selects the lookup: a String
                                    // is treated as a page code, a Long as a page id, and anything
                                    // else is reported as neither. For example, "home" is looked
                                    // up by code and 7L by id.
                                    case PAGE_ID_OR_CODE:
                                        if (value instanceof String) {
                                            if (applicationSource.getPageByCode((String) value) == null) {
                                                result.put(parameter, new DefaultInspectionResultEntry(
                                                        this, InspectionResultScheme.UNKNOWN, "semantic.error.pageCodeUnknown", value.toString()));
                                            }
                                        } else if (value instanceof Long) {
                                            if (applicationSource.getPageById((Long) value) == null) {
                                                result.put(parameter, new DefaultInspectionResultEntry(
                                                        this, InspectionResultScheme.UNKNOWN, "semantic.error.pageIdUnknown", value.toString()));
                                            }
                                        } else {
                                            result.put(parameter, new DefaultInspectionResultEntry(
                                                    this, InspectionResultScheme.UNKNOWN, "semantic.error.pageIdOrCodeNotRecognized", value.toString()));
                                        }
                                        break;
                                    // A constant that is not a Long cannot name a mime type and is
                                    // reported as unknown.
                                    case MIME_TYPE:
                                        // Unlike the id cases above, there is no separate NotLong
                                        // message here; both failures share mimeTypeUnknown.
                                        if (!(value instanceof Long) || applicationSource.getMimeTypeById((Long) value) == null) {
                                            result.put(parameter, new DefaultInspectionResultEntry(
                                                    this, InspectionResultScheme.UNKNOWN, "semantic.error.mimeTypeUnknown", value.toString()));
                                        }
                                        break;
                                    // Privilege codes and ids are checked like object codes and
                                    // ids, with priv message keys.
                                    case PRIV_CODE:
                                        if (!(value instanceof String) || applicationSource.getPrivByCode((String) value) == null) {
                                            result.put(parameter, new DefaultInspectionResultEntry(
                                                    this, InspectionResultScheme.UNKNOWN, "semantic.error.privCodeUnknown", value.toString()));
                                        }
                                        break;
                                    case PRIV_ID:
                                        if (value instanceof Long) {
                                            if (applicationSource.getPrivById((Long) value) == null) {
                                                result.put(parameter, new DefaultInspectionResultEntry(
                                                        this, InspectionResultScheme.UNKNOWN, "semantic.error.privIdUnknown", value.toString()));
                                            }
                                        } else {
                                            result.put(parameter, new DefaultInspectionResultEntry(
                                                    this, InspectionResultScheme.UNKNOWN, "semantic.error.privIdNotLong", value.toString()));
                                        }
                                        break;
                                    // Role names are looked up with getRoleByCode; a missing role
                                    // and a non-String constant both give roleCodeUnknown.
                                    case ROLE_NAME:
                                        if (!(value instanceof String) || applicationSource.getRoleByCode((String) value) == null) {
                                            result.put(parameter, new DefaultInspectionResultEntry(
                                                    this, InspectionResultScheme.UNKNOWN, "semantic.error.roleCodeUnknown", value.toString()));
                                        }
                                        break;
                                    // Role ids: a Long that misses gives roleIdUnknown, and a
                                    // non-Long constant gives roleIdNotLong.
                                    case ROLE_ID:
                                        if (value instanceof Long) {
                                            if (applicationSource.getRoleById((Long) value) == null) {
                                                result.put(parameter, new DefaultInspectionResultEntry(
                                                        this, InspectionResultScheme.UNKNOWN, "semantic.error.roleIdUnknown", value.toString()));
                                            }
                                        } else {
                                            result.put(parameter, new DefaultInspectionResultEntry(
                                                    this, InspectionResultScheme.UNKNOWN, "semantic.error.roleIdNotLong", value.toString()));
                                        }
                                        break;
                                    // Feature codes and ids follow the same code and id scheme.
                                    case FEATURE_CODE:
                                        if (!(value instanceof String) || applicationSource.getFeatureByCode((String) value) == null) {
                                            result.put(parameter, new DefaultInspectionResultEntry(
                                                    this, InspectionResultScheme.UNKNOWN, "semantic.error.featureCodeUnknown", value.toString()));
                                        }
                                        break;
                                    case FEATURE_ID:
                                        if (value instanceof Long) {
                                            if (applicationSource.getFeatureById((Long) value) == null) {
                                                result.put(parameter, new DefaultInspectionResultEntry(
                                                        this, InspectionResultScheme.UNKNOWN, "semantic.error.featureIdUnknown", value.toString()));
                                            }
                                        } else {
                                            result.put(parameter, new DefaultInspectionResultEntry(
                                                    this, InspectionResultScheme.UNKNOWN, "semantic.error.featureIdNotLong", value.toString()));
                                        }
                                        break;
                                    // Media codes and ids are the last checked meanings. Each case
                                    // ends with break, so one argument gets at most one entry from
                                    // this switch.
                                    case MEDIA_CODE:
                                        if (!(value instanceof String) || applicationSource.getMediaByCode((String) value) == null) {
                                            result.put(parameter, new DefaultInspectionResultEntry(
                                                    this, InspectionResultScheme.UNKNOWN, "semantic.error.mediaCodeUnknown", value.toString()));
                                        }
                                        break;
                                    case MEDIA_ID:
                                        if (value instanceof Long) {
                                            if (applicationSource.getMediaById((Long) value) == null) {
                                                result.put(parameter, new DefaultInspectionResultEntry(
                                                        this, InspectionResultScheme.UNKNOWN, "semantic.error.mediaIdUnknown", value.toString()));
                                            }
                                        } else {
                                            result.put(parameter, new DefaultInspectionResultEntry(
                                                    this, InspectionResultScheme.UNKNOWN, "semantic.error.mediaIdNotLong", value.toString()));
                                        }
                                        break;

                                    // Any other meaning is accepted without a check; a meaning
                                    // that must be verified needs its own case above.
                                    default:
                                        // Ignore
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
