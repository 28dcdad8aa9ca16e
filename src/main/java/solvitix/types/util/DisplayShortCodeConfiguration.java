/*
 * Builds the preferences pane with the two short-code check boxes, for tabs and for the tree. It
 * also builds a type's code function, which is the plain code attribute outside the tree. Inside
 * the tree it is a dynamic function that strips the type-path prefix whenever the tree setting is
 * on.
 */
package solvitix.types.util;

import java.awt.Component;

import javax.swing.JCheckBox;

import solvitix.util.Language;
import solvitix.util.configuration.DesignerConfiguration;

import palio.application.config.CommonPreferences;
import palio.application.config.gui.ConfigurationBooleanHandler;
import palio.application.gui.SpringUtilities;
import palio.application.session.OmeaType;
import palio.services.designer.PalioMetaData;

import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.functions.OmeaFunctions;
import torn.omea.gui.ObjectSpace;
import torn.omea.gui.functions.DynamicFunction;
import torn.omea.gui.functions.PathFunction;
import torn.omea.gui.models.ObjectFunctionModel;
import torn.omea.gui.models.ResultUnavailableException;
import torn.omea.gui.models.Spaces;

public class DisplayShortCodeConfiguration {
	public static CommonPreferences.AbstractConfigurationEditor createConfigurationEditor() {
		return new CommonPreferences.AbstractConfigurationEditor() {
			public String getName() {
				return Language.getText("object-tabs");
			}

			protected Component createPane() {
				// Lays out a grid of 2 rows and 1 column with 8-pixel gaps, one check box per row.
				return SpringUtilities.makeCompactGrid(2, 1, 8, 8, false, false, new Component[] {
					createCheckBox(DesignerConfiguration.shortCodeInTabs()),
					createCheckBox(DesignerConfiguration.shortCodeInTree())
				});
			}

			private JCheckBox createCheckBox(ConfigurationBooleanHandler handler) {
				// The label text is looked up under the handler's own key, and connect ties the
				// box to that setting.
				return handler.connect(new JCheckBox(Language.getText(handler.getKey())));
			}
		};
	}
	
	public static ObjectFunctionModel<OmeaObjectId, String> codeFunction(OmeaType type, boolean tree) {
		final ObjectFunctionModel<OmeaObjectId, String> codeFunction = type.attribute("code", String.class);
		// Only tree callers get the shortened form; everyone else reads the raw code.
		if(!tree) return codeFunction;
		
		// The path comes from the object's "type" reference, then the types' "parent" references,
		// and uses the types' "code" attribute.
		final ObjectFunctionModel<OmeaObjectId, ?> pathFunction = type.generator().convert(new PathFunction(OmeaFunctions.reference(type.pool(), "type"), OmeaFunctions.reference(PalioMetaData.types(), "parent"), OmeaFunctions.attribute(PalioMetaData.types(), "code"))); 
		
		return new DynamicFunction<OmeaObjectId, String>() {
			{
				// The code's changes are passed on, so the presentation built on this function
				// drops the title it keeps of a renamed object.
				codeFunction.addObjectChangesListener(this);
			}

			public ObjectSpace getParameterSpace() {
				return Spaces.omeaPool(PalioMetaData.objects());
			}

			public String getResult(OmeaObjectId object) throws ResultUnavailableException {
				String code = codeFunction.getResult(object);
				// The setting is read on every call, so the result follows it without rebuilding
				// the function.
				if(DesignerConfiguration.shortCodeInTree().get()) {
					// strip the type path prefix from the code
					String path = pathFunction.getResult(object)+".";
					// Strips only an exact prefix followed by a dot. If the path is "a.b", the
					// code "a.b.x" becomes "x", while "c.x" and "a.b" stay as they are.
					if(code.startsWith(path)) {
						code = code.substring(path.length());
					}
				}
				return code;
			}
		};
	}
}
