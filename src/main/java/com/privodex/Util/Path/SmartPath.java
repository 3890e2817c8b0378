/*
 * Holds a vector path as three parallel lists (element types, a flat run of points that the
 * elements consume in order, and one count per closed subpath), built up through the constructors
 * and addElement. Geometry helpers such as bounds, area, move, scale, rotate, fit, mirror and
 * corner rounding either read the point list or replace it; many of them return this so calls can
 * be chained. Curves reach the polygon-only operations by going through removeRelativePoint and
 * then flatten, which resolve relative offsets and turn curves into runs of line points. Clipping,
 * hole removal and offsetting stage each closed subpath in the native library, run one operation,
 * rebuild a new SmartPath from the returned polygons and then clear the native side.
 * createAndroidPath replays the elements onto an android.graphics.Path for drawing.
 */
package com.privodex.Util.Path;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import com.privodex.Moldiv.Util;
import com.privodex.Util.JBMath;

import java.util.ArrayList;

public class SmartPath {
        
    /** Path 데이터들 */
    private float clipperFloatPrecision = 10.0f;
    /**
     * One entry per element. MOVE_TO, LINE_TO and their relative forms consume one point each, the
     * quadratic forms two and the cubic forms three, while NONE and CLOSE consume none.
     */
    private ArrayList<pathElementType> typeList = null;
    /**
     * Points of all elements in element order. Readers such as createAndroidPath and flatten walk
     * this list with a cursor that each element advances by its point count, so this list and
     * typeList must stay in step.
     */
    private ArrayList<PointF> points = null;    
    /**
     * One count per closed subpath, pushed on CLOSE. It counts elements, not points, so it equals
     * a subpath's point count only when each element holds one point, as after flatten or in a
     * native result; getPolygon and getArea rely on that.
     */
    private ArrayList<Integer> numberOfLine = null;
    /**
     * Number of CLOSE elements recorded. setPathToNative and getNumberOfLineArray use it as the
     * length of numberOfLine, so a trailing subpath that is still open is invisible to them.
     */
    private int numberOfSubPath = 0;
    /**
     * Elements added since the last CLOSE, the MOVE_TO included; this becomes the next
     * numberOfLine entry.
     */
    private int tempNumberOfLineCounter = 0;
    /**
     * Set by a MOVE_TO and reset to null on CLOSE.
     */
    PointF beginPoint = null;
    /** offsetInRect 로 배치한 영역 (flip 의 기준) */
    private RectF placedRect = null;
    
    /** 초기화 */    
    public SmartPath() {
        // Starts with no elements. clipperFloatPrecision keeps its field initializer value here
        // and in every other constructor.
        typeList = new ArrayList<pathElementType>();
        points = new ArrayList<PointF>();        
        numberOfLine = new ArrayList<Integer>();
        numberOfSubPath = 0;
    }
    
    /** 초기화 */
    public SmartPath(RectF rect) {
        typeList = new ArrayList<pathElementType>();
        points = new ArrayList<PointF>();        
        numberOfLine = new ArrayList<Integer>();
        numberOfSubPath = 0;
        
        // Traces the rect from its top-left through top-right and bottom-right to bottom-left as
        // one subpath: MOVE_TO plus three LINE_TO record 4, and the CLOSE makes numberOfLine [4]
        // and numberOfSubPath 1.
        this.addElement(pathElementType.MOVE_TO, new PointF(rect.left, rect.top));
        this.addElement(pathElementType.LINE_TO, new PointF(rect.right, rect.top));
        this.addElement(pathElementType.LINE_TO, new PointF(rect.right, rect.bottom));
        this.addElement(pathElementType.LINE_TO, new PointF(rect.left, rect.bottom));
        this.addElement(pathElementType.CLOSE);
    }
    
    /** 초기화: start 에서 시작하는 열린 Path (addLineTo, addQuadCurve 로 이어 감) */
    public SmartPath(PointF start) {
        // The start point opens a subpath that counts only once a CLOSE is added, so the native
        // operations skip it until then.
        this();
        this.addElement(pathElementType.MOVE_TO, start);
    }

    /**
     * 복사 생성자 (리스트는 새로 만들고 PointF 는 공유함)
     * @param sp 복사할 SmartPath
     */
    public SmartPath(SmartPath sp) {
        // The pending element counter, the offsetInRect rect and the precision option are not
        // carried over, so the copy starts with a zero pending count, no placed rect and the
        // default precision.
        typeList = new ArrayList<pathElementType>(sp.getTypeList());
        points = new ArrayList<PointF>(sp.getPoints());
        numberOfLine = new ArrayList<Integer>(sp.getNumberOfLine());
        numberOfSubPath = sp.getNumberOfSubPath();
    }
    
    /**
     * Only FloatPrecision is acted on. The value becomes the precision handed to every native add,
     * offset and result call made through this instance, including when this instance stages
     * another path.
     */
    public void setOption(PathUtilOption option, Number value) {
    	switch (option) {
		case FloatPrecision:
			clipperFloatPrecision = value.floatValue();
			break;
		default:
			break;
		}
    }
    
    /**
     * Same as the copy constructor: new lists over the same PointF objects. The transforms below
     * build fresh PointF objects rather than editing these shared ones.
     */
    public SmartPath copy() {
    	return new SmartPath(this);
    }

    /**
     * PathElement List 반환
     * @return
     */
    public ArrayList<pathElementType> getTypeList() {
        // Returns the live list, not a copy; adding to it directly bypasses the subpath counters
        // kept by addElement.
        return typeList;
    }
    
    /** 
     * Point List 반환
     * @return
     */
    public ArrayList<PointF> getPoints() {
        return points;
    }
    
    /**
     * Row i holds point i as {x, y}, across all subpaths and including curve control points.
     */
    public float[][] getPointsArray() {
        float[][] result = new float[points.size()][2];
        for (int i = 0; i < result.length; i++) {
        	result[i][0] = points.get(i).x;
        	result[i][1] = points.get(i).y;
        }
        return result;
    }
    
    /**
     * Number Of Lines List 반환
     * @return
     */
    public ArrayList<Integer> getNumberOfLine() {
        return numberOfLine;
    }
    
    /**
     * Has numberOfSubPath entries, so a subpath not yet closed has no entry.
     */
    public int[] getNumberOfLineArray() {
        int[] result = new int[numberOfSubPath];
        for (int i = 0; i < result.length; i++) {
            result[i] = numberOfLine.get(i);
        }
        return result;
    }
    
    /**
     * SubPath 의 갯수 반환
     * @return
     */
    public int getNumberOfSubPath() {
    	return numberOfSubPath;
    }
    
    /**
     * SubPath 에서 polygon 좌표 값을 배열로 반환 (Native 연동용)
     * @param getX	좌표.x or 좌표.y(default) 선택
     * @param num
     * @return
     */
    public float[] getPolygon(boolean getX, int num) {    	
        // Sums the counts of the earlier subpaths to find where subpath num begins in the flat
        // point list. With counts [4, 3] and num 1, it starts at 4 and copies points 4 to 6.
        int numberOfLine = 0;
        for (int i = 0; i < num; i++) {
            numberOfLine += getNumberOfLine().get(i);
        }
        
        // The length is the subpath's element count, which matches its points only when each
        // element holds one point.
        float[] result = new float[getNumberOfLine().get(num)];
        
        for(int i = numberOfLine; i < numberOfLine + result.length; i++) {
        	if (getX) {
        		result[i - numberOfLine] = points.get(i).x;
        	} else {
        		result[i - numberOfLine] = points.get(i).y;
        	}
        }   
        
        return result;
    }

    /**
     * PathElement List 추가 (오버로딩)
     * @param tp PathElement Type
     */
    public void addElement(pathElementType tp) {
        // Only CLOSE has an effect here; any other type passed without a point is dropped without
        // touching the lists. Closing stores the pending count as this subpath's entry and starts
        // the next subpath from zero.
        if(tp == pathElementType.CLOSE) {        	
            typeList.add(tp);
            numberOfLine.add(tempNumberOfLineCounter);
            tempNumberOfLineCounter = 0;
            numberOfSubPath++;
            beginPoint = null;
        }
    }
    
    /**
     * PathElement List 와 Point List 추가 (오버로딩)
     * @param tp PathElement Type
     * @param p Point
     */
    public void addElement(pathElementType tp, PointF p) {
        // A CLOSE that arrives with a point is routed to the point-less overload, so that point is
        // not stored.
        if(tp == pathElementType.CLOSE)
            this.addElement(tp);
        else {            
            typeList.add(tp);
            if(tp == pathElementType.MOVE_TO)
                beginPoint = p;
            
            // A MOVE_TO is counted like a line, so a subpath of MOVE_TO plus three LINE_TO records
            // 4, which matches its four points.
            tempNumberOfLineCounter++;
            points.add(p);
        }
    }
    
    /**
     * PathElement List 와 Point List 추가 (오버로딩)
     * @param tp PathElement Type
     * @param al Point ArrayList
     */
    public void addElement(pathElementType tp, ArrayList<PointF> al) {
        if(tp == pathElementType.CLOSE)
            this.addElement(tp);
        else {
            typeList.add(tp);
            if(tp == pathElementType.MOVE_TO)
                beginPoint = points.get(0);
            
            // The whole list belongs to one element and is counted once, so a QUAD_TO with two
            // points adds 1 to the pending count but 2 points to the list.
            tempNumberOfLineCounter++;            
            for (PointF p : al) {
                points.add(p);
            }
        }        
    }
    
    /**
     * Path 의 Bound 영역 반환
     * @return	Path 의 Bound 영역
     */
    public RectF getBounds() {
		// Scans every point, control points included, so a curve's box can be larger than the
		// drawn curve. An empty path yields a zero rect at the origin.
		if (points.size() > 0) {
			RectF rectF = new RectF();
			rectF.left = points.get(0).x;
			rectF.right = points.get(0).x;
			rectF.top = points.get(0).y;
			rectF.bottom = points.get(0).y;

			for (int i = 1; i < points.size(); i++) {
				PointF currentPoint = points.get(i);

				if (currentPoint.x < rectF.left) {
					rectF.left = currentPoint.x;
				}

				if (currentPoint.x > rectF.right) {
					rectF.right = currentPoint.x;
				}

				if (currentPoint.y < rectF.top) {
					rectF.top = currentPoint.y;
				}

				if (currentPoint.y > rectF.bottom) {
					rectF.bottom = currentPoint.y;
				}
			}
			return new RectF(rectF.left, rectF.top, rectF.right, rectF.bottom);
		} else {
			return new RectF(0, 0, 0, 0);
		}
	}
    
    /**
     * Path 의 Bound 영역 반환
     * @return	Path 의 Bound 영역
     */
    public RectF getBoundsF() {
		// Performs the same scan as getBounds, and the two give equal results for any point list.
		RectF resultRect;
		if (points.size() <= 0) {
			resultRect = new RectF(0, 0, 0, 0);
		} else {
			resultRect = new RectF();
			resultRect.left = points.get(0).x;
			resultRect.right = points.get(0).x;
			resultRect.top = points.get(0).y;
			resultRect.bottom = points.get(0).y;

			for (int i = 1; i < points.size(); i++) {
				PointF p = points.get(i);
				
				if (p.x < resultRect.left) {
					resultRect.left = p.x;
				} 

				if (p.x > resultRect.right) {
					resultRect.right = p.x;
				} 

				if (p.y < resultRect.top) {
					resultRect.top = p.y;
				} 

				if (p.y > resultRect.bottom) {
					resultRect.bottom = p.y;
				}
			}
		}
		return resultRect;
	}
    
    /**
     * Path 의 center 를 가져옴 (Path 범위안에서 offset 을 주었을 때 실패시 RectF.centerX 를 반환함)
     * @return PointF Path 의 중심점
     */
    public PointF getCenter() {
    	// Finds an inner centre by shrinking the path and taking the middle of what remains, so
    	// parts thinner than twice the inset drop out before the centre is taken.
    	PointF center;
    	if (points.size() <= 0) {
    		center = new PointF(0, 0);
    	} else {
    		RectF rectF = getBoundsF();    				
    		float p = rectF.width();
    		float q = rectF.height();
    		// The inset is a tenth of the bounds diagonal. Bounds of 30 by 40 give a diagonal of
    		// 50 and an inset of 5.
    		float radius = (float) Math.sqrt(p * p + q * q) / 10.0f;    	
    	
    		// A negative delta shrinks the shape. The shrink goes through the native library,
    		// which is sent only closed subpaths, so for a path with no CLOSE nothing is sent and
    		// the fallback below applies.
    		SmartPath tempSP = createOffsetPath(-radius, PathJoinType.Round, PathEndType.Square, 2);
    		RectF resultRect = tempSP.getBoundsF();
    		center = new PointF(resultRect.centerX(), resultRect.centerY());
    		
			// A shrunk box that is empty, flat or non-finite, as when the inset swallows the whole
			// shape, falls back to the centre of the original bounds.
			if (resultRect.width() <= 0 || resultRect.height() <= 0 
					|| Float.isNaN(center.x) || Float.isNaN(center.y)
					|| Float.isInfinite(center.x) || Float.isInfinite(center.y)) {
				center = new PointF(rectF.centerX(), rectF.centerY());
			}
			
    	}    	
    	
    	return center;
    }
    
    /**
     * Rect 인지 판별하고 맞다면 Bounds 영역 반환 시 사용 (아니라면 반환 값은 0,0,0,0 임)
     * @param rect
     * @return
     */
    public boolean isRect(RectF rect) {
		// Walks each step between neighbouring points, including the wrap from the last point back
		// to the first. Every step must be vertical (equal x) or horizontal (equal y).
		if (points.size() > 0) {
			boolean isRect = true;
			int strageCount = 0;
			PointF prevPoint = points.get(0);
			boolean isPrevLine = false;
			// i runs one past the end so that the closing step, from the last point back to
			// points[0], is checked too.
			for (int i = 1; i < points.size() + 1; i++) {
				PointF currentPoint;
				if (i == points.size())
					currentPoint = points.get(0);
				else
					currentPoint = points.get(i);

				boolean isCurrentLine = false;
				// Equal x is tested first, so a repeated point counts as a vertical step.
				if (currentPoint.x == prevPoint.x) {
					isCurrentLine = false;
					if (i == 1)
						isPrevLine = false;
				} else if (currentPoint.y == prevPoint.y) {
					isCurrentLine = true;
					if (i == 1)
						isPrevLine = true;
				} else {
					isRect = false;
					break;
				}

				// The first step only seeds the previous direction; turns are counted from the
				// second step on.
				if (i == 1) {
					prevPoint = currentPoint;
					continue;
				}

				// For corners in the order top-left, top-right, bottom-right, bottom-left, the
				// steps go horizontal, vertical, horizontal, vertical. That gives turns at steps
				// 2, 3 and 4, a count of 3.
				if (isPrevLine != isCurrentLine) {
					strageCount++;
					isPrevLine = isCurrentLine;
				}
				prevPoint = currentPoint;
			}

			// 방향이 바뀐 횟수가 3 이어야 사각형
			if (strageCount != 3)
				isRect = false;

			// rect is an optional out-parameter. It is filled with the bounds on success, zeroed
			// on failure, and left untouched when the path has no points.
			if (rect != null) {
				if (isRect) {
					RectF pathRect = getBoundsF();
					rect.left = pathRect.left;
					rect.top = pathRect.top;
					rect.right = pathRect.right;
					rect.bottom = pathRect.bottom;
				} else {
					rect.left = 0;
					rect.top = 0;
					rect.right = 0;
					rect.bottom = 0;
				}
			}

			return isRect;
		} else {
			return false;
		}
	}
    
    /**
     * Android에서 쓰이는 Path로 변환
     * @return android.graphics.Path
     */
    public Path createAndroidPath() {
        // Each element reads its points through one shared cursor. Java evaluates arguments left
        // to right, so points.get(iter).x and points.get(iter++).y read the same point before the
        // cursor moves on.
        if(typeList.size() > 0 && points.size() > 0) {
            Path returnPath = new Path();
            int iter = 0;
            for (pathElementType tp : typeList) {
                switch(tp) {
                    case NONE: break;
                    case MOVE_TO: returnPath.moveTo(points.get(iter).x, points.get(iter++).y); break;
                    // Relative elements use Android's relative calls, so their offsets apply from
                    // the Android Path's current point and are not resolved here.
                    case RMOVE_TO: returnPath.rMoveTo(points.get(iter).x, points.get(iter++).y); break;
                    case LINE_TO: returnPath.lineTo(points.get(iter).x, points.get(iter++).y); break;
                    case RLINE_TO: returnPath.rLineTo(points.get(iter).x, points.get(iter++).y); break;
                    case QUAD_TO: returnPath.quadTo(points.get(iter).x, points.get(iter++).y,
                            points.get(iter).x, points.get(iter++).y); break;
                    case RQUAD_TO: returnPath.rQuadTo(points.get(iter).x, points.get(iter++).y,
                            points.get(iter).x, points.get(iter++).y); break;
                    case CUBIC_TO: returnPath.cubicTo(points.get(iter).x, points.get(iter++).y, 
                                                points.get(iter).x, points.get(iter++).y, 
                                                points.get(iter).x, points.get(iter++).y); break;
                    case RCUBIC_TO: returnPath.rCubicTo(points.get(iter).x, points.get(iter++).y,
                                                    points.get(iter).x, points.get(iter++).y,
                                                    points.get(iter).x, points.get(iter++).y); break;
                    // CLOSE and NONE consume no point, so the cursor stays on the next element's
                    // first point.
                    case CLOSE: returnPath.close(); break;
                }
            }  
            return returnPath;
        }
        return new Path();
    }

    /**
     * Bezier Point 구하기
     * @param t Path 에서의 현재 t값 (정규화된 t 값 사용) [0 ~ 1]
     * @param p1 시작점
     * @param cp1 제어점
     * @param cp2 제어점
     * @param p2 끝점
     * @return
     */
    protected final static double bezierPoint(double t, double p1, double cp1, double cp2, double p2) {
        // Cubic Bezier written as a polynomial in t. At t = 0 only p1 remains, and at t = 1 the
        // coefficients sum to p2, so the curve runs from p1 to p2.
        return (-p1 + 3 * cp1 + -3 * cp2 + p2) * t * t * t + (3 * p1 + -6 * cp1 + 3 * cp2) * t * t + (-3 * p1 + 3 * cp1) * t + p1;        
    }

    /**
     * Quadratic Bezier Point 구하기
     * @param t Path 에서의 현재 t값 (정규화된 t 값 사용) [0 ~ 1]
     * @param p1 시작점
     * @param cp 제어점
     * @param p2 끝점
     * @return
     */    
    protected final static double qudraticPoint(double t, double p1, double cp, double p2) {
        // Quadratic Bezier in Bernstein form. With p1 = 0, cp = 10, p2 = 0 and t = 0.5, it gives
        // 0.25*0 + 0.5*10 + 0.25*0 = 5.
        return (Math.pow((1 - t), 2) * p1 + 2 * cp * (1 - t) * t + Math.pow(t, 2) * p2);
    }

    /**
     * 거리 구하기
     * @param a 시작점
     * @param b 끝점
     * @return 두 점의 거리 값
     */
    protected final static double getDistance(PointF a, PointF b) {
        // Euclidean distance. flatten sums these over the legs of a control polygon to size its
        // step count.
        return Math.sqrt(Math.pow(a.x - b.x, 2) + Math.pow(a.y - b.y, 2));
    }

    /**
     * 상대좌표를 절대좌표로 변환
     * @return 
     */
    public SmartPath removeRelativePoint() {
        // Rebuilds the type and point lists with every relative element turned into its absolute
        // form. numberOfLine and the subpath count are left as they were.
        if(typeList.size() > 0 && points.size() > 0)
        {
            ArrayList<pathElementType> tempTypeList = new ArrayList<pathElementType>();
            ArrayList<PointF> tempPoints = new ArrayList<PointF>();

            PointF absPrevPoint;
            PointF absCurrentPoint = new PointF();
            // The running end point starts at the origin, so a leading RMOVE_TO or RLINE_TO is
            // taken from (0, 0).
            absPrevPoint = new PointF();
            
            int iter = 0;
            for (int i = 0; i < typeList.size(); i++) {
                pathElementType tp = typeList.get(i);
                switch(tp) {                               
                    case MOVE_TO: 
                    case LINE_TO:
                        tempTypeList.add(tp);
                        tempPoints.add(points.get(iter));
                        absPrevPoint = points.get(iter);
                        iter++;
                        break;
                    case RMOVE_TO: 
                    case RLINE_TO:
                        if(tp == pathElementType.RMOVE_TO) {
                            tempTypeList.add(pathElementType.MOVE_TO);
                        } else {
                            tempTypeList.add(pathElementType.LINE_TO);
                        }
                        // The offset is taken from the end of the previous element. After MOVE_TO
                        // (10, 10), RLINE_TO (5, 0) becomes LINE_TO (15, 10), and (15, 10) becomes
                        // the base for the next relative element.
                        absCurrentPoint = new PointF(absPrevPoint.x + points.get(iter).x, absPrevPoint.y + points.get(iter).y);
                        tempPoints.add(absCurrentPoint);
                        absPrevPoint = absCurrentPoint;                            
                        iter++;
                        break;
                    case QUAD_TO:
                        tempTypeList.add(tp);
                        tempPoints.add(points.get(iter));
                        tempPoints.add(points.get(iter + 1));
                        // A curve's last point becomes the base for the next relative element.
                        absPrevPoint = points.get(iter + 1);
                        iter += 2;
                        break;
                    case RQUAD_TO:
                        tempTypeList.add(pathElementType.QUAD_TO);
                        PointF quadStart = absPrevPoint;
                        for(int ipl = 0; ipl < 2; ipl++) {
                            // Each relative point is taken from the start of the segment.
                            absCurrentPoint = new PointF(quadStart.x + points.get(iter + ipl).x, quadStart.y + points.get(iter + ipl).y);
                            tempPoints.add(absCurrentPoint);
                            absPrevPoint = absCurrentPoint;
                        }
                        iter += 2;
                        break;
                    case CUBIC_TO:
                        tempTypeList.add(tp);
                        tempPoints.add(points.get(iter));
                        tempPoints.add(points.get(iter + 1));
                        tempPoints.add(points.get(iter + 2));
                        absPrevPoint = points.get(iter + 2);
                        iter += 3;
                        break;
                    case RCUBIC_TO:
                        tempTypeList.add(pathElementType.CUBIC_TO);
                        PointF cubicStart = absPrevPoint;
                        for(int ipl = 0; ipl < 3; ipl++) {
                            absCurrentPoint = new PointF(cubicStart.x + points.get(iter + ipl).x, cubicStart.y + points.get(iter + ipl).y);
                            tempPoints.add(absCurrentPoint);
                            absPrevPoint = absCurrentPoint;
                        }
                        iter += 3;
                        break;
                    case CLOSE:
                        tempTypeList.add(tp);
                        break;
                }
            }
            // The lists are replaced rather than edited, so a copy made earlier with the copy
            // constructor keeps its own lists.
            typeList = tempTypeList;
            points = tempPoints;
        }
        
        return this;
    }

    /**
     * Curve를 Bezier에 맞게 분할
     */
    public static double flattenPrecision = 0.550000011920929;
    /**
     * flattenPrecision is static and shared by every instance, so changing it alters how finely
     * all later flatten calls sample curves. This constant is the value the static initializer
     * sets it to.
     */
    public static final double defaultFlattenPrecision = 0.550000011920929;
    /**
     * Replaces each absolute quadratic and cubic element with LINE_TO samples, and rebuilds
     * numberOfLine and the subpath count from scratch so that each count afterwards equals its
     * subpath's number of points. Relative elements must already be absolute (via
     * removeRelativePoint), since only absolute types have cases here.
     */
    public SmartPath flatten() {
        if(typeList.size() > 0 && points.size() > 0) {
            numberOfSubPath = 0;
            tempNumberOfLineCounter = 0;
            numberOfLine = new ArrayList<Integer>();
            
            ArrayList<pathElementType> tempTypeList = new ArrayList<pathElementType>();
            ArrayList<PointF> tempPoints = new ArrayList<PointF>();
            int iter = 0;
            for (pathElementType tp : typeList) {
                switch(tp) {
                    case NONE: break;
                    case MOVE_TO: 
                    case LINE_TO:
                        // A move or line keeps its single point and adds one to the subpath count.
                        tempNumberOfLineCounter++;
                        tempTypeList.add(tp);
                        tempPoints.add(points.get(iter++));
                        break;
                    case QUAD_TO:                     
                        double distance = 0;
                        // A curve starts at the point just before its own, which is the end of the
                        // previous element. The step count comes from the length of the control
                        // polygon, here the two legs start to control and control to end.
                        for(int ipl = iter - 1; ipl < iter + 1; ipl++) {
                            distance += getDistance(points.get(ipl), points.get(ipl + 1));
                        }
                        
                        double precision = distance * flattenPrecision;
                        // Samples t = ipl / precision for each ipl below precision. Legs summing
                        // to 9 give a precision of 4.95, so ipl 0 to 4 give five samples at t = 0,
                        // 0.20, 0.40, 0.61 and 0.81. The t = 0 sample repeats the start point, and
                        // a control polygon of zero length gives no samples.
                        for(int ipl = 0; ipl < precision; ipl++) {
                            tempNumberOfLineCounter++;
                            double tempX = qudraticPoint(ipl / precision, points.get(iter - 1).x, points.get(iter).x, points.get(iter + 1).x);
                            double tempY = qudraticPoint(ipl / precision, points.get(iter - 1).y, points.get(iter).y, points.get(iter + 1).y);
                            tempTypeList.add(pathElementType.LINE_TO);
                            tempPoints.add(new PointF((float)tempX, (float)tempY));
                        }
                        
                        iter += 2;
                        break;
                    case CUBIC_TO:                        
                        distance = 0;
                        // Same sampling for a cubic, measured over its three control-polygon legs.
                        for(int ipl = iter - 1; ipl < iter + 2; ipl++) {
                            distance += getDistance(points.get(ipl), points.get(ipl + 1));
                        }
                        
                        precision = distance * flattenPrecision;
                        for(int ipl = 0; ipl < precision; ipl++) {
                            tempNumberOfLineCounter++;
                            double tempX = bezierPoint(ipl / precision, points.get(iter - 1).x, points.get(iter).x, points.get(iter + 1).x, points.get(iter + 2).x);
                            double tempY = bezierPoint(ipl / precision, points.get(iter - 1).y, points.get(iter).y, points.get(iter + 1).y, points.get(iter + 2).y);
                            tempTypeList.add(pathElementType.LINE_TO);
                            tempPoints.add(new PointF((float)tempX, (float)tempY));
                        }
                        
                        iter += 3;                        
                        break;
                    case CLOSE:
                        // CLOSE turns the running count into this subpath's entry, which is now a
                        // count of points.
                        numberOfLine.add(tempNumberOfLineCounter);
                        tempNumberOfLineCounter = 0;
                        numberOfSubPath++;
                        tempTypeList.add(tp);
                        break;
                }
            }
            typeList = tempTypeList;
            points = tempPoints;
        }
        
        return this;
    }
    
    /**
     * PathElement들을 x축, y축 모두 이동
     * @param toX x축 이동
     * @param toY y축 이동
     */
    public SmartPath move(float toX, float toY) {
        // Builds new PointF objects rather than shifting the existing ones, so copies that share
        // PointF instances with this path are not moved with it.
        if(typeList.size() > 0 && points.size() > 0) {
            // 모든 위치 이동
            ArrayList<PointF> tempPoints = new ArrayList<PointF>();
            for(int iter = 0; iter < points.size(); iter++) {
                PointF tempPoint = points.get(iter);
                PointF tp = new PointF();
                tp.x = tempPoint.x + toX;
                tp.y = tempPoint.y + toY;
                tempPoints.add(tp);
            }
            points = tempPoints;
        }        
        return this;
    }
    
    /**
     * PathElement들을 기존 크기에서 지정한 값만큼 확대,축소
     * @param width 설정할 너비 (Bounds 영역을 기준으로)
     * @param height 설정할 높이 (Bounds 영역을 기준으로)
     */
    public SmartPath scale(float width, float height) {
        // Stretches about the top-left corner of the bounds. That corner stays put while the
        // bounds become width by height.
        if(typeList.size() > 0 && points.size() > 0) {
            RectF rect = getBounds();
            float sRatioW = width / rect.width();				// Devide by Zero!
            float sRatioH = height / rect.height();				// Devide by Zero!

            ArrayList<PointF> tempPoints = new ArrayList<PointF>();
            for(int ipl = 0; ipl < points.size(); ipl++) {
                PointF tp = points.get(ipl);
                PointF scaledPoints = new PointF();
                // With a bounds left of 10, a width of 20 and a target width of 40, the ratio is
                // 2, so x = 30 maps to 10 + 20 * 2 = 50, the new right edge.
                scaledPoints.x = rect.left + (tp.x - rect.left) * sRatioW;
                scaledPoints.y = rect.top + (tp.y - rect.top) * sRatioH;
                tempPoints.add(scaledPoints);
            }
            points = tempPoints;
        }           
        
        return this;
    }

    /** 
     * Degree 만큼 PathElement 들을 Rotate
     * @param dg Degree 만큼
     */
    public SmartPath rotate(float dg) {
        // Turns every point about getCenter, which shrinks the path through the native library.
        // The pivot is therefore that inner centre, unless the shrink came back empty and the
        // bounds centre is used.
        if(typeList.size() > 0 && points.size() > 0) {
        	PointF centerPointF = getCenter();

            ArrayList<PointF> tempPoints = new ArrayList<PointF>();
            for(int iter = 0; iter < points.size(); iter++) {
                PointF tempPoint = points.get(iter);
                // Each point is taken as a distance and angle from the pivot. The angle is
                // advanced by dg converted to radians, and the point is rebuilt from the pivot.
                float distance = (float) JBMath.getDistanceBetween(centerPointF, tempPoint);
                float degree = (float) JBMath.getRadianBetween(centerPointF, tempPoint);
                PointF moveCenterPointF = JBMath.getPointFrom(centerPointF, distance, degree + Math.toRadians(dg));
                tempPoints.add(moveCenterPointF);
            }
            points = tempPoints;
        }         
        
        return this;
    }
    
    /**
     * Moves first so the top-left of the bounds lands on rect's top-left, then scales, which keeps
     * that corner fixed. The path fills rect exactly, and its aspect ratio follows rect's.
     */
    public SmartPath fillInRect(RectF rect) {
        if(typeList.size() > 0 && points.size() > 0) {		        
            RectF currentRect = getBounds(); 
            move(-currentRect.left + rect.left, -currentRect.top + rect.top);
            scale(rect.right - rect.left, rect.bottom - rect.top);
        }
        
        return this;
    }
    
    /**
     * Scales uniformly to the largest size that fits inside rect, and centres the path along the
     * axis that has room to spare.
     */
    public SmartPath fitInRect(RectF rect) {
        if(typeList.size() > 0 && points.size() > 0) {
            RectF currentRect = getBounds();            
            
            float genW = rect.right - rect.left;
            float fromW = currentRect.right - currentRect.left;
            float ratioW = genW / fromW;
            
            float genH = rect.bottom - rect.top;
            float fromH = currentRect.bottom - currentRect.top;
            float ratioH = genH / fromH;
            
            float adjustedGenW, adjustedGenH;
            // The smaller ratio wins. Bounds of 100 by 50 placed into a 200 by 200 rect give
            // ratioW 2 and ratioH 4, so the width becomes 200 and the height 50 * 2 = 100.
            if(ratioW > ratioH) {
                adjustedGenW = fromW * ratioH;
                adjustedGenH = genH;
            } else {
                adjustedGenW = genW;
                adjustedGenH = fromH * ratioW;
            }
            
            // Half the unused room goes before the path. In that example moveY is (200 - 100) / 2
            // = 50 and moveX is 0.
            float moveX = (genW - adjustedGenW) / 2.0f;
            float moveY = (genH - adjustedGenH) / 2.0f;
            
            move(-currentRect.left + rect.left + moveX, -currentRect.top + rect.top + moveY);            
            scale(adjustedGenW, adjustedGenH);
        }
        
        return this;
    }

    /**
     * Line to p, in absolute coordinates, or relative to the last point when absolute is false.
     */
    public SmartPath addLineTo(PointF p, boolean absolute) {
        // A relative line is stored as RLINE_TO. createAndroidPath draws it, but flatten needs
        // removeRelativePoint first, as offsetInRect with close does.
        addElement(absolute ? pathElementType.LINE_TO : pathElementType.RLINE_TO, p);
        return this;
    }

    /**
     * Quadratic curve from the last point to {@code to}, bent toward {@code control}. Where it
     * leaves a line, a round corner of cornerRadius joins the two: the line stops cornerRadius
     * short and a small bend through the corner point meets the curve. After a move no corner is
     * made.
     */
    public SmartPath addQuadCurve(PointF to, PointF control, float cornerRadius, PathCornerType cornerType) {
        // Rounding needs a LINE_TO as the last element and at least one element before it. A curve
        // straight after the opening MOVE_TO, or after another curve, therefore gets no corner.
        int last = typeList.size() - 1;
        if (cornerType == PathCornerType.PathCornerTypeRound && cornerRadius > 0 && last > 0
                && typeList.get(last) == pathElementType.LINE_TO && points.size() >= 2) {
            PointF corner = points.get(points.size() - 1);
            // Pulls the line's end back by cornerRadius toward the point before it. The original
            // end point is kept as the bend's control point.
            points.set(points.size() - 1, JBMath.getPointOnLineWithDistance(corner, points.get(points.size() - 2), cornerRadius));
            ArrayList<PointF> bend = new ArrayList<PointF>();
            bend.add(corner);
            // The bend ends cornerRadius along the way from the corner toward the new curve's
            // control point, and the main curve then starts from there.
            bend.add(JBMath.getPointOnLineWithDistance(corner, control, cornerRadius));
            addElement(pathElementType.QUAD_TO, bend);
        }
        // The main curve is one QUAD_TO element holding the control point then the end point, and
        // it adds one to the pending count.
        ArrayList<PointF> ps = new ArrayList<PointF>();
        ps.add(control);
        ps.add(to);
        addElement(pathElementType.QUAD_TO, ps);
        return this;
    }

    /**
     * Moves the path, unscaled, into rect: of the room left on each axis, num/den lies before the
     * path (1/2 centres it, 1/8 sets it near the top-left). With close, an open subpath is closed
     * and curves are flattened first, so the path can go to the clip and offset calls. Later flips
     * mirror within rect.
     */
    public SmartPath offsetInRect(RectF rect, int num, int den, boolean close) {
        // Closing appends a CLOSE only when the path does not already end with one. It then makes
        // relative points absolute and flattens, leaving one point per element for getPolygon.
        if (close) {
            if (typeList.size() > 0 && typeList.get(typeList.size() - 1) != pathElementType.CLOSE)
                addElement(pathElementType.CLOSE);
            removeRelativePoint().flatten();
        }
        RectF bounds = getBoundsF();
        // A zero den is read as share 0, which aligns the path to rect's top-left.
        float share = den != 0 ? (float) num / den : 0;
        // Worked along x: rect from 0 to 100, a bounds left of 10 with width 40, and share 1/2
        // give a move of 0 + 60 * 0.5 - 10 = 20. The path then spans 30 to 70, centred.
        move(rect.left + (rect.width() - bounds.width()) * share - bounds.left,
                rect.top + (rect.height() - bounds.height()) * share - bounds.top);
        // A new RectF is stored, so later changes to the caller's rect do not move the mirror
        // axis.
        placedRect = new RectF(rect);
        return this;
    }

    /**
     * Same as above but without closing or flattening.
     */
    public SmartPath offsetInRect(RectF rect, int num, int den) {
        return offsetInRect(rect, num, den, false);
    }

    /** Mirror image left to right, within the rect of the last offsetInRect or else the bounds. */
    public SmartPath flippedHorizontally() {
        return mirror(true);
    }

    /** Mirror image top to bottom, within the rect of the last offsetInRect or else the bounds. */
    public SmartPath flippedVerically() {
        return mirror(false);
    }

    private SmartPath mirror(boolean horizontal) {
        // Mirrors across the middle of the last offsetInRect rect when there is one, otherwise
        // across the middle of the current bounds.
        RectF r = placedRect != null ? placedRect : getBoundsF();
        ArrayList<PointF> tempPoints = new ArrayList<PointF>();
        for (PointF p : points) {
            // Reflection keeps the rect's sides in place: with r from 0 to 100, x = 30 goes to 0 +
            // 100 - 30 = 70. Types and counts are unchanged, so the path now runs the other way
            // around its shape.
            tempPoints.add(horizontal ? new PointF(r.left + r.right - p.x, p.y) : new PointF(p.x, r.top + r.bottom - p.y));
        }
        points = tempPoints;
        return this;
    }

    /**
     * Each of these getters recomputes the full bounds on every call.
     */
    public float getMinX() {
        return getBoundsF().left;
    }

    public float getMinY() {
        return getBoundsF().top;
    }

    public float getMaxX() {
        return getBoundsF().right;
    }

    /**
     * Alias of move; it also returns this.
     */
    public SmartPath offset(float dx, float dy) {
        return move(dx, dy);
    }

    /** The area enclosed, summed over the subpaths (open ones closed, curves flattened). */
    public Area getArea() {
        // Works on a copy so that closing and flattening leave this path unchanged. The copy gets
        // its own lists, and neither step edits the shared PointF objects.
        SmartPath flat = new SmartPath(this);
        // An open final subpath gets a CLOSE so that it is counted. The check reads this path's
        // list, which matches the copy's at that moment.
        if (typeList.size() > 0 && typeList.get(typeList.size() - 1) != pathElementType.CLOSE)
            flat.addElement(pathElementType.CLOSE);
        flat.removeRelativePoint().flatten();
        float area = 0;
        int start = 0;
        // After flatten each count is a number of points, so start walks the flat list one subpath
        // at a time.
        for (int s = 0; s < flat.getNumberOfSubPath(); s++) {
            int n = flat.getNumberOfLine().get(s);
            float twice = 0;
            for (int i = 0; i < n; i++) {
                // Shoelace formula with wrap-around. For the square (0,0), (10,0), (10,10),
                // (0,10), the terms are 0, 100, 100 and 0, so twice the area is 200.
                PointF a = flat.points.get(start + i), b = flat.points.get(start + (i + 1) % n);
                twice += a.x * b.y - b.x * a.y;
            }
            // The absolute value makes each subpath positive whatever its direction, so an inner
            // hole adds to the total instead of being subtracted. The square above contributes 200
            // / 2 = 100.
            area += Math.abs(twice) / 2;
            start += n;
        }
        return new Area(area);
    }

    /** An area in square units. */
    public static class Area {
        /**
         * Value in the path's coordinate units squared.
         */
        public final float value;

        Area(float value) {
            this.value = value;
        }

        /**
         * Rounds half up to the nearest int, so 99.5 gives 100.
         */
        public int toInteger() {
            return Math.round(value);
        }
    }

    /**
     * 두 Path를 클리핑한다. fillRule 은 EvenOdd 기본 값, clipType 은 Intersection 기본 값
     * @param sp Path
     * @return 클리핑된 PointF 및 PathType 좌표를 가진 SmartPath
     */
    public SmartPath createClippedPath(SmartPath sp) {
        // Intersection, with the EvenOdd rule for both paths.
        return createClippedPath(sp, PathClipType.Intersection, PathFillRule.EvenOdd, PathFillRule.EvenOdd);
    }

    /**
     * SmartPath Clipping 기능
     * @param sp Path
     * @param clipType PathClipType
     * @param fillRuleA PathFillRule
     * @param fillRuleB PathFillRule
     * @return SmartPath
     */
    public SmartPath createClippedPath(SmartPath sp, PathClipType clipType, PathFillRule fillRuleA, PathFillRule fillRuleB) {
        // A, B 두 Path 를 미리 Native 로 전달
        setPathToNative(true, this);
        // This path is staged as the subject (A) and sp as the clip (B). Only their closed
        // subpaths are sent, each as separate x and y arrays with this instance's precision. The
        // native calls take no instance handle, so staging, the operation and getResultFromNative
        // must run in this order.
        setPathToNative(false, sp);
        
        // 클리핑 실행
        nativeClipPath(pathClipTypeConverter(clipType), pathFillRuleConverter(fillRuleA), pathFillRuleConverter(fillRuleB));        
        
        return getResultFromNative();
    }
    
    /**
     * Hole 부분을 잘라냄 newPath 반환 
     * @return	Hole 을 제거한 newPath
     */
    public SmartPath createHoleRemovedPath() {
    	// Stages only this path, as the subject; the result comes back as new closed polygons.
    	setPathToNative(true, this);
	
    	nativeRemoveHoleFromPath();
    	
    	return getResultFromNative();
    }

    /**
     * 패스 오프셋
     * @param delta 선을 얼마나 Offset 시킬 것인지 [ > 0 (팽창)~ < 0(축소) ]
     * @return
     */
    public SmartPath createOffsetPath(float delta) {
        // Uses miter joins, square ends and a limit of 10 as the defaults.
        return createOffsetPath(delta, PathJoinType.Miter, PathEndType.Square, 10.0f);
    }

    /**
     * 패스 오프셋
     * @param delta 선을 얼마나 Offset 시킬 것인지 [ > 0 (팽창)~ < 0(축소) ]
     * @param joinType PathJoinType
     * @param endType PathEndType
     * @param limit JoinType 이 Miter 일 때, 꺾인 점이 어디까지 확장될 수 있는지의 길이를 제한한다.
     * @return SmartPath
     */
    public SmartPath createOffsetPath(float delta, PathJoinType joinType, PathEndType endType, float limit) {        
        // Only closed subpaths are staged, so a subpath still open at the end is left out of the
        // offset.
        setPathToNative(true, this);
                
        nativeOffsetPath(delta, pathJoinTypeConverter(joinType), pathEndTypeConverter(endType), limit, clipperFloatPrecision); 
        
        return getResultFromNative();
    }

    /**
     * A miter limit of 2, the same figure getCenter passes directly.
     */
    public static final float defaultPathJoinMiterLimit = 2.0f;
    /**
     * Matches the initial value of clipperFloatPrecision.
     */
    public static final float defaultClipperFloatPrecision = 10.0f;
    
    /**
     * 모든 꼭지점을 radius 만큼 둥글게 만든 Path 생성
     * @param radiusParam 둥근 정도 (Bounds 짧은 변의 절반을 넘지 않음)
     * @return SmartPath
     */
    public SmartPath createRoundedPathWithRadius(float radiusParam) {
        // Rounds the corners of all points, treated as one closed ring whatever subpaths or curve
        // elements they came from, into a new single closed path.
        float radius = radiusParam;
        RectF rectF = getBoundsF();
        // The radius is capped at half the shorter side of the bounds, so bounds of 40 by 20 cap
        // it at 10.
        float originSize = rectF.width() > rectF.height() ? rectF.height() / 2 : rectF.width() / 2;
        if (radiusParam > originSize) {
            radius = originSize;
        }
        
        // A zero or negative radius returns a plain copy instead.
        if (radius > 0 ) {
            SmartPath roundedPath = new SmartPath();
            PointF p1, p2;
            for (int i = 0; i < points.size(); i++) {
                int currentPointNum = i;
                int nextPointNum;
                int nextNextPointNum;

                // Indices wrap, so with n points step i works on the corner at point (i + 1) mod
                // n, between points i and (i + 2) mod n. The first step rounds point 1's corner
                // and the last step rounds point 0's.
                if (currentPointNum + 1 == points.size()) {
                    nextPointNum = 0;
                } else {
                    nextPointNum = currentPointNum + 1;
                }

                if (nextPointNum + 1 == points.size()) {
                    nextNextPointNum = 0;
                } else {
                    nextNextPointNum = nextPointNum + 1;
                }

                PointF currentPoint = points.get(currentPointNum);
                PointF nextPoint = points.get(nextPointNum);
                PointF nextNextPoint = points.get(nextNextPointNum);


                // p1 and p2 lie radius away from the corner, along its incoming and outgoing
                // edges.
                p1 = JBMath.getPointOnLineWithDistance(nextPoint, currentPoint, radius);
                p2 = JBMath.getPointOnLineWithDistance(nextPoint, nextNextPoint, radius);

                if (i == 0) {
                    roundedPath.addElement(pathElementType.MOVE_TO, p1);
                } else {
                    roundedPath.addElement(pathElementType.LINE_TO, p1);
                }

                // JBMath supplies a cubic from p1 to p2. Entries 1 to 3 become the CUBIC_TO
                // points, which start from p1, the current point.
                ArrayList<PointF> cubicPs = JBMath.makeCubicRoundPoints(p1, p2);
                ArrayList<PointF> ps = new ArrayList<PointF>();

                ps.add(cubicPs.get(1));
                ps.add(cubicPs.get(2));
                ps.add(cubicPs.get(3));

                roundedPath.addElement(pathElementType.CUBIC_TO, ps);
            }
            // The single CLOSE makes the result one subpath with numberOfLine [2n] for n points,
            // since each step adds a line or move plus a cubic element.
            roundedPath.addElement(pathElementType.CLOSE);
            return roundedPath;
        }

        return new SmartPath(this);
    }
    
    /**
     * 지정한 꼭지점만 radius 만큼 둥글게 만든 Path 생성
     * @param radiusParam 둥근 정도 (Bounds 짧은 변의 절반을 넘지 않음)
     * @param roundedIndices 둥글게 만들 포인트 번호
     * @return SmartPath
     */
    public SmartPath createRoundedPathWithRadius(float radiusParam, int[] roundedIndices) {
        // Same cap as above. roundedIndices selects steps, not corners.
        float radius = radiusParam;
        RectF rectF = getBoundsF();
        float originSize = rectF.width() > rectF.height() ? rectF.height() / 2 : rectF.width() / 2;
        if (radiusParam > originSize) {
            radius = originSize;
        }
        if (radius > 0 && points.size() >= 1) {
            SmartPath roundedPath = new SmartPath();
            PointF p1, p2;
            for (int i = 0; i < points.size(); i++) {
                boolean toRound = false;
                // Whether step i is listed decides if the corner at point (i + 1) mod n is
                // rounded. Indices outside 0 to n - 1 match nothing.
                for (int j = 0; j < roundedIndices.length; j++) {
                    if (i == roundedIndices[j]) {
                        toRound = true;
                        break;
                    }
                }

                int currentPointNum = i;
                int nextPointNum;
                int nextNextPointNum;

                if (currentPointNum + 1 == points.size()) {
                    nextPointNum = 0;
                } else {
                    nextPointNum = currentPointNum + 1;
                }

                if (nextPointNum + 1 == points.size()) {
                    nextNextPointNum = 0;
                } else {
                    nextNextPointNum = nextPointNum + 1;
                }

                PointF currentPoint = points.get(currentPointNum);
                PointF nextPoint = points.get(nextPointNum);
                PointF nextNextPoint = points.get(nextNextPointNum);
                p1 = JBMath.getPointOnLineWithDistance(nextPoint, currentPoint, radius);
                p2 = JBMath.getPointOnLineWithDistance(nextPoint, nextNextPoint, radius);

                if (toRound) {
                    if (i == 0) {
                        roundedPath.addElement(pathElementType.MOVE_TO, p1);
                    } else {
                        roundedPath.addElement(pathElementType.LINE_TO, p1);
                    }

                    ArrayList<PointF> cubicPs = JBMath.makeCubicRoundPoints(p1, p2);
                    ArrayList<PointF> ps = new ArrayList<PointF>();
                    ps.add(cubicPs.get(1));
                    ps.add(cubicPs.get(2));
                    ps.add(cubicPs.get(3));

                    roundedPath.addElement(pathElementType.CUBIC_TO, ps);
                } else {
                    // Only the first step needs its own point as a start; later sharp steps
                    // continue from where the previous step ended.
                    if (i == 0) {
                        roundedPath.addElement(pathElementType.MOVE_TO, currentPoint);
                    }

                    // An unrounded corner draws a line to its next point, where the next step
                    // carries on.
                    roundedPath.addElement(pathElementType.LINE_TO, nextPoint);
                }
            }
            roundedPath.addElement(pathElementType.CLOSE);
            return roundedPath;
        }

        return new SmartPath(this);
    }


    
/**
     * 한 패스에서 모든 점을 rounding
     * @param round 둥근 정도 (round / 2 를 사용)
     *
     */
    public SmartPath createRoundedPath(float round) {
        // Rounds every corner with a quadratic whose control point is the corner itself. round / 2
        // is passed as the last argument of JBMath.getPointOnLine, not the distance form used by
        // createRoundedPathWithRadius, and no cap against the bounds is applied.
        float radius = round / 2 ;
        if (radius > 0 && points.size() >= 1) {
            SmartPath roundedPath = new SmartPath();
            PointF p1, p2;
            for (int i = 0; i < points.size(); i++) {
                int currentPointNum = i;
                int nextPointNum;
                int nextNextPointNum;

                if (currentPointNum + 1 == points.size()) {
                    nextPointNum = 0;
                } else {
                    nextPointNum = currentPointNum + 1;
                }

                if (nextPointNum + 1 == points.size()) {
                    nextNextPointNum = 0;
                } else {
                    nextNextPointNum = nextPointNum + 1;
                }

                PointF currentPoint = points.get(currentPointNum);
                PointF nextPoint = points.get(nextPointNum);
                PointF nextNextPoint = points.get(nextNextPointNum);
                p1 = JBMath.getPointOnLine(nextPoint, currentPoint, radius);
                p2 = JBMath.getPointOnLine(nextPoint, nextNextPoint, radius);

                if (i == 0) {
                    roundedPath.addElement(pathElementType.MOVE_TO, p1);
                } else {
                    roundedPath.addElement(pathElementType.LINE_TO, p1);
                }

                // A QUAD_TO through the corner to p2. The result has 2n elements for n points
                // before the CLOSE.
                ArrayList<PointF> ps = new ArrayList<PointF>();
                ps.add(nextPoint);
                ps.add(p2);

                roundedPath.addElement(pathElementType.QUAD_TO, ps);
            }
            roundedPath.addElement(pathElementType.CLOSE);
            return roundedPath;
        }

        return new SmartPath(this);
    }

    /**
     * 한 패스에서 지정한 점들만 rounding
     * @param round 둥근 정도 (round / 2 를 사용)
     * @param roundingPoint rounding 할 포인트 번호
     */
    public SmartPath createRoundedPath(float round, ArrayList<Integer> roundingPoint) {
        // As above, but only steps listed in roundingPoint are rounded; the Integer values are
        // unboxed when compared with i.
        float radius = round / 2 ;
        if (radius > 0 && points.size() >= 1) {
            SmartPath roundedPath = new SmartPath();
            PointF p1, p2;
            for (int i = 0; i < points.size(); i++) {
                boolean toRound = false;
                for (int j = 0; j < roundingPoint.size(); j++) {
                    if (i == roundingPoint.get(j)) {
                        toRound = true;
                        break;
                    }
                }

                int currentPointNum = i;
                int nextPointNum;
                int nextNextPointNum;

                if (currentPointNum + 1 == points.size()) {
                    nextPointNum = 0;
                } else {
                    nextPointNum = currentPointNum + 1;
                }

                if (nextPointNum + 1 == points.size()) {
                    nextNextPointNum = 0;
                } else {
                    nextNextPointNum = nextPointNum + 1;
                }

                PointF currentPoint = points.get(currentPointNum);
                PointF nextPoint = points.get(nextPointNum);
                PointF nextNextPoint = points.get(nextNextPointNum);
                p1 = JBMath.getPointOnLine(nextPoint, currentPoint, radius);
                p2 = JBMath.getPointOnLine(nextPoint, nextNextPoint, radius);
                
                if (toRound) {
                    if (i == 0) {
                        roundedPath.addElement(pathElementType.MOVE_TO, p1);
                    } else {
                        roundedPath.addElement(pathElementType.LINE_TO, p1);
                    }

                    ArrayList<PointF> ps = new ArrayList<PointF>();
                    ps.add(nextPoint);
                    ps.add(p2);

                    roundedPath.addElement(pathElementType.QUAD_TO, ps);
                } else {
                    // Same sharp-step handling as the indexed createRoundedPathWithRadius: the
                    // original point starts step 0, then a line runs to the next point.
                    if (i == 0) {
                        roundedPath.addElement(pathElementType.MOVE_TO, currentPoint);
                    }

                    roundedPath.addElement(pathElementType.LINE_TO, nextPoint);
                } 
            }
            roundedPath.addElement(pathElementType.CLOSE);
            return roundedPath;
        }

        return new SmartPath(this);
    }

    /**
     * 곡선용 rounding. roundingPoint 는 곡선으로, 나머지는 round 값으로 rounding
     * @param round 둥근 정도 (round / 2 를 사용)
     * @param roundingPoint 곡선으로 만들 포인트 번호
     * @return
     */
    public SmartPath createRoundedPathForCurve(float round, ArrayList<Integer> roundingPoint) {        
        // Mixes two kinds of rounding. Steps listed in roundingPoint become curves cut with the
        // fixed values 0.48, 0.98 or 0. Other steps are rounded with round / 2 when neither
        // neighbour is listed, and drawn as straight lines otherwise.
        float radius = round / 2;

        // Unlike the other rounding methods, there is no early return, so an empty point list
        // yields a path holding only CLOSE.
        SmartPath roundedPath = new SmartPath();
        PointF p1, p2;

        float radius1, radius2;
        for (int i = 0; i < points.size(); i++) {
            boolean toRound = Util.arrayContainsNum(roundingPoint, i);
            
            int prevPointNum;
            int currentPointNum = i;
            int nextPointNum;
            int nextNextPointNum;

            // prevPointNum wraps back to the last point for step 0.
            if (currentPointNum - 1 < 0) {
                prevPointNum = points.size() - 1;
            } else {
                prevPointNum = currentPointNum - 1;
            }
            
            if (currentPointNum + 1 == points.size()) {
                nextPointNum = 0;
            } else {
                nextPointNum = currentPointNum + 1;
            }

            if (nextPointNum + 1 == points.size()) {
                nextNextPointNum = 0;
            } else {
                nextNextPointNum = nextPointNum + 1;
            }

            PointF currentPoint = points.get(currentPointNum);
            PointF nextPoint = points.get(nextPointNum);
            PointF nextNextPoint = points.get(nextNextPointNum);
            

            if (toRound) {
                // The incoming cut uses 0.48 when the previous step is also listed, and 0.98
                // otherwise.
                radius1 = Util.arrayContainsNum(roundingPoint, prevPointNum) ? 0.48f : 0.98f;
                // The outgoing cut uses 0.48 when the next step is listed, 0 when only the step
                // after that is listed, and 0.98 when neither is. With steps 2 and 3 listed, step
                // 2 gets 0.98 in and 0.48 out, while step 3 gets 0.48 in and 0.98 out when steps 4
                // and 5 are not listed.
                radius2 = (Util.arrayContainsNum(roundingPoint, nextPointNum)
                        || Util.arrayContainsNum(roundingPoint, nextNextPointNum)) ?
                            (Util.arrayContainsNum(roundingPoint, nextPointNum) ? 0.48f : 0.00f) : 0.98f;
                
                p1 = JBMath.getPointOnLine(nextPoint, currentPoint, radius1);
                p2 = JBMath.getPointOnLine(nextPoint, nextNextPoint, radius2);
                
                if (i == 0) {
                    roundedPath.addElement(pathElementType.MOVE_TO, p1);
                } else {
                    roundedPath.addElement(pathElementType.LINE_TO, p1);
                }

                ArrayList<PointF> ps = new ArrayList<PointF>();
                ps.add(nextPoint);
                ps.add(p2);
                
                roundedPath.addElement(pathElementType.QUAD_TO, ps);
            } else {
                boolean nextPointRoundingPoint = Util.arrayContainsNum(roundingPoint, nextPointNum);
                boolean prevPointRoundingPoint = Util.arrayContainsNum(roundingPoint, prevPointNum);

                // A step whose previous or next step is listed is drawn as a straight line to the
                // next point instead of being rounded.
                if (radius > 0 && points.size() >= 1 && (!nextPointRoundingPoint && !prevPointRoundingPoint)) {
                    p1 = JBMath.getPointOnLine(nextPoint, currentPoint, radius);
                    p2 = JBMath.getPointOnLine(nextPoint, nextNextPoint, radius);
                    
                    if (i == 0) {
                        roundedPath.addElement(pathElementType.MOVE_TO, p1);
                    } else {
                        roundedPath.addElement(pathElementType.LINE_TO, p1);
                    }

                    ArrayList<PointF> ps = new ArrayList<PointF>();
                    ps.add(nextPoint);
                    ps.add(p2);

                    roundedPath.addElement(pathElementType.QUAD_TO, ps);
                } else {
                    if (i == 0) {
                        roundedPath.addElement(pathElementType.MOVE_TO, currentPoint);
                    }
                    roundedPath.addElement(pathElementType.LINE_TO, nextPoint);
                }
            }
        }
        
        // The result is one closed subpath.
        roundedPath.addElement(pathElementType.CLOSE);        
        return roundedPath;
    }

    
    
    /**
     * SmartPath 를 native 에 전달
     * @param check true - 대상 Path (A), false - 클립 Path (B)
     * @param sp Path
     */
    private void setPathToNative(boolean check, SmartPath sp) {        
        // Sends one native polygon per closed subpath. getPolygon's counts must be point counts,
        // as they are after flatten or in a native result.
        for (int i = 0; i < sp.getNumberOfSubPath(); i++) {
            nativeAddPolygon(check, sp.getPolygon(true, i), sp.getPolygon(false, i), clipperFloatPrecision);
        }
    }
    
    /**
     * native 에서 처리된 결과를 SmartPath 로 반환
     * @return SmartPath
     */
    private SmartPath getResultFromNative() {
        // Each returned polygon becomes a MOVE_TO, LINE_TO for the remaining points, and CLOSE.
        // The result therefore has one point per element, and numberOfLine matches the point
        // counts.
        SmartPath sp = new SmartPath();
        
        // 총 Path 수 얻어옴
        int totalPathIndx = nativeGetResultNumberOfPolygon();

        for (int i = 0; i < totalPathIndx; i++) {
            float[] arrX, arrY;

            // SmartPath 의 polygon 에 담길 배열 선언 및 초기화
            int pointsNum = nativeGetResultNumberOfPointsInPolygon(i);
            // The arrays are sized from the native count and then filled by
            // nativeGetResultPolygon.
            arrX = new float[pointsNum];
            arrY = new float[pointsNum];
            
            // polygon 정보 얻어옴
            nativeGetResultPolygon(i, arrX, arrY, clipperFloatPrecision);     
            
            // SmartPath 에 값 설정
            sp.addElement(pathElementType.MOVE_TO, new PointF(arrX[0], arrY[0]));
            for (int j = 1; j < pointsNum; j++) {
                sp.addElement(pathElementType.LINE_TO, new PointF(arrX[j], arrY[j]));
            }
            sp.addElement(pathElementType.CLOSE);            
        }
        
        // Clears the staged input and result so the next operation starts empty; every public
        // native operation in this class ends through this method.
        nativeClear();
        
        return sp;
    }

    
    public enum pathElementType {
        NONE            ,
        MOVE_TO         ,
        RMOVE_TO        ,
        LINE_TO         ,
        RLINE_TO        ,
        QUAD_TO         ,
        RQUAD_TO        ,
        CUBIC_TO        ,
        RCUBIC_TO       ,
        CLOSE
    }
    
    /**
     * Converted to 0 and 1 by pathClipTypeConverter.
     */
    public enum PathClipType {
        Intersection,           // 교집합 반환
        Difference              // 차집합 반환
    }    
    
    public enum PathFillRule {
        EvenOdd     ,           // 홀수 번 겹치면 도형에 속함 (기본값)
        NonZero     ,           // 면에는 닫힌 패스에서 시계방향으로 패스된 만큼 양수 값을 부여하고 반시계 방향으로 패스된 만큼 음수 값을 부여하여 합한 결과값이 0이 아니면 색을 채움
        Positive    ,           // 닫힌 패스에서 시계방향으로 패스된 만큼 양수 값을 부여하고 반시계 방향으로 패스된 만큼 음수 값을 부여 시 양수값을 가질 때 채움
        Negative               // 시계방향 음수 반시계 방향 양수
    }
    
    public enum PathJoinType {
        Square      ,           // 원래 Path 를 팽창시킬 수 있도록함
        Round       ,
        Miter                   // 기존 영역의 모서리 부분을 직각삼각형 느낌으로 팽창시킬 수 있도록함 (기본값)
    }
    
    public enum PathEndType {
        Square      ,           // 원래 Path 를 팽창시킬 수 있도록함 (기본값)
        Round       ,
        Butt        ,           // 기존 영역만큼만 영역 생성
        Closed                  // 닫힌 패스
    }
    
    /**
     * The only corner type, which addQuadCurve checks for.
     */
    public enum PathCornerType {
        PathCornerTypeRound
    }

    /**
     * Options read by setOption.
     */
    public enum PathUtilOption {
        FloatPrecision
    }
    
    /**
     * Turns the enum into the integer code the native call takes, instead of passing ordinal().
     */
    private static final int pathClipTypeConverter(PathClipType pct) {
        int returnNum = 0;
        switch (pct) {                
        case Intersection:
            returnNum = 0;
            break;
        case Difference:
            returnNum = 1;
            break;                
        }
        return returnNum;
    }

    private static final int pathFillRuleConverter(PathFillRule pfr) {
        int returnNum = 0;
        switch (pfr) {
        case EvenOdd:
            returnNum = 0;
            break;
        case NonZero:
            returnNum = 1;
            break;                
        case Positive:
            // Positive and Negative map to 3 and 2, the reverse of their declaration order, so
            // reordering the enum does not change these codes.
            returnNum = 3;
            break;
        case Negative:
            returnNum = 2;
            break;
        }
        return returnNum;
    }
    
    /**
     * Codes follow declaration order: Square 0, Round 1, Miter 2.
     */
    private static final int pathJoinTypeConverter(PathJoinType pjt) {
        int returnNum = 0;
        switch (pjt) {
        case Square:
            returnNum = 0;
            break;                
        case Round:
            returnNum = 1;
            break;
        case Miter:
            returnNum = 2;
            break;
        }
        return returnNum;
    }
    
    /**
     * Codes follow declaration order, from Square 0 through Closed 3.
     */
    private static final int pathEndTypeConverter(PathEndType pet) {
        int returnNum = 0;
        switch (pet) {
        case Square:
            returnNum = 0;
            break;                
        case Round:
            returnNum = 1;
            break;                
        case Butt:
            returnNum = 2;
            break;
        case Closed:
            returnNum = 3;
            break;
        }
        return returnNum;
    }
    
    /** 라이브러리 로드 */
    static 
    {        
        // Loads the native library during class initialization, before any native method can be
        // called; if loading fails, the class fails to initialize.
        System.loadLibrary("SmartPath");
        // Sets the shared flattenPrecision to its default.
        flattenPrecision = defaultFlattenPrecision;
    }
    
    /**
     * target true stages subject (A) polygons; false stages clip (B) polygons.
     */
    private static native void nativeAddPolygon(boolean target, float[] arrX, float[] arrY, float precision);
    private static native void nativeClipPath(int clipType, int fillRuleA, int fillRuleB);
    private static native void nativeOffsetPath(float delta, int joinType, int endType, float limit, float precision);
    private static native void nativeRemoveHoleFromPath();
    /**
     * Results are read by polygon index after an operation: first the count, then each polygon's
     * size, then its coordinates.
     */
    private static native int nativeGetResultNumberOfPolygon();
    private static native int nativeGetResultNumberOfPointsInPolygon(int polygonIndx);
    private static native void nativeGetResultPolygon(int polygonIndx, float[] x, float[] y, float precision);
    private static native void nativeClear();
}
