/*
 * Runs the sample preprocessing for English and Swedish and checks the files it writes. The checks
 * cover rare-word replacement, lowercasing, morphology on Swedish tags, and that root and
 * per-preterminal term weights in the pruning grammar sum to 1. They also check development and
 * test lines built from CoNLL data. Each test preprocesses into its own temporary folder, but the
 * globals set by SampleCorpus persist across tests.
 */
package alritec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PreprocessingTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Reads a file that preprocessing wrote into the temporary folder.
	 */
	private List<String> lines(String name) throws Exception {
		return Files.readAllLines(new File(folder.getRoot(), name).toPath());
	}

	@Test
	public void englishTrainingCorpusIsPreprocessed() throws Exception {
		SampleCorpus.preprocess("eng-ptb", folder.getRoot());
		assertEquals(8 + 1, GlobalParameters.hugeFileCount);
		for (String name : new String[] { "train.norm", "train.denorm", "train.vocab.org", "train.denorm.final",
				"train.vocab.parsing", "train.toparse", "train.denorm.final.prunegrammar", "grammar-prune.txt" })
			assertTrue(name, new File(folder.getRoot(), name).exists());
		// "on" is seen once and stands as its tag; "sat" is seen twice and stays
		assertTrue(lines("train.denorm.final").get(0).contains("(VBD sat) (PP (IN IN)"));
		// Parser input uses word^TAG tokens with casing dropped, so "The" becomes "the", and the
		// rare word "on" stands as IN^IN.
		assertTrue(lines("train.toparse").get(0).startsWith("the^DT cat^NN sat^VBD IN^IN "));
		// The denormalised tree keeps the original words and casing and is wrapped in ROOT.
		assertEquals("(ROOT (S (NP (DT The) (NN cat)) (VP (VBD sat) (PP (IN on) (NP (DT the) (NN mat)))) (. .)))",
				lines("train.denorm").get(0));

		Map<String, Double> termSums = new HashMap<String, Double>();
		double rootSum = 0;
		for (String line : lines("grammar-prune.txt")) {
			String[] fields = line.trim().split(" ");
			// Only the first "state:weight" pair of each term line (field 5) is summed per
			// preterminal, and only the first pair (field 3) of each root line.
			if (fields[0].equals("term"))
				termSums.merge(fields[1], Double.parseDouble(fields[5].split(":")[1]), Double::sum);
			if (fields[0].equals("root"))
				rootSum += Double.parseDouble(fields[3].split(":")[1]);
		}
		assertEquals(1.0, rootSum, 1e-9);
		assertTrue(termSums.containsKey("DT"));
		for (double sum : termSums.values())
			assertEquals(1.0, sum, 1e-9);
		// the English data has no CoNLL development or test data
		assertNull(GlobalParameters.developmentTaggedCorpus);
		assertFalse(new File(folder.getRoot(), "dev.toparse").exists());
	}

	@Test
	public void swedishMorphologyGoesOnPreterminalsAndRareWords() throws Exception {
		SampleCorpus.preprocess("swe-spmrl", folder.getRoot());
		// Five lines, the first with three space-separated feature entries.
		List<String> morph = lines("train.morph");
		assertEquals(5, morph.size());
		assertEquals(3, morph.get(0).trim().split(" ").length);
		assertTrue(morph.get(0).contains("case=nom"));
		String tree = lines("train.denorm.final").get(0);
		// hunden is seen twice: its preterminal carries the values; springer is rare
		assertTrue(tree.contains("(NN_S") && tree.contains("nomP hunden)"));
		assertTrue(tree.contains("VB|") && tree.contains("tense=prs"));

		// a tag with the marker only once has no morphology
		File once = folder.newFile("once.ptb");
		Files.write(once.toPath(), "( (S (NP (NN##case=nom## hunden)) (MAD## .)) )\n".getBytes());
		// Only the training corpus path changes, so the remaining Swedish settings from the call
		// above still apply.
		GlobalParameters.corpusOriginal = once.getPath();
		new MatlabInterface().preprocessTrainingCorpus();
		// Entries are separated and followed by a space: the NN gives case=nom, and the MAD tag
		// with its empty "##" part gets the same feature with the value "_".
		assertEquals("case=nom case=_ ", lines("train.morph").get(0));
	}

	@Test
	public void swedishDevelopmentAndTestDataBecomeTaggedLines() throws Exception {
		SampleCorpus.preprocess("swe-spmrl", folder.getRoot());
		// Two lines built from the Swedish CoNLL development data.
		List<String> dev = lines("dev.toparse");
		assertEquals(2, dev.size());
		// A word seen in training keeps its word^TAG form, with the tag carrying its morphology
		// after NN_S.
		assertTrue(dev.get(0).startsWith("hunden^NN_S"));
		// fisken was never seen in training: it becomes TAG|feats
		assertTrue(dev.get(1).startsWith("NN|"));
		assertTrue(dev.get(1).contains("case=nom"));
		assertEquals(1, lines("test.toparse").size());
		// The single test sentence becomes four space-separated tokens.
		assertEquals(4, lines("test.toparse").get(0).trim().split(" ").length);
	}
}
