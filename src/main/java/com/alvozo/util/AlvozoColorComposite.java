/*
 * Provides a java.awt Composite that picks one of ten raster operations by an integer rule plus an
 * invert flag. One shared instance per rule exists with invert off, and getInstance returns it;
 * asking for invert builds a fresh object each time. createContext passes the rule and flag to
 * AlvozoColorCompositeContext, which does the per-pixel work. Equality and hashing use both
 * fields, so two separately built inverted instances with the same rule are equal.
 */
package com.alvozo.util;

import java.awt.Composite;
import java.awt.CompositeContext;
import java.awt.RenderingHints;
import java.awt.image.ColorModel;

public final class AlvozoColorComposite
        implements Composite {
    public static final int RULE_BLACK = 1;

    public static final int RULE_INVERT_DEST = 2;

    public static final int RULE_INVERT_SRC = 3;

    public static final int RULE_NOR = 4;

    public static final int RULE_AND = 5;

    public static final int RULE_COPY_SRC = 6;

    public static final int RULE_SRC_AND_NOT_DST = 7;

    public static final int RULE_XNOR = 8;

    public static final int RULE_NOT_AND = 9;

    public static final int RULE_WHITE = 10;

    /**
     * RULE_MIN and RULE_MAX bound what the constructor accepts; a new rule needs RULE_MAX raised
     * and a case added both in getInstance and in the context's compose switch.
     */
    private static final int RULE_MIN = 1;

    private static final int RULE_MAX = 10;

    public static final AlvozoColorComposite BLACK;

    public static final AlvozoColorComposite INVERT_DEST;

    public static final AlvozoColorComposite INVERT_SRC;

    public static final AlvozoColorComposite NOR;

    public static final AlvozoColorComposite AND;

    public static final AlvozoColorComposite COPY_SRC;

    public static final AlvozoColorComposite SRC_AND_NOT_DST;

    public static final AlvozoColorComposite XNOR;

    public static final AlvozoColorComposite NOT_AND;

    public static final AlvozoColorComposite WHITE;

    /**
     * Read by the context through getRule to choose the operation in compose.
     */
    int rule;

    /**
     * Copied into every context by createContext; each rule in compose decides what it means, and
     * some rules ignore it.
     */
    boolean invert;

    /**
     * Private, so instances come only from the static block or getInstance; a rule outside 1..10,
     * such as 0 or 11, throws IllegalArgumentException.
     */
    private AlvozoColorComposite(int rule, boolean invert) {

        if (rule < RULE_MIN || rule > RULE_MAX) {
            throw new IllegalArgumentException("unknown composite rule");
        }

        this.rule = rule;
        this.invert= invert;
    }

    static {
        // Runs after the int constants are set and fills the shared non-inverted instances that
        // the switch in getInstance hands out.
        BLACK = new AlvozoColorComposite(RULE_BLACK, false);
        INVERT_DEST = new AlvozoColorComposite(RULE_INVERT_DEST, false);
        INVERT_SRC = new AlvozoColorComposite(RULE_INVERT_SRC, false);
        NOR = new AlvozoColorComposite(RULE_NOR, false);
        AND = new AlvozoColorComposite(RULE_AND, false);
        COPY_SRC = new AlvozoColorComposite(RULE_COPY_SRC, false);
        SRC_AND_NOT_DST = new AlvozoColorComposite(RULE_SRC_AND_NOT_DST, false);
        XNOR = new AlvozoColorComposite(RULE_XNOR, false);
        NOT_AND = new AlvozoColorComposite(RULE_NOT_AND, false);
        WHITE = new AlvozoColorComposite(RULE_WHITE, false);
    }
    
    /**
     * Same as getInstance(rule, false), so it always returns one of the shared instances.
     */
    public static AlvozoColorComposite getInstance(int rule) {
	return getInstance(rule, false);
    }
    public static AlvozoColorComposite getInstance(int rule, boolean invert) {
	
	// Inverted instances are never cached, and for them an unknown rule is rejected by the
	// constructor rather than by the default case below.
	if (invert == true)
	    return new AlvozoColorComposite(rule, invert);
	
        switch (rule) {
	    case RULE_BLACK:
		return BLACK;

	    case RULE_INVERT_DEST:
		return INVERT_DEST;

	    case RULE_INVERT_SRC:
		return INVERT_SRC;

	    case RULE_NOR:
		return NOR;

	    case RULE_AND:
		return AND;

	    case RULE_COPY_SRC:
		return COPY_SRC;

	    case RULE_SRC_AND_NOT_DST:
		return SRC_AND_NOT_DST;

	    case RULE_XNOR:
		return XNOR;

	    case RULE_NOT_AND:
		return NOT_AND;

	    case RULE_WHITE:
		return WHITE;

	    default:
		throw new IllegalArgumentException("unknown composite rule");
        }
    }

    @Override public CompositeContext createContext(ColorModel srcColorModel,
						    ColorModel dstColorModel, RenderingHints hints){
	// A new context per call; setInvert is needed because the context constructor always starts
	// with invert false.
	AlvozoColorCompositeContext s = new AlvozoColorCompositeContext(this, srcColorModel, dstColorModel);
	s.setInvert(invert);
        return s;
    }

    public int getRule() {
        return rule;
    }

    public boolean getInvert() {
        return invert;
    }

    /**
     * Both fields feed the hash so it agrees with equals; for example rule 5 gives 36 with invert
     * on and 5 with it off.
     */
    public int hashCode() {
	return (invert ? 1 :0)*31 + rule;
    }

    public boolean equals(Object object) {
	if (!(object instanceof AlvozoColorComposite)) {
	    return false;
	}

	AlvozoColorComposite colorComposite = (AlvozoColorComposite) object;

	if (rule != colorComposite.rule) {
	    return false;
	}

        if (invert != colorComposite.invert) {
	    return false;
	}

	return true;
    }

}
