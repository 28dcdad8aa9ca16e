/*
 * Supplies the icon, title, hint, colour and style of each object of one Omea type, as shown in a
 * navigator. The codePriority configuration flag decides the title: when it is true the title is
 * the object's code and getInfo returns the name, and when it is false the two swap. Titles are
 * memoized in a static map. The map drops one entry in objectChanged and clears completely in
 * allObjectsChanged. The constructor registers the instance with the version-control changes model
 * and with the flag, so edition-state changes and a flag toggle both clear stale titles before the
 * superclass is notified.
 */
package solvitix.types.palio.extra;

import java.awt.Color;
import java.util.HashMap;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import solvitix.gui.RGBToColor;
import solvitix.project.Session;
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

/**
 * Model tytu³u i lokalizacji obiektu.
 */
public class NavigatorElementPresentation
        extends MatrixPresentation<OmeaObjectId>
        implements ConfigurationListener {
    /**
     * Opis obiektu.
     */
    private final ObjectFunctionModel<OmeaObjectId, String> descriptionFunction;
    /**
     * Pole <code>code</code> obiektu.
     */
    private final ObjectFunctionModel<OmeaObjectId, String> codeFunction;
    /**
     * Pole <code>name</code> obiektu.
     */
    private final ObjectFunctionModel<OmeaObjectId, String> nameFunction;
    /**
     * Œrodowisko.
     */
    private final PalioEnvironment environment;
    /**
     * Ikona obiektu.
     */
    private final ImageIcon icon;

    /**
     * Static, so every instance shares one title cache keyed by object id. A null title is stored
     * but looks like a miss, so it is recomputed on each call.
     */
    private final static HashMap<OmeaObjectId, String> cachedTitles = new HashMap<OmeaObjectId, String>();

    /**
     * Built on the first extractTitle call and returned unchanged afterwards.
     */
    private ObjectFunctionModel<OmeaObjectId, String> extractedTitle;

    public NavigatorElementPresentation(final PalioEnvironment environment, OmeaType type, final ImageIcon icon, ObjectFunctionModel<OmeaObjectId, String> codeFunction) {
        super(type.space());
        this.environment = environment;
        // Edition-state changes arrive through objectChanged or allObjectsChanged, which evict
        // cached titles; the hint, colour and style also depend on that state.
        environment.versionControl().getChangesModel().addObjectChangesListener(this);
        this.icon = icon;

        descriptionFunction = type.attribute("description", String.class);
        this.codeFunction = codeFunction;
        nameFunction = type.attribute("name", String.class);

        // Only the code and name functions are connected; the description function feeds hints
        // only.
        connectToFunction(codeFunction);
        connectToFunction(nameFunction);

        // A toggle of the flag reaches contentChanged, which clears every cached title because the
        // choice between code and name depends on the flag.
        DesignerConfiguration.codePriority().addConfigurationListener(this);
    }

    public Icon getIcon(OmeaObjectId object) throws ResultUnavailableException {
        return icon;
    }

    public String getHint(OmeaObjectId object) throws ResultUnavailableException {
        StringBuilder builder = new StringBuilder(128);
        // The id must be a SimplePool.Id, or the cast throws ClassCastException; for key 42 the
        // hint starts "<html>ID:42".
        builder.append("<html>ID:").append(((SimplePool.Id) object).getKey());
        String description = descriptionFunction.getResult(object);
        if (!JavaUtils.isEmpty(description)) {
            builder.append("<br>").append(description);
        }
        // A null state means the object has no version-control entry, so the hint holds only the
        // id and any description.
        ObjectEditionState editionState = environment.versionControl().getState(object);
        if (editionState != null) {
            // The last saver and the editor list are both read while holding the state's monitor.
            synchronized (editionState) {
                if (editionState.getLastSaveUser() != null) {
                    builder.append("<br>").append(Language.getText("objects.last-saved-by")).append(": ").append(editionState.getLastSaveUser());
                }
                // The header is written only when there are editors; each editor then gets its own
                // "<br> - user" line.
                if (!editionState.getEditors().isEmpty()) {
                    builder.append("<br>").append(Language.getText("objects.current-editors")).append(':');
                }
                for (String user : editionState.getEditors()) {
                    builder.append("<br> - ").append(user);
                }
            }
        }
        builder.append("</html>");
        return builder.toString();
    }

    public String getTitle(OmeaObjectId object) throws ResultUnavailableException {
        // With codePriority true, the first call fetches the code and stores it, and later calls
        // return the stored value until the object's entry is evicted.
        String cachedTitle = cachedTitles.get(object);
        if (cachedTitle == null) {
            cachedTitle = DesignerConfiguration.codePriority().get() ? codeFunction.getResult(object) : nameFunction.getResult(object);
            cachedTitles.put(object, cachedTitle);
        }
        return cachedTitle;
    }

    public Color getColor(OmeaObjectId object) throws ResultUnavailableException {
        // The colour depends on both the edition state, which may be null, and the current
        // session's login, so the same state can be coloured differently for different users.
        return RGBToColor.getColor(ObjectEditionState.getColor(environment.versionControl().getState(object), ((Session) environment.getSession()).getLogin()));
    }

    public int getStyle(OmeaObjectId object) throws ResultUnavailableException {
        return ObjectEditionState.getStyle(environment.versionControl().getState(object));
    }

    /**
     * The entry is evicted before the superclass is notified, so anything that reacts to the
     * notification reads a freshly computed title.
     */
    public void objectChanged(OmeaObjectId objectId) {
        cachedTitles.remove(objectId);
        super.objectChanged(objectId);
    }

    public void allObjectsChanged() {
        cachedTitles.clear();
        super.allObjectsChanged();
    }

    public String getInfo(OmeaObjectId object) throws ResultUnavailableException {
        // This is the counterpart of getTitle: when the flag is true the title is the code and
        // this returns the name.
        return DesignerConfiguration.codePriority().get() ? nameFunction.getResult(object) : codeFunction.getResult(object);
    }

    /**
     * This fires for the codePriority flag and makes every title stale.
     */
    public void contentChanged(Configuration.Element source) {
        allObjectsChanged();
    }

    /**
     * Adding or removing configuration children does not affect titles.
     */
    public void childAdded(Configuration.Element parent, Configuration.Element child) {
    }

    public void childRemoved(Configuration.Element parent, Configuration.Element child) {
    }

    /**
     * The returned model's result comes from getTitle, so it shares the cache. Its transfer state
     * and transfer listeners are the outer presentation's. Change listeners are attached to both
     * the code and the name function, so a change to either notifies them. It is read-only:
     * updateResult does nothing and isEditable is false.
     */
    public ObjectFunctionModel<OmeaObjectId, String> extractTitle() {
        if (extractedTitle == null) {
            extractedTitle = new ObjectFunctionModel<OmeaObjectId, String>() {
                public ObjectSpace getParameterSpace() {
                    return Spaces.anything;
                }

                public boolean isEditable() {
                    return false;
                }

                public String getResult(OmeaObjectId omeaObjectId) throws ResultUnavailableException {
                    return getTitle(omeaObjectId);
                }

                public void updateResult(OmeaObjectId omeaObjectId, Object value) {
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
