/*
 * Rewrites token types in a TokenSet after a line has been split into tokens, with one static
 * method per language. Each method receives an index, a type (preType) and the type of the
 * following token (preNextType) as arguments, and may read the type of the token before idx back
 * from the set. When these types fall into a group of codes fixed for that language, one, two or
 * three neighbouring tokens are overwritten in place with a single merged type. The class keeps no
 * state, and callers must pass an idx whose next token exists wherever a method writes idx + 1.
 */
package pl.com.obtalor.jpalio.lang.highlighting.tokenizer;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;

import torn.editor.syntax.TokenSet;

/** Poprawia typy tokenow w zaleznosci od typow tokenow sasiednich. */
public class HighlightCorrector {

	public static void correctHtmlHighlighting(final TokenSet<ParagraphContext> paragraphFullContext, final int idx, 
			final int preType, final int preNextType) {
		// This rule only relabels token idx (to 2235) and never touches the next token; any
		// preNextType other than the two listed triggers it.
		if (preType == 2139 && preNextType != 2242
				&& preNextType != 2249) {
			paragraphFullContext.setTokenType(idx, 2235);
		}
	}

	public static void correctPalioHighlighting(final TokenSet<ParagraphContext> paragraphFullContext, final int idx, 
			final int preType, final int preNextType) {
		// Both the forward check and the backward check below can fire in one call, so when
		// preNextType and the type at idx - 1 are both in the group, tokens idx - 1, idx and idx +
		// 1 all end up as 42134.
		if (preType == 42160 || preType == 42158 || preType == 42161) {
			if (preNextType == 42160 || preNextType == 42158 || preNextType == 42161) {
				paragraphFullContext.setTokenType(idx, 42134);
				paragraphFullContext.setTokenType(idx + 1, 42134);
			}
			// Guards the backward lookup so index -1 is never read when idx is the first token.
			if (idx != 0) {
				int prePreType = paragraphFullContext.getTokenType(idx - 1);
				if (prePreType == 42160 || prePreType == 42158
						|| prePreType == 42161) {
					paragraphFullContext.setTokenType(idx - 1,
							42134);
					paragraphFullContext.setTokenType(idx,
							42134);
				}
			}
		} else if (preType == 12055 || preType == 12056 || preType == 12060) {
			// 12064 and 12063 are accepted here as followers, but as leaders (below) they only
			// merge with the three core codes, so two of them side by side stay unchanged.
			if (preNextType == 12055 
					|| preNextType == 12056 
					|| preNextType == 12060
					|| preNextType == 12064
					|| preNextType == 12063) {
				paragraphFullContext.setTokenType(idx, 12042);
				paragraphFullContext.setTokenType(idx + 1, 12042);
			}
		} else if (preType == 12063) { 
			if (preNextType == 12055
					|| preNextType == 12056 
					|| preNextType == 12060) {
				paragraphFullContext.setTokenType(idx, 12042);
				paragraphFullContext.setTokenType(idx + 1, 12042);
			}
		} else if (preType == 12064) {
			if (preNextType == 12055 
					|| preNextType == 12056 
					|| preNextType == 12060) {
				paragraphFullContext.setTokenType(idx, 12042);
				paragraphFullContext.setTokenType(idx + 1, 12042);
			}
		}
	}
	
	public static void correctGroovyHighlighting(final TokenSet<ParagraphContext> paragraphFullContext, final int idx,
			final int preType, final int preNextType) {
		// Only token idx is changed. A matching follower makes it 38185, otherwise the token
		// before decides; the lookback runs only when the forward test fails.
		if (preType == 38183) {
			if (preNextType == 38185 
					|| preNextType == 38183) {
				paragraphFullContext.setTokenType(idx, 38185);
			} else if (idx != 0) { 
				int prePreType = paragraphFullContext.getTokenType(idx - 1);
				if (prePreType == 38120 || 
						prePreType == 38185 || 
						prePreType == 38183) {
					paragraphFullContext.setTokenType(idx,
							38120);
				}
			}
		}
	}
	
	public static void correctJavaScriptHighlighting(final TokenSet<ParagraphContext> paragraphFullContext, final int idx,
			final int preType, final int preNextType) {
		// Unlike the Groovy rule, the backward check runs even after the forward one has fired,
		// but both write the same 46223 to idx, so their order does not change the result.
		if (preType == 46212 || preType == 46221) {
			if (preNextType == 46223 
					|| preNextType == 46221 
					|| preNextType == 46212
					|| preNextType == 46267) {
				paragraphFullContext.setTokenType(idx,
						46223);
			}
			if (idx != 0) { 
				int prePreType = paragraphFullContext.getTokenType(idx - 1);
				if (prePreType == 46223 
						|| prePreType == 46267) {
					paragraphFullContext.setTokenType(idx,
							46223);
				}
			}
		}
	}
	
	public static void correctSqlHighlighting(final TokenSet<ParagraphContext> paragraphFullContext, final int idx, 
			final int preType, final int preNextType) {
		// The backward check runs only in the else branch, so a forward match never also merges
		// idx - 1; for example, 62407 followed by 62534 relabels idx and idx + 1 as 62533 and
		// leaves idx - 1 alone.
		if (preType == 62407
				|| preType == 62440
				|| preType == 62503
				|| preType == 62520
				|| preType == 62529) {
			if (preNextType == 62407
					|| preNextType == 62440
					|| preNextType == 62503
					|| preNextType == 62520
					|| preNextType == 62529
					|| preNextType == 62534
					|| preNextType == 62532) {
				paragraphFullContext.setTokenType(idx,
						62533);
				paragraphFullContext.setTokenType(idx + 1,
						62533);
			} else {
				if (idx != 0) { 
					int prePreType = paragraphFullContext.getTokenType(idx - 1);
					if (prePreType == 62407
							|| prePreType == 62440
							|| prePreType == 62503
							|| prePreType == 62520
							|| prePreType == 62529
							|| prePreType == 62534
							|| prePreType == 62532) {
						paragraphFullContext.setTokenType(idx,
								62533);
						paragraphFullContext.setTokenType(idx - 1,
								62533);
					}
				}
			}
		}
	}

	public static void correctCssHighlighting(final TokenSet<ParagraphContext> paragraphFullContext, final int idx, 
			final int preType, final int preNextType) {
		// The leader group holds 78535 while the follower and backward groups hold 78544 instead,
		// so a pair is merged only when its codes sit in the matching group.
		if (preType == 76253
				|| preType == 76260
				|| preType == 78254
				|| preType == 78369
				|| preType == 78535) {
			if (preNextType == 76253
					|| preNextType == 76260
					|| preNextType == 78254
					|| preNextType == 78369
					|| preNextType == 78544) {
				paragraphFullContext.setTokenType(idx,
						76255);
				paragraphFullContext.setTokenType(idx + 1,
						76255);
			} else {
				if (idx != 0) { 
					int prePreType = paragraphFullContext.getTokenType(idx - 1);
					if (prePreType == 76253
							|| prePreType == 76260
							|| prePreType == 78254
							|| prePreType == 78369
							|| prePreType == 78544) {
						paragraphFullContext.setTokenType(idx,
								76255);
						paragraphFullContext.setTokenType(idx - 1,
								76255);
					}
				}
			}
		}
		// This is a separate if, not an else, but 78546 is absent from the first leader group, so
		// at most one block runs per call; its follower group omits 78369, which its backward
		// group still accepts.
		if (preType == 78546) {
			if (preNextType == 76253
					|| preNextType == 76260
					|| preNextType == 78254
					|| preNextType == 78544) {
				paragraphFullContext.setTokenType(idx,
						76255);
				paragraphFullContext.setTokenType(idx + 1,
						76255);
			} else {
				if (idx != 0) { 
					int prePreType = paragraphFullContext.getTokenType(idx - 1);
					if (prePreType == 76253
							|| prePreType == 76260
							|| prePreType == 78254
							|| prePreType == 78369
							|| prePreType == 78544) {
						paragraphFullContext.setTokenType(idx,
								76255);
						paragraphFullContext.setTokenType(idx - 1,
								76255);
					}
				}
			}
		}
	}

	/**
	 * Leaves the set unchanged for properties content.
	 */
	public static void correctPropertiesHighlighting(final TokenSet<ParagraphContext> paragraphFullContext, final int idx,
			final int preType, final int preNextType) {
		
	}
	
	public static void correctJavaHighlighting(final TokenSet<ParagraphContext> paragraphFullContext, final int idx, 
			final int preType, final int preNextType) {
		// Same shape as the Groovy rule: a 40186 follower copies its type onto idx, otherwise a
		// 40126 predecessor copies 40126.
		if (preType == 40184) {
			if (preNextType == 40186) {
				paragraphFullContext.setTokenType(idx,
						40186);
			} else if (idx != 0) {
				int prePreType = paragraphFullContext.getTokenType(idx - 1);
				if (prePreType == 40126) {
					paragraphFullContext.setTokenType(idx,
							40126);
				}
			}
		}
	}
	
}
