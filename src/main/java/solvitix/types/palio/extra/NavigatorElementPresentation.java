/*
 * Supplies the icon, title, tooltip, color and style of each navigator entry of one Omea type. The
 * title is the object's code or its name, depending on the code-priority setting, and is kept per
 * object until a change event drops it. Change events arrive from the version-control changes
 * model, from the code and name functions, and from the code-priority setting. When the setting
 * changes, every title is dropped. Color, style and the editor list in the tooltip come from the
 * edition state that version control holds for each object. extractTitle exposes the cached title
 * as a read-only function model.
 */
package solvitix.types.palio.extra;

import java.awt.Color;
import java.util.HashMap;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import solvitix.gui.RGBToColor;
import solvitix.types.palio.PalioEnvironment;
import solvitix.util.Language;
import solvitix.util.configuration.DesignerConfiguration;

import palio.application.config.Configuration;
import palio.application.config.ConfigurationListener;
import palio.application.session.OmeaType;

import pl.com.obtalor.jpalio.portal.versionControl.ObjectEditionState;

import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.std.SimplePool;
import torn.omea.gui.ObjectSpace;
import torn.omea.gui.models.ObjectChangesListener;
import torn.omea.gui.models.ObjectFunctionModel;
import torn.omea.gui.models.ObjectTransferListener;
import torn.omea.gui.models.ObjectTransferState;
import torn.omea.gui.models.ResultUnavailableException;
import torn.omea.gui.models.Spaces;
import torn.omea.gui.models.presentation.MatrixPresentation;
import torn.omea.utils.JavaUtils;

public class NavigatorElementPresentation extends MatrixPresentation<OmeaObjectId> implements ConfigurationListener {
	private final ObjectFunctionModel<OmeaObjectId, String> descriptionFunction;
	private final ObjectFunctionModel<OmeaObjectId, String> codeFunction;
	private final ObjectFunctionModel<OmeaObjectId, String> nameFunction;
	private final PalioEnvironment environment;
	private final ImageIcon icon;
	/**
	 * Title per object, filled by getTitle. objectChanged removes one entry and allObjectsChanged
	 * clears all of them. A null result is stored but reads as a miss, so it is recomputed on each
	 * call.
	 */
	private final HashMap<OmeaObjectId, String> cachedTitles = new HashMap<OmeaObjectId, String>();
	/**
	 * Built on the first extractTitle call; later calls return the same instance.
	 */
	private ObjectFunctionModel<OmeaObjectId, String> extractedTitle;

	public NavigatorElementPresentation(PalioEnvironment environment, OmeaType type, ImageIcon icon, ObjectFunctionModel<OmeaObjectId, String> codeFunction) {
		super(type.space());
		this.environment = environment;
		// Edition-state changes reach objectChanged this way, so color, style and hint are
		// refreshed when version control reports an object.
		environment.versionControl().getChangesModel().addObjectChangesListener(this);
		this.icon = icon;
		descriptionFunction = type.attribute("description", String.class);
		this.codeFunction = codeFunction;
		nameFunction = type.attribute("name", String.class);
		// The code and name functions also feed changes into this presentation, so a code or name
		// edit goes through objectChanged and removes the stale title.
		connectToFunction(codeFunction);
		connectToFunction(nameFunction);
		// Lets contentChanged flush every title when the code/name priority flips.
		DesignerConfiguration.codePriority().addConfigurationListener(this);
	}

	@Override
	public Icon getIcon(OmeaObjectId object) throws ResultUnavailableException {
		return icon;
	}

	@Override
	public String getHint(OmeaObjectId object) throws ResultUnavailableException {
		StringBuilder builder = new StringBuilder(128);
		// Casts to SimplePool.Id, so ids from any other pool implementation fail here with a
		// ClassCastException.
		builder.append("<html>").append("ID:").append(((SimplePool.Id) object).getKey());
		String description = descriptionFunction.getResult(object);
		if(!JavaUtils.isEmpty(description)) {
			builder.append("<br>").append(description);
		}
		// With no edition state, the hint holds only the ID and the description, if there is one.
		ObjectEditionState editionState = environment.versionControl().getState(object);
		if(editionState != null) {
			// Reads the last saver and the editors under the state's own monitor, so the emptiness
			// check and the loop see one view for writers that lock the same object.
			synchronized(editionState) {
				if(editionState.getLastSaveUser() != null) {
					builder.append("<br>").append(Language.getText("objects.last-saved-by")).append(": ").append(editionState.getLastSaveUser());
				}
				// The header appears only with at least one editor. Example: key 42, description
				// "Main" and one editor U give "<html>ID:42<br>Main<br>…:<br> - U</html>".
				if(!editionState.getEditors().isEmpty()) {
					builder.append("<br>").append(Language.getText("objects.current-editors")).append(':');
				}
				for(String user: editionState.getEditors()) {
					builder.append("<br> - ").append(user);
				}
			}
		}
		builder.append("</html>");
		return builder.toString();
	}

	@Override
	public String getTitle(OmeaObjectId object) throws ResultUnavailableException {
		String cachedTitle = cachedTitles.get(object);
		if(cachedTitle == null) {
			// The result depends on a global setting but is cached, so contentChanged must clear
			// the cache when the setting changes.
			cachedTitle = DesignerConfiguration.codePriority().get() ? codeFunction.getResult(object) : nameFunction.getResult(object);
			cachedTitles.put(object, cachedTitle);
		}
		return cachedTitle;
	}
	
	@Override
	public Color getColor(OmeaObjectId object) throws ResultUnavailableException {
		// Color is computed from the edition state together with the session login.
		return RGBToColor.getColor(ObjectEditionState.getColor(environment.versionControl().getState(object), environment.getSession().getLogin()));
	}
	
	@Override
	public int getStyle(OmeaObjectId object) throws ResultUnavailableException {
		return ObjectEditionState.getStyle(environment.versionControl().getState(object));
	}
	
	@Override
	public void objectChanged(OmeaObjectId object) {
		// The entry is dropped before the superclass handles the change, so a getTitle made during
		// that handling recomputes the title.
		cachedTitles.remove(object);
		super.objectChanged(object);
	}

	@Override
	public void allObjectsChanged() {
		cachedTitles.clear();
		super.allObjectsChanged();
	}

	@Override
	public String getInfo(OmeaObjectId object) throws ResultUnavailableException {
		// The reverse of getTitle: the name under code priority, otherwise the code. This value is
		// not cached.
		return DesignerConfiguration.codePriority().get() ? nameFunction.getResult(object) : codeFunction.getResult(object);
	}
	
	/**
	 * Any change of the code-priority element invalidates every title and reports all objects as
	 * changed.
	 */
	public void contentChanged(Configuration.Element source) {
		allObjectsChanged();
	}

	/**
	 * Adding or removing children does not alter the titles, so these are left empty.
	 */
	public void childAdded(Configuration.Element parent, Configuration.Element child) {
	}

	public void childRemoved(Configuration.Element parent, Configuration.Element child) {
	}

	@Override
	public ObjectFunctionModel<OmeaObjectId, String> extractTitle() {
		if(extractedTitle == null) {
			// A read-only view of getTitle. updateResult ignores writes, and transfer state and
			// listeners go to the presentation. Change listeners attach to the code and name
			// functions, the sources of the title.
			extractedTitle = new ObjectFunctionModel<OmeaObjectId, String>() {
				public ObjectSpace getParameterSpace() {
					return Spaces.anything;
				}

				public boolean isEditable() {
					return false;
				}

				public String getResult(OmeaObjectId object) throws ResultUnavailableException {
					return NavigatorElementPresentation.this.getTitle(object);
				}

				public void updateResult(OmeaObjectId object, Object value) {
				}

				public ObjectTransferState getObjectTransferState() {
					return NavigatorElementPresentation.this.getObjectTransferState();
				}

				public void addObjectTransferListener(ObjectTransferListener l) {
					NavigatorElementPresentation.this.addObjectTransferListener(l);
				}

				public void removeObjectTransferListener(ObjectTransferListener l) {
					NavigatorElementPresentation.this.removeObjectTransferListener(l);
				}

				public void addObjectChangesListener(ObjectChangesListener<? super OmeaObjectId> l) {
					codeFunction.addObjectChangesListener(l);
					nameFunction.addObjectChangesListener(l);
				}

				public void removeObjectChangesListener(ObjectChangesListener<? super OmeaObjectId> l) {
					codeFunction.removeObjectChangesListener(l);
					nameFunction.removeObjectChangesListener(l);
				}
			};
		}
		return extractedTitle;
	}
}
