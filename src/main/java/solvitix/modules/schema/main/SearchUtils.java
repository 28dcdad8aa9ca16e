/*
 * Adapts a selector to a Searchable over its list or tree control. Plain list and tree selectors
 * are wrapped once. A switchable selector gets a wrapper that looks up the current control on each
 * iterator call, and only rebuilds its cached Searchable when the control object changes.
 */
package solvitix.modules.schema.main;

import java.util.NoSuchElementException;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JTree;

import torn.omea.gui.selectors.ListSelector;
import torn.omea.gui.selectors.Selector;
import torn.omea.gui.selectors.SwitchableSelector;
import torn.omea.gui.selectors.TreeSelector;
import torn.util.search.Searchable;
import torn.util.search.SearchableIterator;

public class SearchUtils {
	
	public static Searchable create(Selector selector, boolean startAtSelection) {
		if (selector instanceof ListSelector) {
			// startAtSelection is passed on unchanged; each branch handles one selector type, and
			// any other type gets IllegalArgumentException.
			return torn.util.search.SearchUtils.searchable((JList) selector.getControl(), startAtSelection);
		}
		if (selector instanceof TreeSelector) {
			return torn.util.search.SearchUtils.searchable((JTree) selector.getControl(), startAtSelection);
		}
		if (selector instanceof SwitchableSelector) {
			return new Searchable() {
				JComponent lastControl;
				Searchable lastSearchable;
				public SearchableIterator iterator(boolean forward) {
					if (selector.getControl() instanceof JList) {
						// The Searchable is reused while the same control instance is showing; a
						// different instance makes a new one.
						if (lastControl == selector.getControl()) {
							return lastSearchable.iterator(forward);
						} else {
							lastControl = selector.getControl();
							lastSearchable = torn.util.search.SearchUtils.searchable((JList)lastControl, startAtSelection);
							return lastSearchable.iterator(forward);
						}
					}
					if (selector.getControl() instanceof JTree) {
						if (lastControl == selector.getControl()) {
							return lastSearchable.iterator(forward);
						} else {
							lastControl = selector.getControl();
							lastSearchable = torn.util.search.SearchUtils.searchable((JTree)lastControl, startAtSelection);
							return lastSearchable.iterator(forward);
						}
					}
					// A control that is neither a list nor a tree clears the cache and gives the
					// empty iterator.
					lastControl = null;
					lastSearchable = null;
					return EMPTY;
				}				
			};
		}
		throw new IllegalArgumentException("Illegal selector type: " + selector);
	}
	
	/**
	 * An iterator that reports no elements; next returns null and select does nothing.
	 */
	private static final SearchableIterator EMPTY = new SearchableIterator() {
		public boolean hasNext() {
			return false;
		}
		public Object next() throws NoSuchElementException {
			return null;
		}
		public void select() {
		}		
	};
	
}
