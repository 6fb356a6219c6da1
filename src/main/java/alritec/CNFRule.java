/*
 * Represents one grammar production over integer symbol ids, in one of three shapes: binary
 * (parent -> left right), unary (parent -> left) or lexical (parent -> terminal). The value -1
 * marks an unused slot, and a rule with all four ids at -1 stands for epsilon. Each constructor
 * sets every field and then caches the hash code, and readObject rebuilds that cache after
 * restoring the fields, so equals and hashCode always cover the same seven values.
 */
package alritec;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Arrays;

/**
* A CNF grammar rule. May be binary, unary or lexical.
*/
public class CNFRule implements Serializable {
	private static final long serialVersionUID = -1804508638560588966L;
	private int parent;
	private int left;
	private int right;
	private int terminal;
	private boolean isBinary;
	/**
	 * Flags set only through the unary and binary constructors; bPre and cPre report their
	 * negation.
	 */
	private boolean bIn;
	private boolean cIn;

	public static final CNFRule EPSILON_RULE = new CNFRule();

	/**
	 * Cached result of computeHashCode; it stays valid because no method here changes the fields
	 * after construction or readObject.
	 */
	private int hashcode;

	public CNFRule() {
		this.parent = -1;
		this.terminal = -1;
		this.left = -1;
		this.right = -1;
		this.bIn = false;
		this.cIn = false;
		this.isBinary = false;

		computeHashCode();
	}

	public CNFRule(int parent, int terminal) {
		super();
		this.parent = parent;
		this.terminal = terminal;
		this.left = -1;
		this.right = -1;
		this.bIn = false;
		this.cIn = false;
		this.isBinary = false;

		computeHashCode();
	}

	/**
	 * Unary rule; right and terminal stay -1, so unary() holds only when the given left id is at
	 * least 0.
	 */
	public CNFRule(int parent, int left, boolean bIn) {
		super();
		this.parent = parent;
		this.left = left;
		this.right = -1;
		this.terminal = -1;
		this.bIn = bIn;
		this.cIn = false;
		this.isBinary = false;

		computeHashCode();
	}

	public CNFRule(int parent, int left, int right, boolean bIn, boolean cIn) {
		super();
		this.parent = parent;
		this.left = left;
		this.right = right;
		this.terminal = -1;
		this.bIn = bIn;
		this.cIn = cIn;
		this.isBinary = true;

		computeHashCode();
	}

	/**
	 * Only the four ids are tested, so the bIn and cIn flags do not affect this check.
	 */
	public boolean isEpsilon() {
		return (this.parent == -1 && this.left == -1 && this.terminal == -1 && this.right == -1);
	}

	public int a() {
		return parent;
	}

	public int b() {
		return left;
	}

	public int c() {
		return right;
	}

	public int x() {
		return terminal;
	}

	public boolean bIn() {
		return bIn;
	}

	public boolean cIn() {
		return cIn;
	}

	public boolean bPre() {
		return !bIn;
	}

	public boolean cPre() {
		return !cIn;
	}

	public boolean binary() {
		return isBinary;
	}

	public boolean unary() {
		return (!isBinary && terminal == -1 && left >= 0);
	}

	/**
	 * Also true for the epsilon rule, because it too is non-binary with left and right at -1.
	 */
	public boolean lexical() {
		return (!isBinary && right == -1 && left == -1);
	}

	@Override
	public int hashCode() {
		return hashcode;
	}

	@Override
	public String toString() {
		if (binary())
			return parent + " -> " + left + " " + right;
		else if (unary())
			return parent + " -> " + left;
		else
			return parent + " -> " + terminal;
	}

	/**
	 * Looks each id up in the reverse map of the matching alphabet; the lexical branch, which the
	 * epsilon rule also reaches, reads the terminal from the terminals alphabet.
	 */
	public String toString(Alphabet nonterminalsAlphabet, Alphabet terminalsAlphabet) {
		if (binary())
			return nonterminalsAlphabet.reverseMap.get(parent) + " -> " + nonterminalsAlphabet.reverseMap.get(left) + " "
					+ nonterminalsAlphabet.reverseMap.get(right);
		else if (unary())
			return nonterminalsAlphabet.reverseMap.get(parent) + " -> " + nonterminalsAlphabet.reverseMap.get(left);
		else
			return nonterminalsAlphabet.reverseMap.get(parent) + " -> " + terminalsAlphabet.reverseMap.get(terminal);
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof CNFRule))
			return false;
		CNFRule r = (CNFRule) o;
		if (r.parent != parent)
			return false;
		if (r.left != left)
			return false;
		if (r.right != right)
			return false;
		if (r.bIn != bIn)
			return false;
		if (r.cIn != cIn)
			return false;
		if (r.terminal != terminal)
			return false;
		if (r.isBinary != isBinary)
			return false;
		return true;
	}

	/**
	 * Packs the seven fields that equals compares into an array and hashes it with
	 * Arrays.hashCode, so equal rules get equal codes; for example a binary and a unary rule with
	 * the same parent and left still differ through right and the binary flag.
	 */
	private void computeHashCode() {
		int[] attributes = new int[7];
		attributes[0] = parent;
		attributes[1] = left;
		attributes[2] = right;
		attributes[3] = terminal;
		attributes[4] = bIn ? 1 : 0;
		attributes[5] = cIn ? 1 : 0;
		attributes[6] = isBinary ? 1 : 0;
		hashcode = Arrays.hashCode(attributes);
	}

	/**
	 * Writes the four ids and then the three flags; readObject must read them back in this exact
	 * order.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.writeInt(this.parent);
		out.writeInt(this.left);
		out.writeInt(this.right);
		out.writeInt(this.terminal);
		out.writeBoolean(this.isBinary);
		out.writeBoolean(this.bIn);
		out.writeBoolean(this.cIn);
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		this.parent = in.readInt();
		this.left = in.readInt();
		this.right = in.readInt();
		this.terminal = in.readInt();
		this.isBinary = in.readBoolean();
		this.bIn = in.readBoolean();
		this.cIn = in.readBoolean();

		// the hash code is not serialized, so rebuild it from the fields
		computeHashCode();
	}

}
