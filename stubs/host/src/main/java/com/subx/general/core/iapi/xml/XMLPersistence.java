// Stand-in for the absent host application: saves data source configurations to an XML file and reads them back.
package com.subx.general.core.iapi.xml;

import com.subx.general.core.api.xml.IXMLable;
import com.subx.general.core.api.xml.XMLTag;
import com.subx.general.data.core.api.XTwoDimensionalDataSourceConfiguration;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Each configuration value is an element named after its kind (string, boolean, integer, object or
 * null) with its key; an object's tags are child elements, nested objects carry their class name.
 */
public class XMLPersistence {

	public record Source(String factoryName, String title, XTwoDimensionalDataSourceConfiguration configuration) {
	}

	public static void write(Path file, List<Source> sources) throws IOException {
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element root = (Element) doc.appendChild(doc.createElement("sources"));
			for (Source source : sources) {
				Element s = add(root, "source");
				s.setAttribute("factory", source.factoryName());
				if (source.title() != null) {
					s.setAttribute("title", source.title());
				}
				XTwoDimensionalDataSourceConfiguration config = source.configuration();
				for (String key : config.keySet()) {
					Object value = config.get(key);
					String kind = value == null ? "null" : value instanceof String ? "string" : value instanceof Boolean ? "boolean"
							: value instanceof Integer ? "integer" : value instanceof IXMLable ? "object" : null;
					if (kind == null) {
						throw new IOException("Cannot store " + key + " of " + value.getClass().getName());
					}
					Element v = add(s, kind);
					v.setAttribute("key", key);
					if (value instanceof IXMLable x) {
						writeObject(v, x);
					} else if (value != null) {
						v.setTextContent(value.toString());
					}
				}
			}
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.INDENT, "yes");
			t.transform(new DOMSource(doc), new StreamResult(file.toFile()));
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	public static List<Source> read(Path file) throws IOException {
		try {
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file.toFile()).getDocumentElement();
			List<Source> sources = new ArrayList<>();
			for (Element s : children(root)) {
				XTwoDimensionalDataSourceConfiguration config = new XTwoDimensionalDataSourceConfiguration();
				for (Element v : children(s)) {
					String text = v.getTextContent();
					config.put(v.getAttribute("key"), switch (v.getTagName()) {
						case "null" -> null;
						case "boolean" -> Boolean.valueOf(text);
						case "integer" -> Integer.valueOf(text.trim());
						case "object" -> readObject(v, Class.forName(v.getAttribute("class")).getConstructor().newInstance());
						default -> text;
					});
				}
				sources.add(new Source(s.getAttribute("factory"), s.hasAttribute("title") ? s.getAttribute("title") : null, config));
			}
			return sources;
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	/** Deprecated tags are only read; null values are left out. */
	private static void writeObject(Element e, IXMLable object) {
		e.setAttribute("class", object.getClass().getName());
		for (XMLTag tag : object.getXMLTags()) {
			if (!tag.isDeprecated()) {
				writeValue(e, tag, object.getXMLTagValue(tag));
			}
		}
	}

	private static void writeValue(Element parent, XMLTag tag, Object value) {
		if (value == null) {
			return;
		}
		Element e = add(parent, tag.getName());
		if (tag instanceof XMLListTag list) {
			for (Object item : (List<?>) value) {
				writeValue(e, list.getElementTag(), item);
			}
		} else if (tag instanceof XMLObjectTag) {
			writeObject(e, (IXMLable) value);
		} else {
			e.setTextContent(tag.toText(value));
		}
	}

	/** Sets each tag that has an element; missing ones keep the object's own value. */
	private static Object readObject(Element e, Object object) {
		IXMLable xmlable = (IXMLable) object;
		for (XMLTag tag : xmlable.getXMLTags()) {
			for (Element c : children(e)) {
				if (c.getTagName().equals(tag.getName())) {
					xmlable.setXMLTagValue(tag, readValue(c, tag));
					break;
				}
			}
		}
		return object;
	}

	private static Object readValue(Element e, XMLTag tag) {
		if (tag instanceof XMLListTag listTag) {
			List<Object> list = listTag.newList();
			for (Element c : children(e)) {
				list.add(readValue(c, listTag.getElementTag()));
			}
			return list;
		} else if (tag instanceof XMLObjectTag objectTag) {
			return readObject(e, objectTag.newObject(e.hasAttribute("class") ? e.getAttribute("class") : null));
		}
		return tag.fromText(e.getTextContent());
	}

	private static Element add(Element parent, String name) {
		return (Element) parent.appendChild(parent.getOwnerDocument().createElement(name));
	}

	private static List<Element> children(Element e) {
		List<Element> list = new ArrayList<>();
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element c) {
				list.add(c);
			}
		}
		return list;
	}
}
