/*
 * NumericInputVerifier accepts a field that is empty or holds a positive number, with spaces
 * trimmed, and rejects zero and non-numbers.
 */
package com.alvozo.client;

import static org.junit.Assert.*;

import javax.swing.JTextField;

import org.junit.Test;

public class NumericInputVerifierTest
{
	@Test
	public void onlyPositiveNumbersOrNothing()
	{
		NumericInputVerifier verifier = new NumericInputVerifier(null);
		assertTrue(verifier.verify(new JTextField(" 8.5 ")));
		assertTrue(verifier.verify(new JTextField("")));
		assertFalse(verifier.verify(new JTextField("0")));
		assertFalse(verifier.verify(new JTextField("A4")));
	}
}
