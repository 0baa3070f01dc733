// Stand-in for ksoap2's org.ksoap2.serialization.SoapObject: a named element of a SOAP body with its
// properties in order (a value is a String, an Integer, a nested SoapObject or null).
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {
	private final String namespace;
	private final String name;
	private final List<String> names = new ArrayList<String>();
	private final List<Object> values = new ArrayList<Object>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public String getNamespace() {
		return namespace;
	}

	public String getName() {
		return name;
	}

	public SoapObject addProperty(String name, Object value) {
		names.add(name);
		values.add(value);
		return this;
	}

	public int getPropertyCount() {
		return values.size();
	}

	public String getPropertyName(int index) {
		return names.get(index);
	}

	public Object getProperty(int index) {
		return values.get(index);
	}

	/**
	 * A null value gives "null" in this stub; ksoap2 calls toString on it and throws.
	 */
	public String getPropertyAsString(int index) {
		return String.valueOf(values.get(index));
	}

	/** The property's text, or "" when there is no such property or it is null. */
	public String getPropertySafelyAsString(String name) {
		int i = names.indexOf(name);
		Object value = i < 0 ? null : values.get(i);
		return value == null ? "" : value.toString();
	}
}
