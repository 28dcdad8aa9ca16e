package solvitix.modules.schema.lib.erd;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.CubicCurve2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.QuadCurve2D;
import java.awt.geom.Rectangle2D;
import java.util.EventObject;

import pl.com.obtalor.jpalio.graph.GraphProviderEdge;
import pl.com.obtalor.jpalio.graph.GraphProviderNode;

import torn.schema.Element;
import torn.schema.Schema;
import torn.schema.SchemaException;
import torn.schema.SymbolLibrary;
import torn.schema.anchor.Anchorable;
import torn.schema.anchor.AnchorableListener;
import torn.schema.anchor.ArrowAnchor;
import torn.schema.basic.AbstractShape;
import torn.schema.util.PropertyHandlers;
import torn.schema.util.SchemaUtils;

/**
 * Abstrakcyjna krawędź. Wszystkie krawędzie w schematach zależnościowych
 * dziedziczą po tej klasie.
 */
public abstract class AbstractConnection extends AbstractShape
											 implements
												ERDConstants,
												GraphProviderEdge
{
	// Nasłuch myszy
	//----------------------------------------------------------------

	/** Nasłuch kliknięć przełączający wymagalność powiązania. */
	private final MouseListener mouseListener = new MouseAdapter()
	{ // mouseClicked(MouseEvent)
		// Each click toggles the requirement flag; a null flag counts as not TRUE and becomes
		// TRUE.
		public void mouseClicked(MouseEvent e)
		{
			setNotNull(neq(Boolean.TRUE, notNull));
		} // mouseClicked(MouseEvent)
	}; // mouseListener

	/**
	 * Tworzy nowy symbol.
	 * @param library biblioteka
	 * @param schema schemat
	 * @throws SchemaException w razie problemów z tworzonym symbolem
	 */
	public AbstractConnection(SymbolLibrary library, Schema schema)
		throws SchemaException
	{
		super(library, schema);

		// Ustaw nasłuch
		control.addMouseListener(mouseListener);
	} // AbstractConnection(SymbolLibrary, Schema)

	/**
	 * Connections use a fixed layer for every subclass.
	 */
	public final int getPreferredLayer() { return(16); }

	/**
	 * Uaktualnia ilustrację zakotwiczeń.
	 */
	protected abstract void updateArrows(ConnectionPane pane,
										 ArrowAnchor firstAnchor,
										 ArrowAnchor secondAnchor);

	// Nasłuch powiązanych obiektów
	//----------------------------------------------------------------

	/** Nasłuch zmian powiązanych elementów. */
	private final AnchorableListener anchorableListener =
		new AnchorableListener()
	{ // anchorableChange(EventObject)
		public void anchorableChange(EventObject e)
		{
			try
			{
				// Uaktualnij ilustrację zakotwiczeń
				updateArrows(pane, firstAnchor, secondAnchor);

				// Aktualizuj zakotwiczenie
				Object oldValue = e.getSource();
				// The event source decides which end moved; events from any other source only
				// refresh the arrows and label visibility.
				if (oldValue == firstAnchor)
				{
					// Uaktualnij pierwszy punkt
					firstPoint = firstAnchor.getEndPoint();
					firePropertyChanged("firstPoint");
					// Uaktualnij geometrię
					updateShape();
				} // if (oldValue == firstAnchor)
				else if (oldValue == secondAnchor)
				{
					// Uaktualnij drugi punkt
					secondPoint = secondAnchor.getEndPoint();
					firePropertyChanged("secondPoint");
					// Uaktualnij geometrię
					updateShape();
				} // else if (oldValue == secondAnchor)

					// Aktualizuj widoczność etykiety
					if ( pane == null )
						return;
					// Jeżeli jedno z zakotwiczeń nie ma powiązania, to nie ma sensu rysować etykiety
					if(	firstAnchor != null &&
						firstAnchor.getDock() != null &&
						secondAnchor != null &&
						secondAnchor.getDock() != null
					  )
						pane.getProperties().putValue("visible", Boolean.TRUE);
					else
						pane.getProperties().putValue("visible", Boolean.FALSE);

			} // try
			catch (SchemaException ex) { schema.notifyError(ex); }
		} // anchorableChange(EventObject)
	}; // anchorableListener

	public CubicCurve2D.Double getArrowShape()
	{
		// Pobierz punkty i kąty
		Point2D p1 = firstAnchor.getEndPoint();
		Point2D p2 = secondAnchor.getEndPoint();
		// Control points lie 48 pixels from each end along the anchor's angle, giving the edge its
		// curved exit.
		Point2D c1 = getPoint(p1, firstAnchor.getAngle(), -48.0);
		Point2D c2 = getPoint(p2, secondAnchor.getAngle(), -48.0);
		// Zwróć obwiednię
		return(
			new CubicCurve2D.Double(p1.getX(), p1.getY(), c1.getX(), c1.getY(),
								c2.getX(), c2.getY(), p2.getX(), p2.getY())
		); // new CubicCurve2D.Double
	} // getArrowShape()

	/**
	 * Oblicza kształt krawędzi na podstawie położenia zakotwiczeń i wyliczonych przez
	 * nie punktów kontrolnych.
	 */
	public void updateShape()
	{
		// Guard
		if (isChanging()) return;

		// Przekształć zakotwinczenia w kształt
		if (firstAnchor != null && secondAnchor != null)
		{
			// Pobierz punkty i kąty
			Point2D p1 = firstAnchor.getEndPoint();
			Point2D p2 = secondAnchor.getEndPoint();
			Point2D c1 = getPoint(p1, firstAnchor.getAngle(), -48.0);
			Point2D c2 = getPoint(p2, secondAnchor.getAngle(), -48.0);

			setShape(new CubicCurve2D.Double(p1.getX(), p1.getY(), c1.getX(), c1.getY(),
									 c2.getX(), c2.getY(), p2.getX(), p2.getY()));

			// Uaktualnij położenie etykiety (środek krzywej)
			if (pane != null)
			{
				// Midpoint of the cubic Bezier at t=0.5: (p1 + 3c1 + 3c2 + p2)/8, e.g. x values
				// 0,0,80,80 give 40.
				pane.setLocation(
					new Point(
						(int)((3* c1.getX() + p1.getX() + p2.getX() + 3* c2.getX()) / 8),
						(int)((3* c1.getY() + p1.getY() + p2.getY() + 3* c2.getY()) / 8)
						)
					);
			} // if (pane != null)
		}
		else if (firstAnchor != null)
		{
			// Pobierz punkty i kąty
			Point2D p = firstAnchor.getEndPoint();
			// With one anchor only, the free end uses the stored point and a quadratic curve.
			Point2D c = getPoint(p, firstAnchor.getAngle(), -48.0);
			// Ustaw kształt
			setShape(new QuadCurve2D.Double(p.getX(), p.getY(), c.getX(), c.getY(),
									secondPoint.getX(), secondPoint.getY()));
		}
		else if (secondAnchor != null)
		{
			// Pobierz punkty i kąty
			Point2D p = secondAnchor.getEndPoint();
			Point2D c = getPoint(p, secondAnchor.getAngle(), -48.0);
			// Ustaw kształt
			setShape(new QuadCurve2D.Double(firstPoint.getX(), firstPoint.getY(),
									c.getX(), c.getY(), p.getX(), p.getY()));
		}
		else
		{
			setShape(new Line2D.Double(firstPoint, secondPoint));
			if (pane != null)
			{
				pane.setLocation(
					new Point(
						(int)((firstPoint.getX() + secondPoint.getX()) / 2),
						(int)((firstPoint.getY() + secondPoint.getY()) / 2))
					);
			} // if (pane != null)
		} // if (firstAnchor != null && secondAnchor != null)
	} // updateShape()

    /** Wyznacza punkt kontrolny odsunięty od punktu o promień w kierunku kąta. */
    private static Point2D getPoint(Point2D p, Double angleValue, double radius)
	{
		// A missing angle counts as zero, so the control point lies straight above the end (y
		// minus radius).
		double angle = angleValue != null ? angleValue.doubleValue() : -0D;
		// Offsets are truncated to whole pixels.
		return(new Point2D.Double(p.getX() + (int)(radius * Math.sin(angle)),
			          			  p.getY() - (int)(radius * Math.cos(angle))));
	} // getPoint(Point2D, Double, double)

    // Elementy opisane przez krawędź
    //----------------------------------------------------------------

    /** Pierwsze zakotwiczenie. */
    private ArrowAnchor firstAnchor = null;
    /** Drugie zakotwiczenie. */
    private ArrowAnchor secondAnchor = null;
    /** Położenie pierwszego końca. */
    private Point2D firstPoint = new Point();
    /** Położenie drugiego końca. */
    private Point2D secondPoint = new Point();

    // Właściwości
    static
    {
    	registerProperty("firstAnchor", PropertyHandlers.elementPropertyHandler,
						 AbstractConnection.class, true);
    } // static

    public Anchorable getFirstAnchor() { return(firstAnchor); }
	public void setFirstAnchor(ArrowAnchor value)
	{
		// Guard
		if (isReadonly()) return;

		//Ustawia źródło powiązania dla zakotwiczenia
		setParentConnection(value);

		// Guards
		if (firstAnchor == value) return;

		// Przerwij nasłuch
		if (firstAnchor != null)
		{
			// The old anchor's listener and group membership are dropped before the new one is
			// attached, so one edge never listens to two first anchors.
			firstAnchor.removeAnchorableListener(anchorableListener);
			removeFromGroup(firstAnchor);
		} // if (firstAnchor != null)
		// Ustaw zakotwiczenie
		firstAnchor = value;
		// Załóż nasłuch
		if (firstAnchor != null)
		{
			firstAnchor.addAnchorableListener(anchorableListener);
			addToGroup(firstAnchor);
		} // if (firstAnchor != null)

		// During a bulk change notifications, arrow updates and reshaping are skipped;
		// validateProperties is expected to do them afterwards.
		if (isChanging()) return;

		// Powiadom o zmianie zakotwiczenia
		firePropertyChanged("firstAnchor");

		// Powiadom o zmianie położenia pierwszego punktu
		if (firstAnchor != null)
		{
			firstPoint = firstAnchor.getEndPoint();
			firePropertyChanged("firstPoint");
		} // if (firstAnchor != null)

		updateArrows(pane, firstAnchor, secondAnchor);
		// Uaktualnij geometrię
		updateShape();
	} // setFirstAnchor(ArrowAnchor)

	private void setParentConnection(ArrowAnchor value)
	{
		// Powiąż połączenie z kotwicą
		if ( value != null )
			value.parent = this;
	} // setParentConnection(ArrowAnchor) 

	// Właściwości
	static
	{
    	registerProperty(	"secondAnchor", PropertyHandlers.elementPropertyHandler,
    						AbstractConnection.class, true	);
	} // static

	public Anchorable getSecondAnchor() { return(secondAnchor); }
	public void setSecondAnchor(ArrowAnchor value)
	{
		// Guard
		if (isReadonly()) return;

		//Ustawia źródło powiązania dla zakotwiczenia
		setParentConnection(value);

		// Guards
		if (eq(secondAnchor, value)) return;

		// Przerwij nasłuch
		if (secondAnchor != null)
		{
			secondAnchor.removeAnchorableListener(anchorableListener);
			removeFromGroup(secondAnchor);
		} // if (secondAnchor != null)
		secondAnchor = value;
		// Załóż nasłuch
		if (secondAnchor != null)
		{
			secondAnchor.addAnchorableListener(anchorableListener);
			addToGroup(secondAnchor);
		} // if (secondAnchor != null)

		if (isChanging()) return;

		// Powiadom o zmianie zakotwiczenia
		firePropertyChanged("secondAnchor");

		// Powiadom o zmianie położenia drugieo punktu
		if (secondAnchor != null)
		{
			secondPoint = secondAnchor.getEndPoint();
			firePropertyChanged("secondPoint");
		} // if (secondAnchor != null)

		updateArrows(pane, firstAnchor, secondAnchor);
		// Uaktualnij geometrię
		updateShape();
	} // setSecondAnchor(ArrowAnchor)

	// Właściwości
	static
	{
		registerProperty("firstPoint", PropertyHandlers.point2DPropertyHandler,
						 AbstractConnection.class, false);
	} // static

	public Point2D getFirstPoint() { return(firstPoint); }
	public void setFirstPoint(Point2D value)
	{
		// Guard
		if (isReadonly()) return;

		// While anchored, the point follows the anchor and outside values are ignored; during a
		// bulk change any value is accepted.
		if (isChanging() || (firstAnchor == null && neq(firstPoint, value)))
		{
			firstPoint = value;
			// Uaktualnij geometrię
			updateShape();
            firePropertyChanged("firstPoint");
        } // if (firstAnchor == null && neq(firstPoint, value))
    } // setFirstPoint

	// Właściwości
	static
	{
		registerProperty("secondPoint", PropertyHandlers.point2DPropertyHandler,
						 AbstractConnection.class, false);
	} // static

	public Point2D getSecondPoint() { return(secondPoint); }
	public void setSecondPoint(Point2D value)
	{
		// Guard
		if (isReadonly()) return;

		if(isChanging() || (secondAnchor == null && neq(secondPoint, value)))
		{
			secondPoint = value;
			// Uaktualnij geometrię
			updateShape();
            firePropertyChanged("secondPoint");
		} // if (secondAnchor == null && neq(secondPoint, value))
	} // setSecondPoint(Point2D)

	public ConnectionPane getPane() { return(pane); }
	public void setPane(ConnectionPane value)
	{
		// Guard
		if (isReadonly()) return;

		// Jeżeli żadna zmiana to wyjdź
		if (eq(pane, value)) return;

		// Separuj element
		if (pane != null)
			removeFromGroup(pane);

		// Ustaw element opisu
		pane = value;

		// Dodaj do grupy
		if (pane != null)
			addToGroup(pane);

		// Visibility and label position are only recomputed outside a bulk change.
		if (isChanging()) return;

		// Powiadom o zmianie etykiety
		firePropertyChanged("pane");
		if (pane != null)
		{
			pane.setVisible(firstAnchor != null && secondAnchor != null &&
						 	firstAnchor.getDock() != null && secondAnchor.getDock() != null
						  );
			// Popraw położenie etykiety
			updateShape();
		}
	} // setPane(ConnectionPane)

	/** Etykieta przy krawędzi. */
	private ConnectionPane pane = null;

	// Właściwości
	static
	{
		registerProperty("notNull", PropertyHandlers.booleanPropertyHandler,
						 AbstractConnection.class, true);
		registerProperty("pane", PropertyHandlers.elementPropertyHandler,
						 AbstractConnection.class, true);
	} // static

	public Boolean isNotNull() { return(notNull); }
	public void setNotNull(Boolean value)
	{
		// Guard
		if (isReadonly()) return;

		if (neq(notNull, value))
		{
			notNull = value;

			// Ustaw potrzebny stroke
			setStroke(Boolean.TRUE.equals(notNull) ? SchemaUtils.defaultStroke : SchemaUtils.dashedStroke);

			firePropertyChanged("notNull");
		} // if (neq(notNull, value))
	} // setNotNull(Boolean)

	/** Czy powiązanie jest wymagane? */
	private Boolean notNull = Boolean.TRUE;

	// Właściwości zbędne
	public boolean isRedundant(String property) throws SchemaException
	{
		// Dla właściwości zależnych od zakotwiczeń..
		if (property.equals("firstPoint"))
			// Zbędna, jeżeli istnieje odpowiednie zakotwiczenie
			return(firstAnchor != null);
		else if (property.equals("secondPoint"))
            // Zbędna, jeżeli istnieje odpowiednie zakotwiczenie
            return(secondAnchor != null);
		else
            return(super.isRedundant(property));
	} // isRedundant(String)

	/**
	 * Called after loading or bulk change: resynchronises arrows, end points, label visibility and
	 * shape before the base validation.
	 */
	public void validateProperties() throws SchemaException
	{
		// Uaktualnij ilustrację zakotwiczeń
		updateArrows(pane, firstAnchor, secondAnchor);

		// Uaktualnij położenie pierwszego elementu
		if (firstAnchor != null)
		{
			//Uaktualnij krawędź
			Point2D p = firstAnchor.getEndPoint();
			if (neq(p, firstPoint))
			{
				firstPoint = p;
                firePropertyChanged("firstPoint");
            } // if (neq(p, firstPoint))
		} // if (firstAnchor != null)

		// Uaktualnij położenie drugiego elementu
		if (secondAnchor != null)
		{
			// Uaktualnij krawędź
            Point2D p = secondAnchor.getEndPoint();
			if (neq(p, secondPoint))
			{
				secondPoint = p;
                firePropertyChanged("secondPoint");
            } // if (neq(p, secondPoint))
		} // if (secondAnchor != null)

		// Uaktualnij widoczność etykiety
		if (pane != null)
		{
			pane.getProperties().putValue("visible", Boolean.valueOf(
						 	firstAnchor != null && secondAnchor != null &&
						 	firstAnchor.getDock() != null && secondAnchor.getDock() != null
						 )
						);
		}

		// Uaktualnij geometrię
		updateShape();

		super.validateProperties();
	} // validateProperties()

	// Zachowywanie struktury
	//----------------------------------------------------------------

	public final void close()
	{
		// Usuń powiązane elementy
		Element elem = firstAnchor;
		// Fields are cleared before removing each element so callbacks fired during removal see no
		// anchor.
		firstAnchor = null;
		if (elem != null)
		{
			schema.removeElement(elem);
			((Anchorable)elem).removeAnchorableListener(anchorableListener);
		} // if (elem != null)
		elem = secondAnchor;
		secondAnchor = null;
		if (elem != null)
		{
			schema.removeElement(elem);
			((Anchorable)elem).removeAnchorableListener(anchorableListener);
		} // if (elem != null)
		elem = pane;
		pane = null;
		// The label is removed from the schema with the edge, like both anchors.
		if (elem != null) schema.removeElement(elem);
		super.close();
	} // close()

	/**
	 * Unlike close, this only detaches listeners and references; the anchors and label stay in the
	 * schema.
	 */
	public final void dispose()
	{
		// Odepnij zakotwiczenia
		if (firstAnchor != null)
		{
			firstAnchor.removeAnchorableListener(anchorableListener);
			firstAnchor = null;
		} // if (firstAnchor != null)
		if (secondAnchor != null)
		{
			secondAnchor.removeAnchorableListener(anchorableListener);
			secondAnchor = null;
		} // if (secondAnchor != null)
		pane = null;
		// Zamknij symbol
		super.dispose();
	} // dispose()
	
	
	// pobieranie wartości etykiety
	//----------------------------------------------------------------
	
	public Rectangle2D.Double getLabel()
	{
	    ConnectionPane label = getPane();
	    // Returns null when there is no label; otherwise its location and component size.
	    return(pane == null ? null :
	    	   new Rectangle2D.Double(label.getLocation().getX(), label.getLocation().getY(),
														label.getComponentSize().width,
														label.getComponentSize().height));
	} // getLabel()
	
	// Gdzie odnośniki (docki) krawędzi wychodzą na StableNode
	//----------------------------------------------------------------
	
	/** Położenia odnośników (docków) obu końców krawędzi. */
	private double[] nodeDocks = null;
	
	/**
	 * Zwraca wartości odniosków (dokiów).
	 * 
	 * @return tablica - miejsca krawędzi na StableNode
	 */
	public double[] getDocks()
	{
		// Inicjalizacja nodeDocks
		if ( nodeDocks == null )
			nodeDocks = new double[2];
		
		// The array is reused and updated only when both ends are anchored, otherwise it keeps
		// previous values (zeros at first). Docks must be AbstractTable.DockImpl.
		if ( firstAnchor != null && secondAnchor != null )
		{
			// The position passes through float, so precision beyond float is lost.
			double firstDock = (float)((AbstractTable.DockImpl)firstAnchor.getDock()).getWhere();
			double secondDock = (float)((AbstractTable.DockImpl)secondAnchor.getDock()).getWhere();
			nodeDocks[0] = firstDock;
			nodeDocks[1] = secondDock;
		} // if ( firstAnchor != null && secondAnchor != null )
		
		return nodeDocks;
	} // getDocks
	
	// Kąty wychodzenia krawędzi
	//----------------------------------------------------------------
	
	/**Kąty wychodzenia krawędzi. */
	private double[] nodeAngles = null;
	
	/**
	 * Zwraca kąty wychodzenia krawędzi.
	 * 
	 * @return tablica - kąty obu końców krawędzi
	 */
	public double[] getAngles()
	{
		// Inicjalizacja nodeAngles
		if ( nodeAngles == null )
			nodeAngles = new double[2];
		
		// Same reuse rule as getDocks: values change only when both anchors exist.
		if ( firstAnchor != null && secondAnchor != null )
		{
			double firstAngle = firstAnchor.getAngle();
			double secondAngle = secondAnchor.getAngle();
			nodeAngles[0] = firstAngle;
			nodeAngles[1] = secondAngle;
		} // if ( firstAnchor != null && secondAnchor != null )
		
		return nodeAngles;
	} // getAngles

	// Implementacja interfejsu GraphProviderEdge
	//----------------------------------------------------------------
	
	/**
	 * Zwraca wierzchołek (symbol) źródłowy tej krawędzi
	 * 
	 * @return wierzchołek (symbol) źródłowy
	 */
	public GraphProviderNode getSourceNode() { return (GraphProviderNode)this.firstAnchor.getDock().getOwner(); }
	
	/**
	 * Zwraca wierzchołek (symbol) docelowy tej krawędzi
	 * 
	 * @return wierzchołek (symbol) docelowy
	 */
	public GraphProviderNode getTargetNode() { return (GraphProviderNode)this.secondAnchor.getDock().getOwner(); }
	    
}
