/*
 * Merges several inspection result entries into one that reports their joined messages, the first
 * entry's inspection, the strongest underline and the strongest style. Entries are kept in the
 * order they were added. With no entries, the getters return an empty message, null, NONE and
 * DEFAULT.
 */
package pl.com.obtalor.jpalio.model.inspection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pl.com.obtalor.jpalio.model.inspection.InspectionResultScheme.TextStyle;
import pl.com.obtalor.jpalio.model.inspection.InspectionResultScheme.Underline;

public class MultipleInspectionResultEntry implements InspectionResultEntry {

	private final List<InspectionResultEntry> entries = new ArrayList<InspectionResultEntry>(3);
	
	public MultipleInspectionResultEntry(InspectionResultEntry...entries) {
		this.entries.addAll(Arrays.asList(entries));
	}
	public void addEntry(InspectionResultEntry entry) {
		this.entries.add(entry);
	}
	
	@Override
	public String getMessage(LanguageProxy language) {
		StringBuilder builder = new StringBuilder();
		for(InspectionResultEntry entry : entries) {
			// The separator goes before every message except the first non-empty text, so an empty
			// first message adds no newline before the next one.
			if(builder.length() > 0) {
				builder.append('\n');
			}
			builder.append(entry.getMessage(language));
		}
		return builder.toString();
	}
	@Override
	public AbstractInspection<?, ?, ?> getInspection() {
		return entries.isEmpty() ? null : entries.get(0).getInspection();
	}
	@Override
	public Underline getUnderline() {
		Underline current = Underline.NONE;
		// Starting at zero means only YELLOW or RED replace NONE, and on a tie the earlier entry
		// stays. For example, YELLOW, RED, YELLOW gives RED.
		int currentPriority = 0;
		for(InspectionResultEntry entry : entries) {
			int newValue = entry.getUnderline().getType();
			if(newValue > currentPriority) {
				currentPriority = newValue;
				current = entry.getUnderline();
			}
		}
		return current;
	}
	@Override
	public TextStyle getStyle() {
		TextStyle currentTextStyle = TextStyle.DEFAULT;
		int currentPriority = 0;
		for(InspectionResultEntry entry : entries) {
			int newValue = entry.getStyle().getType();
			// Every style type is zero or below, so the lowest type is kept and DEFAULT is
			// returned only when no entry has another style.
			if(newValue < currentPriority) {
				currentPriority = newValue;
				currentTextStyle = entry.getStyle();
			}
		}
		return currentTextStyle;
	}

}
