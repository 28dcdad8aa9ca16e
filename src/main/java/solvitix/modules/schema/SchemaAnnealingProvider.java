package solvitix.modules.schema;

import java.awt.Point;
import java.awt.geom.Point2D;
import java.lang.reflect.InvocationTargetException;
import java.util.Set;

import javax.swing.SwingUtilities;

import solvitix.modules.schema.lib.erd.AbstractConnection;
import solvitix.modules.schema.lib.erd.AbstractTable;
import solvitix.modules.schema.lib.erd.ERDConstants;

import pl.com.obtalor.jpalio.graph.SpringAlgorithm;

import torn.schema.SchemaException;
import torn.schema.anchor.Anchorable;
import torn.schema.util.SchemaConstants;

/**
 * Provider handling Annealing Algorithm
 * Handles updating graphics displays and applying start and end configurations
 * 
 */
public class SchemaAnnealingProvider extends Thread implements SchemaConstants, ERDConstants
{
	/**
	 * Table and connection sets whose properties get the algorithm's positions and dock values
	 * written into them.
	 */
	private Set<AbstractTable> nodes = null;
	private Set<AbstractConnection> edges = null;
	private SpringAlgorithm sa;
	private boolean isAlgorithmRunning = true;

	private boolean isAlgorithmFinished = false;
	/**
	 * Time of the last UI update, refreshed on every pass of the loop in run.
	 */
	private double optimalTime = System.currentTimeMillis();

	public SchemaAnnealingProvider(SpringAlgorithm sa, Set<AbstractTable> nodes, Set<AbstractConnection> edges)
	{
		this.nodes = nodes;
		this.edges = edges;
		this.sa = sa;
	}

	public void onPause()
	{
		isAlgorithmRunning = false;
		setChanges();
	}

	public void onCancel()
	{
		// Cancel restores the positions and docks recorded before the algorithm started, then ends
		// the loop in run.
		restoreFirstConfiguration();
		isAlgorithmRunning = false;
		isAlgorithmFinished = true;
	}

	public void onOk()
	{
		isAlgorithmRunning = false;
		isAlgorithmFinished = true;
		setChanges();
	}

	/**
	 * Restores the initial configuration of nodes and edges
	 */
	private void restoreFirstConfiguration()
	{
		restoreFirstNodesConfiguration();
		restoreFirstEdgesConfiguration();
	}

	/**
	 * Restores the initial locations of nodes
	 */
	private void restoreFirstNodesConfiguration()
	{
		for(AbstractTable table : nodes)
		{
			Point2D.Double location = sa.getFirstConfiguration(table);
			try
			{
				table.getProperties().putValue("location", new Point((int)location.x, (int)location.y));
			}
			catch (SchemaException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Restores the initial docks of edges
	 */
	private void restoreFirstEdgesConfiguration()
	{
		for(AbstractConnection edge : edges)
		{
			double[] docks = sa.getFirstEdgeConfiguration(edge);
			setDock(docks, edge);
			edge.updateShape();
		}
	}

	/**
	 * Applies edge dock from PS algorithm to reaquired edge
	 * 
	 * @param edgeDocks
	 * @param edge
	 */
	private void setDock(double[] edgeDocks, AbstractConnection edge)
	{
		try
		{
			Anchorable anchor1 = (Anchorable) edge.getProperties().getValue("firstAnchor");
			// A missing anchor is skipped; docks[0] goes to the first anchor and docks[1] to the
			// second.
			if(anchor1 != null)
			{
				((AbstractTable.DockImpl)anchor1.getDock()).setWhere(edgeDocks[0]);
			}
			Anchorable anchor2 = (Anchorable) edge.getProperties().getValue("secondAnchor");
			if(anchor2 != null)
			{
				((AbstractTable.DockImpl)anchor2.getDock()).setWhere(edgeDocks[1]);
			}
		}
		catch (SchemaException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Applies new location of table from PS algorithm to reaquired table
	 * 
	 * @param location
	 * @param table
	 */
	private void setNode(Point2D.Double location, AbstractTable table)
	{
		try
		{
			// Coordinates are truncated to int pixels, so 12.9 becomes 12.
			table.getProperties().putValue("location", new Point((int)location.x, (int)location.y));
		}
		catch (SchemaException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Applies all changes of nodes and edges according to PS algorithm
	 */
	private void setChanges()
	{
		for(AbstractTable table : nodes)
		{
			Point2D.Double location = sa.getActualNodePosition(table);
			setNode(location, table);
		}
		for(AbstractConnection edge : edges)
		{
			double[] docks = sa.getActualDocks(edge);
			setDock(docks, edge);
			// Shape is rebuilt after the docks change so the drawn line matches the new anchor
			// points.
			edge.updateShape();
		}
	}

	/**
	 * Sets whether the algorithm is running
	 * 
	 * @param bool
	 */
	public void setRunning(boolean bool)
	{
		isAlgorithmRunning = bool;
	}

	/**
	 * Until the algorithm is finished, repeatedly applies its current state
	 * on the event dispatch thread while it is running
	 */
	public void run()
	{
		isAlgorithmRunning = true;
		optimalTime = System.currentTimeMillis();
		// Loops until onOk or onCancel sets the finished flag; each pass blocks on invokeAndWait,
		// so model writes always happen on the event dispatch thread.
		while (isAlgorithmFinished == false)
		{
			try
			{
				Runnable runnable = new Runnable ()
				{
					public void run ()
					{
						double TIME = 0.00001;
						// The threshold is a fraction of a millisecond, so in practice any elapsed
						// millisecond passes and changes are applied while the algorithm is
						// running.
						if (System.currentTimeMillis() - optimalTime > TIME  && isAlgorithmRunning)
						{
							setChanges();
						}
						optimalTime = System.currentTimeMillis();
					}
				};
				SwingUtilities.invokeAndWait(runnable);
			}
			catch (InterruptedException ix)
			{
				System.out.println ("interrupted while waiting on invokeAndWait()");
			}
			catch (InvocationTargetException x)
			{
				System.out.println ("exception thrown from run()");
			}
		}
	}

	/**
	 * Marks the algorithm as running
	 */
	public void onStart()
	{
		isAlgorithmRunning = true;
	}
}
