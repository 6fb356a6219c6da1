/*
 * Picks a Collins-style head finder for the treebank named in
 * GlobalParameters.languageAndTrainingData and delegates to it, building a new finder on each
 * call.
 */
package alritec;

import edu.berkeley.nlp.syntax.Tree;

public class UniversalHeadFinder {
	public String getHeadPartOfSpeech(Tree<String> tree) {
		if (GlobalParameters.languageAndTrainingData.equals("eng-ptb")) {
			AbstractHeadFinder headfinder = new PennTreebankCollinsHeadFinder();
			return headfinder.getHeadPartOfSpeech(tree);
		} else if (GlobalParameters.languageAndTrainingData
				.equals("german-negra")) {
			AbstractHeadFinder headfinder = new NegraTreebankCollinsHeadFinder();
			return headfinder.getHeadPartOfSpeech(tree);
		} else if (GlobalParameters.languageAndTrainingData.equals("swe-spmrl")) {
			AbstractHeadFinder headfinder = new SwedishTreebankCollinsHeadFinder();
			return headfinder.getHeadPartOfSpeech(tree);
		}
		// Any other setting yields the marker string NOTVALID instead of a head.
		return "NOTVALID";
	}

	/**
	 * Only the Swedish setting is supported. Every other setting returns null, so callers must
	 * check for it.
	 */
	public Tree<String> getHeadPreterminal(Tree<String> tree) {
		// ONLY DEFINED FOR THE SWEDISH!!
		if (GlobalParameters.languageAndTrainingData.equals("swe-spmrl")) {
			AbstractHeadFinder headfinder = new SwedishTreebankCollinsHeadFinder();
			return headfinder.getHeadPreterminal(tree);
		} else
			return null;
	}
}
