/*
 * Turns a chosen media object into an HTML tag that refers to it through $media.url("code"), with
 * the kind of tag chosen by the media's MIME type. Picks are made in SelectMediaFrame and passed
 * by PartInsertionModule to toString. toString accepts either an ImageInfo, which carries a row id
 * and an optional size, or a SimplePool.Id. browseMedia opens the frame with a given media item
 * preselected.
 */
package solvitix.parts;

import java.awt.Window;

import solvitix.project.Session;
import solvitix.util.Language;

import palio.application.gui.SelectionFrame;
import palio.services.designer.PalioMetaData;

import torn.gui.GUIUtils;
import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.std.SimplePool;
import torn.omea.framework.errors.OmeaException;
import torn.util.ResourceManager;

public class MediaParts extends PartInsertionModule {

	public MediaParts(Session context, TextInsertable targetEditor, boolean readOnly) {
		super("objects.insert-part.media-title", context, targetEditor, readOnly); // $NON-NLS-1$
		this.putValue(NAME, Language.getText("objects.insert-part.media-title")); // $NON-NLS-1$
		this.putValue(SHORT_DESCRIPTION, Language.getText("objects.insert-part.media-description")); // $NON-NLS-1$
		this.putValue(SMALL_ICON, ResourceManager.getIcon("cool/picture.gif")); // $NON-NLS-1$
		this.putValue("MenuItemIcon", ResourceManager.getIcon("cool/picture.gif")); // $NON-NLS-1$
	}

    @Override
    protected synchronized String toString(Object obj) {
        try {
            StringBuilder sb = new StringBuilder(20);
            // An ImageInfo is mapped to an object id through PalioMetaData.media() using its
            // rowId. Any other selection must already be a SimplePool.Id.
            SimplePool.Id id = obj instanceof ImageInfo ? PalioMetaData.media().getObjectId(((ImageInfo)obj).rowId) : (SimplePool.Id)obj;

            OmeaObject mediaObj = context.palio().context().get(id);
            // The media's "mimeType" reference points to a separate object whose "value" attribute
            // holds the MIME string.
            OmeaObject mimeTypeObj = context.palio().context().get(mediaObj.getReference("mimeType"));

            // String.valueOf turns a missing value into "null", which matches no branch and falls
            // through to the plain link.
            String mimeType = String.valueOf(mimeTypeObj.getAttribute("value"));
            // This exact check must come before the "image/" prefix test, because "image/x-icon"
            // also starts with "image/".
            if (mimeType.equals("image/x-icon")) {
                sb.append("<link rel=\"shortcut icon\" href=\"$media.url(\"").append(mediaObj.getAttribute("code")).append("\")\" type=\"").append("image/x-icon").append("\" />");
            } else if (mimeType.startsWith("image/")) {
                sb.append("<img src=\"$media.url(\"").append(mediaObj.getAttribute("code")).append("\")\"");
                // Size attributes come only from an ImageInfo, and only when positive. For
                // example, width 120 and height 0 add width="120" and no height.
                if (obj instanceof ImageInfo) {
                    ImageInfo namedImage = (ImageInfo)obj;
                    if (namedImage.width > 0) sb.append(" width=\"").append(namedImage.width).append('"');
                    if (namedImage.height > 0) sb.append(" height=\"").append(namedImage.height).append('"');
                }
                sb.append(" border=\"0\"/>");
            } else if (mimeType.equals("text/css")) {
                sb.append("<link rel=\"stylesheet\" href=\"$media.url(\"").append(mediaObj.getAttribute("code")).append("\")\" type=\"").append("text/css").append("\" media=\"screen\" />");
            } else if (mimeType.equals("text/javascript")) {
                sb.append("<script src=\"$media.url(\"").append(mediaObj.getAttribute("code")).append("\")\" type=\"").append("text/javascript").append("\"></script>");
            } else if (mimeType.equals("application/x-shockwave-flash")) {
                // Flash media gets an object and embed pair with a fixed 300 by 200 size, each
                // pointing at the same media URL.
                sb.append("<object codebase=\"http://download.macromedia.com/pub/shockwave/cabs/flash/swflash.cab\"\n")
                  .append(" width=\"300\" height=\"200\">\n")
                  .append(" <param name=\"movie\" value=\"$media.url(\"").append(mediaObj.getAttribute("code")).append("\")\">\n")
                  .append(" <param name=\"quality\" value=\"high\">\n")
                  .append(" <param name=\"wmode\" value=\"opaque\">\n")
                  .append(" <embed src=\"$media.url(\"").append(mediaObj.getAttribute("code")).append("\")\" quality=\"high\" wmode=\"opaque\" \n")
                  .append("   width=\"300\" height=\"200\" type=\"application/x-shockwave-flash\" \n")
                  .append("   pluginspace=\"http://www.macromedia.com/shockwave/download/index.cgi?P1_Prod_Version=ShockwaveFlash\"></embed>\n")
                  .append("</object>");
            } else {
                // Any other MIME type becomes a plain link whose text is the media's "name"
                // attribute.
                sb.append("<a href=\"$media.url(\"").append(mediaObj.getAttribute("code")).append("\")\">").append(mediaObj.getAttribute("name")).append("</a>");
            }
            return sb.toString();
        } catch (OmeaException e) {
            // A failed lookup returns null, so PartInsertionModule inserts nothing.
            return null;
        }
    }

    @Override
	protected void prepareWindow(Window window) {
		((SelectionFrame)window).setSelectionDelegate(this);
	}

	@Override
    protected Window createWindow() {
		SelectMediaFrame frame = new SelectMediaFrame(context, readOnly);
		// No delegate is set here, because prepareWindow sets it before every showing.
		GUIUtils.toScreenCorner(frame, 2);
		return frame;
    }

	public void browseMedia(OmeaObjectId id) {
		// showWindow guarantees the frame exists before selectMedia is called on it.
		showWindow();
		((SelectMediaFrame)window).selectMedia(id);
	}

}
