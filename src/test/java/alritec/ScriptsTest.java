/*
 * Runs the normalise and denormalise command-line entry points on a one-tree file and compares the
 * text they write. It also checks that a FileLineIterator over a path with no file has no trees.
 */
package alritec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ScriptsTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void normaliseThenDenormaliseATreebankFile() throws Exception {
		File in = folder.newFile("in.mrg");
		Files.write(in.toPath(), Arrays.asList(
				"( (S (NP-SBJ (DT The) (NN cat)) (VP (VBD sat) (ADVP (RB down))) (. .)) )"));
		File norm = new File(folder.getRoot(), "out.norm");
		File denorm = new File(folder.getRoot(), "out.denorm");

		ScriptNormalizeParseTrees.main(new String[] { "-originalparsetrees", in.getPath(),
				"-normalisedparsetrees", norm.getPath() });
		// The outer node goes, NP-SBJ becomes NP, the ADVP collapses to its RB child, and S's
		// three children are binarised with one @S.
		assertEquals(Arrays.asList("(S (@S (NP (DT The) (NN cat)) (VP (VBD sat) (RB down))) (. .))"),
				Files.readAllLines(norm.toPath()));

		ScriptDenormalizeParseTrees.main(new String[] { "-normalisedparsetrees", norm.getPath(),
				"-denormalisedparsetrees", denorm.getPath() });
		// Denormalising removes the @S and adds ROOT, but the collapsed ADVP and the function tag
		// do not come back.
		assertEquals(Arrays.asList("(ROOT (S (NP (DT The) (NN cat)) (VP (VBD sat) (RB down)) (. .)))"),
				Files.readAllLines(denorm.toPath()));
	}

	@Test
	public void aFileThatCannotBeOpenedGivesNoTrees() {
		// A missing file makes hasNext false instead of raising an error.
		assertFalse(new FileLineIterator(new File(folder.getRoot(), "missing.mrg").getPath(), new PTBTreeNormaliser(false)).hasNext());
	}
}
