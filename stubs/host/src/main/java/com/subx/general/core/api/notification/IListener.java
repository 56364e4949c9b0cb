// Stand-in for the absent host application: marker of listener interfaces.
package com.subx.general.core.api.notification;

public interface IListener {
}
