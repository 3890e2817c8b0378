/*
 * Parses a bundled asset with the JDK DOM parser and publishes the result in a static list that
 * other classes read.
 */
package com.privodex.Util.XmlParser;

import android.content.Context;

import com.privodex.Util.NotificationUtils.NotificationDateInfo;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads the app's XML assets.
 */
public class XmlParser {

	public static final String NOTIFICATION_XML_PATH = "xml/notification.xml";

	/**
	 * Replaces NotificationDateInfo.notiDateInfo with one entry per notification element of the
	 * asset, in file order; on a parse failure the exception is only printed and the list keeps
	 * the entries read before it.
	 */
	public void parseNotificationXML(Context context) {
		ArrayList<NotificationDateInfo> list = new ArrayList<NotificationDateInfo>();
		// The list is published before parsing, so after any failure, including a missing asset,
		// readers find an empty or partial list rather than the earlier one.
		NotificationDateInfo.notiDateInfo = list;

		try {
			InputStream inputStream = context.getAssets().open(NOTIFICATION_XML_PATH);
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			Document doc = dBuilder.parse(inputStream);
			// normalize merges adjacent text nodes, so NotificationDateInfo sees each element's
			// text as one node.
			doc.getDocumentElement().normalize();

			// Matches notification elements at any depth, in document order.
			NodeList nList = doc.getElementsByTagName("notification");

			for (int temp = 0; temp < nList.getLength(); temp++) {
				Node nNode = nList.item(temp);

				if (nNode.getNodeType() == Node.ELEMENT_NODE) {
					list.add(new NotificationDateInfo(nNode));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
