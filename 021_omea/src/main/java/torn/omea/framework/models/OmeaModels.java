/*
 * Static helpers that combine and adapt the GUI model types. They merge set models into a union or
 * a compound, chain transfer models under one ObjectTransferSupport, and fill static set models.
 * invokeWhenReady runs a callback once a transfer has finished, either at once or later on the
 * Swing event thread. getAllDescendants flattens an ObjectTreeModel.
 */
package torn.omea.framework.models;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

import javax.swing.SwingUtilities;

import torn.omea.framework.core.OmeaContext;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.errors.OmeaException;
import torn.omea.gui.models.ObjectTransferListener;
import torn.omea.gui.models.ObjectTransferModel;
import torn.omea.gui.models.ObjectTransferState;
import torn.omea.gui.models.ObjectTransferSupport;
import torn.omea.gui.models.sets.CompoundSetModel;
import torn.omea.gui.models.sets.ObjectSetModel;
import torn.omea.gui.models.sets.StaticOmeaSetModel;
import torn.omea.gui.models.sets.UnionSetModel;
import torn.omea.gui.models.trees.ObjectTreeModel;

public class OmeaModels {

	private OmeaModels() {
	}

	// union

	public static <E> ObjectSetModel<E> union(ObjectSetModel<? extends E> a, ObjectSetModel<? extends E> b,
		boolean mayBeNull, boolean mayIntersect)
	{
		// When nulls are not expected, both models go straight to the plain union.
		if (!mayBeNull)
			return union(a, b, mayIntersect);

		// If either side is null the other is returned as is, so when both are null the result is
		// null.
		return a != null && b != null ? union(a, b, mayIntersect) : (a != null ? (ObjectSetModel<E>)a : (ObjectSetModel<E>)b);
	}

	public static <E> ObjectSetModel<E> union(ObjectSetModel<? extends E> a, ObjectSetModel<? extends E> b,
		boolean mayIntersect)
	{
		// A UnionSetModel is used when the sets may share elements; otherwise a CompoundSetModel
		// built with false is used.
		return mayIntersect ? new UnionSetModel(a, b) : new CompoundSetModel(false, a, b);
	}

	// transfer

	public static ObjectTransferModel compoundTransferModels(ObjectTransferModel... transfers) {
		ObjectTransferSupport transferSupport = new ObjectTransferSupport();

		for (ObjectTransferModel transferModel : transfers)
			transferSupport.useAnotherTransfers(transferModel);

		return transferSupport;
	}

	public static ObjectTransferModel compoundTransferModels(ObjectTransferModel[] content, ObjectTransferModel... transfers) {
		ObjectTransferSupport transferSupport = new ObjectTransferSupport();

		// The models in content are chained first and the varargs after them, each in its given
		// order.
		for (ObjectTransferModel transferModel : content)
			transferSupport.useAnotherTransfers(transferModel);

		for (ObjectTransferModel transferModel : transfers)
			transferSupport.useAnotherTransfers(transferModel);

		return transferSupport;
	}

	// set

	public static StaticOmeaSetModel createStaticSet(OmeaContext listenContext, String pool, Collection initialSet) {
		// The pool is found by name through the context's metadata.
		StaticOmeaSetModel model = new StaticOmeaSetModel(listenContext, listenContext.getMetaData().getPool(pool));

		model.setContent(initialSet);

		return model;
	}

	// utilities

	public static void invokeWhenReady(ObjectTransferModel transfer, Runnable whenReady, Runnable whenFailed) {
		ObjectTransferState state = transfer.getObjectTransferState();

		// A transfer that has already finished runs its callback at once, on the caller's thread,
		// and no listener is attached.
		if (state == ObjectTransferState.READY) {
			if (whenReady != null)
				whenReady.run();

			return;
		}

		if (state == ObjectTransferState.FAILED) {
			if (whenFailed != null)
				whenFailed.run();

			return;
		}

		// The listener records how the transfer ended in completed and defers the callback to the
		// Swing event thread. objectTransferError leaves completed unchanged and schedules
		// nothing.
		class Listener implements ObjectTransferListener, Runnable {

			private boolean[] completed = { false };

			public void objectTransferStarted() {
			}

			public void objectTransferCompleted() {
				completed[0] = true;

				SwingUtilities.invokeLater(this);
			}

			public void objectTransferFailed() {
				completed[0] = false;

				SwingUtilities.invokeLater(this);
			}

			public void objectTransferError(OmeaException ex) {
			}

			public void run() {
				// The listener removes itself before running a callback, so each listener fires at
				// most once.
				transfer.removeObjectTransferListener(this);

				if (completed[0]) {
					if (whenReady != null)
						whenReady.run();
				}
				else {
					if (whenFailed != null)
						whenFailed.run();
				}
			}
		}

		transfer.addObjectTransferListener(new Listener());
	}

	public static Collection<Object> getAllDescendants(ObjectTreeModel tree, Object root) {
		ArrayList<Object> all	= new ArrayList();

		readDescendants(tree, root, all);

		return all;
	}

	private static void readDescendants(ObjectTreeModel tree, Object root, ArrayList<Object> read) {
		// Each node is added before its children, giving depth-first pre-order. For example, root
		// R with children A (child C) and B gives [R, A, C, B].
		read.add(root);

		for (int i = 0, s = tree.getChildCount(root); i < s; i++)
			readDescendants(tree, tree.getChild(root, i), read);
	}

	public static void setContent(StaticOmeaSetModel items, Object[] _items) {
		// A null or zero-length array clears the model through setEmptyContent.
		if (_items == null || _items.length == 0) {
			items.setEmptyContent();
		}
		else {
			// An array whose runtime type is already OmeaObjectId[] is wrapped without copying.
			// Any other array is copied element by element, and an element that is not an
			// OmeaObjectId throws ClassCastException.
			if (_items instanceof OmeaObjectId[]) {
				items.setContent(Arrays.asList((OmeaObjectId[])_items));
			}
			else {
				OmeaObjectId[] dst	= new OmeaObjectId[_items.length];

				for (int i = 0; i < _items.length; i++)
					dst[i] = (OmeaObjectId)_items[i];

				items.setContent(Arrays.asList(dst));
			}
		}
	}
}
