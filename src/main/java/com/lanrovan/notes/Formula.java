package com.lanrovan.notes;

public final class Formula extends NativeLibrary {
	private byte[] _formula;

	public Formula() {
	}
	public Formula(byte[] formula) {
		_formula = formula;
	}

	/**
	 * A null array yields no Formula rather than an empty one.
	 */
	public static Formula newFormula(byte[] formula) {
		if (formula == null)
			return null;
		return new Formula(formula);
	}
	public static Formula newFormula(String src) throws NotesException {
		return newFormula(jniCompileFormula(src));
	}

	public boolean compile(String src) throws NotesException {
		// The stored bytes are replaced even when compilation returns null.
		_formula = jniCompileFormula(src);
		if (_formula != null)
			return true;
		else
			return false;
	}

	public String decompile(boolean selectionformula) throws NotesException {
		if (_formula == null)
			return null;
		else
			return jniDecompileFormula(_formula, selectionformula);
	}

	public byte[] get() {
		return _formula;
	}
}
