/*
 * Runs at most one inspection per execution and, when it did one, submits a fresh invoker to the
 * engine's executor, so inspections proceed as a chain of small tasks. The order is fixed: the
 * next local inspection of the last modified object first. Then the next local inspection of the
 * tracked object with the fewest done, and then the next global inspection of the object with the
 * fewest globals. Per-object progress lives in the engine's shared state map of InspectionNr
 * counters, which is read and updated under a lock on that map.
 */
package pl.com.obtalor.jpalio.model.engine;

import pl.com.obtalor.jpalio.model.inspection.AbstractInspection;
import pl.com.obtalor.jpalio.model.inspection.AbstractInspectionEngine;
import pl.com.obtalor.jpalio.model.inspection.InspectionNr;

public class InspectionInvoker<K, IM, PM> implements Runnable {
    
    /**
     * Passed unchanged to each resubmitted invoker. run itself works from the last modified object
     * instead.
     */
    private final K id;
    private final AbstractInspectionEngine<K, IM, PM> inspectionEngine;
    private final ModelGenerationEngine<K, IM, PM> modelGenerationEngine;
    
    public InspectionInvoker(K id, ModelGenerationEngine<K, IM, PM> modelGenerationEngine, AbstractInspectionEngine<K, IM, PM> inspectionEngine) {
        this.id = id;
        this.modelGenerationEngine = modelGenerationEngine;
        this.inspectionEngine = inspectionEngine;
    }
    
    @SuppressWarnings("unchecked")
    public void run() {
        // Unchecked cast: the source must return an object of the key type.
        K currId = (K) inspectionEngine.getApplicationSource().getLastModifiedObject();
        
        // najpierw sprawdzamy, czy inspekcja modyfikowanego zrodla jest zakoczona
        if(runCurrentObjectInspection(currId, inspectionEngine)) {
            return;
        }
        // nastepnie wykonywania sa lokalne inspekcje pozostalych obiektow
        if(runOtherObjectLocalInspection(inspectionEngine)) {
            return;
        }
        // na sam koniec inspekcja globalna, ktora jest wykonywana dla wszystkich obiektow
        if(runGlobalInspection(inspectionEngine)) { 
            return;
        }
        // Reached only when none of the three steps found work, so the chain of invokers stops
        // here.
        inspectionEngine.fireLastInspectionMade(currId);
    }
    
    /**
     * Wykonuje kolejna inspekcje globalna dla obiektu o najmniejszej liczbie
     * wykonanych inspekcji globalnych.
     * 
     * @param inspectionEngine
     */
    private boolean runGlobalInspection(AbstractInspectionEngine<K, IM, PM> inspectionEngine) {
        // min starts at the number of global inspections, so only counters below it qualify. The
        // scan keeps the lowest counter, and ties go to the key met first in the map's iteration
        // order.
        int min = inspectionEngine.getGlobalInspections().size();
        K minId = null;
        
        // szukanie inspekcji globalnej do wykonania
        synchronized(inspectionEngine.getCurrentInspectionState()) {
            for(K currObjId : inspectionEngine.getCurrentInspectionState().keySet()) {
                InspectionNr inspectionNr = inspectionEngine.getCurrentInspectionState().get(currObjId);
                if(inspectionNr != null && inspectionNr.getGlobal() < min) {
                    minId = currObjId;
                    min = inspectionNr.getGlobal();
                }
            }
        }
        
        if(minId != null) {
            // Global inspections run only when no tracked object has a local inspection left,
            // because the local step comes first and returns true whenever one exists.
            inspectionEngine.makeInspection(inspectionEngine.getGlobalInspections().get(min), minId, modelGenerationEngine, inspectionEngine.getApplicationSource());
            
            synchronized(inspectionEngine.getCurrentInspectionState()) {
                InspectionNr inspectionNr = inspectionEngine.getCurrentInspectionState().get(minId);
                // The counter advances only if it still equals min, so an entry replaced during
                // the inspection is left alone. After the last global the entry is removed: with
                // three global inspections, min 2 removes it while min 1 moves it to 2.
                if(inspectionNr != null && inspectionNr.getGlobal() == min) {
                    if(min < inspectionEngine.getGlobalInspections().size() - 1) {
                        inspectionEngine.getCurrentInspectionState().put(minId, new InspectionNr(inspectionNr.getLocal(), min + 1));
                    } else {
                        inspectionEngine.getCurrentInspectionState().remove(minId);
                    }
                }
            }
            
            inspectionEngine.getExecutor().execute(new InspectionInvoker<K, IM, PM>(id, modelGenerationEngine, inspectionEngine));
            return true;
        }
        
        return false;
    }
    
    /**
     * Metoda realizacji inspekcji lokalnych, ktora sluzy przegladaniu obiektow
     * w celu znalezienia bledow. Inspekcja lokalna sa wykonywane dla wszystkich
     * obiektow i sa zawsze wykonywane przed inspekcja globalna.
     * 
     * @param inspectionEngine
     */
    private boolean runOtherObjectLocalInspection(AbstractInspectionEngine<K, IM, PM> inspectionEngine) {
        // The same selection over local counters, choosing the object with the fewest local
        // inspections done below the local count. The last modified object can be chosen here too.
        int min = inspectionEngine.getLocalInspections().size();
        K minId = null;
        
        // szukanie obiektu o najmniej przeprowadzonych inspekcjach
        synchronized(inspectionEngine.getCurrentInspectionState()) {
            for(K currObjId : inspectionEngine.getCurrentInspectionState().keySet()) {
                InspectionNr inspectionNr = inspectionEngine.getCurrentInspectionState().get(currObjId);
                if(inspectionNr != null && (inspectionNr.getLocal() < min)) {
                    minId = currObjId;
                    min = inspectionNr.getLocal();
                }
            }
        }
        
        if(minId != null) {
            inspectionEngine.makeInspection(inspectionEngine.getLocalInspections().get(min), minId, modelGenerationEngine, inspectionEngine.getApplicationSource());
            
            synchronized(inspectionEngine.getCurrentInspectionState()) {
                InspectionNr inspectionNr = inspectionEngine.getCurrentInspectionState().get(minId);
                if(inspectionNr != null && inspectionNr.getLocal() == min) {
                    // A finished local counter equals the local count and stays in the map, so the
                    // object still qualifies for global inspections.
                    inspectionEngine.getCurrentInspectionState().put(minId, new InspectionNr(min + 1, inspectionNr.getGlobal()));
                }
            }
            
            inspectionEngine.getExecutor().execute(new InspectionInvoker<K, IM, PM>(id, modelGenerationEngine, inspectionEngine));
            return true;
        }
        
        return false;
    }
    
    /**
     * Metoda realizacji inspekcji lokalnych, ktora sluzy przegladaniu obiektu w
     * celu znalezienia bledow.Inspekcja lokalna sa wykonywane dla wszystkich
     * obiektow i sa zawsze wykonywane przed inspekcja globalna.
     * 
     * @param currId
     * @param inspectionEngine
     */
    private boolean runCurrentObjectInspection(K currId, AbstractInspectionEngine<K, IM, PM> inspectionEngine) {
        // Read without the lock. An untracked object, or one whose local inspections are all done,
        // makes this step do nothing.
        InspectionNr currObjInspection = inspectionEngine.getCurrentInspectionState().get(currId);
        if(currObjInspection != null && currObjInspection.getLocal() < inspectionEngine.getLocalInspections().size()) {
            // istnieje jeszcze inspekcja do wykonania
            inspectionEngine.makeInspection(inspectionEngine.getLocalInspections().get(currObjInspection.getLocal()), currId, modelGenerationEngine, inspectionEngine.getApplicationSource());
            
            synchronized(inspectionEngine.getCurrentInspectionState()) {
                // Identity check: the counter advances only if the very InspectionNr read before
                // is still stored, so a replacement stored during the inspection is kept.
                if(inspectionEngine.getCurrentInspectionState().get(currId) == currObjInspection) {
                    inspectionEngine.getCurrentInspectionState().put(currId, new InspectionNr(currObjInspection.getLocal() + 1, currObjInspection.getGlobal()));
                }
            }
            
            // Returning true makes run stop after this one inspection, leaving the rest to the
            // queued invoker.
            inspectionEngine.getExecutor().execute(new InspectionInvoker<K, IM, PM>(id, modelGenerationEngine, inspectionEngine));
            return true;
        }
        
        return false;
    }
    
}
