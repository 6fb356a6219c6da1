/*
 * Supplies the head rules for German NEGRA trees. The constructor fills the table that
 * AbstractHeadFinder scans, and isPunctuationTag names the STTS tags its fallback skips. Each
 * category has a single row and no categories are avoided. So a category missing from the table,
 * or a row that matches no child, falls back to the first non-punctuation child in the row's
 * direction; for a missing category that direction is left.
 */
package alritec;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Head table for the NEGRA categories over STTS tags.
 */
public class NegraTreebankCollinsHeadFinder extends AbstractHeadFinder {

	public NegraTreebankCollinsHeadFinder() {

		// Empty list: the fallback skips punctuation only.
		setCategoriesToAvoid(new String[] {
		});

		nonTerminalInfo = new ConcurrentHashMap<String, String[][]>();

		// Within a row, category order outranks position. For S over (PPER, @S(VMFIN, VP)) the
		// unbinarised children are PPER, VMFIN and VP, and VMFIN wins because the S row lists it
		// before VP. For VP over (NP, VVPP) the right-to-left scan finds VVPP.
		nonTerminalInfo.put("ROOT", new String[][] { { "left", "S", "CS", "VP", "CVP", "NP", "CNP", "PP", "AP" } });
		// clauses: the finite verb
		nonTerminalInfo.put("S", new String[][] { { "left", "VVFIN", "VAFIN", "VMFIN", "VVIMP", "VAIMP", "VP", "CVP",
				"S", "CS" } });
		// verb phrases are verb-final
		nonTerminalInfo.put("VP", new String[][] { { "right", "VVINF", "VVIZU", "VVPP", "VAINF", "VAPP", "VMINF",
				"VMPP", "VVFIN", "VZ", "CVZ", "VP", "CVP" } });
		nonTerminalInfo.put("VZ", new String[][] { { "right", "VVINF", "VAINF", "VMINF", "VVIZU" } });
		nonTerminalInfo.put("NP", new String[][] { { "right", "NN", "NE", "PPER", "PIS", "PDS", "PPOSS", "PRELS", "PWS",
				"PRF", "NP", "CNP", "PN", "MPN", "NM", "CARD" } });
		nonTerminalInfo.put("NM", new String[][] { { "right", "CARD", "NN" } });
		nonTerminalInfo.put("MPN", new String[][] { { "right", "NE", "FM", "NN" } });
		nonTerminalInfo.put("PN", new String[][] { { "right", "NE", "FM", "NN" } });
		nonTerminalInfo.put("PP", new String[][] { { "left", "APPR", "APPRART", "APPO", "APZR", "PROAV" } });
		nonTerminalInfo.put("AP", new String[][] { { "right", "ADJA", "ADJD", "PIAT", "CARD", "AP", "CAP" } });
		nonTerminalInfo.put("AVP", new String[][] { { "right", "ADV", "PTKNEG", "PWAV", "PROAV", "AVP", "CAVP" } });
		nonTerminalInfo.put("AA", new String[][] { { "right", "ADJD", "ADJA", "ADV" } });
		nonTerminalInfo.put("CH", new String[][] { { "left", "FM", "XY", "NE", "NN" } });
		// coordinations: the first conjunct
		nonTerminalInfo.put("CS", new String[][] { { "left", "S", "CS" } });
		nonTerminalInfo.put("CNP", new String[][] { { "left", "NP", "CNP", "NN", "NE", "PPER" } });
		nonTerminalInfo.put("CVP", new String[][] { { "left", "VP", "CVP" } });
		nonTerminalInfo.put("CVZ", new String[][] { { "left", "VZ", "CVZ" } });
		nonTerminalInfo.put("CAP", new String[][] { { "left", "AP", "CAP", "ADJA", "ADJD" } });
		nonTerminalInfo.put("CAVP", new String[][] { { "left", "AVP", "CAVP", "ADV" } });
		nonTerminalInfo.put("CPP", new String[][] { { "left", "PP", "CPP" } });
		nonTerminalInfo.put("CAC", new String[][] { { "left", "APPR", "KOKOM" } });
		nonTerminalInfo.put("CCP", new String[][] { { "left", "KON", "KOUS" } });
		// The row gives only a direction, so every CO node takes the fallback and scans left to
		// right.
		nonTerminalInfo.put("CO", new String[][] { { "left" } });
	}

	@Override
	public boolean isPunctuationTag(String label) {
		return label.equals("$,") || label.equals("$.") || label.equals("$(");
	}
}
