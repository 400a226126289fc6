package jpos.config.simple.xml;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import jpos.config.JposEntry;
import jpos.config.JposRegPopulator;
import jpos.config.simple.SimpleEntry;

/**
 * Stand-in for the JavaPOS config loader's (JCL) XercesRegPopulator, which is not served: reads and
 * writes entries as XML with the platform's javax.xml, in the form
 * {@code <JposEntries><JposEntry logicalName=".."><prop name=".." value=".."/>...</JposEntry></JposEntries>}.
 * Values are written as text and read back as String.
 */
public class XercesRegPopulator implements JposRegPopulator {

	@Override
	public boolean isComposite() {
		return false;
	}

	/**
	 * @return the entries of the file, in file order
	 */
	public List<JposEntry> load(File file) throws Exception {
		Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
		List<JposEntry> entries = new ArrayList<JposEntry>();
		NodeList entryNodes = document.getElementsByTagName("JposEntry");
		for (int i = 0; i < entryNodes.getLength(); i++) {
			Element entryElement = (Element) entryNodes.item(i);
			JposEntry entry = new SimpleEntry(entryElement.getAttribute("logicalName"), this);
			NodeList propNodes = entryElement.getElementsByTagName("prop");
			for (int j = 0; j < propNodes.getLength(); j++) {
				Element prop = (Element) propNodes.item(j);
				// Every value stays the String that was read, and no type attribute is read or
				// written, where the library's props carry a type (String, Integer, Boolean and
				// others) and load as that type.
				entry.addProperty(prop.getAttribute("name"), prop.getAttribute("value"));
			}
			entries.add(entry);
		}
		return entries;
	}

	/** Writes the entries to the file, replacing what it held. */
	public void save(Enumeration<JposEntry> entries, File file) throws Exception {
		Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element root = document.createElement("JposEntries");
		document.appendChild(root);
		while (entries.hasMoreElements()) {
			JposEntry entry = entries.nextElement();
			Element entryElement = document.createElement("JposEntry");
			entryElement.setAttribute("logicalName", entry.getLogicalName());
			Enumeration<String> names = entry.getPropertyNames();
			while (names.hasMoreElements()) {
				String name = names.nextElement();
				Element prop = document.createElement("prop");
				prop.setAttribute("name", name);
				prop.setAttribute("value", String.valueOf(entry.getPropertyValue(name)));
				entryElement.appendChild(prop);
			}
			root.appendChild(entryElement);
		}
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		try (OutputStream out = new FileOutputStream(file)) {
			transformer.transform(new DOMSource(document), new StreamResult(out));
		}
	}
}
