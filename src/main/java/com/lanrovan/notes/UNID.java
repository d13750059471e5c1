/*
 * Holds a universal note id as two 64-bit halves, written as 32 lowercase hex digits with the file
 * half first.
 */
package com.lanrovan.notes;

public class UNID {
	long file;
	long note;

	public UNID () {
		file = 0L;
		note = 0L;
	}
	public UNID (long file, long note) {
		this.file = file;
		this.note = note;
	}

	private static String toHexString (long value) {
		char[] tmp = new char[16];
		for (int i=0 ;  i<16  ;  i++) {
			// Fills digits from the right, four bits each. Exactly 16 digits are taken, so -1
			// prints as sixteen 'f' even though the shift keeps the sign.
			tmp[15-i] = Character.forDigit((int)(value & 0x0F), 16);
			value = (value >> 4);
		}
		return new String(tmp);
	}

	private static long parseHexString (String text, int pos, int end) {
		long value = 0L;
		for (int i=pos; i<end  ;  i++) {
			int n = Character.digit(text.charAt(i), 16);
			// A non-hex character throws NumberFormatException; the shift and OR build the value
			// big-endian.
			if (n < 0) throw new NumberFormatException();
			value = (value << 4) | n;
		}
		return value;
	}
	public static UNID parse (String text) {
		// Shorter text yields null, and characters after the first 32 are ignored.
		if (text.length() < 32) return null;
		long f = parseHexString(text, 0, 16);
		long n = parseHexString(text, 16, 32);
		return new UNID(f, n);
	}
	public String toString () {
		return toHexString(file) + toHexString(note);
	}

	public int hashCode () {
		// Folds the high and low 32 bits of each half with xor, so ids that are equal under equals
		// hash the same.
		int a = (int)((file >> 32) ^ file);
		int b = (int)((note >> 32) ^ note);
		return a ^ b;
	}
	public boolean equals (Object obj) {
		if (obj instanceof UNID) {
			UNID t = (UNID)obj;
			if (file == t.file  &&  note == t.note)
				return true;
		}
		return false;
	}
}
