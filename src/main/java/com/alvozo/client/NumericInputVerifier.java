/*
 * Input verifier for the custom paper size fields. It accepts empty or positive numeric text;
 * anything else beeps and returns false, so Swing keeps the focus in the field.
 */
package com.alvozo.client;

import java.awt.Toolkit;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.text.JTextComponent;

/**
 * Lets the focus leave a paper size field only when it holds a positive number
 */
class NumericInputVerifier extends InputVerifier
{
    private final CustomPaperSizeDialog dialog;

    NumericInputVerifier(CustomPaperSizeDialog dialog)
    {
        this.dialog = dialog;
    }

    public boolean verify(JComponent input)
    {
        String text = ((JTextComponent)input).getText().trim();
        // Blank text passes; for example, "  " trims to "" and is accepted.
        if(text.length() == 0)
            return true;
        try
        {
            // "0", "-3" and "abc" all reach the beep: the first two fail the test, and the last
            // throws.
            if(Double.parseDouble(text) > 0)
                return true;
        }
        catch(NumberFormatException x)
        {
        }
        Toolkit.getDefaultToolkit().beep();
        return false;
    }
}
