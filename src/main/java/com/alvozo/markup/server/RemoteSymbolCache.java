package com.alvozo.markup.server;

import com.alvozo.markup.Symbol;
import com.alvozo.util.SymbolKey;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The symbol library of a core server session, as the client's SymbolCache
 * and the markup readers and writers see it.
 */
public interface RemoteSymbolCache extends Remote {
    /** Returns the symbol with the given key, or null if there is none */
    public Symbol getSymbol(SymbolKey key) throws Exception, RemoteException;

    /** Returns the symbol of the given symbol file reference, or null */
    public Symbol getSymbol(String name) throws Exception, RemoteException;

    /** Returns the symbol of the given index (-1: the default symbol), or null */
    public Symbol getSymbol(int index) throws Exception, RemoteException;

    /** Returns the key of the given symbol file reference, or null */
    public SymbolKey retrieveKey(String name) throws Exception, RemoteException;

    /** Returns the key of the symbol of the given index, or null */
    public SymbolKey retrieveKey(int index) throws Exception, RemoteException;

    /** Returns the entry, with its data, of the symbol with the given key */
    public SymbolEntry retrieveSymbol(SymbolKey key) throws Exception, RemoteException;

    /** Registers a symbol read from a markup file */
    public void setSymbol(SymbolEntry entry) throws Exception, RemoteException;
}
