package com.alvozo.coreserver;

import static org.junit.Assert.*;
import static org.junit.Assume.assumeFalse;

import com.alvozo.coreserver.markupio.MarkupDocumentReader;
import com.alvozo.coreserver.markupio.MarkupWriter;
import com.alvozo.coreserver.markupio.ReaderFactory;
import com.alvozo.coreserver.svg.SvgReader;
import com.alvozo.coreserver.svg.SvgSessionFactory;
import com.alvozo.coreserver.svg.SvgWriter;
import com.alvozo.markup.MarkupManager;
import com.alvozo.serverapi.DocumentFile;
import com.alvozo.serverapi.DocumentFilePrivate;
import com.alvozo.serverapi.DocumentHandler;

import java.awt.GraphicsEnvironment;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Properties;

import org.junit.Before;
import org.junit.Test;

public class MarkupSessionFactoryTest
{
	/** Markup objects load their tools' cursors when built, which needs a display (Xvfb in CI). */
	@Before
	public void needsDisplay()
	{
		assumeFalse(GraphicsEnvironment.isHeadless());
	}

	@Test
	public void svgMarkupFileIsWrittenBackWithTheSameContent() throws Exception
	{
		AbstractMarkupSession session = new SvgSessionFactory(new SvgReader(), new SvgWriter()).create(handler());
		MarkupManager markups = session.parseFiles(files("markups.svg"));
		assertEquals(1, markups.getSessions().length);
		InputStream out = session.markupToFiles(markups.getSessions()[0].getIndex(), "out", "svg")[0].getInputStream();
		assertEquals(text(getClass().getResourceAsStream("markups.svg")), text(out));
	}

	@Test
	public void xmsMarkupFileIsWrittenBackWithTheSameContent() throws Exception
	{
		AbstractMarkupSession session = new ReaderFactory(new MarkupDocumentReader(), new MarkupWriter()).create(handler());
		session.parseFiles(files("markups.xms"));
		assertEquals(text(getClass().getResourceAsStream("markups.xms")), text(new ByteArrayInputStream(session.getMarkupsXml())));
	}

	@Test
	public void aTransformListTakesEachOfItsParts()
	{
		assertEquals(new java.awt.geom.AffineTransform(2, 0, 0, 2, 10, 5),
			com.alvozo.coreserver.markupio.ShapeParser.parseTransform("translate(10,5) matrix(2,0,0,2,0,0)"));
	}

	static DocumentFile[] files(String name) throws Exception
	{
		File file = new File(MarkupSessionFactoryTest.class.getResource(name).toURI());
		return new DocumentFile[] {new DocumentFilePrivate(file.getPath(), file.getName(), file, new Properties())};
	}

	/** A document handler that allows markup; the sessions default to author. */
	static DocumentHandler handler()
	{
		return (DocumentHandler)Proxy.newProxyInstance(DocumentHandler.class.getClassLoader(), new Class[] {DocumentHandler.class},
			new InvocationHandler() {
				public Object invoke(Object proxy, Method method, Object[] args) {
					return method.getName().equals("getPermissions") ? "view,markup" : method.getName().equals("getMarkupPermissions") ? "author" : null;
				}
			});
	}

	/** The text without carriage returns and blank lines. */
	static String text(InputStream in) throws Exception
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		for (int b = in.read(); b >= 0; b = in.read())
			bytes.write(b);
		in.close();
		return bytes.toString("UTF-8").replace("\r", "").replaceAll("\n+", "\n");
	}
}
