package alritec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class NAACLFeaturesDictionaryTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void blocksKeepFrequentFeaturesAndShareOneEntryForTheRest() throws Exception {
		File trees = folder.newFile("train.denorm.final");
		Files.write(trees.toPath(), Arrays.asList(
				"(ROOT (S (NP (DT the) (NN cat)) (VP (VBD sat))))",
				"(ROOT (S (NP (DT the) (NN dog)) (VP (VBD ran))))"));
		GlobalParameters.corpusParseTrees = trees.getPath();
		GlobalParameters.languageAndTrainingData = "eng-ptb";
		GlobalParameters.featuresUsed = "naacl";
		GlobalParameters.additionFeatureFile = null;
		GlobalParameters.frequencyCutoffNAACL = 2;
		GlobalParameters.vocabulary_lower_final = new Alphabet();

		NAACLFeaturesDictionary dict = new NAACLFeaturesDictionary();
		dict.extractInfoNAACLDictionary();

		// kept: DT->the (2), NOTVALID (the 4 inner nodes); dropped: NN->cat, NN->dog, VBD->sat, VBD->ran
		assertEquals(3, dict.inside_unary.size());
		int kept = dict.getNAACLFeatureId(dict.inside_unary, "DT->the");
		int shared = dict.getNAACLFeatureId(dict.inside_unary, "NN->cat");
		assertNotEquals(kept, shared);
		assertEquals(shared, dict.getNAACLFeatureId(dict.inside_unary, "NN->never-seen"));
		assertEquals(Math.sqrt(1.0 / (4 + 5)), dict.inside_unary.getScaleFactor(shared), 1e-12);
		assertEquals(Math.sqrt(1.0 / (2 + 5)), dict.inside_unary.getScaleFactor(kept), 1e-12);
		assertNotEquals(shared, dict.getNAACLFeatureId(dict.inside_nt_headpos, "S,NN"));
		assertEquals(0, dict.inside_additional);

		GlobalParameters.frequencyCutoffNAACL = 3;
		NAACLFeaturesDictionary strict = new NAACLFeaturesDictionary();
		strict.extractInfoNAACLDictionary();
		assertEquals(2, strict.inside_unary.size());
	}
}
