/*
 * Drives MatrixXMLDispatch with XML requests and parses its XML answers, covering bos contexts,
 * wrapper calls and a request missing a value. A bosInterfaceImpl is exported once before the
 * tests and held as a stub in a static field, so every StubSession shares it. The dispatch helper
 * feeds a request string through the dispatcher and reads the written answer back with
 * MatrixXMLSerializable. The depth numbers passed to encode and decode calls are nesting levels,
 * with 0 for the outer tag.
 */
package com.alvozo.jdl;

import static org.junit.Assert.*;

import com.alvozo.util.Converter;
import com.alvozo.util.Wrapper;
import com.alvozo.util.WrapperHolder;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.rmi.server.RemoteObject;
import java.util.HashSet;

import org.junit.BeforeClass;
import org.junit.Test;

public class MatrixXMLDispatchTest
{
	/** A session whose bos interface is the exported bosInterfaceImpl, reached through its stub */
	static class StubSession extends MatrixSession
	{
		static bosInterface inter;

		public bosInterface getInterface()
		{
			return inter;
		}
	}

	/** A wrapped object that answers with what it was called with */
	static class EchoWrapper implements Wrapper
	{
		public byte[] invoke(String methodName, String[] paramTypeList, Object[] args) throws Exception
		{
			// Returns, as a serialized string, the method name, the first parameter type in
			// parentheses and the first argument. For example, getName with java.lang.String and x
			// gives "getName(java.lang.String) x".
			return Converter.objectToByteArray(methodName + "(" + paramTypeList[0] + ") " + args[0]);
		}

		public Object getWrappee()
		{
			return null;
		}
	}

	@BeforeClass
	public static void export() throws Exception
	{
		bosInterfaceImpl.appServerInitialized = true;
		// toStub needs the object already exported, and the assertion checks that the stub is a
		// bosInterfaceImpl_Stub.
		StubSession.inter = (bosInterface)RemoteObject.toStub(new bosInterfaceImpl());
		assertTrue(StubSession.inter instanceof bosInterfaceImpl_Stub);
	}

	static MatrixXMLSerializable dispatch(MatrixSession session, String request, HashSet contexts) throws Exception
	{
		StringWriter answer = new StringWriter();
		BufferedWriter wtr = new BufferedWriter(answer);
		MatrixXMLDispatch.dispatch(session, new BufferedReader(new StringReader(request)), wtr, contexts);
		// The buffered writer must be flushed before the StringWriter is read, or the tail of the
		// answer would still sit in the buffer.
		wtr.flush();
		return new MatrixXMLSerializable(new BufferedReader(new StringReader(answer.toString())));
	}

	@Test
	public void contextIsAllocatedThroughTheStubsAndReusedByItsReference() throws Exception
	{
		StubSession session = new StubSession();
		HashSet contexts = new HashSet();
		// The inner bosContext carries one argument, written with &amp; so the XML decodes to "a &
		// b". get_test comes back as the session id.
		MatrixXMLSerializable answer = dispatch(session,
			"<?xml version=\"1.0\"?>\n<bosContext>\n<bosContext argc=\"1\"><arg>a &amp; b</arg></bosContext>\n<get_test></get_test>\n</bosContext>\n", contexts);

		assertEquals("bosContext", answer.parseTag(0));
		assertEquals(session.getSessionId(), answer.decodeString("test", 1));
		byte[] ref = answer.decodeByteArray("remoteRef", 1);
		answer.decodeEnd("bosContext", 0);
		// Exactly one context was allocated and recorded in the shared set.
		assertEquals(1, contexts.size());

		// the context comes back by its reference: no new one is allocated
		StringWriter request = new StringWriter();
		BufferedWriter wtr = new BufferedWriter(request);
		MatrixXMLSerializable serial = new MatrixXMLSerializable(null);
		serial.reset(wtr);
		serial.encodeStart("bosContext", null, 0);
		// This request names the context by the remoteRef bytes the first answer returned, so the
		// set must still hold one context afterwards.
		serial.encodeByteArray("remoteRef", 1, ref);
		serial.encodeString("get_test", 1, "");
		serial.encodeEnd("bosContext", 0);
		wtr.flush();
		answer = dispatch(session, request.toString(), contexts);
		assertEquals("bosContext", answer.parseTag(0));
		assertEquals(session.getSessionId(), answer.decodeString("test", 1));
		answer.decodeEnd("bosContext", 0);
		assertEquals(1, contexts.size());
	}

	@Test
	public void invokeDecodesStringsArraysAndBytesAndEncodesTheResult() throws Exception
	{
		// The key holds < and >, which must survive encoding for the lookup to match.
		WrapperHolder.put("key<1>", new EchoWrapper());
		StringWriter request = new StringWriter();
		BufferedWriter wtr = new BufferedWriter(request);
		MatrixXMLSerializable serial = new MatrixXMLSerializable(null);
		serial.reset(wtr);
		serial.encodeStart("ClientWrapperServer", null, 0);
		serial.encodeStart("invoke", null, 1);
		serial.encodeString("key", 2, "key<1>");
		serial.encodeString("method", 2, "getName");
		// The parameter types are written as raw XML: a length attribute of 1 and one string
		// element.
		wtr.write("<parameterTypes length=\"1\"><string>java.lang.String</string></parameterTypes>\n");
		serial.encodeByteArray("args", 2, Converter.objectToByteArray(new Object[] {"\"x\" & y"}));
		serial.encodeEnd("invoke", 1);
		serial.encodeEnd("ClientWrapperServer", 0);
		wtr.flush();

		MatrixXMLSerializable answer = dispatch(new StubSession(), request.toString(), new HashSet());
		assertEquals("ClientWrapperServer", answer.parseTag(0));
		assertEquals("getName(java.lang.String) \"x\" & y",
			Converter.byteArrayToObject(answer.decodeByteArray("returnVal", 1)));
		// The remoteRef bytes deserialize to a ClientWrapperServer.
		assertTrue(Converter.byteArrayToObject(answer.decodeByteArray("remoteRef", 1)) instanceof ClientWrapperServer);
		answer.decodeEnd("ClientWrapperServer", 0);
	}

	@Test
	public void aMissingValueIsAnError() throws Exception
	{
		try
		{
			// releaseWrapper here has an id but no key element, so the dispatcher must throw an
			// IOException whose message names <key>.
			dispatch(new StubSession(), "<ClientWrapperServer><releaseWrapper><id>k</id></releaseWrapper></ClientWrapperServer>", new HashSet());
			fail("a request without its key was dispatched");
		}
		catch (java.io.IOException expected)
		{
			assertTrue(expected.getMessage().indexOf("<key>") >= 0);
		}
	}
}
