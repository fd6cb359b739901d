/*
 * Checks two behaviours of documents built by VectorDocumentTest.document on a proxy producer: the
 * edition follows the DocumentType property, and reset and flush reach the producer.
 */
package com.alvozo.doc;

import static org.junit.Assert.*;

import com.alvozo.doc2d.VectorDocument;
import com.alvozo.doc2d.VectorDocumentTest;

import java.util.Vector;

import org.junit.Test;

public class AbstractDocumentTest
{
	@Test
	public void editionFromDocumentType() throws Exception
	{
		AbstractDocument doc = VectorDocumentTest.document(new int[] { 1 }, 1, new Vector());
		assertEquals("Standard", doc.getEdition());
		doc.setProperty("DocumentType", "Technical");
		assertEquals("Technical", doc.getEdition());
	}

	@Test
	public void resetStopsLoadAndFlushDropsProducer() throws Exception
	{
		Vector calls = new Vector();
		VectorDocument doc = VectorDocumentTest.document(new int[] { 1 }, 1, calls);
		// The calls list records each producer method the proxy receives, so finding stopLoad in
		// it shows that reset reached the producer.
		doc.reset();
		assertTrue(calls.contains("stopLoad"));
		doc.flush();
		assertNull(doc.getProducer());
	}
}
