/*
 * Builds one layout element from an XML DOM Element: its kind, tag, slot number, a frame in units
 * of the whole layout, rotation, a mask description, a drawable name, two colours and four flags.
 * Every attribute is optional and falls back to a per-field default, and the coordinate type and
 * base size come from the parent element. Later, pathWithFrame turns the mask into a SmartPath
 * fitted to a pixel frame. sourceImage and sourceImageBitmap load the named drawable.
 */
package com.privodex.Moldiv.Layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.privodex.Image.JBImage;
import com.privodex.Util.Path.SmartPath;
import com.privodex.Util.Size;
import com.larvalabs.svgandroid.SVGParser;

import java.util.ArrayList;

import org.w3c.dom.Element;

public class MagazineElement {
	
	public enum Type {
		Slot,
		Image,
		Shape
	}
	
	public enum MaskingType {
		File,
		Shape
	}
	
	private Type type;
	
	private int tag;
	/**
	 * Holds -1 when the XML gives no slotNumber attribute.
	 */
	private int slotNumber;
	
	/**
	 * Neither constructor reads this from XML, so it stays false until setIsViewMade is called;
	 * the copy constructor carries it over.
	 */
	private boolean isViewMade;
	
	/**
	 * Always in layout-relative units: either taken as written or divided by the parent's
	 * baseSize.
	 */
	private RectF frame;
	
	private float degree;
	
	private MaskingType maskingType;
	
	private String maskingPathSource;
	/**
	 * Stays null until pathWithFrame parses an SVG file for a File mask; that call caches the
	 * parsed, unscaled path here.
	 */
	private SmartPath maskingPath;
	
	private String source;
	
	private int backgroundColor;
	private int bgColorForZoomIn;
	private boolean drawBackground;
	private boolean animateAppear;
	
	private boolean useViewPXCorrection;
	private boolean useSavePXCorrection;
	
	
	// get & set
	
	
	public void setTag(int tag) {
		this.tag = tag;
	}
	
	public void setSlotNumber(int slotNumber) {
		this.slotNumber = slotNumber;
	}
	
	public void setIsViewMade(boolean isViewMade) {
		this.isViewMade = isViewMade;
	}
	
	public Type getType() {
		return type;
	}
	
	public int getTag() {
		return tag;
	}
	
	public int getSlotNumber() {
		return slotNumber;
	}
	
	public boolean isViewMade() {
		return isViewMade;
	}
	
	public RectF getFrame() {
		return frame;
	}
	
	public float getDegree() {
		return degree;
	}
	
	public MaskingType getMaskingType() {
		return maskingType;
	}
	
	public String getMaskingPathSource() {
		return maskingPathSource;
	}
	
	public SmartPath getMaskingPath() {
		return maskingPath;
	}
	
	public String getSource() {
		return source;
	}
	
	public int getBackgroundColor() {
		return backgroundColor;
	}

	public int getBGColorForZoomIn() {
		return bgColorForZoomIn;
	}
	
	public boolean isDrawBackground() {
		return drawBackground;
	}
	
	public boolean isAnimateAppear() {
		return animateAppear;
	}
	
	public boolean useViewPXCorrection() {
		return useViewPXCorrection;
	}
	
	public boolean useSavePXCorrection() {
		return useSavePXCorrection;
	}
	
	
	// constructor
	
	
	public MagazineElement(Element attr) {
		
		// type
		
		String typeString = attr.getAttribute("type");
		
		// A missing or unrecognised type becomes Slot.
		type = stringToType(typeString);
		
		// tag
		
		String tagString = attr.getAttribute("tag");
		
		// Integer.valueOf throws NumberFormatException on non-numeric text, so a malformed tag
		// aborts construction.
		if (tagString.equalsIgnoreCase("") == false) { tag = Integer.valueOf(tagString);} 
		else 		 								 { tag = 0;								}
		
		// slot Number
		
		String slotNumberString = attr.getAttribute("slotNumber");
		
		if (slotNumberString.equalsIgnoreCase("") == false) { slotNumber = Integer.valueOf(slotNumberString);} 
		else 		 								 		{ slotNumber = -1;						}
		
		// frame
		
		boolean relativeFrame = true;
		// The cast requires the element's parent node to be an Element. A missing coordType reads
		// as an empty string and keeps the frame relative.
		String coordType = ((Element)attr.getParentNode()).getAttribute("coordType");
		
		if (coordType.equalsIgnoreCase("absolute")) relativeFrame = false;
		
		RectF tempFrame;
		
		// frame 설정.
		
		String frameString = attr.getAttribute("frame");
		String aframeString= attr.getAttribute("aframe");
		
		// Priority is aframe, then frame, then center plus size; if none is given, the element
		// covers the whole layout.
		if (aframeString.equalsIgnoreCase("") == false) {
			
			tempFrame = stringToRectF(aframeString);
			
		} else if (frameString.equalsIgnoreCase("") == false) {
	
			tempFrame = stringToRectF(frameString);
			
		} else { 
			
			// center & size 설정.
			
			String centerString = attr.getAttribute("center");
			String sizeString = attr.getAttribute("size");
			
			if (centerString != null && sizeString != null
					&& centerString.equalsIgnoreCase("") == false && sizeString.equalsIgnoreCase("") == false) {
				
				
				// Example: center {0.5,0.5} with size {0.4,0.2} gives x = 0.3 and y = 0.4, so the
				// rect is (0.3, 0.4, 0.7, 0.6).
				PointF center = stringToPointF(centerString);
				Size<Float> size   = stringToSize(sizeString);
				
				float x = center.x - size.width	 / 2;
				float y = center.y - size.height	/ 2;
				
				tempFrame = new RectF(x, y, x + size.width, y + size.height);
				
			} else {
				
				tempFrame = new RectF(0, 0, 1, 1);
			}
			
		}
		
		// frame 저장.
		
		if (relativeFrame) {
			
			frame = tempFrame;
			
		} else {
			
			String baseSizeString = ((Element)attr.getParentNode()).getAttribute("baseSize");
			Size<Float> baseSize  = stringToSize(baseSizeString);
			
			// Example: baseSize {640,960} and frame {64,96,320,480} give tempFrame (64, 96, 384,
			// 576), which normalises to (0.1, 0.1, 0.6, 0.6).
			frame = new RectF(tempFrame.left / baseSize.width, tempFrame.top / baseSize.height, tempFrame.right / baseSize.width, tempFrame.bottom / baseSize.height);
		}
		
		// degree
		
		String degreeString = attr.getAttribute("degree");
		
		if (degreeString.equalsIgnoreCase("") == false) {degree = Float.valueOf(degreeString);} 
		else { degree = 0;}
		
		// masking type
		
		String pathString = attr.getAttribute("path");
		
		ArrayList<String> pathComponent = new ArrayList<String>();
		
		if (pathString.equalsIgnoreCase("") == false) {
		
			// Spaces are stripped and the text is split on '-'. Both halves are read, so a value
			// without a '-' throws ArrayIndexOutOfBoundsException.
			String[] temp = pathString.replaceAll(" ", "").split("-");
			
			pathComponent.add(temp[0]);
			pathComponent.add(temp[1]);
			
		} else {
			
			pathComponent.add("shape");
			pathComponent.add("rectangle");
			
		}
		
		
		// The masking type is assigned inside the condition. Any first word other than "file"
		// yields Shape.
		if ((maskingType = maskingTypeWithString(pathComponent.get(0))) == MaskingType.File){
		
			StringBuilder build = new StringBuilder(pathComponent.get(1));
			build.insert(0, "magazine_path/");
			build.append(".svg");
			
			// Example: "file-star" becomes "magazine_path/star.svg", which pathWithFrame hands to
			// the SVG parser.
			maskingPathSource = build.toString();
			
		} else {
			
			maskingPathSource = pathComponent.get(1);
		}
		
		// source
		
		String sourceString = attr.getAttribute("source");
		
		// Without a source attribute, source stays null, which sourceImage checks before loading.
		if (sourceString.equalsIgnoreCase("") == false) {
			
			source = sourceString;

		}
		
		// backgroundColor

		String bgcolorString = attr.getAttribute("backgroundColor");
		
		if (bgcolorString.equalsIgnoreCase("") == false) {
			
			backgroundColor = colorWithString(bgcolorString);
			
		} else {
			
			// Default background: transparent for Slot and Image, white for Shape.
			switch (type) {
			case Slot:
				backgroundColor = Color.TRANSPARENT;
				break;
			case Image:
				backgroundColor = Color.TRANSPARENT;
				break;
			case Shape:
				backgroundColor = Color.WHITE;
			default:
				break;
			}

		}
		

		// Zoom-in colour defaults differ from the background defaults: white for Slot, transparent
		// for Image and Shape.
		String bgcolorForZoomInString = attr.getAttribute("bgColorForZoomIn");
		
		if (bgcolorForZoomInString.equalsIgnoreCase("") == false) {
			
			bgColorForZoomIn = colorWithString(bgcolorForZoomInString);
			
		} else {
			
			switch (type) {
			case Slot:
				bgColorForZoomIn = Color.WHITE;
				break;
			case Image:
				bgColorForZoomIn = Color.TRANSPARENT;
				break;
			case Shape:
				bgColorForZoomIn = Color.TRANSPARENT;
			default:
				break;
			}

		}

		// drawBackground

		String drawBackgroundString = attr.getAttribute("drawBackground");
		
		if (drawBackgroundString.equalsIgnoreCase("") == false) {
			
			// Boolean.valueOf yields true only for "true" in any case; any other text yields
			// false.
			drawBackground = Boolean.valueOf(drawBackgroundString);
			
		} else {
			
			drawBackground = false;
		}
		
		// animateAppear

		String animateAppearString = attr.getAttribute("animateAppear");
		
		if (animateAppearString.equalsIgnoreCase("") == false) {
			
			animateAppear = Boolean.valueOf(animateAppearString);
			
		} else {
			
			// animateAppear and both pixel-correction flags default to true, unlike
			// drawBackground.
			animateAppear = true;
		}
		
		// useViewPXCorrection

		String useViewPXCorrectionString = attr.getAttribute("useViewPXCorrection");
		
		if (useViewPXCorrectionString.equalsIgnoreCase("") == false) {
			
			useViewPXCorrection = Boolean.valueOf(useViewPXCorrectionString);
			
		} else {
			
			useViewPXCorrection = true;
		}
		
		// useSavePXCorrection

		String useSavePXCorrectionString = attr.getAttribute("useSavePXCorrection");
		
		if (useSavePXCorrectionString.equalsIgnoreCase("") == false) {
			
			useSavePXCorrection = Boolean.valueOf(useSavePXCorrectionString);
			
		} else {
			
			useSavePXCorrection = true;
		}
		
	}
	
	/**
	 * The strings and the SmartPath are duplicated. frame is the same RectF instance, so mutating
	 * it in one element changes the other.
	 */
	public MagazineElement (MagazineElement origin) {

		type = origin.getType();
		
		tag = origin.getTag();
		slotNumber = origin.getSlotNumber();

		isViewMade = origin.isViewMade();
		
		frame = origin.getFrame();
		
		degree = origin.getDegree();
		
		maskingType = origin.getMaskingType();

		if (origin.getMaskingPathSource() != null) maskingPathSource = new String(origin.getMaskingPathSource());
		if (origin.getMaskingPath() != null) maskingPath = new SmartPath(origin.getMaskingPath());
		
		if (origin.getSource() != null) source = new String(origin.getSource());
		
		backgroundColor = origin.getBackgroundColor();
		bgColorForZoomIn = origin.getBGColorForZoomIn();
		drawBackground = origin.isDrawBackground();
		animateAppear = origin.isAnimateAppear();
		
		useViewPXCorrection = origin.useViewPXCorrection();
		useSavePXCorrection = origin.useSavePXCorrection();
	}
	
	/**
	 * Shape masks are built fresh from the frame on each call. File masks are parsed from the SVG
	 * asset, cached in maskingPath, then copied and fitted into the frame. An unknown shape name
	 * gives null.
	 */
	public SmartPath pathWithFrame(Context context, RectF frame) {
		
		SmartPath path = null;
		
		if (maskingType == MaskingType.Shape) path =  pathWithShape(maskingPathSource, frame);
		else if (maskingType == MaskingType.File){
			
			if (maskingPathSource != null) {
				
				// The SVG is re-parsed on every call. Relative points are resolved and curves
				// flattened before the path is fitted.
				maskingPath = pathWithFileName(context, maskingPathSource);
				
				maskingPath.removeRelativePoint();
				maskingPath.flatten();
				
			}

			// Fitting a copy leaves the cached maskingPath unscaled, so it can be fitted to a
			// different frame on the next call.
			path = new SmartPath(maskingPath).fillInRect(frame);
		}
		
		return path;
	}
	
	public Drawable sourceImage(Context context) {
		
		if (source == null) {

			return null;
			
		} else {

			// The drawable is looked up by its resource name in the app's own package.
			int resID = context.getResources().getIdentifier(this.source, "drawable", context.getPackageName());
			
			BitmapFactory.Options options = new BitmapFactory.Options();
		    // inScaled = false decodes at the file's pixel size, without density scaling.
		    options.inScaled = false;
			
			Bitmap fromFile =  BitmapFactory.decodeResource(context.getResources(), resID, options); 
			// The decode is passed to JBImage.resizeByRatio with ratio 0.5, and the full-size
			// decode is recycled afterwards.
			Bitmap src = JBImage.resizeByRatio(fromFile, 0.5f);
			
			fromFile.recycle();
			
			return new BitmapDrawable(context.getResources(), src); 	

		}
		
	}
	
	public Bitmap sourceImageBitmap(Context context) {
	
		return sourceImageBitmap(context, false);
		
	}
	
	/**
	 * Returns the full-size decode, without the resize that sourceImage applies.
	 */
	public Bitmap sourceImageBitmap(Context context, boolean forThumbnail) {
		
		int resID = context.getResources().getIdentifier(this.source, "drawable", context.getPackageName());
		
		BitmapFactory.Options options = new BitmapFactory.Options();
	    options.inScaled = false;
		
	    return BitmapFactory.decodeResource(context.getResources(), resID, options);
	}
	
	private final static MaskingType maskingTypeWithString(String string) {
		
		if 		(string.equalsIgnoreCase("shape")) return MaskingType.Shape;
		else if (string.equalsIgnoreCase("file"))  return MaskingType.File;
		else 									   return MaskingType.Shape;
		
	}
	
	private final static SmartPath pathWithShape(String shape, RectF frame) {
		
		SmartPath path = null;
		
		// Only "rectangle" and "oval" are recognised; any other name returns null.
		if 		(shape.equalsIgnoreCase("rectangle")) {
			
			path = new SmartPath(frame);
			
		} else if (shape.equalsIgnoreCase("oval")) {
			
			SmartPath tempPath = new SmartPath(frame);
			
			// The rounding radius is the larger of the frame's width and height.
			path = tempPath.createRoundedPathWithRadius(Math.max(frame.width(), frame.height()));
			path.flatten();
			
		}
		
		return path;
	}
	
	private final static SmartPath pathWithFileName(Context context, String filename) {
		
		return SVGParser.makeSmartPath(context, filename);
	}
	
	private final static Type stringToType(String string) {
		
		if 		(string.equalsIgnoreCase("Slot")) return Type.Slot;
		else if (string.equalsIgnoreCase("Shape")) return Type.Shape;
		else if (string.equalsIgnoreCase("Image")) return Type.Image;
		else									  return Type.Slot;
	}
	
	/**
	 * Parses "{x,y,w,h}" into left, top, right, bottom. The third and fourth values are added to x
	 * and y. Example: "{0.1,0.2,0.5,0.3}" gives (0.1, 0.2, 0.6, 0.5).
	 */
	private final static RectF stringToRectF(String string) {
		
		String[] sep = string.replace('{', ' ')
                         .replace('}', ' ')
                         .replaceAll(" ", "")
                         .split(",");

		float x = Float.valueOf(sep[0]);
		float y = Float.valueOf(sep[1]);
		
		float width  = x + Float.valueOf(sep[2]);
		float height = y + Float.valueOf(sep[3]);
		
		return new RectF(x, y, width, height);
	}
	
	private final static PointF stringToPointF(String string) {
		
		String[] sep = string.replace('{', ' ')
                         .replace('}', ' ')
                         .replaceAll(" ", "")
                         .split(",");

		float x = Float.valueOf(sep[0]);
		float y = Float.valueOf(sep[1]);
		
		return new PointF(x, y);
	}
	
	private final static Size<Float> stringToSize(String string) {
		
		String[] sep = string.replace('{', ' ')
                            .replace('}', ' ')
                            .replaceAll(" ", "")
                            .split(",");

		float width  = Float.valueOf(sep[0]);
		float height = Float.valueOf(sep[1]);
		
		return new Size<Float>(width, height);
	}
	
	/**
	 * Accepts "white", "black", "red", "colorWithRGB-r-g-b" with integer channels, and
	 * "colorWithWhite-w-a" with 0..1 floats. Anything else returns 0.
	 */
	private final static int colorWithString(String string) {
		
		String[] sep = string.replaceAll(" ", "")
                            .split("-");
		
		int color = 0;
		
		if (sep[0].equalsIgnoreCase("white")) {
			
			color = Color.WHITE;
			
		} else if (sep[0].equalsIgnoreCase("black")) {

			color = Color.BLACK;
			
		} else if (sep[0].equalsIgnoreCase("red")) {

			color = Color.RED;
			
		} else if (sep[0].equalsIgnoreCase("colorWithRGB")) {

			color = Color.argb(255, 
							   Integer.valueOf(sep[1]),
							   Integer.valueOf(sep[2]), 
							   Integer.valueOf(sep[3]));
			
		} else if (sep[0].equalsIgnoreCase("colorWithWhite")) {
			
			// Example: "colorWithWhite-0.5-1" gives alpha 255 and each channel (int)(127.5) = 127,
			// a mid grey.
			color = Color.argb((int)(Float.valueOf(sep[2]) * 255),
							   (int)(Float.valueOf(sep[1]) * 255), 
							   (int)(Float.valueOf(sep[1]) * 255), 
							   (int)(Float.valueOf(sep[1]) * 255));
			
		}
		
		return color;
		
	}

}
