/*
 * Supplies Collins' Penn Treebank head rules to AbstractHeadFinder. The constructor fills the
 * category table that is scanned row by row, and isPunctuationTag lists the tags the fallback
 * passes over. No categories are avoided. When no row matches, or a category has no rows, the head
 * is the first non-punctuation child in the first row's direction, or left to right if the
 * category has no rows.
 */
package alritec;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Collins' head table for the Penn Treebank categories.
 */
public class PennTreebankCollinsHeadFinder extends AbstractHeadFinder {

	/**
	 * NP is the only category with several rows. For NP over (NP, PP), no child has a noun tag, so
	 * the second row scans from the left and picks the inner NP. For NP over (DT, JJ, NN), the
	 * first row finds NN scanning from the right.
	 */
	public PennTreebankCollinsHeadFinder() {

		setCategoriesToAvoid(new String[] {
		});

		nonTerminalInfo = new ConcurrentHashMap<String, String[][]>();

		nonTerminalInfo.put("ADJP", new String[][] { { "left", "NNS", "QP", "NN", "$", "ADVP", "JJ", "VBN", "VBG", "ADJP",
				"JJR", "NP", "JJS", "DT", "FW", "RBR", "RBS", "SBAR", "RB" } });
		nonTerminalInfo.put("ADVP", new String[][] { { "right", "RB", "RBR", "RBS", "FW", "ADVP", "TO", "CD", "JJR", "JJ",
				"IN", "NP", "JJS", "NN" } });
		nonTerminalInfo.put("CONJP", new String[][] { { "right", "CC", "RB", "IN" } });
		// Rows with only a direction (FRAG, INTJ, PRN, UCP, X, NX) never match a child, so these
		// nodes always use the fallback in that direction.
		nonTerminalInfo.put("FRAG", new String[][] { { "right" } });
		nonTerminalInfo.put("INTJ", new String[][] { { "left" } });
		nonTerminalInfo.put("LST", new String[][] { { "right", "LS", ":" } });
		nonTerminalInfo.put("NAC", new String[][] { { "left", "NN", "NNS", "NNP", "NNPS", "NP", "NAC", "EX", "$", "CD",
				"QP", "PRP", "VBG", "JJ", "JJS", "JJR", "ADJP", "FW" } });
		nonTerminalInfo.put("PP", new String[][] { { "right", "IN", "TO", "VBG", "VBN", "RP", "FW" } });
		nonTerminalInfo.put("PRN", new String[][] { { "left" } });
		nonTerminalInfo.put("PRT", new String[][] { { "right", "RP" } });
		nonTerminalInfo.put("QP", new String[][] { { "left", "$", "IN", "NNS", "NN", "JJ", "RB", "DT", "CD", "NCD", "QP",
				"JJR", "JJS" } });
		nonTerminalInfo.put("RRC", new String[][] { { "right", "VP", "NP", "ADVP", "ADJP", "PP" } });
		nonTerminalInfo.put("S", new String[][] { { "left", "TO", "IN", "VP", "S", "SBAR", "ADJP", "UCP", "NP" } });
		nonTerminalInfo.put("SBAR", new String[][] { { "left", "WHNP", "WHPP", "WHADVP", "WHADJP", "IN", "DT", "S", "SQ",
				"SINV", "SBAR", "FRAG" } });
		nonTerminalInfo.put("SBARQ", new String[][] { { "left", "SQ", "S", "SINV", "SBARQ", "FRAG" } });
		nonTerminalInfo.put("SINV", new String[][] { { "left", "VBZ", "VBD", "VBP", "VB", "MD", "VP", "S", "SINV", "ADJP",
				"NP" } });
		nonTerminalInfo.put("SQ", new String[][] { { "left", "VBZ", "VBD", "VBP", "VB", "MD", "VP", "SQ" } });
		nonTerminalInfo.put("UCP", new String[][] { { "right" } });
		nonTerminalInfo.put("VP", new String[][] { { "left", "TO", "VBD", "VBN", "MD", "VBZ", "VB", "VBG", "VBP", "VP",
				"ADJP", "NN", "NNS", "NP" } });
		nonTerminalInfo.put("WHADJP", new String[][] { { "left", "CC", "WRB", "JJ", "ADJP" } });
		nonTerminalInfo.put("WHADVP", new String[][] { { "right", "CC", "WRB" } });
		nonTerminalInfo.put("WHNP", new String[][] { { "left", "WDT", "WP", "WP$", "WHADJP", "WHPP", "WHNP" } });
		nonTerminalInfo.put("WHPP", new String[][] { { "right", "IN", "TO", "FW" } });
		nonTerminalInfo.put("X", new String[][] { { "right" } });
		nonTerminalInfo.put("NX", new String[][] { { "left" } });
		// A ROOT whose children include none of these clause categories takes its first
		// non-punctuation child.
		nonTerminalInfo.put("ROOT", new String[][] { { "left", "S", "SINV", "SQ", "SBARQ", "FRAG" } });

		// NP: the last noun, else the first NP, else the last of the rest
		nonTerminalInfo.put("NP", new String[][] {
				{ "right", "NN", "NNP", "NNPS", "NNS", "NX", "POS", "JJR" },
				{ "left", "NP" },
				{ "right", "$", "ADJP", "PRN" },
				{ "right", "CD" },
				{ "right", "JJ", "JJS", "RB", "QP" } });
	}

	@Override
	public boolean isPunctuationTag(String label) {
		// $ appears in the ADJP, NAC, QP and NP rows, so it can still be chosen there; being
		// listed here only keeps it out of the fallback.
		return label.equals(",") || label.equals(".") || label.equals(":") || label.equals("``")
				|| label.equals("''") || label.equals("-LRB-") || label.equals("-RRB-") || label.equals("#")
				|| label.equals("$");
	}
}
