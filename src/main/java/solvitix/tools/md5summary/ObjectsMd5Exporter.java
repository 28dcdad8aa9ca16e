/*
 * Builds a sorted plain-text summary of a designer's metadata and writes it to a file the user
 * picks. Each generator queries every record of one metadata kind from the OmeaContext and turns
 * each record into a StringPair of a key and its formatted attributes. It then sorts the pairs by
 * key and joins them with one line per record. Only object contents are hashed: their lines carry
 * the MD5 of the tag content instead of the content itself. exportObjectsMd5 runs the generators
 * in a fixed order under banner lines and hands the finished text to ExportMd5Utils for the chosen
 * stream.
 */
package solvitix.tools.md5summary;

import com.sun.org.apache.xerces.internal.impl.dv.util.HexBin;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import solvitix.util.FileOperation;

import palio.application.gui.CommonFrame;
import palio.application.util.Messages;
import palio.services.designer.PalioMetaData;

import torn.omea.framework.core.OmeaContext;
import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.QueryResult;
import torn.omea.framework.core.std.SimplePool;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.queries.Queries;

/**
 * Static-only holder; the generators share nothing but the format constants below, so they can run
 * in any order.
 */
public class ObjectsMd5Exporter {

    private ObjectsMd5Exporter() {
    }
    /**
     * Left-justifies its argument with trailing spaces to at least 60 characters and never
     * truncates, so "abc" becomes "abc" followed by 57 spaces; a null argument prints as "null".
     */
    private static final String LEFT_PADDING_FORMAT = "%1$-60s";
    /**
     * Same left-justification at 100 characters, used only for media codes.
     */
    private static final String LEFT_LONG_PADDING_FORMAT = "%1$-100s";
    /**
     * Same left-justification at 30 characters, used for most labelled attribute values.
     */
    private static final String LEFT_SMALL_PADDING_FORMAT = "%1$-30s";

    /**
     * Turns any attribute value into text with toString, so non-String values such as flags can be
     * printed where a direct (String) cast would throw ClassCastException.
     */
    private static String attributeText(Object attributeValue) {
        return attributeValue == null ? null : attributeValue.toString();
    }

    /**
     * One line per object, "<md5> <code>", sorted by code; the hash covers the content of the
     * record the object's "tag" reference points to.
     */
    private static String generateObjectsMd5FileContent(OmeaContext context)
            throws OmeaException, NoSuchAlgorithmException, UnsupportedEncodingException {
        // A single digest instance is reused for every object, so it must be reset before each
        // update.
        MessageDigest md5MessageDigest = MessageDigest.getInstance("MD5");
        QueryResult existingObject = context.select(Queries.all(PalioMetaData.objects()));

        List<StringPair> instanceObjects = new ArrayList<StringPair>(50000);
        while (existingObject.hasNext()) {
            final OmeaObject omeaObject = existingObject.next();
            // The code comes from the object's own record and the content from the separate record
            // its "tag" reference points to, so each object costs two lookups.
            String objectCode = (String) context.get(omeaObject.getId()).getAttribute("code");
            String objectContent = (String) context.get(omeaObject.getReference("tag")).getAttribute("content");
            md5MessageDigest.reset();
            // Content is hashed as UTF-8 bytes, so the digest does not depend on the platform
            // charset. A null content is hashed like an empty string, so both give the same
            // digest.
            md5MessageDigest.update(objectContent == null ? "".getBytes("UTF-8") : objectContent.getBytes("UTF-8"));
            final byte[] resultDigest = md5MessageDigest.digest();
            // The 16-byte MD5 digest becomes 32 hexadecimal characters.
            String md5String = HexBin.encode(resultDigest);
            instanceObjects.add(new StringPair(objectCode, md5String));

        }
        // Sorting by code makes the output independent of query order. String.compareTo compares
        // UTF-16 code units and is case-sensitive, so "B" sorts before "a".
        Collections.sort(instanceObjects, new Comparator<StringPair>() {
            public int compare(StringPair o1, StringPair o2) {
                return o1.getS1().compareTo(o2.getS1());
            }
        });
        StringBuilder sb = new StringBuilder("");
        for (StringPair sp : instanceObjects) {
            // Hash first, then code, for example a 32-character digest, a space, then "myObject".
            sb.append(sp.getS2()).append(' ').append(sp.getS1()).append('\n');
        }
        return sb.toString();
    }

    /**
     * One line per page: the code padded to 60 columns, a space, then only the attributes that are
     * set, each with its leading space.
     */
    private static String generatePagesMd5FileContent(OmeaContext context)
            throws OmeaException, NoSuchAlgorithmException {
        QueryResult existingPages = context.select(Queries.all(PalioMetaData.pages()));
        List<StringPair> instanceObjects = new ArrayList<StringPair>(30000);
        while (existingPages.hasNext()) {
            final OmeaObject omeaPage = existingPages.next();
            // Every optional field starts with its own space, so a page with no attributes set
            // gets an empty value and its line is just the padded code plus one space.
            StringBuilder value = new StringBuilder("");
            String codeValue = (String) context.get(omeaPage.getId()).getAttribute("code");
            String nameValue = (String) context.get(omeaPage.getId()).getAttribute("name");
            // The name is the only field written without a label; it is padded to 60 columns,
            // while the labelled fields are padded to 30.
            if (nameValue != null && !nameValue.isEmpty()) {
                value.append(' ').append(String.format(LEFT_PADDING_FORMAT, nameValue));
            }
            // An unset attribute gives a null string, which the check below leaves out.
            String binaryValue = attributeText(context.get(omeaPage.getId()).getAttribute("binary"));
            if (binaryValue != null && !binaryValue.isEmpty()) {
                value.append(" Binary=").append(String.format(LEFT_SMALL_PADDING_FORMAT, binaryValue));
            }
            String noRefreshValue = attributeText(context.get(omeaPage.getId()).getAttribute("noRefresh"));
            if (noRefreshValue != null && !noRefreshValue.isEmpty()) {
                value.append(" NoRefresh=").append(String.format(LEFT_SMALL_PADDING_FORMAT, noRefreshValue));
            }
            String noChecksumValue = attributeText(context.get(omeaPage.getId()).getAttribute("noChecksum"));
            if (noChecksumValue != null && !noChecksumValue.isEmpty()) {
                value.append(" NoChecksum=").append(String.format(LEFT_SMALL_PADDING_FORMAT, noChecksumValue));
            }
            String protectedValue = attributeText(context.get(omeaPage.getId()).getAttribute("protected"));
            if (protectedValue != null && !protectedValue.isEmpty()) {
                value.append(" Protected=").append(String.format(LEFT_SMALL_PADDING_FORMAT, protectedValue));
            }
            String langCategoryCodeValue = attributeText(context.get(omeaPage.getId()).getAttribute("langCategoryCode"));
            if (langCategoryCodeValue != null && !langCategoryCodeValue.isEmpty()) {
                value.append(" LangCategoryCode=").append(String.format(LEFT_SMALL_PADDING_FORMAT, langCategoryCodeValue));
            }
            // Unlike the flags above, description is cast straight to String rather than passed
            // through attributeText.
            String descriptionValue = (String) context.get(omeaPage.getId()).getAttribute("description");
            if (descriptionValue != null && !descriptionValue.isEmpty()) {
                value.append(" Description=").append(String.format(LEFT_SMALL_PADDING_FORMAT, descriptionValue));
            }

            // Keyed by the padded code, so the line reads code, one separator space, then a value
            // that begins with its own space. For example, name "Home" with binary "false" gives
            // padded code, two spaces, "Home" padded to 60, then " Binary=false" padded.
            instanceObjects.add(new StringPair(String.format(LEFT_PADDING_FORMAT, codeValue), value.toString()));

        }

        // Sorting on padded keys keeps the unpadded order for codes made of letters and digits,
        // because space sorts below them: padded "ab" still comes before padded "abc".
        Collections.sort(instanceObjects, new Comparator<StringPair>() {
            public int compare(StringPair o1, StringPair o2) {
                return o1.getS1().compareTo(o2.getS1());
            }
        });
        StringBuilder sb = new StringBuilder("");
        for (StringPair sp : instanceObjects) {
            sb.append(sp.getS1()).append(' ').append(sp.getS2()).append('\n');
        }
        return sb.toString();
    }

    /**
     * One line per global parameter, keyed by its id key rather than by an attribute, with Value,
     * DefaultValue and Description shown only when they are non-empty.
     */
    private static String generateGlobalParamsMd5FileContent(OmeaContext context)
            throws OmeaException {
        QueryResult existingGlobalParams = context.select(Queries.all(PalioMetaData.globals()));
        List<StringPair> instanceObjects = new ArrayList<StringPair>(300);
        while (existingGlobalParams.hasNext()) {
            StringBuilder value = new StringBuilder("");
            final OmeaObject omeaGlobalParam = existingGlobalParams.next();
            // The name is the id's key, so the id must be a SimplePool.Id whose key is a String,
            // or the casts throw ClassCastException.
            String name = (String) ((SimplePool.Id) omeaGlobalParam.getId()).getKey();

            String paramValue = (String) context.get(omeaGlobalParam.getId()).getAttribute("value");
            if (paramValue != null && !paramValue.isEmpty()) {
                value.append(" Value=").append(String.format(LEFT_SMALL_PADDING_FORMAT, paramValue));
            }

            String defaultValue = (String) context.get(omeaGlobalParam.getId()).getAttribute("default_value");
            if (defaultValue != null && !defaultValue.isEmpty()) {
                value.append(" DefaultValue=").append(String.format(LEFT_SMALL_PADDING_FORMAT, defaultValue));
            }

            String description = (String) context.get(omeaGlobalParam.getId()).getAttribute("description");
            if (description != null && !description.isEmpty()) {
                value.append(" Description=").append(String.format(LEFT_SMALL_PADDING_FORMAT, description));
            }
            instanceObjects.add(new StringPair(String.format(LEFT_PADDING_FORMAT, name), value.toString()));

        }
        Collections.sort(instanceObjects, new Comparator<StringPair>() {
            public int compare(StringPair o1, StringPair o2) {
                return o1.getS1().compareTo(o2.getS1());
            }
        });
        StringBuilder sb = new StringBuilder("");
        for (StringPair sp : instanceObjects) {
            sb.append(sp.getS1()).append(' ').append(sp.getS2()).append('\n');
        }
        return sb.toString();
    }

    /**
     * One line per MIME type with both name and value padded to 60 columns; nothing is skipped, so
     * a null attribute prints as "null" padded.
     */
    private static String generateMimeTypesMd5(OmeaContext context)
            throws OmeaException {
        QueryResult existingMimeTypes = context.select(Queries.all(PalioMetaData.mimeTypes()));
        List<StringPair> instanceObjects = new ArrayList<StringPair>(100);
        while (existingMimeTypes.hasNext()) {

            final OmeaObject omeaMimeType = existingMimeTypes.next();
            String name = (String) context.get(omeaMimeType.getId()).getAttribute("name");
            String value = (String) context.get(omeaMimeType.getId()).getAttribute("value");
            instanceObjects.add(new StringPair(String.format(LEFT_PADDING_FORMAT, name),
                    String.format(LEFT_PADDING_FORMAT, value)));

        }
        Collections.sort(instanceObjects, new Comparator<StringPair>() {
            public int compare(StringPair o1, StringPair o2) {
                return o1.getS1().compareTo(o2.getS1());
            }
        });
        StringBuilder sb = new StringBuilder("");
        for (StringPair sp : instanceObjects) {
            sb.append(sp.getS1()).append(' ').append(sp.getS2()).append('\n');
        }
        return sb.toString();
    }

    /**
     * One line per role: the padded name, then displayName and description joined with no
     * separator and padded to 60 columns.
     */
    private static String generateRolesMd5(OmeaContext context)
            throws OmeaException {
        QueryResult existingRoles = context.select(Queries.all(PalioMetaData.roles()));
        List<StringPair> instanceObjects = new ArrayList<StringPair>(100);
        while (existingRoles.hasNext()) {
            final OmeaObject omeaRole = existingRoles.next();
            String name = (String) context.get(omeaRole.getId()).getAttribute("name");
            String displayNameValue = (String) context.get(omeaRole.getId()).getAttribute("displayName");
            String descriptionValue = (String) context.get(omeaRole.getId()).getAttribute("description");
            // String concatenation turns a null part into the text "null", and "Admin" with "Full
            // access" becomes "AdminFull access".
            instanceObjects.add(new StringPair(String.format(LEFT_PADDING_FORMAT, name),
                    String.format(LEFT_PADDING_FORMAT, displayNameValue + descriptionValue)));

        }
        Collections.sort(instanceObjects, new Comparator<StringPair>() {
            public int compare(StringPair o1, StringPair o2) {
                return o1.getS1().compareTo(o2.getS1());
            }
        });
        StringBuilder sb = new StringBuilder("");
        for (StringPair sp : instanceObjects) {
            sb.append(sp.getS1()).append(' ').append(sp.getS2()).append('\n');
        }
        return sb.toString();
    }

    /**
     * One line per privilege: the padded code, then "Name=" padded to 60 and "Description=" padded
     * to 30 when each is non-empty.
     */
    private static String generatePrivsMd5(OmeaContext context)
            throws OmeaException {
        QueryResult existingPrivs = context.select(Queries.all(PalioMetaData.privs()));
        List<StringPair> instanceObjects = new ArrayList<StringPair>(100);
        while (existingPrivs.hasNext()) {
            StringBuilder value = new StringBuilder("");
            final OmeaObject omeaPriv = existingPrivs.next();
            String codeValue = (String) context.get(omeaPriv.getId()).getAttribute("code");
            String nameValue = (String) context.get(omeaPriv.getId()).getAttribute("name");
            if (nameValue != null && !nameValue.isEmpty()) {
                value.append(" Name=").append(String.format(LEFT_PADDING_FORMAT, nameValue));
            }
            String descriptionValue = (String) context.get(omeaPriv.getId()).getAttribute("description");
            if (descriptionValue != null && !descriptionValue.isEmpty()) {
                value.append(" Description=").append(String.format(LEFT_SMALL_PADDING_FORMAT, descriptionValue));
            }
            instanceObjects.add(new StringPair(String.format(LEFT_PADDING_FORMAT, codeValue),
                    value.toString()));

        }
        Collections.sort(instanceObjects, new Comparator<StringPair>() {
            public int compare(StringPair o1, StringPair o2) {
                return o1.getS1().compareTo(o2.getS1());
            }
        });
        StringBuilder sb = new StringBuilder("");
        for (StringPair sp : instanceObjects) {
            sb.append(sp.getS1()).append(' ').append(sp.getS2()).append('\n');
        }
        return sb.toString();
    }

    /**
     * One line per medium: the code padded to 100 columns plus an optional "Name=" field; no media
     * data is hashed.
     */
    private static String generateMediaMd5FileContent(OmeaContext context)
            throws OmeaException, NoSuchAlgorithmException, UnsupportedEncodingException {
        MessageDigest.getInstance("MD5");
        QueryResult existingMedias = context.select(Queries.all(PalioMetaData.media()));

        List<StringPair> instanceObjects = new ArrayList<StringPair>(50000);
        while (existingMedias.hasNext()) {
            StringBuilder value = new StringBuilder("");
            final OmeaObject omeaMedium = existingMedias.next();
            String objectCode = (String) context.get(omeaMedium.getId()).getAttribute("code");
            String nameValue = (String) context.get(omeaMedium.getId()).getAttribute("name");
            if (nameValue != null && !nameValue.isEmpty()) {
                value.append(" Name=").append(String.format(LEFT_SMALL_PADDING_FORMAT, nameValue));
            }
            // Media keys use the 100-column format, so their values start further right than in
            // the other sections.
            instanceObjects.add(new StringPair(String.format(LEFT_LONG_PADDING_FORMAT, objectCode),
                    value.toString()));

        }
        Collections.sort(instanceObjects, new Comparator<StringPair>() {
            public int compare(StringPair o1, StringPair o2) {
                return o1.getS1().compareTo(o2.getS1());
            }
        });
        StringBuilder sb = new StringBuilder("");
        for (StringPair sp : instanceObjects) {
            sb.append(sp.getS1()).append(' ').append(sp.getS2()).append('\n');
        }
        return sb.toString();
    }

    /**
     * Asks FileOperation to run a save operation against the user's frame; the callback builds the
     * full report and writes it to the stream it is given.
     */
    public static void exportObjectsMd5(final CommonFrame uiContext,
            final OmeaContext dataContext) {
        FileOperation.performFileOperation(uiContext, new FileOperation.SaveFileOperation() {

            @Override
            public Object perform(OutputStream stream, File fileName) throws IOException {
                // The whole report is built in memory first and handed to ExportMd5Utils only
                // after every generator returns, so a failure in any section leaves nothing from
                // this callback in the stream.
                try {
                    StringBuilder sb = new StringBuilder("");
                    // Each section gets a three-line banner. The order is global params, MIME
                    // types, pages, roles, privs, media, then object contents.
                    sb.append("##########################################################\n");
                    sb.append("###################GLOBAL PARAMS##########################\n");
                    sb.append("##########################################################\n");
                    sb.append(ObjectsMd5Exporter.generateGlobalParamsMd5FileContent(dataContext));
                    sb.append("##########################################################\n");
                    sb.append("###################MIME TYPES#############################\n");
                    sb.append("##########################################################\n");
                    sb.append(ObjectsMd5Exporter.generateMimeTypesMd5(dataContext));
                    sb.append("##########################################################\n");
                    sb.append("###################PAGES##################################\n");
                    sb.append("##########################################################\n");
                    sb.append(ObjectsMd5Exporter.generatePagesMd5FileContent(dataContext));
                    sb.append("##########################################################\n");
                    sb.append("###################Roles##################################\n");
                    sb.append("##########################################################\n");
                    sb.append(ObjectsMd5Exporter.generateRolesMd5(dataContext));
                    sb.append("##########################################################\n");
                    sb.append("###################Privs##################################\n");
                    sb.append("##########################################################\n");
                    sb.append(ObjectsMd5Exporter.generatePrivsMd5(dataContext));
                    sb.append("##########################################################\n");
                    sb.append("###################Medias#################################\n");
                    sb.append("##########################################################\n");
                    sb.append(ObjectsMd5Exporter.generateMediaMd5FileContent(dataContext));
                    sb.append("##########################################################\n");
                    sb.append("###################OBJECT CONTENTS########################\n");
                    sb.append("##########################################################\n");
                    sb.append(ObjectsMd5Exporter.generateObjectsMd5FileContent(dataContext));
                    // The final section already ends each line with a newline, so this adds one
                    // trailing blank line.
                    sb.append('\n');
                    ExportMd5Utils.exportObjectsMd5(sb.toString(), stream);
                } catch (OmeaException ex) {
                    Messages.showErrorMessage(ex);
                } catch (NoSuchAlgorithmException e) {
                    Messages.showErrorMessage(e);
                }
                // The callback yields null whether or not the export succeeded.
                return null;
            }
        });

    }
}
