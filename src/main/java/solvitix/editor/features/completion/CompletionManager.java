package solvitix.editor.features.completion;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JWindow;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.DocumentEvent;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

import torn.editor.common.TextComponentDocumentHandler;
import torn.util.Function;
import torn.util.Timeout;

/**
 * Klasa obslugujaca Completion. Odpowiedzialna za przechwycenie wywolan z klawiatury,
 * nasluchiwanie na zmiany w dokumencie oraz za wywolywanie odpowiednich eventow.
 */
public abstract class CompletionManager
{
	
	/** Skrot klawiszowy Escape */
	protected static final KeyStroke ESCAPE = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);

	/** Komponent tekstowy, dla ktorego wyswietlane jest okno Completion */
	protected final JTextComponent textComponent;
	
	/** Menedzer odpowiedzialny za ekspandowanie */
	protected AbstractExpansionManager expansionManager;
	
	/** Pop-up, w ktorym wyswietlany jest CodeCompletionPane */
	protected JWindow popup;

	/** Konstruktor inicjalizujacy podstawowe zmienne i podlaczajacy listenery */
	@SuppressWarnings("synthetic-access")
	protected CompletionManager(final JTextComponent textComponent, final AbstractExpansionManager expansionManager)
	{
		// to do not allow wrong argument...
		if (expansionManager == null)
			throw new IllegalArgumentException("Null component");
		
		this.textComponent = textComponent;
		this.expansionManager = expansionManager;
		
		// Losing focus hides the popup, so it never stays open over another component.
		textComponent.addFocusListener(focusListener);
		
		textComponent.addAncestorListener(new AncestorListener()
		{
			public void ancestorAdded(AncestorEvent event)
			{
				// nothing
			}
			public void ancestorRemoved(AncestorEvent event)
			{
				// nothing
			}
			
			public void ancestorMoved(AncestorEvent event)
			{
				// ukrycie pop-upa i ponowne pokazanie po przesunieciu
				if (isActivated())
				{
					// The popup is a separate screen window, so it is hidden while the ancestor
					// moves and the delayed updater re-runs activate at the new caret position.
					if (popup != null)
						popup.setVisible(false);
					updater.start();
				}
			}
		});
		
		// Installed after the fields are set, because the handler reads textComponent and the
		// activation state as soon as edits arrive.
		documentHandler.install(textComponent);
		textComponent.addCaretListener(new CaretListener()
		{
			public void caretUpdate(CaretEvent e)
			{
				// Caret moves only refresh an open popup; they never open one. Repeated moves
				// within the timeout are expected to collapse into one activation.
				if (isActivated())
					updater.start();
			}
		});
	}
	

	/**
	 * Delay in milliseconds before the updater calls activate.
	 */
	private static final int UPDATER_TIMEOUT = 200;
	/** Komponent sluzacy do wywolywania activate po przekroczeniu timeout = UPDATER_TIMEOUT */
	protected final Timeout updater = new Timeout(UPDATER_TIMEOUT, new Runnable()
	{
		public void run()
		{
			activate();
		}
	});

	/** Document Handler, podaza za zmianami w dokumencie i wywoluje
	 * aktywacje lub deaktywacje */
	protected final TextComponentDocumentHandler documentHandler = new TextComponentDocumentHandler()
	{
		@SuppressWarnings("synthetic-access")
		public void insertUpdate(DocumentEvent event)
		{
			// Only typing at the caret refreshes the list; for example, inserting 2 characters at
			// caret 10 re-activates at offset 12.
			if (isActivated() && event.getOffset() == textComponent.getCaretPosition())
			{
				activate(event.getOffset() + event.getLength());
			}
		}
		
		@SuppressWarnings("synthetic-access")
		public void removeUpdate(DocumentEvent event)
		{
			// A deletion ending at the caret (for example, offset 8 with length 2 at caret 10)
			// re-activates at offset 8, where the caret lands.
			if (isActivated() && event.getOffset() + event.getLength() == textComponent.getCaretPosition())
			{
				activate(event.getOffset());
			}
		}
		
		public void documentChanged()
		{
			// A whole-document change closes the popup, since its positions no longer apply.
			deactivate();
		}
	};
	
	/** Focus Listener, dezaktywuje plugin po utracie focusu przez textComponent */
	protected final FocusListener focusListener = new FocusListener()
	{
		@SuppressWarnings("synthetic-access")
		public void focusLost(FocusEvent event)
		{
			deactivate();
		}
		
		public void focusGained(FocusEvent event)
		{
			// nothing
		}
	};
	
	/** Podmienia akcje przypisana do klawisza na akcje wykonywana zaleznie od stanu aktywacji */
	protected final void overrideAction(KeyStroke keyStroke, Function method, boolean activationState)
	{
		final InputMap inputMap = textComponent.getInputMap();
		final ActionMap actionMap = textComponent.getActionMap();
		// A key with no binding gets the override stored under itself as the action key; otherwise
		// the existing key is kept and the old action becomes the fallback.
		final Object actionKey = inputMap.get(keyStroke);
		if (actionKey == null)
		{
			final Action action = new ActionOverride(null, method, activationState);
			inputMap.put(keyStroke, action);
			actionMap.put(action, action);
		}
		else
		{
			final Action oldAction = actionMap.get(actionKey);
			final Action action = new ActionOverride(oldAction, method, activationState);
			actionMap.put(actionKey, action);
		}
	}
	
	/** @return Biezacy expansionManager */
	public final AbstractExpansionManager getExpansionManager()
	{
		return expansionManager;
	}
	
	/** Setter dla expansionManager */
	public final void setExpansionManager(AbstractExpansionManager expansionManager)
	{
		this.expansionManager = expansionManager;
	}
	
	/** @return Biezacy stan pluginu: aktywny lub nie */
	public final boolean isActivated()
	{
		// Active means only that the popup exists and is visible; there is no separate flag.
		return popup != null && popup.isVisible();
	}
	
	/** 
	 * Funkcja dezaktywujaca plugin.
	 * */
	public final void deactivate()
	{
		// The pending updater is stopped first, so a queued activate cannot reopen the popup after
		// deactivation.
		updater.stop();
		if (isActivated())
		{
			popup.setVisible(false);
		}
	}
	
	/**
	 * Wyszukanie mozliwych ekspansionow
	 * 
	 * @param location Aktualna pozycja kursora
	 */
	protected final ExpansionInfo getExpansionInfo(final int location)
	{
		final Document document = textComponent.getDocument();
		if (document == null)
			return null;
		
		if (expansionManager == null)
			return null;
    
		return expansionManager.getExpansionInfo(textComponent, location);
	}
	
	/**
	 * Activation method.
	 * 
	 */
	public final void activate()
	{
		activate(textComponent.getCaretPosition());
	}

	/**
	 * Actual activation.
	 * 
	 * @param location Aktualna pozycja kursora
	 */
	protected abstract void activate(int location);
	
	
	/** Utworzenie panelu CodeCompletionPane */
	protected abstract CodeCompletionPane createCodeCompletionPane();

	/** Ustawienie wymiarow i pozycji pop-upa */
	protected abstract void preparePopup(Rectangle textPosition);
	
	/**
	 * Wyswietlanie Completion frame: tworzenie CodeCompletionPane,
	 * wpisywanie zawartosci, ustawianie wymiarow i pozycji popup-a
	 * 
	 * @param textPosition the baseline of the text where frame should be rendered
	 * @param description biezacy tekst kontekstu (z lewej strony sekcji expansion)
	 * @param items lista expansionow do wyboru
	 */
	protected void showPopup(final Rectangle textPosition, final String description, final List<ExpansionOpportunity> items)
	{
		final Point absoluteLocation = textPosition.getLocation();
		// The popup is shown only when the text anchor is inside the visible part of the
		// component; otherwise any open popup is hidden.
		if (textComponent.getVisibleRect().contains(absoluteLocation))
		{
			// The point is converted in place, so textPosition is in screen coordinates from here
			// on, as preparePopup expects.
			SwingUtilities.convertPointToScreen(absoluteLocation, textComponent);
			textPosition.setLocation(absoluteLocation);
			
			if (codeCompletionPane == null)
			{
				codeCompletionPane = createCodeCompletionPane();
			}
			
			if (popup == null)
			{
				popup = new JWindow(SwingUtilities.getWindowAncestor(textComponent));
				popup.setAlwaysOnTop(true);
			}
			
			// The content pane is set before setContent and preparePopup, so the preferred size
			// read during layout reflects the new items.
			popup.setContentPane(codeCompletionPane.getComponent());
			codeCompletionPane.setContent(description, items);
			
			preparePopup(textPosition);
			
			popup.validate();
			
			// A single candidate is accepted at once without showing the list. An empty list still
			// opens the popup.
			if (items.size() == 1)
			{
				codeCompletionPane.setSelectionIndex(0);
				codeCompletionPane.acceptSelectedItem();
				popup.setVisible(false);
			}
			else
			{
				popup.setVisible(true);
			}
		}
		else
		{
			if (popup != null)
				popup.setVisible(false);
		}
	}

	protected void showPopupAboveText(final Rectangle textPosition)
	{
		final Rectangle screenSize = textComponent.getGraphicsConfiguration().getBounds();
		final Dimension popupSize = popup.getPreferredSize();
		// The height is capped at 90% of the space between the screen top and the text. For
		// example, with screen y 0 and text y 500, the cap is 450.
		popupSize.setSize(Math.min(popupSize.width, screenSize.width + screenSize.x), Math.min(popupSize.height, (int) (0.9f * (textPosition.y - screenSize.y))));
		
		// The popup shifts left by whatever would overflow the right screen edge. For example, x
		// 1800 with width 300 on a 1920 screen moves to 1620.
		popup.setBounds(textPosition.x - (textPosition.x + popupSize.width > screenSize.width + screenSize.x ? textPosition.x + popupSize.width - screenSize.width - screenSize.x : 0),
				textPosition.y - popupSize.height, popupSize.width, popupSize.height);
		
		// Above the text, the list is reversed so the first candidate sits nearest the text.
		codeCompletionPane.setReversedContent(true);
	}

	protected void showPopupBeneathText(final Rectangle textPosition)
	{
		final Rectangle screenSize = textComponent.getGraphicsConfiguration().getBounds();
		final Dimension popupSize = popup.getPreferredSize();
		// The height is capped at 90% of the space below the bottom of the text line.
		popupSize.setSize(Math.min(popupSize.width, screenSize.width + screenSize.x), Math.min(popupSize.height, (int) (0.9f * (screenSize.height + screenSize.y - textPosition.y - textPosition.height))));
		
		popup.setBounds(textPosition.x - (textPosition.x + popupSize.width > screenSize.width + screenSize.x ? textPosition.x + popupSize.width - screenSize.width - screenSize.x : 0),
				textPosition.y + textPosition.height, popupSize.width, popupSize.height);
		
		codeCompletionPane.setReversedContent(false);
	}
	
	/** Panel wyswietlajacy liste ekspansji */
	protected CodeCompletionPane codeCompletionPane;
	
	/**
	 * Akcja wykonujaca zadana funkcje, gdy stan aktywacji jest zgodny z oczekiwanym,
	 * a w przeciwnym razie poprzednia akcje
	 */
	protected final class ActionOverride extends AbstractAction
	{
		
		/** Poprzednia akcja */
		private final Action oldAction;
		/** Zadana akcja przechwytywana przez engine */
		private final Function withAction;
		/** Stan aktywacji, w ktorym wykonywana jest zadana akcja */
		private final boolean activationState;

		/** Konstruktor inicjalizujacy podstawowe zmienne */
		ActionOverride(final Action oldAction, final Function method, final boolean activationState)
		{
			this.oldAction = oldAction;
			this.withAction = method;
			this.activationState = activationState;
		}
 
		/** 
		 * Wykonanie zadanej lub poprzedniej akcji
		 * @param e Event
		 */
		public void actionPerformed(final ActionEvent e)
		{
			// The given function runs only when the activation state matches; otherwise the key
			// keeps its previous behaviour, or does nothing if it had no binding.
			if (activationState == isActivated())
			{
				withAction.invoke();
			}
			else
			{
				if (oldAction != null)
				{
					oldAction.actionPerformed(e);
				}
			}
		}
	}
}
