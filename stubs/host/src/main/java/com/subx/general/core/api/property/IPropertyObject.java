// Stand-in for the absent host application: an object with typed properties.
package com.subx.general.core.api.property;

public interface IPropertyObject {

	interface Mutable extends IPropertyObject {

		interface Listener {

			<T extends Mutable, V> void propertyDidChange(T object, XProperty<? super T, V> property, V oldValue, V newValue);

		}

	}

}
