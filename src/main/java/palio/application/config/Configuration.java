package palio.application.config;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentFactory;
import org.dom4j.DocumentHelper;
import org.dom4j.Namespace;
import org.dom4j.Node;
import org.dom4j.QName;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.dom4j.tree.DefaultElement;

import palio.application.Home;
import palio.application.config.gui.XMLControl;
import palio.application.gui.Control;
import palio.application.gui.Controls;
import palio.application.log.CommonsLogger;
import palio.application.util.CommonsLanguage;
import palio.application.util.Messages;

import torn.gui.DateField;
import torn.gui.TimestampField;
import torn.omea.utils.JavaUtils;
import torn.util.FormatHandler;
import torn.util.FormatHandlers;

/**
 * Holds application configuration and gives access to it.
 * 
 * Any change of configuration results in saving configuration to the file
 * after a delay.
 */
public class Configuration {

/*##############################
 # INTERNAL CONFIGURATION CLASS #
 ############################## */
	
	public class Element extends DefaultElement{
		public Element(String name) {
			super(documentFactory.createQName(name));
		}
		public Element(QName qname) {
			super(qname);
		}
		public Element(QName qname, int attributeCount) {
			super(qname, attributeCount);
		}
		public Element(String name, Namespace namespace) {
			super(name, namespace);
		}
		
		@Override
		public org.dom4j.Element addAttribute(String name, String value) {
			// Locks before mutating; the root listener installed by the Configuration constructor
			// releases it after the change event reaches the root, so mutation and the matching
			// unlock happen as one locked step against save().
			writeOrSaveLock.lock(); //Will be unlocked by ConfigurationListeners
			org.dom4j.Element result = super.addAttribute(name, value);
			fireConfigurationContentChanged(this);
			return result;
		}
		
		@Override
		public void setText(String text) {
			writeOrSaveLock.lock(); //Will be unlocked by ConfigurationListeners
			super.setText(text);
			fireConfigurationContentChanged(this);
		}
		
		@Override
		public org.dom4j.Element addElement(String name) {
			// The cast holds because documentFactory creates every element as this Element type;
			// the lock taken here is released by the root listener once childAdded has propagated.
			writeOrSaveLock.lock(); //Will be unlocked by ConfigurationListeners
			Element result = (Element)super.addElement(name);
			fireConfigurationChildAdded(this, result);
			return result;
		}
		
		/**
		 * The lock is taken before removal; when the node is not a child, no event fires and so no
		 * listener would release it, hence the explicit unlock on that path.
		 */
		public boolean removeNode(Element node) {
			writeOrSaveLock.lock(); //Will be unlocked by ConfigurationListeners
			boolean result = super.removeNode(node);
			if (result) {
				fireConfigurationChildRemoved(this, node);
			} else {
				writeOrSaveLock.unlock();
			}
			return result;
		}
		
		@Override
		protected boolean removeNode(Node node) {
			writeOrSaveLock.lock(); //Will be unlocked by ConfigurationListeners
			boolean result = super.removeNode(node);
			if (result) {
				fireConfigurationChildRemoved(this, (Element)node);
			} else {
				writeOrSaveLock.unlock();
			}
			return result;
		}
		
		/**
		 * List of listeners to configuration notifications. 
		 */
		private final LinkedList<ConfigurationListener> listeners = new LinkedList<ConfigurationListener>();
		
		/**
		 * Add configuration listener.
		 */
		public void addConfigurationListener(ConfigurationListener listener) {
			listeners.add(listener);
		}
		
		/**
		 * Remove configuration listener.
		 */
		public void removeConfigurationListener(ConfigurationListener listener) {
			listeners.remove(listener);
		}
		
		/**
		 * Fires content of element changed.
		 * @param element Element as changed.
		 */
		private void fireConfigurationContentChanged(Element element) {
			for (ConfigurationListener listener : listeners) {
				listener.contentChanged(element);
			}
			final Element parent = (Element) getParent();
			if (parent != null) {
				parent.fireConfigurationContentChanged(element);
			}
		}

		/**
		 * Fires when new element added to configuration.
		 * @param element Element as parent of added.
		 * @param added Added node.
		 */
		private void fireConfigurationChildAdded(Element element, Element added) {
			for (ConfigurationListener listener : listeners) {
				listener.childAdded(element, added);
			}
			final Element parent = (Element) getParent();
			if (parent != null) {
				parent.fireConfigurationChildAdded(element, added);
			}
		}
		
		/**
		 * Fires when node removed from configuration.
		 * @param element Element as parent of removed.
		 * @param removed Removed node.
		 */
		private void fireConfigurationChildRemoved(Element element, Element removed) {
			for (ConfigurationListener listener : listeners) {
				listener.childRemoved(element, removed);
			}
			final Element parent = (Element) getParent();
			if (parent != null) {
				parent.fireConfigurationChildRemoved(element, removed);
			}
		}
		
		/**
		 * A textual Xpath-Like description of element.
		 * @return Textual Xpath-Like value describing element. 
		 */
		@Override
		public String toString() {
			if (getParent() == null) {
				return getName();
			} else {
				return getParent().toString() + '.' + getName();
			}
		}
	} // end of CONFIGURATION ELEMENT CLASS

	/* #############
	 # FIELDS #
	 #############*/
	
	/**
	 * Document factory used for creating new elements.
	 */
	private final DocumentFactory documentFactory = new DocumentFactory() {
		public org.dom4j.Element createElement(QName qName) {
			return new Element(qName);
		}
	};
	
	/**
	 * Delay after which configuration is saved, after modification.
	 */
	private final static long SAVE_DELAY = 5 * 60 * 1000; //5 min

	/**
	 * Timer used to delay saving of configuration to file.
	 */
	private final static Timer storageDelay = new Timer(true);

	/**
	 * Lock used to guarantee, that only one call to {@link Configuration#save()} will occur in
	 * time, and that configuration content is not changed while it is being saved.
	 */
	private final Lock writeOrSaveLock = new ReentrantLock();

	/**
	 * Reference to configuration document.
	 */
	private final Document document;

	/**
	 * Location of configuration source file.
	 */
	private final File sourceFile;

	/**
	 * Indication that last changes to configuration are not saved to the file yet.
	 */
	private boolean needToSave = false;

	/**
	 * FormatHandler to deal with date.
	 */
	private final static FormatHandler dateHandler = new FormatHandler() {

		/**
		 * Formatter used to parse dates without time.
		 */
		private final SimpleDateFormat dateTimeFormat_short = new SimpleDateFormat(
				"yyyy-MM-dd");

		/**
		 * Formatter used to format and parse date_time.
		 */
		private final SimpleDateFormat dateTimeFormat_long = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");

		// Always writes the long form, e.g. a date formats as "2000-01-31 00:00:00".
		public String format(Object o) {
			Date date = (Date) o;
			return dateTimeFormat_long.format(date);
		}

		// Ten characters matches the short "yyyy-MM-dd" form; any other length is parsed as date
		// and time.
		public Object parse(String string) throws ParseException {
			if (string.length() == 10) {
				return dateTimeFormat_short.parse(string);
			} else {
				return dateTimeFormat_long.parse(string);
			}
		}
	
	};

/*##############################
 # INITIALISATION AND SAVING #
 ############################## */

	/**
	 * Creates configuration.
	 * @param file Configuration file name.
	 */
	public Configuration(String file) {
		// The file is resolved relative to the application home directory.
		sourceFile = new File(Home.getHomeDirectory(), file);
		if (sourceFile.exists()) {
			// Repeats loading while the user picks "try again"; choosing the other option falls
			// back to an empty "configuration" root, which is then saved over the unreadable file
			// on the first change.
			while (true) {
				SAXReader reader = new SAXReader();
				reader.setDocumentFactory(documentFactory); // set factory to
				// creat elements that
				// fire events
				Document document;
				try {
					document = reader.read(sourceFile);
				} catch (DocumentException e) {
					// Unable to load
					String tryAgain = CommonsLanguage.getText("generics.try-again");
					String loadDefault = CommonsLanguage.getText("configuration.load-default");
					if (Messages
							.showOptionDialog(
									null,
									CommonsLanguage.getText(
											"configuration.cannot-load",
											sourceFile.getPath()),
									CommonsLanguage
											.getText("configuration.cannot-load-title"),
									new Object[] { tryAgain, loadDefault }) == 0) {
						continue;
					} else {
						document = DocumentHelper
								.createDocument(new Element("configuration"));
					}
				}
				this.document = document;
				break;
			}
		} else {
			document = DocumentHelper.createDocument(new Element(
					"configuration"));
		}

		// Add configuration listener that will save file some time after
		// the first unsaved configuration change.
		getRoot().addConfigurationListener(new ConfigurationListener() {
			// Only the first unsaved change schedules a save; later changes ride on the already
			// pending task until save() clears needToSave.
			public void contentChanged(Element element) {
				if (!needToSave) {
					putSaveTask();
				}
				needToSave = true;
				Logger
						.getLogger("palio.application.config")
						.config(
								sourceFile.getPath() + ':' + element
										+ " content changed");
				// Releases the lock taken by the Element mutator; this listener must stay on the
				// root, otherwise every mutation would leave the lock held.
				writeOrSaveLock.unlock();
			}

			public void childAdded(Element element, Element child) {
				if (!needToSave) {
					putSaveTask();
				}
				needToSave = true;
				Logger.getLogger("palio.application.config").config(
						sourceFile.getPath() + ':' + child + " added to "
								+ element);
				writeOrSaveLock.unlock();
			}

			public void childRemoved(Element element, Element removed) {
				if (!needToSave) {
					putSaveTask();
				}
				needToSave = true;
				Logger.getLogger("palio.application.config").config(
						sourceFile.getPath() + ':' + removed + " removed from "
								+ element);
				writeOrSaveLock.unlock();
			}
		});
	}

	/**
	 * Task added to timer to store configuration after change.
	 */
	private void putSaveTask() {
		// Runs on the timer thread, so save() there takes the non-EDT branch of its error
		// handling.
		storageDelay.schedule(new TimerTask() {
			@Override
			public void run() {
				save();
			}
		}, SAVE_DELAY);
	}

	/**
	 * Saves configuration if it needs saving and setts needToSave to false.
	 */
	public void save() {
		writeOrSaveLock.lock();
		try {
			if (!needToSave) {
				// already saved
				return;
			} else {
				// Loops until the write succeeds or the user gives up; needToSave stays true on
				// failure, so later changes will not schedule another task by themselves.
				while (true) {
					try {
						// the save is needed and possible
						OutputFormat format = OutputFormat
								.createPrettyPrint();
						XMLWriter writer = new XMLWriter(new FileOutputStream(
								sourceFile), format);
						try {
							writer.write(document);
						} finally {
							writer.close(); // will really write into file
						}
						needToSave = false;
						CommonsLogger.getLogger("palio.application.config")
								.config(
										"Configuration saved to "
												+ sourceFile.getPath());
						return; // everything is ok
					} catch (IOException e) {
						CommonsLogger.getLogger("palio.application.config")
								.log(Level.WARNING,
										"Failed to save configuration to "
												+ sourceFile.getPath(), e);
						// On the EDT cancelling just drops this attempt; elsewhere the alternative
						// option reschedules the save after another SAVE_DELAY.
						if (SwingUtilities.isEventDispatchThread()) {
							// in EDT, offer to try again or cancel
							if (Messages
									.showOptionDialog(
											null,
											CommonsLanguage
													.getText(
															"configuration.cannot-save",
															sourceFile.getPath()),
											CommonsLanguage
													.getText("configuration.cannot-save-title"),
											new Object[] {
													CommonsLanguage
															.getText("generics.try-again"),
													CommonsLanguage
															.getText("generics.cancel") }) != 0) {
								return; // cancel requested
							}
						} else {
							int choice;
							writeOrSaveLock.unlock();
							try {
								choice = Messages
									.showOptionDialog(
											null,
											CommonsLanguage
													.getText(
															"configuration.cannot-save",
															sourceFile.getPath()),
											CommonsLanguage
													.getText("configuration.cannot-save-title"),
											new Object[] {
													CommonsLanguage
															.getText("generics.try-again"),
													CommonsLanguage
															.getText("configuration.save-later") });
							} finally {
								writeOrSaveLock.lock();
							}
							if (choice != 0) {
								putSaveTask();
								return;
							}
						}
					}
				}
			}
		} finally {
			writeOrSaveLock.unlock();
		}
	}

	/*##################################
	 # GENERIC CONFIGURATION ACCESSORS #
	 ################################## */
	
	/**
	 * Configuration root.
	 */
	public Element getRoot() {
		return (Element) document.getRootElement();
	}

	/**
	 * Provides any child element of root of that name.
	 * The path is denoted by Xpath-like names that are separated with '.' character.
	 * Elements are created if needed.
	 * @param path Location of Element in configuration file as described above.
	 */
	public Element getAnyElement(String path) {
		// An empty path yields the root itself; each missing segment is created, which fires
		// childAdded and marks the configuration for saving.
		Element result = getRoot();
		// go through path
		for (StringTokenizer st = new StringTokenizer(path, "."); st
				.hasMoreTokens();) {
			final String name = st.nextToken();
			Element child = (Element) result.element(name);
			if (child == null) {
				child = (Element) result.addElement(name);
			}
			result = child;
		}
		return result;
	}

	/**
	 * Provides all elements named by the last part of path, contained in node
	 * denoted by the preceding parts of path.
	 * @param path Location of nodes.
	 * @see Configuration#getAnyElement(String)
	 */
	public Collection<Element> getAnyElements(String path) {
		// All segments but the last are navigated, creating them if absent; the last one names the
		// collected children, e.g. "a.b.item" returns every "item" under a.b.
		Element result = getRoot();
		String name  = null;
		for (StringTokenizer st = new StringTokenizer(path, "."); st.hasMoreTokens();) {
			if (name != null) {
				Element e = (Element) result.element(name);
				if (e == null) {
					e = (Element) result.addElement(name);
				}
				result = e;
			} 
			name = st.nextToken();
		}
		return result.elements(name);
	}

	/**
	 * Provides non-empty texts of all elements denoted by path.
	 * Texts are returned in order in which they appear in XML file.
	 */
	public Collection<String> getStrings(String path) {
		final ArrayList<String> result = new ArrayList<String>();
	    for (org.dom4j.Element element : getAnyElements(path)) {
	    	final String value = element.getText();
	    	if (!JavaUtils.isEmpty(value))
		      result.add(value);
	    }
		return result;
	}
	
	/**
	 * Adds given element.
	 * Name is added as last one.
	 */
	public void addString(String path, String value) {
		Element result = getRoot();
		String name  = null;
		for (StringTokenizer st = new StringTokenizer(path, "."); st.hasMoreTokens();) {
			if (name != null) {
				Element e = (Element) result.element(name);
				if (e == null) {
					e = (Element) result.addElement(name);
				}
				result = e;
			} 
			name = st.nextToken();
		}
		result.addElement(name).setText(value);
	}

	/**
	 * Removes first element of given name and value.
	 * If no such element exists nothing happens.
	 */
	public void removeString(String path, String value) {
		// Parent segments are created even when nothing is removed, which alone can trigger a
		// save.
		Element result = getRoot();
		String name  = null;
		for (StringTokenizer st = new StringTokenizer(path, "."); st.hasMoreTokens();) {
			if (name != null) {
				Element e = (Element) result.element(name);
				if (e == null) {
					e = (Element) result.addElement(name);
				}
				result = e;
			} 
			name = st.nextToken();
		}
		Element remove = null;
		for (Iterator i = result.elementIterator(name); i.hasNext();) {
			Element currentName = (Element) i.next();
			// value must be non-null; only the first matching element is removed.
			if (value.equals(currentName.getText())) {
				remove = currentName;
				break;
			}
		}
		if (remove != null) {
			result.removeNode(remove);
		}
	}

	/**
	 * Adds configuration listener on particular Element. The Element is denoted by path.
	 * Creates element if not exists.
	 * @see Configuration#getAnyElement(String)
	 */
	public void addConfigurationListener(String path, ConfigurationListener listener) {
		getAnyElement(path).addConfigurationListener(listener);
	}
	
	/**
	 * Removes configuration listener on particular Element. The Element is denoted by path.
	 * If listener was not added before to Element, nothing happens.
	 * @see Configuration#addConfigurationListener(String, ConfigurationListener)
	 */
	public void removeConfigurationListener(String path, ConfigurationListener listener) {
		getAnyElement(path).removeConfigurationListener(listener);
	}

	/**
	 * Returns stored value for given name, empty if not stored.
	 * The name is denoted by path.
	 */
	synchronized private String getString(String path) {
		return getAnyElement(path).getText();
	}

	/**
	 * Returns stored string for given name. Uses defaultValue if not stored.
	 * The name is denoted by path.
	 */
	public String getString(String path, String defaultValue) {
		String value = getString(path);
		return JavaUtils.isEmpty(value)
			? defaultValue
			: value;
	}
	
	/**
	 * Returns object parsed from String. The name is denoted by path.
	 * Uses defaultValue if not stored or not parsable.
	 */
	public Object getObject(String path, FormatHandler fh, Object defaultValue) {
		String value = getString(path);
		try {
			return JavaUtils.isEmpty(value)
				? defaultValue
				: fh.parse(value);
		} catch (ParseException x) {
			setString(path, null);
			return defaultValue;
		}
	}
	
	/**
	 * Readds value for given name.
	 * Erases if value is null or empty.
	 * The name is denoted by path.
	 */
	public void setString(String path, String value) {
		Element element = getAnyElement(path);
		// Empty or null clears the content; clearContent is not overridden here, so this path
		// takes the lock and fires the change event explicitly.
		if (JavaUtils.isEmpty(value)) {
			writeOrSaveLock.lock(); //Will be unlocked by ConfigurationListeners
			element.clearContent();
			element.fireConfigurationContentChanged(element);
		} else {
			element.setText(value);
		}
	}

	/**
	 * Stores formated object.
	 * The name is denoted by path.
	 */
	public void setObject(String path, FormatHandler fh, Object value) {
		setString(path, fh.format(value));
	}

	/**
	 * Gives access to boolean value.
	 * The name is denoted by path.
	 */
	public boolean getBoolean(String path, boolean defaultValue) {
		return (Boolean) getObject(path, FormatHandlers.booleanFormatHandler(),
			defaultValue);
	}
	
	/**
	 * Sets boolean value.
	 * The name is denoted by path.
	 */
	public void setBoolean(String path, boolean value) {
		setObject(path, FormatHandlers.booleanFormatHandler(), value);
	}
	
	/**
	 * Gives access to Integer value.
	 * The name is denoted by path.
	 */
	public int getInt(String path, int defaultValue) {
		return (Integer) getObject(path,
			FormatHandlers.integerFormatHandler(), defaultValue);
	}

	/**
	 * Sets Integer value.
	 * The name is denoted by path.
	 */
	public void setInt(String path, int value) {
		setObject(path, FormatHandlers.integerFormatHandler(), value);
	}

	/*#################################
	 # TYPE APLICABLE ACCESS MATHODS #
	 ################################# */
	
	public <O> void connect(final Control<O> control, final String path,
			final FormatHandler fh, final O defaultValue) {
		// The control is first set from the stored value or the default, before listeners are
		// attached.
		control.setValue((O) getObject(path, fh, defaultValue));
		class Listener implements ChangeListener, ConfigurationListener {
			/**
			 * Guards the feedback loop: a change coming from the control writes configuration,
			 * whose contentChanged event would otherwise push the same value back into the
			 * control.
			 */
			boolean ignoreConfigurationChange = false;
			public void stateChanged(ChangeEvent e) {
				ignoreConfigurationChange = true;
					// The flag is not reset if setObject throws, after which configuration changes
					// would no longer update the control.
					setObject(path, fh, control.getValue());
					ignoreConfigurationChange = false;
			}
			public void contentChanged(Element element) {
				if (ignoreConfigurationChange) {
					return;
				}
				control.setValue((O) getObject(path, fh, defaultValue));
			}
			public void childAdded(Element element, Element element1) {
				// we are not interested whether new elements were added nor removed to configuration
			}
			public void childRemoved(Element element, Element element1) {
				// we are not interested whether new elements were added nor removed to configuration
			}
		}
		Listener listener = new Listener();
		control.addChangeListener(listener);
		addConfigurationListener(path, listener);
	}

	public void connect(final XMLControl xmlControl, final String path) {
		xmlControl.setElement(getAnyElement(path));
	}

	public void connect(JToggleButton button, String path, boolean defaultValue) {
		connect(Controls.asControl(button), path,
				FormatHandlers.booleanFormatHandler(), defaultValue);
	}

	public void connect(DateField field, String path, Date defaultValue) {
		connect(Controls.asControl(field), path, dateHandler, defaultValue);
	}
	
	public void connect(TimestampField field, String path, Date defaultValue) {
		connect(Controls.asControl(field), path, dateHandler, defaultValue);
	}

	/* ####################
	 * # GUI CONNECTIONS #
	 #####################*/
	 
	/**
	 * Saves and restores window size and position. The name is denoted by path.
	 */
	public void connect(final Window window, final String path) {
		// Capacity fits the longest suffix, ".height" being seven characters; the builder is
		// truncated back to path between keys.
		final StringBuilder sb = new StringBuilder(path.length() + 7);
		sb.append(path);
		sb.append(".left");
		int left = getInt(sb.toString(), -1);
		sb.setLength(path.length());
		sb.append(".top");
		int top = getInt(sb.toString(), -1);
		sb.setLength(path.length());
		sb.append(".width");
		int width = getInt(sb.toString(), -1);
		sb.setLength(path.length());
		sb.append(".height");
		int height = getInt(sb.toString(), -1);

		// Stored size is clamped to the current screen, and position to keep the window 4 pixels
		// inside it, e.g. left 1900 with width 400 on a 1920 screen gives 1516.
		Rectangle screen = window.getGraphicsConfiguration().getBounds();
		if (width != -1 && height != -1) {
			Dimension size = window.getSize();
			size.width = Math.min(width, screen.width);
			size.height = Math.min(height, screen.height);
			window.setSize(size);
			window.validate();
		}
		Dimension size = window.getSize();
		window.setLocation(
				left == -1 ? window.getX() : screen.x
						+ Math.min(left, screen.width - size.width - 4),
				top == -1 ? window.getY() : screen.y
						+ Math.min(top, screen.height - size.height - 4));

		window.addComponentListener(new ComponentListener() {
			// Coordinates are stored relative to the window's screen, matching how they are
			// restored above; each move or resize writes four values and so schedules a save.
			private void store() {
				Rectangle bounds = window.getBounds();
				Rectangle screen = window.getGraphicsConfiguration().getBounds();
				setInt(path + ".left", bounds.x - screen.x);
				setInt(path + ".top", bounds.y - screen.y);
				setInt(path + ".width", bounds.width);
				setInt(path + ".height", bounds.height);
			}
			public void componentResized(ComponentEvent e) {
				if (e.getComponent() == window) {
					store();
				}
			}
			public void componentMoved(ComponentEvent e) {
				if (e.getComponent() == window) {
					store();
				}
			}
			public void componentShown(ComponentEvent e) {}
			public void componentHidden(ComponentEvent e) {}
		});
	}
}
