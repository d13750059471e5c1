package com.lanrovan.notes;

/**
 * Passed to native rich-text translation and resource lookup to encode and decode resource names.
 */
public interface ResourceNameTranslator {
	String encodeObjectResourceName (String dbFilePath, String docReplicaID, String rsrcName);
	String decodeObjectResourceName (String resourceName);
	String encodeDocumentResourceName (String subContainerUNID);
	String decodeDocumentResourceName (String resourceName);
}
