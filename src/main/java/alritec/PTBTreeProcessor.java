package alritec;

import edu.berkeley.nlp.syntax.Tree;

/**
 * Subclasses return the transformed tree for each input tree.
 */
public abstract class PTBTreeProcessor
{
  /*
   *  A general class to transform parsed tree based on some rules
   */
  public abstract Tree<String> process(Tree<String> tree);
}
