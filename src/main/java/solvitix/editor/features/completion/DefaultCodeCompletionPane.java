package solvitix.editor.features.completion;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.Collections;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

import torn.gui.DataModels;

/**
 * Klasa obslugujaca wyswietlanie i komunikacje z interfejsem uzytkownika.
 * Jest ona implementacja interfejsu CodeCompletionPane.
 */
public class DefaultCodeCompletionPane extends JPanel implements CodeCompletionPane
{
	
	/** CompletionManager, do ktorego nalezy panel */
	protected final Object owner;
	
	/** Pole opisu kontekstu */
	protected final JLabel description;
	
	/** Lista ekspansionow wyswietlana uzytkownikowi */
	protected final JList list;
	
	/** Kolor tla pola opisu */
	private static final Color DESCRIPTION_BACKGROUND = new Color(200, 200, 200);
	/** Kolor czcionki pola opisu */
	private static final Color DESCRIPTION_FOREGROUND = new Color(180, 0, 0);
	/** Kolor granicy panelu Code Completion **/
	private static final Color BORDER_COLOR = new Color(40, 40, 40);

/**
 * Prosty obiekt reprezentujacy liste ekspansionow
 * @param owner CompletionManager, do ktorego nalezy panel
 * @param showDescription czy wyswietlac pole opisu
 * @param maxSize maksymalny wymiar listy
 */
	public DefaultCodeCompletionPane(final CompletionManager owner, final boolean showDescription, Dimension maxSize)
	{
		super(new BorderLayout());
		this.owner = owner;
		//Pole z informacja co jest rozszerzane 
		description = showDescription ? createDescription() : null;
		//Tworzenie listy mozliwych wypelnien
		list = createList(maxSize);
		//zwykla czcionka dla podpowiedzi parametrow
		if (owner instanceof ParameterCompletionManager) {
			// Parameter hints use a plain font instead of the list's default font.
			list.setFont(list.getFont().deriveFont(Font.PLAIN));
		}
		//ustawianie bordera
		setBorder(new LineBorder(BORDER_COLOR));
	}
	
	/** Tworzenie listy ekspansionow
	 * @param maxSize - maksymalny wymiar listy */
	private List createList(Dimension maxSize)
	{
		final List list = new List() {
			public Dimension getPreferredSize() {
				Dimension preferredSize = super.getPreferredSize();
				
				// A null maxSize leaves the list size unbounded.
				if (maxSize != null)
					preferredSize.setSize(Math.min(preferredSize.width, maxSize.width), Math.min(preferredSize.height, maxSize.height));
				
				return preferredSize;
			}
		};
		list.setCellRenderer(createExpansionOpportunityRenderer());
		
		final JScrollPane scrollPane = new JScrollPane(list);
		scrollPane.setBorder(null);
    
		add(scrollPane);
		
		return (list);
	}
	
	/** Stworzenie Labela z opisem kontekstu */
	private JLabel createDescription()
	{
		final JLabel description = new JLabel("*", JLabel.LEFT);
		description.setForeground(DESCRIPTION_FOREGROUND);
		description.setBackground(DESCRIPTION_BACKGROUND);
		description.setBorder(new EmptyBorder(0, 4, 0, 4));
		
		add(description, BorderLayout.NORTH);
		
		return (description);
	}
	
	/**
	 * Zwraca ten panel jako komponent
	 * */
	public JComponent getComponent() {
		return this;
	}
	
	/**
	 * Zaznaczenie kolejnego elementu w dol lub powrot na poczatek listy
	 * */
	public void moveSelectionDown()
	{
		int index = list.getSelectedIndex() + 1;
		// Moving down from the last item wraps to the first; with nothing selected (-1), the first
		// item is selected.
		if (index == list.getModel().getSize())
		{
			index = 0;
		}
		
		list.setSelectedIndex(index);
		list.ensureIndexIsVisible(index);
	}
	
	/** Na podstawie podanego indeksu, zaznacza element listy o adekwatnym numerze
	 * @param index - numer zaznaczanego elementu listy
	 * */
	public void setSelectionIndex(int index) {
		if (index >= 0 && index < list.getModel().getSize())
			list.setSelectedIndex(index);
	}
	
	/**
	 * Zaznaczenie kolejnego elementu w gore lub przejscie na koniec listy
	 **/
	public void moveSelectionUp() {
		int index = list.getSelectedIndex() - 1;
		// Moving up from the first item wraps to the last. With nothing selected, index -1 minus 1
		// gives -2, which also wraps to the last item.
		if (index < 0) {
			index = list.getModel().getSize() - 1;
		}

		list.setSelectedIndex(index);
		list.ensureIndexIsVisible(index);
	}
	
	/**
	 * Zaznaczenie wiersza 10 pozycji w dol - Page Down
	 **/
	public void fastMoveSelectionDown() {
		// The index is clamped to the last item. For example, index 5 of 8 items moves to 7, not
		// 15.
		int index = Math.min(list.getModel().getSize() - 1, list.getSelectedIndex() + 10);
		list.setSelectedIndex(index);
		list.ensureIndexIsVisible(index);
	}
	
	/**
	 * Zaznaczenie wiersza 10 pozycji w gore - Page UP
	 * */
	public void fastMoveSelectionUp() {
		int index = Math.max(0, list.getSelectedIndex() - 10);
		list.setSelectedIndex(index);
		list.ensureIndexIsVisible(index);
	}
	
	/**
	 * Zatwierdzenie zaznaczonego ekspansiona.
	 * Dla CodeCompletionManager plugin jest dezaktywowany przed rozwinieciem.
	 * */
	public void acceptSelectedItem() {
		final ExpansionOpportunity item = (ExpansionOpportunity) list.getSelectedValue();
		if (item != null) {
			// The code completion manager closes the popup before expanding, since the expansion
			// edits the document. Parameter completion expands without closing. Any other owner
			// does nothing.
			if (owner instanceof CodeCompletionManager) {
				((CompletionManager) owner).deactivate();
				item.expand();
			} else if (owner instanceof ParameterCompletionManager) {
				item.expand();
			}
		}
	}
	
	private java.util.List<ExpansionOpportunity> items;

	private boolean ignoreMouseMotionBetweenContentChangeAndPopupResize = false;
	
	/** Ustawienie zawartosci codeCompletionPane
	 * */
	public void setContent(String description, java.util.List<ExpansionOpportunity> items)
	{
		this.items = items;
		this.reversedItems = false;
		
		// Mouse events are ignored until the next getPreferredSize, so a pointer resting over the
		// popup does not reselect an item while the content and size change.
		ignoreMouseMotionBetweenContentChangeAndPopupResize = true;
		if (this.description != null)
		{
			this.description.setText(description);
		}
		
		updateDirection();
	}
	
	private boolean reversedItems = false;
	
	/** Zmiana kolejnosci elementow listy ekspansionow */
	public void setReversedContent(boolean reverse)
	{
		// This call is idempotent; repeating the same direction must not reverse the list twice.
		if (this.reversedItems == reverse)
			return;
		this.reversedItems = reverse;
		
		// This reverses the caller's list in place; the items passed to setContent are changed as
		// well.
		Collections.reverse(this.items);
		updateDirection();
	}
	
	/** Ustawia pole opisu na gorze lub na dole i odswieza liste. Jesli jest
	 * pole opisu i co najmniej jedna propozycja Completion, to ustawia
	 * selekcje na pierwszy lub ostatni element.
	 * */
	private void updateDirection()
	{
		if (this.description != null)
		{
			remove(this.description);
			// When reversed, the description moves to the bottom so it stays on the side away from
			// the text.
			add(this.description, this.reversedItems ? BorderLayout.SOUTH : BorderLayout.NORTH);
			validate();
		}
		
		list.setModel(DataModels.createListModel(this.items));
		
		// An item is preselected only when a description is shown; the list without a description
		// starts with no selection.
		if (this.description != null && !this.items.isEmpty())
		{
			list.setSelectedIndex(this.reversedItems ? list.getModel().getSize() - 1 : 0);
		}
		list.ensureIndexIsVisible(this.reversedItems ? list.getModel().getSize() - 1 : 0);
		list.repaint();
	}
	
	/**
	 * Lista ekspansionow reagujaca na ruch i klikniecia myszy
	 */
	private class List extends JList
	{
		/** Domyslny konstruktor inicjalizujacy podstawowe wartosci na Start */
		public List()
		{
			//Brak granicy
			setBorder(null);
			//brak skupienia
			setRequestFocusEnabled(false);
			
			//nasluchiwanie na zwolnienie przycisku i ruch myszy
			addMouseListener(new MouseAdapter()
			{
				@SuppressWarnings("synthetic-access")
				public void mouseReleased(MouseEvent event) {
					if (ignoreMouseMotionBetweenContentChangeAndPopupResize)
						return;
					if (event.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(event)) {//podwojne klikniecie lewym przyciskiem
						acceptSelectedItem();//zatwierdzenie wybranego ekspansionu
					}
				}
			});
			addMouseMotionListener(new MouseMotionAdapter()
			{
				@SuppressWarnings("synthetic-access")
				public void mouseMoved(MouseEvent event)
				{
					if (ignoreMouseMotionBetweenContentChangeAndPopupResize)
						return;
					int index = locationToIndex(event.getPoint());
					if (index != -1)
					{
						setSelectedIndex(index);
					}
				}
			});
		}
		
		/** Zwraca odpowiedz na pytanie czy liste mozna wybrac klik/TAB
		 * @return false
		 * */
		public boolean isFocusTraversable() {
			// The list never takes focus, so typing stays in the text component.
			return (false);
		}
		/** @return this.getPreferredSize */
		public Dimension getPreferredScrollableViewportSize() {
			return (getPreferredSize());
		}
		
	}
	
	/**
	 * Renderer wyswietlajacy ikone i opis ExpansionOpportunity w wierszu listy.
	 */
		private static final class Renderer extends JLabel implements ListCellRenderer
		{
		/**
		 * Konstruktor inicjujacy podstawowe zmienne na start
		 */
		Renderer()
		{
			setBorder(new EmptyBorder(0, 4, 0, 8));
			setOpaque(true);
		}
		
		/** Pobiera i wyswietla komponent dla podanego wiersza 
			@param list: JList
			@param value: Object={@link ExpansionOpportunity}
			@param index: int - nr wiersza
			@param isSelected: czy wiersz jest zaznaczony
			@param cellHasFocus: czy wiersz ma focus*/
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
		{
			ExpansionOpportunity item = (ExpansionOpportunity) value;//rzutowanie
			if (isSelected)//jesli zaznaczony to
			{//kolory selekcji
				setBackground(list.getSelectionBackground());
				setForeground(list.getSelectionForeground());
			}
			else
			{
				setBackground(list.getBackground());//tlo
				setForeground(list.getForeground());//tekst
			}
			
			setEnabled(list.isEnabled());
			setFont(list.getFont());//Czcionka listy
			
			setIcon(item.getIcon());//ikona
			setText(item.getDescription());//i opis
			
			return (this);
		}
		
		/** brak reakcji na validate */
		public void validate()
		{ //nothing
		}
		/**brak reakcji na revalidate*/
		public void revalidate()
		{ //nothing
		}
		/** brak reakcji na repaint */
		public void repaint(long tm, int x, int y, int width, int height)
		{ //nothing
		}
		/** brak reakcji na repaint */
		public void repaint(Rectangle r)
		{ //nothing
		}
	}
	
	/** Tworzenie renderera wierszy listy */
	protected ListCellRenderer createExpansionOpportunityRenderer()
	{
		return (new Renderer());
	}
	
	/**
	 * Pobranie preferowanego rozmiaru: szerokosc + 30, co najmniej 60
	 * @return Dimension
	 * */
	public Dimension getPreferredSize()
	{
		// Computing the size marks the end of the content change and turns mouse handling back on.
		ignoreMouseMotionBetweenContentChangeAndPopupResize = false;
		final Dimension size = super.getPreferredSize();
		// Adds 30 pixels of width with a minimum of 60. For example, a preferred width of 20 gives
		// 60, and 100 gives 130.
		return (new Dimension(Math.max(60, size.width + 30), size.height));
	}

}
