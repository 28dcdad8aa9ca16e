package solvitix.parts;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

import solvitix.project.Session;
import solvitix.select.CategorizedSelectionFrame;

import torn.omea.framework.core.OmeaContext;
import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.std.SimplePool;
import torn.omea.framework.errors.OmeaException;

/**
 * Media chosen by type. An image is reported as an ImageInfo holding its size, so that it can be
 * inserted with width and height; other media are reported by id.
 */
public class SelectMediaFrame extends CategorizedSelectionFrame {
	private final Session session;

	public SelectMediaFrame(Session session, boolean readOnly) {
		super(session.palio(), "media", readOnly);
		this.session = session;
	}

	public void selectMedia(OmeaObjectId id) {
		selector.setSelectedItem(id);
	}

	protected void select(Object selected) {
		super.select(withSize((OmeaObjectId) selected));
	}

	/** An image whose content cannot be read as one stays its id. */
	private Object withSize(OmeaObjectId id) {
		try {
			OmeaContext context = session.palio().context();
			OmeaObject media = context.get(id);
			OmeaObjectId mimeType = media.getReference("mimeType");
			OmeaObjectId content = media.getReference("content");
			if (mimeType == null || content == null || !String.valueOf(context.get(mimeType).getAttribute("value")).startsWith("image/"))
				return id;
			byte[] bytes = (byte[]) context.get(content).getAttribute("content");
			BufferedImage image = bytes == null ? null : ImageIO.read(new ByteArrayInputStream(bytes));
			if (image != null)
				return new ImageInfo((Long) ((SimplePool.Id) id).getKey(), image.getWidth(), image.getHeight());
		} catch (OmeaException e) {
			// inserted without a size
		} catch (IOException e) {
			// inserted without a size
		}
		return id;
	}
}
