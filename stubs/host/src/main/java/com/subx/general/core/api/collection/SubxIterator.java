// Stand-in for the absent host application: the host's iterator type.
package com.subx.general.core.api.collection;

import java.util.Iterator;

public interface SubxIterator<E> extends Iterator<E> {
}
