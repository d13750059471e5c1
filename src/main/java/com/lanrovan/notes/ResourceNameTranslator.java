/*
 * Converts object and document identifiers to resource names and back, through paired encode and
 * decode methods.
 */
package com.lanrovan.notes;

public interface ResourceNameTranslator {
	String encodeObjectResourceName (String objectId, String originalFileName, String contentType);
	String decodeObjectResourceName (String resourceName);
	String encodeDocumentResourceName (String documentId);
	String decodeDocumentResourceName (String resourceName);
}
