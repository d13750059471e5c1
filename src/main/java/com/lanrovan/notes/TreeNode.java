/*
 * A node in a typed text tree with indentation flags and children. The constructor points each
 * child's parent link at the new node, so a tree is built bottom up and needs a non-null children
 * array. getParent is null for the root or for any node never passed as a child. print writes
 * every node's text on its own line, in pre-order.
 */
package com.lanrovan.notes;

public class TreeNode {
	public static int T_TEXT = 0;
	public static int T_NEWLINE = 1;
	public static int T_TAG = 2;
	public static int T_RAW = 3;
	public static int T_COMMENT = 4;

	int _type;
	boolean _preindent;
	boolean _postindent;
	String _text;
	TreeNode _parent;
	TreeNode[] _children;

	protected TreeNode (int type, boolean preindent, boolean postindent, String text, TreeNode[] children) {
		_type = type;
		_preindent = preindent;
		_postindent = postindent;
		_text = text;
		_children = children;
		for (int i=0  ;  i<_children.length  ;  i++) {
			_children[i]._parent = this;
		}
	}
	public String getText() {
		return _text;
	}
	public TreeNode[] getChildren() {
		return _children;
	}
	public TreeNode getParent () {
		return _parent;
	}
	public int getType() {
		return _type;
	}
	public boolean getPreIndent() {
		return _preindent;
	}
	public boolean getPostIndent() {
		return _postindent;
	}
	public void print () {
		System.out.println(_text);
		for (int i=0 ;  i<_children.length  ;  i++) {
			_children[i].print();
		}
	}
}
