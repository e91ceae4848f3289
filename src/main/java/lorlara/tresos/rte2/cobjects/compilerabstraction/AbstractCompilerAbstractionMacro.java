package lorlara.tresos.rte2.cobjects.compilerabstraction;

/**
 * A compiler abstraction macro usable as the type text of a declaration; its C text is built by
 * toString.
 */
abstract class AbstractCompilerAbstractionMacro implements CharSequence {

	@Override
	public abstract String toString();

	/**
	 * Every CharSequence method rebuilds the text through toString. Indices from length and charAt
	 * are consistent only while the macro's fields stay unchanged.
	 */
	@Override
	public int length() {
		return toString().length();
	}

	@Override
	public char charAt(int index) {
		return toString().charAt(index);
	}

	@Override
	public CharSequence subSequence(int start, int end) {
		return toString().subSequence(start, end);
	}
}
