/*
 * Writes a TreeNode tree to a PrintWriter in pre-order, printing each node as escaped text, a tag,
 * raw text or a comment, with two spaces of indentation per level where nodes ask for line breaks.
 * Tag text passes through checkXHTML, which can drop a tag or rewrite it. It closes empty elements
 * with " /" and keeps an open li tracked across tags in the li field. Both _newline and li live in
 * the instance, and generate builds a fresh one for each tree.
 */
package com.lanrovan.notes;

import java.io.PrintWriter;
import java.util.ArrayList;

public class MarkupTextGenerator {
	private PrintWriter _out;
	private boolean _newline;

	/**
	 * Replaces the four markup characters with entities and drops character 0x10, so a<b & "c"
	 * becomes a&lt;b &amp; &quot;c&quot;.
	 */
	private static String escapeText (String text) {
		StringBuffer out = new StringBuffer();
		for (int  i=0  ;  i<text.length()  ;  i++) {
			char c = text.charAt(i);
			switch (c) {
			case '<': out.append("&lt;"); break;
			case '>': out.append("&gt;"); break;
			case '"': out.append("&quot;"); break;
			case '&': out.append("&amp;"); break;
			case 0x10: break;
			default: out.append(c); break;
			}
		}
		return out.toString();
	}
	/**
	 * Unknown entities such as "&nbsp;" are dropped entirely, and the closing semicolon is
	 * optional.
	 */
	private static String unescapeText (String text) {
		StringBuffer out = new StringBuffer();
		int i = 0;
		while (i < text.length()) {
			char c = text.charAt(i++);
			if (c == '&') {
				// A '&' followed by a non-alphanumeric character gives an empty entity name, so
				// the '&' itself is dropped and "a & b" becomes "a  b".
				int j = i;
				while (j < text.length() && Character.isLetterOrDigit(text.charAt(j)))
					j++;
				String entity = text.substring(i, j);
				if (entity.equals("amp")) out.append('&');
				else if (entity.equals("lt")) out.append('<');
				else if (entity.equals("gt")) out.append('>');
				else if (entity.equals("quot")) out.append('"');
				if (j < text.length() && text.charAt(j) == ';') j++;
				i = j;
			} else
				out.append(c);
		}
		return out.toString();
	}

	/**
	 * A tag name plus its attributes, kept in order as raw name=value strings.
	 */
	private static class Tag {
		private String _name;
		private ArrayList _attributes = new ArrayList();

		protected void addAttribute (String attribute) {
			_attributes.add(attribute);
		}
		public String getName () {
			return _name;
		}
		public void setName (String name) {
			_name = name;
		}
		public String getAttribute (String name) {
			for (int i=0 ;  i<_attributes.size()  ;  i++) {
				String attr = (String)_attributes.get(i);
				// Requires '=' right after the name, so a lookup of "id" passes over "idx=1".
				if (attr.startsWith(name) && attr.charAt(name.length()) == '=') {
					String value = attr.substring(name.length()+1);
					// One layer of matching single or double quotes is removed before entities are
					// decoded, so title='a&amp;b' gives a&b.
					if (value.charAt(0)=='\'' && value.charAt(value.length()-1)=='\'')
						value = value.substring(1, value.length()-1);
					else if (value.charAt(0)=='"' && value.charAt(value.length()-1)=='"')
						value = value.substring(1, value.length()-1);
					return unescapeText(value);
				}
			}
			return null;
		}
		/**
		 * Writes the value escaped inside double quotes. It replaces the first attribute of that
		 * name in place, or appends it at the end.
		 */
		public void setAttribute (String name, String value) {
			String namevalue = name + "=\"" + escapeText(value) + "\"";
			for (int i=0 ;  i<_attributes.size()  ;  i++) {
				String attr = (String)_attributes.get(i);
				if (attr.startsWith(name) && attr.charAt(name.length()) == '=') {
					_attributes.set(i, namevalue);
					return;
				}
			}
			addAttribute(namevalue);
		}

		public String toString () {
			StringBuffer out = new StringBuffer();
			out.append(_name);
			for (int i=0 ;  i<_attributes.size()  ;  i++) {
				out.append(' ');
				out.append(_attributes.get(i));
			}
			return out.toString();
		}

		/**
		 * Splits on runs of whitespace; the first token is the name and later tokens are kept
		 * verbatim as attributes. For example, notes-link  href="x"   id=1 gives name notes-link
		 * and attributes href="x" and id=1.
		 */
		public static Tag parse (String text) {
			Tag tag = new Tag();
			int pos = 0;
			while (true) {
				int left = pos;
				while (pos < text.length() && !Character.isWhitespace(text.charAt(pos))) pos++;
				int right = pos;
				while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) pos++;
				// An empty token means the end of the text has been reached.
				if (left >= right) break;
				String substr = text.substring(left, right);
				if (tag._name == null)
					tag._name = substr;
				else
					tag.addAttribute(substr);
			}
			return tag;
		}
	}

	private MarkupTextGenerator (PrintWriter out) {
		_out = out;
		_newline = false;
	}

	private void process (TreeNode node) {
		// Indentation is written only at the start of a line or when the node asks for it before
		// itself.
		if (_newline || node.getPreIndent()) {
			int depth = 0;
			TreeNode current = node;
			// A node whose text starts with '/' is measured from its parent and so gets the
			// parent's depth.
			if (current.getText().length() > 0 &&
				current.getText().charAt(0) == '/' &&
				current.getParent() != null) {
				current = current.getParent();
			}
			while (current.getParent() != null) {
				// Each ancestor step counts when the node has preindent or its parent has
				// postindent. For example, a preindented child of a root child with no flags gets
				// depth 1, which is two spaces.
				if (current.getPreIndent() || current.getParent().getPostIndent()) {
					depth++;
				}
				current = current.getParent();
			}
			if (depth > 0) {
				// If the previous node did not end a line, a line break is added before the
				// spaces.
				if (!_newline) _out.println();
				for (; depth > 0; depth--) {
					_out.print("  ");
				}
			}
		}
		// T_NEWLINE has no branch, so such nodes print nothing themselves but are still indented
		// and their children are still visited.
		if (node.getType() == TreeNode.T_TEXT) {
			_out.print(escapeText(node.getText()));
		} else if (node.getType() == TreeNode.T_TAG) {
			String text = null;
			if (node.getText().startsWith("notes-")) {
				// Parsing and printing again collapses whitespace runs inside notes- tags to
				// single spaces.
				Tag tag = Tag.parse(node.getText());
				text = tag.toString();
			} else {
				text = node.getText();
			}
			// A null result drops the tag entirely.
			text = checkXHTML(text, node);
			if (text != null) {
				_out.print('<');
				_out.print(text);
				_out.print('>');
			}
		} else if (node.getType() == TreeNode.T_RAW) {
			_out.print(node.getText());
		} else if (node.getType() == TreeNode.T_COMMENT) {
			_out.print("<!--");
			_out.print(node.getText());
			_out.print("-->");
		}
		// Records whether a line has just ended, so the next node does not print another break
		// before its indentation.
		_newline = false;
		if (node.getPostIndent()) {
			_out.println();
			_newline = true;
		}
		for (int i=0; i<node.getChildren().length; i++) {
			process(node.getChildren()[i]);
		}
	}
	/**
	 * True while an li opened through checkXHTML is still unclosed; it carries over between tags
	 * for the life of this generator.
	 */
	boolean li = false;

	private String checkXHTML(String text, TreeNode node) {
		StringBuffer out = new StringBuffer();
		for (int  i=0  ;  i<text.length()  ;  i++) {
			char c = text.charAt(i);
			switch (c) {

			case 0x10: break;
			default: out.append(c); break;
			}
		}
		text=out.toString();
		text = DefaultResouceNameTranslator.FixIncompatibleChar(text);
		if (text.equalsIgnoreCase("/body")) {
			return null;
		}
		// A closing tag keeps only its first word, so "/a x" becomes "/a".
		if (text.charAt(0) == '/') {
			String[] parts = text.split(" ");
			text = parts[0];
		}

		if (text.equalsIgnoreCase("br")) {
			return "br /";
		}

		if (text.toLowerCase().startsWith("img")) {
			text = DefaultResouceNameTranslator.HanZen(text);
			return text + " /";
		}

		if (text.toLowerCase().startsWith("notes-link")) {
			return text + " /";
		}

		if (text.toLowerCase().startsWith("hr")) {
			return text + " /";
		}
		if (text.toLowerCase().startsWith("a href")) {
			text = DefaultResouceNameTranslator.HanZen(text);
			return text;
		}

		//点列表+符号处理
		//li标签
		if (text.equalsIgnoreCase("li")) {
			// A second li while one is open returns "/li><li", which process wraps into
			// "</li><li>", closing the previous item.
			if (li) {
				return "/li><" + text;
			} else {
				li = true;
			}
		}
		if (li) {
			if (text.equalsIgnoreCase("/li")) {
				li = false;
			}
			// A div or /div inside an open li closes it first, giving "</li><div>".
			if (text.equalsIgnoreCase("div") || text.equalsIgnoreCase("/div")) {
				li = false;
				return "/li><" + text;
			}
		}

		// Turns a doubled quote pair into nested quotes, so a=""x"" becomes a="'x'". An empty value,
		// a pair followed by a space or the end as in a="" b="x", is left as it is.
		int dQuote = text.indexOf("\"\"");
		while (dQuote > -1 && (dQuote + 2 == text.length() || Character.isWhitespace(text.charAt(dQuote + 2))))
			dQuote = text.indexOf("\"\"", dQuote + 2);
		// The search for the closing quote starts after the pair. Both replacements keep the
		// length, so dQuote2 stays valid. For a=""x"" the pair is at 2 and the next quote at 5,
		// which yields a="'x'".
		int dQuote2 = text.indexOf("\"", dQuote + 2);
		if (dQuote > -1 && dQuote2 > -1) {
			StringBuffer sb = new StringBuffer(text);
			sb = sb.replace(dQuote, dQuote + 2, "\"'");
			sb = sb.replace(dQuote2, dQuote2 + 1, "'");
			text = sb.toString();
		}
		return text;
	}

	/**
	 * Returns the first child, or else the next sibling. It does not climb upward, so a last child
	 * with no children gives null even when its parent has a later sibling.
	 */
	private TreeNode getNextNode(TreeNode node) {
		if (node.getChildren().length > 0) {
			return node.getChildren()[0];
		} else if (node.getParent() == null) {
			return null;
		}
		TreeNode[] children = node.getParent().getChildren();
		for (int i=0; i<children.length-1; i++) {
			TreeNode child = children[i];
			if (child == node)
				return children[i+1];
		}
		return null;
	}

	/**
	 * A new generator per call makes _newline and li start false for each tree.
	 */
	public static void generate(TreeNode tree, PrintWriter out) {
		new MarkupTextGenerator(out).process(tree);
	}
}
