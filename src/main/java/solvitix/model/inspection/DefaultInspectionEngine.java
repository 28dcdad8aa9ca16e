/*
 * Runs installed local and global inspections for scheduled keys, one step at a time, on a single
 * background thread. Each key's progress is a pair of indexes into the two lists.
 * scheduleInspection resets that pair and queues an InvokeInspections step. Each step runs one
 * inspection through the subclass's makeInspection, advances the index and re-queues itself.
 * Locals for the object the semantic analyzer reports as last modified go first, then the key
 * furthest behind in locals, then the key furthest behind in globals. When nothing is pending, the
 * step fires lastInspectionMade. cancelInspection removes a key, so later steps skip it.
 */
package solvitix.model.inspection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import solvitix.editor.features.semantic.SemanticAnalyzer;
import solvitix.model.engine.AbstractModelGenerationEngine;
import solvitix.model.engine.ModelGenerationEngine;

public abstract class DefaultInspectionEngine<K, IM, PM, I> extends AbstractInspectionEngine<K, IM, PM, I> {

  protected final SemanticAnalyzer semanticAnalyzer;

  /**
   * Progress for one key: local and global are the indexes of the next local and global inspection
   * to run.
   */
  private class InspectionNr {
    int local;
    int global;

    private InspectionNr(int local, int global) {
      this.local = local;
      this.global = global;
    }
  }

  public DefaultInspectionEngine(SemanticAnalyzer semanticAnalyzer) {
    this.semanticAnalyzer = semanticAnalyzer;
  }

  /**
   * Entries are replaced with new objects rather than changed in place, so the identity check in
   * runCurrentObjectInspection can detect a reschedule or cancel that happened while an inspection
   * ran.
   */
  private final Map<K, InspectionNr> currentInspectionState = Collections.synchronizedMap(new HashMap<K, InspectionNr>());
  private final List<AbstractInspection<K, IM, PM>> globalInspections = Collections.synchronizedList(new ArrayList<AbstractInspection<K, IM, PM>>());
  private final List<AbstractInspection<K, IM, PM>> localInspections = Collections.synchronizedList(new ArrayList<AbstractInspection<K, IM, PM>>());

  public void installGlobalInspection(AbstractInspection<K, IM, PM> inspection) {
    globalInspections.add(inspection);
  }

  public void installLocalInspection(AbstractInspection<K, IM, PM> inspection) {
    localInspections.add(inspection);
  }

  protected abstract void makeInspection(AbstractInspection<K, IM, PM> inspection, K object, ModelGenerationEngine<K, IM, PM> modelGenerationEngine);

  /**
   * Single thread: inspection steps never overlap, and each re-queued step lines up behind tasks
   * already waiting, including new scheduleInspection calls.
   */
  ExecutorService executor = Executors.newSingleThreadExecutor();

  private final class InvokeInspections implements Runnable {
    private final ModelGenerationEngine<K, IM, PM> modelGenerationEngine;
    private final K id;

    private InvokeInspections(ModelGenerationEngine<K, IM, PM> modelGenerationEngine, K id) {
      this.modelGenerationEngine = modelGenerationEngine;
      this.id = id;
    }

    /**
     * Runs at most one inspection and then re-queues itself, so a reschedule or cancel takes
     * effect between steps. The unchecked cast assumes the analyzer's last modified object is of
     * type K.
     */
    public void run() {
      K currId = (K) semanticAnalyzer.getLastModifiedObject();
      if (runCurrentObjectInspection(currId)) return;
      if (runOtherObjectLocalInspection()) return;
      if (runGlobalInspection()) return;
      fireLastInspectionMade(currId);
    }

    private boolean runGlobalInspection() {
      // Starting at the list size means only keys with a pending global index qualify. The lowest
      // index wins and ties keep the first key met: with three globals, keys at 2 and 0 pick the
      // one at 0.
      int min = globalInspections.size();
      K minId = null;
      synchronized (currentInspectionState) {
        for (K currObjId : currentInspectionState.keySet()) {
          InspectionNr tempMin = currentInspectionState.get(currObjId);
          if (tempMin != null && tempMin.global < min) {
            minId = currObjId;
            min = tempMin.global;
          }
        }
      }
      if (minId != null) {
        // Runs outside the lock. Afterwards the entry advances only if it still exists with the
        // same global index, so a cancelled key is not re-added.
        makeInspection(globalInspections.get(min), minId, modelGenerationEngine);
        synchronized (currentInspectionState) {
          InspectionNr tempMin = currentInspectionState.get(minId);
          if (tempMin != null && tempMin.global == min) {
            // After the last global the key is removed instead of advanced: with three globals,
            // the step at index 2 removes it rather than storing 3.
            if (min < globalInspections.size() - 1) {
              currentInspectionState.put(minId, new InspectionNr(tempMin.local, min + 1));
            } else {
              currentInspectionState.remove(minId);
            }
          }
        }
        executor.execute(new InvokeInspections(modelGenerationEngine, id));
        return true;
      }
      return false;
    }

    private boolean runOtherObjectLocalInspection() {
      // Looks at every key, not just the last modified one. Keys whose local index has reached the
      // list size are skipped.
      int min = localInspections.size();
      K minId = null;
      synchronized (currentInspectionState) {
        for (K currObjId : currentInspectionState.keySet()) {
          InspectionNr tempMin = currentInspectionState.get(currObjId);
          if (tempMin != null && tempMin.local < min) {
            minId = currObjId;
            min = tempMin.local;
          }
        }
      }
      if (minId != null) {
        makeInspection(localInspections.get(min), minId, modelGenerationEngine);
        synchronized (currentInspectionState) {
          InspectionNr tempMin = currentInspectionState.get(minId);
          if (tempMin != null && tempMin.local == min) {
            // The local index may reach localInspections.size(), which marks locals as done; the
            // key then waits for global steps.
            currentInspectionState.put(minId, new InspectionNr(min + 1, tempMin.global));
          }
        }
        executor.execute(new InvokeInspections(modelGenerationEngine, id));
        return true;
      }
      return false;
    }

    private boolean runCurrentObjectInspection(K currId) {
      InspectionNr currObjInspection = currentInspectionState.get(currId);
      // Skips when the object is not scheduled or its local inspections are finished.
      if (currObjInspection != null && currObjInspection.local < localInspections.size()) {
        makeInspection(localInspections.get(currObjInspection.local), currId, modelGenerationEngine);
        synchronized (currentInspectionState) {
          // Identity check: a scheduleInspection or cancelInspection during makeInspection
          // replaces or removes the entry, and then this step's progress update is dropped.
          if (currentInspectionState.get(currId) == currObjInspection) {
            currentInspectionState.put(currId, new InspectionNr(currObjInspection.local + 1, currObjInspection.global));
          }
        }
        executor.execute(new InvokeInspections(modelGenerationEngine, id));
        return true;
      }
      return false;
    }
  }

  @Override
  public void scheduleInspection(K id, AbstractModelGenerationEngine<K, IM, PM> modelGenerationEngine) {
    // Resets progress to the first local and global inspection, restarting any run already under
    // way for this key.
    currentInspectionState.put(id, new InspectionNr(0, 0));
    // Each call starts another self-requeuing chain on the same executor. A chain ends when one of
    // its steps finds no pending work.
    executor.execute(new InvokeInspections(modelGenerationEngine, id));
  }

  @Override
  public void cancelInspection(K object) {
    // Steps already queued still run but find no entry for this key. An inspection running right
    // now finishes, and its progress update is discarded.
    currentInspectionState.remove(object);
  }
}
