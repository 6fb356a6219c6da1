package alritec;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Each category maps to rows made of a search direction followed by candidate child labels.
 */
public class SwedishTreebankCollinsHeadFinder extends AbstractHeadFinder {

	public SwedishTreebankCollinsHeadFinder() {
		
		// An empty list: no categories are avoided.
		setCategoriesToAvoid(new String[] {
		});

		nonTerminalInfo = new ConcurrentHashMap<String, String[][]>();

		// AVP
		nonTerminalInfo.put("AVP", new String[][] {
//				this below is also for the borrowed nonterminal labels							
				{ "left", "AB", "XP", "HA", "KN", "RG", "NN", "PL" } });

		
		nonTerminalInfo.put("XP", new String[][] {
				//BORROWED permanently
				{"left", "P", "DT", "AB", "KN", "NP", "JJ", "RG", "PM", "PP", "XP", "AP", "NN"}});
		
		nonTerminalInfo.put("PP", new String[][] {
				//BORROWED permanently
				{"left", "P", "XP", "KN", "MID", "AB", "NP", "AVP"}});
		
		nonTerminalInfo.put("VP", new String[][] {
				//BORROWED permanently
				{"left", "VB", "IE", "XP", "KN"}});
		
		nonTerminalInfo.put("S", new String[][] {
//				same here we borrowed some labels
				{ "left", "SN", "VB", "KN", "VP", "XP", "NP", "HP" } });

		// ROOT (which should be changed to TOP (but then we can check for
		// correctness)
		nonTerminalInfo.put("ROOT", new String[][] { { "left", "S", "PSEUDO", "NP", "XP", "VP", "AVP", "AP" } });

		//ADDED: "S" within the GLOBAL labels for NP
		nonTerminalInfo.put("NP", new String[][] { 
				{ "right", "NN"}, 
				{ "left", "NP"},
				{ "right", "PN", "HP", "KN", "PM", "RG", "XP", "JJ", "AB", "AP", "MID", "S" } });

		
		nonTerminalInfo.put("AP", new String[][] {
				//BORROWED permanently
				{"left", "JJ", "PC", "KN", "AB", "XP", "NN"}});
		
		nonTerminalInfo.put("PSEUDO", new String[][] {
//				BORROWED permanently
				{"left", "XP", "S", "NP"}});
		
	}
	
	//what to do in this case? Do we put the kommatic punctuation in those categories as well?
	@Override
	public boolean isPunctuationTag(String label) {
		// Always false, so no tag is ever treated as punctuation.
		return false;
	}


	
}
