package pl.com.obtalor.jpalio.graph.docks;

import java.util.HashMap;
import java.util.Map;

import pl.com.obtalor.jpalio.graph.docks.criteria.CubicCubicIntersection;
import pl.com.obtalor.jpalio.graph.docks.criteria.CubicMaxCurvature;
import pl.com.obtalor.jpalio.graph.docks.criteria.CubicNodeIntersection;
import pl.com.obtalor.jpalio.graph.docks.criteria.DockInTheMiddleValue;
import pl.com.obtalor.jpalio.graph.docks.criteria.LabelInTheLineMiddleValue;
import pl.com.obtalor.jpalio.graph.docks.criteria.LabelNeighboursIntersection;
import pl.com.obtalor.jpalio.graph.impl.GraphEdge;
import pl.com.obtalor.jpalio.graph.impl.GraphNode;

/**
 * Klasa odpowiada za obliczenie wartości dla podanych docków
 * 
 */
public class EstimateTableDockValue {
	private Map<GraphEdge, GraphNode> edgeVirtualNodeMap = null;
	private Map<GraphEdge, GraphEdge> originalAndFakeEdge = null;
	private Map<GraphEdge, double[]> edgesWithNewDocksValue = null;
	// helps calculate cost cubic-cubic this cost solves locking problems for cubic
	private CubicCubicIntersection cubicCubicDistanceValue = null;
	// helps calculate cost cubic for table intersection after adding docks
	private CubicNodeIntersection cubicTableIntersectionCost = null;
	// helps calculate cost for label's and its nearest tables intersection
	private LabelNeighboursIntersection labelTablesIntersectionCost = null;
	// docks optimal value for the edge
	private double[] optimalDockValue;
	
	// step of a single dock move
	private static final double maxDockMove = 0.01;
	
	/**
	 * The order matters: the clones must exist before makeEdgeWithDocksTableMap reads their docks.
	 */
	public EstimateTableDockValue(Map<GraphEdge, GraphNode> virtualEdges) {
		edgeVirtualNodeMap = virtualEdges;
		originalAndFakeEdge = getEdgesWithEdgesClones();
		edgesWithNewDocksValue = makeEdgeWithDocksTableMap();
		cubicCubicDistanceValue = new CubicCubicIntersection(virtualEdges.keySet());
		labelTablesIntersectionCost = new LabelNeighboursIntersection(virtualEdges);
		cubicTableIntersectionCost = new CubicNodeIntersection();
	}
	/**
	 * Metoda zwracaz mapę obiekt oryginalnych i ich kopi
	 * @return mapa z połączeniami oryginalny edge i kopia edge na jaką będzie wykonywana operacja
	 */
	private Map<GraphEdge, GraphEdge> getEdgesWithEdgesClones() {
		Map<GraphEdge, GraphEdge> edgesWithClones = new HashMap<GraphEdge, GraphEdge>();
		for(GraphEdge orgEdge : edgeVirtualNodeMap.keySet()) {
			// Candidate docks are tried on the copy, so the graph edge itself is not used for
			// trial placements.
			GraphEdge fakeEdge = orgEdge.copy();
			edgesWithClones.put(orgEdge, fakeEdge);
		}
		return edgesWithClones;
	}
	/**
	 * Metoda tworzy tabelę zawierającą oryginalne edgede oraz tabelę dockóe która wchodzi
	 * na ich miejsca po dodaniu nowych docków.
	 * 
	 * @return tabela złożona oryginalnych edgów i ich docki
	 */
	private Map<GraphEdge, double[]> makeEdgeWithDocksTableMap() {
		Map<GraphEdge, double[]> edgesWithDocksValue = new HashMap<GraphEdge, double[]>();
		for(Map.Entry<GraphEdge, GraphEdge> edgesPair : originalAndFakeEdge.entrySet()) {
			GraphEdge newOptimalEdge = edgesPair.getValue();
			GraphEdge originalEdge = edgesPair.getKey();
			// The result is keyed by the original edge but holds whatever getDocks returns for the
			// copy.
			double[] newDocks = newOptimalEdge.getDocks();
			edgesWithDocksValue.put(originalEdge, newDocks);
		}
		return edgesWithDocksValue;
	}
	
	/**
	 * Metoda estymuje ocenę wartości cubic
	 * 
	 * @param originalEdge E - edg dla którego wyznacza się koszt
	 * @param fakeEdge kopia edga z aktualnie sprawdzanymi dockami
	 * 
	 * @return wartość kosztu
	 */
	public double estimateNewCubicMark(GraphEdge originalEdge, GraphEdge fakeEdge) {
		// A higher mark means a better placement; edgesMainIteration keeps the largest.
		double mark = 0; 
		GraphNode virtualNodeForEdge = edgeVirtualNodeMap.get(originalEdge);
		mark += 4 * cubicTableIntersectionCost.getCost(fakeEdge);
		mark += labelTablesIntersectionCost.getCost(virtualNodeForEdge);
		/* jeśli jakaś tabela lub wirualna tabela przecinając się z krzywymi to ta operacja
		 * rozwiąże problem nie czekając aż cokolwiek się liczy */
		if(mark < 0) {
			reduceCrossingWithTable(fakeEdge);
			// operacja zakończona
			return -Double.MAX_VALUE;
		}
		// cubic do cubic distance
		mark += 4 * cubicCubicDistanceValue.getCost(originalEdge, fakeEdge);
		// virtual node to line middle distance
		mark += LabelInTheLineMiddleValue.getCost(fakeEdge, virtualNodeForEdge);
		// maksymalna krzywizna linii
        mark += 1E09 * CubicMaxCurvature.maxCurvature(fakeEdge.getCubic());
        // The weights (4, 1, 1E09, 0.0005) set the relative importance of each cost.
        mark += 0.0005 * DockInTheMiddleValue.getCost(fakeEdge);
		return mark;
	}
	
	/** Metoda przesuwa realny dock w stronę optymalnego, jeśli są zbyt daleko od siebie */
	private static double dockCorrection(double optimalDock, double realDock) {
		double minDock = Math.min(optimalDock, realDock);
		double maxDock = Math.max(optimalDock, realDock);
		double dockDiff = maxDock - minDock;
		// jeśli jest odleglość , czyli docki mają wartości np 1 i 3 tzn iż są zbyt daleko od siebie
		// i nie można takiego wybrać powinno być np 1 i 2 lub 2 i 3 
		if((int)dockDiff >= 2 && (int)dockDiff <= 6) {
			double betterDock = dockWhenDocksToFar(optimalDock, realDock);
			return CalculateTableConstants.getDock(betterDock);
		}
		// ale jeśli docki są na właściwym miejscu to poprostu je zwracamy
		return realDock;
	}
	/**
	 * Metoda sprawdza czy docki są w jednej ścianie. jeśli nie to docki trzeba przestawić
	 * 
	 * @param optimalDock
	 * @param currentDock
	 * 
	 * @return true jeśli optymalny i realny docki są co do jedności ściany
	 */
	private static boolean isDockOnGoodSie(double[] optimalDock, double[] currentDock) {
		double minX = Math.min(optimalDock[0], currentDock[0]);
		double maxX = Math.max(optimalDock[0], currentDock[0]);
		double xDockDiff = maxX - minX;
		
		double minY = Math.min(optimalDock[1], currentDock[1]);
		double maxY = Math.max(optimalDock[1], currentDock[1]);
		double yDockDiff = maxY - minY;
		
		// Gaps of 6 or more count as close because dock values wrap at 8. For example, 0.5 and 7
		// are 1.5 apart going round.
		return (xDockDiff <= 2 || xDockDiff >= 6) && (yDockDiff <= 2 || yDockDiff >= 6);
		
	}
	/** Metoda przesuwa dock zadany jako realny o maxDockMove w stronę optymalnego */
	private static double dockWhenDocksToFar(double optimalDock, double realDock) {
		double betterDock;
		// The dock takes the shorter way around the 8-unit loop. For example, real 7.5 and optimal
		// 0.5 differ by 7 against 8 - 7 = 1, so the dock moves up to 7.51 and wraps towards 0.5.
		if(Math.abs(realDock - optimalDock) < Math.abs(8 - Math.abs(realDock - optimalDock))) {
			betterDock = (realDock < optimalDock ? realDock + maxDockMove : realDock - maxDockMove);
		} else {
			betterDock = (realDock < optimalDock ? realDock - maxDockMove : realDock + maxDockMove);	
		}
		return CalculateTableConstants.getDock(betterDock);
	}
	/** Metoda zmniejsza ilość krzyżujących się dockó na tabele */
	private void reduceCrossingWithTable(GraphEdge edgeCrossedWithTable) {
		double[] edgeDocks = edgeCrossedWithTable.getDocks();
		// optimalDockValue must already hold this edge's optimal docks, which estimate sets for
		// the current edge.
		double correctedSourceDock = dockWhenDocksToFar(optimalDockValue[0], edgeDocks[0]);
		double correctedTargetDock = dockWhenDocksToFar(optimalDockValue[1], edgeDocks[1]);
		edgeDocks[0] = correctedSourceDock;
		edgeDocks[1] = correctedTargetDock;
		edgeCrossedWithTable.setParamsForCubic(edgeDocks);
	}
	
	
	/** Metoda rozpocznyje optymalizacja poprzez obliczenie ceny i dopasowanie dockó */
	public Map<GraphEdge, double[]> estimate() {
		for(GraphEdge edge : edgeVirtualNodeMap.keySet()) {
			GraphEdge fakeEdge = originalAndFakeEdge.get(edge);
			// ustawianie dock value na fake edge
			double[] orgEdgeDocks = edge.getDocks();
			fakeEdge.setParamsForCubic(orgEdgeDocks);
			
			double sourceDock = orgEdgeDocks[0];
			double targetDock = orgEdgeDocks[1];
			
			// Set before any marks are computed, because estimateNewCubicMark may read it through
			// reduceCrossingWithTable.
			optimalDockValue = FindOptimalStartPoint.findOptimalDocks(edge);
			// jeśli docki (optymalny, aktualny) są na zbyt odległych ścianach tabeli,
			// to tylko się je przesuwa zamiast liczyć ocenę
			if(!isDockOnGoodSie(optimalDockValue, orgEdgeDocks)) {
				sourceDock = dockCorrection(optimalDockValue[0], sourceDock);
				targetDock = dockCorrection(optimalDockValue[1], targetDock);
				orgEdgeDocks[0] = sourceDock;
				orgEdgeDocks[1] = targetDock;
				fakeEdge.setParamsForCubic(orgEdgeDocks);
				continue;
			}
			edgesMainIteration(edge, fakeEdge, orgEdgeDocks);
		}
		return edgesWithNewDocksValue;
	}
	/** Metoda zwraca ocenę kosztu dla zadanych docków w fakeE */
	private double getFakeEdgeMark(GraphEdge originalEdge, GraphEdge fakeEdge, double firstDock, double secondDock) {
		// The trial docks are wrapped first, so steps across 0 or 8 stay valid.
		firstDock = CalculateTableConstants.getDock(firstDock);
		secondDock = CalculateTableConstants.getDock(secondDock);
		// This changes fakeEdge's docks for each trial, so the copy ends up holding the last
		// trial, not the chosen one.
		fakeEdge.setParamsForCubic(firstDock, secondDock);
		return estimateNewCubicMark(originalEdge, fakeEdge);
	}
	/**
	 * Operacja moving docks in one edge if it is possible. 
	 * Main idea of this method is calculating these parameters for docks in the nearest neighbor and choose the best of all
	 * 
	 * 
	 * @param origEdge original edge
	 * @param fakeEdge copy of the edge on which docks are checked
	 * @param proceedEdgeDocks starting docks
	 */
	private void edgesMainIteration(GraphEdge origEdge, GraphEdge fakeEdge, double[] proceedEdgeDocks) {
		double firstDock = proceedEdgeDocks[0];
		double secondDock = proceedEdgeDocks[1];
		
		// numer iteracji for the one edge
		int nrOfIteration = 0;
		// how much move the dock on edge if move
		double stepConstant = 0.001;
		
		// obliczenie oceny dla aktualnej wartości, estymacja nowej wartości będzie tylko poprawiać
		double originalEdgeMark = estimateNewCubicMark(origEdge, fakeEdge);
		// krzywa przecinała tabelę - docki zostały już poprawione
		if(originalEdgeMark == -Double.MAX_VALUE) {
			// The docks were already changed by reduceCrossingWithTable, so no climbing is done.
			return;
		}
		
		boolean stopCondition = true;
		while(stopCondition) {
			// oceny dockó dla aktualnych jakie przyjmie edge jeśli element zostanie przestawiony
			double firstDockRight = getFakeEdgeMark(origEdge, fakeEdge, firstDock + stepConstant, secondDock);
			double firstDockLeft = getFakeEdgeMark(origEdge, fakeEdge, firstDock - stepConstant, secondDock);
			double secondDockRight = getFakeEdgeMark(origEdge, fakeEdge, firstDock, secondDock+ stepConstant);
			double secondDockLeft = getFakeEdgeMark(origEdge, fakeEdge, firstDock,secondDock- stepConstant);
			// most optimal mark between all topologies
			double maxFakeEdgeMark = Math.max(firstDockLeft, Math.max(firstDockRight, Math.max(secondDockLeft, secondDockRight)));
			// dock przesuwa się w kierunku najlepszej oceny, a gdy żadna nie jest lepsza, krok maleje
			if(originalEdgeMark > maxFakeEdgeMark) {
				// After one halving the step is 0.0005, which is below 0.001, so the loop ends.
				stepConstant /= 2;
				
			} else if(maxFakeEdgeMark == firstDockLeft) {
				firstDock = CalculateTableConstants.getDock(firstDock - stepConstant);
			} else if(maxFakeEdgeMark == firstDockRight) {
				firstDock = CalculateTableConstants.getDock(firstDock + stepConstant);
			} else if(maxFakeEdgeMark == secondDockLeft) {
				secondDock = CalculateTableConstants.getDock(secondDock - stepConstant);
			} else if(maxFakeEdgeMark == secondDockRight) {
				secondDock = CalculateTableConstants.getDock(secondDock + stepConstant);
			}
			// if deep iteration = 5 or because step constant is so small that beyond it move dock isn't value
			if(++nrOfIteration > 4 || stepConstant < 0.001) {
				stopCondition = false;
			}
		}	
		// set the found docks
		fakeEdge.setParamsForCubic(firstDock, secondDock);
	}
}
