/*
 * Holds one collage layout's settings: slot geometry, background, border, shadow and outside
 * clipping. A layout is built either by parsing one layout XML element or by deep-copying another
 * Layout. Both constructors first set the static SmartPath.flattenPrecision from the layout's own
 * precision, or 0.55 when that is zero, before any path is built. That value is global and is
 * changed by every construction. Each layout type then fills only its own fields: points, polygons
 * and pivots for Polygon, Curve and Stack; a path and rect for Shape; elements and attachments for
 * Magazine. Static helpers map a shadow strength to a drawing strength, blur radius and offset.
 */
package com.privodex.Moldiv.Layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Log;

import com.privodex.Moldiv.JNICanvas;
import com.privodex.Moldiv.Layout.Pivot.Pivot;
import com.privodex.Util.BitmapResourceManager;
import com.privodex.Util.Path.SmartPath;
import com.larvalabs.svgandroid.SVGParser;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Layout {
	public static final float MAX_MARGIN = 0.15f;
	public static final float MAX_SPACING = 0.1f;
	  

  	/**
  	 * stringToLayoutType matches these names case-insensitively and falls back to Polygon. Both
  	 * constructors fill type-specific data for Polygon, Shape, Curve, Stack and Magazine only, so
  	 * Collage, Stitch and Circle layouts carry just the common fields.
  	 */
  	public static enum LayoutType { Polygon, Shape, Collage, Stitch, Curve, Circle, Stack, Magazine };
  	public static enum LayoutCategory { Basic, Premium };
  	public static enum LayoutBGType { Color, Pattern, Image };
  	/**
  	 * Round makes isCircular true. Round and Shape both make isOutsideClipped true, and for either
  	 * one the copy constructor copies outsideClippingPath.
  	 */
  	public static enum OutsideClippingType { None, Round, Shape };
  	/**
  	 * Parsed from "left-top" and "right-top"; any other text gives Center, which is also the field
  	 * default.
  	 */
  	public static enum ShapeArrangeType { TopLeft, Center, TopRight };
  	
  	// common layout information
  	private LayoutCategory category;
  	/**
  	 * Stays -1 until set; the XML constructor reads it from the required "num" attribute, and
  	 * getFlurryName embeds it.
  	 */
  	private int number = -1;
  	private String name = null;
  	private LayoutType type;    // 1:Polygon, 2:Shape
  	/**
  	 * The XML constructor takes this from "numberOfSlots" when present, else 2 for Shape and 9 for
  	 * Collage or Stitch; other types keep 0. A Shape with singleSlot="true" is forced to 1
  	 * afterwards.
  	 */
  	private int numberOfSlots;
  	private LayoutBGType backgroundType = LayoutBGType.Color;
  	/**
  	 * Its meaning depends on backgroundType. The XML constructor stores a color as the decimal
  	 * string of an int, so white 0xFFFFFFFF becomes "-1". A Bitmap stored here is owned by this
  	 * layout and is recycled when replaced.
  	 */
  	private Object backgroundInfo = null;
  	private int backgroundNumber = -1;
  	private String backgroundDetail = null;
  	
  	/**
  	 * For Magazine layouts both constructors overwrite this with magazineRatio, so code reading
  	 * only getRatio sees the magazine's proportions.
  	 */
  	private float ratio;
  	private float roundness;
  	private float borderSpacing;
  	private float borderMargin;
  	private float shadowStrength;
  	
  	/**
  	 * List of points read as "x,y/x,y"; when the attribute is absent, Shape layouts get the two
  	 * points (0.5,0.5) and (0.5,0.15) and other types keep null.
  	 */
  	private ArrayList<PointF> centerException = null;
  	private OutsideClippingType outsideClipType;
  	/**
  	 * Set from XML only when the clip type is Round or Shape and "outsidePath" is non-empty; the
  	 * path is made absolute and flattened before being stored.
  	 */
  	private SmartPath outsideClippingPath = null;
  	private boolean isThumbnailReversed = false;
  	/**
  	 * Zero means unset; both constructors then fall back to a global flatten precision of 0.55.
  	 */
  	private float pathFlattenPrecision = 0.0f;
  	
  	// specific layout information
  	private int numberOfVariations = 0;
  	private int slotVariationLevel = 0;
  	/**
  	 * Shared by Polygon, Curve and Stack layouts; each stays null when its attribute is missing
  	 * from the XML.
  	 */
  	private ArrayList<PointF> points = null;
  	private ArrayList<Polygon> polygons = null;
  	private ArrayList<Pivot> pivots = null;
  	/**
  	 * Only Polygon layouts read or copy angles.
  	 */
  	private ArrayList<Float> angles = null;
  	private SmartPath shapePath = null;
  	private RectF shapeRect = null;
  	private ShapeArrangeType shapeArrangeType = ShapeArrangeType.Center;
  	private boolean isSingleSlot = false;
  	/**
  	 * One list of integers per group, parsed from "a,b/c,d" for Curve layouts only.
  	 */
  	private ArrayList<ArrayList<Integer>> roundingPoint = null;
  	
  	// magazine information
  	private String magazineFlurry = null;
  	/**
  	 * Parsed from the "w:h" ratio attribute as the second number divided by the first; defaults to
  	 * 1.
  	 */
  	private float magazineRatio = 1.0f;
  	/**
  	 * Both magazine lists are always allocated, possibly empty, for Magazine layouts and stay null
  	 * for every other type.
  	 */
  	private ArrayList<MagazineElement> magazineElements = null;
  	private ArrayList<MagazineAttachment> magazineAttachments = null;

    public Layout() {
    }

    // for deep copy
    public Layout(Layout layout) {
      // The global SmartPath.flattenPrecision is set before any path is copied below. This affects
      // every SmartPath, not just this layout.
      this.setPathFlattenPrecision(layout.getPathFlattenPrecision());
      if (layout.getPathFlattenPrecision() != 0.0f) {
          SmartPath.flattenPrecision = layout.getPathFlattenPrecision();
      } else {
          SmartPath.flattenPrecision = 0.55f;
      }
        
      this.setCategory(layout.getCategory());
      this.setNumber(layout.getNumber());
      this.setName(layout.getName());
      this.setType(layout.getType());
      this.setNumberOfSlots(layout.getNumberOfSlots());
      this.setOutsideClipType(layout.getOutsideClipType());
      // This reads this.outsideClipType, which was just set. The source must hold a non-null path
      // whenever its clip type is not None.
      if(outsideClipType != OutsideClippingType.None) this.setOutsideClippingPath(new SmartPath(layout.getOutsideClippingPath()));
      this.setThumbnailReversed(layout.isThumbnailReversed());
      // This object starts at the Color default, so copying an Image-type source does not trigger
      // the native clear in setBackgroundType.
      this.setBackgroundType(layout.getBackgroundType());
      // A Bitmap background is copied, since setBackgroundInfo recycles the Bitmap it replaces.
      // Other background objects are shared by reference.
      Object bg = layout.getBackgroundInfo();
      if (bg instanceof Bitmap) bg = ((Bitmap) bg).copy(((Bitmap) bg).getConfig(), ((Bitmap) bg).isMutable());
      // This object holds no background yet, so setBackgroundInfo has nothing to recycle here.
      this.setBackgroundInfo(bg);
      this.setRatio(layout.getRatio());
      this.setRoundness(layout.getRoundness());
      this.setBorderSpacing(layout.getBorderSpacing());
      this.setBorderMargin(layout.getBorderMargin());
      this.setShadowStrength(layout.getShadowStrength());
      // Points are copied one by one so that editing this copy leaves the source's PointF objects
      // unchanged.
      if (layout.getCenterException() != null) {
          ArrayList<PointF> ce = new ArrayList<PointF>();
          for (PointF point : layout.getCenterException()) {
              ce.add(new PointF(point.x, point.y));
            }
          this.setCenterException(ce);
        }
        
      this.setNumberOfVariations(layout.getNumberOfVariations());
      
      // Switches on the type just copied; a source with a null type makes this switch throw
      // NullPointerException.
      switch (type) {
        case Polygon:
            // Polygon sources must have non-null points and polygons; pivots and angles are
            // optional and are copied only when present.
            ArrayList<PointF> ps = new ArrayList<PointF>();
            for (PointF point : layout.getPoints()) {
                ps.add(new PointF(point.x, point.y));
              }
            this.setPoints(ps);
            
            ArrayList<Polygon> polys = new ArrayList<Polygon>();
            for (Polygon poly : layout.getPolygons()) {
                polys.add(new Polygon(poly));
              }
            this.setPolygons(polys);
            
            if (layout.getPivots() != null) {
                ArrayList<Pivot> pvs = new ArrayList<Pivot>();
                for (Pivot pv : layout.getPivots()) {
                    pvs.add(new Pivot(pv));
                  }
                this.setPivots(pvs);
            }
            
            if (layout.getAngles() != null) {
                ArrayList<Float> as = new ArrayList<Float>();
                for (Float angle : layout.getAngles()) {
                    as.add(angle.floatValue());
                  }
                this.setAngles(as);
            }
            
            break;
          
        case Shape:
            // The path and rect are rebuilt as new objects so later changes to one layout's shape
            // do not reach the other.
            this.setShapePath(new SmartPath(layout.getShapePath()));
            this.setShapeRect(new RectF(layout.getShapeRect()));
            this.setShapeArrangeType(layout.getShapeArrangeType());
            this.setIsSingleSlot(layout.getIsSingleSlot());
            break;

        case Curve:
            ArrayList<PointF> ps2 = new ArrayList<PointF>();
            for (PointF point : layout.getPoints()) {
                ps2.add(new PointF(point.x, point.y));
            }
            this.setPoints(ps2);
            
            ArrayList<Polygon> polys2 = new ArrayList<Polygon>();
            for (Polygon poly : layout.getPolygons()) {
                polys2.add(new Polygon(poly));
            }
            this.setPolygons(polys2);
            
            if (layout.getPivots() != null) {
	            ArrayList<Pivot> pvs2 = new ArrayList<Pivot>();
	            for (Pivot pv : layout.getPivots()) {
	                pvs2.add(new Pivot(pv));
	              }
	            this.setPivots(pvs2);
            }

            
            // Each inner list is rebuilt, while the immutable Integer values are reused as they
            // are.
            if (layout.getRoundingPoint() != null) {
                ArrayList<ArrayList<Integer>> rp = new ArrayList<ArrayList<Integer>>();
                for (ArrayList<Integer> oldRP : layout.getRoundingPoint()) {
                    ArrayList<Integer> rps = new ArrayList<Integer>();
                    for (Integer point : oldRP) {
                        rps.add(point);
                      }
                    rp.add(rps);
                  }
                this.setRoundingPoint(rp);
              }
            break;
          
        case Stack:
          ArrayList<PointF> ps3 = new ArrayList<PointF>();
          for (PointF point : layout.getPoints()) {
              ps3.add(new PointF(point.x, point.y));
            }
          this.setPoints(ps3);
          
          ArrayList<Polygon> polys3 = new ArrayList<Polygon>();
          for (Polygon poly : layout.getPolygons()) {
              polys3.add(new Polygon(poly));
            }
          this.setPolygons(polys3);
          
          if (layout.getPivots() != null) {
              ArrayList<Pivot> pvs3 = new ArrayList<Pivot>();
              for (Pivot pv : layout.getPivots()) {
                  pvs3.add(new Pivot(pv));
                }
              this.setPivots(pvs3);
          }
          break;
          
        case Magazine:
          // The flurry String is immutable and is shared. The ratio is mirrored into the common
          // ratio field, as in the XML constructor. The source's element and attachment lists must
          // be non-null.
          this.magazineFlurry = layout.getMagazineFlurry();
          this.magazineRatio = layout.getMagazineRatio();
          setRatio(magazineRatio);
          
          this.magazineElements = new ArrayList<MagazineElement>();
          for (MagazineElement element : layout.getMagazineElements()) {
              MagazineElement mElement = new MagazineElement(element);
              this.magazineElements.add(mElement);
            }
          
          this.magazineAttachments = new ArrayList<MagazineAttachment>();
          for (MagazineAttachment attachment : layout.getMagazineAttachments()) {
              MagazineAttachment mAttachment = new MagazineAttachment(attachment);
              this.magazineAttachments.add(mAttachment);
          }
          
          break;
          
        // Collage, Stitch and Circle layouts have no type-specific data to copy.
        default:
          break;
      }
    }
    
    // for init from xml document
    public Layout(Node node) {
        // The node must be an Element. A missing attribute comes back from getAttribute as an
        // empty string, which is why every optional attribute below is tested against "".
        Element element = (Element) node;
        
        String pathFlattenPrecisionString = element.getAttribute("pathFlattenPrecision");
        if(!pathFlattenPrecisionString.equalsIgnoreCase("")) {
            this.setPathFlattenPrecision(Float.valueOf(pathFlattenPrecisionString));
        }
        
        // The precision is set before the outside and shape paths are parsed and flattened further
        // down in this constructor.
        if (getPathFlattenPrecision() != 0.0f) {
            SmartPath.flattenPrecision = getPathFlattenPrecision();
        } else {
            SmartPath.flattenPrecision = 0.55f;
        }
        
        // 1. Category
        this.setCategory((node.getParentNode().getNodeName().equalsIgnoreCase("BasicLayout")) ? LayoutCategory.Basic : LayoutCategory.Premium);
        
        // 2. Number
        String numString = element.getAttribute("num");
        // "num" is required; an empty or non-numeric value makes Integer.valueOf throw
        // NumberFormatException.
        this.setNumber(Integer.valueOf(numString));
        
        // 3. Name
        String typeString = element.getAttribute("type");
        // For example, type "shape" with num "148" gives "shape-148", the exact name the Shape
        // branch checks for.
        this.setName(typeString + "-" + numString);
        
        // 4. Type
        this.setType(stringToLayoutType(typeString));      // 1:Polygon, 2:Shape
        
        // 5. NumberOfSlots
        String numberOfSlotString = element.getAttribute("numberOfSlots");
        // An explicit attribute always wins over the per-type defaults below.
        if(!numberOfSlotString.equalsIgnoreCase("")) {
            this.setNumberOfSlots(Integer.parseInt(numberOfSlotString));
        } else if (type == LayoutType.Shape) {
        	this.setNumberOfSlots(2);
        } else if (type == LayoutType.Collage) {
        	this.setNumberOfSlots(9);
        } else if (type == LayoutType.Stitch) {
        	this.setNumberOfSlots(9);
        }
        
        // center exception
        String centerExceptionString = element.getAttribute("centerException");
        // Format is "x,y/x,y"; each piece needs both coordinates, or the parser throws.
        if(!centerExceptionString.equalsIgnoreCase("")) {
        	this.setCenterException(stringToCenterException(centerExceptionString));
        } else if (type == LayoutType.Shape) {
        	this.centerException = new ArrayList<PointF>();
        	centerException.add(new PointF(0.5f, 0.5f));
        	centerException.add(new PointF(0.5f, 0.15f));
        }
        
        // 6. outside clipping
        String outsideClipTypeString = element.getAttribute("outsideClipping");
        // Unrecognised values map to None, and in that case no outside path is read.
        if (!outsideClipTypeString.equalsIgnoreCase("")) {
            if (outsideClipTypeString.equalsIgnoreCase("round")) {
                this.outsideClipType = OutsideClippingType.Round;
                
            } else if (outsideClipTypeString.equalsIgnoreCase("shape")) {
                this.outsideClipType = OutsideClippingType.Shape;
                
            } else {
                this.outsideClipType = OutsideClippingType.None;
            }
            
            if (outsideClipType != OutsideClippingType.None) {
                String pathString = element.getAttribute("outsidePath");
                // A Round or Shape clip without an "outsidePath" keeps a null path even though
                // isOutsideClipped reports true.
                if (!pathString.equalsIgnoreCase("")) {
                    this.outsideClippingPath = SVGParser.parsePathToSmartPath(pathString);
                    this.outsideClippingPath.removeRelativePoint();
                    this.outsideClippingPath.flatten();
                }
            }
        } else {
            this.outsideClipType = OutsideClippingType.None;
        }
        
        // 6. thumbnail reverse
        String thumbnailReversedString = element.getAttribute("thumbnailReverse");
        if(!thumbnailReversedString.equalsIgnoreCase("")) {
            // Boolean.valueOf gives true only for "true" in any letter case; any other text gives
            // false.
            this.setThumbnailReversed(Boolean.valueOf(thumbnailReversedString));
        } else {
            this.setThumbnailReversed(false);
        }
        
        // 7. Basic Layout Information
        this.setBackgroundType(LayoutBGType.Color);
        // Every parsed layout starts with a white color background, ratio 1 and no roundness,
        // spacing, margin or shadow. Callers adjust these afterwards.
        this.setBackgroundInfo(Integer.toString(0xFFFFFFFF));
        this.setRatio(1f);
        this.setRoundness(0.0f);
        this.setBorderSpacing(0f);
        this.setBorderMargin(0f);
        this.setShadowStrength(0f);
        
        // 8. Number of Variations
        String numberOfVariationsString = element.getAttribute("numberOfVariations");
        // Absent means no variations; a non-numeric value throws NumberFormatException.
        if(!numberOfVariationsString.equalsIgnoreCase("")) {
            this.setNumberOfVariations(Integer.valueOf(numberOfVariationsString));
        } else {
            this.setNumberOfVariations(0);
        }
        
        String pointString;
        String polygonString;
        String pivotString;
        String angleString;
        
        String roundingPointString;
        String magazineFlurryString;
        
        switch (type) {
          case Polygon:
              // Basic Information
              pointString = element.getAttribute("points");
              polygonString = element.getAttribute("polygons");
              pivotString = element.getAttribute("pivots");
              angleString = element.getAttribute("angles");
              
              // Each geometry attribute is optional. A missing one leaves its field null, although
              // the copy constructor and description expect points and polygons to be present for
              // this type.
              if(!pointString.equalsIgnoreCase("")) {
                this.setPoints(stringToPoints(pointString));
              }
              if(!polygonString.equalsIgnoreCase("")) {
                this.setPolygons(stringToPolygons(polygonString));
              }
              if(!pivotString.equalsIgnoreCase("")) {
                this.setPivots(stringToPivots(pivotString));
              }
              if(!angleString.equalsIgnoreCase("")) {
                this.setAngles(stringToAngles(angleString));
              }
              
              break;
            
          case Shape:
              // Basic Information
              String pathString = element.getAttribute("path");
              String rectString = element.getAttribute("rect");
              String arrangeTypeString = element.getAttribute("arrange_type");
              String isSingleSlotString = element.getAttribute("singleSlot");
              
              // The "path" attribute must be non-empty even for shape-148, whose path data is then
              // ignored.
              if(!pathString.equalsIgnoreCase("")) {
                  // shape-148 is built in code as a ring: a 100×100 square rounded with radius 50
                  // forms a circle, and the 25..75 square rounded with radius 25 forms a
                  // concentric circle. The difference of the two, using even-odd fill, leaves a
                  // ring with a 25-unit wall.
                  if (getName().equalsIgnoreCase("shape-148")) {
                      SmartPath outerRoundPath = new SmartPath(new RectF(0, 0, 100, 100));
                      SmartPath innerRoundPath = new SmartPath(new RectF(25, 25, 75, 75));
                      outerRoundPath = outerRoundPath.createRoundedPathWithRadius(50);
                      innerRoundPath = innerRoundPath.createRoundedPathWithRadius(25);
                      outerRoundPath.flatten();
                      innerRoundPath.flatten();
                      
                      SmartPath resultPath = outerRoundPath.createClippedPath(innerRoundPath, SmartPath.PathClipType.Difference, SmartPath.PathFillRule.EvenOdd, SmartPath.PathFillRule.EvenOdd);
                      this.shapePath = resultPath;
                  } else {
                      // Other shapes parse SVG path data, convert relative points to absolute
                      // ones, and flatten using the precision set at the top of this constructor.
                      this.shapePath = SVGParser.parsePathToSmartPath(pathString);
                      this.shapePath.removeRelativePoint();
                      this.shapePath.flatten();
                    }
                }
              if(!rectString.equalsIgnoreCase("")) {
                // Format is "{x,y,w,h}"; for example, "{10,20,30,40}" gives RectF(10, 20, 40, 60).
                this.setShapeRect(stringToRectF(rectString));
              }
              if(!arrangeTypeString.equalsIgnoreCase("")) {
                  this.setShapeArrangeType(stringToShapeArrangeType(arrangeTypeString));
              }
              if(!isSingleSlotString.equalsIgnoreCase("")) {
                  // A single-slot shape overrides any numberOfSlots value read earlier and sets it
                  // to 1.
                  this.setIsSingleSlot(Boolean.valueOf(isSingleSlotString));
                  if (this.isSingleSlot) {
                	  setNumberOfSlots(1);
                  }
              } else {
                  this.setIsSingleSlot(false);
                }

              break;

          case Curve:
              // Basic Information
              pointString = element.getAttribute("points");
              polygonString = element.getAttribute("polygons");
              pivotString = element.getAttribute("pivots");
              roundingPointString = element.getAttribute("roundingPoint");
              
              if(!pointString.equalsIgnoreCase("")) {
                  this.setPoints(stringToPoints(pointString));
              }
              if(!polygonString.equalsIgnoreCase("")) {
                  this.setPolygons(stringToPolygons(polygonString));
              }
              if(!pivotString.equalsIgnoreCase("")) {
                  this.setPivots(stringToPivots(pivotString));
              }
              if(!roundingPointString.equalsIgnoreCase("")) {
                  // Format is "a,b/c,d"; every piece must be an integer.
                  this.setRoundingPoint(stringToRoundingPoint(roundingPointString));
              }
              
                  break;
                
          case Stack:
              // Basic Information
              pointString = element.getAttribute("points");
              polygonString = element.getAttribute("polygons");
              pivotString = element.getAttribute("pivots");
              
              if (!pointString.equalsIgnoreCase("")) {
                  this.setPoints(stringToPoints(pointString));
              }
              if (!polygonString.equalsIgnoreCase("")) {
                  this.setPolygons(stringToPolygons(polygonString));
              }
              if (!pivotString.equalsIgnoreCase("")) {
                  this.setPivots(stringToPivots(pivotString));
              }
              
              break;
              
          case Magazine:
            // Basic Information
            magazineFlurryString = element.getAttribute("flurry");
            if (!magazineFlurryString.equalsIgnoreCase("")) {
                this.magazineFlurry = magazineFlurryString;
            }
            
            String magazineRatioStr = element.getAttribute("ratio");
            if (!magazineRatioStr.equalsIgnoreCase("")) {
                // The value must contain ":"; otherwise split[1] does not exist and this line
                // throws. For example, "3:4" gives 4/3 ≈ 1.333.
                String[] split = magazineRatioStr.split(":");
                this.magazineRatio = Float.valueOf(split[1]) / Float.valueOf(split[0]);
            } else {
                this.magazineRatio = 1.0f;
            }
            setRatio(magazineRatio);
            
            // slotCounter advances for every Slot element, including explicitly numbered ones.
            // Slots A(-1), B(5), C(-1) therefore become 0, 5 and 2. tagCounter advances for every
            // element, so an untagged third element gets tag 12.
            int slotCounter = 0;
            int tagCounter = 10;
            this.magazineElements = new ArrayList<MagazineElement>();
            // getElementsByTagName returns all descendant "element" nodes in document order, not
            // only direct children.
            NodeList elementNodeList = element.getElementsByTagName("element");
            for (int index = 0; index < elementNodeList.getLength(); index++) {
                Node elementNode = elementNodeList.item(index);

                if (elementNode.getNodeType() == Node.ELEMENT_NODE) {
                    MagazineElement mElement = new MagazineElement((Element) elementNode);
                    if (mElement.getType() == MagazineElement.Type.Slot) {
                        
                        // slots without an explicit number are numbered in document order
                        if (mElement.getSlotNumber() == -1) {
                            mElement.setSlotNumber(slotCounter);
                        }
                        
                        slotCounter++;
                    }
                    
                    // elements without a tag get a sequential one starting at 10
                    if (mElement.getTag() == 0) {
                        mElement.setTag(tagCounter);
                    }
                    tagCounter++;
                    
                    this.magazineElements.add(mElement);
                }
            }
            
            this.magazineAttachments = new ArrayList<MagazineAttachment>();
            // Attachments are kept in document order, with no numbering applied.
            NodeList attachmentNodeList = element.getElementsByTagName("attachment");
            for (int index = 0; index < attachmentNodeList.getLength(); index++) {
                Node attachmentNode = attachmentNodeList.item(index);

                if (attachmentNode.getNodeType() == Node.ELEMENT_NODE) {
                    MagazineAttachment mAttachment = new MagazineAttachment((Element) attachmentNode);
                    this.magazineAttachments.add(mAttachment);
                }
            }
            
            break;
              
          default:
            break;
        }
    }

    // Standard Set Methods
    public void setCategory(LayoutCategory category) {
        this.category = category;
    }
    
    public void setNumber(int number) {
        this.number = number;
    }
    
    public void setName(String name) {
        this.name = name;
    }

    public void setType(LayoutType type) {
        this.type = type;
    }
    
    public void setNumberOfSlots(int numberOfSlots) {
        this.numberOfSlots = numberOfSlots;
    }
    
    public void setBackgroundType(LayoutBGType backgroundType) {
        // Leaving the Image type tells the native canvas to drop its photo background. Staying on
        // Image, or moving between Color and Pattern, makes no native call.
        if (this.backgroundType == LayoutBGType.Image && backgroundType != LayoutBGType.Image) {
        	JNICanvas.nativeClearPhotoBGImage();
        }
    	this.backgroundType = backgroundType;
    }
    
    public void setBackgroundInfo(Object backgroundInfo) {
        // Only an object whose class is exactly Bitmap is recycled. The Bitmap passed in must
        // therefore not be the one already stored, and callers must not use the old Bitmap after
        // replacing it.
        if (this.backgroundInfo != null && this.backgroundInfo.getClass() == Bitmap.class) {
            ((Bitmap) this.backgroundInfo).recycle();
        }
        this.backgroundInfo = backgroundInfo;
    }
    
    public void setBackgroundNumber(int backgroundNumber) {
        this.backgroundNumber = backgroundNumber;
    }
    
    public void setBackgroundDetail(String backgroundDetail) {
        this.backgroundDetail = backgroundDetail;
    }
    
    public void setRatio(float ratio) {
        this.ratio = ratio;
    }
    
    public void setRoundness(float roundness) {
        this.roundness = roundness;
    }
    
    public void setBorderSpacing(float borderSpacing) {
        this.borderSpacing = borderSpacing;
    }
    
    public void setBorderMargin(float borderMargin) {
        this.borderMargin = borderMargin;
    }
    
    public void setShadowStrength(float shadowStrength) {
        this.shadowStrength = shadowStrength;
    }
    
    public void setCenterException(ArrayList<PointF> centerException) {
        this.centerException = centerException;
    }
    
    public void setOutsideClipType(OutsideClippingType clipType) {
        this.outsideClipType = clipType;
    }
            
    public void setOutsideClippingPath(SmartPath outsideClippingPath) {
        this.outsideClippingPath = outsideClippingPath;
    }
    
    public void setThumbnailReversed(boolean thumbnailReversed) {
        this.isThumbnailReversed = thumbnailReversed;
    }
    
    public void setPathFlattenPrecision(float pathFlattenPrecision) {
        this.pathFlattenPrecision = pathFlattenPrecision;
    }
            
    public void setNumberOfVariations(int numberOfVariations) {
        this.numberOfVariations = numberOfVariations;
    }
            
    /**
     * The list itself is stored, not a copy, so later changes by the caller show through. The
     * other list setters behave the same way.
     */
    public void setPoints(ArrayList<PointF> points) {
        this.points = points;
    }
    
    public void setPolygons(ArrayList<Polygon> polygons) {
    	this.polygons = polygons;
    }
    
    public void setPivots(ArrayList<Pivot> pivots) {
        this.pivots = pivots;
    }
    
    public void setAngles(ArrayList<Float> angles) {
        this.angles = angles;
    }
    
    public void setShapePath(SmartPath shapePath) {
        this.shapePath = shapePath;
    }
    
    public void setShapeRect(RectF shapeRect) {
        this.shapeRect = shapeRect;
    }
    
    public void setShapeArrangeType(ShapeArrangeType shapeArrangeType) {
        this.shapeArrangeType = shapeArrangeType;
    }
    
    public void setIsSingleSlot(boolean singleSlot) {
        this.isSingleSlot = singleSlot;
    }
    
    public void setRoundingPoint(ArrayList<ArrayList<Integer>> roundingPoint) {
        this.roundingPoint = roundingPoint;
    }

    // Standard Get Methods
    public LayoutCategory getCategory() {
        return this.category;
    }

    public int getNumber() {
        return this.number;
    }
    
    public String getName() {
        return this.name;
    }
    
    public LayoutType getType() {
        return this.type;
    }
    
    public int getNumberOfSlots() {
        return this.numberOfSlots;
    }
    
    public LayoutBGType getBackgroundType() {
        return this.backgroundType;
    }
    
    /**
     * Returns the stored object itself. A Bitmap obtained here is recycled by the next
     * setBackgroundInfo call.
     */
    public Object getBackgroundInfo() {
        return this.backgroundInfo;
    }
    
    public int getBackgroundNumber() {
        return this.backgroundNumber;
    }
    
    public String getBackgroundDetail() {
        return this.backgroundDetail;
    }
    
    public float getRatio() {
        return this.ratio;
    }
    
    public float getRoundness() {
        return this.roundness;
    }
    
    public float getBorderSpacing() {
        return this.borderSpacing;
    }
    
    public float getBorderMargin() {
        return this.borderMargin;
    }
    
    public float getShadowStrength() {
        return this.shadowStrength;
    }
    
    public ArrayList<PointF> getCenterException() {
        return this.centerException;
    }
    
    public boolean isOutsideClipped() {
    	// True for both Round and Shape clipping.
    	return this.outsideClipType != OutsideClippingType.None;
    }
    
    public OutsideClippingType getOutsideClipType() {
        return this.outsideClipType;
    }
    
    public SmartPath getOutsideClippingPath() {
        return this.outsideClippingPath;
    }
    
    public boolean isThumbnailReversed() {
        return this.isThumbnailReversed;
    }
    
    public float getPathFlattenPrecision() {
        return this.pathFlattenPrecision;
    }
    
    public int getSlotVariationLevel() {
        return slotVariationLevel;
    }
    
    // A round outside clip makes the layout circular.
    public boolean isCircular() {
        return outsideClipType == OutsideClippingType.Round;
    }
    
    public int getNumberOfVariations() {
        return this.numberOfVariations;
    }
    
    public ArrayList<PointF> getPoints() {
        return this.points;
    }
    
    public ArrayList<Polygon> getPolygons() {
        return this.polygons;
    }
    
    /**
     * Returns the live list, or null when none was parsed or copied.
     */
    public ArrayList<Pivot> getPivots() {
        return this.pivots;
    }
    
    public ArrayList<Float> getAngles() {
        return this.angles;
    }
    
    public SmartPath getShapePath() {
        return this.shapePath;
    }
    
    public RectF getShapeRect() {
        return this.shapeRect;
    }
    
    public ShapeArrangeType getShapeArrangeType() {
        return this.shapeArrangeType;
    }
    
    public boolean getIsSingleSlot() {
        return this.isSingleSlot;
    }
    
    public ArrayList<ArrayList<Integer>> getRoundingPoint() {
        return this.roundingPoint;
    }
    
    public String getMagazineFlurry() {
        return this.magazineFlurry;
    }
    
    public float getMagazineRatio() {
        return this.magazineRatio;
    }
    
    public ArrayList<MagazineElement> getMagazineElements() {
        return this.magazineElements;
    }
    
    public ArrayList<MagazineAttachment> getMagazineAttachments() {
        return this.magazineAttachments;
    }
    
    // functions with special meaning
    public String getFlurryName() {
        // Magazine layouts combine flurry and number; for example, flurry "abc" with number 3
        // gives "magazine_abc_3". Other types return the name, such as "shape-148".
        if (this.type == LayoutType.Magazine) {
            return String.format("magazine_%s_%d", this.magazineFlurry, this.number);
        } else {
            return this.name;
        }
    }
    
    // inspection method
    public String description() {
        // Builds a multi-line text dump of the common fields. Only Polygon and Stack add geometry,
        // and their points, polygons and pivots (plus angles for Polygon) must be non-null.
        String desc = new String();
        
        desc = desc + "Category: " + ((category == LayoutCategory.Basic) ? "Basic" : "Premium") + "\n";
        desc = desc + "Name: " + name + "\n";
        
        String typeString = null;
        switch (type) {
        case Polygon:
            typeString = "Polygon";
            break;
            
        case Shape:
            typeString = "Shape";
            break;
            
        case Collage:
            typeString = "Collage";
            break;
            
        case Stitch:
            typeString = "Stitch";
            break;

        case Curve:
            typeString = "Curve";
            break;
            
        case Circle:
            typeString = "Circle";
            break;
            
        case Stack:
            typeString = "Stack";
            break;
            
        default:
            break;
        }
        desc = desc + "Type: " + typeString + "\n";
        desc = desc + "NumberOfSlots: " + numberOfSlots + "\n";
        
        String bgString = null;

        switch (backgroundType) {
	        case Color:
	        	bgString = "Color";
	        	break;
	        	
	        case Pattern:
	        	bgString = "Patttern";
	        	break;
	        	
	        case Image:
	        	bgString = "Image";
	        	break;
	        	
	        default:
	        	break;
        }
        
        desc = desc + "Background: " + bgString + " / " + backgroundInfo + "\n";
        desc = desc + "Ratio: " + ratio + "\n";
        desc = desc + "setRoundness: " + roundness + "\n";
        desc = desc + "BorderSpacing: " + borderSpacing + "\n";
        desc = desc + "BorderMargin: " + borderMargin + "\n";
        desc = desc + "ShadowStrength: " + shadowStrength + "\n";
        
        // Add Specific Information
        switch (type) {
        case Polygon:
            desc = desc + "Points: " + points.toString() + "\n";
            desc = desc + "Polygons: " + polygons.toString() + "\n";
            desc = desc + "Pivots: " + pivots.toString() + "\n";
            desc = desc + "Angles: " + angles.toString() + "\n";
            break;
            
        case Stack:
            desc = desc + "Points: " + points.toString() + "\n";
            desc = desc + "Polygons: " + polygons.toString() + "\n";
            desc = desc + "Pivots: " + pivots.toString() + "\n";
            break;
            
        case Shape:
            break;

        default:
        	break;
        }
        
        return desc;
    }
    
    private final static LayoutType stringToLayoutType(String text) {
        // Comparison ignores case; empty or unknown text yields Polygon.
        return ((text.equalsIgnoreCase("polygon")) ? LayoutType.Polygon : ((text.equalsIgnoreCase("shape")) ? LayoutType.Shape : ((text.equalsIgnoreCase("collage")) ? LayoutType.Collage : ((text.equalsIgnoreCase("stitch")) ? LayoutType.Stitch : ((text.equalsIgnoreCase("curve")) ? LayoutType.Curve : ((text.equalsIgnoreCase("circle")) ? LayoutType.Circle : ((text.equalsIgnoreCase("stack")) ? LayoutType.Stack : ((text.equalsIgnoreCase("magazine")) ? LayoutType.Magazine : LayoutType.Polygon))))))));
    }
    
    // Converting Functions
    private final static ArrayList<PointF> stringToPoints(String text) {
        ArrayList<PointF> ps = new ArrayList<PointF>();
        // Spaces are removed, pairs are comma-separated, and each pair is "x:y". For example,
        // "0:0, 1:0.5" gives (0,0) and (1,0.5). Callers skip empty input, which would fail to
        // parse.
        String[] pointStrings = text.replaceAll(" ", "").split(",");
        for (int i = 0; i < pointStrings.length ; i++) {
            String[] pointStr = pointStrings[i].split(":");
            ps.add(new PointF(Float.parseFloat(pointStr[0]), Float.parseFloat(pointStr[1])));
        }
        return ps;
    }

    private final static ArrayList<Polygon> stringToPolygons(String text) {
        ArrayList<Polygon> ps = new ArrayList<Polygon>();
        // Pieces are split on "/" and empty ones are skipped, so doubled or trailing slashes are
        // tolerated. Polygon(String) parses each piece.
        String[] polygonStrings = text.replaceAll(" ", "").split("/");
        for (int i = 0; i < polygonStrings.length ; i++) {
            if (!polygonStrings[i].equalsIgnoreCase("")) {
            	ps.add(new Polygon(polygonStrings[i]));
            }
        }
        return ps;
    }
    
    private final static ArrayList<Pivot> stringToPivots(String text) {
        ArrayList<Pivot> ps = new ArrayList<Pivot>();
        // Uses the same "/" splitting and empty-piece skipping as stringToPolygons, with
        // Pivot(String) parsing each piece.
        String[] pivotStrings = text.replaceAll(" ", "").split("/");
        for (int i = 0; i < pivotStrings.length ; i++) {
            if (!pivotStrings[i].equalsIgnoreCase("")) {
            	ps.add(new Pivot(pivotStrings[i]));
            }
        }
        return ps;
    }
    
    private final static ArrayList<Float> stringToAngles(String text) {
        // Java's split drops trailing empty pieces, so "10/20/" parses. An empty piece in the
        // middle, as in "10//20", makes Float.valueOf throw.
        String[] angleStrings = text.replaceAll(" ", "").split("/");
        ArrayList<Float> as = new ArrayList<Float>();
        for (int i = 0; i < angleStrings.length ; i++) {
        	as.add(Float.valueOf(angleStrings[i]));
        }
        return as;
    }
    
    private final static RectF stringToRectF(String text) {
        // Braces become spaces, and all spaces are then removed before splitting, so "{ 1, 2, 3, 4
        // }" yields four numbers. Width and height are added to left and top.
        String[] rectStrings = text.replace('{', ' ').replace('}', ' ').replaceAll(" ", "").split(",");
        float left = Float.valueOf(rectStrings[0]);
        float top = Float.valueOf(rectStrings[1]);
        float right = left + Float.valueOf(rectStrings[2]);
        float bottom = top + Float.valueOf(rectStrings[3]);
        return new RectF(left, top, right, bottom);
    }
    
    private final static ShapeArrangeType stringToShapeArrangeType(String text) {
    	// Exact matches, ignoring case, on "left-top" and "right-top"; anything else is Center.
    	return (text.compareToIgnoreCase("left-top") == 0) ? ShapeArrangeType.TopLeft : (text.compareToIgnoreCase("right-top") == 0) ? ShapeArrangeType.TopRight : ShapeArrangeType.Center;
    }
    
    private final static ArrayList<ArrayList<Integer>> stringToRoundingPoint(String text) {
        // For example, "0,2/1,3" gives [[0,2],[1,3]], with one inner list per "/" group.
        String[] roundingPointStrings = text.replaceAll(" ", "").split("/");
        ArrayList<ArrayList<Integer>> rp = new ArrayList<ArrayList<Integer>>();
        for(int i = 0; i < roundingPointStrings.length ; i++) {
            ArrayList<Integer> ps = new ArrayList<Integer>();
            String[] rpForSlot = roundingPointStrings[i].replaceAll(" ", "").split(",");
            for(int j = 0; j < rpForSlot.length ; j++) {
                ps.add(Integer.valueOf(rpForSlot[j]));
            }
            rp.add(ps);
        }
        return rp;
    }

    private final static ArrayList<PointF> stringToCenterException(String text) {
        // For example, "0.5,0.5/0.5,0.2" gives two points; each group must contain two
        // comma-separated numbers.
        String[] centerExceptionStrings = text.replaceAll(" ", "").split("/");
        ArrayList<PointF> ce = new ArrayList<PointF>();
        for(int i = 0; i < centerExceptionStrings.length ; i++) {
            String[] ceP = centerExceptionStrings[i].replaceAll(" ", "").split(",");
            PointF p = new PointF(Float.valueOf(ceP[0]), Float.valueOf(ceP[1]));
            ce.add(p);
        }
        return ce;
    }

    public static Bitmap loadBackgroundPattern(Context context, String info) {
        // info is "<Basic|Premium>-<n>". The drawable is resolved by name at run time through
        // getIdentifier.
        String[] infoElements = info.split("-");
        if(infoElements.length != 2) {
            Log.i("LayoutViewController", "<backgroundInfoToResource> infoElements loading failed: not enough elements");
        }
        
        String imageName = null;
        if(infoElements[0].equalsIgnoreCase("Basic")) {
            // For example, "Basic-7" gives "style_p_7".
            imageName = "style_p_" + Integer.parseInt(infoElements[1]);
        } else if(infoElements[0].equalsIgnoreCase("Premium")) {
            // Premium numbers are shifted by 40, so "Premium-3" gives "style_p_43".
            imageName = "style_p_" + (Integer.parseInt(infoElements[1]) + 40);
        }
        
        int resourceID = context.getResources().getIdentifier(imageName, "drawable", context.getPackageName());
        return BitmapResourceManager.loadBitmapNonScale(resourceID);
    }
            
    public static float getShadowStrength(float strength) {
    	float shadowStrength;
    	
        // Zero turns the shadow off. Any value below 0.4, including negatives, gives 0.1. From 0.4
        // the result rises linearly to 1.0 at strength 1; for example, 0.7 gives 0.1 + 0.5 × 0.9 =
        // 0.55.
        if (strength == 0.0f) {
        	shadowStrength = 0.0f;
        } else if (strength < 0.40f) {
        	shadowStrength = 0.1f;
        } else {
            shadowStrength = 0.1f + ((strength - 0.40f) / 0.6f) * 0.9f;
        }
        
        return shadowStrength;
    }
            
    public static int getShadowRadius(float strength, float length) {
    	int radius;
        
    	// Zero strength means no blur. Otherwise the radius is half the length divided by 30 +
    	// 60(1 − strength), truncated to an int. For example, strength 0.5 and length 900 give 450
    	// / 60 = 7.5, so 7.
    	if (strength == 0.0f) {
        	radius = 0;
        } else {
            float f = (1.0f - strength);
            // At strength 1 or above, f is held at 0.01 so the divider stays at 30.6. With length
            // 900 that gives 450 / 30.6 ≈ 14.7, so 14.
            f = (f <= 0.0f) ? 0.01f : f;
            float divider = 30.0f + 60.0f * f;
            radius = (int) (length / 2.0f / (divider));
        }
    	
        return radius;
    }

    public static float getShadowPosition(float strength) {
    	float shadowPosition;
        
        // The offset rises from 1 at strength 0 toward 5 just below 0.2, then falls from 5 at 0.2
        // to 0 at 0.4; for example, 0.3 gives 2.5. From 0.4 upward there is no offset.
        if (strength < 0.2f) {
        	shadowPosition = 1.0f + strength * 20.0f;
        } else if (strength >= 0.2f && strength < 0.4f) {
        	shadowPosition = (0.40f - strength) * 25.0f;
        } else {
        	shadowPosition = 0.0f;
        }
        
        return shadowPosition;
    }

    public static boolean isBasicLayoutType(LayoutType type) {
    	// True for Polygon, Circle, Curve, Shape, Stack and Magazine; false for Collage, Stitch
    	// and null.
    	return (type == LayoutType.Polygon || type == LayoutType.Circle || type == LayoutType.Curve || type == LayoutType.Shape || type == LayoutType.Stack || type == LayoutType.Magazine);
    }
            
}
