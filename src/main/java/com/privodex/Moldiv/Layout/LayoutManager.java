/*
 * Keeps one shared registry of layouts parsed from XML assets and tracks which layout is currently
 * selected. The three parse methods fill layouts, layoutVariations and magazineLayouts, and
 * selection, shuffle and variation calls read those lists, so parsing must come first. Selecting a
 * layout builds a new Layout from a parsed template and sets SmartPath's shared flatten precision.
 * It then either carries background and border settings over from the previous current layout or
 * applies defaults for the template's type. Shuffle helpers filter the parsed lists by slot count,
 * type and category, and applyRandomVariation hands a randomly chosen LayoutVariation to the
 * layout.
 */
package com.privodex.Moldiv.Layout;

import android.content.Context;
import android.graphics.PointF;
import android.test.suitebuilder.annotation.Suppress;
import android.text.format.Time;
import android.util.SparseArray;

import com.privodex.Moldiv.Edit.sub.BgIndexList;
import com.privodex.Moldiv.Layout.Slot.SlotManager;
import com.privodex.Moldiv.Layout.Slot.SlotView;
import com.privodex.Util.BitmapResourceManager;
import com.privodex.Util.Path.SmartPath;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Random;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class LayoutManager {
	
	// singleton class
	private static LayoutManager sharedInstance = null;
	
	/**
	 * Parsed regular layouts in document order; selectLayout treats its number argument as an
	 * index into this list, not as Layout.getNumber().
	 */
	private ArrayList<Layout> layouts = null;
	/**
	 * Variations grouped by the layoutNumber XML attribute; applyRandomVariation looks them up
	 * with Layout.getNumber().
	 */
	private SparseArray<ArrayList<LayoutVariation>> layoutVariations = null;
	
	/**
	 * Looked up by Layout.getNumber() through a linear search, not by list index.
	 */
	private ArrayList<Layout> magazineLayouts = null;

	private Layout currentLayout = null;
	/**
	 * Index passed to the last selectLayout call, or -1 after reset.
	 */
	private int currentLayoutNumber = -1;
	
	/**
	 * Set by selectMagazineLayout, which leaves currentLayoutNumber untouched, so both numbers can
	 * be non-negative at once; selectLayout sets it back to -1.
	 */
	private int currentMagazineLayoutNumber = -1;
	
	/**
	 * Only stored, returned and cleared by reset() here.
	 */
	private int cachedLayoutNumber = -1;
	/**
	 * Not cleared by reset(), so it survives a reset.
	 */
	private int resetTargetLayoutNumber = -1;
	
	/**
	 * Basic drops Premium-category layouts, Premium keeps only them, and ALL applies no category
	 * filter.
	 */
	public enum LayoutShuffleType {
		Basic,
		Premium,
		ALL,
	}
	
	@Suppress
	public static LayoutManager sharedInstance() {
		// The first call creates the instance and every later call returns the same object, so its
		// state is shared by all callers.
		if (sharedInstance == null) {
			sharedInstance = new LayoutManager();
		}
		return sharedInstance;
	}
	
	private LayoutManager() {
		
	}
	
	// -------------- getter and setter ---------------
	public int getCurrentLayoutNumber() {
		return currentLayoutNumber;
	}
	
	public int getCurrentMagazineLayoutNumber() {
		return currentMagazineLayoutNumber;
	}
	
	public void setCachedLayoutNumber(int cachedLayoutNumber) {
		this.cachedLayoutNumber = cachedLayoutNumber;
	}
	
	public int getCachedLayoutNumber() {
		return cachedLayoutNumber;
	}

	public int getResetTargetLayoutNumber() {
		return resetTargetLayoutNumber;		
	}
	
	public void setCurrentLayoutAsResetTarget() {
		// Needs a selected layout, since currentLayout is null before any select call and after
		// reset(). Magazine layouts keep their number, the form selectMagazineLayout looks up; any
		// other layout stores getNumber()-1, so number 5 is stored as 4.
		if (currentLayout.getType() == Layout.LayoutType.Magazine) {
			resetTargetLayoutNumber = currentLayout.getNumber();
		} else {
			resetTargetLayoutNumber = currentLayout.getNumber()-1;
		}
	}
	
	public Layout getCurrentLayout() {
		return currentLayout;
	}
	
	// -------------- tools ----------------
	
	public void parseLayoutXML(Context context, String xmlFilePath) {
		// The list is replaced before parsing, so a failed parse leaves it empty or partly filled
		// rather than holding earlier content.
		layouts = new ArrayList<Layout>();
		
		try {
			InputStream inputStream = context.getAssets().open(xmlFilePath);
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();	 
			DocumentBuilder dBuilder;
			dBuilder = dbFactory.newDocumentBuilder();	 
			Document doc = dBuilder.parse(inputStream);
			doc.getDocumentElement().normalize();
			
			// Matches layout elements at any depth, in document order.
			NodeList nList = doc.getElementsByTagName("layout");
			
			for (int temp = 0; temp < nList.getLength(); temp++) {
				Node nNode = nList.item(temp);
				
				if (nNode.getNodeType() == Node.ELEMENT_NODE) {
					Layout layout = new Layout(nNode);
					layouts.add(layout);
				}
			}
		} catch (Exception e) {
			// Any failure ends the loop here and is only printed, so the layouts added before it
			// stay in the list.
			e.printStackTrace();
		}
	}
	
	public void parseLayoutVariationXML(Context context, String xmlFilePath) {
		layoutVariations = new SparseArray<ArrayList<LayoutVariation>>();
		
		try {
			InputStream inputStream = context.getAssets().open(xmlFilePath);
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();	 
			DocumentBuilder dBuilder;
			dBuilder = dbFactory.newDocumentBuilder();	 
			Document doc = dBuilder.parse(inputStream);
			doc.getDocumentElement().normalize();
			
			NodeList nList = doc.getElementsByTagName("variation");
			
			for (int temp = 0; temp < nList.getLength(); temp++) {
				Node nNode = nList.item(temp);
				if (nNode.getNodeType() == Node.ELEMENT_NODE) {
					Element eElement = (Element) nNode;
					
					// A non-numeric attribute throws NumberFormatException, which stops the whole
					// parse with earlier variations kept.
					int layoutNumber = Integer.valueOf(eElement.getAttribute("layoutNumber"));
					ArrayList<LayoutVariation> variations = layoutVariations.get(layoutNumber);
					
					if (variations == null) {
						variations = new ArrayList<LayoutVariation>();
						layoutVariations.put(layoutNumber, variations);
					}
					
					// pivots and positions are parallel slash-separated lists with spaces removed;
					// for example pivots "0 / 2" with positions "{0.3,0.5}/{0.7,0.5}" maps pivot 0
					// to (0.3,0.5) and pivot 2 to (0.7,0.5). Fewer positions than pivots throws
					// and ends the parse.
					String[] pivots = eElement.getAttribute("pivots").replaceAll(" ", "").split("/");
					String[] positions = eElement.getAttribute("positions").replaceAll(" ", "").split("/");
					
					LayoutVariation layoutVariation = new LayoutVariation();
					for (int i = 0; i < pivots.length; i++) {
						int pivotNum = Integer.valueOf(pivots[i]);
						PointF pivotPosition = stringToPointF(positions[i]);
						
						layoutVariation.addPivot(pivotNum, pivotPosition);
					}
					
					variations.add(layoutVariation);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Unlike parseLayoutXML, every matched node is passed to Layout without a node type check.
	 */
	public void parseMagezineLayoutXML(Context context, String xmlFilePath) {
		magazineLayouts = new ArrayList<Layout>();
		
		try {
			InputStream inputStream = context.getAssets().open(xmlFilePath);
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();	 
			DocumentBuilder dBuilder;
			dBuilder = dbFactory.newDocumentBuilder();	 
			Document doc = dBuilder.parse(inputStream);
			doc.getDocumentElement().normalize();
			
			NodeList nList = doc.getElementsByTagName("layout");
			
			for (int temp = 0; temp < nList.getLength(); temp++) {
				Node nNode = nList.item(temp);
				
				Layout layout = new Layout(nNode);
				magazineLayouts.add(layout);
			}	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public int numberOfLayout() {	
		return layouts.size();
	}
	
	public Layout layoutAt(int index) {
		return layouts.get(index);
	}
	
	/**
	 * Returns the first layout with a matching number, or null if none matches.
	 */
	public Layout magazineLayoutOfNumber(int number) {
		Layout magazineLayout = null;
		
		for (Layout iterLayout : magazineLayouts) {
			if (iterLayout.getNumber() == number) {
				magazineLayout = iterLayout;
				break;
			}
		}
		
		return magazineLayout;
	}
	
	public Layout selectLayout(int number) {
		return selectLayout(number, true);
	}
	
	public Layout selectLayout(int number, boolean isInherit) {
		// Returns the same current object only when this index is already selected, no magazine
		// layout is current, and inheritance is requested; passing isInherit false always rebuilds
		// with fresh defaults.
		if ((currentLayoutNumber == number) && (currentMagazineLayoutNumber == -1) && isInherit) {
			return currentLayout;
		} else {
			Layout nextlayout = layouts.get(number);
			// The returned object is built through the Layout copy constructor, so the entry held
			// in layouts is not itself the one returned and later edited.
			nextlayout = new Layout(nextlayout);

			// A precision of 0 means unset and falls back to 0.55; the field is static, so it
			// affects every SmartPath afterwards.
			if (nextlayout.getPathFlattenPrecision() != 0) {
				SmartPath.flattenPrecision = nextlayout.getPathFlattenPrecision();
			} else {
				SmartPath.flattenPrecision = 0.55f;
			}
			
			// Settings are inherited from whatever layout was current, including a magazine
			// layout.
			if (currentLayout != null && isInherit) {
				nextlayout.setBackgroundType(currentLayout.getBackgroundType());
				nextlayout.setBackgroundInfo(currentLayout.getBackgroundInfo());
				
				nextlayout.setBackgroundNumber(currentLayout.getBackgroundNumber());
				nextlayout.setBackgroundDetail(currentLayout.getBackgroundDetail());
				nextlayout.setRatio(currentLayout.getRatio());
				nextlayout.setRoundness(currentLayout.getRoundness());
				nextlayout.setBorderSpacing(currentLayout.getBorderSpacing());
				nextlayout.setBorderMargin(currentLayout.getBorderMargin());
				nextlayout.setShadowStrength(currentLayout.getShadowStrength());
			} else if (nextlayout.getType() == Layout.LayoutType.Collage) {
				// Collage defaults: a 4:3 ratio (about 1.333), a 0.2 border margin and the pattern
				// at index 1 of the basic pattern list.
				nextlayout.setRatio(4.f/3.f);
				nextlayout.setBorderMargin(0.2f);
				
				nextlayout.setBackgroundType(Layout.LayoutBGType.Pattern);
				nextlayout.setBackgroundInfo(BitmapResourceManager.loadBitmapNonScale(BgIndexList.basic_bg_pattern_list[1]));
			} else if (nextlayout.getType() == Layout.LayoutType.Shape){
				// Shape layouts that are not clipped outside get a margin; clipped ones get inner
				// spacing instead.
				if (!nextlayout.isOutsideClipped()) {
					nextlayout.setBorderMargin(0.2f);
				} else {
					nextlayout.setBorderSpacing(0.2f);
				}
			} else {
				nextlayout.setBorderSpacing(0.2f);
			}
			
			currentLayoutNumber = number;
			currentMagazineLayoutNumber = -1;
			currentLayout = nextlayout;
			return currentLayout;
		}
	}
	
	public Layout selectMagazineLayout(int number) {
		return selectMagazineLayout(number, true);
	}
	
	public Layout selectMagazineLayout(int number, boolean isInherit) {
		// Only the magazine number is compared, and no background or border settings are inherited
		// here.
		if ((currentMagazineLayoutNumber == number) && isInherit) {
			return currentLayout;
		} else {
			// A number with no match yields null, which is passed straight to the Layout copy
			// constructor.
			Layout nextLayout = magazineLayoutOfNumber(number);
			nextLayout = new Layout(nextLayout);
			
			if (nextLayout.getPathFlattenPrecision() != 0) {
				SmartPath.flattenPrecision = nextLayout.getPathFlattenPrecision();
			} else {
				SmartPath.flattenPrecision = 0.55f;
			}
			
			currentMagazineLayoutNumber = number;
			currentLayout = nextLayout;
			return currentLayout;
		}
	}
	
	/**
	 * Parsed lists and resetTargetLayoutNumber are left as they are.
	 */
	public void reset() {
		currentLayout = null;
		currentLayoutNumber = -1;
		currentMagazineLayoutNumber = -1;
		cachedLayoutNumber = -1;
	} 
	
	public int countImageFilledSlotFromCurrentLayout() {
		int numberOfImages = 0;
		// Counts the slots 0 to n-1 of the current layout whose SlotManager slot has a non-zero
		// image key; it needs a current layout and that many slots in SlotManager.
		for (int i = 0; i < currentLayout.getNumberOfSlots(); i++) {
			SlotView slot = SlotManager.sharedInstance().getSlot(i);
			
			if (slot.getImageKey() != 0) {
				numberOfImages += 1;
			}
		}
		
		return numberOfImages;
	}
	
	public ArrayList<Layout> getShufflePool(Layout layout, LayoutShuffleType shuffleType) {
		ArrayList<Layout> layoutPool = new ArrayList<Layout>();
		
		// For a magazine layout the pool is every magazine layout with at least as many slots as
		// the current layout has filled images, so 3 filled images admits layouts of 3 or more
		// slots; the count comes from the current layout, not the argument.
		if (layout.getType() == Layout.LayoutType.Magazine) {
			for (int i = 0; i < magazineLayouts.size(); i++) {
				Layout checkLayout = magazineLayouts.get(i);
				
				boolean isShuffleAvailableLayout = false;
				
				if (checkLayout.getNumberOfSlots() >= countImageFilledSlotFromCurrentLayout()) {
					isShuffleAvailableLayout = true;
				}
				
				// The category filter runs after the slot check and can only remove a candidate.
				if (shuffleType == LayoutShuffleType.Basic) {
					if (checkLayout.getCategory() == Layout.LayoutCategory.Premium) {
						isShuffleAvailableLayout = false;
					}
				} else if (shuffleType == LayoutShuffleType.Premium) {
					if (checkLayout.getCategory() != Layout.LayoutCategory.Premium) {
						isShuffleAvailableLayout = false;
					}
				}
				
				if (isShuffleAvailableLayout) {
					layoutPool.add(checkLayout);
				}
			}
		} else {
			for (int i = 0; i < layouts.size(); i++) {
				Layout checkLayout = layouts.get(i);
				
				boolean isShuffleAvailableLayout = false;
				
				
				// Regular pools hold layouts with exactly the argument's slot count, never Collage
				// or Stitch, and can include the template the argument was built from.
				if ((checkLayout.getNumberOfSlots() == layout.getNumberOfSlots())
						&& checkLayout.getType() != Layout.LayoutType.Collage
						&& checkLayout.getType() != Layout.LayoutType.Stitch
						) {
					isShuffleAvailableLayout = true;
				}
				
				if (shuffleType == LayoutShuffleType.Basic) {
					if (checkLayout.getCategory() == Layout.LayoutCategory.Premium) {
						isShuffleAvailableLayout = false;
					}
				} else if (shuffleType == LayoutShuffleType.Premium) {
					if (checkLayout.getCategory() != Layout.LayoutCategory.Premium) {
						isShuffleAvailableLayout = false;
					}
				}
				
				if (isShuffleAvailableLayout) {
					layoutPool.add(checkLayout);
				}
			}
		}
		
		return layoutPool;
	}
	
	/**
	 * Shuffle is offered when the pool has more than one layout, or exactly one that has
	 * variations; for example, a lone 4-slot layout with two variations still counts as available.
	 */
	public boolean isShuffleAvailable(Layout layout) {
		Layout.LayoutType layoutType = layout.getType();
		
		if (layoutType == Layout.LayoutType.Collage || layoutType == Layout.LayoutType.Stitch) {
			return false;
		} else {
			ArrayList<Layout> layoutPool = getShufflePool(layout, LayoutManager.LayoutShuffleType.ALL);
			boolean isAvailable = false;
			
			if (layoutPool.size() > 1) {
				isAvailable = true;
			}
			
			if (!isAvailable) {
				if (layoutPool.size() == 1) {
					Layout testLayout = layoutPool.get(0);
					
					if (testLayout.getNumberOfVariations() > 0) {
						isAvailable = true;
					}
				}
			}
			
			return isAvailable;
		}
	}
	
	/**
	 * Unlike isShuffleAvailable, it accepts any non-empty pool whose first entry has variations,
	 * and it always allows magazine layouts.
	 */
	public boolean isAdjustResetAvailable(Layout layout) {
		Layout.LayoutType layoutType = layout.getType();
		
		if (layoutType == Layout.LayoutType.Collage || layoutType == Layout.LayoutType.Stitch) {
			return false;
		} else {
			ArrayList<Layout> layoutPool = getShufflePool(layout, LayoutManager.LayoutShuffleType.ALL);
			boolean isAvailable = false;
			
			if (layoutPool.size() > 1) {
				isAvailable = true;
			}
			
			if (!isAvailable) {
				if (layoutPool.size() > 0) {
					Layout testLayout = layoutPool.get(0);
					
					if (testLayout.getNumberOfVariations() > 0) {
						isAvailable = true;
					}
				}
			}
			
			if (layoutType == Layout.LayoutType.Magazine) {
				isAvailable = true;
			}
			
			return isAvailable;
		}
	}
	
	public void applyRandomVariation(Layout layout) {
		if (layout.getNumberOfVariations() != 0) {
			int layoutNumber = layout.getNumber();
			ArrayList<LayoutVariation> variations = layoutVariations.get(layoutNumber);
			
			Time now = new Time();
			now.setToNow();
			
			// Seeded from the current time in milliseconds. With 3 variations, nextInt(4) gives 0
			// to 3, shifted to -1 to 2, so keeping the layout unchanged is one of four equally
			// likely outcomes.
			Random random = new Random(now.toMillis(false));
			// -1 keeps the layout unchanged
			int i = random.nextInt(variations.size()+1)-1;
			
			if (i >= 0) {
				LayoutVariation layoutVariation = variations.get(i);
				layoutVariation.applyToLayout(layout);
			}
		}
	}
	
	private static final PointF stringToPointF(String string) {
		// "{0.3, 0.5}" becomes " 0.3, 0.5 " and then "0.3,0.5", giving PointF(0.3, 0.5); fewer
		// than two comma-separated parts throws.
		string = string.replace('{', ' ');
		string = string.replace('}', ' ');
		string = string.replaceAll(" ", "");
		
		String[] position = string.split(",");
		float x = Float.valueOf(position[0]);
		float y = Float.valueOf(position[1]);
		return new PointF(x, y);
	}
	
}
