/*
 * Stores three int index fields next to the DocumentApi that owns them.
 */
package com.alvozo.client;

class IndexHolder {

    int firstIndex;
    int secondIndex;
    int thirdIndex;

    private final DocumentApi owner;

	IndexHolder(DocumentApi owner) {
        this.owner = owner;
    }
}
