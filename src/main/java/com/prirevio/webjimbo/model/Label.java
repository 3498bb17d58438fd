/*
 * Holds a label's id and name as a plain bean that both GWT RPC and the shared serializer can
 * carry; each setter stores its value as given, with no checks.
 */
package com.prirevio.webjimbo.model;

import com.prirevio.farsuite.serial.gwtshared.SharedSerializable;
import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * A label that items may carry.
 */
public class Label implements SharedSerializable, IsSerializable {

	private String id;

	private String name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
