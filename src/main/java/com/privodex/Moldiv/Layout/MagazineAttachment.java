/*
 * Holds one image, stamp or text item drawn on a layout, parsed from an XML element or copied from
 * another item. Its frame comes from the "aframe" attribute, else "frame", else "center" plus
 * "size", else the unit rect; when the grandparent element's coordType is "absolute" the frame is
 * divided by that element's baseSize to give fractions. The source names a drawable resource,
 * looked up by name in the app's package.
 */
package com.privodex.Moldiv.Layout;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.privodex.Util.Size;

import org.w3c.dom.Element;

public class MagazineAttachment {

	enum Type {
		Image,
		Stamp,
		Text
	}
	
	private Type type = Type.Stamp;
	
	private RectF frame = null;
	private float degree = 0;
	private String source = null;
	
	// Constructor
	
	// COPY constructor
	public MagazineAttachment(MagazineAttachment attachment) {
		type = attachment.getType();
		frame = new RectF(attachment.getFrame());
		degree = attachment.getDegree();
		source = attachment.getSource() == null ? null : new String(attachment.getSource());
	}
	
	public MagazineAttachment(Element attr) {
		String typeStr = attr.getAttribute("type");
		type = stringToType(typeStr);
		
		// The grandparent element carries the shared coordType and baseSize for every attachment
		// under it.
		String coordType = ((Element)(attr.getParentNode().getParentNode())).getAttribute("coordType");
		
		RectF tempRect = null;
		String frameStr = attr.getAttribute("frame");
		String aframeStr = attr.getAttribute("aframe");
		
		if (!aframeStr.equalsIgnoreCase("")) {
			tempRect = stringToRectF(aframeStr);
		} else if (!frameStr.equalsIgnoreCase("")) {
			tempRect = stringToRectF(frameStr);
		} else {
		    
			String centerStr = attr.getAttribute("center");
		    String sizeStr = attr.getAttribute("size");
			
			if (centerStr != null && sizeStr != null && !centerStr.equalsIgnoreCase("") && !sizeStr.equalsIgnoreCase("")) {
				PointF center = stringToPointF(centerStr);
				Size<Float> size = stringToSize(sizeStr);
				
				// The rect is centred on the point. Example: center {50,40} and size {20,10} give
				// 40,35 to 60,45.
				float x = center.x - size.width / 2f;
				float y = center.y - size.height / 2f;
				
				tempRect = new RectF(x, y, x + size.width, y + size.height);
			} else {
				tempRect = new RectF(0, 0, 1f, 1f);
			}
			
		}
		
		if (coordType.equalsIgnoreCase("absolute")) {
			
			String baseSizeStr = ((Element)attr.getParentNode().getParentNode()).getAttribute("baseSize");
			
			Size<Float> baseSize = stringToSize(baseSizeStr);
			
			// Example: baseSize {200,100} turns a left of 40 into 0.2 and a top of 35 into 0.35.
			frame = new RectF(tempRect.left / baseSize.width, tempRect.top / baseSize.height,
					tempRect.right / baseSize.width, tempRect.bottom / baseSize.height);
		} else {
			frame = tempRect;
		}
		
		String degreeStr = attr.getAttribute("degree");
		
		if (!degreeStr.equalsIgnoreCase("")) {
			degree = Float.valueOf(degreeStr);
		} else {
			degree = 0;
		}
		
		String sourceStr = attr.getAttribute("source");
		
		// When the attribute is empty the source stays null, so sourceImage returns null and
		// resourceID returns -1.
		if (!sourceStr.equalsIgnoreCase("")) {
			source = sourceStr;
		}
	}
	
	public Type getType() {
		return type;
	}
	
	public RectF getFrame() {
		return frame;
	}
	
	public float getDegree() {
		return degree;
	}
	
	public String getSource() {
		return source;
	}
	
	// Source Image
	public Drawable sourceImage(Context context) {
		if (source == null) return null;
        
		// getIdentifier returns 0 when no drawable has that name.
		int resID = context.getResources().getIdentifier(source, "drawable", context.getPackageName());
		
		return context.getResources().getDrawable(resID);
	}
	
	public int resourceID(Context context) {
		if (source == null) return -1;
        
		return context.getResources().getIdentifier(source, "drawable", context.getPackageName());
	}
	
	// Weird conversion...
	
	private static final Type stringToType(String str) {
		if (str.equalsIgnoreCase("stamp")) {
			return Type.Stamp;
		} else if (str.equalsIgnoreCase("image")) {
			return Type.Image;
		} else if (str.equalsIgnoreCase("text")) {
			return Type.Text;
		} else {
			return Type.Stamp;
		}
	}
	
	/**
	 * Braces and spaces are stripped and the third and fourth numbers are width and height.
	 * Example: "{{10, 20}, {30, 40}}" becomes "10,20,30,40", giving 10,20 to 40,60.
	 */
	private static final RectF stringToRectF(String str) {
		String[] rectStrings = str.replace('{', ' ').replace('}', ' ').replaceAll(" ", "").split(",");
		
		float left = Float.valueOf(rectStrings[0]);
		float top = Float.valueOf(rectStrings[1]);
		float right = left + Float.valueOf(rectStrings[2]);
		float bottom = top + Float.valueOf(rectStrings[3]);
		
		return new RectF(left, top, right, bottom);
	}
	
	/**
	 * Reads "{x, y}" the same way, using the first two numbers.
	 */
	private static final PointF stringToPointF(String str) {
		String[] pointStrings = str.replace('{', ' ').replace('}', ' ').replaceAll(" ", "").split(",");
		
		float x = Float.valueOf(pointStrings[0]);
		float y = Float.valueOf(pointStrings[1]);
		
		return new PointF(x, y);
	}
	
	/**
	 * Reads "{w, h}" the same way; the first number is width.
	 */
	private static final Size<Float> stringToSize(String str) {
		String[] sizeStrings = str.replace('{', ' ').replace('}', ' ').replaceAll(" ", "").split(",");
		
		float w = Float.valueOf(sizeStrings[0]);
		float h = Float.valueOf(sizeStrings[1]);
		
		return new Size<Float>(w, h);
	}
	
}
