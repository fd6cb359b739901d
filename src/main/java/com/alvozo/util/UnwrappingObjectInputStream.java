package com.alvozo.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;

/**
 * Object input stream that injects the virtual circuit key into every
 * deserialized WrapperInvocationHandler.
 */

class UnwrappingObjectInputStream extends ObjectInputStream {

	Integer vcKey;

	public UnwrappingObjectInputStream(InputStream inputStream, Integer vcKey)
			throws IOException {

		super(inputStream);

		enableResolveObject(true); // allow object replacement

		this.vcKey = vcKey;

	}

	protected Object resolveObject(Object object) throws IOException {

		if (object instanceof WrapperInvocationHandler) {
			((WrapperInvocationHandler) object).setVCKey(vcKey);

		}

		return object;
	}
}
